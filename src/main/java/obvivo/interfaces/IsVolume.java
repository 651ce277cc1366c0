/*
 * Combines inside testing, distance and bounds into one contract with no members of its own.
 */
package obvivo.interfaces;

public interface IsVolume extends HasInside, HasDistance, HasBounds {

}

package obvivo.voxel;

import java.util.Vector;

/**
 * Each obstacle cell seen from a viewpoint is recorded with add(x, y, 0, 1) on this space.
 */
public class PixelView extends VoxelSpace {

	/*
	 * Line-of-sight analysis over the first layer of an obstacle grid.
	 */

	VoxelSpace obstacles;

	public PixelView(int nX, int nY, int nZ) {
		super(nX, nY, nZ);
	}

	/**
	 * Every cell is a viewpoint, so a cell seen from several viewpoints is added several times.
	 */
	public void viewAnalyse(VoxelSpace obstacles) {
		this.obstacles = obstacles;
		for (int x = 0; x < obstacles.nX; x++) {
			for (int y = 0; y < obstacles.nY; y++) {
				viewAnalyse(obstacles, x, y);
			}
		}
	}

	public void viewAnalyse(VoxelSpace obstacles, int x, int y) {
		this.obstacles = obstacles;

		// One scan per axis direction.
		stepView(x, y, 1, 0);
		stepView(x, y, -1, 0);
		stepView(x, y, 0, 1);
		stepView(x, y, 0, -1);

	}

	public void stepView(int x, int y, int stepX, int stepY) {
		int plusX, plusY;
		Vector<ViewEvent> events = new Vector<ViewEvent>();

		if (stepX != 0) {
			// init two events in straight x direction
			ViewEvent newEvent = new ViewEvent(x, y, x + stepX, y - 1);
			events.add(newEvent);
			newEvent = new ViewEvent(x, y + 1, x + stepX, y + 2);
			events.add(newEvent);
			plusX = 0;
			plusY = 1;
		} else {
			// init two events in straight y direction
			ViewEvent newEvent = new ViewEvent(x, y, x - 1, y + stepY);
			events.add(newEvent);
			newEvent = new ViewEvent(x + 1, y, x + 2, y + stepY);
			events.add(newEvent);
			plusX = 1;
			plusY = 0;
		}

		// process events
		Vector<ViewEvent> nextEvents = new Vector<ViewEvent>();

		while (events.size() > 0) {
			nextEvents = new Vector<ViewEvent>();

			// step forward
			for (int j = 0; j < events.size(); j++) {
				ViewEvent ev = events.get(j);
				ev.stepForward();
			}

			for (int i = 0; i < events.size(); i += 2) {
				ViewEvent cEvent0 = events.get(i);
				ViewEvent cEvent1 = events.get(i + 1);

				// test if events not crossing
				if ((cEvent0.x != cEvent1.x) || (cEvent0.y != cEvent1.y)) {
					// test for obstacles and extend view to infinity

					// init
					int cX = cEvent0.x;
					int cY = cEvent0.y;
					boolean start = false;
					boolean value;

					// start
					{
						value = isObstacle(cX, cY);
						if (value) {
							// add an obstacle at distance 0
							add(cX, cY, 0, 1);
							nextEvents.add(cEvent0);
							start = !start;
						}
					}

					cX += plusX;
					cY += plusY;

					// step
					while ((cX != cEvent1.x) || (cY != cEvent1.y)) {
						value = isObstacle(cX, cY); // check obstacle
						if (value) {
							// add to grid
							add(cX, cY, 0, 1);
						} 
						if (start != value) {
							//split in x+dx y+dy
							nextEvents.add(new ViewEvent(cX, cY, cX + cX - x, cY + cY - y));
							start = !start;
						}
						cX += plusX;
						cY += plusY;
					}

					// end
					if (start) {
						nextEvents.add(cEvent1);
					}
				}

			}
			// The pairs collected here become the next step's spans. The scan stops when a step
			// adds none.
			events = nextEvents;
		}
	}

	/**
	 * The start cell is not marked but the end cell is. Every stepped cell must be inside grid.
	 */
	public void drawLine(boolean[][] grid, int x1, int y1, int x2, int y2) {
		ViewEvent ev = new ViewEvent(x1, y1, x2, y2);
		while (ev.x != x2 || ev.y != y2) {
			ev.stepForward();
			grid[ev.x][ev.y] = true;
		}
	}

	/**
	 * Only a layer-0 value of exactly 0 is an obstacle. Cells outside the grid never are.
	 */
	public boolean isObstacle(int x, int y) {
		if (!((x > obstacles.nX - 1) || (x < 0))) {
			if (!((y > obstacles.nY - 1) || (y < 0))) {
				float v = obstacles.get(x, y, 0);
				if (v == 0) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public class ViewEvent {

		// Bresenham line stepping
		int dFast, dSlow;
		int x, y; // results
		int stepPX, stepPY; // parallel step
		int stepDX, stepDY; // diagonal step
		double cError;

		// INITIALIZE BRESENHAM LINE EVENT
		public ViewEvent(int startX, int startY, int endX, int endY) {
			// this is a special version for preciser stepping along the queue

			int dX = endX - startX;
			int dY = endY - startY;

			int adX = Math.abs(dX);
			int adY = Math.abs(dY);

			stepDX = Integer.signum(dX);
			stepDY = Integer.signum(dY);

			// On a tie, y is taken as the major axis.
			if (adX > adY) {
				stepPX = stepDX;
				stepPY = 0;
				dFast = adY;
				dSlow = adX;
			} else {
				stepPX = 0;
				stepPY = stepDY;
				dFast = adX;
				dSlow = adY;
			}

			x = startX;
			y = startY;
			// Integer half of the major length. For (0,0) to (5,2) this gives 2, and the steps
			// visit (1,0), (2,1), (3,1), (4,2), (5,2).
			cError = dSlow / 2;
		}

		// NEXT STEP
		// next is irregular, it can also be diagonal
		public void stepForward() {
			cError -= dFast;
			if (cError < 0) {
				cError += dSlow;
				x += stepDX; // diagonal step
				y += stepDY;
			} else {
				x += stepPX;
				y += stepPY;
			}
		}

	}
}

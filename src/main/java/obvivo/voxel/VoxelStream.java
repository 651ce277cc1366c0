package obvivo.voxel;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * Stores a grid as one text file per y layer, each an nX by 1 by nZ VoxelSpace; loadPlanes reads
 * back only the requested layers.
 */
public class VoxelStream
{
  String pathStream;
  VoxelSpace gridHD;
  PApplet parent;
  
  public VoxelStream(String pathStream, VoxelSpace gridHD, PApplet parent){
    this.pathStream = pathStream;
    this.gridHD = gridHD;
    this.parent = parent;
  }
  
  
  //Create plane files for the full grid, every value set to 1000
  public void createPlanes(){
    // One plane is reused for every layer, so y1 and all values are reset before each save.
    VoxelSpace plane = new VoxelSpace(gridHD.nX, 1, gridHD.nZ);
    plane.x1 = gridHD.x1;
    plane.z1 = gridHD.z1;
    plane.dim = gridHD.dim;

    
    //Save files y by y
    for(int y = 0; y < gridHD.nY; y++){
      PApplet.println(y+"/"+gridHD.nY);
      plane.y1 = gridHD.getYFloat(y);
      plane.setValueToAll(1000);
      
      String fileName = getFileName(y);
      plane.saveValues(fileName);
    }
    
  }
  
  /**
   * Keeps the smaller value per cell and overwrites this stream's files; path2 planes need at
   * least as many values per layer.
   */
  public void mergeDistances(String path2){
    for(int y = 0; y < gridHD.nY; y++){
      System.out.println("y: "+y+"/"+gridHD.nY);
      String fileName1 = getFileName(pathStream,y);
      String fileName2 = getFileName(path2,y);
      
      VoxelSpace plane1 = new VoxelSpace(fileName1);
      VoxelSpace plane2 = new VoxelSpace(fileName2);
      
      for(int i = 0; i < plane1.values.length; i++){
        float value1 = plane1.values[i];
        float value2 = plane2.values[i];
        plane1.values[i] = Math.min(value1, value2);
      }
      plane1.saveValues(fileName1);
    }
    
  }
  //Load planes from files into a VoxelSpace
  //In a defined range in each axis
  public VoxelSpace loadPlanes(int x1, int y1, int z1, int x2, int y2, int z2){
    // Upper bounds are exclusive, so x1=2, x2=5 loads three columns.
    VoxelSpace gridLoaded = new VoxelSpace(x2-x1,y2-y1, z2-z1);
    gridLoaded.x1 = gridHD.getXFloat(x1);
    gridLoaded.y1 = gridHD.getYFloat(y1);
    gridLoaded.z1 = gridHD.getZFloat(z1);
    gridLoaded.dim = gridHD.dim;

    for(int y = y1; y < y2; y++){
      String fileName = getFileName(y);

      VoxelSpace plane = new VoxelSpace(fileName);
      for(int x = x1; x < x2; x++){
        for(int z = z1; z < z2; z++){
          gridLoaded.set(x-x1,y-y1,z-z1, plane.get(x,0, z));
        }
      }
      
    }
    
    
    return gridLoaded;
  }
  
    //Load planes from files into a VoxelSpace
  //In a defined y range. In x and z the full extent is loaded.
  public VoxelSpace loadPlanes(float y1, float y2){

    int yint1 = gridHD.getYInt(y1);
    int yint2 = gridHD.getYInt(y2);
    VoxelSpace gridLoaded = loadPlanes(yint1, yint2);
    // Origin becomes the requested y, not getYFloat of the row it maps to.
    gridLoaded.y1 = y1;
    
    
    return gridLoaded;
  }
  
  //Load planes from files into a VoxelSpace
  //In a defined y range. In x and z the full extent is loaded.
  public VoxelSpace loadPlanes(int yint1, int yint2){
    VoxelSpace gridLoaded = new VoxelSpace(gridHD.nX,yint2-yint1, gridHD.nZ);
    gridLoaded.x1 = gridHD.x1;
    gridLoaded.y1 = gridHD.getYFloat(yint1);
    gridLoaded.z1 = gridHD.z1;
    gridLoaded.dim = gridHD.dim;

    for(int y = yint1; y < yint2; y++){
      String fileName = getFileName(y);

      VoxelSpace plane = new VoxelSpace(fileName);
      for(int x = 0; x < gridLoaded.nX; x++){
        for(int z = 0; z < gridLoaded.nZ; z++){
          gridLoaded.set(x,y-yint1,z, plane.get(x,0, z));
        }
      }
      
    }
    
    
    return gridLoaded;
  }
  
   //Return filename from Y position
  String getFileName(int y){
    // For y=7 the name ends in "10007.txt"; from 0 to 89999 names are equally long and sort in y
    // order.
    return pathStream+
      (10000+y)+".txt";
  }
 
  //Return filename from a specific path
  String getFileName(String path, int y){
    return path+
      (10000+y)+".txt";
  }
  
  //Save PNGs from planes
  public void savePNG(PApplet parent, int y, float iso){
    String fileName = getFileName(y);
    
    VoxelSpace plane = new VoxelSpace(fileName);
    // Black below iso, white elsewhere; x is the image column, z the row.
    PImage img = parent.createImage(gridHD.nX, gridHD.nZ, PApplet.RGB);
    
    for(int x = 0; x < plane.nX; x++){
      for(int z = 0; z < plane.nZ; z++){
        if (plane.get(x, 0, z) <iso){
          img.set(x, z, parent.color(0));
        }
        else{
          img.set(x, z, parent.color(255));
        }
      }
    }
    
    fileName = fileName.replace(".txt", ".png");
    img.save(fileName);
  }
  
    //Save PNGs from planes in a range
  public void savePNG(PApplet parent, int y1, int y2, float iso){
    for (int y = y1; y < y2; y++){
      savePNG(parent, y, iso);
    }
  }
  
  //Save planes from a VoxelSpace into files
  public void savePlanes(VoxelSpace grid){
    VoxelSpace plane = new VoxelSpace(gridHD.nX, 1, gridHD.nZ);
    plane.x1 = gridHD.x1;
    plane.z1 = gridHD.z1;
    plane.dim = gridHD.dim;
  
    
    //Save files y by y
    for(int y = 0; y < grid.nY; y++){
      plane.y1 = grid.getYFloat(y);
      for(int x = 0; x < grid.nX; x++){
        for(int z = 0; z < grid.nZ; z++){
          plane.set(x,0, z, grid.get(x, y, z));
        }
      }
      
      // Offsets by the gridHD row of grid.y1, so a band from loadPlanes returns to its own files;
      // grid must not exceed gridHD in x or z.
      String fileName = getFileName(y+gridHD.getYInt(grid.y1));
      plane.saveValues(fileName);
    }
    
  }

}

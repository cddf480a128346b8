/*
 * Holds the pictures of one directory index, starting from the inherited list as the superclass
 * constructor leaves it, and mirrors that list in a name-keyed map for lookup. addPicture updates
 * both and marks the index modified.
 */
package pm.other.index;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import pm.other.picture.PM_Picture;
import pm.utilities.PM_Interface;

public class PM_IndexFile extends PM_IndexFileXML implements PM_Interface {

  /**
   * Keyed by picture name, so a later picture with the same name replaces the earlier one here
   * while the list keeps both; size() counts list entries.
   */
  private HashMap<String, PM_Picture> pictureMap = new HashMap<String, PM_Picture>();

  public PM_IndexFile(File xmlFile, Path relPathDir) {
    super(xmlFile, relPathDir);
    for (PM_Picture pPicture : pictureList) {
      pictureMap.put(pPicture.getName(), pPicture);
    }
  }

  public List<PM_Picture> getPictureList() {
    return this.pictureList;
  }

  public void addPicture(PM_Picture pPicture) {
    pictureList.add(pPicture);
    pictureMap.put(pPicture.getName(), pPicture);
    setModified();
  }

  public boolean getModified() {
    return this.modified;
  }

  /**
   * Returns null when no picture of that name is known.
   */
  public PM_Picture getPicture(String pName) {
    if (pictureMap.containsKey(pName)) {
      return pictureMap.get(pName);
    } 
    return null;
  }

  public int size() {
    return pictureList.size();
  }

  public Path getRelPathPictureDir() {
    return relPathOrig;
  }

  @Override
  public void writeIndexFile() {
    super.writeIndexFile();
  }

  public String getName() {
    // The last element of relPathOrig, so "2020/urlaub" gives "urlaub".
    return getRelPathPictureDir().toFile().getName();
  }

  @Override
  public String toString() {
    if (this.size() == 1) { 
      return this.getName() + ": 1 Bild"; 
    } else { 
      return this.getName() + ": " + this.size() + " Bilder"; 
    }
  }
  
  /**
   * Counts only pictures whose metadata reports an album sequence.
   */
  public int getAlbumSize() {
    int lCount = 0;
    for (PM_Picture pPicture: getPictureList()) {
      if (pPicture.meta.hasAlbumSequence()) {
        lCount++;
      }
    }
    return lCount;
  }

}

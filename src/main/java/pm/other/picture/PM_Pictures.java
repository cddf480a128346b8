/*
 * Keeps the program-wide static registry of index files, keyed by ID, and answers picture lookups,
 * counts and listings by walking every index file in that map. pictureMap groups MD5 sums by file
 * length and is rebuilt from all pictures by initPictureMap, so it reflects only the index files
 * registered before that call. addNewPicture takes a file to import and places it either in a year
 * and month directory or in its current directory below the top-level picture directory. It then
 * registers the picture in an index file, fills in a missing MD5 and length, writes the file,
 * thumbnail and reduced files, and updates the Lucene database. Deleting and copying only change
 * the picture list of the owning index file.
 */
package pm.other.picture;

import java.awt.Image;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import pm.other.index.PM_IndexFile;
import pm.other.inout.PM_TempFilesNew;
import pm.other.logging.PM_Log;
import pm.other.lucene.PM_DatabaseLucene;
import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;
import pm.server.utilities.PMS_Utils;
import pm.utilities.PM_ImageMetadaten;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;

/**
 * management aller pictures
 *
 */
public class PM_Pictures implements PM_Interface
{
   private static final String TAG = PM_Pictures.class.getSimpleName();
   
   private final static HashMap<Integer, PM_IndexFile> indexFileMap = new HashMap<Integer, PM_IndexFile>();         // aller index files
   /**
    * Key is the file length in bytes, value the set of MD5 sums of pictures with that length; two
    * pictures of 1000 bytes with sums a and b give 1000 -> {a, b}, and a third picture with sum a
    * adds nothing because the set drops the duplicate.
    */
   private final static HashMap<Long, HashSet<String>> pictureMap = new HashMap<Long, HashSet<String>>();         // aller pictures
   // key: lg. value: HashSet der md5 aller pictures mit dieser lg
   
   /**
    * init
    * fill pictureMap (lg -> md5s) from all pictures of all index files
    */
   public static void initPictureMap()
   {
      // Clearing first makes each call a full rebuild rather than an addition to earlier contents.
      pictureMap.clear();
      
      for (PM_Picture pic : PM_Pictures.getAllPictures())
      {
         Long lg = pic.meta.getLgLong();
         String md5 = pic.meta.getMd5();
         
         if (pictureMap.containsKey(lg))
         {
            pictureMap.get(lg).add(md5);
         }
         else
         {
            HashSet<String> hs = new HashSet<String>();
            hs.add(md5);
            pictureMap.put(lg, hs);
         }
      }
   }
   
   /**
    * get map with all index files
    * @return
    */
   public static HashMap<Integer, PM_IndexFile> getIndexFileMap()
   {
      // The live static map is returned, not a copy, so changes made by callers change the
      // registry itself.
      return indexFileMap;
   }

   /**
    * get picture (name not null)
    * @param indexFileID
    * @param name. may include dir ex.: 2014_06/DSC047851.JPG
    * @return
    */
   public static PM_Picture getPicture(int indexFileID, String name)
   {
      // An unknown ID yields null here, unlike getIndexFile, which throws.
      if (indexFileMap.containsKey(indexFileID))
         return indexFileMap.get(indexFileID).getPicture(name);
      
      return null;
   }
   
   /**
    * @param name with full path
    * @return
    */
   public static PM_Picture getPicture(String name)
   {
      // prop/0/2014_07/DSC_0001.JPG
      int indexFileID = PM_Utils.getIndexFileID(name);
      // PM_Utils splits the full path into the index file ID and the name below it, and the lookup
      // then goes through the two-argument overload.
      name = PM_Utils.getName(name);
      return getPicture(indexFileID, name);
   }
   
   /**
    * list of all pictures of all index files
    * @return
    */
   public static List<PM_Picture> getAllPictures()
   {
      // A fresh list is built on each call; its order follows HashMap iteration over the index
      // files and so is not defined.
      List<PM_Picture> list = new ArrayList<PM_Picture>();
      
      for (PM_IndexFile indexFile : indexFileMap.values())
      {
         list.addAll(indexFile.getPictureList());
      }
      
      return list;
   }
   
   /**
    * number of all pictures
    * @return
    */
   public static int size()
   {
      int nr = 0;
      
      for (PM_IndexFile indexFile : indexFileMap.values())
      {
         // The total is the sum of each index file's own size, without building the combined list.
         nr += indexFile.size();
      }
      
      return nr;
   }
   
   /**
    * get index file
    * @param indexFileID
    * @return
    * @throws Exception
    */
   public static PM_IndexFile getIndexFile(int indexFileID) throws Exception
   {
      if (indexFileMap.containsKey(indexFileID))
         return indexFileMap.get(indexFileID);
      
      throw new Exception ("index file not found");
   }
   
   /**
    * return a list of all index files
    * @return
    */
   public static List<PM_IndexFile> getAllIndexFiles()
   {
      List<PM_IndexFile> list = new ArrayList<PM_IndexFile>();
      list.addAll(indexFileMap.values());
      
      return list;
   }
   
   /**
    * read PM_IndexFile from path. return indexFileID oder -1
    * @param path
    * @return
    */
   public static int getIndexKey(Path path)
   {
      // A null path becomes an empty string, which matches only an index file whose relative
      // picture directory also prints as empty.
      String pathString = (path == null) ? "" : path.toString();
      
      for (PM_IndexFile indexFile : indexFileMap.values())
      {
         if (pathString.equals(indexFile.getRelPathPictureDir().toString()))
            return indexFile.getIndexFileID();
      }
      
      // -1 means that no registered index file has this relative picture directory.
      return -1;
   }
   
   
   /**
    * delete picture. setzt zugleich PM_IndexFile.modified
    * @param pic
    * @throws Exception
    */
   public static void deletePicture(PM_Picture pic) throws Exception
   {
      // Throws from getIndexFile when the picture's index key has no index file; only the list
      // entry is removed, and setModified flags the index file as changed.
      PM_IndexFile indexFile = getIndexFile(pic.getIndexKey());
      indexFile.getPictureList().remove(pic);
      indexFile.setModified();
   }
   
   /**
    * Picture.indexKey must point to existent PM_IndexFile
    * @param newPicture
    */
   public static void addNewPictureForCopy(PM_Picture newPicture)
   {
      PM_IndexFile indexFile = null;
      
      try
      {
         indexFile = getIndexFile(newPicture.getIndexKey());
      }
      catch (Exception e)
      {
         // Unlike addNewPicture, a missing index file is logged and the picture is dropped instead
         // of an exception being thrown.
         PM_Log.inst().error(null, "PM_Pictures#addNewPicture. cannor find indexFile. indexKey: " + newPicture.getIndexKey(), null);
         return;
      }
      
      indexFile.addPicture(newPicture);
   }
   
   /**
    * add new picture to collection
    * @param newPicture
    * @throws Exception 
    */
   public static void addNewPicture(PM_Picture newPicture) throws Exception
   {
      Path relPath = null;
      
      Path pathImportFile = newPicture.getPathImportFile();
      
      boolean copyFile = true;         // kopie nach collection
      boolean deleteImportFile = false;      // kopierte datei kann gelöscht werden
      
      Path tlpd = PM_AccessLocal.getInstance().getTLPD();
      // A non-negative result turns copying off, and the file's directory is then taken relative
      // to the top-level picture directory.
      int ind = PM_Utils.startsWithOtherPath(tlpd, pathImportFile);
      
      if (ind >= 0)
         copyFile = false;
      
      PM_ImageMetadaten meta = new PM_ImageMetadaten(pathImportFile.toFile());
      // The date read from the file's metadata is stored on the picture and chooses the target
      // directory when the file is copied.
      LocalDateTime ld = meta.getDateTime(newPicture.getName());
      newPicture.meta.setDateCurrent(ld);
      
      if (copyFile)
      {
         relPath = getTargetDir(ld);
      }
      else
      {
         relPath = tlpd.relativize(pathImportFile);
         relPath = relPath.getParent();
         // A file lying directly in the top-level directory has no parent, so it is copied into a
         // directory named root and the import file is deleted at the end.
         if (relPath == null)
         {
            relPath = Paths.get("root");
            copyFile = true;
            deleteImportFile = true;
         }
      }
      
      // The returned ID is set on the picture before the index file is looked up and the picture
      // is added to it.
      int indexFileID = PM_MetadataRootRuntime.getInstance().createIndexFile(relPath);
      newPicture.setIndexKey(indexFileID);
      
      // MD5 and length are computed only when the metadata has no MD5 yet, and both come from the
      // import file before any copy is made.
      if (!newPicture.meta.hasMd5())
      {
         String md5 = PM_Utils.getMD5(pathImportFile.toFile());
         newPicture.meta.setMd5(md5);
         
         String lg = String.valueOf (pathImportFile.toFile().length());
         newPicture.meta.setLg(lg);
      }
      
      // Throws if the ID returned by createIndexFile is not in indexFileMap.
      PM_IndexFile indexFile = PM_Pictures.getIndexFile(indexFileID);
      
      indexFile.addPicture(newPicture);
      
      // alle c:prop/0/2015_08/xx oder c:prop/0/2015_08/dir/xx        haupt-dir/relpath parent/name
      PM_TempFilesNew tempFiles = new PM_TempFilesNew();

      
      // collection c:prop/0/2015_08/xx oder c:prop/0/2015_08/dir/xx
      relPath = Paths.get(indexFile.getRelPathPictureDir().toString(), newPicture.getName());
      if (copyFile)
      {
         // writeFileUnique may return a name other than the requested one, so the picture takes
         // that name and the path is rebuilt; the thumbnail and reduced paths below are derived
         // from getName and depend on this order.
         String name = PM_Access.getInstance().writeFileUnique(pathImportFile.toFile(), relPath.toString());
         newPicture.setName(name);
         
         relPath = Paths.get(indexFile.getRelPathPictureDir().toString(), name);
         tempFiles.addPath(relPath);
      }
      
      // The image is always read from the import file, which for a copy is the source rather than
      // the written collection file.
      Image image_orig = ImageIO.read(pathImportFile.toFile());
      newPicture.meta.setImageSize(PM_UtilsGrafik.getImageSize(image_orig));
      
      // thumb
      Path pathThumb = Paths.get(PMS_Utils.getRelPathThumb(relPath).toString(), newPicture.getName() + "_th");
      tempFiles.addPath(pathThumb);
      
      Image image_scaled = PM_UtilsGrafik.makeThumbnail(image_orig);
      // When makeThumbnail returns null, the full original image is written as the thumbnail
      // instead.
      if (image_scaled == null)
      {
         PM_Utils.createSymbolicLink(null, null);
         PM_Access.getInstance().writeThumbnail(image_orig, pathThumb, "image/jpeg");
      }
      else
      {
         PM_Access.getInstance().writeThumbnail(image_scaled, pathThumb, "image/jpeg");
      }
      
      // lucene db
      PM_DatabaseLucene.getInstance().setUpdate(newPicture);
      
      // reduced files
      image_orig.flush();
      // The original image is flushed first, and the reduced files are then made from the
      // collection path relPath.
      PM_Access.getInstance().makeAllReducedFiles(relPath, newPicture.meta.getMimeType());
      relPath = Paths.get(PMS_Utils.getRelPathReduced(relPath).toString(), newPicture.getName());
      tempFiles.addPath(relPath);
      
      // The import path is cleared once every file has been written, and the scaled image is kept
      // as the thumbnail, which is null when none was made.
      newPicture.setPathImportFile(null);
      newPicture.setSoftReferenceImageThumbnail(image_scaled);
      
      
      // import file
      if (deleteImportFile)
         PM_Access.getInstance().deleteFile(pathImportFile);
   }
   

   /**
    * get target dir
    * @param ld
    * @return
    */
   private static Path getTargetDir(LocalDateTime ld)
   {
      // The pattern puts the year, an ampersand, then year_month, so splitting at the ampersand
      // gives two directory levels: year Y and month MM become Y/Y_MM.
      String txt = DateTimeFormatter.ofPattern("yyyy&yyyy_MM").format(ld);
      String[] sp = txt.split("&");
      
      return Paths.get(sp[0], sp[1]);
   }
}

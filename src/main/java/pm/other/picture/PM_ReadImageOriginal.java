package pm.other.picture;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pm.other.logging.PM_Log;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;

/**
 * creating read images-threads, add images to read, images has read
 */
public abstract class PM_ReadImageOriginal
{
   private static final String TAG = PM_ReadImageOriginal.class.getSimpleName();

   /**
    * Set by a subclass's createInstance; getInstance treats a missing instance as a program error.
    */
   protected static PM_ReadImageOriginal instance;

   protected final Vector<PM_Listener> imageListeners = new Vector<>();
   
   // runnable
   protected final ExecutorService pool = Executors.newSingleThreadExecutor();
   
   /**
    * Stays null unless a subclass's makeRunnable assigns it.
    */
   protected Runnable runnable = null;
   
   
   /**
    * Instance
    */
   public static PM_ReadImageOriginal getInstance()
   {
      // Opens the error exit dialog; if control returns, null is still returned.
      if (instance == null)
      {
         PM_Log.inst().prog(TAG, "#getInstance(). instance not found");
         PM_Utils.writeErrorExitDialog("Programm error: instance not found " + TAG);
      }
      
      return instance;
   }
   
   
   /**
    * create the runnable for asynchron reading (overridden by subclasses)
    */
   protected void makeRunnable()
   {
   }
   
   
   /**
    * read images
    * @param justPicture ohne startImageOriginalReadThread()
    * @param pictures noch zu lesende
    * @param classifier filter
    */
   public void readImages(PM_Picture justPicture, List<PM_Picture> pictures, String classifier)
   {
   }
   
   
   /**
    * init for remote
    */
   protected void init()
   {
   }
   
   /**
    * add image for reading
    * @param pic
    * @param classifier
    */
   public void addImageToRead(PM_Picture pic, String classifier)
   {
   }
   

   /**
    * register image listener. this methode called when image is read
    * @param listener
    */
   public void addImageListener(PM_Listener listener)
   {
   }
   
   /**
    * remove image listener
    * @param listener
    */
   public void removeImageListener(PM_Listener listener)
   {
   }
   
}

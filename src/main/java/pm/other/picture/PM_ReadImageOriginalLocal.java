/*
 * Keeps the image of the picture shown now loaded and prefetches the others on one background
 * thread. readImages loads the current picture synchronously, fills the prefetch list and wakes
 * the thread. The thread then calls getNextToRead repeatedly, which hands it one unloaded picture
 * at a time and moves finished or already loaded pictures to picturesRead. Both methods are
 * synchronized on this object, so only one thread changes the lists at a time.
 */
package pm.other.picture;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;

public class PM_ReadImageOriginalLocal extends PM_ReadImageOriginal
{
   private static final String TAG = PM_ReadImageOriginalLocal.class.getSimpleName();
   
   // images to read
   private final List<PM_Picture> picturesRead = new ArrayList<>();         // images just read
   /**
    * Pictures still to be loaded by the thread, taken front to back by getNextToRead.
    */
   private final List<PM_Picture> picturesPrefetch = new ArrayList<>();      // images to read asynchron
   
   // thread asynchron to read images
   private PM_Picture justReadAsynchron = null;
   /**
    * Started in the constructor, so it runs for the whole life of the single instance.
    */
   private final PM_ReadImageOriginalLocalThread imageOriginalReadThread = new PM_ReadImageOriginalLocalThread(this);
   
   public static void createInstance()
   {
      instance = new PM_ReadImageOriginalLocal();
   }
   
   /**
    * private
    */
   private PM_ReadImageOriginalLocal()
   {
      imageOriginalReadThread.start();
   }

   
   @Override
   public synchronized void readImages(PM_Picture justPicture, List<PM_Picture> pictures, String classifier)
   {
      // remove justPicture from pictures, justPicture nach vorne
      if (justPicture != null && pictures.contains(justPicture))
         pictures.remove(justPicture);
      
      // just read by thread
      if (justReadAsynchron != null)
      {
         // If the thread is loading the very picture now needed, this waits for it instead of
         // reading the same file twice.
         if (justReadAsynchron == justPicture)
            waitUntilRead();
      }
      
      // reading
      picturesRead.clear();
      if (justPicture != null)
         picturesRead.add(justPicture);
      
      // to read asynchron
      picturesPrefetch.clear();
      picturesPrefetch.addAll(pictures);
      
      for (PM_Picture pic : picturesRead)
      {
         // Pictures that already hold an original are skipped; a failed read is logged and returns
         // before the thread is woken.
         if (!pic.hasImageOriginal())
         {
            Image image = null;
            
            try
            {
               image = PM_Access.getInstance().getImageOrig(pic.getRelPathOrig(), pic, classifier);
            }
            catch (Exception e)
            {
               PM_Log.inst().error(TAG, "#readImages(). " + e.getMessage(), null);
               return;
            }
            
            pic.setImageOriginal(image);
         }
      }
      
      // read asynchron
      imageOriginalReadThread.startToRead(classifier);
   }
   
   
   /**
    * called from imageOriginalReadThread: hand over the next picture to read
    */
   public synchronized void getNextToRead()
   {
      // prefetch image just read, add to picturesRead
      if (justReadAsynchron != null)
      {
         if (!picturesRead.contains(justReadAsynchron))
            picturesRead.add(justReadAsynchron);
         justReadAsynchron = null;
      }
      
      // With a prefetch list [A loaded, B not, C not], A moves to picturesRead, B is handed to the
      // thread and [C] remains; an empty or fully loaded list leaves the thread without a picture,
      // so it waits.
      for (Iterator<PM_Picture> iter = picturesPrefetch.iterator(); iter.hasNext();)
      {
         PM_Picture pic = iter.next();
         
         if (!pic.hasImageOriginal())
         {
            justReadAsynchron = pic;
            imageOriginalReadThread.setPicture(pic);
            
            iter.remove();
            return;
         }
         else
         {
            picturesRead.add(pic);
            iter.remove();
         }
      }
   }
   
   /**
    * wait until justReadAsynchron is read
    */
   private void waitUntilRead()
   {
      // Polls every 100 ms while holding this object's lock; the thread clears its picture at the
      // top of its loop before calling getNextToRead, so isActiv turns false without the thread
      // needing that lock.
      while (imageOriginalReadThread.isActiv())
      {
         try
         {
            Thread.sleep(100);
         }
         catch (InterruptedException e)
         {
         }
      }
      
      if (!picturesRead.contains(justReadAsynchron))
         picturesRead.add(justReadAsynchron);
      justReadAsynchron = null;
   }
   
   @Override
   protected void init()
   {

   }
}

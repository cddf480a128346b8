/*
 * Loads original images from the server, either synchronously or on a background reader thread.
 * readImages loads only the given picture and stores the image on it. addImageToRead replaces the
 * queue with one picture and submits the wake-up runnable to the single-thread pool, which
 * notifies the reader waiting on lockObject. The reader then loads the newest queued picture until
 * it finds that picture loaded or the queue empty, and tells listeners with start and end actions.
 * createInstance runs init, which starts the reader, and then makeRunnable, which builds the
 * runnable that addImageToRead submits.
 */
package pm.other.picture;

import java.awt.Image;
import java.nio.file.Path;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;
import pm.utilities.PM_Action;
import pm.utilities.PM_Listener;

/**
 * lesen orignal-image vom server
 * images vor dem lesen auf dem Server reduced
 */
public class PM_ReadImageOriginalRemote extends PM_ReadImageOriginal
{
   private static final String TAG = PM_ReadImageOriginalRemote.class.getSimpleName();

   /**
    * Monitor that the reader thread waits on and the wake-up runnable notifies.
    */
   private final Object lockObject = new Object();
   
   private final Vector<PM_Picture> imagesToRead  = new Vector<>();
   private String classifier = null;

   public static void createInstance()
   {
      // A second call keeps the existing instance.
      if(instance != null)
         return;
      
      instance = new PM_ReadImageOriginalRemote();
      instance.init();
      instance.makeRunnable();
   }
   
   private PM_ReadImageOriginalRemote()
   {
   }

   /**
    * start / end / ...
    * @param image
    * @param action
    */
   private void fireHasImage(PM_Picture image, String action)
   {
      // A copy, so a listener added or removed meanwhile by another thread does not break the loop.
      for(PM_Listener il : imageListeners.toArray(new PM_Listener[0]))
      {
         // Each action carries the picture, 0 and the action text.
         il.actionPerformed(new PM_Action(image, 0, action));
      }
   }
   
   @Override
   public void addImageListener(PM_Listener listener)
   {
      // Duplicates are ignored, so a listener receives each event only once.
      if(!imageListeners.contains(listener))
         imageListeners.add(listener);
   }


   @Override
   public void removeImageListener(PM_Listener listener)
   {
      if(imageListeners.contains(listener))
         imageListeners.remove(listener);
   }
   
   
   @Override
   public void addImageToRead(PM_Picture pic, String classifier)
   {
      this.classifier = classifier;
      // Only the newest request is kept, so a picture requested earlier and not yet read is
      // dropped.
      imagesToRead.clear();
      this.imagesToRead.add(pic);
      pool.execute(runnable);
   }
   
   /**
    * read images synchron
    * @param justPicture
    * @param pictures ...
    * @param classifier
    */
   @Override
   public synchronized void readImages(PM_Picture justPicture, List<PM_Picture> pictures, String classifier)
   {
      this.classifier= classifier;
      
      // The pictures list is not used here, and a failed read still stores null on the picture.
      if(justPicture == null)
         return;
      
      Image image = null;
      try
      {
         image = PM_Access.getInstance().getImageOrig(getRelpathOrig(justPicture), justPicture, classifier);
      }
      catch (Exception e)
      {
         PM_Log.inst().error(TAG, "#readImages(). " + e.getMessage(), null);
      }
      
      justPicture.setImageOriginal(image);
   }

   private Path getRelpathOrig(PM_Picture picture) throws Exception
   {
      // Pictures flagged as reduced are read through getRelPathOrig(0) instead of the plain path.
      if (picture.getImageReduced())
         return picture.getRelPathOrig(0);
      
      return picture.getRelPathOrig();
   }
   
   /**
    * Runnable to wake up the reading thread
    */
   @Override
   protected void makeRunnable()
   {
      if (runnable == null)
      {
         runnable = new Runnable()
         {
            @Override
            public void run()
            {
               synchronized(lockObject)
               {
                  // Runs on the pool thread and wakes the reader thread waiting on lockObject.
                  lockObject.notify();
               }
            }
         };
      }
   }

   
   /**
    * thread to read original images asynchron
    */
   @Override
   protected void init()
   {
      new Thread()
      {
         @Override
         public void run()
         {
            while (true)
            {
               try
               {
                  synchronized(lockObject)
                  {
                     lockObject.wait();
                  }
               }
               catch (InterruptedException e)
               {
               }

               PM_Picture picture = null;
               
               // Keeps reading until getNextToRead returns null.
               while ((picture = getNextToRead()) != null)
               {
                  readNextImage(picture, classifier);
               }

            }
         }
      }.start();
   }
   
   private PM_Picture getNextToRead()
   {
      PM_Picture pic = null;
      
      try
      {
         // Takes the newest entry; an empty queue throws NoSuchElementException, and pic is then
         // still null.
         pic = imagesToRead.lastElement();
         
         if(!pic.hasImageOriginal())
         {
            return pic;
         }
         
         // A picture that is already loaded empties the queue and sends a further end action.
         imagesToRead.clear();
         fireHasImage(pic, "end");
         return null;
      }
      catch (NoSuchElementException e)
      {
         return pic;
      }
   }

   
   /**
    * read image asynchron
    *    
    * @param classifier filter
    */
   private void readNextImage(PM_Picture pic, String classifier)
   {
      // Listeners get start before the read and end after it, even when the read fails and null is
      // stored.
      fireHasImage(pic, "start");
      Image image = null;
      try
      {
         image = PM_Access.getInstance().getImageOrig(getRelpathOrig(pic), pic, classifier);
      }
      catch (Exception e)
      {
         PM_Log.inst().error(TAG, "#readNextImage(). " + e.getMessage(), null);
      }
      
      pic.setImageOriginal(image);
      fireHasImage(pic, "end");
   }
}

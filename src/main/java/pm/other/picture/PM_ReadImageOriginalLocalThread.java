/*
 * Loads original images one at a time in the background for PM_ReadImageOriginalLocal. Each round
 * it clears its picture and asks the owner for the next one, which the owner passes back through
 * setPicture. When nothing is handed over, it sleeps on its own monitor until startToRead wakes
 * it, then asks again. The image that is read is stored on the picture.
 */
package pm.other.picture;

import java.awt.Image;

import pm.other.logging.PM_Log;
import pm.server.access.PM_Access;

/**
 * reading original images. runnable.
 *
 */
public class PM_ReadImageOriginalLocalThread extends Thread
{
   private static final String TAG = PM_ReadImageOriginalLocalThread.class.getSimpleName();

   private PM_ReadImageOriginalLocal imageOriginalRead;
   
   /** to read */
   private PM_Picture picture = null;
   
   /** image filter */
   private String classifier = null;

   
   
   /**
    * @param imageOriginalRead
    */
   public PM_ReadImageOriginalLocalThread(PM_ReadImageOriginalLocal imageOriginalRead)
   {
      super();
      this.imageOriginalRead = imageOriginalRead;
   }


   /**
    * true while reading
    */
   public boolean isActiv()
   {
      // True from setPicture until the next round of run clears the field.
      return picture != null;
   }
   
   /**
    * start.  get next to read from imageOriginalRead
    * @param classifier filter
    */
   public void startToRead(String classifier)
   {
      // The classifier is set before the wake-up, so the next read uses it.
      this.classifier = classifier;
      
      synchronized(this)
      {
         notifyAll();
      }
   }
   
   /**
    * set next to read
    * @param picture
    */
   public void setPicture(PM_Picture picture)
   {
      this.picture = picture;
   }
   
   @Override
   public void run()
   {
      while (true)
      {
         picture = null;
         
         while (picture == null)
         {
            imageOriginalRead.getNextToRead();
            if (picture != null)
               break;

            try
            {
               synchronized(this)
               {
                  wait();
               }
            }
            catch (InterruptedException e)
            {
            }
         }
         
         Image image = null;
         try
         {
            image = PM_Access.getInstance().getImageOrig(picture.getRelPathOrig(), picture, classifier);
         }
         catch (Exception e)
         {
            PM_Log.inst().error(TAG, "#run(). read image: " + e.getMessage(), null);
         }
         
         // A failed read still stores null as the original.
         picture.setImageOriginal(image);
      }
      
   }
}

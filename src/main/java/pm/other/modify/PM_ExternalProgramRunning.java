/*
 * Runs an external program on a temporary copy of a picture and watches it on a background thread.
 * The caller sets fileLoaded and fileTempModified before calling startenProgramm, which runs the
 * program with the temp file as its only argument. The watcher thread waits for the process to end
 * and then, unless setTerminate was called, passes both files to the window's table model so that
 * it can register the result. waitForProcessTermination reports whether the watcher is still
 * running, and killProcess destroys the process.
 */
package pm.other.modify;

import java.io.File;
import java.io.IOException;

import pm.other.logging.PM_Log;
import pm.utilities.PM_I18n;
import pm.window.dialog.PM_ShowDialog;

/**
 * Nur für externe Programme.
 */
public class PM_ExternalProgramRunning
{
  private static final String TAG = PM_ExternalProgramRunning.class.getSimpleName();
  private Thread waitForThread = null;
  private Process process = null;
  private PM_WindowModifyPictureUI windowPictureUI;
  private File fileLoaded = null;
  private File fileTempModified = null;
  /**
   * Read by the watcher thread once the process ends; setting it stops the result from being
   * registered.
   */
  private boolean terminate = false;
  
  public PM_ExternalProgramRunning(PM_WindowModifyPictureUI windowPictureUI)
  {
    this.windowPictureUI = windowPictureUI;
  }

  public void setFileLoaded(File fileLoaded)
  {
    this.fileLoaded = fileLoaded;
  }
  
  public void setFileTempModified(File fileTempModified)
  {
    this.fileTempModified = fileTempModified;
  }

  public void setTerminate()
  {
    terminate = true;
  }

  public void startenProgramm(PM_ExternalProgram program)
  {
    final Runtime runtime = Runtime.getRuntime();
    try
    {
      // The array form passes the program path and file path as whole arguments, so spaces in them
      // are not split.
      process = runtime.exec(new String[]{program.getPath(), fileTempModified.getPath()});
    }
    catch (IOException e)
    {
      // No watcher is started here, so waitForProcessTermination keeps returning false.
      PM_ShowDialog.error(null, PM_I18n.getMsg("modExtMsgProgramNotFound"));
      return;
    }
    waitForThread = new WaitForProcessEnde(process);
    waitForThread.start();
  }
  
  /**
   * Hier startet ein Thread und wartet auf das Ende des Prozesses.
   */
  private class WaitForProcessEnde extends Thread
  {
    private Process process;

    public WaitForProcessEnde(Process process)
    {
      this.process = process;
    }

    @Override
    public void run()
    {
      try
      {
        process.waitFor();
      }
      catch (InterruptedException e)
      {
        PM_Log.inst().error(TAG, "#run(). " + e.getMessage(), null);
        return;
      }
      if (terminate)
      {
        return;
      }
      try
      {
        // Runs on the watcher thread, and exceptions from registering the result are only logged.
        windowPictureUI.getTableModel().externalProgramNormalTerminated(fileLoaded,
          fileTempModified);
      }
      catch (Exception e)
      {
        PM_Log.inst().error(TAG, "#run(). " + e.getMessage(), null);
      }
    }
  }
  
  public boolean waitForProcessTermination()
  {
    if (waitForThread == null)
    {
      return false;
    }
    if (waitForThread.isAlive())
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  public void killProcess()
  {
    if (process != null)
    {
      process.destroy();
    }
  }
}

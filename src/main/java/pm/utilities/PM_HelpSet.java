/*
 * Loads the JavaHelp HelpSet once, when constructed, and hands out action listeners for help
 * buttons. initHelpSet tries four sources in order: a jar named by the start parameters,
 * "main_ar.hs" then "main.hs" on the class path, and finally resources/lib/jhelpset.jar under the
 * working directory. A jar is unpacked into a temporary directory, and the main.hs at its top
 * level is loaded. The loaded set is kept static; getActionListener returns a no-op listener while
 * it is null and otherwise forwards the help id to PM_Help.
 */
package pm.utilities;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.help.CSH;
import javax.help.HelpSet;
import javax.help.HelpSetException;

import org.apache.commons.io.FileUtils;

import pm.other.logging.PM_Log;
import pm.start.PM_StartParameter;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.WindowHeader;

public class PM_HelpSet {

	private static final String TAG = PM_HelpSet.class.getSimpleName();
	private static final String HELP_SET_AR = "main_ar.hs";
	private static final String HELP_SET = "main.hs";
	
	private static HelpSet helpSet = null;
	
	//**************************************************
	
	private static boolean singletonCreated = false;

	public PM_HelpSet() {
		// A second construction is logged, but it still reloads the help set and replaces the
		// static one.
		if (singletonCreated) {
			String msg = "Programming error in PM_HelpSet(Constructor): allraedy instanciated";
			PM_Log.inst().error(null, msg, null);
		}
		singletonCreated = true;

		helpSet = initHelpSet();

	}

	public static HelpSet getHelpSet() {
		return helpSet;
	}
	
	
	// ************************************************************************
	// ************************************************************************


	private HelpSet initHelpSet() {

		HelpSet helpSet2 = null;
		
		ClassLoader loader = this.getClass().getClassLoader();
		
		File jarHelpsetFile = PM_StartParameter.getInstance().getJhelpset();
		if (jarHelpsetFile!=null && jarHelpsetFile.canRead()){
			// A readable jar that fails to load falls through to the class-path lookups.
			helpSet2 = getHelpSet(jarHelpsetFile );
			if(helpSet2!=null){
				PM_Log.inst().info("OnlineHelp. Helpset.jar File: --helpset "+jarHelpsetFile.getPath());
				return helpSet2;
			}
		}
		
		
		// helpset HELP_SET_AR from the class path
		URL hsURL = null;
		try {
			// Any exception here moves on to HELP_SET. The next attempt catches only
			// HelpSetException, so other exceptions leave the constructor.
			hsURL = HelpSet.findHelpSet(loader, HELP_SET_AR);
			helpSet2 = new HelpSet(loader, hsURL);

			PM_Log.inst().info("OnlineHelp. Helpset.jar File: aus pm.jar");
			return helpSet2;
		} catch (Exception ee) {
		}
		
		
		
		// helpset HELP_SET from the class path
		
		try {
			hsURL = HelpSet.findHelpSet(loader, HELP_SET);
			helpSet2 = new HelpSet(loader, hsURL);
			
			PM_Log.inst().info("OnlineHelp. Helpset.jar File: aus pm.jar");
			return helpSet2;
			
		} catch (HelpSetException ee) {
			// do nothing, alle 2 Dateien nicht gefunden
		}
		
		// JAR not found, may be eclipse
		String dir = PM_Utils.getPropertyString(System.getProperties(), "user.dir");
		
		// Resolves to <user.dir>/resources/lib/jhelpset.jar.
		File fileHelp = FileUtils.getFile(new File(dir),"resources", "lib", "jhelpset.jar");
		if ( fileHelp.canRead()==false){
			return null;
		}
		helpSet2 = getHelpSet(fileHelp);		
		if(helpSet2!=null){
			PM_Log.inst().info("OnlineHelp. Helpset.jar File: eclipse. "+fileHelp.getPath());
			return helpSet2;
		}

		String msg = "#initHelpSet.  jhelpset jar  NOT FOUND AT ALL";
		PM_Log.inst().error(TAG, msg, null);
		return null;
	}
	
	
	/*
	 * Get helpset from jhelpset jar
	 * return null if jar not found
	 * 
	 */
	private HelpSet getHelpSet(File fileHelp){
		if(fileHelp.canRead()==false){
			return null;
		}
		ClassLoader loader = this.getClass().getClassLoader();
		
		HelpSet helpSet2= null;
		
		File tempDir=null;
		// create temp directory
		try {
			// Every successful jar load unpacks into a new directory; the directory is only
			// registered for deletion at JVM exit.
			tempDir = Files.createTempDirectory("help").toFile();
		} catch (IOException e1) {
			return null;
		}
		tempDir.deleteOnExit();
		
		// unzip jar to tempDir
		try {
			unzipHelpsetJar(fileHelp, tempDir);
		} catch (Exception e2) {
			String msg = "#getHelpSet. : " +e2.getMessage();
			PM_Log.inst().error(TAG, msg, null);
			return null;
		}
		
		// find main.hs
		File mainHS = FileUtils.getFile(tempDir, "main.hs");	
		// Only a main.hs at the top level of the jar is accepted.
		if (mainHS.canRead()==false){
			String msg = "#getHelpSet. mainHS cannot read";
			PM_Log.inst().error(TAG, msg, null);
			return null;
		}
		
		URI uri = mainHS.toURI();
		
		URL toURL=null;
		try {
			toURL = uri.toURL();
			// The HelpSet is built from the unpacked file's URL, so its map and views are resolved
			// inside tempDir.
			helpSet2 = new HelpSet(loader, toURL);
		} catch (Exception e) {
			String msg = "#getHelpSet. : " +e.getMessage();
			PM_Log.inst().error(TAG, msg, null);
			return null;
		}

		return helpSet2;
	}
	

	private void unzipHelpsetJar(File fileToRead, File dirToCreate)throws Exception {

		// Entries are copied in chunks of up to 65535 bytes.
		byte[] buff = new byte[65535];

		InputStream is = null;

		File baseDir = dirToCreate.getCanonicalFile();

		JarFile jar = new JarFile(fileToRead);
		Enumeration<JarEntry> all = jar.entries();
		while (all.hasMoreElements()) {
			JarEntry jarEntry = all.nextElement();

			String nameEntry = jarEntry.getName();

			File fileOut = new File(dirToCreate, nameEntry);
			// Canonical paths make an entry such as "../x", which resolves outside baseDir, fail
			// this test; the jar is then closed and the IOException reaches getHelpSet, which
			// returns null.
			if (!fileOut.getCanonicalFile().toPath().startsWith(baseDir.toPath())) {
				jar.close();
				throw new IOException("Entry '" + nameEntry + "' is outside of " + baseDir.getPath());
			}

			if (jarEntry.isDirectory()) {
				System.out.println("    entry is dir. fileOut: "	+ fileOut.getAbsolutePath());
				fileOut.mkdirs();
				continue;
			}

			// create subdirectory
			if (!fileOut.getParentFile().canWrite()) {
				fileOut.getParentFile().mkdirs();
			}

			OutputStream fileOutputStream = null;
			
			try {
				// write file
				is = jar.getInputStream(jarEntry);
				fileOutputStream = new FileOutputStream(fileOut);
				int len;
				while ((len = is.read(buff)) != -1) {
					fileOutputStream.write(buff, 0, len);
				}
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println("IOException: Cannot read '"	+ nameEntry + "' from: " + fileToRead.getPath());
				// Stops the whole extraction without an exception, so the remaining entries are
				// skipped and getHelpSet then checks for main.hs.
				return; // finally closes resources
			}finally{
				if (is!=null){
					is.close();
				}
				if (fileOutputStream!=null){
					fileOutputStream.close();
				}
				
			}
		}

	}
	
	

	// ************************************************************
	// 												*
	// ************************************************************
	public static ActionListener getActionListener(Object idObj, Component dialog) {
		
		if (helpSet==null){
			
			// idObj must not be null, since toString is called on it here as well.
			return getDummyActionListener(idObj.toString());
			
		}else{
			
			return getActionListenerX(idObj, dialog);
		}
		
	}
	
	
	private static ActionListener getActionListenerX(Object idObj, Component dialog) {
		
		String id = idObj.toString();
		// A WindowHeader supplies its own help id instead of its toString text.
		if (idObj instanceof WindowHeader) {
			id = ((WindowHeader) idObj).getHelpID();
		}
		
		final String helpID = id;
		// The overridden actionPerformed sends the id to PM_Help.help, which displays it in
		// PM_Help's own dialog.
		return new CSH.DisplayHelpFromSource(helpSet.createHelpBroker()) {

			@Override
			public void actionPerformed(ActionEvent evt) {
				
				PM_Help.help(helpID, dialog);
				
			}
		};	
	}
	
	private static ActionListener getDummyActionListener(String id){

		return new ActionListener() {			@Override
			public void actionPerformed(ActionEvent e) {} };	
		
	}
	
	
	
	private static boolean done=false;

	private static void helpFileNotFound(String name) {

		// The done flag limits the warning and error dialog to the first call.
		if (done){	
			return;
		}
		done=true;
		
		String msg = "Help kann nicht angezeigt werden, da die Datei 'pm-help.jar' nicht vorhanden ist.";
		PM_Log.inst().warning(null, msg);
		
		PM_ShowDialog.error(null, msg);


	}

}

package pm.other.picture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

import pm.other.index.PM_IndexFile;
import pm.other.inout.PM_All_InitValues;
import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_LoadSaveContinue;
import pm.other.inout.PM_LoadStartup;
import pm.other.logging.PM_Log;
import pm.other.modify.PM_ExternalProgramsAll;
import pm.other.sequence.PM_TreeModel;
import pm.other.sequence.PM_TreeModelPicture;
import pm.server.access.PM_Access;
import pm.utilities.PM_Action;
import pm.utilities.PM_Cache;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_main.PM_WindowMain;

/**
 * Management of Filesystem (runtime)
 */
public class PM_MetadataRootRuntime implements PM_Interface {

	private static final String      TAG                  = PM_MetadataRootRuntime.class.getSimpleName();
	
	
	/**
	 * Index files by index key. createIndexFile adds to this map, and the change listener marks
	 * entries dirty.
	 */
	private final HashMap<Integer, PM_IndexFile> _indexMap;

	private final File   _runtimeDir;
	
	/**
	 * Holds "?" until open() reads the session-zero file.
	 */
	private String       _sessionZeroUUID     = "?";
	


	
	// Listener, die aufgerufen werden, wenn nach Programmstart alle initialisiert wurden
	private static Set<PM_Listener> _readyForUseListener = new HashSet<PM_Listener>();


	/**
	 * Replaced by each createInstance() call.
	 */
	private static PM_MetadataRootRuntime   _instance         = null;
	
	private PM_WindowMain  _windowMain         = null;
	
	private boolean _modifiedCurrentSession    = false;

	
	/**
	 * damit ein Listener nur einmal aufgerufen wird
	 */
	private static Vector  <PM_Listener>   alleChangeListener         = new Vector  <PM_Listener>();
	

	
	
	
	/**
	 * Each call wipes and recreates the runtime directory and registers the listeners again.
	 */
	public static void createInstance () {
		
		_instance = new PM_MetadataRootRuntime();
		_instance.init();
	}


	public static PM_MetadataRootRuntime getInstance() {

		if (_instance == null) {
			// If the dialog returns, null is still returned.
			PM_Utils.writeErrorExitDialog ("[error] Program error: PM_MetadataRootRuntime#getInstance: not created");
		}
		
		return _instance;
	}
	
	
	private PM_MetadataRootRuntime () {
		
		_indexMap = PM_Pictures.getIndexFileMap();
		
		// Example: <home>/.photo-manager/metaroot-runtime.
		_runtimeDir = FileUtils.getFile (PM_Utils.getHomeDir(), ".photo-manager", "metaroot-runtime");
	
		// Runtime Verzeichnis löschen
		PM_Utils.deleteDirectory (_runtimeDir);
		
		// mkdir creates only the last level, so ".photo-manager" must already exist.
		_runtimeDir.mkdir();
		
	}


	public void open (StartType startType) throws Exception {

		// Dateien aus dem RemoteRepository lesen
		PM_Access.getInstance().open (startType);		
		
		// Lies die session-zero-uuid
		File   sessionZeroFile   = new File (_runtimeDir, "session-zero-uuid");
		// This runs after PM_Access.open, which reads the repository files. A read failure leaves
		// a placeholder text and startup continues.
		try {
			_sessionZeroUUID = FileUtils.readFileToString (sessionZeroFile);
			
			
		} catch (IOException e1) {
			_sessionZeroUUID   = "Session Zero UUID not valid";
			PM_Log.inst().error (e1);
		}
				
		PM_I18n.setAndFileUIManager();
		
		
		// bekannte externe Programme aktualisieren
		PM_ExternalProgramsAll.getInstance().init();


		// Inits
		PM_All_InitValues.getInstance().init();
			

		// ------------------------------------------
		// das Hauptfenster wird erzeugt
		// ------------------------------------------
		_windowMain = PM_WindowMain.createWindowMain();
		// The window exists before loading, but the picture count is checked only after load().
		_windowMain.setVisible (true);


		// start cache: put SessionZero UUID
		if (PM_Utils.isClientRemote()) {
			// Only a remote client seeds the cache with the session UUID.
			PM_Cache.getInstance().init (sessionZeroFile, _sessionZeroUUID);
		}
	
		
	
		
		// ---------------------
		//(1) Load
		// - read session zip
		// - create IndexFile pictures and PM_Pictures
		// - inserts only pictures from Index if not already existing
		// ---------------------
		new PM_LoadStartup().load();

	
		// aktivieren der Objekte, die bestimmte Dinge ohne Listener schenll erledigen wollen - Bsp. PM_TreeModelPicture
		fireReadyForUseListener();
		
		// Init of PicManTree
		PM_TreeModelPicture.getInstance();

		int size = PM_Pictures.size();
		
		// An empty library on a first local start gets the welcome text. Any other empty start
		// gets the import hint.
		if (startType == StartType.FIRST_START_LOCAL  && size == 0) {
			
			PM_WindowMain.getInstance().getWindowRight().changeToWindow ("windowImport");

			PM_ShowDialog.startDialog (
					"Sie haben das Programm das erste Mal gestartet.\n" +
							"\n" +
							" Nun müssen Sie Ihre zu verwaltenden Bilder importieren.\n" +
							"\n" +
							"Das Programm enthält eine umfangreiche Online Hilfe.\n" +
							"(klicken Sie dazu auf den Button \"?\" unten links)",
							                 "gui-import"
			);
		}
		else if (size == 0) {
			
			PM_WindowMain.getInstance().getWindowRight().changeToWindow ("windowImport");

			PM_ShowDialog.startDialog (
					"Sie haben noch keine Bilder importiert.\n" +
							"Klicken Sie auf den Button 'Import'.\n" +
							"\n" +
							"Es wird Ihnen ein Dateimanger angezeigt mit dem Sie Ihre zu\n" +
							"importierenden Bilder auswählen",
							                  "gui-import"
			);
		}

	}
	
	
	public static void addReadyForUseListener (PM_Listener listener) {
		_readyForUseListener.add (listener);
	}
	
	
	private static void fireReadyForUseListener () {
		
		for (PM_Listener listener: _readyForUseListener) {
			listener.actionPerformed (new PM_Action (null));
		}
	}
	
	
	public File getRuntimeDir () {
		return _runtimeDir;
	}
	

	public File getDirSequenceDescription () {
		return new File (_runtimeDir, "sequences-description");
	}
	

	/**
	 * sequences-temp.txt im Config-Verzeichnis, wird bei Bedarf angelegt
	 * @return the file or null if it cannot be created
	 */
	public File getSequencesTemp () {
		
		final File f = FileUtils.getFile (PM_Utils.getConfigDir(), "sequences-temp.txt");
		
		// canWrite is false for a missing file, so a missing file is created here.
		if (f.canWrite() == true) {
			return f;
		}
		
		try {
			// createNewFile returns false if the file already exists, and f is still returned.
			f.createNewFile();
			return f;
		} 
		catch (IOException e) {
		}
		
		return null;
	}
	

	/**
	 * Verzeichnis Papierkorb
	 * - pictures-deleted.txt: informationen der deleted pictures
	 * @return the file or null if it cannot be created
	 */
	public static File getPictureDeleted (File trashDir) {
		
		final File f = new File (trashDir, "pictures-deleted.txt");
		
		// A missing file fails canWrite and is created below.
		if (f.canWrite() == true) {
			return f;
		}
		
		try {
			// If the file exists but is not writable, createFile fails; this is logged and null is
			// returned.
			Files.createFile (f.toPath());
			return f;
		} 
		catch (IOException e) {
			PM_Log.inst().error (TAG, "#getPictureDeleted" + e.getMessage(), null);
		}
		
		return null;
	}
	
	
	
	/**
	 * Get sequence XML for the navigation tree
	 */
	public File getSequenceXML () {
		
		return new File (_runtimeDir, "pm_sequenzen.xml");
	}
	
	
	/**
	 * Get the session xml file
	 */
	public File getSessionXML () {
		
		return new File (_runtimeDir, "pm_session.xml");
	}
	
	
	/**
	 * Get lucene db directory
	 */
	public File getLuceneDB () {
		
		return new File (_runtimeDir, "pm-lucene.db");
	}
	
	
	
	public String getSessionZeroUUID () {
		return _sessionZeroUUID;
	}
	
	
	/**
	 * Creates the index file for a directory unless it already exists.
	 * 
	 * @param dirName directory of the pictures
	 * @return the index key
	 */
	public int createIndexFile (final Path dirName) {
		
		// Example: dirName "a/b" gives <runtimeDir>/index-files/a/b/pm.metadaten/pm_index.xml.
		final File indexFile = FileUtils.getFile (_runtimeDir, "index-files", dirName.toString(), "pm.metadaten", "pm_index.xml"
				);
		
		// canWrite serves as the existence test. An existing file means the key is already known
		// to PM_Pictures.
		if (indexFile.canWrite() == true) {
				
			return PM_Pictures.getIndexKey (dirName);
		}
		else {
		
			final PM_IndexFile indexFileTmp = new PM_IndexFile (indexFile, dirName);
			final int        idxFileID      = indexFileTmp.getIndexFileID();
			
			_indexMap.put (idxFileID, indexFileTmp);

			return idxFileID;
		}
	}
	
	
	/**
	 * @return true if the current session was modified
	 */
	public boolean modifiedCurrentSession() {
		return _modifiedCurrentSession;
	}
	

	public void setModifiedCurrentSession (boolean modifiedCurrentSession) {
		
		// Listeners fire on every call, even when the value is unchanged.
		_modifiedCurrentSession = modifiedCurrentSession;
		
		fireChangeListener();
	}


	/**
	 * Fügt einen Wechsel - Listener (z.Bsp. PictureMetadata)
	 * @param listener
	 */
	public static void addChangeListener (PM_Listener listener) {
		
		if (alleChangeListener.contains (listener) == false) {
			alleChangeListener.add (listener);
		}
	}
	
	
	private void fireChangeListener () {
		
		// Size is read on each pass, so listeners added during firing also run.
		for (int i = 0; i < alleChangeListener.size (); i++) {
			alleChangeListener.elementAt (i).actionPerformed (new PM_Action (this));
		}
	}


	private void init () {

		
		// Der Dirty Status der Indexfiles muss gesetzt werden
		PM_PictureMetadaten.addChangeListener (new PM_Listener() {
			
			public boolean actionPerformed(final PM_Action action) {
				
				// Indexfile status
				if (_modifiedCurrentSession == false) {
					
					_modifiedCurrentSession = true;
					fireChangeListener();
				}
				
				// Der eigentliche Part, die Infos in der Indexdatei sind veraltet
				if (action.getObject() instanceof PM_Picture) {
					
					final int indexKey = ((PM_Picture) action.getObject()).getIndexKey();
					
					// index file key 
					if (_indexMap.containsKey (indexKey)) {
						
						// set index file is dirty
						_indexMap.get (indexKey).setModified ();
					}
				}
				
				return true;
			}
		});
		   
		
		// list model for sequences 
		PM_TreeModel.addChangeListener (new PM_Listener() {
			
			public boolean actionPerformed(final PM_Action action) {
				
				if (_modifiedCurrentSession == false) {
					
					_modifiedCurrentSession = true;
					fireChangeListener();
				}
				
				return true;
			}
		});
		
		
		// a picture was deleted
		PM_DeletePictures.addDeleteListener (new PM_Listener() {
			
			public boolean actionPerformed(final PM_Action action) {
				
				if (_modifiedCurrentSession == false) {
					
					_modifiedCurrentSession = true;
					fireChangeListener();
				}
				
				return true;
			}
		});
	}
	
	
	/**
	 * Save the session and continue.
	 */
	public void makeSessionZip () {
		
		PM_LoadSaveContinue pmlsc = new PM_LoadSaveContinue();
		
		try {
			pmlsc.saveAndContinue();
		} 
		catch (Exception e) {
			// Save errors are only logged; the caller is not told.
			PM_Log.inst().error(e);
		}
	}

	
}  // eof

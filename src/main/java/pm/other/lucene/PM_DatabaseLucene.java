/*
 * Keeps one IndexWriter on the search database and holds the pictures whose metadata changed until
 * flush writes them as documents keyed by pic_key and commits. open compares the version stored in
 * the last commit with VERSION, creates an empty database when they differ and sets neuErzeugen
 * when a rebuild is needed; alleLuceneEintraegeNeuErstellen then writes all pictures anew. The
 * public methods that touch the writer or the queue are synchronized on the instance and return
 * early while no writer is open; makeEmptyDB uses its own writer.
 */
package pm.other.lucene;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.StringField;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexWriterConfig.OpenMode;
import org.apache.lucene.index.SegmentInfos;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

import pm.other.inout.PM_Session;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_PictureMetadaten;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_ListenerX;

/**
 * Schreibt die Suchdatenbank pm-lucene.db: ein Dokument je Bild mit den Feldern pic_key, time,
 * s (je Sequenz-Eintrag), q (Kategorie), d (yyyyMMdd), i1, i2 (Index 1/2).
 */
public class PM_DatabaseLucene implements PM_Interface {

	private static final String TAG = PM_DatabaseLucene.class.getSimpleName();

	/** Version des Datenbank-Inhalts, in den Commit-Daten gespeichert */
	private static final String VERSION = "9";
	/**
	 * Key under which each commit stores VERSION, read back by open.
	 */
	private static final String KEY_VERSION = "pm-version";

	private static PM_DatabaseLucene instance = null;

	private Directory directory = null;
	private IndexWriter writer = null;
	private boolean neuErzeugen = false;
	/**
	 * Each changed picture once, in order of its first change.
	 */
	private final Set<PM_Picture> updates = new LinkedHashSet<>();

	public static synchronized PM_DatabaseLucene getInstance() {
		if (instance == null) {
			instance = new PM_DatabaseLucene();
		}
		return instance;
	}

	private PM_DatabaseLucene() {
		// jede Änderung der Metadaten muss in die Datenbank
		PM_PictureMetadaten.addChangeListener(a -> {
			if (a.getObject() instanceof PM_Picture) {
				setUpdate((PM_Picture) a.getObject());
			}
			return true;
		});
	}

	/**
	 * Öffnet den Writer. Ist der gespeicherte Stand ein anderer (oder nicht lesbar), wird die
	 * Datenbank leer angelegt und getNeuErzeugen() liefert true.
	 */
	public synchronized void open(File dbDir) {
		// Flushes and releases any writer that is still open before opening again.
		close();
		try {
			directory = FSDirectory.open(dbDir.toPath());
			String version = "";
			try {
				// Without an index, version stays "" and differs from VERSION, so the database is
				// created empty.
				if (DirectoryReader.indexExists(directory)) {
					version = SegmentInfos.readLatestCommit(directory).getUserData().getOrDefault(KEY_VERSION, "");
				}
			} catch (IOException e) {
				PM_Log.inst().warning(TAG, "#open. old or broken data base: " + e.getMessage());
			}
			// True when no session is open; otherwise the session's answer decides.
			boolean sessionOk = !PM_Session.isOpen() || PM_Session.getInstance().hasAndDoneLuceneCurrentVersion();
			boolean create = !VERSION.equals(version);
			// CREATE discards all existing documents, APPEND keeps them.
			writer = newWriter(directory, create ? OpenMode.CREATE : OpenMode.APPEND);
			// Example: matching version, session ok, 120 documents and 121 pictures give true,
			// although the writer kept its documents.
			neuErzeugen = create || !sessionOk || writer.getDocStats().numDocs != PM_Pictures.size();
		} catch (IOException e) {
			// When opening fails, writer stays null and the other methods do nothing.
			PM_Log.inst().error(TAG, "#open. " + dbDir, e);
		}
	}

	private static IndexWriter newWriter(Directory dir, OpenMode mode) throws IOException {
		IndexWriter w = new IndexWriter(dir, new IndexWriterConfig(new StandardAnalyzer()).setOpenMode(mode));
		// Every later commit of this writer stores the version with it.
		w.setLiveCommitData(Map.of(KEY_VERSION, VERSION).entrySet());
		return w;
	}

	/** Schreibt ausstehende Änderungen und macht sie für neue Reader sichtbar. */
	public synchronized void flush() {
		if (writer == null) {
			return;
		}
		try {
			for (PM_Picture picture : new ArrayList<>(updates)) {
				// Pictures with a negative index key stay queued for a later flush.
				if (picture.getIndexKey() >= 0) { // beim Import erst mit Indexdatei
					// Replaces any document with the same pic_key, or adds one when there is none.
					writer.updateDocument(new Term("pic_key", picture.getPictureKey()), makeDocument(picture));
					updates.remove(picture);
				}
			}
			// Commits even when nothing was queued, which also makes earlier deletions visible.
			writer.commit();
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#flush. ", e);
		}
	}

	/** Kann mehrfach aufgerufen werden. */
	public synchronized void close() {
		if (writer == null) {
			return;
		}
		// Pending changes are written before the writer is closed.
		flush();
		try {
			writer.close();
			directory.close();
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#close. ", e);
		}
		writer = null;
		directory = null;
	}

	public boolean getNeuErzeugen() {
		return neuErzeugen;
	}

	public synchronized void alleLuceneEintraegeNeuErstellen(PM_ListenerX listener) {
		if (writer == null) {
			return;
		}
		List<PM_Picture> all = PM_Pictures.getAllPictures();
		if (listener != null) {
			// Listener gets the total count first, then one action per written picture.
			listener.actionPerformed(new PM_Action("max", all.size(), "Suchdatenbank neu erstellen"));
		}
		try {
			// Empties the database; each picture is added once, so no update is needed.
			writer.deleteAll();
			for (PM_Picture picture : all) {
				writer.addDocument(makeDocument(picture));
				if (listener != null) {
					listener.actionPerformed(new PM_Action(picture));
				}
			}
			// Every queued picture has just been written, also those with a negative index key.
			updates.clear();
			writer.commit();
			neuErzeugen = false;
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#alleLuceneEintraegeNeuErstellen. ", e);
		}
	}

	public synchronized void setUpdate(PM_Picture picture) {
		updates.add(picture);
	}

	public synchronized void deletePicture(PM_Picture picture) {
		// Taken off the queue even without a writer, so a later flush does not write the picture
		// again.
		updates.remove(picture);
		if (writer == null) {
			return;
		}
		try {
			// Becomes visible to readers only with the next commit, for example flush.
			writer.deleteDocuments(new Term("pic_key", picture.getPictureKey()));
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#deletePicture. ", e);
		}
	}

	/** Legt eine leere Datenbank mit einem Commit an, damit ein Reader sie öffnen kann. */
	public void makeEmptyDB(Path dbDir) throws IOException {
		// A separate directory and writer, both closed on leaving; the commit stores the version
		// so open later finds it current.
		try (Directory dir = FSDirectory.open(dbDir); IndexWriter w = newWriter(dir, OpenMode.CREATE)) {
			w.commit();
		}
	}

	private static Document makeDocument(PM_Picture picture) {
		PM_PictureMetadaten meta = picture.meta;
		Document doc = new Document();
		doc.add(new StringField("pic_key", picture.getPictureKey(), Store.YES));
		// Milliseconds zero-padded to 15 digits so string order matches numeric order: 123456789
		// becomes "000000123456789".
		doc.add(new StringField("time", String.format("%015d", meta.getDateCurrent_deprecated().getTime()), Store.YES));
		// Each space-separated entry becomes its own "s" field; empty pieces from repeated spaces
		// are skipped.
		for (String s : meta.getSequence().split(" ")) {
			if (!s.isEmpty()) {
				doc.add(new StringField("s", s, Store.YES));
			}
		}
		// q and d are matched as whole strings and not stored; i1 and i2 are split into terms by
		// the StandardAnalyzer.
		doc.add(new StringField("q", meta.getCategoryString(), Store.NO));
		doc.add(new StringField("d", meta.getDateCurrent().format(DateTimeFormatter.BASIC_ISO_DATE), Store.NO));
		doc.add(new TextField("i1", meta.getIndex1(), Store.NO));
		doc.add(new TextField("i2", meta.getIndex2(), Store.NO));
		return doc;
	}
}

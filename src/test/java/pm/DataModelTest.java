/*
 * Exercises the data model in this JVM on a fresh three-picture library: writing and reading index
 * files, session ids, sequence strings, temporary sequences, search, and deletion. Before each
 * test the search database is opened and p0, p1 and p2 are taken from the first index file. After
 * each test the database is closed.
 */
package pm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.lucene.search.IndexSearcher;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pm.other.index.PM_IndexFile;
import pm.other.inout.PM_DeletePictures;
import pm.other.inout.PM_LoadSaveContinue;
import pm.other.inout.PM_Session;
import pm.other.lucene.PM_DatabaseLucene;
import pm.other.lucene.PM_SearchLucene;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.other.sequence.PM_SequenceAlbum;
import pm.other.sequence.PM_SequenceBase;
import pm.other.sequence.PM_SequenceExtended;
import pm.other.sequence.PM_SequenceTemp;
import pm.server.utilities.PMS_Pictures;
import pm.utilities.PM_Interface.SearchSortType;

/** The rules under the batch jobs: index file, session version, album positions, search, delete. */
class DataModelTest {

	@TempDir
	Path home;
	File lib;
	PM_IndexFile indexFile;
	PM_Picture p0, p1, p2;

	@BeforeEach
	void library() throws Exception {
		System.setProperty("user.home", home.toString());
		lib = TestLibrary.make(home.resolve("lib").toFile(), 3);
		// Opened at the runtime's Lucene location, so searches and deletions in the tests work on
		// this library.
		PM_DatabaseLucene.getInstance().open(PM_MetadataRootRuntime.getInstance().getLuceneDB());
		indexFile = PM_Pictures.getAllIndexFiles().get(0);
		p0 = indexFile.getPicture(TestLibrary.name(0));
		p1 = indexFile.getPicture(TestLibrary.name(1));
		p2 = indexFile.getPicture(TestLibrary.name(2));
	}

	@AfterEach
	void closeSearchDatabase() {
		PM_DatabaseLucene.getInstance().close();
	}

	/**
	 * Where the runtime keeps the index file of the given picture folder.
	 */
	File indexXml(String dir) {
		return new File(PM_MetadataRootRuntime.getInstance().getRuntimeDir(), "index-files/" + dir + "/pm.metadaten/pm_index.xml");
	}

	@Test
	void indexFileKeepsTheMetadataAndANewOneIsWrittenAtOnce() throws Exception {
		p0.meta.setCategory(4);
		p0.meta.setIndex1("Rom Forum");
		p0.meta.setIndex2("Italien");
		p0.meta.setRotation(-90);
		p0.meta.setFlip(true);
		p0.meta.setCutRectangle(new Rectangle(1, 2, 30, 40));
		p0.meta.setModifyNumber(2);
		p0.meta.setSequence("x1_3 b2_1");
		indexFile.writeIndexFile();
		// A second PM_IndexFile read from the written XML must match the in-memory values field by
		// field.
		PM_IndexFile read = new PM_IndexFile(indexXml("2020"), Paths.get("2020"));
		assertEquals(indexFile.getIndexFileID(), read.getIndexFileID());
		assertEquals(3, read.size());
		PM_Picture q = read.getPicture(p0.getName());
		assertEquals(List.of(4, "Rom Forum", "Italien", 270, true, new Rectangle(1, 2, 30, 40), 2, "x1_3 b2_1", p0.meta.getMd5(),
				p0.meta.getLg(), p0.meta.getDateCurrent(), p0.meta.getImageSize()),
				List.of(q.meta.getCategoryInt(), q.meta.getIndex1(), q.meta.getIndex2(), q.meta.getRotation(), q.meta.getFlip(),
						q.meta.getCutRectangle(), q.meta.getModifyNumber(), q.meta.getSequence(), q.meta.getMd5(), q.meta.getLg(),
						q.meta.getDateCurrent(), q.meta.getImageSize()));
		PM_Picture plain = read.getPicture(p1.getName());
		// A picture left untouched reads back with modify number -1 and no cut rectangle.
		assertEquals(-1, plain.meta.getModifyNumber());
		assertFalse(plain.meta.hasCutRectangle());
		// A folder with no index XML gets one written at once, with an ID one above the existing
		// file's ID.
		PM_IndexFile fresh = new PM_IndexFile(indexXml("2021"), Paths.get("2021"));
		assertTrue(indexXml("2021").isFile());
		assertEquals(indexFile.getIndexFileID() + 1, fresh.getIndexFileID());
	}

	@Test
	void sessionVersionIsWrittenAndRead() throws Exception {
		assertEquals(3, new PMS_Pictures(lib, false).getPictureList().size());
		File old = home.resolve("old.xml").toFile();
		// An old session with id 1.0 reads as version 0 and offers 2.0 as the next id.
		Files.writeString(old.toPath(), "<pm-session session-id=\"1.0\"/>");
		PM_Session.openSession(old);
		assertEquals(0, PM_Session.getInstance().getVersionWrite());
		assertEquals("2.0", PM_Session.getInstance().getNextSessionID());
		PM_Session.getInstance().write();
		// After writing, reopening gives the written id as the current one and the next id one
		// higher.
		PM_Session.openSession(old);
		assertEquals(PM_Session.SESSION_AFTER_B_AND_MODIFY, PM_Session.getInstance().getVersionWrite());
		assertEquals("2.0", PM_Session.getInstance().getCurrentSessionID());
		assertEquals("3.0", PM_Session.getInstance().getNextSessionID());
	}

	@Test
	void albumSequenceStringsHoldThePositions() throws Exception {
		PM_SequenceExtended x = new PM_SequenceExtended("????????", List.of(p2, p0));
		// Positions follow list order: p2 first gets _1, p0 gets _2, and p1, which is not in the
		// list, keeps an empty string.
		assertTrue(x.makeSequence());
		String s = x.getShortName();
		assertEquals(List.of(s + "_2", "", s + "_1"), List.of(p0.meta.getSequence(), p1.meta.getSequence(), p2.meta.getSequence()));
		PM_SequenceAlbum album = new PM_SequenceAlbum("Rom", "a1");
		album.setSeqClosed(x);
		assertEquals(List.of(p2, p0), album.getAllPictures());
		// After the modification p2 loses its entry, p1 takes _1, and the album follows the new
		// order.
		x.modifySequence(List.of(p1, p0));
		assertEquals(List.of("", s + "_1"), List.of(p2.meta.getSequence(), p1.meta.getSequence()));
		assertEquals(List.of(p1, p0), album.getAllPictures());
		PM_SequenceExtended y = new PM_SequenceExtended("????????", List.of(p1));
		y.makeSequence();
		assertFalse(s.equals(y.getShortName()));
		// A second sequence gets its own short name, and p1's string then holds both entries,
		// separated by a blank, older first.
		assertEquals(s + "_1 " + y.getShortName() + "_1", p1.meta.getSequence());
	}

	@Test
	void aBaseSequenceIsMadeOfItsPictures() throws Exception {
		PM_SequenceBase b = new PM_SequenceBase("????????", List.of(p1, p0));
		assertTrue(b.makeSequence());
		// The strings are compared trimmed.
		assertEquals(List.of(b.getShortName() + "_2", b.getShortName() + "_1"), List.of(p0.meta.getSequence().trim(), p1.meta.getSequence().trim()));
	}

	@Test
	void temporarySequencesWrittenForAnotherPictureFolderAreNotTaken() throws Exception {
		PM_SequenceTemp temp = PM_SequenceTemp.getInstance();
		temp.loadSequences();
		temp.getPictureList(2).add(p0);
		temp.saveSequences();
		temp.loadSequences();
		assertEquals(List.of(p0), temp.getPictureList(2));
		Path file = PM_MetadataRootRuntime.getInstance().getSequencesTemp().toPath();
		// Only the rest of the uuid; line is replaced (. does not match a line break), so the file
		// no longer matches this runtime and loading drops its list.
		Files.writeString(file, Files.readString(file).replaceFirst("uuid;.*", "uuid;" + UUID.randomUUID()));
		temp.loadSequences();
		assertEquals(List.of(), temp.getPictureList(2));
	}

	@Test
	void aNewSearchClosesTheReaderOfTheSearchBefore() throws Exception {
		// Reads the private static searcher through reflection, hence get(null).
		java.lang.reflect.Field searcher = PM_SearchLucene.class.getDeclaredField("searcher");
		searcher.setAccessible(true);
		new PM_SearchLucene();
		IndexSearcher before = (IndexSearcher) searcher.get(null);
		new PM_SearchLucene();
		// A reference count of 0 means the first search's reader has been closed.
		assertEquals(0, before.getIndexReader().getRefCount());
	}

	@Test
	void searchExpressionFindsByIndexDateAndCategory() throws Exception {
		p0.meta.setIndex1("Rom Forum");
		p2.meta.setIndex1("Rom");
		p2.meta.setCategory(3);
		PM_SequenceAlbum search = new PM_SequenceAlbum();
		// The lower-case query finds both Rom Forum and Rom.
		search.setIndex("rom");
		assertEquals(Set.of(p0, p2), new HashSet<>(new PM_SearchLucene().getPictureList(search)));
		// With this from-date only p2 remains in the test library.
		search.setVon("2020.01.02");
		assertEquals(List.of(p2), new PM_SearchLucene().getPictureList(search));
		search.setVon("");
		// No picture has a category in 12, so nothing is found.
		search.setCategogy("12");
		assertEquals(List.of(), new PM_SearchLucene().getPictureList(search));
	}

	@Test
	void deleteRemovesThePictureFromIndexFileAlbumAndSearch() throws Exception {
		PM_SequenceExtended x = new PM_SequenceExtended("????????", List.of(p0, p1));
		x.makeSequence();
		new PM_DeletePictures().deletePictures(List.of(p1));
		assertEquals(List.of(p0, p2), indexFile.getPictureList());
		assertEquals(List.of(p0), x.getAllPictures());
		// *:* matches every indexed picture, so 2 shows that p1 is out of the search as well.
		assertEquals(2, new PM_SearchLucene().getPictureList("*:*", SearchSortType.TIME).size());
		// Saving makes the deletion reach the session zip and the picture file on disk.
		new PM_LoadSaveContinue().saveAndContinue();
		String index = BatchJobsTest.entry(new File(lib, "pm_metadaten_root/session.zip"), "index-files/2020/pm.metadaten/pm_index.xml");
		assertFalse(index.contains(p1.getName()), index);
		assertFalse(new File(lib, "2020/" + p1.getName()).exists());
	}
}

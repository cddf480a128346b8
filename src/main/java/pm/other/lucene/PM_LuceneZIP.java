/*
 * Packs a Lucene index folder into a ZIP file and unpacks it again. Entry names come from
 * PM_Utils.getRelativePath against the index folder's parent, and makeUNZIP resolves names against
 * that same parent, so the two directions match. Extraction checks each entry with isWithin before
 * writing it and stops at the first failure.
 */
package pm.other.lucene;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

import pm.utilities.PM_Utils;
import pm.utilities.PM_ZIP_Utils;

public class PM_LuceneZIP {
	
	/**
	 * The index folder; its parent is the base for entry names when packing and the target
	 * directory when unpacking.
	 */
	private  File luceneDB;
	private  File zipFile;

	public PM_LuceneZIP(final File luceneDB, final File zipFile) {
		this.luceneDB = luceneDB;
		this.zipFile = zipFile;
	}
	
	/**
	 * True only when every entry was written and the stream closed; if the ZIP cannot be created,
	 * false is returned before the folder is read.
	 */
	public boolean makeZIP() {
		final File root=new File(luceneDB.getParent());
		final ZipOutputStream out;
		try {
			out = new ZipOutputStream(new FileOutputStream(zipFile.getPath()));
		} catch (final FileNotFoundException e) {
			System.out.println("ERROR: cannot create lucene ZIP file: "+ e);
			return false;
		}
		final boolean complete = createZIP(out, luceneDB,root);
		try {
			out.close();
			return complete;
		} catch (final IOException e) {
			e.printStackTrace();
			return false;
		}

	}
	
	/**
	 * Returns luceneDB on success and null on any failure. Parent folders are not created here, so
	 * an entry whose folder does not exist yet fails with an IOException and ends the extraction.
	 * The zip file is closed either way.
	 */
	public File makeUNZIP() {
		// A 65535-byte copy buffer, reused for every entry.
		final int BUFFER = 0xFFFF;
		byte[] buf = new byte[BUFFER];
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(zipFile, ZipFile.OPEN_READ);
		} catch (final IOException e) {
			e.printStackTrace();
			System.out.println("IOException: Cannot open zip file " + zipFile.getPath());
			return null;
		}
		final Enumeration<? extends ZipEntry> entries = zipfile.entries();
		while (entries.hasMoreElements()) {
			final ZipEntry entry = entries.nextElement();
			String name=entry.getName();
			final File entryFile = new File(luceneDB.getParentFile(),name);
			InputStream in=null;
			OutputStream out=null;
			try {
				// Checked before the output stream is opened, so an entry such as ../x ends
				// extraction without creating any file outside the parent folder.
				if (!isWithin(luceneDB.getParentFile(), entryFile)) {
					System.out.println("ERROR: entry '" + name + "' lies outside the target directory: " + zipFile.getPath());
					IOUtils.closeQuietly(zipfile);
					return null;
				}
				in = zipfile.getInputStream(entry);
				out = new FileOutputStream(entryFile);
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (final IOException e) {
				e.printStackTrace();
				System.out.println("IOException: Cannot read '" + name + "' from: " + zipFile.getPath());
				IOUtils.closeQuietly(zipfile);
				return null;
			}
		}
		IOUtils.closeQuietly(zipfile);
		return luceneDB;
	}
	
	/**
	 * Canonicalizes both paths, then walks target's parent chain. Example: base /data, entry ../x
	 * gives /x, then /, neither equals /data, so false. A null base stands for the current
	 * directory.
	 */
	private static boolean isWithin(final File base, final File target) throws IOException {
		final File baseDir = (base == null ? new File("") : base).getCanonicalFile();
		for (File f = target.getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}
	
	
	
	
	
	/** false when an entry could not be written */
	private  boolean createZIP(final ZipOutputStream out, final File in, final File root) {
		// One failed entry is printed and makes the result false, but the walk goes on and writes
		// the rest.
		boolean complete = true;
		for (final File file : in.listFiles()) { 
			// A directory is descended into and then, with no else, also passed to writeZipEntry
			// under its own path, after its contents.
			if (file.isDirectory()) {
				complete &= createZIP(out, file, root);
			}
			final String sourcePath = PM_Utils.getRelativePath(root, file);
			try {
				PM_ZIP_Utils.writeZipEntry(out, file, sourcePath, null);
			} catch (final Exception e) {
				System.out.println("ERROR: cannot write '" + sourcePath + "' into lucene ZIP file: " + e);
				complete = false;
			} 
		}
		return complete;
	}
				
}

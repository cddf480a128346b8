/*
 * Keeps, for one picture, a map from modification number to a Line holding that version's image
 * size and cut rectangle, mirrored in a comma-separated text file at the picture's modified-txt
 * path. The constructor fills the map from that file, or from the picture's version list when the
 * file can't be read, then selects the line of the current modify number. createAndAddNewLine and
 * deleteLine rewrite the whole file; setCutRectangle changes memory only. createAllFiles generates
 * missing files for all pictures after asking the user.
 */
package pm.other.modify;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.server.access.PM_Access;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;

public class PM_ModifyTxt {
	
	private static final String TAG = PM_ModifyTxt.class.getSimpleName();
	private PM_Picture picture;
	private Path absPathModifiedTxt;
	private final Hashtable<Integer, Line> lineMap = new Hashtable<>();
	private int modNumber = 0;
	/**
	 * actLine is always in synchronisation with modNumber
	 */
	private Line actLine = null;
	
	public static void createAllFiles() throws Exception {
		PM_ModifyTxt mt = new PM_ModifyTxt();
		mt.checkAndCreate();
	}

	/**
	 * Throws when no line exists for the picture's modify number, so a built instance starts with
	 * a line selected.
	 */
	public PM_ModifyTxt(PM_Picture picture)  throws Exception {
		this.picture = picture;
		absPathModifiedTxt = picture.getAbsPathModifiedTXT();

		lineMap.clear();
		createLineMap();
		
		this.modNumber = picture.meta.getModifyNumber();
		// A negative modify number is looked up as the base version 0.
		if(modNumber < 1) {
			modNumber = 0;
		}
		if (lineMap.containsKey(modNumber)) {
			this.actLine = lineMap.get(modNumber);
 			return;
		}
		String s = "#Constructor(" + PM_Picture.class.getSimpleName() + ": modNumber not in lineMap";
		PM_Log.inst().prog(TAG, s);
		throw new Exception(s);
	}
	private PM_ModifyTxt() throws Exception {
		// ich will noch einen local Konstruktor
	}
	
	public int getModNumber() {
		return modNumber;
	}
	
	/**
	 * An unknown number leaves actLine null, since Hashtable.get returns null for a missing key.
	 */
	public void changeActModNumber(int modNumber) {
		this.modNumber = modNumber;
		actLine = lineMap.get(modNumber);
	}
	
	public Line getActLine() {
		return actLine;
	}
	
	public Line getLine(int modNumber) {
		return lineMap.get(modNumber);
	}
	
	private void createLineMap()  throws Exception {
		absPathModifiedTxt = picture.getAbsPathModifiedTXT();
		File modFile = absPathModifiedTxt.toFile();

		lineMap.clear();

		// A readable file wins; the version list is only consulted when there is none, and nothing
		// is written here.
		if (modFile.canRead()) {
			List<String> lines = Files.readAllLines(absPathModifiedTxt);
			for (String txt : lines) {
				Line ln = new Line(txt);
				int number = ln.getModNumer();
				lineMap.put(number, ln);
			}
		} else {
			// Version 0 takes its size and any cut rectangle from the picture metadata; other
			// versions get their size from the stored picture file and an empty 0,0,0,0 rectangle.
			List<PM_PictureModified> picList = PM_PictureModified.getPictureListModified(picture);
			for (PM_PictureModified pm : picList) {
				int number = pm.getModNumber();
				Rectangle rect = new Rectangle();
				Dimension dim = null;
				if (number == 0) {
					dim = picture.meta.getImageSize();
					if (picture.meta.hasCutRectangle()) {
						rect = picture.meta.getCutRectangle();
					}
				} else {
					PM_Access access = PM_Access.getInstance();
					dim = access.getImgaSize(pm.getRelPathPicture());
				}
				Line ln = new Line(number, rect, dim);
				lineMap.put(number, ln);
			}
		}
	}
	public void writeTxtFile() throws Exception {
		// TreeSet sorts the keys ascending, so keys {3,0,1} give file lines in the order 0, 1, 3.
		List<Integer> sortedList = new ArrayList<>(new TreeSet<>(lineMap.keySet()));
		List<String> lines = new ArrayList<>();
			for (Integer i : sortedList) {
				Line ln = lineMap.get(i);
				lines.add(ln.getLine());
			}
		PM_Utils.writeLines(absPathModifiedTxt.toFile(), lines);
	}
	
	
		/**
		 * An existing line with the same number is replaced, and the file is rewritten at once.
		 */
		public Line createAndAddNewLine(int modNumber, Rectangle cutRectangle, Dimension imgsize ) throws Exception {
			Line ln = new PM_ModifyTxt.Line(modNumber, cutRectangle, imgsize);
			lineMap.put(modNumber, ln);
			writeTxtFile();
			return ln;
		}

	public void deleteLine(int modNumber) throws Exception {
		lineMap.remove(modNumber);
		writeTxtFile();
	}

	/**
	 * Non-static inner class, so each Line needs an outer instance; its text form in line is
	 * rebuilt by makeLine when built from values or given a new cut rectangle.
	 */
	public class Line {
		private int modNumber;
		private Rectangle cutRectangle;
		private Dimension imageSize;
		private String line;

		/**
		 * Both cutRectangle and sizeOfImage must be non-null, because makeLine reads their fields.
		 */
		public Line(int modNumber, Rectangle cutRectangle, Dimension sizeOfImage) {
			this.modNumber = modNumber;
			this.cutRectangle = cutRectangle;
			this.imageSize = sizeOfImage;
			makeLine();
		}

		public Line(String txt) {
			this.line = txt;
			scanLine(txt);
		}

		public int getModNumer() {
			return modNumber;
		}
		public String getLine() {
			return line;
		}

		public void setCutRectangle(Rectangle rect) {
			this.cutRectangle = rect;
			makeLine();
		}
		public Rectangle getCutRectangle() {
			return cutRectangle;
		}

		public Dimension getImageSize() {
			return imageSize;
		}
		
		/**
		 * Example: number 2, size 800x600, rectangle at 10,20 of 300x200 gives
		 * "2,800,600,10,20,300,200,,,"; split in scanLine drops the three trailing empty fields
		 * again.
		 */
		private void makeLine() {
			this.line = String.valueOf(modNumber) +"," + String.valueOf(imageSize.width) + "," + String.valueOf(imageSize.height)
					+ "," + String.valueOf(cutRectangle.x) + "," + String.valueOf(cutRectangle.y)
					+ "," + String.valueOf(cutRectangle.width) + "," + String.valueOf(cutRectangle.height)
					+ ",,,";
		}
		
		/**
		 * Tokens are number, width, height, then x, y, width, height of the cut. With fewer than
		 * seven tokens only an error is logged, so modNumber stays 0 with null size and rectangle,
		 * and the caller stores the line under key 0.
		 */
		private boolean scanLine(String txt) {
			String[] tks = txt.split(",");
			if(tks.length < 7 ) {
				PM_Log.inst().error(TAG, "scanLine. not valid. >" + txt + "<", null);
				return false;
			}
			modNumber = PM_Utils.stringToInt(tks[0]);
			int x = PM_Utils.stringToInt(tks[1]);
			int y = PM_Utils.stringToInt(tks[2]);
			imageSize = new Dimension(x, y);
			x = PM_Utils.stringToInt(tks[3]);
			y = PM_Utils.stringToInt(tks[4]);
			int w = PM_Utils.stringToInt(tks[5]);
			int h = PM_Utils.stringToInt(tks[6]);
			cutRectangle = new Rectangle(x, y, w, h);
			return true;
		}
	}

	/**
	 * Only the last picture with a modify number of 0 or more is tested for a readable file; if it
	 * has one, all files count as created and nothing else happens.
	 */
	private void checkAndCreate() throws Exception {
		List<PM_Picture> pmps = new ArrayList<>();
		PM_Picture lastPicture = null;
		for(PM_Picture pmp : PM_Pictures.getAllPictures() ) {
			if( pmp.meta.getModifyNumber() >= 0) {
				pmps.add(pmp);
				lastPicture = pmp;
			}
		}
		if(pmps.isEmpty()) {
			return;
		}
		Path pathTxt = lastPicture.getAbsPathModifiedTXT();
		if(pathTxt.toFile().canRead()) {
			return;
		}
		String s = "Es sind noch keine externen Bearbeitungsdateien erzeugt.\nSie werden jetzt einmalig erstellt (das dauert längere Zeit).";
		int answer = PM_ShowDialog.selectionYesNo(null, s, null, JOptionPane.NO_OPTION);
		// No or closing ends the program through the error exit dialog.
		if(answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION ) {
			PM_Utils.writeErrorExitDialog("abnormal end");
		}
		System.out.println("Fortschritt: ");
		// k counts dots: the 101st picture prints its dot with a line break and resets k, so each
		// console line holds 101 dots.
		int k = 0;
		for(PM_Picture pm : pmps) {
			PM_ModifyTxt mt = new PM_ModifyTxt(pm);
			mt.writeTxtFile();
			if(++k > 100) {
				k = 0;
				System.out.println("."); //als CR
				continue;
			}
				System.out.print(".");
		}
		s = "Es wurden \"mod txt\" Dateien für  " + pmps.size() + " Bilder einmalig erzeugt.";

		PM_ShowDialog.information(null, s);
		
		PM_MetadataRootRuntime.getInstance().setModifiedCurrentSession(true);
		s = "ACHTUNG ACHTUNG: Sie dürfen dieses TLPD nicht mit einer\nälteren PM Version starten." +
				"\nMit einer älteren Version wird die \"mod txt\" Datei nicht unterstützt." +
				"\nDaher werden alle Cut und externen Modifikationen fehlerhaft behandelt." +
				"\nDie Metadaten werden unbrauchbar und damit dieses TLPD  !!!";
		
		PM_ShowDialog.information(null, s);
	}

	@Deprecated
	private void createTxtFile(PM_Picture pm) throws Exception {
		List<String> lines = new ArrayList<>();
		Path absPath = null;
		List<PM_PictureModified> pms = PM_PictureModified.getPictureListModified(pm);
		for(PM_PictureModified pictm : pms ){
		}
		if (!lines.isEmpty()) {
			File mfn = File.createTempFile("temp", ".temp");
			PM_Utils.writeLines(mfn, lines);
		PM_Access.getInstance().writeFile(mfn, absPath.toString());
			mfn.delete();
		}
	}
	/**
	 * Needs a line for modNumber to exist; the new rectangle is not saved until writeTxtFile is
	 * called.
	 */
	public void setCutRectangle(int modNumber, Rectangle rect) {
		Line ln = getLine(modNumber);
		ln.setCutRectangle(rect);
	}
}

/*
 * Turns the set sequence into a query string for Lucene's classic QueryParser. setSequenz must
 * come before getSearchString. A plain sequence matches its own entries in field s. An album
 * becomes a list of required clauses, one for each filled criterion, joined by spaces. An album
 * with no criteria matches every document.
 */
package pm.other.lucene;

import java.util.ArrayList;
import java.util.List;

import pm.other.sequence.PM_Sequence;
import pm.other.sequence.PM_SequenceAlbum;
import pm.utilities.PM_Interface;

/**
 * Macht aus einer Sequenz (oder einem Album als Suchbeschreibung) einen Suchstring für den
 * klassischen QueryParser. Felder siehe PM_DatabaseLucene.
 */
public class PM_SearchExpr implements PM_Interface {

	@SuppressWarnings("unused")
	private static final String TAG = PM_SearchExpr.class.getSimpleName();

	private PM_Sequence sequence = null;

	public PM_SearchExpr(SearchType searchType) {
	}

	public void setSequenz(PM_Sequence sequence) {
		this.sequence = sequence;
	}

	public String getSearchString() {
		if (!(sequence instanceof PM_SequenceAlbum)) {
			// A short name of "b12" gives "s:b12_*", which matches sequence entries of the form
			// "b12_<pos>".
			return "s:" + sequence.getShortName() + "_*";
		}
		PM_SequenceAlbum album = (PM_SequenceAlbum) sequence;
		List<String> terms = new ArrayList<>();
		PM_Sequence closed = album.getClosedSequence();
		if (closed != null) {
			// The leading "+" makes every clause required, so the album's criteria must all hold.
			terms.add("+s:" + closed.getShortName() + "_*");
		}
		String cat = album.getCategogy();
		if (!isEmpty(cat)) {
			// split("") breaks the categories into single characters: "12" becomes "+q:(1 2)",
			// which matches either category.
			terms.add("+q:(" + String.join(" ", cat.split("")) + ")");
		}
		if (!isEmpty(album.getVon()) || !isEmpty(album.getBis())) {
			// A start of "2010.05" with no end gives "+d:[20100500 TO *]". An end of "2011" gives
			// "20119999".
			terms.add("+d:[" + date(album.getVon(), "0000") + " TO " + date(album.getBis(), "9999") + "]");
		}
		if (!isEmpty(album.getIndex())) {
			// The index text is passed on as it is, and QueryParser reads it as terms.
			terms.add("+i1:(" + album.getIndex() + ")");
		}
		if (!isEmpty(album.getOrt())) {
			terms.add("+i2:(" + album.getOrt() + ")");
		}
		// "*:*" matches all documents.
		return terms.isEmpty() ? "*:*" : String.join(" ", terms);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** "JJJJ[.MM[.TT]]" als yyyyMMdd, fehlende Teile mit fill aufgefüllt; leer = offen */
	private static String date(String s, String fill) {
		// The dots are removed, the fill is appended and the result is cut to 8 characters:
		// "2010.05" + "0000" becomes "2010050000", which is cut to "20100500".
		return isEmpty(s) ? "*" : (s.trim().replace(".", "") + fill).substring(0, 8);
	}
}

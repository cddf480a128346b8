/*
 * Runs Lucene queries on the picture index and turns the hits into lists of PM_Picture. The
 * constructor flushes pending index changes and replaces the static searcher that all later
 * searches use. Queries come either from a raw string or from a PM_Sequence turned into a search
 * string by PM_SearchExpr, and the hit count is capped by getMaxHits. Each hit document becomes a
 * Result holding the picture looked up by pic_key, its time text and its matching sequence entry.
 * Results are then sorted by time or by sequence number.
 */
package pm.other.lucene;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.FSDirectory;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.other.sequence.PM_Sequence;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;

public class PM_SearchLucene implements PM_Interface {

	private static final String	TAG					= PM_SearchLucene.class.getSimpleName();

	/**
	 * Zero means unset, and getMaxHits then uses 10000. It is static, so setMaxHits changes the
	 * cap for every instance.
	 */
	private static int				maxHits				= 0;
	/**
	 * Null until the first instance is built; every query and every document lookup in
	 * getPictureList reads it.
	 */
	private static IndexSearcher	searcher			= null;

	/**
	 * Compares the time field as text with String.compareTo; results without a time field carry an
	 * empty string and sort first.
	 */
	private static final Comparator<Result>	ORDER_TIME		= new Comparator<Result>() {
																												@Override
																												public int compare(final Result r1, final Result r2) {
																													final String milliseconds1 = r1.getTimeMilliseconds();
																													final String milliseconds2 = r2.getTimeMilliseconds();
																													return milliseconds1.compareTo(milliseconds2);
																												}
																											};
	/**
	 * Ascending by the number parsed from the sequence entry; results with no matching entry keep
	 * 0 and come before numbered ones.
	 */
	private static final Comparator<Result>	ORDER_SEQ	= new Comparator<Result>() {
																												@Override
																												public int compare(final Result r1, final Result r2) {

																													final int seq1 = r1.getCurrentSeqNumber();
																													final int seq2 = r2.getCurrentSeqNumber();

																													if (seq1 == seq2) {
																														return 0;
																													} else if (seq1 < seq2) {
																														return -1;
																													} else {
																														return 1;
																													}
																												}
																											};

	// *****************************
	// *****    Constructor    *****
	// *****************************
	public PM_SearchLucene() throws Exception {

		// Pending index changes are flushed so that the first search sees them too.
		PM_DatabaseLucene.getInstance().flush();

		// The static searcher is shared by all instances. Each new instance replaces it with a
		// reader on the current index, so later searches see the flushed changes; the reader it
		// replaces is closed, or its index files stay open.
		final FSDirectory dir = FSDirectory.open(PM_MetadataRootRuntime.getInstance().getLuceneDB().toPath());
		if (searcher != null) searcher.getIndexReader().close();
		searcher = new IndexSearcher(DirectoryReader.open(dir));
	}

	/**
	 * The sequence is turned into a query string of type SEQ, then parsed and run like a raw
	 * string.
	 */
	public TopDocs getTopDocs(final PM_Sequence searchSequence) throws Exception {
		final PM_SearchExpr expr = new PM_SearchExpr(SearchType.SEQ);
		expr.setSequenz(searchSequence);
		final String searchString = expr.getSearchString();
		final Query q = getQueryParser().parse(searchString);
		return searcher.search(q, this.getMaxHits());
	}

	public List<PM_Picture> getPictureList(final PM_Sequence searchSequence) throws Exception {
		final TopDocs topDocs = getTopDocs(searchSequence);
		return getPictureList(topDocs, searchSequence, SearchSortType.SEQ);
	}

	public TopDocs getTopDocs(final String searchString) throws Exception {
		final Query q = getQueryParser().parse(searchString);
		return searcher.search(q, this.getMaxHits());
	}

	/**
	 * No sequence is passed, so every Result keeps sequence number 0; a SEQ sort then compares
	 * equal everywhere, and the stable Collections.sort keeps Lucene's score order.
	 */
	public List<PM_Picture> getPictureList(final String searchString, final SearchSortType searchSortType) throws Exception {
		final TopDocs topDocs = getTopDocs(searchString);
		return getPictureList(topDocs, null, searchSortType);
	}

	/**
	 * Counts only the hits that were returned, so the value never exceeds getMaxHits, and pictures
	 * that getPictureList would drop are still counted.
	 */
	public int getHits(final PM_Sequence searchSequence) throws Exception {
		final TopDocs topDocs = getTopDocs(searchSequence);
		return topDocs.scoreDocs.length;
	}

	private int getMaxHits() {
		if (maxHits == 0) {
			return 10000;
		}
		return maxHits;
	}

	// **************************************
	// ****    setter 				        ****
	// **************************************

	public static void setMaxHits(final int maxHits) {
		PM_SearchLucene.maxHits = maxHits;
	}

	// **************************************
	// ****    getter (helper)            ****
	// **************************************

	public static int getHits(final TopDocs topDocs) {
		return topDocs.scoreDocs.length;
	}

	/**
	 * Hits with no pic_key field, or whose key PM_Pictures does not resolve, are dropped. Any
	 * exception, including a null sort type reaching the switch, is logged and gives an empty
	 * list.
	 */
	private List<PM_Picture> getPictureList(TopDocs topDocs, final PM_Sequence seq, final SearchSortType searchSortType) {
		final List<PM_Picture> list = new ArrayList<>();
		try {
			if (topDocs.scoreDocs.length == 0) {
				return list;
			}

			List<Result> masterlist=new ArrayList<>();
			for (final ScoreDoc scoreDoc : topDocs.scoreDocs) {
				final int docId = scoreDoc.doc;
				final Document d = searcher.doc(docId);
				final Result res = getResult(d,seq);
				if (res!=null) masterlist.add(res);
			}
			
			// sort method
			Comparator<Result> comparator = null;
			switch (searchSortType) {
			case TIME:
				comparator = ORDER_TIME;
				break;

			case SEQ:
				comparator = ORDER_SEQ;
				break;

			// Sort types other than TIME and SEQ leave the list in Lucene's hit order.
			default:
				break;
			}

			if (comparator != null) {
				Collections.sort(masterlist, comparator);
			}
			
			for (Result res : masterlist) {
				final PM_Picture pic = res.getPicture();
				list.add(pic);
			}
			return list;

		} catch (final Exception e) {
			PM_Log.inst().error(TAG, "#getPictureList. " + e.getMessage(), null);
			return new ArrayList<PM_Picture>();
		}
	}
	
	
	/**
	 * Defines the structure of a search result.
	 * 
	 * picture
	 * timeMilliseconds
	 * sequenzString
	 * CurrentSequenceNumber 0 .. nn
	 */
	class Result {

		private PM_Picture picture;
		private String timeMilliseconds;
		private String sequenzString;
		/**
		 * Stays 0 unless the sequence entry splits on "_" into exactly two parts.
		 */
		private int currentSequenceNumber = 0;
		
		@SuppressWarnings("unused")
		private String				_name=null;

		public Result(PM_Picture pic, String milliseconds, String seq) {
			picture=pic;
			timeMilliseconds=milliseconds;
			sequenzString=seq;
			
			// Split value "flower_4"
			if (!sequenzString.isEmpty()) {
				// Example: "flower_4" splits into "flower" and "4" and gives 4. "my_flower_4" has
				// three parts and leaves 0.
				final String[] arr = seq.split("_");
				if (arr.length==2) {
				currentSequenceNumber = PM_Utils.stringToInt(arr[1]);
			}
				}
		}
		

		
		public PM_Picture getPicture() {
			return picture;
		}
		
		public String getTimeMilliseconds() {
			return timeMilliseconds;
		}
		
		public String getSequenzString() {
			return sequenzString;
		}
		
		
		public int getCurrentSeqNumber() {
			return currentSequenceNumber;
		}
		
	}

	/**
	 * Uses only the first value of pic_key and of time; a missing time leaves an empty string.
	 */
	private Result getResult(final Document d, PM_Sequence seq) {
    String pic_key="";
    String milliseconds="";
		String seqString = "";
		
    final String[] arr_pic_key = d.getValues("pic_key");
    if (arr_pic_key.length == 0) {
    	return null;
    }
    pic_key = arr_pic_key[0];
  
    final String[] arr_time = d.getValues("time");
    if (arr_time.length > 0) {
    	milliseconds = arr_time[0];
    }
    
    // The sequence lookup runs only for sequence searches; string searches leave seqString empty.
    if (seq!=null) { 		
			final String[] arr_seq = d.getValues("s");
	    final String seqNameShortcut = seq.getShortName();
			if (arr_seq!=null && seqNameShortcut!=null) {
				
				// Find the sequence entry (flower_1), ignoring surrounding white space (" flower_1")
				for (int i = 0; i < arr_seq.length; i++) {
					// The prefix includes the underscore, so with short name "flower" the entry "
					// flower_4" matches but "flowerbed_1" does not. The untrimmed value is kept,
					// and Result still parses the 4.
					if (arr_seq[i].trim().indexOf(seqNameShortcut+"_")==0) {
						seqString = arr_seq[i];
						break;
					}
					
				}
			}
  	} 	
			
	
		final PM_Picture pic = PM_Pictures.getPicture(pic_key);
		if (pic != null) {
			return new Result(pic,milliseconds,seqString);
		}
		return null;
	}

	/**
	 * A new StandardAnalyzer and parser are built on each call. The default field is the empty
	 * name, so terms without a field prefix are searched in that field.
	 */
	public QueryParser getQueryParser() throws Exception {
		Analyzer analyzer = new StandardAnalyzer();
		return new QueryParser("", analyzer);

	}

}

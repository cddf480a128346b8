package pm.utilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.io.FileUtils;

import pm.other.inout.PM_TempFilesDelete;
import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;

/** 
 *   File size map: files grouped by length, compared by their MD5 sums
 */ 
public class PM_FileMap  implements PM_Interface	{

	private static final String TAG= PM_FileMap.class.getSimpleName();
	
	/**
	 * Key is a file length in bytes; the value holds every entry of that length. An MD5 is only
	 * computed when two entries of one length have to be compared.
	 */
	private HashMap<Long,List<MyFile>> fileMap = new HashMap<>();

	/**
	 * Used by the factories, which fill the map from lengths and MD5s without a File.
	 */
	private PM_FileMap() {
		// do nothing
	}

	/**
	 * Files go in with no MD5; each one is hashed lazily on first comparison.
	 */
	public PM_FileMap(List<File> lstFiles) {
		add(lstFiles);
	}
	
	public void addFiles(List<File> lstFiles){
		add(lstFiles);
	}
	
	
	
	/**
	 *    PictureTable Pictures 
	 */
	public static  PM_FileMap createPool(Consumer<Integer> cons) {
		PM_FileMap obj = new PM_FileMap();
		obj.makePool(cons);
		return obj;
	}
	
	
	/**
	 * cons receives a running index from 0, one call per picture. Entries carry no File, so size()
	 * does not count them.
	 */
	private void makePool(Consumer<Integer> cons) {
		int i=0;
		for(PM_Picture pic:PM_Pictures.getAllPictures()){
			cons.accept(i++);
			this.add(pic.meta.getLgLong(), pic.meta.getMd5());
		}
	}
	
	
	/**
	 *    Create Deleted pictures 
	 *    + Pictures listed in the runtime deleted-pictures file
	 *    + Deleted original temp files from TLPD
	 */
	public static PM_FileMap createDeletedPicture(){
		// A failure in the runtime file is logged inside its reader. A TLPD failure is printed,
		// and the map keeps what was added before it.
		PM_FileMap pfm = new PM_FileMap();
		
		readDeletedFromRuntime(pfm);

		try {
			readDeletedTempOrigFromTLPD(pfm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pfm;
	}
	
	
	/** 
	 *   Read "length;md5" lines from the runtime deleted-pictures file
	 */
	private static void  readDeletedFromRuntime(PM_FileMap pfm){
		
		// No deleted-pictures file leaves this source empty.
		File pictureDeleted = PM_MetadataRootRuntime.getPictureDeleted(PM_MetadataRootRuntime.getInstance().getRuntimeDir());
		if (pictureDeleted==null){
			return;
		}
		List<String> lines  =null;
		try {
			// FileUtils.readLines(File) decodes with the platform default charset.
			lines = FileUtils.readLines(pictureDeleted);
		} catch (IOException e) {
			PM_Log.inst().error(TAG, "#createDeletedPicture. "+e.getMessage(), null);
			return;
		}
		for (String line : lines){
			// Lines starting with "#" are comments. Parts after the second ';' are ignored; for
			// example, "2048;<md5>" adds that MD5 under length 2048.
			if (line.trim().startsWith("#")){
				continue;
			}
			String[] split = line.split(";");
			if (split.length <2){
				continue;
			}
			String sLength	= split[0];
			String md5 		= split[1];
			// Non-numeric lengths are logged and skipped rather than passed to Long.valueOf.
			if (!PM_Utils.isNumeric(sLength)){
				PM_Log.inst().error(TAG, "#createDeletedPicture. length not numeric: "+sLength, null);
				continue;
			}
			pfm.add(Long.valueOf(sLength), md5);
		}
		

	}

	
	/** 
	 *   Get deleted original temp files from TLPD  
	 */
	private static void  readDeletedTempOrigFromTLPD(PM_FileMap pfm) throws Exception{
		PM_TempFilesDelete tempFilesDelete = new PM_TempFilesDelete();
		
		// Entries with an empty length or MD5 are skipped. A non-numeric length throws out of this
		// method and stops the remaining entries.
		for (String[] s:tempFilesDelete.getAllOrigTempDeletedFiles()){
			String sLength=s[0];
			String md5		=s[1];
			if (md5.isEmpty()||sLength.isEmpty()){
				continue;
			}
			pfm.add(Long.valueOf(sLength), md5);
		}
	}
	
	

	/**
	 *  Removes double files FROM SELF
	 *  MD5 sum NOT computed for all files, only for files with same length
	 */
	public List<File> removeDouble(Consumer<Integer> cons) {
		// Within each length bucket, the first entry with a given MD5 stays and later ones are
		// removed and returned. cons is called once per bucket, skipped buckets included.
		int i=0;
		List<File> lstDoubleFiles = new ArrayList<>();
			
		Iterator<Long> keysets = fileMap.keySet().iterator();
		
		// Traverse through the HashMap 
		while (keysets.hasNext()) {
			cons.accept(i++);
			
			List<MyFile> lstMyFile = fileMap.get(keysets.next());
			// Single-entry buckets are never hashed, which is the point of grouping by length.
			if (lstMyFile.isEmpty() || lstMyFile.size()==1){
				continue;
			}
			
			List<MyFile> lstMyFileDoubles = new ArrayList<>();
			HashSet<String> md5s = new HashSet<>();
			
			for(MyFile myFile:lstMyFile){
				// if md5 already exist, then is double, else still exist
				if (md5s.contains(myFile.getMD5())){
					lstMyFileDoubles.add(myFile);
					lstDoubleFiles.add(myFile.getFile());
				}else{
					md5s.add(myFile.getMD5());
				}
			}
			
			// MyFile does not override equals, so removeAll removes by identity. Only the
			// collected later copies go.
			lstMyFile.removeAll(lstMyFileDoubles);
		}		
		return lstDoubleFiles;
	}




	
	/**
	 *  Removes double files from map 
	 *  MD5 sum NOT computed for all files, only for files with same length
	 */
	public List<File> removeDouble(PM_FileMap fileMap2, Consumer<Integer> cons) {
		// Removes and returns every entry of this map whose file also occurs in fileMap2 by length
		// and MD5. cons counts from 1 here. Each check hashes the file from disk again.
		int j=0;
		List<File> lstDoubleFiles = new ArrayList<>();
		
		// sammle FileMyMD5 die doof sind
		List<MyFile> lstFileMyMd5Doof= new ArrayList<>();
					
		Iterator<Long> keysets = this.fileMap.keySet().iterator();
		
		// Traverse through the HashMap 
		while (keysets.hasNext()) {
			j++;
			cons.accept(j);
			
			List<MyFile> lstMyFile = this.fileMap.get(keysets.next());
			
			Iterator<MyFile> myfi = lstMyFile.iterator();
			while(myfi.hasNext()){
				MyFile fileMyMd5 = myfi.next();
				File fileToAdd = fileMyMd5.getFile();
				// FileToAdd in fileMap2 enthalten?
				
				if(fileMap2.hasFile(fileToAdd)){
					// Collected first and removed afterwards, because changing the list during
					// this iteration would break the iterator.
					lstFileMyMd5Doof.add(fileMyMd5);
					lstDoubleFiles.add(fileToAdd);					
				}
			}
		}	
		//Doof aus fileMap entfernen
		for(List<MyFile> lstMyFile:fileMap.values()){
			// Every bucket is swept, but each entry is found only in its own bucket.
			lstMyFile.removeAll(lstFileMyMd5Doof);
		}
		
		return lstDoubleFiles;
	}

	

	
	/*
	 * Returns files already in Map
	 */
	public List<File> getDoubleFiles(List<File> lstFiles) {
		// Does not change the map. A given file is hashed only when its length already occurs in
		// the map.
		List<File> lstSel = new ArrayList<>();
		
		for(File f:lstFiles){
			if(this.hasFile(f)){
				lstSel.add(f);
			}
		}
		return lstSel;	
	}


	
	/*
	 * Same as in removeDouble
	 * Returns list of files already in Map
	 */
	public List<File> getDoubleFiles() {
			
		// Does not change the map. Every pair with equal MD5 adds its later entry, so one file can
		// appear several times. For identical A, B, C the result is [B, C, C].
		List<File> lstDoubleFiles=new ArrayList<>();
		Iterator<Long> keysets = this.fileMap.keySet().iterator();
		
		// Traverse through the HashMap 
		while (keysets.hasNext()) {
			
			List<MyFile> lstMyFile = this.fileMap.get(keysets.next());
			if (lstMyFile.size()==1){
				continue;
			}
			for(int i=0;i<lstMyFile.size();i++){
				for(int j=i+1;j<lstMyFile.size();j++){
					MyFile x= lstMyFile.get(j);
					MyFile y= lstMyFile.get(i);
					if(x.getMD5().equals(y.getMD5())){
						lstDoubleFiles.add(x.getFile());
					}
				}
			}
		}
			
		return lstDoubleFiles;
	}

	/**
	 *  Entferne pfm1 vom PfmSelected (this)
	 *  Somit ist PfmSelected frei von Files die schonmal ausgewählt waren
	 */
	public void remove(PM_FileMap pfm1) {
		
		//check for each file from pfm in this map		
		Iterator<Long> keysets = pfm1.fileMap.keySet().iterator();

		// Traverse through the HashMap
		while (keysets.hasNext()) {
			Long keyLength = keysets.next();

			if (this.fileMap.containsKey(keyLength) == false) {
				// lenght not in fileMap
				continue;
			}

			List<MyFile> lstMyFile = this.fileMap.get(keyLength);
			List<MyFile> lstMyFileEntferne = new ArrayList<>();

			Iterator<MyFile> iter = lstMyFile.iterator();
			while (iter.hasNext()) { // over alle fileMap.(length)
				MyFile myfile = iter.next();

				// Only buckets whose length exists in both maps are compared. Emptied buckets stay
				// as empty lists.
				Iterator<MyFile> iter2 = pfm1.fileMap.get(keyLength).iterator();
				while (iter2.hasNext()) {
					if (myfile.getMD5().equals(iter2.next().getMD5())) {
						lstMyFileEntferne.add(myfile);
						break;
					}
				}
			}

			// entferne in alle Listen
			lstMyFile.removeAll(lstMyFileEntferne);
		}
	}

	
	/**
	 * Counts only entries that carry a File. Entries added by length and MD5 are not counted.
	 */
	public int size(){
		int i=0;
		for (Long key : this.fileMap.keySet()) {
			List<MyFile> lstMyFile = this.fileMap.get(key);
			for(MyFile myfile: lstMyFile){
				if(myfile.getFile()!=null){
					i++;
				}				
			}
		}
		return i;
	}

	/**
	 * Add map to this map
	 */
	public void add(PM_FileMap pfm) {
		// For a length new to this map, the other map's list object itself is stored, so later
		// changes to that bucket show up in both maps.
		Iterator<Long> keysets2 = pfm.fileMap.keySet().iterator();
		while (keysets2.hasNext()) {
			Long key2 = keysets2.next();
			
			if (this.fileMap.containsKey(key2)) {
				this.fileMap.get(key2).addAll(pfm.fileMap.get(key2));
			}else{
				this.fileMap.put(key2, pfm.fileMap.get(key2));			
			}
		}
	}

	
	/**
	 * No duplicate check; the entry has no File, so its MD5 must be set here.
	 */
	public void add(long length, String md5){
		PM_FileMap.MyFile myfile = new PM_FileMap.MyFile();
		myfile.setMD5(md5);
		
		List<PM_FileMap.MyFile> lstMyFile =null;
		if (fileMap.containsKey(length)) {
			lstMyFile = fileMap.get(length);
			lstMyFile.add(myfile);
		} else {
			lstMyFile = new ArrayList<>();
			lstMyFile.add(myfile);
			fileMap.put(length, lstMyFile);
		}
	}
	
	/**
	 * Add File to this map
	 */
	private void add(File file, long length, String md5) {
		// No duplicate check; adding the same file twice makes removeDouble report it.
		MyFile myFile = new MyFile(file);

		myFile.setMD5(md5);

		List<MyFile> lstMyFile = null;
		if (fileMap.containsKey(length)) {
			lstMyFile = fileMap.get(length);
			lstMyFile.add(myFile);
		} else {
			lstMyFile = new ArrayList<MyFile>();
			lstMyFile.add(myFile);
			fileMap.put(length, lstMyFile);
		}
	}

	
	/**
	 * Add list of files to this map
	 */
	private void add(List<File> lstFiles) {
		for (File f : lstFiles) {
			// File.length() is 0 for a missing file, so such files share bucket 0.
			add(f, f.length(), null);
		}
	}


	/**
	 * Find File in Map	
	 */
	public boolean hasFile(long length, String md5) {
		// md5 must not be null. Comparing may hash stored entries that have no MD5 yet.
		if(fileMap.containsKey(length)==false){
			return false;
		}
		
		Iterator<MyFile> iter = fileMap.get(length).iterator();

		while (iter.hasNext()) {
			MyFile mf = iter.next();
			// Is Md5 equals to Table ?
			if (md5.equals(mf.getMD5())) {
				return true; // ja
			}
		}
		return false;
	}


	/**
	 * Find File in Map	
	 */
	public boolean hasFile(File f) {
		long length = f.length();
		if(fileMap.containsKey(length)==false){
			return false;
		}
		List<MyFile> lstMyFile = fileMap.get(length);
		
		// Computed only when the length matches a bucket, and never cached for f.
		String md5ToCompare = PM_Utils.getMD5(f);

		Iterator<MyFile> iter = lstMyFile.iterator();

		while (iter.hasNext()) {
			MyFile mf = iter.next();
			// Md5 in Table gleich?
			if (md5ToCompare.equals(mf.getMD5())) {
				return true; // ja
			}
		}
		return false;
	}
		
	private class MyFile {
		
		private File   file=null;
		private String md5 =null;
		
		public MyFile(){}
		
		public MyFile(File file) {
			this.file=file;
		}
		public File getFile() {
			return file;
		}
		
		
		/**
		 * Always return a md5 value
		 */
		public String getMD5(){
			// The first computed or set value is cached; later calls do not rehash.
			if (md5!=null){
				return md5;
			}
			md5=PM_Utils.getMD5(file);
			return md5;
		}
		
		public void setMD5(String md5){
			this.md5=md5;
		}
		
		@Override
		public String toString(){
			return getMD5();
		}
	}
	
}

/*
 * Holds four per-session picture sequences and saves them to a text file supplied by
 * PM_MetadataRootRuntime. The sequences are keyed by the type numbers 2 to 5 and written as the
 * letters T, U, V and W. loadSequences fills the lists from that file and then snapshots them into
 * the Save lists, and hasModified compares the live lists against that snapshot. saveSequences
 * writes the lists back after a leading uuid line, so a file written under another session root is
 * discarded on load. setPicture toggles membership and notifies the static change listeners and
 * the main window's status panel, while updatePictureList and deleteSequence only refresh the
 * status panel.
 */
package pm.other.sequence;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pm.other.logging.PM_Log;
import pm.other.picture.PM_MetadataRootRuntime;
import pm.other.picture.PM_Picture;
import pm.other.picture.PM_Pictures;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.windows_main.PM_WindowMain;

public class PM_SequenceTemp implements PM_Interface {

    private static final String TAG = PM_SequenceTemp.class.getSimpleName();

    //  Merkt sich pro Session alle aktuellen Pictures der Sequenzen
    private final List<PM_Picture> tempT = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempU = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempV = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempW = new ArrayList<PM_Picture>();

    //  Damit wir wissen, ob sich die Temp Listen geändert haben.
    private final List<PM_Picture> tempTSave = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempUSave = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempVSave = new ArrayList<PM_Picture>();
    private final List<PM_Picture> tempWSave = new ArrayList<PM_Picture>();

    private final String TRENNUNG = "%%%";
    private final String ZERO_UUID = "SESSON_ZERO_UUID";

    /**
     * Created lazily by getInstance; changeListener is static, so registrations are shared and can
     * be made before the instance exists.
     */
    private static PM_SequenceTemp instance = null;
    private static Vector<PM_Listener> changeListener = new Vector<PM_Listener>();

    /**
     * Creates the instance on the first call and runs initInstance once on it; later calls return
     * the same object.
     */
    public static PM_SequenceTemp getInstance() {
        if (instance == null) {
            instance = new PM_SequenceTemp();
            instance.initInstance();
        }
        return instance;
    }

    /**
     * A listener already registered (found by contains, i.e. equals) is not added again, so each
     * listener gets one call per change.
     */
    public static void addChangeListener(PM_Listener inptListener) {
        if (!changeListener.contains(inptListener))
            changeListener.add(inptListener);
    }

    /**
     * Builds a new PM_Action for each listener in registration order, then refreshes the status
     * panel once after all of them.
     */
    private void fireChangeListener(int type, PM_Picture pict, String text) {
        for (int ictr = 0; ictr < changeListener.size(); ictr++) {
            changeListener.elementAt(ictr).actionPerformed(new PM_Action(pict, type, text));
        }
        PM_WindowMain.getInstance().getStatusPanel().update();
    }

    private void initInstance() {

    }

    /**
     * With no file the lists are left untouched; otherwise all four are cleared first, so entries
     * not in the file do not survive a reload. Each line is 'key;value': 'U;x' gives type 3, and
     * the picture looked up for x is appended to tempU.
     */
    public void loadSequences() {
        File fileTempSequ = getFileTempSequ();
        if (fileTempSequ == null) {
            return;
        }

        tempT.clear();
        tempU.clear();
        tempV.clear();
        tempW.clear();

        BufferedReader reader;
        try {
            reader = new BufferedReader(new FileReader(fileTempSequ));
            while (true) {
                String line = reader.readLine();
                if (line == null) break;

                String[] arr = line.split(";");
                // Lines with no semicolon or more than one split into a length other than 2 and
                // are skipped.
                if (arr.length != 2) continue;

                int type = getType(arr[0]);
                if (type < 0) continue;

                // A uuid line matching the current session zero UUID lets reading go on; any other
                // uuid ends reading with all four lists empty.
                if (type == 0) { //UUID
                    String uuid = arr[1];
                    if (PM_MetadataRootRuntime.getInstance().getSessionZeroUUID().equals(uuid))
                        continue;
                    // written for another picture folder: nothing of it is taken
                    tempT.clear();
                    tempU.clear();
                    tempV.clear();
                    tempW.clear();
                    break;
                }

                // Pictures that PM_Pictures cannot resolve from the stored text are dropped
                // without notice.
                PM_Picture pict = PM_Pictures.getPicture(arr[1]);
                if (pict == null) continue;
                this.getPictureList(type).add(pict);
            }
            reader.close();
        } catch (IOException e) {
            PM_Log.inst().error(e);
            return;
        }

        // Only after a full read does the snapshot match the loaded lists, making hasModified
        // false until a later change.
        saveForCheckModified();
    }

    /**
     * Copies the current elements, not the list objects, so later changes to the live lists show
     * up as differences.
     */
    private void saveForCheckModified() {
        tempTSave.clear();
        tempUSave.clear();
        tempVSave.clear();
        tempWSave.clear();

        tempTSave.addAll(tempT);
        tempUSave.addAll(tempU);
        tempVSave.addAll(tempV);
        tempWSave.addAll(tempW);
    }

    public boolean hasModified() {
        if (!isEqual(tempT, tempTSave)
                || !isEqual(tempU, tempUSave)
                || !isEqual(tempV, tempVSave)
                || !isEqual(tempW, tempWSave))
            return true;

        return false;
    }

    /**
     * Checks a single sequence by its type number; a number outside 2 to 5 matches no case and
     * yields false.
     */
    public boolean hasModified(int type) {
        switch (type) {
            case 2:
                if (!isEqual(tempT, tempTSave)) return true;
                break;
            case 3:
                if (!isEqual(tempU, tempUSave)) return true;
                break;
            case 4:
                if (!isEqual(tempV, tempVSave)) return true;
                break;
            case 5:
                if (!isEqual(tempW, tempWSave)) return true;
                break;
        }
        return false;
    }

    /**
     * Compares element by element by reference identity and in order: [a, b] against [b, a] counts
     * as unequal even though the same pictures are present.
     */
    private boolean isEqual(List<PM_Picture> list, List<PM_Picture> list2) {
        if (list.size() != list2.size()) return false;

        for (int ictr = 0; ictr < list.size(); ictr++) {
            if (list.get(ictr) != list2.get(ictr)) return false;
        }
        return true;
    }

    /**
     * Overwrites the whole file; the uuid line comes first so loadSequences can reject a file
     * written under a different session root.
     */
    public void saveSequences() {
        File fileTempSequ = getFileTempSequ();
        if (fileTempSequ == null) {
            return;
        }

        int[] types = new int[]{2, 3, 4, 5};

        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileTempSequ)));

            String uuid = PM_MetadataRootRuntime.getInstance().getSessionZeroUUID();
            writer.println("uuid" + ";" + uuid);

            //      Die Schleife normiert die Reihenfolge T, U, V, und W
            for (int ic : types) {
                List<PM_Picture> listPict = this.getPictureList(ic);
                String ascii = getType(ic);

                Iterator<PM_Picture> it = listPict.iterator();
                while (it.hasNext()) {
                    PM_Picture pict = it.next();
                    // Each picture is stored as its toString text, which loadSequences passes to
                    // PM_Pictures.getPicture when reading back.
                    String line = ascii + ";" + pict.toString();
                    writer.println(line);
                }
            }

            writer.close();
        } catch (IOException ex) {

        }
    }

    private File getFileTempSequ() {
        return PM_MetadataRootRuntime.getInstance().getSequencesTemp();
    }

    public int getSize(int type) {
        return this.getPictureList(type).size();
    }

    /**
     * Maps a type number to its file letter; numbers outside 2 to 5 also yield T.
     */
    public static String getType(int type) {
        switch (type) {
            case 2:
                return "T";
            case 3:
                return "U";
            case 4:
                return "V";
            case 5:
                return "W";
        }
        return "T";  //  Error
    }

    /**
     * Inverse of getType(int), plus 0 for the uuid header; unknown keys give -1, so loadSequences
     * skips that line.
     */
    public int getType(String inptAscii) {
        if (inptAscii.equals("uuid")) return 0;
        if (inptAscii.equals("T")) return 2;
        if (inptAscii.equals("U")) return 3;
        if (inptAscii.equals("V")) return 4;
        if (inptAscii.equals("W")) return 5;

        return -1;
    }

    /**
     * Matches by identity against the four live lists, so a copy with the same contents gives -1.
     */
    public int getType(List<PM_Picture> listTemplate) {
        if (listTemplate == tempT) return 2;
        if (listTemplate == tempU) return 3;
        if (listTemplate == tempV) return 4;
        if (listTemplate == tempW) return 5;

        return -1;  //  Error
    }

    /**
     * Returns the live list itself, so a caller that modifies it changes the sequence without
     * notifying listeners; unknown numbers fall back to tempT.
     */
    public List<PM_Picture> getPictureList(int type) {
        switch (type) {
            case 2:
                return tempT;
            case 3:
                return tempU;
            case 4:
                return tempV;
            case 5:
                return tempW;
        }
        return tempT;  //  Error
    }

    /**
     * Toggles membership: a picture already in the sequence is removed, otherwise it is appended
     * at the end, and listeners receive the type, the picture and "add" or "remove".
     */
    public void setPicture(int type, PM_Picture inptPict) {
        List<PM_Picture> listPict = this.getPictureList(type);
        if (listPict.contains(inptPict)) {
            listPict.remove(inptPict);
            this.fireChangeListener(type, inptPict, "remove");
        } else {
            listPict.add(inptPict);
            this.fireChangeListener(type, inptPict, "add");
        }
    }

    public boolean hasPicture(int type, PM_Picture inptPict) {
        List<PM_Picture> listPict = this.getPictureList(type);
        return listPict.contains(inptPict);
    }

    /**
     * Replaces the contents in place, so the list object returned by getPictureList stays the
     * same; only the status panel is refreshed, not the change listeners.
     */
    public void updatePictureList(int type, List<PM_Picture> listToSet) {
        List<PM_Picture> listTemplate = this.getPictureList(type);
        listTemplate.clear();
        listTemplate.addAll(listToSet);
        PM_WindowMain.getInstance().getStatusPanel().update();
    }

    /**
     * Empties the sequence in place; change listeners are not told, only the status panel is
     * refreshed.
     */
    public void deleteSequence(int type) {
        List<PM_Picture> listPict = this.getPictureList(type);
        listPict.clear();
        PM_WindowMain.getInstance().getStatusPanel().update();
    }

    /** Liefert die Kürzel aller Sequenzen, die das Picture enthalten. */
    public String getTextAllTypes(PM_Picture inptPict) {
        // Letters follow the fixed order T, U, V, W, so a picture in tempV and tempT gives "TV".
        StringBuilder letters = new StringBuilder();
        if (tempT.contains(inptPict)) letters.append("T");
        if (tempU.contains(inptPict)) letters.append("U");
        if (tempV.contains(inptPict)) letters.append("V");
        if (tempW.contains(inptPict)) letters.append("W");
        return letters.toString();
    }

}

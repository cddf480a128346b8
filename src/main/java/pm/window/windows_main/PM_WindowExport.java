/*
 * Builds the export window, a scrollable column with a start sub-window and an output-settings
 * sub-window, and exposes those settings through getters such as getResolution, getRotate and
 * getCut. doExport picks PM_ExportChanged when output properties were changed and
 * PM_ExportUnchanged otherwise. It then checks and, if confirmed, empties the export directory,
 * asks which displayed thumbnails to export, and checks the file numbering width. Finally it hands
 * the picture list to the exporter and starts it. A load-data listener rebuilds the index picture
 * list whenever an action of type 2 arrives.
 */
package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pm.other.import_export.PM_Export;
import pm.other.import_export.PM_ExportChanged;
import pm.other.import_export.PM_ExportUnchanged;
import pm.other.index.PM_Index;
import pm.other.inout.PM_LoadBase;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_Configuration;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.window.dialog.PM_ShowDialog;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowExportOutputUI;
import pm.window.windows_sub.SubWindowExportStartUI;

/*
* Export der ausgewählten Bilder
* - Ausgabeformat
* - rotieren, spiegeln
* - Auflösung ändern
*/
public class PM_WindowExport extends PM_WindowBase implements PM_Interface {
    private static final String TAG = PM_WindowExport.class.getSimpleName();
    private PM_Configuration einstellungen = null;
    private PM_WindowExport instance;
    /**
     * No setter is shown, so these fixed colors are what getForgroundColor and getBackgroundColor
     * always return.
     */
    private Color colorBG = Color.RED;
    private Color colorFG = Color.BLACK;
    private SubWindowExportStartUI windowExportStart = null;
    private SubWindowExportOutputUI windowExportOutput = null;

    public PM_WindowExport(ComponentAdapter compAdapter) {
        super(compAdapter);
        instance = this;
        init();
    }

    private void init() {
        setLayout(new BorderLayout());
        add(getPanelRight());
        einstellungen = PM_Configuration.getInstance();
        // The listener returns false for every action; only type 2 has an effect, which is
        // rebuilding the picture list of getIndex().
        PM_LoadBase.addLoadDataListener((PM_Action action) -> {
            if (action.getType() == 2) {
                PM_Index index = getIndex();
                index.indexData.makeNewPictureList();
            }
            return false;// continue;
        });
    }

    @Override
    public boolean displayedPicture(PM_Picture picture) {
        return false;
    }

    public String getF1HelpID() {
        return "gui-export";
    }

    public boolean requestToChangeWindow(PM_WindowBase windowTo, PM_WindowBase windowFrom) {
        return true;
    }

    public void close() {
        windowExportOutput.close();
    }

    public boolean noDateTimeDir() {
        return !windowExportOutput.isDirDateTimeSelected();
    }

    /**
     * With withFactor false and resizing switched off, the result is (0,0). In every other case
     * the maximum width and height come from the output panel, so with withFactor true they are
     * read even when resizing is off.
     */
    public Point getResolution(boolean withFactor) {
        if (!withFactor && !windowExportOutput.isResolution())
            return new Point(); // leer == groessenaenderung ungewuenscht
        int width = windowExportOutput.getResolutionMaxWidth();
        int height = windowExportOutput.getResolutionMaxHeight();
        return new Point(width, height);
    }

    public Color getForgroundColor() {
        return colorFG;
    }

    public Color getBackgroundColor() {
        return colorBG;
    }

    public boolean getRotate() {
        return windowExportOutput.isRotateFlip();
    }

    public boolean getCut() {
        return windowExportOutput.isCut();
    }

    public boolean getDateTime() {
        return windowExportOutput.isOutputDateTimeSelected();
    }

    // --------------------------------------------------------------------------------------
    public boolean isOutputJPG() {
        return windowExportOutput.isOutputJPG();
    }

    public void doExport() {
        PM_Index indexThumb = windowMain.getIndexThumbnails();
        List<PM_Picture> picturesToExport = null;
        List<PM_Picture> aktuellePictureList = new ArrayList<>();
        PM_Export export = null;
        // Whether the output properties were changed decides which exporter is used; both get the
        // main window and this window.
        if (windowExportOutput.isPropertiesChanged()) {
            export = new PM_ExportChanged(windowMain, this);
        } else {
            export = new PM_ExportUnchanged(windowMain, this);
        }
        // The directory check, which may delete and recreate the directory, runs before the
        // picture count and selection dialogs.
        if (!validExportDirectory(export))
            return;

        List<PM_Picture> displayedPictures = null;
        int numDisplayed = indexThumb.getIndexController().sizeDisplayed();
        if (numDisplayed == 0) {
            PM_ShowDialog.error(null, "Es wurden keine Bilder zum Export ausgewählt.\n(Fenster links ist leer)");
            return;
        }
        int numSelected = indexThumb.getIndexController().sizeSelected();
        // When nothing is selected, or everything displayed is selected, one yes/no question
        // covers all displayed pictures; for example, 12 displayed and 0 selected asks "12 Bilder
        // exportieren?".
        if (numSelected == 0 || numSelected == numDisplayed) {
            int result = PM_ShowDialog.selectionYesNo(null, numDisplayed + " Bilder exportieren?", null, JOptionPane.YES_OPTION);
            if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION)
                return;
            picturesToExport = indexThumb.getIndexController().getPictureListDisplayed();
        } else {
            // als Zahlen in Auswahlbuttons explizieren
            Object[] options = new Object[2];
            options[0] = numSelected + " selektierte";
            options[1] = "Alle " + numDisplayed;
            // in Auswahlmaske platzieren
            int result = PM_ShowDialog.selection(null, "Alle oder nur die selektierten exportieren?", null, new Object[] { options[0], options[1], "Abbrechen" }, JOptionPane.YES_OPTION);
            // Result 0 and 1 match the first two options built above. Any other value, such as the
            // "Abbrechen" option or a closed dialog, ends without exporting.
            switch (result) {
                // Export selektiert
                case 0:
                    picturesToExport = indexThumb.getIndexController().getSelectedPictures();
                    break;
                // alle angezeigten Bilder
                case 1:
                    picturesToExport = indexThumb.getIndexController().getPictureListDisplayed();
                    break;
                // Ende wenn 'Abbrechen' gewählt oder Dialog geschlossen
                default:
                    return;
            }
        }

        if (windowExportOutput.isOutputChangedSelected()) {
            // Basisname eintragen
            String filename = windowExportOutput.getBaseName();
            if (filename == null || filename.isEmpty()) {
                PM_ShowDialog.error(null, "Name der Bilder verändern. Neuer (Basis-)Name nicht eingetragen");
                return;
            }
            // Initalen Startwert für Nummerierung erfragen
            String startNumber = windowExportOutput.getStartNumber();
            int start = PM_Utils.stringToInt(startNumber);
            // Überlaufkontrolle: Endnummer darf nicht mehr Stellen haben als die Startnummer
            int stopNumber = start + picturesToExport.size() - 1;
            String endStr = Integer.toString(stopNumber);
            if (startNumber.length() < endStr.length()) {
                PM_ShowDialog.error(null, "Anzahl der Stellen von Anfangsnummer (" + startNumber
                        + ") unzureichend:\n" + "Überlauf für Anzahl Bilder = " + picturesToExport.size()
                        + ".\n   (Letztes Bild wird " + endStr + "; zu groß für Anfangsnummer)");
                return;
            }
            export.setBasenameStartNumber(filename, startNumber);
        }

        // Export always runs without metadata here, whatever the output settings are.
        export.setMitMetadaten(false);
        // *** Ende Einstellen der Parameter
        export.setPicturesToExport(picturesToExport);
        export.startExport();
    }

    private boolean validExportDirectory(PM_Export export) {
        // Ausgabeverzeichnis muss beschreibbar sein
        if (!windowExportOutput.getExportDir().canWrite()) {
            PM_ShowDialog.error(null, "Gewähltes Ausgabeverzeichnis unzulässig:\n   " + windowExportOutput.getExportDir().getAbsolutePath());
            return false;
        }
        export.setExportDirectory(windowExportOutput.getExportDir());
        File dir = export.getExportDirectory();
        // Verzeichnis leeren
        if (dir.listFiles().length > 0) {
            int result = PM_ShowDialog.selectionYesNo(null, "Das gewählte Exportverzeichnis ist nicht leer.\n"
                    + "Soll es überschrieben werden?", null, JOptionPane.YES_OPTION);
            if (result == JOptionPane.NO_OPTION || result == JOptionPane.CLOSED_OPTION)
                return false;
            // The whole directory is removed and recreated empty under the same path, so
            // everything in it is deleted, including subdirectories.
            PM_Utils.deleteDirectory(dir);
            dir.mkdir();
        }
        return true;
    }

    /**
     * Walks the container tree recursively and enables or disables every JButton whose text is
     * "Übernehmen". Buttons are not searched further, and other containers are searched at any
     * depth.
     */
    public void setOpenButtonState(Container content, boolean status) {
        int numChild = content.getComponentCount();
        for (int i = 0; i < numChild; i++) {
            Component child = content.getComponent(i);
            if (child instanceof JButton) {
                JButton button = (JButton) child;
                if ("\u00dcbernehmen".equals(button.getText()))
                    button.setEnabled(status);
                continue;
            } else if (child instanceof Container) {
                setOpenButtonState((Container) child, status);
            }
        }
    }

    private JScrollPane getPanelRight() {
        // Buttons zum Dateizugriff Open Tools
        windowExportStart = new SubWindowExportStartUI(this);
        // Exportroutinen
        windowExportOutput = new SubWindowExportOutputUI(this);
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.add(windowExportStart.getWindow());
        rightPanel.add(windowExportOutput.getWindow());
        // In the vertical BoxLayout this empty panel takes up the leftover height, so the two
        // sub-windows stay at the top.
        rightPanel.add(new JPanel());
        return new JScrollPane(rightPanel);
    }

    @Override
    public boolean appendPictureList(List<PM_Picture> pictures) {
        // Reports success without using the list.
        return true;
    }

    @Override
    public List<SubWindowBaseUI> getFocusTraversalList() {
        // Focus goes from the start sub-window to the output sub-window, in the same order as they
        // are stacked.
        List<SubWindowBaseUI> traversalList = new ArrayList<>();
        traversalList.add(windowExportStart);
        traversalList.add(windowExportOutput);
        return traversalList;
    }

}

package pm.other.modify;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.io.FileUtils;

import pm.other.index.PM_Index;
import pm.other.inout.PM_TempFilesDelete;
import pm.other.inout.PM_TempFilesNew;
import pm.other.picture.PM_Picture;
import pm.server.access.PM_Access;
import pm.utilities.PM_I18n;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Utils;
import pm.utilities.PM_UtilsGrafik;
import pm.window.dialog.PM_ShowDialog;

/**
 * Das <em>TableModel</em> für <code>PM_WindowModifyPictureUI</code>.
 */
public class PM_ModifyPictureTableModel extends DefaultTableModel implements PM_Interface
{
  private static final String TAG = PM_ModifyPictureTableModel.class.getSimpleName();
  private static PM_ModifyPictureTableModel instance = null;
  /**
   * Column indices; they must match the header order in init and the cell order in getRow.
   */
  private final int COLUMN_LOADED = 0;
  private final int COLUMN_DATE = 1;
  private final int COLUMN_MOD_NUMBER = 2;
  // Die Überschriften der Spalten.
  private Vector<String> header = new Vector<>();
  /**
   * Row i of the table shows entry i of this list; selected rows are mapped to entries by that
   * index, so both must always be changed together.
   */
  private List<PM_PictureModified> pictureModifiedList = new ArrayList<>();
  private PM_ModifyTxt modifyTxt = null;
  private PM_Picture picture;
  private PM_WindowModifyPictureUI windowModifyPictureUI;
  private JTable table;

  /**
   * Diese Klasse ist nur ein Singelton zu benutzen.
   * 
   * @param table Die Tabelle.
   * @return Das Objekt.
   */
  public static PM_ModifyPictureTableModel getInstance(JTable table,
                                PM_WindowModifyPictureUI windowModifyPictureUI)
  {
    // Only the arguments of the first call are used; later table and window arguments are ignored.
    if(instance == null)
    {
      instance = new PM_ModifyPictureTableModel(table, windowModifyPictureUI);
    }
    return instance;
  }

  /**
   * Erzeugt das Objekt.
   * 
   * @param table Die Tabelle.
   */
  private PM_ModifyPictureTableModel(JTable table,
                                     PM_WindowModifyPictureUI windowModifyPictureUI)
  {
    super();
    this.windowModifyPictureUI = windowModifyPictureUI;
    this.table = table;
    init();
  }

  private void init()
  {
    header.clear();
    header.add("geladen");
    header.add("Datum");
    header.add("lfd. Nummer");
    setDataVector(dataVector, header);
    // Leaves the model with the three headers and no rows.
    setDataVector(new Vector<Vector<String>>(), header);
  }

  @Override
  public boolean isCellEditable(int row, int column)
  {
    return false; // Keine Zelle ist editierbar.
  }

  /**
   * Die (Daten-) Zeilen vom <em>TableModel</em> werden gesetzt.
   * 
   * @param vector Ein Vektor von (Daten) Zeilen.
   */
  public void setDataVector(Vector<Vector<String>> vector)
  {
    setDataVector(vector, header);
  }
  
  public void loadAllModifiedPictures(PM_Picture _picture)
  throws Exception
  {
    picture = _picture;
    pictureModifiedList = PM_PictureModified.getPictureListModified(_picture);
    setTable(pictureModifiedList);
    modifyTxt = new PM_ModifyTxt(picture);
  }

  public PM_ModifyTxt getModifyTxt()
  {
    return modifyTxt;
  }
  
  public PM_Picture getPicture()
  {
    return picture;
  }
  
  private void setTable(List<PM_PictureModified> pictureModifiedList)
  {
    Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
    int index = -1;
    int rowLoaded = 0;
    PM_ExternalProgram externalProgramm = PM_ExternalProgramsAll.getCurrentProgramm();
    String specialExtension = null;
    if (externalProgramm != null)
    {
      specialExtension = externalProgramm.getSpecialFileExtension();
    }
    if (specialExtension == null)
    {
      specialExtension = "";
    }
    for (PM_PictureModified pictureModified : pictureModifiedList)
    {
      index++;
      if (pictureModified.loaded())
      {
        // If several entries are flagged, the last one wins; if none is, row 0 is selected.
        rowLoaded = index;
      }
      Vector<String> row = getRow(pictureModified);
      dataVector.add(row);
    }
    setDataVector(dataVector);
    table.setRowSelectionInterval(rowLoaded, rowLoaded);
  }
  
  private Vector<String> getRow(PM_PictureModified pictureModified)
  {
    // Cells are inserted in the order COLUMN_LOADED, COLUMN_DATE, COLUMN_MOD_NUMBER.
    String loaded;
    Vector<String> row = new Vector<String>();
    if (pictureModified.loaded())
    {
      loaded = PM_I18n.getMsg("modExtLabelLoad");
      row.insertElementAt(loaded, COLUMN_LOADED);
    }
    else
    {
      loaded = "";
      row.insertElementAt(loaded, COLUMN_LOADED);
    }
    row.insertElementAt(pictureModified.getDatumString(), COLUMN_DATE);
    Integer modNumberInteger = Integer.valueOf(pictureModified.getModNumber());
    String modNumber = modNumberInteger.toString();
    row.insertElementAt(modNumber, COLUMN_MOD_NUMBER);
    return row;
  }
  
  private int getRowSelected()
  {
    // -1 when no row is selected.
    return table.getSelectionModel().getMinSelectionIndex();
  }
  
  /**
   * Die Zeile, die dieses <code>PM_PictureModified</code> hat.
   * 
   * @param pictureModifiedP Das <code>PM_PictureModified</code>
   * @return Die gesuchte Zeile oder <code>-1</code>, wenn das <code>PM_PictureModified</code>
   * nicht gefunden werden konnte.
   */
  public int getRowNumber(PM_PictureModified pictureModifiedP)
  {
    int index = -1;
    for (PM_PictureModified pictureModified : pictureModifiedList)
    {
      index++;
      // Identity comparison, so only the very object from pictureModifiedList is found.
      if (pictureModifiedP == pictureModified)
      {
        return index;
      }
    }
    return -1;
  }
  
  /**
   * Liefert das in der Tabelle ausgew&auml;hlte
   * <code>PM_PictureModified</code>.
   * 
   * @return Das ausgewählte <code>PM_PictureModified</code>.
   * @throws Exception Das <code>PM_PictureModified</code> wurde nicht gefunden.
   */
  public PM_PictureModified getPictureSelected() throws Exception
  {
    PM_PictureModified selectedPicture;
    if (getRowCount() <= pictureModifiedList.size())
    {
      selectedPicture = pictureModifiedList.get(getRowSelected());
    }
    else
    {
      String msg = TAG + "#getPictureSelected. Picture not found";
      throw new Exception(msg);
    }
    return selectedPicture;
  }
  
  /**
   * Liefert das geladene <code>PM_PictureModified</code>.
   * 
   * @return Das geladene <code>PM_PictureModified</code>.
   * @throws Exception Das <code>PM_PictureModified</code> wurde nicht gefunden.
   */
  public PM_PictureModified getPictureLoaded() throws Exception
  {
    for (PM_PictureModified pictureModified : pictureModifiedList)
    {
      if (pictureModified.loaded())
      {
        return pictureModified;
      }
    }
    String msg = TAG + "#getPictureLoaded. Picture not found";
    throw new Exception(msg);
  }
  
  /**
   * Das ausgewählte <code>PM_PictureModified</code> wird <em>geladen</em> kenntlich gemacht.
   * Das <em>geladene</em> <code>PM_PictureModified</code> wird <em>nicht mehr geladen.</em>
   * 
   * @throws Exception Ein Fehler konnte nicht behoben werden.
   * @param aktuellesPicture Das ausgewählte <code>PM_Picture</code>.
   * @return <code>true</code> Wenn das <em>geladene</em> <code>PM_PictureModified</code> geändert
   *         wurde.
   */
  public boolean changeLoaded(PM_Picture aktuellesPicture) throws Exception
  {
    PM_PictureModified pictureSelected = getPictureSelected();
    // Das ausgewählte Objekt.
    PM_PictureModified pictureLoaded = getPictureLoaded();
    // Das geladene Objekt.
    if (pictureSelected == pictureLoaded)
    {
      return false; // hat sich nicht geändert.
    }
    // Clearing every flag before setting one keeps exactly one entry loaded.
    for (PM_PictureModified pictureModified : pictureModifiedList)
    {
      pictureModified.setLoaded(false);
    }
    pictureSelected.setLoaded(true);
    int modNumber = pictureSelected.getModNumber();
    // Picture meta data and the text file take the new number and its cut rectangle and size
    // before the table cells are changed.
    aktuellesPicture.meta.setModifyNumber(modNumber);
    modifyTxt.changeActModNumber(modNumber);
    PM_ModifyTxt.Line actLine = modifyTxt.getActLine();
    aktuellesPicture.meta.setCutRectangle(actLine.getCutRectangle());
    aktuellesPicture.meta.setImageSize(actLine.getImageSize());
    modifyTxt.writeTxtFile();
    @SuppressWarnings("unchecked")
    Vector<Vector<String>> dataVector = (Vector) getDataVector();
    int rowSelected = getRowSelected();
    Vector<String> lineVector = dataVector.elementAt(rowSelected);
    lineVector.set(COLUMN_LOADED, PM_I18n.getMsg("modExtLabelLoad"));
    fireTableCellUpdated(rowSelected, COLUMN_LOADED);
    // The previously loaded row is found by identity to clear its "loaded" cell.
    int rowNumber = getRowNumber(pictureLoaded);
    lineVector = dataVector.elementAt(rowNumber);
    lineVector.set(COLUMN_LOADED, "");
    fireTableCellUpdated(rowNumber, COLUMN_LOADED);
    // Cached images are dropped so the repaint loads the newly chosen version.
    aktuellesPicture.removeImageOriginal();
    aktuellesPicture.removeImageThumbnail();
    PM_Index.repaintAllPictureViews(aktuellesPicture); // alle Ansichten
    return true;
  }

  /**
   * Das ausgewählte <code>PM_PictureModified</code> wird gelöscht.
   * 
   * @throws Exception Ein unerwarteter Fehler trat auf.
   */
  public void doDelete(PM_Picture picture) throws Exception
  {
    String reason = "";
    // Das ausgewählte Objekt.
    final PM_PictureModified pictureSelected = getPictureSelected();
    if (pictureSelected.isOriginal())
    {
      PM_ShowDialog.error(null, PM_I18n.getMsg("modExtMsgNotDelete"));
      return;
    }
    // Das geladene Objekt.
    final PM_PictureModified pictureLoaded = getPictureLoaded();
    if (pictureSelected == pictureLoaded)
    {
      reason = "Geladenes Bild kann nicht gelöscht werden";
      PM_ShowDialog.error(null, reason);
      return;
    }
    int ok = PM_ShowDialog.selectionYesNo(null, PM_I18n.getMsg("modExtMsgBackUpDel"),
      "Sicherheitsabfrage", JOptionPane.NO_OPTION);
    // No and closing end without deleting; any other answer continues.
    if (ok == JOptionPane.NO_OPTION || ok == JOptionPane.CLOSED_OPTION)
    {
      return;
    }
    PM_TempFilesDelete tempFilesDelete = new PM_TempFilesDelete();
    PM_PictureModified pictureSelected2 = getPictureSelected();
    int modNumber = pictureSelected2.getModNumber();
    tempFilesDelete.addModifiedToTemp(pictureSelected2);
    int selectedRow = getRowSelected();
    @SuppressWarnings("unchecked")
    Vector<Vector<String>> dataVector = (Vector) getDataVector();
    // The table row and the list entry are removed at the same index so rows and entries stay
    // aligned.
    dataVector.removeElementAt(selectedRow);
    fireTableRowsDeleted(selectedRow, selectedRow);
    pictureModifiedList.remove(pictureSelected2);
    // With one entry left only the original remains, so the modify number becomes -1.
    if (pictureModifiedList.size() == 1)
    {
      picture.meta.setModifyNumber(-1); // Es gibt kein modifiziertes Bild mehr.
    }
    windowModifyPictureUI.displayThumbnailLoaded();
    // The loaded entry's row may have moved after the removal, so it is looked up again and
    // reselected.
    int rowNumber = getRowNumber(pictureLoaded);
    if (rowNumber >= 0)
    {
      table.setRowSelectionInterval(rowNumber, rowNumber);
    }
    modifyTxt.deleteLine(modNumber);
  }

  public int getNextModNumber()
  {
    // Every call raises the shared maximum, even if the number is never used; e.g. a maximum of 3
    // yields 4 and stores 4.
    int maxNummer = PM_PictureModified.getMaxModNumber() + 1;
    PM_PictureModified.setMaxModNumber(maxNummer);
    return maxNummer;
  }

  /**
   * Eine neue Datei wird als modifiziertes Bild eingetragen.
   * 
   * @param fileLoaded Das Orginal Bild vom <em>geladenen</em> Bild.
   * @param fileTempModified Das <em>geladene</em> und veränderte Bild.
   * @throws Exception Irgend ein Fehler trat auf.
   */
  public void externalProgramNormalTerminated(File fileLoaded, File fileTempModified)
  throws Exception
  {
    // Thumbnails and reduced files are written as JPEG whatever the edited file's format.
    String mimeType = "image/jpeg";
    // Vergleichen. Es sollen nur Bilder als Modifiziert hinzugefügt werden, die wirklich verändert
    // worden sind.
    if (FileUtils.contentEquals(fileLoaded, fileTempModified))
    {
      PM_ShowDialog.information(null, "Das Bild wurde nicht verändert.");
      return;
    }
    PM_TempFilesNew tempFilesNew = new PM_TempFilesNew();
    int modNumber = getNextModNumber();
    // Dateinamen erstellen.
    String modNumberString = "_b" + Integer.toString(modNumber);
    Path path = picture.getRelPathMetadata();
    File file = FileUtils.getFile(path.toFile(), "pm.modified", picture.getName() + modNumberString);
    PM_Access.getInstance().writeFile(fileTempModified, file.toString());
    // Every file written for the new version is registered with tempFilesNew.
    tempFilesNew.addPath(file.toPath());
    Image image = PM_UtilsGrafik.getImage(fileTempModified.toPath(), null);
    Dimension imageSize = PM_UtilsGrafik.getImageSize(image);
    image.flush();
    // The new version starts without a cut rectangle and with the size of the edited image.
    picture.meta.setCutRectangle(new Rectangle());
    picture.meta.setImageSize(imageSize);
    // Thumbnail
    File tempThumbFile = File.createTempFile("thumb", ".thumb");
    Image tempImage = PM_UtilsGrafik.getImage(PM_Access.getInstance().readFile(file.toPath(), null).toPath(), null);
    Image thumbImage = PM_UtilsGrafik.makeThumbnail(tempImage);
    // If no thumbnail could be made, the full image is written as the thumbnail.
    if (thumbImage == null)
    {
      PM_Utils.createSymbolicLink(null, null);
      PM_UtilsGrafik.writeImageToFile(tempImage, tempThumbFile, mimeType);
    }
    else
    {
      PM_UtilsGrafik.writeImageToFile(thumbImage, tempThumbFile, mimeType);
    }
    // The "_th" suffix is what PM_CheckAndRepairModify treats as a thumbnail.
    String thumbName = picture.getName() + PM_Utils.getModNumber(modNumber) + "_th";
    File thumbFile = FileUtils.getFile(path.toFile(), "pm.modified", thumbName);
    tempFilesNew.addPath(thumbFile.toPath());
    PM_Access.getInstance().writeFile(tempThumbFile, thumbFile.toString());
    // The local temporary file is no longer needed once PM_Access has written it.
    tempThumbFile.delete();
    // Reduced
    Path relPath = picture.getRelPathOrig(0);
    PM_Access.getInstance().makeAllReducedFiles(relPath, mimeType);
    String nameReduced = picture.getName() + PM_Utils.getModNumber(modNumber) + "_reduced";
    tempFilesNew.addPath(FileUtils.getFile(path.toFile(), "pm.modified", nameReduced).toPath());
    // The version loaded before the program ran loses its loaded flag here and its cell is cleared
    // below; the selected row may have changed meanwhile.
    PM_PictureModified pictureLoaded = getPictureLoaded();
    pictureLoaded.setLoaded(false);
    PM_PictureModified pictureModified = new PM_PictureModified(picture, modNumber);
    pictureModified.setLoaded(true);
    pictureModifiedList.add(pictureModified);
    picture.meta.setModifyNumber(modNumber);
    @SuppressWarnings("unchecked")
    Vector<Vector<String>> dataVector = (Vector) getDataVector();
    Vector<String> row = getRow(pictureModified);
    dataVector.add(row);
    // The new entry is appended to both the list and the data vector, so this is the last index of
    // each.
    int position = pictureModifiedList.indexOf(pictureModified);
    fireTableRowsInserted(position, position);
    // Alte "geladen" Beschreibung löschen.
    int rowLoaded = getRowNumber(pictureLoaded);
    Vector<String> rowString = dataVector.elementAt(rowLoaded);
    rowString.set(COLUMN_LOADED, "");
    fireTableCellUpdated(rowLoaded, COLUMN_LOADED);
    modifyTxt.createAndAddNewLine(modNumber, new Rectangle(), imageSize);
    // Neue Zeile auswählen.
    table.getSelectionModel().setSelectionInterval(position, position);
    windowModifyPictureUI.displayThumbnailLoaded();
    picture.removeImageOriginal();
    picture.removeImageThumbnail();
    PM_Index.repaintAllPictureViews(picture); // alle Ansichten
    PM_ShowDialog.information(null, "Das Bild wurde verändert und geladen.");
  }

}

package pm.window.windows_main;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ComponentAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import pm.PM_Start;
import pm.other.dragndrop.PM_DropTarget;
import pm.other.dragndrop.PM_Transferable;
import pm.other.dragndrop.PM_TransferablePictureView;
import pm.other.inout.PM_DeletePictures;
import pm.other.picture.PM_Picture;
import pm.utilities.PM_Action;
import pm.utilities.PM_Interface;
import pm.utilities.PM_Listener;
import pm.window.windows_sub.SubWindowBaseUI;
import pm.window.windows_sub.SubWindowPictureEditUI;
import pm.window.windows_sub.SubWindowPictureImageUI;

/**
 * Zeigt das Bild an
 *
 */
@SuppressWarnings("serial")
public class PM_WindowPicture extends PM_WindowBase implements PM_Interface {
	
	@SuppressWarnings("unused")
	private static final String TAG = PM_WindowPicture.class.getSimpleName();
	
	//Interne Referenzen auf UI-Fenster fuer Bild und Bildinfos
	private JPanel upperPanel = null;
	private JPanel lowerPanel = null;

	
	private PM_Picture picture = null;
	private SubWindowPictureEditUI windowPictureEdit = null;
	private SubWindowPictureImageUI windowPictureImage = null;
	
	
	/**
	 * Konstruktor
	 */
	public PM_WindowPicture(ComponentAdapter componentListener) {
		super(componentListener);
		init();
	}
	
	//Die ID fuer dieses Fenster innerhalb der Hilfedatei
	@Override
	public String getF1HelpID() {
		return "gui-picture";
	}
	
	
	/**
	 * Hier wird abgefragt, ob das uebergebene Bild angezeigt wird
	 */
	@Override
	public boolean displayedPicture(PM_Picture pic) {
		// Compares by identity, not equals. A null argument matches while no picture is shown.
		if (picture == pic) return true;
		return false;
	}
	
	
	/**
	 * Liefert das Bild, was gerade angezeigt wird
	 * null, wenn kein Bild angezeigt wird
	 */
	@Override
	public PM_Picture getPictureSelected() {
		return picture;
	}
	
	
	/**
	 * Zeigt das erste uebergebene Bild an
	 */
	@Override
	public boolean appendPictureList(List<PM_Picture> listPicture) {
		
		//erst mal ueberpruefen, ob aktuelles geaendert wurde
		requestToChange();
		// Only the first picture is shown and the rest are ignored. An empty list throws here, so
		// callers must pass at least one picture. Pending edits to the previous picture are
		// checked before it is replaced.
		picture = listPicture.get(0);
		windowPictureEdit.editPicture(picture);
		windowPictureImage.paintWindow(picture);
		
		//zeigt das angezeigte im Index an
		windowMain.getWindowLeft().getIndex().getIndexController().repaintViewport();
		
		return true;
	}
	
	/**
	 * Wird beim Schliessen des Fensters aufgerufen
	 */
	@Override
	public void close() {
		
		//erst mal ueberpruefen, ob aktuelles geaendert wurde
		requestToChange();
	}
	
	
	/**
	 * Muss ausgeloest werden, damit alle Fenster wissen, dass sie die Thumbs neu einlesen muessen
	 */
	@Override
	public void rereadAllThumbs() {
				
		//erst mal ueberpruefen, ob aktuelles geaendert wurde
		requestToChange();
	}
	
	
	/**
	 * Vor dem Schliessen pruefen, ob am aktuellen Bild noch etwas zu speichern ist
	 */
	@Override
	public boolean requestToClose() {
		
		//erst mal ueberpruefen, ob aktuelles geaendert wurde
		requestToChange();		
		// Always allows closing. The unsaved-changes check runs first but cannot veto.
		return true;
	}
	
	
	/**
	 * Fragt beim Bearbeitungsfenster nach, ob am aktuellen Bild
	 * noch etwas zu speichern ist.
	 */
	private void requestToChange () {		
		// The result is discarded here. Callers that need a veto call windowPictureEdit directly.
		windowPictureEdit.requestToChange();
	}
	
	
	/**
	 * muss ueberprueft werden, wenn das Userinterface gewechselt werden soll
	 */
	@Override
	public boolean requestToChangeWindow(PM_WindowBase windowNewAct, PM_WindowBase windowOldAct) {
		// Unlike requestToClose, this passes on the edit window's answer, so a false result can
		// stop the window switch.
		return windowPictureEdit.requestToChange();
	}
	
	
	/**
	 * Erzeugt alle Fenster innerhalb dieses Fensters und setzt die Listener
	 */
	private void init () {
		
		windowPictureImage = new SubWindowPictureImageUI(this);
		lowerPanel = (JPanel)windowPictureImage.getWindow();
		windowPictureEdit = new SubWindowPictureEditUI(this);
		upperPanel = (JPanel)windowPictureEdit.getWindow();
		// Both sub-windows must exist before they are linked to each other.
		windowPictureEdit.setWindowPictureImage(windowPictureImage);
		windowPictureImage.setWindowPictureEdit(windowPictureEdit);
		
		
		this.setLayout(new BorderLayout());
		// The edit panel keeps its preferred height at the top. The image fills the remaining
		// space.
		this.add(upperPanel, BorderLayout.NORTH);
		this.add(lowerPanel, BorderLayout.CENTER);
		
		//Listener fuer Loeschen von Bildern
		PM_DeletePictures.addDeleteListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action activity) {
				// Other action objects are ignored. The listener returns true either way.
				if (activity.getObject() instanceof PM_DeletePictures) {
					PM_DeletePictures deletePicture = (PM_DeletePictures) activity.getObject();
					//Wenn aktuelles Bild geloscht wurde, dann vom Anzeigebereich loeschen
					if (deletePicture.hasPicture(picture)) doClearBild();
				}
				return true;
			}
		});
		
		//Nach Start wird leeres Bild angezeigt
		PM_Start.addStartCompleteListener(new PM_Listener() {
			@Override
			public boolean actionPerformed(PM_Action activity) {
				
				// After startup the image area is painted empty.
				windowPictureImage.paintWindow(null);
				
				return true;
			}
		});
		
		//zu Beginn kann man es nur lesen...
		windowPictureEdit.readOnlySetDisable();
		
		
		// Hierueber werden Bilder empfangen, die in dieses Fenster gedropt werden...
		@SuppressWarnings("unused")
		PM_DropTarget dropTarget = new PM_DropTarget(this) {
			
			@Override
			public void dragOver(DropTargetDragEvent event) {
				// Drags are accepted only as copies, so a drop does not remove pictures from their
				// source.
				event.acceptDrag(DnDConstants.ACTION_COPY);
			}
			
			@Override
			public void drop(DropTargetDropEvent event) {
				
				//Erst mal auf echte Bilder filtern, die gedropt wurden
				PM_Transferable actTransferable = getTransferPictureList(event.getTransferable());
				
				//kein echtes Bild gedroppt
				if (!(actTransferable instanceof PM_TransferablePictureView)) return;
				
				//leere Liste, also kein Bild uebergeben
				List<PM_Picture> pictureList = actTransferable.getPictureList();
				// This check guards appendPictureList, which would fail on get(0) with an empty
				// list.
				if (pictureList.isEmpty()) return;
				
				//Erstes Bild anzeigen
				appendPictureList(pictureList);
			}
		};
	}
	
	
	/**
	 * entfernt das angezeigte Bild
	 */
	private void doClearBild() {
		
		//erst mal ueberpruefen, ob aktuelles geaendert wurde
		requestToChange();

		// Clear the reference before repainting, so displayedPicture and getPictureSelected report
		// no picture from here on.
		picture = null;
		windowPictureEdit.editPicture(null);
		windowPictureImage.paintWindow(null);

		windowMain.getWindowLeft().getIndex().getIndexController().repaintViewport();
	}
	
	
	/**
	 * Liefert eine Liste in der Reihenfolge, wie die internen Fenster die Eingabefocussierung
	 * an andere weiterreichen...
	 */
	@Override
	public List<SubWindowBaseUI> getFocusTraversalList() {
		List<SubWindowBaseUI> resultList = new ArrayList<SubWindowBaseUI>();
		resultList.add(windowPictureEdit);
		// Focus passes from the edit window to the image window in this order.
		resultList.add(windowPictureImage);
		return resultList;
	}

}

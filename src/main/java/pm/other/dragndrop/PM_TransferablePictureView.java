package pm.other.dragndrop;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.List;

import pm.other.index.PM_Index;
import pm.other.picture.PM_Picture;

/**
 * Drag payload for thumbnails: the source index, the dragged pictures and the one under the
 * cursor. The transfer data is this object itself (JVM-local flavor).
 */
public class PM_TransferablePictureView extends PM_Transferable implements Transferable {
	private static final String TAG = PM_TransferablePictureView.class.getSimpleName();

	public PM_TransferablePictureView(PM_Index index, List<PM_Picture> pictureList, PM_Picture pictureUnderCursor,
			boolean move) {
		this.index = index;
		this.pictureList = pictureList;
		this.pictureUnderCursor = pictureUnderCursor;
		this.move = move;
		this.flavors = PM_DataFlavor.supportedFlavors;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return flavors;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return PM_DataFlavor.localObjectFlavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return this;
	}
}

/*
 * Carries the state of a picture drag: the source index, the dragged pictures, the picture under
 * the cursor, and whether it is a move, together with the platform's default copy and move
 * cursors. The fields are protected and have no setters here, so a subclass or a class in the same
 * package must fill them.
 */
package pm.other.dragndrop;

import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DragSource;
import java.util.List;

import pm.other.index.PM_Index;
import pm.other.index.PM_IndexView;
import pm.other.picture.PM_Picture;

public class PM_Transferable {

    /**
     * Standard platform cursors for showing whether a copy or move drop is allowed.
     */
    public final Cursor copyDrop = DragSource.DefaultCopyDrop;
    public final Cursor copyNoDrop = DragSource.DefaultCopyNoDrop;
    public final Cursor moveDrop = DragSource.DefaultMoveDrop;
    public final Cursor moveNoDrop = DragSource.DefaultMoveNoDrop;

    private static final String TAG   = PM_Transferable.class.getSimpleName();


    protected DataFlavor[] flavors;
    protected boolean move;
    protected PM_Index index;
    protected List<PM_Picture> pictureList;
    protected PM_Picture pictureUnderCursor;


    /**
     * Dereferences index, so a NullPointerException follows if index has not been set.
     */
    public PM_IndexView getIndexView() { return index.getIndexView(); }

    public PM_Picture getPictureUnderCursor() { return pictureUnderCursor;}

    public boolean isMove() {return move;};

    public List<PM_Picture> getPictureList() {return pictureList;}
}

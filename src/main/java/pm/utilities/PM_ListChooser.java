package pm.utilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import pm.server.access.PM_Access;
import pm.server.access.PM_AccessLocal;

/**
 * List of files in a given directory.
 * Uses double click to enter and/or leave directories and click to select the file or dir.
 * Collects the listeners and deliver messages to them.
 */
public class PM_ListChooser extends JList implements PM_Interface {

	private static final String TAG = PM_ListChooser.class.getSimpleName();
	private  final DefaultListModel listModel = new DefaultListModel();
	private File parent;
	private Vector<PM_Listener> changeListener = new Vector<>();
    /**
     * Message codes carried in PM_Action. The same listeners receive all three codes, so a
     * listener must check the code before it answers.
     */
    public static final int PARENT = 1;     // open parent directory, use the event.getFile as start dir
    public static final int SELECTED = 2;   // this file (not dir) is selected
    /**
     * DISPLAY_FILE is the only code whose answer is used. A file is listed only if every listener
     * returns true, and with no listeners every file is listed.
     */
    public static final int DISPLAY_FILE = 3;  // return true, if the file should stay in list
		private Font font = new Font("Monospaced", Font.PLAIN, 12);

		/**
		 * The usage argument is neither stored nor read.
		 */
		public PM_ListChooser(int usage) {
		super();
    setModel(listModel);
		init();
	}
	
	/**
	 * Set the content of the list.
     * Deliver to all listeners the parent directory
	 * @param _parent, opens this as new parent directory. New list.
	 */
	public void setParentFile(File _parent) {
		parent = _parent;
//    Verzeichnis oeffnen:
		setListModel(parent);
		
		// PARENT is fired even when setListModel returned early (not a directory, unreadable, or
		// every file filtered out). In that case the previous entries stay visible.
		fireChangeListener(parent, PARENT);
	}
	
	public void addChangeListener (PM_Listener l) {
		if (! changeListener.contains(l)) 
			changeListener.add(l);
	}
	
	/**
	 * Deliver to all listeners the message.
	 * @param _file
	 * @param _kommando 
	 * @return true, if all listeners returned true.
	 */
  private boolean fireChangeListener(final File _file, final int _kommando)
  {
    // Every listener is called, even after one has returned false. The result is the AND of all
    // answers, and true when there are no listeners.
    boolean changeValue = true;
    for (int i = 0; i < changeListener.size(); i++) {
      final PM_Listener l = changeListener.elementAt(i);
      final boolean b = l.actionPerformed(new PM_Action(_file, _kommando));
      if (changeValue)
        changeValue = b;
    }
    return changeValue;
  }

	public File getParentDir() {	return parent;  }
	
	/**
	 * @return the number of selected elements, 0 if no elements are selected.
	 */
	public int getSizeOfSelectedElements() {
		int _count = 0;
		// getSelectedIndices never holds negative values, so the count equals the array length. An
		// empty selection gives 0.
		final int[] idx = getSelectedIndices();
		for(final int i : idx) {
			if (i >= 0) 
				_count += 1;
		}
		return _count;
	}
	
	/**
	 * Get the file belonging to this index.
	 * Return null if there is no element or it is the up button (for ../).
	 * @param i the element to get the file from.
	 * @return File at the index i, null for no element and for the parent directory entry
	 */
	public File getElementAt(final int i) {
    final MyFile myFile = (MyFile) listModel.getElementAt(i);
    if (myFile == null) {
      return null;
    }
    if (myFile.isUp()) // up button
    {
      return null;
    }
    return myFile.getFile();
  }

  /**************** internes ********************************/

  public void init() {
    final ListCellRenderer renderer = new MyListCellRenderer();
    setCellRenderer(renderer);

    final Font f = getFont();
    // This replaces the Monospaced font set in the field; the renderer uses the list font made
    // bold and 4 points larger, e.g. 12 becomes 16.
    font = new Font(f.getName(), Font.BOLD, f.getSize() + 4);

    // anonymous listener
    this.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // Intermediate events while the selection is being dragged are skipped, so only the final
        // selection is reported.
        if (listSelectionEvent.getValueIsAdjusting())
          return;
        final int index = getSelectedIndex();
        if (index < 0) return;
        final MyFile myFile = (MyFile) listModel.getElementAt(index);
        if (myFile == null) return;
        // The ".." entry has no file and is never reported as a selection.
        if (myFile.isUp()) // up button
          return;
        final File file = myFile.getFile();
        fireChangeListener(file, SELECTED);
      }
    });

    this.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(final MouseEvent mouseEvent) {
        final JList theList = (JList) mouseEvent.getSource();
        final int index = theList.locationToIndex(mouseEvent.getPoint());
        if (index < 0) return;
        final MyFile myFile = (MyFile) listModel.getElementAt(index);
        final File file = myFile.getFile();
        // A double click first delivers an event with count 1, so SELECTED is fired before any
        // navigation. The selection listener may also fire SELECTED for the same click. Like
        // there, the ".." entry is never reported as a selection.
        if (mouseEvent.getClickCount() == 1 && !myFile.isUp())   // Single click
          fireChangeListener(file, SELECTED);
        if (mouseEvent.getClickCount() == 2)   // Double click
        {
          // Stop entries (metadata directories, or the top-level directory on a remote client)
          // cannot be entered.
          if (myFile.isStop()) // Stop symbol
            return;
          if (myFile.isUp()) // up button
          {
            parent = parent.getParentFile();
            if (parent == null)
              return;
            setListModel(parent);   //Verzeichnis oeffnen
            fireChangeListener(parent, PARENT);
            return;
          }
          // A double click on a plain file does nothing beyond the single-click report.
          if (file.isDirectory())  // directory
          {
            setListModel(file);     // Navigate into this dir.
            parent = file;
            fireChangeListener(file, PARENT);
          }
        }
      }
    });
  }

  /**
   * Set the list model of fileList.
   * If a listener is present: only delivered files are inserted, otherwise all.
   * @param _directory the directory to add to the model (if a directory)
   */
	private void setListModel(final File _directory) {
		// The current list stays unchanged for a non-directory, or when listFiles returns null
		// because the directory cannot be read.
		if (! _directory.isDirectory())
			return;

	    final File[] files = _directory.listFiles();
		if (files == null)
			return;
		final List<File> sel = new ArrayList<>(files.length);
		
		for (final File f : files) {
			if (fireChangeListener(f, DISPLAY_FILE)) 
				sel.add(f);
		}
		// An empty result keeps the old entries instead of showing an empty list.
		if (sel.isEmpty())
			return;

		Collections.sort(sel, PM_Utils.SORT_FILE_NAMES);
		listModel.clear();
		
		// The ".." entry always comes first, and only when a parent exists, so a filesystem root
		// gets none.
		if ( _directory.getParentFile() != null)	// add ..
			listModel.addElement(new MyFile(null));
		
		for (final File f : sel) 
			listModel.addElement(new MyFile(f));
	}
	
	public class MyListCellRenderer extends JLabel implements ListCellRenderer {

			@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			setText(value.toString());
			setFont(font);
			setOpaque(true);
      Color background = Color.white;
			// The entry is read from this chooser's model by index, not from value, so the
			// renderer only works for this list.
			final MyFile myFile = (MyFile) listModel.getElementAt(index);
			setForeground(myFile.getFgColor());
			// Red overrides the entry's own color, including blue for a symlink.
			if (myFile.isTLPD())
        setForeground(Color.RED);
			if (myFile.isUnderTLPD())
				;
			// Selection changes only the background; the foreground keeps the entry color.
			if (isSelected)
        background = Color.lightGray;
			setBackground(background);
			return this;
		}
	}

	/**
	 * One list entry. A null file marks the ".." entry, and all other flags then stay false.
	 */
	public class MyFile {
		private File file;
		private Color fgColor = Color.BLACK;
		private boolean symLink = false;
		private boolean fileUp = false;
		private boolean stop = false;
		private boolean isTLPD = false;
		private boolean isUnderTLPD = false;
		
		public MyFile(final File _f) {
			file = _f;
			if (_f == null) {
				fileUp = true;
				return;
			}
			if (PM_Utils.isSymlink(_f))
				symLink = true;
			if (_f.isDirectory()) {
        final PM_Access accessLocal = PM_AccessLocal.getInstance();
        // A result of 0 marks this directory as the TLPD itself, 1 sets isUnderTLPD with the
        // default black, and any other value colors it green.
        final int result = PM_Utils.startsWithOtherPath(accessLocal.getTLPD(), _f.toPath());
				if (result == 0) {
          fgColor = Color.RED;
					isTLPD = true;
					if (PM_Utils.isClientRemote())
						stop = true;
				} else if (result == 1)
					isUnderTLPD = true;
				else
          fgColor = Color.GREEN;
				// Metadata directories can never be entered, whatever the TLPD result.
				if (PM_Utils.isMetadataDirectory(_f))
					stop = true;	  
      }
      // Blue overrides the directory colors set above.
      if (symLink)
        fgColor = Color.BLUE;
    }

    public File getFile() {
      return file;
    }

    public boolean isSymLink() {
      return this.symLink;
    }

    public boolean isUp() {
      return this.fileUp;
    }

    public boolean isStop() {
      return this.stop;
    }

    public boolean isUnderTLPD() {
      return this.isUnderTLPD;
    }

    public boolean isTLPD() {
      return this.isTLPD;
		}
		
    public Color getFgColor() {
      return fgColor;
    }

		@Override
		public String toString() {
      if (fileUp) {
        return "..";
      }

      // Checked before isDirectory, so a linked directory gets no trailing slash.
      if (symLink) {
        final String absolutePath = file.getAbsolutePath();
        return file.getName() + " -> " + absolutePath;
      }

      if (file.isDirectory()) {
        return file.getName() + "/";
      } else {
        return file.getName();
      }
    }

  }
}

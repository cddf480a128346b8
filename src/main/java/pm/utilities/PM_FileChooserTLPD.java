/*
 * Shows a modal chooser limited to directories and returns the directory the user picks, or null
 * when the dialog is not approved. The chooser uses a file-system view whose only root is "/" and
 * which opens in the user's home directory. init configures the chooser, finds its approve button
 * by searching the component tree for the approve text, and disables that button. The property
 * listener enables the button again once the selected file changes, so the user has to pick
 * something before approving.
 */
package pm.utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

public class PM_FileChooserTLPD  {
	
	/**
	 * Created fresh by each init call; the inner listener class reaches the chooser's state
	 * through this outer instance.
	 */
	private JFileChooser fc=null;
	/**
	 * Shared with the property listener, which enables this button on selection changes.
	 */
	private JButton buttonApprove = null;
	
	public File init(){
		File root = new File("/");
		File top = PM_Utils.getHomeDir();
		// "/" serves as both the only root and the home directory, while the user's home directory
		// becomes the default directory the chooser opens in.
		SingleRootFileSystemView fileSystemView = new SingleRootFileSystemView(root, top);
		fc = new JFileChooser(fileSystemView);
		fc.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Action "+e.getActionCommand());
			}
		});
		PM_PropertyChangeListener listener = new PM_PropertyChangeListener();
		fc.addPropertyChangeListener(listener);
		
		fc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("       "+e);
			}
		});
		fc.setApproveButtonText("Übernehmen"); 
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		// approve button stays disabled until a selection is made
		String approveButtonText = fc.getApproveButtonText();
		// Must follow setApproveButtonText, because the search matches buttons by their text.
		buttonApprove = getApproveButton(fc, approveButtonText);
		buttonApprove.setEnabled(false);
		
		
		// Blocks until the dialog closes; a null parent centres it on the screen.
		if(fc.showOpenDialog(null)==JFileChooser.APPROVE_OPTION){
			fc.getSelectedFile();
			return fc.getSelectedFile();
		}else{
			return null;
		}
		
	}
	
	/**
	 * Depth-first search: a JButton is tested before the Container branch, so buttons are never
	 * descended into. The loop condition stops scanning siblings as soon as a nested call returns
	 * a match; null means no button carries that text.
	 */
	private static JButton getApproveButton(Container parent, String approveButtonText)
	{
	    JButton approveButton = null;
	    for (int i=0; approveButton == null && i<parent.getComponentCount(); i++)
	    {
	        Component c = parent.getComponent(i);

	        if (c instanceof JButton)
	        {
	        	JButton btn= ((JButton) c);
	            String text = btn.getText();
	            if ((text != null) && text.equals(approveButtonText))
	            {
	                // we got the button
	                return btn;
	            }
	        }
	        else if (c instanceof Container)
	        {
	            // recursively search for the button in this container
	            approveButton = getApproveButton((Container) c, approveButtonText);
	        }
	    }
	    return approveButton;
	}
	
	private boolean checkSelectedFile(File selectedFile) throws Exception {
		// listFiles gives null for a non-directory or an unreadable path, so such paths pass just
		// like empty directories.
		if (selectedFile.listFiles()==null || selectedFile.listFiles().length==0){
			return true;
		}
		Files.walkFileTree(selectedFile.toPath(), new SimpleFileVisitor<Path>(){
			
			@Override
			public FileVisitResult visitFile(Path file,BasicFileAttributes attrs) {
				return FileVisitResult.CONTINUE;
			}
		});
		return true;
		
	}
	
	class PM_PropertyChangeListener implements PropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Any other chooser property, such as the approve text or the directory, leaves the
			// button unchanged.
			if(evt.getPropertyName().equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)){
				if (evt.getNewValue() != null) new File(evt.getNewValue().toString());
				// Runs for every selected-file change, including one whose new value is null.
				buttonApprove.setEnabled(true);
			}
			
		}
		
	}
	
	

    /**
	    * A SingleRootFileSystemView which uses a single custom root directory.
	*/
	public class SingleRootFileSystemView extends FileSystemView {

	    File root;
	    /**
	     * A single array that getRoots returns directly, always holding exactly the one root.
	     */
	    File[] roots = new File[1];
	    
	    private File def;

	    /**
	    * New instance with the specified root.
	    * @param root custom root
	    */
	    public SingleRootFileSystemView(File root, File top) {
	    	def = top;
	        this.root = root;
	        roots[0] = root;
	    }
	    @Override
	    public File createNewFolder(File containingDir) {
	        // Always uses the fixed name "New Folder"; the result of mkdir is ignored, so the File
	        // is returned even when no folder was created, for example when that name already
	        // exists.
	        File folder = new File(containingDir, "New Folder");
	        folder.mkdir();
	        return folder;
	    }
	    @Override
	    public File getDefaultDirectory() {
	        // JFileChooser opens in this directory, here the user's home directory passed in as
	        // top.
	        return def;
	    }
	    @Override
	    public File getHomeDirectory() {
	        return root;
	    }
	    @Override
	    public File[] getRoots() {
	        return roots;
	    }
	}

}

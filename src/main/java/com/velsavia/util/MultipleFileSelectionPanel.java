package com.velsavia.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements a panel enabling the selection of multiple input files,
 * typically image or log files. A scrollable list of the files is shown,
 * and buttons to add and remove files to/from the list are provided. 
 * Drag and drop is supported for both files and URLs.
 * Optionally, buttons to move selected files up or down in the list are available.
 */
public class MultipleFileSelectionPanel
	extends JPanel
{
	/**
	 * The parent frame of this panel.
	 */
	private final JFrame parentFrame;
	
	/**
	 * The directory being browsed.
	 */
	private File workingDirectory = 
		new File(System.getProperty("user.dir"));
	
	/**
	 * The model for the scrolling list of files in the list.
	 */
	private final DefaultListModel fileListModel = new DefaultListModel();
	
	/**
	 * The scrolling list of files;
	 */
	private final JList fileList = new JList(fileListModel);
	
	/**
	 * A title for the selected file list.
	 */
	private final JLabel titleLabel = new JLabel("Input files:");
	
	/**
	 * The select files button.
	 */
	private final JButton selectFilesButton = new JButton("Select File(s)");
	
	/** 
	 * The add files button.
	 */	
	private final JButton addFilesButton = new JButton("Add File(s)");

	
	/** 
	 * The remove all files button.
	 */
	private final JButton removeAllButton = new JButton("Remove All");
	
	/** 
	 * The remove selected files button.
	 */
	private final JButton removeSelectedButton = new JButton("Remove Selected");
	
	/**
	 * The move selected files up in the scrolling list button.
	 */
	private final JButton moveUpButton = new JButton("Move Up");
	
	/**
	 * The move selected files down in the scrolling list button.
	 */
	private final JButton moveDownButton = new JButton("Move Down");
	
	/**
	 * Used to determine the preferred width of the panel, which is when the list
	 * of filenames is short.
	 */
	private Integer preferredWidth = null;
	
	/**
	 * Constructor for a multiple file selection panel with move buttons.
	 */
	public MultipleFileSelectionPanel()
	{
		this((JFrame)null, true);
	} // MultipleFileSelectionPanel constructor
	
	/**
	 * Constructor for a multiple file selection panel with move buttons.
	 * @param parentFrame the parent frame of this panel.
	 */
	public MultipleFileSelectionPanel(JFrame parentFrame)
	{
		this(parentFrame, true);
	} // MultipleFileSelectionPanel constructor
			
	/**
	 * Constructor for a multiple-file selection panel.
	 * @param parentFrame the parent frame of this panel. Needed for setting the cursor to busy while files are being chosen.
	 * @param withMoveButtons set up the panel with move buttons, for reordering the list of files?
	 */
	public MultipleFileSelectionPanel(JFrame parentFrame, boolean withMoveButtons)
	{
		// The layout is built before parentFrame is assigned, so layoutComponents() must not read
		// parentFrame.
		this.layoutComponents(withMoveButtons);		
		
		this.parentFrame = parentFrame;

		// Drop target for drag and drop.
		FileListDropTargetListener dropTargetListener = new FileListDropTargetListener(this);
		// The drop target is attached to the list rather than the panel, so drops are accepted
		// only over the list area. Dropped files are appended to the list, not substituted for it.
		new DropTarget(this.fileList, dropTargetListener);
		
	} // constructor
			
	/**
	 * Lays out the empty panel, with no files selected.
	 * @param withMoveButtons set up the panel with move buttons, for reordering the list of files?
	 */
	private void layoutComponents(boolean withMoveButtons)
	{
		this.setLayout(new GridBagLayout());
		
		// put the file list in a scrollable list
		JScrollPane fileListPane = new JScrollPane(this.fileList);
		this.fileList.setVisibleRowCount(10);
		
	  	// used for all buttons
	  	Insets buttonMargin = new Insets(0, 0,0,0);
	  	
	  	// set up the button tool tip text
		this.selectFilesButton.setToolTipText("Click to select a new set of files");
		this.addFilesButton.setToolTipText("Click to add files to the list");
		this.removeAllButton.setToolTipText("Click to remove all files from the list");
		this.removeAllButton.setEnabled(false);
		this.removeSelectedButton.setToolTipText("Click to remove the selected files from the list");
		this.removeSelectedButton.setEnabled(false);
		if (withMoveButtons)
		{
			this.moveUpButton.setToolTipText("<html>Click to move the selected files <b>up</b> the list");
			this.moveUpButton.setEnabled(false);
			this.moveDownButton.setToolTipText("<html>Click to move the selected <b>down</b> the list");
			this.moveDownButton.setEnabled(false);
			// turn off margins as space is tight
			moveUpButton.setMargin(buttonMargin);
			moveDownButton.setMargin(buttonMargin);
			
			// add listeners for the move buttons
			this.moveUpButton.addActionListener(new MoveUpActionListener());
			this.moveDownButton.addActionListener(new MoveDownActionListener());
		}

		this.selectFilesButton.setMargin(buttonMargin);
		this.addFilesButton.setMargin(buttonMargin);
		this.removeAllButton.setMargin(buttonMargin);
		this.removeSelectedButton.setMargin(buttonMargin);

		// listeners
		this.fileList.addListSelectionListener(new FilesListSelectionListener());
		selectFilesButton.addActionListener(new SelectFilesActionListener());
		addFilesButton.addActionListener(new AddFilesActionListener());
		removeAllButton.addActionListener(new RemoveAllActionListener());
		removeSelectedButton.addActionListener(new RemoveSelectedActionListener());

		// now lay out this panel
		this.setLayout(new GridBagLayout());
		
		// here's a panel for the titleLabel & file list
		JPanel fileListPanel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(fileListPanel, this.titleLabel, 
			0, 0, 1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0, 
			0, 0, 0, 0);
		GridBagConstrainer.constrain(fileListPanel, fileListPane,   
			0, GridBagConstraints.RELATIVE, // next row 
			1, 1, 
			GridBagConstraints.BOTH, GridBagConstraints.WEST,
			1.0, 1.0, // weights
			0, 0, 0, 0);  // padding
		
		// now create a panel for the buttons
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(buttonPanel, new JPanel(), 
			0, 0, 
			1, 1, 
			GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			1.0, 1.0, // weights
			0, 0, 0, 0);
		GridBagConstrainer.constrain(buttonPanel, selectFilesButton,
			0, GridBagConstraints.RELATIVE,	// next row 
			1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.NORTH,
			0.0, 0.0, // weights
			2, 2, 2, 2);  // padding
		GridBagConstrainer.constrain(buttonPanel, addFilesButton,
			0, GridBagConstraints.RELATIVE,	// next row 
			1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.NORTH,
			0.0, 0.0, // weights
			2, 2, 2, 2);  // padding
		GridBagConstrainer.constrain(buttonPanel, this.removeAllButton,
			0, GridBagConstraints.RELATIVE,	// next row 
			1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.NORTH,
			0.0, 0.0, // weights
			2, 2, 2, 2);  // padding
		GridBagConstrainer.constrain(buttonPanel, this.removeSelectedButton, 
			0, GridBagConstraints.RELATIVE,	// next row 
			1, 1, 
			GridBagConstraints.NONE, GridBagConstraints.NORTH,
			0.0, 0.0, // weights
			2, 2, 2, 2);  // padding
		if (withMoveButtons)
		{
			GridBagConstrainer.constrain(buttonPanel, this.moveUpButton,
				0, GridBagConstraints.RELATIVE,	// next row 
				1, 1, 
				GridBagConstraints.NONE, GridBagConstraints.NORTH,
				0.0, 0.0, // weights
				2, 2, 2, 2);  // padding
			GridBagConstrainer.constrain(buttonPanel, this.moveDownButton,
				0, GridBagConstraints.RELATIVE,	// next row 
				1, 1, 
				GridBagConstraints.NONE, GridBagConstraints.NORTH,
				0.0, 0.0, // weights
				2, 2, 2, 2);  // padding
		}
		GridBagConstrainer.constrain(buttonPanel, new JPanel(), 
			0, GridBagConstraints.RELATIVE, 
			1, 1, 
			GridBagConstraints.BOTH, GridBagConstraints.CENTER,
			1.0, 1.0, // weights
			0, 0, 0, 0);

		GridBagConstrainer.constrain(this, fileListPanel,  
			GridBagConstraints.RELATIVE, 0,
			1, 1, 
			GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 
			1.0, 1.0, // weights
			0, 0, 0, 0);	
		GridBagConstrainer.constrain(this, buttonPanel,  
			GridBagConstraints.RELATIVE, 0,
			1, 1,
			GridBagConstraints.VERTICAL, GridBagConstraints.CENTER,
			0.0, 1.0, // weights
			0, 0, 0, 0);
			
	} // layoutComponents()

	
	/**
	 * Gets the number of files listed.
	 * @return The number of files listed.
	 */
	public int getNFiles()
	{
		synchronized(fileListModel)
		{
			return fileListModel.getSize();
		}
	}
	
	/**
	 * Gets the file at the specified index in the list.
	 * @param iFile Index of the file in the list.
	 * @return Returns the file at the specified index in the list.
	 * @exception IndexOutOfBoundsException Thrown if an illegal file index is given.
	 */
	public File getFile(int iFile)
		throws IndexOutOfBoundsException
	{
		synchronized(fileListModel)
		{
			// getNFiles() locks the same monitor again; Java monitors are re-entrant, so this
			// cannot deadlock.
			if (iFile >= this.getNFiles() || iFile < 0)
				throw new IndexOutOfBoundsException("invalid file index: " + iFile);

			// The model holds path strings, not File objects, and each call builds a new File.
			return new File((String)fileListModel.getElementAt(iFile));
		}
		
	} // getFile()
	
	/**
	 * Gets selected files.
	 * @return Returns an array of selected files, or &null; if no files have been selected.
	 */
	public File[] getFiles()
	{
		synchronized(fileListModel)
		{
			int nFiles = this.getNFiles();
			// An empty list yields null, not a zero-length array, so callers must check for null.
			if (nFiles < 1)
				return (File[])null;
			File[] files = new File[nFiles];
			for (int i = 0; i < nFiles; i++)
			{
				files[i] = this.getFile(i);
			}
			
			return files;
		}
		
	} // getFiles()

	/**
	 * Set the current working directory for the file choosers.
	 * @param fileOrDirectory a directory, which becomes the default, or a file whose parent directory
	 * becomes the default.
	 * If set to null, the file choosers will default to the user home directory.
	 */
	void setWorkingDirectory(File fileOrDirectory)
	{
		if (fileOrDirectory != null)
		{
			// isDirectory() is false for a path that does not exist, so its parent is used.
			// getParentFile() can return null for a bare name, which leaves the choosers at their
			// default directory.
			if (fileOrDirectory.isDirectory())
				this.workingDirectory = fileOrDirectory;
			else
				this.workingDirectory = fileOrDirectory.getParentFile();
		}
		else
			this.workingDirectory = null;
	}
	
	/**
	 * Gets the current working directory.
	 * @return the current working directory.
	 */
	public File getWorkingDirectory()
	{
		return this.workingDirectory;
	}

	/**
	 * Listener for a <code>SelectFilesActionEvent</code>.
	 */
	private class SelectFilesActionListener implements ActionListener
	{		            
		/**
		 * Implements the <code>actionPerformed</code> method in the
		 * <code>ActionListener</code> interface. 
		 * Resets the file list to contain the files just selected, or
		 * preserves the current file list if no files are selected.
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			JFileChooser fc = null;
			try
			{
				fc = new JFileChooser(MultipleFileSelectionPanel.this.workingDirectory);
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setMultiSelectionEnabled(true);
				
				if (fc.showDialog((Component) ev.getSource(), "Select") == JFileChooser.APPROVE_OPTION)
				{
					File[] files = fc.getSelectedFiles();
					if (files != null && files.length != 0)
					{	
						// The old list is cleared immediately, not when the worker finishes. If
						// the worker is cancelled, the list is left empty.
						fileListModel.removeAllElements();

						// do everything else in a background thread
						(new AddFilesWorker(MultipleFileSelectionPanel.this, files)).execute();
												
					} // if
				}
			} // try
		    finally
		    {
					// This runs as soon as the worker has been started, not after it completes.
					// done() sets the button again once the files have been added.
					removeAllButton.setEnabled(fileListModel.getSize() > 0);
		    }
		    
		} // actionPerformed()

	} // private class SelectFilesActionListener
	
	
	/**
	 * Walks down a directory tree and returns a list of all non-directory files.
	 * Useful for reading all files in sub-directories.
	 * @param pathname The root path of the tree to traverse.
	 * @param progressMonitor The progressMonitor to use for updating progresss of collecting the files, and allowing cancellation.
	 * @return The list of all files contained in the directory.
	 * @throws CancelledException If the user cancelled the operation.
	 */
	private TreeSet collectFiles(String pathname, IndeterminateProgressMonitor progressMonitor)
		throws CancelledException
	{
		File file = new File(pathname);
		// Cancellation is polled on every file and directory visited, so a cancel from the
		// progress monitor unwinds the whole recursion through CancelledException.
		if (progressMonitor != null && progressMonitor.isCanceled())
			throw new CancelledException();
		// Entries are absolute path strings in a TreeSet. The result is therefore sorted
		// lexicographically and duplicates within one batch collapse to a single entry.
		TreeSet fileList = new TreeSet();
		
		// if the file is actually a directory, recurse to find the files.
		// N.B. depth-first traversal
		if (file.isDirectory())
		{
			// Empty or unreadable directories contribute nothing to the set.
			File[] subfiles = file.listFiles();
		
			// listFiles() returns null if the directory cannot be read
			if (subfiles != null)
			{
				for (int i=0; i<subfiles.length;i++)
				{
					fileList.addAll(collectFiles(subfiles[i].getAbsolutePath(), progressMonitor));
				} // for
			}
		} // if
		else
		{
			// Anything that is not a directory is added as given, including a path that does not
			// exist.
			fileList.add(pathname);	
		}
		
		return fileList;
		
	} // collectFiles()

	/**
	 * Gets the current title above the selected file list.
	 * @return The current title used.
	 */
	public String getTitle() 
	{
		return this.titleLabel.getText();
    }

	/**
	 * Sets the title above the selected file list.
	 * If this method is not called, the title defaults to "Input files:".
	 * @param newTitle The new title to use. If set to null, an empty title is displayed.
	 */	
	public void setTitle(String newTitle)
	{
		if (newTitle != null)
			this.titleLabel.setText(newTitle);
		else
			this.titleLabel.setText("");
	}

	/**
	 * Listener for a <code>AddFilesActionListener</code> event.
	 */
	private class AddFilesActionListener implements ActionListener
	{		
		/**
		 * Implements the <code>actionPerformed</code> method in the
		 * <code>ActionListener</code> interface. 
		 * Adds the files just selected to the file list
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			JFileChooser fc = null;
			try
			{
				fc = new JFileChooser(workingDirectory);
				fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fc.setMultiSelectionEnabled(true);
				
				if (fc.showDialog((Component) ev.getSource(), "Select") == JFileChooser.APPROVE_OPTION)
				{
					File[] files = fc.getSelectedFiles();
					if (files == null || files.length == 0)
						return;

					// do everything else in a background thread
					(new AddFilesWorker(MultipleFileSelectionPanel.this, files)).execute();

				} // if
			} // try
		    finally
		    {
		    	synchronized(fileListModel)
		    	{
					removeAllButton.setEnabled(fileListModel.getSize() > 0);
		    	}
		    }
		    
		} // actionPerformed()

	} // AddFilesActionListener
	
	
	/**
	 * Listener for the RemoveAllActionListener.
	 */
	private class RemoveAllActionListener implements ActionListener
	{
		/**
		 * Removes all files from the file list.
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			synchronized(fileListModel)
			{
				fileListModel.removeAllElements();
				removeAllButton.setEnabled(false);
			}
		}

	} // RemoveAllActionListener		


	/**
	 * Listener for the RemoveSelectedActionListener.
	 */
	private class RemoveSelectedActionListener implements ActionListener
	{
		/**
		 * Removes the selected files from the file list.
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			synchronized(fileListModel)
			{
				try
				{
					int iIndex = -1;
					// Each pass removes the lowest selected row. JList shifts its selection model
					// when the model removes a row, so the remaining selected rows keep pointing
					// at the same files and the loop ends once nothing is selected.
					while ((iIndex = fileList.getSelectedIndex()) >= 0)
					{
						fileListModel.removeElementAt(iIndex);
					}
				}
				finally
				{
					removeAllButton.setEnabled(fileListModel.getSize() > 0);
				}
			}
		}

	} // RemoveSelectedActionListener		
	
	
	/**
	 * Listener for the move up button action.
	 */
	private class MoveUpActionListener implements ActionListener
	{
		/**
		 * Moves the selected file up the list.
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			try
			{
				synchronized(fileListModel)
				{
					int[] iSelectedModelIndices = fileList.getSelectedIndices();
					if (iSelectedModelIndices == null)
						return;
				
					// check they're legal first
					for (int iSelected = 0; iSelected < iSelectedModelIndices.length; iSelected++)
					{
						if (iSelectedModelIndices[iSelected] <= 0)
						{
							return; // anything already at the top can't be moved
						}
					}
	
					// now move the selected entries
					for (int iSelected = 0; iSelected < iSelectedModelIndices.length; iSelected++)
					{
						int iIndex = iSelectedModelIndices[iSelected];
						Object el = fileListModel.getElementAt(iIndex);
						fileListModel.removeElementAt(iIndex);
						fileListModel.insertElementAt(el, iIndex - 1);
					}
	
					// rearrange the selection
					for (int iSelected = 0; iSelected < iSelectedModelIndices.length; iSelected++)
					{
						// The loop re-applies the whole array on every pass, but only the final
						// call matters. After it, every selected index has shifted by one,
						// matching the rows just moved.
						iSelectedModelIndices[iSelected]--;
						fileList.setSelectedIndices(iSelectedModelIndices);
					}
				} // synchronized
			}
			finally
			{
				removeAllButton.setEnabled(fileListModel.getSize() > 0);
			}
		} // actionPerformed

	} // private class MoveUpActionListener

	
	/**
	 * Listener for the move down button action.
	 */
	private class MoveDownActionListener implements ActionListener
	{
		/**
		 * Moves the selected file down the list.
		 * @param ev the event being processed.
		 */
		public void actionPerformed(ActionEvent ev)
		{
			try
			{
				synchronized(fileListModel)
				{
					int nFiles = MultipleFileSelectionPanel.this.getNFiles();
					int[] iSelectedModelIndices = fileList.getSelectedIndices();
					if (iSelectedModelIndices == null)
						return;
				
					// check they're legal first
					for (int iSelected = iSelectedModelIndices.length - 1; iSelected >= 0; iSelected--)
					{
						if (iSelectedModelIndices[iSelected] >= nFiles - 1)
						{
							return; // anything already at the bottom can't be moved
						}
					}
	
					// now move the selected entries
					for (int iSelected = iSelectedModelIndices.length - 1; iSelected >= 0; iSelected--)
					{
						int iIndex = iSelectedModelIndices[iSelected];
						Object el = fileListModel.getElementAt(iIndex);
						fileListModel.removeElementAt(iIndex);
						fileListModel.insertElementAt(el, iIndex + 1);
					}
	
					// rearrange the selection
					for (int iSelected = 0; iSelected < iSelectedModelIndices.length; iSelected++)
					{
						iSelectedModelIndices[iSelected]++;
						fileList.setSelectedIndices(iSelectedModelIndices);
					}
				}
			}
			finally
			{
				removeAllButton.setEnabled(fileListModel.getSize() > 0);
			}
		} // actionPerformed()

	} // MoveDownActionListener


	/**
	 * Gets a local preferred size for this component.
	 * @return a local preferred size.
	 */
	public Dimension getPreferredSize()
	{
		Dimension actualPrefSize = super.getPreferredSize();
		// The width is captured from the first layout, while the list is still short, and then
		// held fixed. Long filenames added later then scroll inside the list instead of widening
		// the panel, while the height still follows the layout. If that first width is 0, the
		// cached value stays 0 and the natural size is always used.
		if (preferredWidth == null)
		{
			preferredWidth = (int)actualPrefSize.getWidth();
		}
		if (preferredWidth.intValue() > 0)
		{
			return new Dimension(preferredWidth, (int)actualPrefSize.getHeight());
		}
		else
			return actualPrefSize;
	} // getPreferredSize


	/**
	 * Change to the file list - used to enable/disable buttons.
	 */
	private final class FilesListSelectionListener implements ListSelectionListener
	{
		/**
		 * Required by ListSelectionListener interface.
		 */ 
		public void valueChanged(ListSelectionEvent ev)
		{
			int[] iSelectedModelIndices = fileList.getSelectedIndices();
			// The move buttons are enabled for any non-empty selection, even one touching the top
			// or bottom row. The move handlers themselves refuse such moves.
			removeSelectedButton.setEnabled(iSelectedModelIndices != null && iSelectedModelIndices.length > 0);
			moveUpButton.setEnabled(iSelectedModelIndices != null && iSelectedModelIndices.length > 0);
			moveDownButton.setEnabled(iSelectedModelIndices != null && iSelectedModelIndices.length > 0);
		}

	} // private class FilesListSelectionListener
	
	
	/**
	 * Drop target listener for the file list, accepting dropped files or URLs.
	 */
	private final class FileListDropTargetListener extends DropTargetAdapter
	{	  
		/**
		 * The parent panel of this listener.
		 */
		private final MultipleFileSelectionPanel panel;
		
		/**
		 * Constructor for a file list drop target.
		 * @param panel the parent panel of this listener.
		 */
		FileListDropTargetListener(MultipleFileSelectionPanel panel)
	    {
			this.panel = panel;
	    }
	
		/**
		 * Implements the <code>dragEnter</code> method of the DropTargetListener interface
		 * @param ev the event that happened.
		 */
		public void dragEnter(DropTargetDragEvent ev)
		{
			ev.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		} // dragEnter()
	
		/**
		 * Implements the <code>dragOver</code> method of the DropTargetListener interface
		 * @param ev the event that happened.
		 */
		public void dragOver(DropTargetDragEvent ev)
		{
			ev.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		} // dragOver()
	
		/**
		 * Implements the <code>drop</code> method of the DropTargetListener interface
		 * @param ev the event that happened.
		 */
		public void drop(DropTargetDropEvent ev)
		{
	        boolean success = false;
			try
			{
				ev.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
		        Transferable tr = ev.getTransferable();

		        List fileList = new LinkedList();
		        try
		        {
		        	// try to get it as a string of URLs, one per line
		        	String urls = (String)tr.getTransferData(DataFlavor.stringFlavor);
		        	if (urls != null)
		        	{
		        		// read the URLs line by line
		        		BufferedReader br = new BufferedReader(new StringReader(urls));
		        		try
		        		{
		        			String line = null;
		        			while ((line = br.readLine()) != null)
		        			{
		        				// Each line must parse as a URL. A line that does not, including a
		        				// blank one, raises MalformedURLException. That is an IOException,
		        				// so the whole drop is abandoned and the finally block reports
		        				// failure. Only the decoded path part of the URL is kept.
		        				if (line != null)
		        				{
		        				    URL url = new URL(line);
		        				    String filename;
		        				    try
		        				    {
		        				    	filename = url.toURI().getPath();
		        				    }
		        				    catch (URISyntaxException e)
		        				    {
		        				    	filename = url.getFile();
		        				    }
		        				    if (filename != null && filename.length() > 0)
		        				    	fileList.add(new File(filename));
		        				}
		        			}
		        		}
		        		catch (IOException e)
		        		{
		        			success = false;
		        			return;
		        		}
		        	}
		        }
		        catch (UnsupportedFlavorException e)
		        {
		        	// see if it's a list of files
					List droppedFiles = (List) tr.getTransferData(DataFlavor.javaFileListFlavor);
					if (droppedFiles != null)
						fileList.addAll(droppedFiles);
		        }
	
	        	// The array may be empty, for example when every URL has an empty path. The worker
	        	// then adds nothing.
	        	File[] files = new File[fileList.size()];
	        	int i = 0;
	        	Iterator iter = fileList.iterator();
	        	while (iter.hasNext())
	        		files[i++] = (File)iter.next();
	        	
	        	 // do everything else in a background thread
				(new AddFilesWorker(panel, files)).execute();

				success = true;
			}
			catch (UnsupportedFlavorException e)
			{
				success = false;
			}
			catch (IOException e)
			{
				success = false;
			}
			finally
			{
				// This runs on every exit path, including the early return on a bad URL. It
				// executes before the background worker finishes, so the button state reflects the
				// list as it was at that moment; done() updates it again.
				ev.dropComplete(success);
				MultipleFileSelectionPanel.this.removeAllButton.setEnabled(MultipleFileSelectionPanel.this.fileListModel.getSize() > 0);
			}
		} // drop()

	}  // private final class FileListDropTargetListener  

	
	/**
	 * Worker class to add files to the list of selected files in the background.
	 */
	private static class AddFilesWorker
		extends SwingWorker
	{
        /**
		 * The panel to add the list of files to.
		 */
        private final MultipleFileSelectionPanel panel;
    	
		/**
		 * The objects to be added to the list of files.
		 */
	    private final File[] files;
	    
	    /**
	     * The list of files to be added to the panel list.
	     */
	    private TreeSet result = new TreeSet();
	    
	    /**
	     * The progress monitor.
	     */
	    private final IndeterminateProgressMonitor progressMonitor;
	    
	    /**
	     * Constructor.
	     * @param panel the panel to add the list of files to.
	     * @param files the files that are being added to the list of files.
	     */
	    AddFilesWorker(MultipleFileSelectionPanel panel, File[] files)
	    {
	    	// The constructor runs on the thread that creates the worker, here the event thread.
	    	// It disables the parent frame until done() re-enables it, so the frame cannot be used
	    	// while files are being collected.
	    	this.panel = panel;
	    	this.files = files;
			// set the busy cursor
			if (panel.parentFrame != null)
			{
				panel.parentFrame.setEnabled(false);
				panel.parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
			
			// create progress monitor
			this.progressMonitor = new IndeterminateProgressMonitor(panel, "Selecting files ...", "Multiple file selection");
	    }
	    
	    /**
	     * The computation to be performed - expand any subdirectories and create the list of files to be added to the panel.
	     */
	    public TreeSet doInBackground()
	    {
			try
			{
		    	for (File file:this.files)
				{
		    		// This catches SwingWorker cancellation. Cancellation from the progress
		    		// monitor arrives instead as CancelledException from collectFiles().
		    		if (this.isCancelled())
		    		{
		    			this.result = null;
		    			break;
		    		}
		    		String filePath = file.getAbsolutePath();
	
		    		result.addAll(panel.collectFiles(filePath, progressMonitor));
				} // for
			}
			catch (CancelledException ce)
			{
				// A null result makes done() add nothing, so a cancelled operation leaves the list
				// exactly as it was.
				this.result = null;
			}
	    	
	    	return this.result;
	    }
	    
	    /**
	     * Called on the event despatching thread  when the doInBackground() method exits.
	     */
	    public void done()
	    {
	    	// close progressMonitor
	    	this.progressMonitor.close();
	    	
			// remove the busy cursor
			if (panel.parentFrame != null)
			{
				panel.parentFrame.setEnabled(true);
				panel.parentFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			
	    	if (this.result != null)
	    	{
		    	synchronized(this.panel.fileListModel)
		    	{
		    		Iterator iter = this.result.iterator();
		    		while (iter.hasNext())
		    		{
		    			// Files are appended in sorted order. Duplicates are removed only within
		    			// this batch, so a path already in the list can be added again.
		    			this.panel.fileListModel.addElement((String)iter.next());
		    		}
		    		
					this.panel.removeAllButton.setEnabled(this.panel.fileListModel.getSize() > 0);
		    		// Clearing the selection fires the selection listener, which disables the
		    		// remove and move buttons.
		    		this.panel.fileList.clearSelection();
		    	}
	    	}
	    } // done
	    	    
	} // AddFilesWorker class

} // MultipleFileSelectionPanel

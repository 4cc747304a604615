package com.velsavia.apps.convert;

import com.velsavia.display.AppContext;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The window of the Converter: images and DICOMDIRs are read into a tree of patients, series and
 * acquisitions; the selected nodes are converted to the chosen format in the destination
 * directory, or loaded into the viewer.
 */
@SuppressWarnings("serial")
public class ConverterFrame extends AbstractOrganiserFrame
{
	/**
	 * The root of the tree of images read.
	 */
	final DefaultMutableTreeNode imageTree = new DefaultMutableTreeNode("All images");

	/**
	 * The directory in which converted images are written.
	 */
	File destination;

	/**
	 * The combo box gets one item per class, in this order, so its selected index is the index
	 * into this array that doIt uses.
	 */
	private final Class[] outputClasses = MultiSliceImage.getClasses();
	private final JComboBox formatBox = new JComboBox();
	private final JCheckBox anonymiseBox = new JCheckBox("Anonymise");
	private final JLabel destinationLabel = new JLabel();

	/**
	 * Creates the window.
	 *
	 * @param owner       the viewer, or null for the stand-alone Converter.
	 * @param destination the directory in which converted images are written.
	 */
	public ConverterFrame(AppContext owner, File destination)
	{
		super(owner, "DICOM Converter", destination);
		this.destination = destination;
		// The base class's root becomes the tree of images read, so both refer to one tree.
		this.rootNode = this.imageTree;
		this.tree = new JTree(this.imageTree);
		this.tree.setCellRenderer(this.cellRenderer);
		// Lets several unconnected nodes be converted in one go.
		this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		// A JTree shows its renderer's tool tips only once it is registered with the
		// ToolTipManager.
		ToolTipManager.sharedInstance().registerComponent(this.tree);
		this.treeScrollPane.setViewportView(this.tree);

		for (Class outputClass : this.outputClasses)
		{
			String name = outputClass.getSimpleName();
			try
			{
				// getCommonName is called as a static method. A class without it keeps its simple
				// name.
				name = (String) outputClass.getMethod("getCommonName").invoke((Object) null);
			}
			catch (ReflectiveOperationException e)
			{
				// keep the class name
			}
			this.formatBox.addItem(name);
			// UNC is selected when it is in the list. Otherwise the combo box keeps its first item
			// selected.
			if (outputClass == UNCImage.class)
				this.formatBox.setSelectedIndex(this.formatBox.getItemCount() - 1);
		}
		this.formatBox.setToolTipText("The format of the converted images");
		this.anonymiseBox.setToolTipText("Leave the patient details out of the converted images");

		JButton addButton = new JButton("Add Images ...");
		addButton.setToolTipText("Read image files and directories into the tree");
		addButton.addActionListener(e -> this.addImages());
		JButton dicomdirButton = new JButton("Read DICOMDIR ...");
		dicomdirButton.setToolTipText("Read the images that a DICOMDIR lists into the tree");
		dicomdirButton.addActionListener(e -> this.readDicomDir());
		JButton destinationButton = new JButton("Change ...");
		destinationButton.setToolTipText("Change the directory for the converted images");
		destinationButton.addActionListener(e -> this.chooseDestination());
		this.destinationLabel.setText(destination.getPath());

		GridBagConstrainer.constrain(this.topPanel, addButton, 0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, dicomdirButton, 1, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, new JLabel("Output format"), 2, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, this.formatBox, 3, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, this.anonymiseBox, 4, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this.topPanel, new JLabel("Destination"), 0, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 5, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, this.destinationLabel, 1, 1, 3, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 5, 0, 0, 5);
		GridBagConstrainer.constrain(this.topPanel, destinationButton, 4, 1, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 5, 0, 0, 0);

		this.doItButton.setText("Convert");
		this.doItButton.setToolTipText("Convert the selected images");
		// The retrieve button is reused to clear the tree.
		this.retrieveButton.setText("Clear");
		this.retrieveButton.setToolTipText("Remove all images from the tree");
		this.retrieveButton.addActionListener(e ->
		{
			// removeAllChildren does not notify the model, so the reload in refreshTree is what
			// shows the empty tree.
			this.imageTree.removeAllChildren();
			this.refreshTree();
		});
		this.pack();
		this.setLocationRelativeTo(null);
	}

	/**
	 * Converts the selected nodes of the tree, or loads them into the viewer.
	 */
	@Override
	public void doIt()
	{
		// getSelectionPaths returns null when nothing is selected.
		TreePath[] paths = this.tree.getSelectionPaths();
		if (paths == null || paths.length == 0)
		{
			this.showError("no images selected");
			return;
		}
		ConvertWorker worker = new ConvertWorker(this, this.owner, paths,
			this.outputClasses[this.formatBox.getSelectedIndex()], this.anonymiseBox.isSelected());
		this.addActionWorker(worker);
		this.showStatus("converting ...");
		worker.execute();
	}

	/**
	 * Asks for image files and directories and reads them into the tree.
	 */
	private void addImages()
	{
		// Opens in the working directory, not in the destination.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showDialog(this, "Read") == JFileChooser.APPROVE_OPTION)
		{
			this.showStatus("reading images ...");
			new CompileWorker(this, chooser.getSelectedFiles()).execute();
		}
	}

	/**
	 * Asks for a DICOMDIR and reads the images it lists into the tree.
	 */
	private void readDicomDir()
	{
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		if (chooser.showDialog(this, "Read") == JFileChooser.APPROVE_OPTION)
		{
			try
			{
				this.showStatus("reading DICOMDIR ...");
				// The worker's constructor may reject the chosen file, which is then shown as an
				// error and nothing is read.
				new TreeBuildWorker(this, chooser.getSelectedFile()).execute();
			}
			catch (InvalidArgumentException e)
			{
				this.showError(e.getMessage());
			}
		}
	}

	/**
	 * Asks for the directory in which to write the converted images.
	 */
	private void chooseDestination()
	{
		JFileChooser chooser = new JFileChooser(this.destination);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION)
		{
			this.destination = chooser.getSelectedFile();
			this.destinationLabel.setText(this.destination.getPath());
		}
	}

	/**
	 * Shows the tree again after nodes have been added or removed, keeping the expanded rows.
	 */
	void refreshTree()
	{
		// Called from worker threads such as CompileWorker, so the model reload and row expansion
		// are passed to the event dispatching thread.
		SwingUtilities.invokeLater(() ->
		{
			((DefaultTreeModel) this.tree.getModel()).reload();
			// The row count grows as rows expand, so every node of the tree ends up expanded.
			for (int row = 0; row < this.tree.getRowCount(); row++)
				this.tree.expandRow(row);
		});
	}
} // class ConverterFrame

package com.velsavia.apps.convert;

import com.velsavia.dicom.handler.DicomConnection;
import com.velsavia.dicom.net.AeTitleHolder;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.dicom.net.DicomServerSocket;
import com.velsavia.display.AppContext;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * A tool window that organises images in a tree of patients, series and acquisitions: a panel of
 * controls at the top, the tree, the output choice with a retrieve button, and the action buttons
 * and status at the bottom. A Configure menu sets the data directory and a log file.
 */
@SuppressWarnings("serial")
public abstract class AbstractOrganiserFrame extends ImageOrganiserFrame
{
	/**
	 * Set once the user has finished with the window.
	 */
	public boolean quitMe = false;

	/**
	 * The viewer that started this window, or null for a stand-alone tool.
	 */
	final AppContext owner;

	/**
	 * A button that retrieves or converts the selected tree nodes.
	 */
	final JButton retrieveButton = new JButton("Retrieve");

	/**
	 * The menu bar.
	 */
	final JMenuBar menuBar = new JMenuBar();

	/**
	 * The Configure menu.
	 */
	final JMenu configureMenu = new JMenu("Configure");

	/**
	 * The panel of controls above the tree.
	 */
	final JPanel topPanel = new JPanel(new GridBagLayout());

	/**
	 * The tree of images, or null before one has been built.
	 */
	JTree tree = null;

	/**
	 * The root of the tree.
	 */
	DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("All images");

	/**
	 * The renderer of the tree nodes.
	 */
	final TreeCellRenderer cellRenderer = new TreeNodeCellRenderer();

	/**
	 * The scroll pane that shows the tree.
	 */
	final JScrollPane treeScrollPane = new JScrollPane();

	/**
	 * The log file, or null for no logging.
	 */
	File logFile = null;

	/**
	 * Passes retrieved images to the viewer, or null when they are written to disk.
	 */
	DicomConnection retriever = null;

	/**
	 * The directory in which images are written.
	 */
	File dataDirectory;

	/**
	 * The results of the last query.
	 */
	final List queryResults = new ArrayList();

	/**
	 * Creates the window.
	 *
	 * @param owner         the viewer, or null.
	 * @param title         the window title.
	 * @param dataDirectory the directory in which images are written.
	 */
	AbstractOrganiserFrame(AppContext owner, String title, File dataDirectory)
	{
		// No preferences node is handed to the base class.
		super(owner, title, (Preferences) null);
		this.owner = owner;
		this.dataDirectory = dataDirectory;

		JMenuItem directoryItem = new JMenuItem("Data Directory ...");
		directoryItem.addActionListener(e -> this.chooseDataDirectory());
		this.configureMenu.add(directoryItem);
		JMenuItem logItem = new JMenuItem("Log File ...");
		logItem.addActionListener(e -> this.chooseLogFile());
		this.configureMenu.add(logItem);
		this.menuBar.add(this.configureMenu);
		this.setJMenuBar(this.menuBar);

		// Gives the tree a preferred size of 500 x 300 before pack.
		this.treeScrollPane.setPreferredSize(new java.awt.Dimension(500, 300));
		JPanel retrievePanel = new JPanel(new GridBagLayout());
		GridBagConstrainer.constrain(retrievePanel, this.outputPanel, 0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(retrievePanel, this.retrieveButton, 1, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 0, 5, 0, 5);

		Container c = this.getContentPane();
		c.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(c, this.topPanel, 0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 1.0, 0.0, 5, 5, 5, 5);
		// Only the tree's row has a vertical weight of 1.0, so all extra height goes to the tree.
		GridBagConstrainer.constrain(c, this.treeScrollPane, 0, 1, 1, 1,
			GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 5, 0, 5);
		GridBagConstrainer.constrain(c, retrievePanel, 0, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(c, this.bottomPanel, 0, 3, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.SOUTH, 1.0, 0.0, 0, 0, 0, 0);

		// whichever way the window goes away, the program waiting on quitMe may finish
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				AbstractOrganiserFrame.this.quitMe = true;
			}
		});
		// Hiding with setVisible(false) does not dispose the window, so windowClosed never fires.
		// This listener covers that case.
		this.addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentHidden(ComponentEvent e)
			{
				AbstractOrganiserFrame.this.quitMe = true;
			}
		});
	}

	/**
	 * Acts when the main button is pushed.
	 */
	@Override
	public abstract void doIt();

	/**
	 * Gets this node as a DICOM node, for the calling AE title of an Association.
	 *
	 * @return the local node, or null if this window has no valid AE title.
	 * @throws UnknownHostException if this computer's address cannot be found.
	 */
	DicomNode getLocalNode()
		throws UnknownHostException
	{
		// Only windows that implement AeTitleHolder have a local node; any other window gets null.
		if (!(this instanceof AeTitleHolder))
			return null;
		try
		{
			// Uses this computer's address and DicomServerSocket.DICOM_PORT. Failing to find the
			// address propagates as UnknownHostException rather than giving null.
			return new DicomNode("local", InetAddress.getLocalHost(), DicomServerSocket.DICOM_PORT,
				((AeTitleHolder) this).getAeTitle());
		}
		catch (InvalidArgumentException e)
		{
			// An AE title that is rejected is treated the same as having no title.
			return null;
		}
	}

	/**
	 * Asks for the directory in which to write images.
	 */
	private void chooseDataDirectory()
	{
		JFileChooser chooser = new JFileChooser(this.dataDirectory);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION)
		{
			// Only approval changes the directory; cancelling keeps the old one.
			this.dataDirectory = chooser.getSelectedFile();
			this.showStatus("data directory set to " + this.dataDirectory.getPath());
		}
	}

	/**
	 * Asks for the file to which to append the log.
	 */
	private void chooseLogFile()
	{
		// The chooser opens in the data directory.
		JFileChooser chooser = new JFileChooser(this.dataDirectory);
		if (chooser.showDialog(this, "Log to") == JFileChooser.APPROVE_OPTION)
		{
			this.logFile = chooser.getSelectedFile();
			this.showStatus("logging to " + this.logFile.getPath());
		}
		else
		{
			// Unlike chooseDataDirectory, cancelling here turns logging off.
			this.logFile = null;
			this.showStatus("logging off");
		}
	}
} // class AbstractOrganiserFrame

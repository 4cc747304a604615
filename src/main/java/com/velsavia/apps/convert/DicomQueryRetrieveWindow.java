package com.velsavia.apps.convert;

import com.velsavia.display.AppContext;
import com.velsavia.dicom.DicomDateField;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.FixedStringReader;
import com.velsavia.dicom.Uid;
import com.velsavia.dicom.handler.DicomConnection;
import com.velsavia.dicom.handler.DicomResponseHandler;
import com.velsavia.dicom.handler.DiskImageHandler;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.dicom.net.RemoteNodeListener;
import com.velsavia.dicom.net.RemoteNodeMenu;
import com.velsavia.imagetree.ImageCompiler;
import com.velsavia.imagetree.Patient;
import com.velsavia.imagetree.Series;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * A GUI window for DICOM Query/Retrieve.
 */
public final class DicomQueryRetrieveWindow extends AbstractOrganiserFrame implements DicomResponseHandler, RemoteNodeListener
{
    /**
     * The text displayed on the menu item for setting debugging options.
     */
    private static final String debugMenuText = "Debugging Options ...";
    /**
     * The text displayed on the menu item for setting the AE title.
     */
    private static final String aeTitleMenuText = "AE Title ...";

    private DicomNode remoteNode = null; // the remote node
    private final JLabel remoteNodeLabel = new JLabel();

    private String aeTitle; // AE Title of this application
    private final JTextField patientNameField = new JTextField(20); // data field for patient name
    private final JTextField patientIdField = new JTextField(10); // data field for patient ID
    private final DicomDateField birthDateField = new DicomDateField(); // data field for patient date of birth

    private DicomQueryWorker queryTask = null; // worker thread for query

    private RetrieveWorker retrieveTask = null; // worker thread for DICOM file retrieve
    private DefaultMutableTreeNode selectedStudyNode = null; // tree node of the current study
    private DefaultMutableTreeNode selectedSeriesNode = null; // tree node of the current series


    /**
     * The main constructor.
     *
     * @param owner The parent component.
     */
    public DicomQueryRetrieveWindow(final AppContext owner)
    {
        // Uses the default AE title and data directory from QueryRetrieve.
        this(owner, QueryRetrieve.storedAeTitle, QueryRetrieve.defaultDataDirectory);
    }


    /**
     * Constructor with an explicit AE title and data directory.
     *
     * @param owner         The parent component.
     * @param aeTitle       The Application Entity Title.
     * @param dataDirectory The data directory.
     */
    DicomQueryRetrieveWindow(final AppContext owner,
                             final String aeTitle,
                             final File dataDirectory)
    {
        // The superclass must be built first, since it supplies the buttons, menus, panels and
        // status text that the rest of the constructor and initComponents() use.
        super(owner,
                "DICOM Query/Retrieve",
                dataDirectory);

        // set the window icon
        this.setIconImage(Toolkit.getDefaultToolkit().createImage(DicomQueryRetrieveWindow.iconData));
        // Stored only in this window. A title from the AE title menu is also saved as the
        // "aeTitle" preference, but this constructor takes its title from the caller and does not
        // read that preference.
        this.aeTitle = aeTitle; // save for later

        this.retrieveButton.setText("Retrieve Selected");

        // build the main window
        this.initComponents();
        // Packing after initComponents() sizes the window to the finished layout before it is
        // positioned.
        this.pack();

        // position the window
        if (this.owner != null)
        {
            // put this window in the top left corner
            this.setLocation(0, 0);
        }
        else
        {
            // A null frame is passed to centreComponent, so the window is centred on its own
            // rather than over a parent.
            FrameUtils.centreComponent(this, (JFrame) null);

        }

        // select the remembered remote node
        try
        {
            // see what remote nodes are configured on the system
            final List remoteNodes = DicomNode.loadNodes();
            // With no configured nodes, none is selected and remoteNode stays null until the user
            // picks one from the remote node menu.
            if (remoteNodes != null && remoteNodes.size() > 0)
            {
                // find out which remote node is in the user preferences
                final String remoteNodeName = Preferences.userRoot()
                        .node("/com/velsavia/apps/dicom/QueryRetrieve")
                        .get("remoteNode", "");

                if (remoteNodeName != null && remoteNodeName.length() != 0)
                {
                    // The loop does not stop at the first match, so if several configured nodes
                    // share the remembered name, the last one wins.
                    for (int i = 0; i < remoteNodes.size(); i++)
                    {
                        final DicomNode node = (DicomNode) remoteNodes.get(i);
                        // Names are compared exactly and case-sensitively. When no configured node
                        // matches the remembered name, no node is selected and remoteNode stays
                        // null.
                        if (node.getName().compareTo(remoteNodeName) == 0)
                        {
                            this.setRemoteNode(node);
                        }
                    }
                }
                else
                {
                    // no remote node remembered, so use the first one
                    this.setRemoteNode((DicomNode) remoteNodes.get(0));
                }
            }
        }
        catch (InvalidArgumentException e)
        {
            // A bad configuration only reports an error; the window still opens with no remote
            // node selected.
            this.showError("corrupt remote node configuration: " + e.getMessage());
        }
    }


    /**
     * Set up the top level component.
     */
    private void initComponents()
    {
        // set up the menu bar
        // add a debug menu
        final JMenuItem debugItem = new JMenuItem(DicomQueryRetrieveWindow.debugMenuText);
        debugItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    DicomQueryRetrieveWindow.this.showDebugOptions();
                }
            }
        );
        // Both items go into the configure menu inherited from the superclass.
        this.configureMenu.add(debugItem);

        // add a menu to set the AE title
        final JMenuItem aeTitleItem = new JMenuItem(DicomQueryRetrieveWindow.aeTitleMenuText);
        aeTitleItem.addActionListener(new ActionListener()
            {
                public void actionPerformed(final ActionEvent e)
                {
                    DicomQueryRetrieveWindow.this.changeAeTitle();
                }
            }
        );
        this.configureMenu.add(aeTitleItem);

        // add the remote node menu
        final RemoteNodeMenu windowMenu = new RemoteNodeMenu(this);
        // The menu is given this window, which is a RemoteNodeListener, so a choice made in it
        // arrives through setRemoteNode().
        this.menuBar.add(windowMenu);

        // set up the main buttons
        if (this.owner != null)
        {
            this.doneButton.setText("Done");
            this.doneButton.setToolTipText("Finish with DICOM Query/Retrieve");
        }
        else
        {
            this.doneButton.setText("Exit");
            this.doneButton.setToolTipText("Exit DICOM Query/Retrieve");
        }
        this.patientNameField.setToolTipText("Enter a Patient name query string");
        this.patientIdField.setToolTipText("Enter a Patient ID query string");
        this.birthDateField.setToolTipText("Enter a Patient Birth Date query string");

        this.doItButton.setText("Query");
        this.doItButton.setToolTipText("Query the remote DICOM server");
        // This replaces the tooltip set just above for both the "Done" and "Exit" cases, so that
        // branch only decides the button text.
        this.doneButton.setToolTipText("Finish with Query/Retrieve");

        final JLabel patientNameLabel = new JLabel("Patient Name");
        final JLabel patientIdLabel = new JLabel("Patient ID");
        final JLabel birthDateLabel = new JLabel("Birth Date");
        this.remoteNodeLabel.setToolTipText("Shows the current selected remote node");

        // Stays disabled until a tree selection or a change of result option shows that something
        // can be retrieved.
        this.retrieveButton.setEnabled(false);
        this.retrieveButton.setMargin(new Insets(0, 0, 0, 0));
        this.retrieveButton.setToolTipText("Click to retrieve all the selected scans");

        // Column 0 holds the labels with 5 units of right inset. Column 1 holds the fields, which
        // take all the extra width (weightx 1.0). The Query button sits alone in column 2 of row
        // 0.
        GridBagConstrainer.constrain(this.topPanel,
                new JLabel("Remote node: "),
                0,
                0,
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.0,
                0.0,
                0,
                0,
                0,
                5);

        GridBagConstrainer.constrain(this.topPanel,
                this.remoteNodeLabel,
                1,
                0,
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST,
                1.0,
                0.0,
                0,
                0,
                0,
                0);

        GridBagConstrainer.constrain(this.topPanel,
                patientNameLabel,
                0,
                1,
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.0,
                0.0,
                0,
                0,
                0,
                5);

        GridBagConstrainer.constrain(this.topPanel,
                this.patientNameField,
                1,
                1,
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST,
                1.0,
                0.0,
                0,
                0,
                0,
                0);

        GridBagConstrainer.constrain(this.topPanel,
                patientIdLabel,
                0,
                2,
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.0,
                0.0,
                0,
                0,
                0,
                5);

        GridBagConstrainer.constrain(this.topPanel,
                this.patientIdField,
                1,
                2,
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST,
                1.0,
                0.0,
                0,
                0,
                0,
                0);

        GridBagConstrainer.constrain(this.topPanel,
                birthDateLabel,
                0,
                3,
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.NORTHWEST,
                0.0,
                0.0,
                0,
                0,
                0,
                5);

        GridBagConstrainer.constrain(this.topPanel,
                this.birthDateField,
                1,
                3,
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.NORTHWEST,
                1.0,
                0.0,
                0,
                0,
                0,
                0);

        // Anchored NORTHEAST in row 0, so the Query button stays beside the remote node name
        // rather than stretching.
        GridBagConstrainer.constrain(this.topPanel,
                this.doItButton,
                2,
                0,
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.NORTHEAST,
                0.0,
                0.0,
                0,
                0,
                0,
                0);

        // listener to enable the 'Retrieve Selected' button
        final RetrieveButtonStateListener buttonStateListener = new RetrieveButtonStateListener();
        // Switching between saving to disk and loading the result changes how many series may be
        // retrieved, so the enabled state of the Retrieve button has to be checked again.
        this.saveToDiskButton.addActionListener(buttonStateListener);
        this.loadResultButton.addActionListener(buttonStateListener);

        this.retrieveButton.addActionListener(new RetrieveSelectedListener());
    } // initComponents()


    /**
     * Show a final status message.
     *
     * @param message Status message to display.
     */
    @Override
    public void showStatus(final String message)
    {
        if (message != null)
        {
            // Every status message gets the "Q/R: " prefix. A null message leaves only the prefix.
            this.statusText.setText("Q/R: " + message);
        }
        else
        {
            this.statusText.setText("Q/R: ");
        }
    } // showStatus()


    /**
     * Acts when the 'Do It' button is pushed.
     */
    @Override
    public void doIt()
    {

        try
        {
            // These are cleared so that reportResults() only looks at nodes added by this query.
            this.selectedStudyNode = null;
            this.selectedSeriesNode = null;
            try
            {
                // Only one query may run at a time. A finished worker is replaced rather than
                // reused.
                if (this.queryTask == null || this.queryTask.isDone())
                {
                    // The worker is created before the tree is replaced. If its constructor
                    // throws, for example on an unknown host or a bad birth date, the previous
                    // tree and results stay shown.
                    this.queryTask = new DicomQueryWorker(this);

                    // create a JTree for the image information
                    this.rootNode = new DefaultMutableTreeNode("All studies");
                    this.tree = new JTree(this.rootNode);
                    this.retrieveButton.setEnabled(false);
                    ToolTipManager.sharedInstance().registerComponent(this.tree);
                    this.tree.setCellRenderer(this.cellRenderer);

                    this.tree.addMouseListener(new TreeMouseListener(this.tree));

                    // The synthetic root is hidden, so studies appear as top-level rows.
                    this.tree.setRootVisible(false);
                    this.treeScrollPane.setViewportView(tree);
                    this.queryTask.execute();
                    this.showStatus("query in progress ...");
                }
                else
                {
                    JOptionPane.showMessageDialog(this,
                            "A query is already in progress.",
                            "Query Not Possible",
                            JOptionPane.WARNING_MESSAGE);
                }
            }
            catch (InvalidArgumentException e)
            {
                this.showError(e.getMessage());
                // This return is the last statement of the method, so it changes nothing.
                return;
            }
        }
        catch (DicomException dicomException)
        {
            // A DicomException reaching here is reported as a birth date problem, since
            // getBirthDate() is the one method in this class that throws it.
            this.showError("invalid birth date: " + dicomException.getMessage());
        }
        catch (UnknownHostException e)
        {
            this.showError("unknown host \"" + e.getMessage() + "\"");
        }
    } // doIt()


    /**
     * Method to respond to a FIND response from a remote DICOM server.
     *
     * @param object The DICOM object containing the response.
     */
    @Override
    public void handleFindResponse(final DicomObject object)
    {
        /* It's easiest in this case to just check for different levels,
                   then call the appropriate method. */
        final DicomElement levelElement = object.getElement(DicomTag.queryRetrieveLevel);
        // A response without this element is rejected instead of being guessed as a study or a
        // series.
        if (levelElement != null)
        {
            // Compared ignoring case after trimming, so "study " and "STUDY" are treated the same.
            final String level = levelElement.getString().trim(); // remove trailing blanks

            if (level.compareToIgnoreCase("STUDY") == 0)
            {
                this.addStudy(object);
            }
            else if (level.compareToIgnoreCase("SERIES") == 0)
            {
                this.addSeries(object);
            }
            else
            {
                this.showError("cannot handle a FIND response at the level of \"" + level + "\"");
            }
        }
        else
        {
            this.showError("response level is not present in FIND response");
        }
    } // handleFindResponse()


    /**
     * Adds some information to the tree of images.
     *
     * @param object The FIND response object.
     */
    public void addStudy(final DicomObject object)
    {
        // Remembers the most recently added node so reportResults() can find its parent and count
        // the studies under it.
        this.selectedStudyNode = this.createStudyNode(object);
    } // addStudy()


    /**
     * Adds some information to the tree of images.
     *
     * @param object The FIND response object.
     */
    public void addSeries(final DicomObject object)
    {
        // Remembers the most recently added series so reportResults() can count its siblings.
        this.selectedSeriesNode = this.createSeriesNode(object);
    } // addSeries()


    /**
     * Adds a study node to the tree of images for this scan.
     *
     * @param object The FIND response object
     * @return The TreeNode corresponding to the study, even if just created.
     */
    private DefaultMutableTreeNode createStudyNode(final DicomObject object)
    {
        // get the study information
        final Patient studyInfo = new Patient(object);

        // now add a node for this info
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(studyInfo);
        // The node returned by addNode is used, not necessarily the new one, so a repeated
        // response comes back as the existing node (see the @return note).
        return ImageCompiler.insertSorted(this.rootNode, node);
    } // createStudyNode()


    /**
     * Creates a study and series node in the tree.
     *
     * @param object The FIND response object
     * @return The TreeNode corresponding to the series.
     */
    private DefaultMutableTreeNode createSeriesNode(final DicomObject object)
    {
        // first ensure the study is present
        final DefaultMutableTreeNode studyNode = this.createStudyNode(object);

        // If no study node comes back, the series is dropped and null is returned.
        if (studyNode != null)
        {
            // now add a node for the series
            final Series series = new Series(object);

            return ImageCompiler.insertSorted(studyNode, new DefaultMutableTreeNode(series));
        }

        // no study node
        return (DefaultMutableTreeNode) null;
    } // createSeriesNode()


    /**
     * Updates the state of the 'Retrieve Selected' button when the result option changes.
     */
    private final class RetrieveButtonStateListener implements ActionListener
    {
        public void actionPerformed(final ActionEvent e)
        {
            // Standalone or save-to-disk mode allows any number of series. Loading into the
            // running application allows exactly one.
            if (DicomQueryRetrieveWindow.this.owner == null
                    || DicomQueryRetrieveWindow.this.saveToDiskButton.isSelected())
            {
                // Only series count as selected, so a selection of studies alone leaves this
                // button disabled.
                DicomQueryRetrieveWindow.this.retrieveButton.setEnabled(DicomQueryRetrieveWindow.this.countSelectedStudies() > 0);
            }
            else
            {
                DicomQueryRetrieveWindow.this.retrieveButton.setEnabled(DicomQueryRetrieveWindow.this.countSelectedStudies() == 1);
            }
        } // actionPerformed()

    } // private class RetrieveButtonStateListener


    /**
     * Acts when a tree node is clicked.
     */
    private final class TreeMouseListener implements MouseListener
    {

        private final JTree tree;

        /**
         * Construct the object.
         *
         * @param tree the tree that is to be listened to.
         */
        TreeMouseListener(final JTree tree)
        {
            super();
            this.tree = tree;
        }


        public void mouseReleased(MouseEvent e)
        {
        }


        public void mouseClicked(MouseEvent e)
        {
        }


        public void mousePressed(final MouseEvent e)
        {
            // The listener stays attached only to the tree it was built for. Each query builds a
            // new tree with a new listener.
            if (this.tree == null)
            {
                return;
            }

            // Both are taken at the same point, so a row other than -1 means selPath is not null.
            int selRow = this.tree.getRowForLocation(e.getX(), e.getY());
            TreePath selPath = this.tree.getPathForLocation(e.getX(), e.getY());
            if (selRow != -1)
            {
                final DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode) selPath.getLastPathComponent();
                // The enabled state of the Retrieve button is updated on every press, before any
                // double-click handling, using the same rule as RetrieveButtonStateListener.
                if (DicomQueryRetrieveWindow.this.owner == null
                        || DicomQueryRetrieveWindow.this.saveToDiskButton.isSelected())
                {
                    DicomQueryRetrieveWindow.this.retrieveButton.setEnabled(DicomQueryRetrieveWindow.this.countSelectedStudies() > 0);
                }
                else
                {
                    DicomQueryRetrieveWindow.this.retrieveButton.setEnabled(DicomQueryRetrieveWindow.this.countSelectedStudies() == 1);
                }

                // The second press of a double click is what acts. A single press only updates the
                // button state.
                if (e.getClickCount() == 2)
                {
                    // it's a double click
                    final Object object = node.getUserObject();
                    if (object instanceof Series) // series object
                    {
                        final Series series = (Series) object;

                        try
                        {
                            // Only one retrieve may run at a time. The retriever is replaced only
                            // when a new retrieve can start.
                            if (DicomQueryRetrieveWindow.this.retrieveTask == null || DicomQueryRetrieveWindow.this.retrieveTask.isDone())
                            {
                                // Loading into the application needs a connection that can pass images
                                // back to it. Saving to disk uses a null retriever, and
                                // handleRetrievedImage() then writes files itself.
                                if (DicomQueryRetrieveWindow.this.owner != null
                                        && !DicomQueryRetrieveWindow.this.saveToDiskButton.isSelected())
                                {
                                    PrintStream logPrintStream = null;
                                    if (DicomQueryRetrieveWindow.this.logFile != null)
                                    {
                                        try
                                        {
                                            // Opened in append mode, so earlier log content is kept.
                                            // If opening fails, logging is turned off and the retrieve
                                            // still goes ahead.
                                            logPrintStream = new PrintStream(new FileOutputStream(DicomQueryRetrieveWindow.this.logFile,
                                                    true)); // true => append
                                        }
                                        catch (IOException ex)
                                        {
                                            DicomQueryRetrieveWindow.this.showError("could not write to log file; logging disabled");
                                        }
                                    }

                                    DicomQueryRetrieveWindow.this.retriever = new DicomConnection(DicomQueryRetrieveWindow.this.owner, logPrintStream);
                                }
                                else
                                {
                                    DicomQueryRetrieveWindow.this.retriever = null; // so it saves to the data directory
                                }

                                DicomQueryRetrieveWindow.this.retrieveTask = new RetrieveWorker(DicomQueryRetrieveWindow.this,
                                        series);
                                DicomQueryRetrieveWindow.this.retrieveTask.execute();
                            }
                            else
                            {
                                JOptionPane.showMessageDialog(DicomQueryRetrieveWindow.this,
                                        "An image retrieve is already in progress.",
                                        "Retrieve Not Possible",
                                        JOptionPane.WARNING_MESSAGE);
                            }
                        }
                        catch (UnknownHostException ex)
                        {
                            DicomQueryRetrieveWindow.this.showError("unknown host \"" + ex.getMessage() + "\"");
                        }
                        catch (InvalidArgumentException ex)
                        {
                            DicomQueryRetrieveWindow.this.showError(ex.getMessage());
                        }
                    }
                    else if (object instanceof Patient) // study object
                    {
                        final Patient studyInfo = (Patient) object;

                        // A study with no series children is queried for its series. A study that
                        // already has them is collapsed by removing the children.
                        if (node.getChildCount() == 0)
                        {
                            // no series present, try and read them from the remote host
                            try
                            {
                                DicomQueryRetrieveWindow.this.selectedStudyNode = null;
                                DicomQueryRetrieveWindow.this.selectedSeriesNode = null;
                                try
                                {
                                    if (DicomQueryRetrieveWindow.this.queryTask == null || DicomQueryRetrieveWindow.this.queryTask.isDone())
                                    {
                                        DicomQueryRetrieveWindow.this.queryTask = new DicomQueryWorker(DicomQueryRetrieveWindow.this,
                                                studyInfo);
                                        DicomQueryRetrieveWindow.this.queryTask.execute();
                                        DicomQueryRetrieveWindow.this.showStatus("query in progress ...");
                                        // Returns at once after starting the series query,
                                        // skipping the rest of this handler.
                                        return;
                                    }
                                    else
                                    {
                                        JOptionPane.showMessageDialog(DicomQueryRetrieveWindow.this,
                                                "A query is already in progress",
                                                "Query Not Possible",
                                                JOptionPane.WARNING_MESSAGE);
                                    }
                                }
                                catch (InvalidArgumentException ex)
                                {
                                    DicomQueryRetrieveWindow.this.showError(ex.getMessage());
                                }
                            }
                            catch (UnknownHostException ex)
                            {
                                DicomQueryRetrieveWindow.this.showError("unknown host \"" + ex.getMessage() + "\"");
                            }
                        }
                        else
                        {
                            // collapse the nodes
                            node.removeAllChildren();
                        }
                    }
                } // if ( e.getClickCount() == 2 )
            } // if (selRow != -1)
        } // mousePressed()


        public void mouseEntered(final MouseEvent e)
        {
        }


        public void mouseExited(final MouseEvent e)
        {
        }

    } // private class TreeMouseListener


    /**
     * Acts when the 'Retrieve Selected' button is clicked.
     */
    private final class RetrieveSelectedListener implements ActionListener
    {

        public void actionPerformed(final ActionEvent e)
        {
            if (DicomQueryRetrieveWindow.this.tree != null)
            {
                final TreePath[] selectedPaths = DicomQueryRetrieveWindow.this.tree.getSelectionPaths();
                if (selectedPaths != null)
                {
                    // make list of series + studies (can't have both a study and its series in the list)
                    List studies = new LinkedList();
                    Series selectedSeries = null;
                    for (int i = 0; i < selectedPaths.length; i++)
                    {
                        final Object[] path = selectedPaths[i].getPath();
                        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path[path.length - 1];
                        final Object userObject = node.getUserObject();
                        if (userObject instanceof Series)
                        {
                            if (selectedSeries == null)
                            {
                                selectedSeries = (Series) userObject;
                            }
                            // check that we don't already have this one in a parent study
                            final Object parentUserObject = ((DefaultMutableTreeNode) path[path.length - 2]).getUserObject();
                            // A series selected along with its study is treated as covered by the
                            // study.
                            if (!studies.contains(parentUserObject))
                            {
                                studies.add((Series) userObject);
                            }
                        }
                        else if (userObject instanceof Patient)
                        {
                            studies.add((Patient) userObject);
                        }
                    }

                    try
                    {
                        if (DicomQueryRetrieveWindow.this.retrieveTask == null || DicomQueryRetrieveWindow.this.retrieveTask.isDone())
                        {
                            if (DicomQueryRetrieveWindow.this.owner != null
                                    && !DicomQueryRetrieveWindow.this.saveToDiskButton.isSelected())
                            {
                                PrintStream logPrintStream = null;
                                if (DicomQueryRetrieveWindow.this.logFile != null)
                                {
                                    try
                                    {
                                        logPrintStream = new PrintStream(new FileOutputStream(DicomQueryRetrieveWindow.this.logFile,
                                                true)); // true => append
                                    }
                                    catch (IOException ex)
                                    {
                                        DicomQueryRetrieveWindow.this.showError("could not write to log file; logging disabled");
                                    }
                                }

                                DicomQueryRetrieveWindow.this.retriever = new DicomConnection(DicomQueryRetrieveWindow.this.owner, logPrintStream);
                                // When loading into the application, only the first selected series
                                // is retrieved. The button is enabled only when exactly one series
                                // is selected.
                                DicomQueryRetrieveWindow.this.retrieveTask = new RetrieveWorker(DicomQueryRetrieveWindow.this,
                                        selectedSeries);
                            }
                            else
                            {
                                DicomQueryRetrieveWindow.this.retriever = null; // so it saves to the data directory
                                // Saving to disk retrieves every collected study and series in one
                                // worker.
                                DicomQueryRetrieveWindow.this.retrieveTask = new RetrieveWorker(DicomQueryRetrieveWindow.this, studies);
                            }

                            DicomQueryRetrieveWindow.this.retrieveTask.execute();
                        }
                        else
                        {
                            JOptionPane.showMessageDialog(DicomQueryRetrieveWindow.this,
                                    "An image retrieve is already in progress.",
                                    "Retrieve Not Possible",
                                    JOptionPane.WARNING_MESSAGE);
                        }

                    }
                    catch (UnknownHostException ex)
                    {
                        DicomQueryRetrieveWindow.this.showError("unknown host \"" + ex.getMessage() + "\"");
                    }
                    catch (InvalidArgumentException ex)
                    {
                        DicomQueryRetrieveWindow.this.showError(ex.getMessage());
                    }
                }
                else // nothing selected
                {
                    DicomQueryRetrieveWindow.this.showStatus("no images selected");
                }
            }
            else // nothing selected
            {
                DicomQueryRetrieveWindow.this.showStatus("no images selected");
            }

        } // actionPerformed()

    } // private class RetrieveSelectedListener


    /**
     * Gets the Patient's Name from the window.
     *
     * @return the Patient's Name.
     */
    String getPatientName()
    {
        // Leading and trailing spaces are removed before the value is used in a query.
        return this.patientNameField.getText().trim();
    } // getPatientName()


    /**
     * Gets the Patient ID from the window.
     *
     * @return the Patient ID.
     */
    String getPatientId()
    {
        return this.patientIdField.getText().trim();
    } // getPatientId()


    /**
     * Gets the Birth Date from the window.
     *
     * @return the Birth Date.
     */
    String getBirthDate() throws DicomException
    {
        // May throw DicomException when the text is not a valid date; doIt() reports this as an
        // invalid birth date.
        return this.birthDateField.getDateString();
    } // getBirthDate()


    /**
     * Handles a retrieved image from the remote node.
     *
     * @param object      the object to display.
     * @param bytes       the DICOM stream containing the object.
     * @param sopClassUid the SOP class for this object.
     */
    @Override
    public void handleRetrievedImage(DicomObject object, ByteArrayOutputStream bytes, Uid sopClassUid)
    {
        try
        {
            // Must use the same test as the retrieve code that set retriever to null for this
            // mode, or retriever is dereferenced while null.
            if (DicomQueryRetrieveWindow.this.owner == null    // if stand alone
                    || DicomQueryRetrieveWindow.this.saveToDiskButton.isSelected())
            {
                PrintStream logPrintStream = null;
                if (DicomQueryRetrieveWindow.this.logFile != null)
                {
                    try
                    {
                        logPrintStream = new PrintStream(new FileOutputStream(DicomQueryRetrieveWindow.this.logFile,
                                true)); // true => append
                    }
                    catch (IOException ex)
                    {
                        DicomQueryRetrieveWindow.this.showError("could not write to log file; logging disabled");
                    }
                }

                // A new handler and log stream are created for every retrieved image, and each
                // writes into dataDirectory.
                DiskImageHandler handler = new DiskImageHandler(this.dataDirectory, logPrintStream);

                handler.handleImage(object,
                        bytes,
                        sopClassUid);
            }
            else
            {
                // Relies on retriever having been set to a DicomConnection by the retrieve code
                // for this mode.
                this.retriever.handleImage(object,
                        bytes,
                        sopClassUid);

            }
        }
        catch (DicomSocketException e)
        {
            // Errors are reported for each image and do not stop later images arriving.
            this.showError(e.getMessage() + " when retrieving image");
        }
        catch (IOException e)
        {
            this.showError(e.getMessage() + " when retrieving image");
        }
    } // handleRetrievedImage()


    /**
     * Method to respond to a dicom MOVE response from a remote node; not yet implemented.
     *
     * @param object the decoded dicom object.
     * @param bytes  the byte array that the dicom message was in.
     */
    @Override
    public void handleMoveResponse(DicomObject object, ByteArrayOutputStream bytes, Uid sopClassUid)
    {
        // Move responses are only noted on standard error. No image is stored or shown.
        System.err.println("C-MOVE-RSP is not implemented");
    } // handleMoveResponse()


    /**
     * Method to report the results of a FIND.
     */
    void reportResults()
    {
        // Study results take priority. The series count is shown only when no study was added
        // during the query.
        if (this.selectedStudyNode != null)
        {
            this.reportStudiesFound();
        }
        else if (this.selectedSeriesNode != null)
        {
            this.reportSeriesFound();
        }
    } // reportResults()


    /**
     * Show how many studies found.
     */
    void reportStudiesFound()
    {
        // find the parent node of the selected study
        final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) this.selectedStudyNode.getParent();
        if (parentNode != null)
        {
            // expand the JTree so we can see our latest find
            final TreePath path = new TreePath(parentNode.getPath());
            this.tree.expandPath(path);
            final int rowNumber = this.tree.getRowForPath(path);
            // Scrolls one row past the parent so the newest part of the expanded results is
            // brought into view.
            this.tree.scrollRowToVisible(rowNumber + 1);

            // The study count is the number of children of the parent, which is every study in the
            // tree, not only those from this query.
            final int numStudies = parentNode.getChildCount();
            // this works because of the invisible root node
            if (numStudies == 1)
            {
                this.showStatus(Integer.toString(numStudies) + " study found");
            }
            else
            {
                this.showStatus(Integer.toString(numStudies) + " studies found");
            }

        }
    } // reportStudiesFound()


    /**
     * Show how many series found.
     */
    void reportSeriesFound()
    {
        // find the parent node of the selected series
        final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) this.selectedSeriesNode.getParent();
        if (parentNode != null)
        {
            // expand the JTree so we can see our latest find
            final TreePath path = new TreePath(parentNode.getPath());
            this.tree.expandPath(path);
            // Counts every series under the study, including any added before.
            this.showStatus(Integer.toString(parentNode.getChildCount()) + " series found");
        }
    } // reportSeriesFound()


    /**
     * Counts the number of selected studies.
     *
     * @return the number of selected studies to be retrieved (i.e. all selected series).
     */
    private int countSelectedStudies()
    {
        int count = 0;

        if (this.tree != null)
        {
            final TreePath[] selectedPaths = this.tree.getSelectionPaths();
            // nothing is selected
            if (selectedPaths != null)
            {
                for (TreePath selectedPath : selectedPaths)
                {
                    final DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
                    // Only Series nodes are counted, despite the method's name. Studies and the
                    // root are ignored.
                    if (node.getUserObject() instanceof Series)
                    {
                        count++;
                    }
                }
            }
        }

        return count;
    } // countSelectedStudies()


    /**
     * Sets the remote node associated with the current window.
     *
     * @param node the remote node to set.
     */
    @Override
    public void setRemoteNode(final DicomNode node)
    {
        // Stores the node, shows its name and saves that name as the "remoteNode" preference, so
        // the next window opened selects the same node.
        this.remoteNode = node;
        // Dereferences node with no null check, so a null argument throws before the label or the
        // stored preference changes.
        this.remoteNodeLabel.setText(this.remoteNode.getName());
        // remember what was chosen in the user preferences
        Preferences.userRoot().node("/com/velsavia/apps/dicom/QueryRetrieve")
                .put("remoteNode", this.remoteNode.getName());
    } // setRemoteNode()


    /**
     * Finds out the current remote node, if any, for the Q/R window.
     *
     * @return the remote node, or null if none selected.
     */
    public DicomNode getRemoteNode()
    {
        return this.remoteNode;
    } // getRemoteNode()


    /**
     * Finds out the current AE Title of this application.
     *
     * @return the AE Title
     */
    @Override
    public String getAeTitle()
    {
        return this.aeTitle;
    } // getAeTitle()


    /**
     * Asks the user for a new AE title for this application.
     */
    private void changeAeTitle()
    {
        // showInputDialog returns null on cancel or close, and an empty string on OK with nothing
        // typed.
        final String newTitle = JOptionPane.showInputDialog(this,
                "Enter new AE title (current: \"" + this.aeTitle + "\"):");
        if (newTitle != null)
        {
            // hit OK (or similar)
            if (newTitle.length() == 0)
            {
                this.showError("invalid AE title");
            }
            else if (newTitle.length() > 16)
            {
                this.showError("invalid AE title (max. 16 characters)");
            }
            else
            {
                // The new title applies to this window and is saved as the "aeTitle" preference.
                this.aeTitle = newTitle; // set the new AE title
                // save the preference
                Preferences.userRoot().node("/com/velsavia/apps/dicom/QueryRetrieve").put("aeTitle", newTitle);
                this.showStatus("AE title set to " + newTitle);
            }
        }
        else
        {
            // hit cancel/close
            this.showStatus("cancelled");
        }
    } // changeAeTitle()


    /**
     * Display the images selected from the tree.
     */
    void displayImage()
    {
        // The retriever is null in save-to-disk mode and before any retrieve, so there is nothing
        // to display then.
        if (this.retriever == null)
        {
            this.showError("cannot display image - no handler");
        }
        else
        {
            this.retriever.displayImages();
        }
    } // displayImage()


    /**
     * Shows the debugging options dialog.
     */
    void showDebugOptions()
    {
        new FixedStringReader(this).setVisible(true);
    } // showDebugOptions()


    /**
     * Shows a message reporting how many sub-operations failed.
     *
     * @param numFailures how many sub-operations failed.
     */
    @Override
    public void reportSubOperationsFailed(final int numFailures)
    {
        // Counts of zero or less are reported without change.
        this.showError(Integer.toString(numFailures) + " sub-operations failed");
    } // reportSubOperationsFailed()


    // -----------------------------------------------------------

    /**
     * Encoded icon data for the Q/R window.
     */
    private static final byte[] iconData = {
            (byte) 0x47, (byte) 0x49, (byte) 0x46, (byte) 0x38, (byte) 0x39, (byte) 0x61, (byte) 0x40, (byte) 0x00, (byte) 0x40, (byte) 0x00, (byte) 0xC2, (byte) 0x00,
            (byte) 0x00, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xBF, (byte) 0x0F, (byte) 0x0F, (byte) 0x4F, (byte) 0x00, (byte) 0x06, (byte) 0xB7, (byte) 0xB3,
            (byte) 0xB3, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0xFE, (byte) 0xFE, (byte) 0xFE, (byte) 0xAF, (byte) 0x7C, (byte) 0x80, (byte) 0x4F, (byte) 0x00,
            (byte) 0x06, (byte) 0x21, (byte) 0xFE, (byte) 0x15, (byte) 0x43, (byte) 0x72, (byte) 0x65, (byte) 0x61, (byte) 0x74, (byte) 0x65, (byte) 0x64, (byte) 0x20,
            (byte) 0x77, (byte) 0x69, (byte) 0x74, (byte) 0x68, (byte) 0x20, (byte) 0x54, (byte) 0x68, (byte) 0x65, (byte) 0x20, (byte) 0x47, (byte) 0x49, (byte) 0x4D,
            (byte) 0x50, (byte) 0x00, (byte) 0x2C, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x40, (byte) 0x00, (byte) 0x40, (byte) 0x00, (byte) 0x00,
            (byte) 0x03, (byte) 0xFE, (byte) 0x08, (byte) 0xBA, (byte) 0xDC, (byte) 0xFE, (byte) 0x30, (byte) 0xCA, (byte) 0x49, (byte) 0xAB, (byte) 0xBD, (byte) 0x38,
            (byte) 0xEB, (byte) 0xCD, (byte) 0xBB, (byte) 0xFF, (byte) 0x60, (byte) 0x28, (byte) 0x8E, (byte) 0x64, (byte) 0xC9, (byte) 0x05, (byte) 0x68, (byte) 0x1A,
            (byte) 0x98, (byte) 0x8D, (byte) 0x9A, (byte) 0x5E, (byte) 0x2E, (byte) 0x4A, (byte) 0x0A, (byte) 0x4E, (byte) 0xBC, (byte) 0x5A, (byte) 0xF6, (byte) 0xA0,
            (byte) 0x87, (byte) 0x02, (byte) 0xCD, (byte) 0xE4, (byte) 0xBB, (byte) 0x09, (byte) 0x70, (byte) 0xC0, (byte) 0x23, (byte) 0xD0, (byte) 0x0A, (byte) 0x8A,
            (byte) 0x21, (byte) 0x45, (byte) 0x09, (byte) 0x12, (byte) 0x10, (byte) 0x8C, (byte) 0x0B, (byte) 0xA6, (byte) 0x44, (byte) 0xD9, (byte) 0xAB, (byte) 0x5A,
            (byte) 0xAF, (byte) 0xD8, (byte) 0xEB, (byte) 0x13, (byte) 0x0A, (byte) 0x90, (byte) 0x46, (byte) 0xA8, (byte) 0xD9, (byte) 0xB0, (byte) 0x78, (byte) 0x0B,
            (byte) 0xF5, (byte) 0x42, (byte) 0x94, (byte) 0xE4, (byte) 0xB4, (byte) 0x7A, (byte) 0xCD, (byte) 0x16, (byte) 0x98, (byte) 0x1F, (byte) 0x68, (byte) 0xB6,
            (byte) 0x7C, (byte) 0xBE, (byte) 0x75, (byte) 0xBB, (byte) 0x74, (byte) 0x44, (byte) 0x61, (byte) 0x0C, (byte) 0x0F, (byte) 0xA0, (byte) 0xFB, (byte) 0xDB,
            (byte) 0x76, (byte) 0x29, (byte) 0x7C, (byte) 0x7A, (byte) 0x77, (byte) 0x3B, (byte) 0x7F, (byte) 0x87, (byte) 0x64, (byte) 0x81, (byte) 0x82, (byte) 0x41,
            (byte) 0x53, (byte) 0x7B, (byte) 0x86, (byte) 0x88, (byte) 0x87, (byte) 0x8A, (byte) 0x8B, (byte) 0x79, (byte) 0x8D, (byte) 0x85, (byte) 0x44, (byte) 0x06,
            (byte) 0x98, (byte) 0x99, (byte) 0x9A, (byte) 0x9B, (byte) 0x9C, (byte) 0x99, (byte) 0x4E, (byte) 0x75, (byte) 0x06, (byte) 0x6F, (byte) 0x35, (byte) 0x8E,
            (byte) 0x97, (byte) 0x9D, (byte) 0xA6, (byte) 0xA6, (byte) 0x9F, (byte) 0x46, (byte) 0x06, (byte) 0x5D, (byte) 0xA4, (byte) 0x4B, (byte) 0xAD, (byte) 0x4D,
            (byte) 0x4F, (byte) 0x02, (byte) 0xAB, (byte) 0xAC, (byte) 0x96, (byte) 0xAE, (byte) 0xB5, (byte) 0xB0, (byte) 0xB2, (byte) 0x51, (byte) 0xAF, (byte) 0x95,
            (byte) 0x2A, (byte) 0x83, (byte) 0x1F, (byte) 0x3D, (byte) 0xB3, (byte) 0x49, (byte) 0xBB, (byte) 0x5F, (byte) 0xC3, (byte) 0x1D, (byte) 0xB9, (byte) 0x3F,
            (byte) 0xC5, (byte) 0x70, (byte) 0xC9, (byte) 0x1B, (byte) 0xC1, (byte) 0xBA, (byte) 0xB7, (byte) 0xBC, (byte) 0x93, (byte) 0x2C, (byte) 0xB4, (byte) 0xBD,
            (byte) 0x8C, (byte) 0xC4, (byte) 0xCF, (byte) 0x25, (byte) 0xA2, (byte) 0x2D, (byte) 0xCB, (byte) 0x21, (byte) 0xD9, (byte) 0xC8, (byte) 0xD7, (byte) 0x24,
            (byte) 0xDD, (byte) 0xCE, (byte) 0xD4, (byte) 0x94, (byte) 0xD8, (byte) 0xDB, (byte) 0xDE, (byte) 0xE3, (byte) 0xD2, (byte) 0xE1, (byte) 0xC2, (byte) 0xDF,
            (byte) 0x23, (byte) 0xEA, (byte) 0xD3, (byte) 0xD1, (byte) 0x2C, (byte) 0xEE, (byte) 0xEE, (byte) 0x27, (byte) 0xE6, (byte) 0xE2, (byte) 0xF0, (byte) 0x26,
            (byte) 0xF2, (byte) 0xF5, (byte) 0x1E, (byte) 0xF9, (byte) 0xEC, (byte) 0x22, (byte) 0xFC, (byte) 0xE8, (byte) 0xF1, (byte) 0xF4, (byte) 0xBD, (byte) 0x43,
            (byte) 0xE1, (byte) 0x4B, (byte) 0x81, (byte) 0x0F, (byte) 0x10, (byte) 0xFF, (byte) 0xEE, (byte) 0x01, (byte) 0xE8, (byte) 0xE1, (byte) 0x4F, (byte) 0xA0,
            (byte) 0x94, (byte) 0x1E, (byte) 0x04, (byte) 0x1A, (byte) 0xF6, (byte) 0xD3, (byte) 0x76, (byte) 0x0B, (byte) 0x62, (byte) 0x44, (byte) 0x6E, (byte) 0x0E,
            (byte) 0x1D, (byte) 0x19, (byte) 0x4C, (byte) 0x25, (byte) 0x81, (byte) 0x11, (byte) 0x20, (byte) 0x34, (byte) 0x82, (byte) 0x1B, (byte) 0x13, (byte) 0x89,
            (byte) 0x19, (byte) 0x69, (byte) 0x65, (byte) 0x9D, (byte) 0x47, (byte) 0x6B, (byte) 0x2A, (byte) 0x42, (byte) 0x42, (byte) 0xF2, (byte) 0x63, (byte) 0x52,
            (byte) 0xE1, (byte) 0x99, (byte) 0x18, (byte) 0x0B, (byte) 0x53, (byte) 0xAD, (byte) 0x9C, (byte) 0xD3, (byte) 0x92, (byte) 0x60, (byte) 0xB5, (byte) 0x97,
            (byte) 0x2E, (byte) 0x2C, (byte) 0xCE, (byte) 0xA4, (byte) 0x53, (byte) 0x33, (byte) 0x40, (byte) 0x41, (byte) 0x9C, (byte) 0x29, (byte) 0x65, (byte) 0xEE,
            (byte) 0x64, (byte) 0xD3, (byte) 0xF3, (byte) 0xA7, (byte) 0x32, (byte) 0x17, (byte) 0x06, (byte) 0x87, (byte) 0xD2, (byte) 0x1C, (byte) 0xE8, (byte) 0xF3,
            (byte) 0xE6, (byte) 0xD1, (byte) 0x5E, (byte) 0x00, (byte) 0x0C, (byte) 0x08, (byte) 0x3D, (byte) 0x45, (byte) 0x75, (byte) 0x53, (byte) 0x51, (byte) 0xA7,
            (byte) 0xA3, (byte) 0x0A, (byte) 0x45, (byte) 0x95, (byte) 0x59, (byte) 0xB5, (byte) 0xEB, (byte) 0xAC, (byte) 0x84, (byte) 0x36, (byte) 0x15, (byte) 0x48,
            (byte) 0xDD, (byte) 0xD2, (byte) 0xAC, (byte) 0x03, (byte) 0xD8, (byte) 0xA6, (byte) 0x79, (byte) 0xC6, (byte) 0x12, (byte) 0x28, (byte) 0x4B, (byte) 0x6F,
            (byte) 0x62, (byte) 0x04, (byte) 0x3C, (byte) 0x8C, (byte) 0xA4, (byte) 0x1E, (byte) 0x13, (byte) 0x01, (byte) 0xD7, (byte) 0xE8, (byte) 0x84, (byte) 0xBA,
            (byte) 0x0C, (byte) 0xA4, (byte) 0xB2, (byte) 0xF5, (byte) 0x50, (byte) 0x17, (byte) 0x2B, (byte) 0x07, (byte) 0x4C, (byte) 0xD2, (byte) 0x58, (byte) 0xEC,
            (byte) 0x0D, (byte) 0x4C, (byte) 0xB8, (byte) 0xB0, (byte) 0xE1, (byte) 0xC3, (byte) 0x88, (byte) 0x13, (byte) 0x2B, (byte) 0x5E, (byte) 0xCC, (byte) 0x98,
            (byte) 0x71, (byte) 0x02, (byte) 0x00, (byte) 0x3B,
    };

} // public final class DicomQueryRetrieveWindow

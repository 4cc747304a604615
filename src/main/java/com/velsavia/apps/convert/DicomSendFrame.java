/*
 * Gives the user a window for sending the image shown by an AppContext to a remote DICOM node, and
 * for adjusting the AE title, connection timeout, logging and debug logging used for those sends.
 * Pressing Send runs doIt, which can turn the source's ROIs into a byte array and then builds a
 * DicomSender from the image, the node, the current settings, the shared log area and those bytes.
 * Each sender is handed to a SendThread. The SendThread queues the sender when it is constructed;
 * when it runs, it takes sendLock, waits for the previously started sender to end, and starts the
 * sender at the head of the queue, so senders run one after another in the order they were queued.
 * The AE title, the timeout and the chosen remote node are written to one user preferences node,
 * and the constructor reads the last remote node back from it.
 */
package com.velsavia.apps.convert;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.FixedStringReader;
import com.velsavia.dicom.net.DicomMenu;
import com.velsavia.dicom.net.DicomNode;
import com.velsavia.dicom.net.DicomSendable;
import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

/**
 * A GUI to manage DICOM Send requests.
 */
public final class DicomSendFrame extends ImageOrganiserFrame
                                  implements DicomSendable
{
	/** The AE title. */
	private String aeTitle = DicomSend.aeTitle;
	/** The connection timeout (seconds). */
	private int timeout = DicomSend.timeout;

	/** Whether logging is enabled. */
	private boolean loggingEnabled = true;

	/** The remote node to which to send the image. */
	private DicomNode remoteNode = null;

	/** A label showing the AE title. */
	private final JLabel aeTitleLabel;

	/** A label showing the connection timeout. */
	private final JLabel timeoutLabel;

	/** A label showing whether logging is enabled. */
	private final JLabel loggingLabel;

	/** A label showing the debug logging status. */
	private final JLabel debugLabel;

	/** The remote node label. */
	private final JLabel remoteNodeLabel;

	/** A button to change the AE title. */
	private final JButton aeTitleButton  = new JButton("Change");

	/** A button to change the connection timeout. */
	private final JButton timeoutButton  = new JButton("Change");

	/** A button to switch logging on or off. */
	private final JButton loggingButton = new JButton("Change");

	/** A button to select debug logging options. */
	private final JButton debugButton  = new JButton("Change");

	/** An area to display the log. */
	JTextArea logArea = new JTextArea(8, 40);

	/** A button to clear the log area. */
	JButton clearLogButton = new JButton("Clear log");

	/** The current image source. */
	private AppContext imageSource;

	/** The send thread. */
	DicomSender sendThread = null;

	/** The send queue. */
	List sendQueue = new LinkedList();

	/** Lock that lets only one SendThread at a time wait for and start a sender. */
	private final Object sendLock = new Object();

	/** The Send button label. */
	private static final String SEND_LABEL = "Send";

   /** The Enabled label. */
   private static final String ENABLED_LABEL = "Enabled";

   /** The Disabled label. */
   private static final String DISABLED_LABEL = "Disabled";

   /**
    * Creates the send frame, using the default AE title and timeout.
    *
    * @param imageSource the current image viewer.
    */
   public DicomSendFrame(AppContext imageSource)
   {
      // Passes the static DicomSend defaults to the three-argument constructor, which does all the
      // building. These are the same values the field initialisers use, so a frame made this way
      // starts with the default AE title and timeout.
      this(imageSource, DicomSend.aeTitle, DicomSend.timeout);
   }

	/**
	 * Creates the Send frame.
	 *
	 * @param aeTitle the AE title for this application.
	 * @param timeout the connection timeout.
    * @param imageSource the current image viewer.
	 */
	public DicomSendFrame(final AppContext imageSource,
                         final String aeTitle,
						       final int timeout)
	{
		// The superclass gets no context and no preferences object. The image source is kept in
		// this.imageSource instead, and both doIt and the Send button's starting state read it
		// from there.
		super((AppContext)null, "DICOM Send", (Preferences)null);

      // This must be assigned before the Send button's enabled state is worked out further down,
      // because that check reads this field.
      this.imageSource = imageSource;

		// set the window icon
      this.setIconImage(Toolkit.getDefaultToolkit().createImage(DicomSendFrame.iconBytes));

		// set our variables
		this.aeTitle = aeTitle;
		// These assignments replace the field initialisers with the caller's values. The timeout
		// is kept in seconds and becomes milliseconds only when doIt builds a DicomSender. The
		// labels below read aeTitle and timeout from the parameters, so the labels and fields
		// agree from the start.
		this.timeout = timeout;

		// create the menu bar
		DicomMenu dicomMenu = new DicomMenu(this);
		// The DicomMenu is built with this frame, which implements DicomSendable through
		// getAeTitle and setRemoteNode. Calling setRemoteNode updates the label and the saved
		// preference in one step.
		JMenuBar menuBar = new JMenuBar();
		// The DICOM menu is the only menu placed on this bar.
		menuBar.add(dicomMenu);
		// The menu bar is attached before pack runs at the end of the constructor, so its height
		// counts toward the packed window size.
		this.setJMenuBar(menuBar);

		// disable data transfers (cut/copy/paste, drag and drop) on the log area
      this.logArea.setTransferHandler(null);

		// scroller for the log area
		JScrollPane logScroller = new JScrollPane(this.logArea);

      // adjust the action buttons
      this.setActionDescription("DICOM send");
		// The button text and the action command both use SEND_LABEL, so they always match.
		// doItButton, doneButton, outputPanel, bottomPanel and statusText come from
		// ImageOrganiserFrame.
		this.doItButton.setText(SEND_LABEL);
		// The action command is set to the same constant as the visible text, so nothing that
		// reads the command has to depend on a separate string.
		this.doItButton.setActionCommand(SEND_LABEL);
		// Send starts enabled only when an image source exists and it currently has a loaded
		// image. Because && short-circuits, a null imageSource gives false without calling
		// getLoadableImage. Later changes come only through enableSend and disableSend.
		this.doItButton.setEnabled(this.imageSource != null && this.imageSource.getLoadableImage() != null);
		this.doItButton.setToolTipText("Send the displayed image to the remote DICOM node");
		// Only the tooltip of the inherited Done button changes here. Its behaviour is left to the
		// superclass.
		this.doneButton.setToolTipText("Finish with DICOM send");

		// The header panel is a grid of four columns: a caption, a value label, a Change button or
		// placeholder, and a filler panel.
		JPanel headerPanel = new JPanel();
      headerPanel.setLayout(new GridBagLayout());
		// The titled border groups the five setting rows visually, apart from the log panel below.
		headerPanel.setBorder(new TitledBorder("Current configuration"));

		// The label reads "unset" until setRemoteNode replaces it with a node name. That happens
		// later in this constructor whenever saved nodes can be loaded.
		this.remoteNodeLabel = new JLabel("unset");
		// All five value labels are coloured blue, which marks the current values apart from the
		// black captions.
		this.remoteNodeLabel.setForeground(Color.blue);
		this.remoteNodeLabel.setToolTipText("Shows the current remote node to which images will be sent");
		// This label is filled from the aeTitle parameter. From then on, only AeTitleListener
		// changes its text.
		this.aeTitleLabel = new JLabel(aeTitle);
		this.aeTitleLabel.setForeground(Color.blue);
		this.aeTitleLabel.setToolTipText("Shows this application's AE Title");
		// The timeout is shown as a bare number of seconds. For example, a timeout of 30 shows as
		// "30".
		this.timeoutLabel = new JLabel(Integer.toString(timeout));
		this.timeoutLabel.setForeground(Color.blue);
		this.timeoutLabel.setToolTipText("Shows the current timeout in seconds");
      // loggingEnabled starts as true, so this label first reads "Enabled". LoggingListener keeps
      // the label and the field in step whenever the setting is toggled.
      this.loggingLabel = new JLabel(this.loggingEnabled ? ENABLED_LABEL : DISABLED_LABEL);
      this.loggingLabel.setForeground(Color.blue);
      this.loggingLabel.setToolTipText("Shows whether logging is enabled");
		// The text is built from the global DebugOptions flags at construction time. It is
		// refreshed only by DebugLoggingListener after its dialog returns.
		this.debugLabel = new JLabel(this.debugLoggingStatus());
		this.debugLabel.setForeground(Color.blue);
		this.debugLabel.setToolTipText("Shows what sort of Debug logging enabled");

      // A single Insets object of one pixel on every side is shared by all four Change buttons and
      // the Clear log button, which keeps them compact in their rows.
      Insets buttonInsets = new Insets(1, 1, 1, 1);
		this.aeTitleButton.setMargin(buttonInsets);
		this.aeTitleButton.setToolTipText("Click to change this application's AE title");
		this.timeoutButton.setMargin(buttonInsets);
		this.timeoutButton.setToolTipText("Click to change the timeout");
      this.loggingButton.setMargin(buttonInsets);
      this.loggingButton.setToolTipText("Click to change logging state");
      this.debugButton.setMargin(buttonInsets);
      // Each Change button has its own listener class, registered just below. That keeps the four
      // settings separate.
      this.debugButton.setToolTipText("Click to change debug logging");

		// add the listeners
		this.aeTitleButton.addActionListener(new AeTitleListener());
		// TimeoutListener checks that the typed value is a positive integer before storing it.
		// Rejected input leaves the old timeout unchanged.
		this.timeoutButton.addActionListener(new TimeoutListener());
      // LoggingListener only flips a flag. It opens no dialog, unlike the other three listeners.
      this.loggingButton.addActionListener(new LoggingListener());
      // DebugLoggingListener opens a FixedStringReader dialog and then refreshes debugLabel from
      // DebugOptions.
      this.debugButton.addActionListener(new DebugLoggingListener());

      // work out the layout
      int row = 0;
      // leftMargin is applied only to the caption cells in column 0. This indents the captions
      // from the border while the other cells use their own spacing.
      int leftMargin = 5;

      // Row 0 puts the "Remote node" caption in column 0. It is the only row with no Change
      // button.
      GridBagConstrainer.constrain(headerPanel,
                                   new JLabel("Remote node: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, leftMargin, 0, 0);
      // The remote node label goes in column 1, beside its caption, like the value labels of the
      // other rows.
      GridBagConstrainer.constrain(headerPanel,
                                   this.remoteNodeLabel,
                                   1, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // An empty JPanel fills column 2 in place of a Change button, so the remote node row keeps
      // the same four-column structure as the rows below.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 5);
      // Every row ends with an empty panel in column 3 using HORIZONTAL fill. These fillers take
      // up the spare width to the right of the buttons.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   3, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // Each increment moves the next group down one grid row. The header ends with five rows,
      // numbered 0 to 4: remote node, AE title, timeout, logging and debug logging.
      row++;

      // Row 1 holds the AE title caption, its label and its Change button, in the same column
      // pattern as every row below.
      GridBagConstrainer.constrain(headerPanel,
                                   new JLabel("AE Title: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, leftMargin, 0, 0);
      // The AE title label sits in column 1, beside its caption.
      GridBagConstrainer.constrain(headerPanel,
                                   this.aeTitleLabel,
                                   1, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
		// Buttons use fill NONE, so each keeps its own small size instead of stretching across
		// column 2.
		GridBagConstrainer.constrain(headerPanel,
                                   this.aeTitleButton,
                                   2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 5);
      // This is the column 3 filler for the AE title row.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   3, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The row counter moves on to the timeout row.
      row++;

      // Row 2 holds the timeout caption. Its value is in seconds, as the dialog prompt in
      // TimeoutListener also says.
      GridBagConstrainer.constrain(headerPanel,
                                   new JLabel("Timeout: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, leftMargin, 0, 0);
      // The timeout label goes in column 1. TimeoutListener rewrites it after a valid change.
      GridBagConstrainer.constrain(headerPanel,
                                   this.timeoutLabel,
                                   1, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The timeout's Change button sits in column 2.
      GridBagConstrainer.constrain(headerPanel,
                                   this.timeoutButton,
                                   2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 5);
      // This is the column 3 filler for the timeout row.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   3, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The row counter moves on to the logging row.
      row++;

		// Row 3 holds the logging caption. The setting shown here is passed to each DicomSender
		// that doIt builds afterwards.
		GridBagConstrainer.constrain(headerPanel,
                                   new JLabel("Logging: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, leftMargin, 0, 0);
      // The logging label shows either ENABLED_LABEL or DISABLED_LABEL, nothing else.
      GridBagConstrainer.constrain(headerPanel,
                                   this.loggingLabel,
                                   1, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The logging button toggles the setting directly, with no dialog.
      GridBagConstrainer.constrain(headerPanel,
                                   this.loggingButton,
                                   2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 5);
      // This is the column 3 filler for the logging row.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   3, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The row counter moves on to the last header row, debug logging.
      row++;

		// Row 4 holds the debug logging caption. Its label reflects the global DebugOptions flags
		// rather than a field of this frame.
		GridBagConstrainer.constrain(headerPanel,
                                   new JLabel("Debug logging: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, leftMargin, 0, 0);
      // The debug label text comes from debugLoggingStatus, for example "No debug logging".
      GridBagConstrainer.constrain(headerPanel,
                                   this.debugLabel,
                                   1, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);
      // The debug logging button sits in column 2 and opens the debug options dialog.
      GridBagConstrainer.constrain(headerPanel,
                                   this.debugButton,
                                   2, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 5);
      // This is the column 3 filler for the last header row.
      GridBagConstrainer.constrain(headerPanel,
                                   new JPanel(),
                                   3, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 5);

		// The log panel has its own grid, separate from the header panel: a caption row, a
		// scrolling text row and a button row.
		JPanel logPanel = new JPanel();
      logPanel.setLayout(new GridBagLayout());

      // The Clear log button uses the same one-pixel margins as the Change buttons.
      this.clearLogButton.setMargin(buttonInsets);
		this.clearLogButton.setToolTipText("Click to clear the log of activity");
      // An anonymous listener is used for clearing because it needs nothing beyond the frame's
      // logArea.
      this.clearLogButton.addActionListener(new ActionListener()
                                 {
                                    // This runs on the event thread each time Clear log is
                                    // pressed.
                                    public void actionPerformed(final ActionEvent e)
                                    {
                                       // The clear holds the logArea monitor, so it cannot
                                       // interleave with any other code that locks the same
                                       // JTextArea. That same instance is handed to every
                                       // DicomSender built in doIt.
                                       synchronized(DicomSendFrame.this.logArea)
                                       {
                                          // Passing null to setText removes all of the area's
                                          // text, so the log is left empty.
                                          DicomSendFrame.this.logArea.setText(null);
                                       }
                                    }
                                 });

      // The row counter is reset so the log panel's grid starts again at row 0.
      row = 0;

      // The "Log:" caption sits alone at the top-left, anchored NORTHWEST, with no fill.
      GridBagConstrainer.constrain(logPanel,
                                   new JLabel("Log: "),
                                   0, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
                                   0.0, 0.0,
                                   0, 0, 0, 0);
      // An empty panel spanning columns 1 and 2 takes the rest of the caption row, so the caption
      // stays at the left.
      GridBagConstrainer.constrain(logPanel,
                                   new JPanel(),
                                   1, row, 2, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
                                   1.0, 0.0,
                                   0, 0, 0, 0);
      // The row counter moves on to the scrolling text row.
      row++;

      // The scroll pane spans all three columns with fill BOTH, so the text area grows and shrinks
      // with the panel.
      GridBagConstrainer.constrain(logPanel,
                                   logScroller,
                                   0, row, 3, 1,
                                   GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                                   1.0, 1.0,
                                   0, 0, 0, 0);
      // The row counter moves on to the button row.
      row++;

      // The Clear log button sits between two HORIZONTAL filler panels, which keeps it centred
      // under the log.
      GridBagConstrainer.constrain(logPanel,
                                   new JPanel(),
                                   0, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
                                   1.0, 0.0,
                                   0, 0, 0, 0);
      // The Clear log button uses fill NONE, so it keeps its natural size in the middle column.
      GridBagConstrainer.constrain(logPanel,
                                   this.clearLogButton,
                                   1, row, 1, 1,
                                   GridBagConstraints.NONE, GridBagConstraints.CENTER,
                                   0.0, 0.0,
                                   0, 0, 0, 0);
      // This right-hand filler balances the left one, so the button stays centred.
      GridBagConstrainer.constrain(logPanel,
                                   new JPanel(),
                                   2, row, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH,
                                   1.0, 0.0,
                                   0, 0, 0, 0);

		// build the GUI, showing the current remote node selection in a header
		Container c = this.getContentPane();
		// Each component is placed with gridy RELATIVE in column 0, so it lands below the one
		// added before it. The order of the four constrain calls sets the window's layout from top
		// to bottom: output panel, header, log, bottom panel.
		c.setLayout(new GridBagLayout());

		// The inherited output panel goes first, at the top of the window.
		GridBagConstrainer.constrain(c,
                                   this.outputPanel,
                                   0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 0);

		// The header with the current settings comes second.
		GridBagConstrainer.constrain(c,
                                   headerPanel,
                                   0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 0);

		// The log panel is the only content added with fill BOTH. This lets it take up the extra
		// space when the window is enlarged.
		GridBagConstrainer.constrain(c,
                                   logPanel,
                                   0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.BOTH, GridBagConstraints.CENTER,
                                   1.0, 1.0,
                                   0, 0, 0, 0);

 		// The inherited bottom panel goes last. It holds the action buttons and the status text.
 		GridBagConstrainer.constrain(c,
                                   this.bottomPanel,
                                   0, GridBagConstraints.RELATIVE, 1, 1,
                                   GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
                                   1.0, 0.0,
                                   0, 0, 0, 0);

		// This block restores the remote node chosen in an earlier session, or picks a first node
		// when none was saved.
		try
		{
			// If loadNodes returns null or an empty list, no node is set. remoteNode then stays
			// null, the label keeps "unset", and doIt reports "remote node is not set".
			List remoteNodes = DicomNode.loadNodes();
			// The null check comes before size(), so a null result never gets a method call.
			if (remoteNodes != null && remoteNodes.size() > 0)
			{
				// This is the same absolute preferences path used by setRemoteNode and the two
				// settings listeners. It is how a node chosen in one session is found in the next.
				Preferences dicomSendPreferences = Preferences.userRoot().node("/com/velsavia/apps/dicom/DicomSend");
				// A missing key gives the default "", which sends control to the else branch. For
				// example, on first use the first loaded node is chosen and saved.
				String lastRemoteNode = dicomSendPreferences.get("remoteNode", "");
				// A non-empty saved name is looked up by name. An empty or absent one selects the
				// first node instead.
				if (lastRemoteNode != null && lastRemoteNode.length() != 0)
				{
					// The loop does not stop at a match. If several nodes share the saved name,
					// the last one checked is the one left set. If none matches, remoteNode stays
					// null although nodes exist.
					for (int i = 0; i < remoteNodes.size(); i++)
					{
						// The list is raw, so each element is cast. An element of any other type
						// would throw ClassCastException here.
						DicomNode dicomNode = (DicomNode)remoteNodes.get(i);
						// compareTo returning 0 means the two strings are exactly equal, including
						// case. So "PACS" does not match "pacs".
						if (dicomNode.getName().compareTo(lastRemoteNode) == 0)
							this.setRemoteNode(dicomNode); // set this node
					}
				}
				else
					this.setRemoteNode((DicomNode)remoteNodes.get(0)); // set the 1st node
			}
		}
		catch(InvalidArgumentException ex)
		{
			// A corrupt node configuration is reported as an error, and construction goes on. The
			// frame is still positioned and packed, but no remote node is selected.
			this.showError("corrupt remote node configuration: " + ex.getMessage());
		}

		// The window is placed near the top-left corner of the screen. Its size is left to pack
		// below.
		this.setLocation(0, 20);
		// pack must run after all panels and the menu bar are added, so the window is sized to
		// their preferred sizes.
		this.pack();

	} // constructor

	/**
    * Runs the selected options.
    */
   @Override
   public void doIt()
	{
		// Without a remote node there is nothing to send to, so doIt stops here before reading the
		// image or building any sender.
		if (this.remoteNode == null)
		{
			this.showError("remote node is not set");
			// This early return leaves the queue and any running sender untouched.
			return;
		}

		// The image is read when Send is pressed, not when the frame was built. So the image sent
		// is whatever the source shows at this moment.
		LoadableImage image = this.imageSource.getLoadableImage();
		// A null image skips everything below and falls through to the "no image is loaded"
		// branch.
		if (image != null)
		{
         // rois stays null when the source cannot supply ROIs, when it has none, or when turning
         // them into bytes fails. In each case the sender is built with null.
         byte[] rois = null;
         // Only sources that also implement CanAddROIToFrame have ROIs to attach. Any other
         // AppContext is sent without them.
         if (this.imageSource instanceof CanAddROIToFrame)
         {
            // The cast is guarded by the instanceof check just above.
            CanAddROIToFrame roiable = (CanAddROIToFrame)this.imageSource;

            // get the ROIs
            try
            {
               // The current ROIs and the deleted ROIs are fetched separately and then combined.
               List roiList = roiable.getROIs();
               // Deleted ROIs are included as well, so the written ROI data holds both the current
               // and the deleted sets.
               List deletedROIList = roiable.getDeletedROIs();
               // When getROIs returns a list, the deleted ROIs are appended to that same list
               // object. When it returns null, the deleted list is used on its own.
               if (roiList != null)
                  roiList.addAll(deletedROIList);
               else
                  roiList = deletedROIList;
               // ROI bytes are produced only when there is at least one ROI. An empty combined
               // list leaves rois null.
               if (roiList != null && roiList.size() > 0)
               {
                  // The ROIs are written to memory rather than to a file, and the resulting bytes
                  // travel with the DicomSender.
                  ByteArrayOutputStream bos = new ByteArrayOutputStream();
                  // With no charset given, OutputStreamWriter encodes characters with the
                  // platform's default charset.
                  OutputStreamWriter osw = new OutputStreamWriter(bos);

                  // work out some image parameters
                  int nCols = image.getNCols();
                  // The column and row counts of the image are written alongside the ROIs.
                  int nRows = image.getNRows();

                  // The NaN starting value never reaches ROI.write, because both the try path and
                  // the catch path assign a real value.
                  float pixelXSize = Float.NaN;
                  // An image may have no pixel size set, in which case getPixelXSize throws
                  // ParameterNotSetException.
                  try
                  {
                     // A set size is narrowed to float. For example, a size of 0.5 is written as
                     // 0.5f.
                     pixelXSize = (float)image.getPixelXSize();
                  }
                  catch (ParameterNotSetException ex)
                  {
                     // When no pixel width is set, 1.0 is used, so ROI coordinates and sizes stay
                     // in units of pixels.
                     pixelXSize = (float)1.0;
                  }

                  // The Y size follows the same pattern as the X size, independently. So one axis
                  // can use the image value while the other falls back to 1.0.
                  float pixelYSize = Float.NaN;
                  try
                  {
                     // As on the X axis, a set height is narrowed to float.
                     pixelYSize = (float)image.getPixelYSize();
                  }
                  catch (ParameterNotSetException ex)
                  {
                     // When no pixel height is set, 1.0 is used, the same fallback as for the
                     // width.
                     pixelYSize = (float)1.0;
                  }

                  // The pixel data type is passed with the ROIs. The complex mode is fixed at
                  // MAGNITUDE below.
                  PixelDataType pixelType = image.getPixelDataType();

                  // The suggested file name, the grid size, the pixel sizes, the data type and the
                  // magnitude mode are all written with the ROI list. An ROIException,
                  // InvalidImageException or IOException anywhere in this block becomes a warning,
                  // and the send continues with rois still null.
                  ROI.write(roiList,
                            osw,
                            image.getSuggestedFileName(),
                            nCols, nRows,
                            pixelXSize, pixelYSize,
                            pixelType,
                            ComplexMode.MAGNITUDE);
                  // The flush is needed because OutputStreamWriter buffers its encoded output.
                  // Without it, bos could be missing the tail of the ROI text, or be empty, when
                  // toByteArray reads it.
                  osw.flush();

                  // This is the only place rois becomes non-null. It runs only after a successful
                  // write and flush.
                  rois = bos.toByteArray();
               }
            }
            catch (ROIException ex)
            {
               // report errors, but continue
               this.showWarning("couldn't save ROIs to DICOM image: " + ex.getMessage());
            }
            catch (InvalidImageException ex)
            {
               // report errors, but continue
               this.showWarning("couldn't save ROIs to DICOM image: " + ex.getMessage());
            }
            catch (IOException ex)
            {
               // report errors, but continue
               this.showWarning("couldn't save ROIs to DICOM image: " + ex.getMessage());
            }
         }

			// A failure while building or queuing the sender is reported in the catch blocks
			// below. In that case no SendThread is started.
			try
			{
				// The timeout is converted from seconds to milliseconds here, so 30 seconds
				// becomes 30000. The sender gets the settings as they stand now, so changes made
				// later affect only later sends.
				DicomSender dicomSender = new DicomSender(image,
														   this.remoteNode,
														   this.aeTitle,
														   this.timeout * 1000, // convert to ms
										                   this.logArea,
										                   this.loggingEnabled,
                                             rois);

				// The SendThread constructor queues dicomSender right away, before the thread
				// starts. isSending therefore reports true from this point on.
				SendThread sendThread = new SendThread(dicomSender);
				// Both the queuing thread and the sender run at minimum priority, which keeps the
				// GUI responsive during a send.
				sendThread.setPriority(Thread.MIN_PRIORITY);
				// start returns at once and doIt does not wait. The waiting for earlier sends
				// happens inside SendThread.run.
				sendThread.start();
			}
			catch(InvalidArgumentException e)
			{
				// An InvalidArgumentException from the try block is shown as an error dialog.
				this.showError("couldn't send image: " + e.getMessage());
				// The same message also goes to the status field, with the "Send: " prefix.
				this.showStatus(e.getMessage());
			}
			catch (CancelledException ex)
			{
  				// A cancellation updates only the status field. No error dialog is shown.
  				this.showStatus(ex.getMessage());
			}
		}
		else
		{
			// This branch is reached only when a remote node is set but the source has no loaded
			// image.
			this.showError("no image is loaded");
			// The status field repeats the dialog's message, so it remains visible after the
			// dialog is closed.
			this.showStatus("no image is loaded");
		}

	} // doIt()

	/**
	 * Displays a status message in the status text field.
	 * <p>
	 * The message is prepended with a string to show it is coming from Send.
	 *
	 * @param msg the message to display.
	 */
	@Override
	public void showStatus(final String msg)
	{
		// This overrides the superclass, so every status message in this frame gets the prefix,
		// including those from SendThread. For example, showStatus("cancelled") displays "Send:
		// cancelled".
		this.statusText.setText("Send: " + msg);
	}

	/**
	 * Enables the Send button.
	 * <p>
	 * Calling this method enables the doIt method.
	 */
	public void enableSend()
	{
		// Only the button's enabled state changes. No field records it, and doIt itself does not
		// check it.
		this.doItButton.setEnabled(true);
	}

	/**
	 * Disables the Send button.
	 * <p>
	 * Calling this method disables the doIt method.
	 */
	public void disableSend()
	{
		// This reverses enableSend by changing only the button's enabled state.
		this.doItButton.setEnabled(false);
	}

	/**
	 * Listener class to set the AE title.
	 */
	private final class AeTitleListener implements ActionListener
	{
		/**
		 * Invoked when the AETitle button is pressed.
		 *
		 * <p>This pops up a dialog allowing the user to change the AE title of this application.
		 * @param  e the event
		 */
		public void actionPerformed(final ActionEvent e)
		{
			// showInputDialog returns null when the dialog is cancelled and an empty string when
			// OK is pressed with no text. The two cases are handled separately below.
			String newAeTitle = JOptionPane.showInputDialog(DicomSendFrame.this, "Enter a new AE Title:");
			// Cancelling leaves the AE title unchanged and only reports "cancelled" in the status
			// field.
			if (newAeTitle != null)
			{
				// An empty title is rejected with an error, and the current title is kept.
				if (newAeTitle.length() == 0)
				{
					// The error is shown and the title, label and preference are all left
					// unchanged.
					DicomSendFrame.this.showError("invalid AE Title");
				}
				else if (newAeTitle.length() > 16)
				{
					// Titles longer than 16 characters are rejected, which matches the AE title
					// limit in the DICOM standard. For example, a 17-character entry fails, while
					// exactly 16 is accepted. Spaces are not trimmed and count toward the length.
					DicomSendFrame.this.showError("invalid AE Title (max. 16 characters)");
			    }
				else
				{
					// The new title applies only to senders built by later doIt calls. Senders
					// already queued keep the title they were given.
					DicomSendFrame.this.aeTitle = newAeTitle;
					// The label is updated from the stored field, so what is shown is exactly what
					// will be used.
					DicomSendFrame.this.aeTitleLabel.setText(DicomSendFrame.this.aeTitle);
					// This is the same preferences node that holds the timeout and the remote
					// node.
					Preferences dicomSendPreferences = Preferences.userRoot().node("/com/velsavia/apps/dicom/DicomSend");
					// The title is saved under the key "aeTitle". This frame does not read that
					// key back; it starts from its constructor argument.
					dicomSendPreferences.put("aeTitle", DicomSendFrame.this.aeTitle);
					// The status message confirms the value that was actually stored.
					DicomSendFrame.this.showStatus("AETitle set to " + DicomSendFrame.this.aeTitle);
				}
			}
			else
				DicomSendFrame.this.showStatus("cancelled");
		} // actionPerformed()
	}

	/**
	 * Listener class to set the timeout.
	 */
	private final class TimeoutListener implements ActionListener
	{
		/**
		 * Invoked when the Timeout button is pressed.
		 *
		 * <p>This pops up a dialog allowing the user to change the timeout of this application.
		 * @param  e the event
		 */
		public void actionPerformed(final ActionEvent e)
		{
			// As with the AE title, null here means the dialog was cancelled.
			String newTimeout = JOptionPane.showInputDialog(DicomSendFrame.this, "Enter a new Timeout (seconds):");
			// A cancel leaves the timeout unchanged and reports "cancelled".
			if (newTimeout != null)
			{
				// Both a parse failure and a non-positive number leave the timeout unchanged.
				try
				{
					// parseInt accepts only an optionally signed whole number with no surrounding
					// spaces. So "30" parses, but " 30" and "2.5" throw NumberFormatException.
					int tmp = Integer.parseInt(newTimeout);
					// Zero and negative values are rejected. For example, "0" and "-5" both
					// produce the "should be positive" error.
					if (tmp < 1)
						DicomSendFrame.this.showError(Integer.toString(tmp) + " is an invalid timeout - should be positive");
					else
					{
						// The timeout is stored in seconds. doIt multiplies it by 1000 when it
						// builds the next sender.
						DicomSendFrame.this.timeout = tmp;
						// The label shows the stored integer, so an entry such as "+30" is
						// displayed as "30".
						DicomSendFrame.this.timeoutLabel.setText(Integer.toString(DicomSendFrame.this.timeout));
						// This is the same preferences node used for the AE title and the remote
						// node.
						Preferences dicomSendPreferences = Preferences.userRoot().node("/com/velsavia/apps/dicom/DicomSend");
						// The timeout is saved as an int under the key "timeout".
						dicomSendPreferences.putInt("timeout", DicomSendFrame.this.timeout);
						// The status message reports the stored value together with its unit.
						DicomSendFrame.this.showStatus("timeout set to " + DicomSendFrame.this.timeout + " seconds");
					}
				}
				catch(NumberFormatException ex)
				{
					// The raw input is quoted in the error message, so an entry such as "abc" is
					// shown exactly as it was typed.
					DicomSendFrame.this.showError("\"" + newTimeout + "\"" +
                                         " is an invalid timeout - should be an integer");
				}
			}
			else
				DicomSendFrame.this.showStatus("cancelled");
		} // actionPerformed()
	}

   /**
    * Listener class to set logging on/off.
    */
   private final class LoggingListener implements ActionListener
   {
      /**
       * Invoked when the Logging button is pressed.
       *
       * <p>This toggles whether logging is done for this application.
       * @param  e the event
       */
      public void actionPerformed(final ActionEvent e)
      {
         // Each press flips the flag. Unlike the AE title and timeout, the value is not saved to
         // preferences, so every new frame starts with logging enabled.
         DicomSendFrame.this.loggingEnabled = !DicomSendFrame.this.loggingEnabled;
         // The label is rewritten from the new flag value, so the label and the field cannot drift
         // apart.
         DicomSendFrame.this.loggingLabel.setText(DicomSendFrame.this.loggingEnabled ? ENABLED_LABEL : DISABLED_LABEL);
         // The status uses the lower-case form of the same constants, for example "Send: logging
         // disabled".
         DicomSendFrame.this.showStatus("logging " + (DicomSendFrame.this.loggingEnabled ? ENABLED_LABEL.toLowerCase() : DISABLED_LABEL.toLowerCase()));
      } // actionPerformed()
   }

	/**
	 * Listener class to set whether to switch on debugging options.
	 */
	private final class DebugLoggingListener implements ActionListener
	{
		/**
		 * Invoked when the Debug logging button is pressed.
		 *
		 * <p>This pops up a dialog allowing the user to switch on/off debugging output for this application.
		 * @param  e the event
		 */
		public void actionPerformed(final ActionEvent e)
		{
			// The dialog is given this frame as its owner.
			FixedStringReader dialog = new FixedStringReader(DicomSendFrame.this);
			// If the dialog is modal, setVisible returns only after it is closed, so the lines
			// below see the options as the user left them.
			dialog.setVisible(true);
			// The label is rebuilt by reading DebugOptions again, rather than from anything
			// returned by the dialog.
			DicomSendFrame.this.debugLabel.setText(DicomSendFrame.this.debugLoggingStatus());
			// The status message is the same whatever was chosen in the dialog.
			DicomSendFrame.this.showStatus("debug logging set");
		} // actionPerformed()
   }

	/**
	 * Describes the current debug logging status.
	 *
	 * @return a status String.
	 */
	String debugLoggingStatus()
	{
		// The result is built from the three global DebugOptions flags. No field of this frame is
		// involved.
		String result;
		// The first test decides between listing the enabled flags and the fixed "No debug
		// logging" text.
		if (DebugOptions.isDCMDebug() || DebugOptions.isDULDebug() || DebugOptions.isSRVDebug())
		{
		   // Each enabled flag appends its tag followed by a space. For example, DCM and SRV on
		   // with DUL off gives "Debugging: DCM SRV ", including the trailing space.
		   result = "Debugging: ";
			// The tags are always added in the order DCM, DUL, SRV, whatever order the flags were
			// set in.
			if (DebugOptions.isDCMDebug())
			   result += "DCM ";
			// DUL is checked independently of the other two flags.
			if (DebugOptions.isDULDebug())
			   result += "DUL ";
			// SRV is the last tag that can be appended.
			if (DebugOptions.isSRVDebug())
			   result += "SRV ";
		}
		else
		   result = "No debug logging";
		// The returned text is used as debugLabel's content, both at construction and after the
		// debug dialog returns.
		return result;
	} // debugLoggingStatus

	/**
	 * Gets the AETitle.
	 *
	 * @return the AETitle.
	 */
	@Override
	public String getAeTitle()
	{
		// Returns the title as last accepted by AeTitleListener, or the constructor value if it
		// was never changed.
		return this.aeTitle;
	}

	/**
	 * Sets the current remote node.
	 *
	 * @param remoteNode a DicomNode object.
    * @see DicomNode
	 */
	@Override
	public void setRemoteNode(DicomNode remoteNode)
	{
		// The node must not be null, because its name is read straight away for the label and the
		// preference.
		this.remoteNode = remoteNode;
		// The label shows the node's name, which replaces "unset" the first time a node is set.
		this.remoteNodeLabel.setText(remoteNode.getName());
		// This is the same node and key that the constructor reads, so the choice is restored in
		// the next frame.
		Preferences dicomSendPreferences = Preferences.userRoot().node("/com/velsavia/apps/dicom/DicomSend");
		// Only the node's name is saved. Restoring it depends on a node with exactly that name
		// still being returned by loadNodes.
		dicomSendPreferences.put("remoteNode", this.remoteNode.getName());
	} // setRemoteNode()

	/**
	 * Method to determine whether there is currently a send operation proceeding.
	 * @return true if there is a send operation proceeding, else false.
	 */
	public boolean isSending()
	{
		// Reports a send as in progress while the last started sender is still alive, or while any
		// sender is still queued. For example, one running sender with an empty queue gives true;
		// once it ends with nothing queued, the result is false.
		return ((this.sendThread != null && this.sendThread.isAlive()) ||
				(this.sendQueue != null && this.sendQueue.size() > 0));
	}

	/**
	 * The Send thread.
	 */
   class SendThread extends Thread
   {
   	/**
   	 * The Send thread constructor.
   	 *
   	 * @param sendThread the DicomSender object which is to run in its own thread.
   	 */
   	SendThread(final DicomSender sendThread)
   	{
   		// set the priority to low
   		sendThread.setPriority(Thread.MIN_PRIORITY);

   		// add the sendThread object to the queue
		   synchronized(DicomSendFrame.this.sendQueue)
		   {
			   // The status message is posted and the sender added while the queue's monitor is
			   // held, which is the same monitor run uses when it removes a sender.
			   DicomSendFrame.this.showStatus("image send queued");
			   // Senders are appended at the tail, and run removes them from the head, which keeps
			   // them in first-in, first-out order.
			   DicomSendFrame.this.sendQueue.add(sendThread);
		   }

   	} // SendThread(DicomSender)

   	/**
   	 * The Send task method.
   	 */
      public void run()
      {
      // sendLock lets only one SendThread at a time wait for the current sender and start the
      // next. Without it, two SendThreads could see the same finished sender and each start a
      // different queued sender at the same time.
      synchronized (DicomSendFrame.this.sendLock)
      {
      	// sendThread holds the last sender started. If it is still running, this SendThread waits
      	// for it before starting anything new.
      	if (DicomSendFrame.this.sendThread != null && DicomSendFrame.this.sendThread.isAlive())
      	{
      		// wait until the current thread has completed its work
      		try
			   {
      			// join blocks only this background thread, not the GUI, until the previous
      			// sender's run has ended.
      			DicomSendFrame.this.sendThread.join();
			   }
      		catch (InterruptedException e)
			   {
      			// An interrupt is reported as a send failure, but the code below still goes on to
      			// start the next queued sender.
      			DicomSendFrame.this.showError("send failed: " + e.getMessage());
			   }
      	}

      	// The queue is checked before its monitor is taken. Removal and start happen under the
      	// monitor below.
      	if (DicomSendFrame.this.sendQueue != null && DicomSendFrame.this.sendQueue.size() > 0)
      	{
		   	// now start the next queued sender
		   	synchronized(DicomSendFrame.this.sendQueue)
		   	{
			    // The head of the queue is removed, which may not be the sender this SendThread
			    // queued. For example, with A then B queued, if B's thread takes sendLock first it
			    // starts A; A's thread then joins A and starts B, so the order is kept.
			    DicomSender dicomSender = (DicomSender)DicomSendFrame.this.sendQueue.remove(0);
			    // The sender thread is started before it is recorded, and it runs at the minimum
			    // priority set when it was queued.
			    dicomSender.start();
			    // Recording the sender here makes it the one that the next SendThread joins and
			    // that isSending checks.
			    DicomSendFrame.this.sendThread = dicomSender;
			    // The status field switches from "image send queued" to this message as each
			    // queued sender actually begins.
			    DicomSendFrame.this.showStatus("send job started ...");
		   	}
      	}
      }

      } // run()
   } // SendThread

   /**
    * The icon image.
    */
   private static final byte[] iconBytes = {
      71, 73, 70, 56, 55, 97, 96, 0, 96, 0,
      -25, -1, 0, 0, 1, 0, 1, 4, 0, 2,
      5, 1, 8, 11, 7, 0, 30, 12, 19, 20,
      18, 0, 35, 11, 23, 25, 22, 0, 40, 13,
      0, 48, 12, 30, 31, 29, 32, 33, 31, 0,
      54, 13, 0, 54, 18, 15, 47, 21, 10, 50,
      22, 0, 51, 52, 0, 54, 49, 3, 54, 45,
      6, 52, 48, 0, 56, 46, 4, 60, 18, 1,
      58, 43, 0, 61, 40, 0, 65, 38, 1, 66,
      34, 7, 63, 37, 0, 69, 31, 7, 63, 47,
      4, 71, 28, 0, 73, 29, 11, 63, 63, 0,
      76, 25, 1, 74, 35, 0, 80, 22, 1, 82,
      17, 8, 78, 21, 9, 74, 41, 8, 76, 48,
      0, 87, 13, 2, 82, 37, 18, 71, 55, 1,
      84, 32, 16, 74, 50, 4, 90, 7, 1, 91,
      18, 0, 94, 10, 0, 96, 3, 15, 83, 43,
      12, 88, 42, 26, 76, 75, 8, 95, 29, 3,
      101, 19, 24, 82, 70, 14, 98, 24, 19, 94,
      37, 9, 101, 27, 25, 90, 50, 12, 107, 16,
      36, 87, 71, 69, 71, 68, 31, 93, 64, 27,
      98, 51, 35, 91, 68, 20, 109, 28, 42, 89,
      89, 14, 120, 19, 31, 108, 43, 77, 79, 76,
      21, 119, 28, 43, 106, 47, 25, 117, 38, 39,
      106, 61, 0, -121, 12, 48, 100, 72, 42, 107,
      54, 48, 99, 82, 52, 98, 87, 59, 97, 98,
      33, 126, 35, 0, -106, 1, 53, 113, 68, 54,
      110, 86, 0, -102, 0, 61, 107, 96, 32, -122,
      34, 37, -122, 26, 25, -112, 12, 5, -99, 0,
      68, 106, 108, 13, -97, 0, 15, -100, 11, 75,
      115, 73, 56, 126, 70, 34, -112, 35, 0, -89,
      9, 19, -95, 0, 13, -95, 20, 35, -107, 31,
      63, 126, 83, 102, 103, 101, 78, 116, 106, 50,
      -111, 37, 26, -92, 5, 35, -100, 27, 97, 112,
      98, 77, 122, 102, 70, -124, 71, 108, 110, 107,
      33, -89, 13, 85, 123, 120, 21, -82, 22, 48,
      -97, 32, 44, -91, 26, 76, -118, 85, 99, 123,
      103, 71, -114, 79, 110, 117, 110, 40, -85, 20,
      87, -126, 113, 85, -124, 109, 115, 117, 114, 118,
      120, 117, 69, -103, 74, 109, 127, 108, 45, -81,
      26, 50, -80, 9, 40, -76, 18, 120, 121, 118,
      57, -84, 23, 97, -123, 127, 83, -108, 91, 92,
      -115, 105, 111, -124, 107, 105, -124, -127, 55, -77,
      17, 48, -70, 25, 126, -128, 125, 56, -77, 43,
      110, -119, -121, -128, -126, 127, 101, -112, 127, 61,
      -72, 26, 77, -89, 80, 67, -75, 35, -126, -124,
      -127, -125, -123, -126, 72, -77, 52, 57, -65, 33,
      -123, -121, -124, 96, -96, 99, -122, -120, -123, 66,
      -67, 37, -121, -119, -122, 118, -111, -114, 93, -89,
      98, 109, -100, 114, 85, -79, 68, -119, -117, -120,
      -117, -115, -118, 118, -104, -118, -116, -114, -117, 67,
      -57, 43, 125, -104, -106, -111, -109, -112, -111, -104,
      -114, -108, -106, -109, 110, -80, 112, 86, -57, 64,
      -110, -101, -106, 78, -48, 53, -122, -94, -109, -116,
      -95, -96, -102, -100, -103, 118, -72, 106, 113, -71,
      118, 95, -51, 61, -98, -96, -99, -117, -82, -117,
      105, -55, 88, 88, -40, 61, -95, -93, -96, -106,
      -84, -87, 107, -44, 84, 102, -37, 65, -107, -78,
      -93, 106, -39, 81, -122, -61, -127, -87, -85, -88,
      107, -33, 70, 112, -35, 76, -111, -63, -108, 120,
      -37, 84, -119, -52, 124, -125, -43, 103, -94, -73,
      -75, -112, -53, -119, 121, -33, 95, -121, -43, 117,
      115, -25, 77, -89, -67, -81, -127, -30, 106, 120,
      -20, 82, -82, -60, -74, -116, -28, 109, -106, -39,
      -111, -80, -60, -65, -95, -44, -103, -94, -38, -104,
      -62, -60, -63, -109, -22, 124, -110, -17, 103, -97,
      -28, -117, -92, -33, -103, -110, -15, 112, -66, -53,
      -54, -68, -49, -58, -81, -31, -93, -60, -46, -59,
      -53, -50, -54, -89, -13, -118, -47, -45, -48, -70,
      -27, -81, -53, -40, -39, -49, -36, -42, -66, -14,
      -95, -60, -21, -72, -64, -16, -76, -76, -2, -114,
      -74, -3, -101, -34, -32, -35, -65, -2, -98, -36,
      -26, -31, -62, -2, -84, -59, -1, -90, -47, -13,
      -57, -47, -14, -51, -56, -1, -76, -53, -1, -82,
      -48, -1, -74, -50, -1, -67, -26, -21, -18, -43,
      -1, -67, -45, -1, -60, -21, -19, -22, -38, -2,
      -59, -41, -1, -53, -35, -1, -45, -32, -1, -51,
      -30, -1, -37, -27, -1, -43, -23, -2, -36, -13,
      -11, -14, -16, -10, -8, -18, -1, -25, -2, -1,
      -4, 44, 0, 0, 0, 0, 96, 0, 96, 0,
      0, 8, -2, 0, 3, 8, 28, 72, -80, -96,
      -63, -125, 8, 19, 42, 76, -8, -81, -95, -61,
      -121, 16, 35, 74, 124, -72, -80, -94, -59, -117,
      23, 39, 106, -36, 8, 17, -93, -57, -113, 30,
      57, -118, -44, 8, -78, -92, -55, -125, 35, 83,
      118, -60, 40, -96, -91, -128, 3, 48, 15, 44,
      -104, -71, 32, -90, 77, -103, 52, 109, -70, 20,
      16, 82, -91, 79, -124, 0, -126, 10, 29, 26,
      -76, 64, 1, 5, 5, 104, 46, 48, -54, -108,
      -87, 82, -93, 72, -119, 74, 5, -128, -48, -25,
      79, -125, 83, -125, 14, 0, -80, 21, 41, 82,
      -91, 94, -61, 38, -91, -23, -11, -64, -42, -83,
      83, 121, -94, -76, -102, -14, -32, 84, -76, 104,
      -113, 30, 5, -53, 20, -87, -47, -89, 118, -123,
      -94, -107, 90, -107, -19, 72, -84, 92, 7, 8,
      62, 59, 64, 1, 77, 30, -120, 121, 68, -69,
      -74, -72, 49, -29, 104, -47, -74, 53, -114, -106,
      -104, -56, 76, -61, -125, 7, 3, 80, 107, -48,
      -17, 95, -64, 66, 11, -96, 85, 64, 90, 65,
      98, -59, -112, 25, -85, 94, -68, -6, -38, -75,
      -45, -91, -93, 22, -48, 75, 117, -83, -25, -115,
      -96, 55, 107, -35, -70, -96, -12, -23, -57, -112,
      -125, 11, 23, 14, -69, -12, 110, -95, -100, 11,
      -34, -26, -24, 86, 112, 81, 0, -77, 123, -109,
      62, 61, -68, -70, -16, -41, -119, 99, 59, -97,
      -19, -68, -17, -14, -119, 110, -75, -2, 66, 103,
      -22, -102, -79, -92, -13, -111, -56, -88, 39, 19,
      -118, -108, -5, -9, -92, -42, -109, -15, -28, -23,
      -45, -89, -43, 77, -121, 122, -1, 30, 49, 124,
      104, -90, -63, 93, 115, -55, 37, -103, 72, 34,
      -97, 41, -16, -67, 39, 95, 40, -97, -48, 23,
      96, 126, 92, 5, 101, 27, 127, 43, 17, 116,
      -36, 120, 70, 1, 39, 9, -127, 6, -82, 103,
      -54, -121, 32, 34, 40, -33, 39, 12, 122, -14,
      -40, 53, 16, 110, -75, 31, -123, 14, -27, -74,
      85, 83, 1, 102, 50, -32, 37, -14, -111, 2,
      -94, -115, 54, -114, -40, 96, 38, -62, -27, -73,
      -41, -124, 44, 54, 4, -40, 0, -77, 21, -32,
      73, -127, -110, 36, -110, 8, 35, -119, -28, 1,
      8, 25, -128, 68, 9, 8, 35, 33, -34, 24,
      -91, -110, -128, 56, 73, 70, 36, -119, -100, 71,
      95, -125, -48, 9, -74, 98, -112, 110, 113, 7,
      64, 38, 104, 22, 24, 73, 36, -103, 64, -7,
      36, 35, 76, 38, 82, 37, -120, 113, 70, -23,
      102, 36, -110, -84, 73, 32, -102, -77, 65, 55,
      38, -117, -51, -119, 6, -128, 39, 51, -82, -119,
      -89, -108, -128, 96, 41, -25, -100, -90, 40, -103,
      -120, -108, 80, 26, 26, -55, -128, 5, 18, 25,
      33, -112, 100, 98, 85, -28, -103, -123, -82, -55,
      -56, -109, 79, 58, -70, -24, -100, -113, 38, -110,
      -98, -99, -110, -50, 120, 9, 119, 5, -4, 73,
      97, -103, -2, -28, -87, -122, 104, 36, -116, -28,
      -55, -53, -83, -68, -112, -88, 107, 40, -68, -30,
      -54, 11, 35, 107, 74, -126, -88, 107, -117, -27,
      -121, 41, -96, -102, 2, -104, 26, -94, 112, -62,
      -23, 43, -81, -48, 66, -21, 107, -77, -97, 74,
      -39, 35, 83, -82, -14, 7, -85, 81, -87, 69,
      -61, 44, -100, -111, 60, 27, -83, -76, -72, 54,
      27, -55, -80, -63, 25, 5, 93, 109, -54, 5,
      73, 81, 65, 69, -87, 27, -32, -73, -50, -30,
      58, 46, -71, -73, 54, 43, -84, -75, -23, 50,
      -59, 46, 65, -18, -66, 11, 111, 37, -107, -96,
      41, 73, -83, -107, 64, -87, 94, 40, -12, 121,
      -94, 36, -100, -15, -60, 99, 78, -60, 19, -57,
      3, -56, -63, -116, 52, -4, -119, 124, -105, -100,
      -73, 33, -102, -105, -4, 59, 80, -64, 45, -62,
      11, 0, -91, 123, -94, -103, -121, -62, 13, 123,
      -46, 44, 32, -35, -60, -45, 77, -52, 51, -57,
      67, 43, -100, 13, -121, 2, 42, 25, 51, -54,
      56, 99, -74, -33, -71, -91, 42, -91, 6, -78,
      1, 101, -53, -32, 70, 34, -77, -60, 76, 119,
      -77, 36, -50, -12, -75, -71, 50, 32, -107, 12,
      61, -96, -56, 2, -111, 44, -92, -55, 86, 103,
      18, -118, -62, -13, 53, 12, -89, -110, -26, -48,
      92, 118, -60, -44, 126, 25, -33, -54, 60, 91,
      125, 9, -48, -53, -71, -59, 90, 52, -83, -44,
      -35, 74, -83, 7, 75, 66, 112, -2, 37, -120,
      70, -36, -51, -60, 52, 35, 90, -55, 121, -105,
      -32, -51, -120, -35, -83, -84, -122, 117, 0, 90,
      -1, 3, 88, -128, -90, -40, -3, 48, 35, -125,
      -97, -121, -24, -33, -26, -100, 61, 49, -94, 122,
      -97, 55, -71, -35, -90, 8, 7, -9, 109, 114,
      55, 22, 121, -35, 113, 38, -78, 55, -33, 82,
      -6, 45, 113, -32, 82, -22, 77, 112, -22, -89,
      -101, 114, -30, -30, -115, 63, -98, 90, 44, -89,
      63, -115, -73, -27, 82, 102, 46, 124, -52, 22,
      75, 89, 121, -110, 99, -13, 94, -73, -24, -57,
      -66, -118, -107, 112, -91, 38, 18, -53, -12, -79,
      -40, -41, 32, -75, -42, 69, -13, -69, -11, -97,
      80, 31, 75, -99, -73, 55, -81, -83, -55, 1,
      46, -87, -92, -9, 45, 123, -52, 72, 107, -87,
      121, 44, 73, -53, -34, -117, -54, 124, 103, 90,
      -105, -50, -40, -108, -25, 83, -49, -67, -6, -39,
      -29, 121, -98, -11, -98, -120, 31, -106, -62, 71,
      63, -110, -23, 110, 49, -87, 67, 95, -61, -8,
      87, -99, 107, -72, 111, -127, -84, -120, 92, 44,
      -28, 23, -100, -47, 121, -90, 116, -117, 121, 31,
      -102, -94, -107, -90, 76, 16, -21, 26, -33, 88,
      26, -51, -30, 49, 55, 67, 68, -63, 6, 45,
      96, 65, 11, 102, 48, -125, 17, -36, -32, 6,
      42, 64, 2, 18, -94, 16, 5, 6, 48, 32,
      1, 9, 64, -128, 1, 12, 64, -128, 92, 44,
      99, 25, -2, -38, -48, 6, 56, -64, -127, 14,
      122, -16, 35, 110, -28, 75, -51, -111, -24, -61,
      65, -125, 9, 71, -124, 75, -5, 70, 112, -28,
      -32, -126, 23, -72, -32, -118, 44, -56, 98, 10,
      79, -64, -59, 17, 120, 113, 4, 34, 16, 1,
      9, -62, 8, -126, 50, 122, -64, 3, 27, -40,
      64, 7, -46, -104, -127, 12, 96, 64, 3, 43,
      88, -63, 14, 118, -48, 4, 42, 80, -95, 12,
      110, 16, -124, 32, 52, -95, 9, 86, -80, 98,
      24, -15, 40, 25, -68, -124, -109, -78, 38, 102,
      -94, 18, -64, -55, -36, -46, 0, 7, 25, 57,
      -68, -32, -111, 86, 116, 1, 11, 36, -55, -59,
      19, -116, -64, -110, 96, -12, -94, 24, -53, -56,
      -55, 51, -90, 113, 3, 25, 0, -91, 27, -33,
      -88, -127, 11, 92, -64, 2, -89, -76, 0, 5,
      36, 32, -127, 8, 68, 0, 2, 16, -104, 0,
      4, 88, -79, 53, 11, 1, 32, 70, 57, -125,
      86, -102, 34, 33, 28, -51, -99, -115, -124, -100,
      -128, -92, 21, 113, 64, -55, 45, 86, -14, -117,
      99, 12, -93, 8, 84, 96, -58, 51, -82, -79,
      4, -94, 108, 35, 6, 48, 96, 74, 83, -86,
      -110, 2, 22, 104, -91, 44, 35, 32, 75, 89,
      94, -61, 113, 88, -55, -109, -105, -20, 19, -118,
      90, -104, -77, 22, -16, -7, 70, 55, -44, -119,
      38, -126, -95, 9, 79, -47, -48, -63, 35, 93,
      16, 12, 127, -40, 115, 31, -7, -2, 96, -57,
      58, -42, -31, 13, 113, 100, -29, 25, -49, 32,
      -58, 46, 118, 113, -118, 83, 88, 98, 16, 114,
      -24, 66, 23, 124, -32, 3, 24, -124, -32, -109,
      -45, -116, -88, 53, 81, -103, 77, 86, 70, 64,
      2, -37, -124, -64, 43, 53, 1, 78, 91, 82,
      -54, 107, -42, 59, 39, 58, -35, -13, -119, -103,
      -83, -77, 101, 45, -109, -123, 48, -37, -79, -113,
      -106, -70, -44, -91, -7, -64, 103, 76, 91, -102,
      15, 125, -40, -12, 30, -9, -88, -23, 77, -17,
      97, 15, 113, -116, 99, 28, -39, -128, 6, 52,
      -102, 33, -48, 87, 20, 116, 19, 7, 29, -60,
      24, -58, -48, 3, -115, -62, -46, 16, 29, -75,
      -112, -86, -84, 87, -50, 115, -90, -45, -92, -103,
      64, 105, 125, -126, -7, 2, 26, -68, -96, 10,
      -13, -64, -23, 61, -16, -127, 83, 124, -104, -43,
      -84, -10, 72, -85, 89, -21, 113, -42, 122, -40,
      -93, 30, 112, 77, 107, 61, -26, 65, -41, -71,
      -50, 85, 30, 115, -99, -57, 92, -31, 33, 15,
      121, -52, -93, -81, 53, -104, -128, 44, 105, 9,
      -104, -87, -122, -44, -86, -18, 9, -123, 73, -65,
      -95, 85, -6, -88, 20, -110, 46, -24, -124,
      94, -31, -102, 87, -69, 78, -74, -81, 116, -19,
      -85, 102, -27, 1, -113, -50, -66, -125, -81, -17,
      -8, 44, 60, 66, 75, -38, 119, -76, -93, 29,
      -90, 109, -121, 59, 76, 11, 75, 88, 126, 35,
      -86, 3, 1, -2, -64, 111, 84, -109, -78, 111,
      108, 67, -118, -48, -118, -113, 124, -56, 96, 52,
      82, -52, -13, 5, 89, 20, -122, 58, -122, -85,
      14, 119, -96, -106, -76, -57, 13, -83, 106, 79,
      107, 92, 119, 56, 87, -75, -49, 117, -82, 115,
      -45, -111, 14, 119, 84, -41, 29, -22, 72, 71,
      118, -121, 75, 13, -115, 114, -77, -106, -79, -107,
      109, 98, 28, -109, 38, 68, 70, -26, 27, -17,
      49, 5, 25, -14, -64, -34, 39, -79, -127, 13,
      -92, -32, -61, 111, -81, -24, 11, 101, 40, -61,
      23, -57, -24, -123, 126, -11, -21, 11, 95, -24,
      -30, -65, -64, 40, -122, -128, -109, -111, 12, 102,
      72, -29, -64, -46, -32, -122, -126, -71, 81, 14,
      117, -100, -61, -63, -25, 56, 71, 57, -54, 17,
      -31, 8, 79, -40, 21, -78, -124, 64, 22, -64,
      27, 91, -22, 4, -89, 96, 104, 82, -25, 53,
      -70, -47, 30, -9, -20, -42, -67, 54, -30, -126,
      21, 35, 89, -124, 105, -40, 87, 25, -57, -56,
      47, 46, 102, 76, -117, 26, -85, 66, 21, -80,
      16, 5, 37, 68, -127, 9, 71, 56, -30, 15,
      -104, -8, -61, 27, -6, 96, -121, 47, 24, -7,
      11, 109, -8, -126, 29, -20, -48, 7, 69, 96,
      2, 21, -80, -72, 5, 48, -128, -127, -124, 88,
      66, 96, 20, 28, 14, 64, 80, 60, -68, 24,
      -112, 85, 34, 26, 82, 68, -81, 123, 76, -79,
      51, -74, -111, -31, 61, 67, -120, -92, -2, 36,
      -67, 0, -29, 24, -13, 23, 23, -76, -64, 5,
      44, 112, 44, -118, 58, -13, -104, 18, -108, 64,
      4, 37, -34, 48, 100, 33, -5, -63, -56, 90,
      -40, 66, 24, -96, 48, -123, 48, 40, 121, -55,
      -121, 112, -60, 36, 90, 11, -127, 111, -62, 86,
      32, 68, 57, 94, 86, -23, -125, 40, -63, 93,
      -126, 80, 95, -14, -124, -108, -22, 96, 3, 44,
      -86, -80, 19, 48, -42, 47, -100, -31, 28, -25,
      27, -49, -39, -50, -108, -64, 68, -112, 49, -47,
      -121, 86, 27, 57, 12, -122, -42, -126, 22, -80,
      48, 5, 65, -37, -63, 15, 125, 72, -76, 25,
      50, -38, -113, 44, -57, 107, 54, 40, 107, 89,
      -91, -115, -73, -70, -67, 33, 42, 13, 87, -108,
      -28, 36, 111, -95, -116, 94, -28, -41, 23, 51,
      -58, -15, -115, 85, 97, 103, 76, -32, -7, 15,
      123, -2, 67, 31, -122, 92, -28, 47, -124, 33,
      -48, 83, -128, -62, 22, -64, -96, -28, 67, 96,
      2, 18, 67, 112, 106, 16, 4, 25, -34, -25,
      16, -118, 64, 13, -53, 68, -91, -99, 68, -75,
      98, 15, -82, -46, 74, -16, 52, 11, 104, -32,
      11, 103, -113, 26, -50, -46, -50, 49, 38, -22,
      -116, -25, 55, 4, 121, -56, -37, 46, -14, 25,
      -62, 0, 6, 44, 56, 92, 11, 103, 104, 3,
      -109, 29, -127, -119, 18, -60, 114, 2, -117, 96,
      55, -92, -71, -46, 39, -97, 93, 58, 106, -61,
      -114, -110, -67, -2, -17, 93, -23, 37, 120, -70,
      5, 45, -64, 1, 14, -128, 0, -124, 35, 0,
      -31, 9, 79, -88, -126, -52, 101, 110, 6, 47,
      120, 65, 12, 56, 15, 3, 26, 96, 109, 104,
      67, 55, 28, 13, 88, -128, -126, 22, -64, -64,
      -28, 68, 67, 66, -80, -80, 28, -122, -58, -75,
      76, 27, -69, 24, -119, 67, -96, -94, -73, -109,
      -20, -35, -79, 40, 73, -67, 14, 51, 64, 57,
      11, 78, -48, 2, 76, 98, 18, -116, 99, 4,
      1, 10, 80, 112, -58, 16, -104, 61, 4, -48,
      -108, 102, 6, 102, 48, 110, -121, 99, 1, -42,
      96, -16, -125, 29, 116, -51, 104, 122, 104, 124,
      42, 71, 65, 74, -49, 32, 37, 56, 123, -97,
      75, 74, -19, 77, -125, 22, 43, -39, 69, -80,
      -125, -111, -109, 32, -16, 0, -39, 31, -54, 70,
      81, -66, 113, 6, 96, 104, -8, 20, -80, -96,
      5, -119, -9, 1, 18, -104, 56, -126, 70, 39,
      32, -125, 94, 115, 120, 40, 113, -127, 74, -43,
      -86, 30, 114, -39, -83, 110, 95, 86, -49, 82,
      30, -26, 48, -125, 44, 126, 29, -103, -55, 20,
      65, 51, 61, -55, 70, 105, 82, 19, 3, -75,
      14, -70, -84, -49, -128, 107, 115, -57, 0, -106,
      19, 112, -125, -64, 54, 30, -95, -96, -112, -58,
      40, -86, -118, 58, -67, 1, 113, 9, 123, -93,
      -2, 73, 78, -54, -61, -32, -26, 48, 7, 7,
      60, -32, -6, 8, -56, 33, 14, 19, -2, -48,
      -128, 6, 48, -96, 2, 21, -40, 64, 14, 74,
      -16, -48, 54, -70, 113, -108, 24, 8, 67, -48,
      -79, -80, 5, 36, -37, -31, 15, -112, -128, 4,
      55, 97, 105, -117, -31, 51, 93, 60, 68, -119,
      13, 17, -10, 79, -124, 19, -87, -26, -1, 1,
      114, 13, -4, 71, 4, -79, 81, 27, 2, -96,
      27, -100, 33, 20, 89, -29, 16, -12, -48, 15,
      -24, 112, 7, 17, 37, 2, -78, 22, 110, -126,
      38, 113, 127, -32, 8, 112, 96, 101, 16, -16,
      90, 119, -121, 127, -7, 87, 26, -4, -121, 26,
      -39, 51, 28, 2, -56, 127, -79, 113, -128, -76,
      33, 33, 90, 6, 48, 17, -15, 3, 17, 5,
      4, 97, -80, 5, -109, -89, 5, -18, -41, 7,
      -114, -16, 4, -64, -9, 1, 21, -46, 110, 17,
      114, 22, 0, -96, 127, -4, 7, 28, 35, 24,
      28, 3, 88, -128, 3, -128, -126, 92, -111, 28,
      44, -40, 16, -67, -122, 14, -45, 100, 74, -113,
      -48, 112, 91, -80, 5, 88, 64, 116, 118, 16,
      127, 55, 0, 124, 27, 102, 127, 76, -73, 23,
      67, 1, -124, 68, 32, -126, 67, -104, 26, 3,
      -104, 119, 10, -80, 23, 63, -126, 41, -50, 48,
      74, 63, -64, 14, -75, 86, 107, 90, 80, 100,
      126, 112, -127, 28, -16, 74, -77, -76, -125, -60,
      -105, 21, 122, -72, -121, 124, -104, 21, 12, 1,
      17, -96, 16, 81, -124, 32, 14, -109, 87, 107,
      96, 32, 113, -2, 118, -128, -127, 86, 54, 1,
      -114, -42, -127, 126, -104, -121, -117, -77, 16, 10,
      -56, -125, -109, -120, 21, 16, -47, 15, 74, -112,
      1, 26, -128, 1, -65, -48, 12, -125, 86, 107,
      97, -48, 6, 67, 6, 9, 85, -48, 77, 16,
      -32, 121, -114, 56, 21, 88, 113, 18, -74, 68,
      20, 9, 1, 0, -105, 88, 2, 110, -92, 1,
      -34, 48, 11, -110, 71, 121, 109, -128, 107, -114,
      96, 4, 118, -24, 4, -3, 97, 50, 124, -63,
      -118, 21, 81, 27, -111, 56, 50, 15, -127, 13,
      17, -75, 2, -7, -48, 7, 91, 64, 104, -72,
      -8, 5, -16, 103, 2, -34, -59, 81, -115, 83,
      -115, 26, -79, 10, -93, 52, 6, -13, 48, 5,
      90, 32, 110, -33, -74, 100, 127, 16, 7, 118,
      8, 1, -50, 96, -115, -26, 24, 17, 82, 16,
      81, -89, 64, 13, 96, 64, -123, -36, 40, 113,
      67, 102, 6, -64, 55, 1, -127, 116, -114, -10,
      -8, 15, 38, -16, -124, -51, 96, -117, -76, 54,
      -123, 113, -40, 7, 127, 112, 4, 25, -74, 110,
      -9, 120, -114, -32, 96, 123, -19, -96, 8, -123,
      72, 121, 75, -26, 7, -112, 96, 113, 79, 85,
      -112, -25, -104, 11, 17, 21, 5, -23, 16, -125,
      65, 39, 104, 103, -16, 5, -72, -42, 74, -81,
      52, 12, -88, 40, -111, 90, -125, 7, -46, -76,
      9, -46, 16, 121, 80, 80, -123, -121, -56, 100,
      98, 48, -114, -26, 32, -110, -43, -40, -2, 15,
      61, 32, 77, -58, 112, 11, -33, -74, 126, 113,
      56, 100, 2, 41, 88, 58, 8, -109, -115, 99,
      14, -24, -57, 13, -118, -48, -114, -124, 102, 104,
      18, 119, 8, 49, 96, -121, -62, -25, -109, 90,
      -125, 12, -93, -108, 3, -28, -16, 6, -111, 55,
      5, 112, 120, -108, 20, 96, -121, -76, -60, -108,
      36, -45, 8, 24, -32, 70, 123, 96, 13, 40,
      57, -125, 74, -42, 7, 112, -16, 74, -81, -60,
      -127, 90, -23, 46, -103, -88, -119, -77, -96, 11,
      12, -105, -111, 12, -9, 5, 111, -16, 4, -35,
      52, 1, 105, 25, 48, -3, 48, 74, 26, 96,
      13, -94, 0, 6, 24, -71, 5, -107, -121, 107,
      51, 96, -121, 91, 120, -105, 44, -126, 13, -96,
      -12, 70, -70, -48, 7, 13, 71, 107, -108, 119,
      6, 76, 118, 1, -13, -121, 101, -122, 73, 33,
      -3, 0, 10, -26, -121, 2, 126, 48, -107, -124,
      54, 110, 75, 38, -114, -35, -44, -120, -107, -7,
      29, -23, 56, 77, 56, -16, 5, -111, 39, 121,
      -74, 102, 7, 86, -32, 74, -80, 20, -110, -93,
      121, 27, -78, -24, 70, 66, -64, 115, -51, 88,
      104, -107, -41, 7, 56, -128, 116, -66, 24, -101,
      -33, -127, 14, -74, -89, 2, -87, -39, -115, -108,
      -9, -113, 22, -57, 77, 25, -25, -101, -73, -31,
      -128, -25, 55, 77, -112, -41, -114, 14, 71, 110,
      18, -25, -102, 16, -96, 116, -54, -71, 28, -103,
      40, 81, 66, -59, -32, 112, -30, 6, 113, 118,
      -112, 4, -44, 89, -113, -41, -23, 25, -32, -48,
      -107, 79, 120, 1, 73, -32, 112, -80, 86, 100,
      59, -55, 121, -80, 57, -98, 41, -31, 121, 20,
      41, 81, 37, -32, -116, 86, -120, 2, -81, 52,
      1, -122, -16, -98, -16, -87, 18, -3, -96, 6,
      -25, 121, 1, 34, 48, 121, 43, 105, 1, 19,
      -16, 74, -11, -41, -97, -53, -23, -126, -44, 116,
      74, 58, 0, -104, 95, -48, -110, -13, -121, -106,
      10, -22, 23, -32, -80, 2, -42, 116, 74, 73,
      16, 7, 109, 80, 4, -13, -41, -109, 21, -22,
      25, -3, -128, 12, 19, 101, 1, 24, -128, 6,
      95, -128, -97, -36, 36, 8, 33, -70, 28, -3,
      -48, 8, 19, 69, 1, 37, 0, 3, -38, 4,
      1, -35, -48, -94, 46, -54, 4, -87, 100, 1,
      21, -27, 74, -44, -120, -93, -73, -127, 14, 41,
      -64, -93, -85, -124, 81, 17, -80, 8, -4, 9,
      -92, 62, 113, 13, 67, 122, 77, 50, 96, -99,
      74, -22, -94, -15, 96, 11, -102, 48, 10, -50,
      112, 68, 81, -54, 31, 73, -102, -91, 62, 25,
      16, 0, 59
   };

}

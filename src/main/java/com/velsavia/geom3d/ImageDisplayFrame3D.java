package com.velsavia.geom3d;

import com.velsavia.display.AppContext;
import com.velsavia.util.Beep;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FrameUtils;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.MessageShower;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsConfigTemplate;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * A frame that shows a 3-D scene on a canvas, or an error panel when 3-D graphics cannot be set
 * up. It has a control panel above the canvas, a status strip and buttons below, and an optional
 * user panel to the right.
 */
public class ImageDisplayFrame3D extends JFrame implements MessageShower
/**
 * A frame to display selected parts of a 3D image, using a Canvas3D object.
 */
{
	/**
	 * stereo mode for graphics configuration.
	 */
	private static final int preferredStereo = GraphicsConfigTemplate.PREFERRED;

	/** Label for set view dialog. */
	private final static String setViewLabel = "Set view ...";

	/**
	 * This may be null.
	 */
	private final AppContext owner;

	/**
	 * The canvas that displays the 3-D scene.
	 */
	ImageDisplayCanvas3D imageDisplayCanvas3D;
	
	/**
	 * The panel that contains the controls.
	 */
	ControlPanel3D controlPanel3D;
	
	/** Panel used for user interaction. */
	public final JPanel userPanel;
	
	/** Text field for showing status info. */
	protected final JTextField statusText = new JTextField();
	
	/** The "reset view" button. */
	private final JButton resetViewButton = new JButton("Reset View");

	// the button at the bottom right for quitting this frame
	public final DoneButton doneButton;

	/** Dialog for setting the view angle. */
	SetViewDialog setViewDialog = null;

	/**
	 * List showing which modeless dialogs are open.
	 */
	List imageSelectionDialogs = new LinkedList();

	// set to true when the window should be shut down.

	public boolean quitMe = false;
	
	/** Error message to use when no 3D graphics configuration is found. */
	private static String graphicsErrorMessage = "No suitable 3-D graphics environment found";


	/**
	 * Constructor for this class.
	 *
	 * <p>Construct a ImageDisplayFrame3D without a parent application.
	 */
	public ImageDisplayFrame3D()
	{
		// The cast selects the AppContext constructor.
		this((AppContext)null);  // no information about the system
	} // constructor


	/**
	 * Constructor for this class.
	 *
	 * <p>Construct the ImageDisplayFrame3D, with a full menu to allow
	 * creation of screen shots.
	 *
	 * @param owner  the parent application, or null if there is no such application.
	 */
	public ImageDisplayFrame3D(AppContext owner)
	{
		// The user panel is hidden, so userPanel is null for frames built this way.
		this(owner, "3-D Image Viewer", false);
	} // constructor


	/**
	 * Constructor for this class.
	 *
	 * <p>Construct the ImageDisplayFrame3D, with a menu bar.
	 *
	 * @param owner  the parent application, or null if there is no such application.
	 * @param title  the title to give the window.
	 * @param userPanelIsVisible true if the user panel should be visible.  The user
	 * 						     panel is the panel into which a user application
	 *                           can put user interaction controls
	 */
	public ImageDisplayFrame3D(AppContext owner, String title, boolean userPanelIsVisible)
	{
		super(title);
		// iconImage is a static field, so it is initialised when the class loads, before any
		// constructor runs, even though it is declared at the end of the class.
		this.setIconImage(iconImage);
		this.owner = owner;

		JMenuBar menuBar = new JMenuBar();
		JMenuItem menuItem;

		// add the menu handler

		MenuActionListener menuActionListener = new MenuActionListener();

		JMenu fileMenu = new JMenu("File");
		menuItem = new JMenuItem("Load Orthogonal Planes ...");
		menuItem.setActionCommand("Orthogonal Planes");
		menuItem.addActionListener(menuActionListener);
		fileMenu.add(menuItem);

		menuItem = new JMenuItem("Load Iso-Surface ...");
		menuItem.setActionCommand("Iso-Surface");
		menuItem.addActionListener(menuActionListener);
		fileMenu.add(menuItem);

		menuItem = new JMenuItem("Load from ROIs ...");
		menuItem.setActionCommand("from ROIs");
		menuItem.addActionListener(menuActionListener);
		fileMenu.add(menuItem);

		menuItem = new JMenuItem("Load from VRML file ...");
		menuItem.setActionCommand("from VRML file");
		menuItem.addActionListener(menuActionListener);
		fileMenu.add(menuItem);

		fileMenu.add(new JSeparator());

		// create the Screen Shot menu
		menuItem = new JMenuItem("Screen shot ...", KeyEvent.VK_S);
		// This item has no explicit action command, so the listener receives its text, "Screen
		// shot ...", which is the string matched in actionPerformed.
		menuItem.addActionListener(menuActionListener);
		fileMenu.add(menuItem);

		// create the View menu
		JMenu viewMenu = new JMenu("View");

		// Like the screen shot item, this one relies on its text, setViewLabel, being used as the
		// action command.
		menuItem = new JMenuItem(setViewLabel);
		menuItem.addActionListener(menuActionListener);
		viewMenu.add(menuItem);

		// add the menu to the menu bar
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);

		this.setJMenuBar(menuBar);

		// build the panel with the 3D viewer in it

		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());

		// The specific errors must be caught before the general Error, because Java rejects a
		// catch for a subclass placed after its superclass. Every path that leaves
		// imageDisplayCanvas3D null also sets graphicsErrorMessage, which the ErrorPanel below
		// shows. Throwables not caught here propagate out of the constructor.
		try
		{
			// create the Canvas3D's:
			GraphicsConfiguration config = this.getBestGraphicsConfiguration();
			if (config != null)
			{
				this.imageDisplayCanvas3D = new ImageDisplayCanvas3D(this, config);
			}
			else
			{
				// graphicsErrorMessage is static, so a message set here stays in place for every
				// later frame in the same JVM.
				graphicsErrorMessage = "3-D Graphics Configuration not found";
			}
		}
		catch (UnsatisfiedLinkError e)
		{
			String errorMessage = String.valueOf(e.getMessage()).toLowerCase();
			// "jogl" is tested before "ogl" because any message containing "jogl" also contains
			// "ogl", so the more specific text would otherwise never be chosen.
			if (errorMessage.contains("jogl"))
			{
				graphicsErrorMessage = "Java3D/OpenGL (jogl) is not installed correctly (unsatisfied link)";
			}
			else if (errorMessage.contains("ogl"))
			{
				graphicsErrorMessage = "Java3D or OpenGL is not installed (unsatisfied link)";
			}
			else
			{
				graphicsErrorMessage = "3-D graphics environment is not installed: " + e.getMessage() + " (unsatisfied link)";
			}
			// Only the unsatisfied-link case pops up a dialog here. The other failures are
			// reported only through the ErrorPanel.
			showError(graphicsErrorMessage);
			// imageDisplayCanvas3D is already null
			this.imageDisplayCanvas3D = null;
		}
		catch (NullPointerException npe)
		{
			// Any NullPointerException raised while creating the configuration or canvas is
			// reported as a missing graphics card.
			graphicsErrorMessage = "3-D graphics card not detected";
			// imageDisplayCanvas3D is already null
		}
		catch (NoClassDefFoundError ncdfe)
		{
			String errorMessage = String.valueOf(ncdfe.getMessage()).toLowerCase();

			// This is checked before "j3d" so that the more specific message wins when a message
			// matches both.
			if (errorMessage.contains("mousewheelzoom"))
			{
				graphicsErrorMessage = "Latest version of Java 3D is not installed correctly (class expected in latest release not found)";
			}
			else
			if (errorMessage.contains("j3d"))
			{
				graphicsErrorMessage = "Java 3D is not installed correctly (Java3D class not found)";
			}
			else if (errorMessage.contains("opengl"))
			{
				graphicsErrorMessage = "Java3D/OpenGL (jogl) is not installed correctly (OpenGL class not found)";
			}
			else
			{
				graphicsErrorMessage = "3-D graphics environment is not installed: " + ncdfe.getMessage() + " (class not found)";
			}
			// imageDisplayCanvas3D is already null
			this.imageDisplayCanvas3D = null;
		}
		catch (SecurityException se)
		{
			if (se.getMessage().toLowerCase().contains("jogl"))
			{
				graphicsErrorMessage = "Incorrect version of jogl has been found. Please install from Jim distribution.";
			}
			else
			{
				graphicsErrorMessage = "Incorrect version of Java 3D has been found. Please install from Jim distribution.";
			}
			// imageDisplayCanvas3D is already null
			this.imageDisplayCanvas3D = null;
		}
		catch (Error e)
		{
			String errorMessage = String.valueOf(e.getMessage()).toLowerCase();
			// The tests run from most to least specific. "opengl" must be tested before "ogl" for
			// the same reason as "jogl" above.
			if (errorMessage.contains("j3d"))
			{
				graphicsErrorMessage = "Java 3D or Java OpenGL (jogl) is not installed correctly (" + e.getClass().getSimpleName() + ")";
			}
			else
			if (errorMessage.contains("opengl"))
			{
				graphicsErrorMessage = "Java3D/OpenGL (jogl) is not installed correctly (" + e.getClass().getSimpleName() + ")";
			}
			else if (errorMessage.contains("ogl"))
			{
				graphicsErrorMessage = "Java3D/OpenGL is not installed (" + e.getClass().getSimpleName() + ")";
			}
			else
			{
				graphicsErrorMessage = "3-D graphics environment is not installed: " + e.getMessage() + " (" + e.getClass().getSimpleName() + ")";
			}
			// imageDisplayCanvas3D is already null
			this.imageDisplayCanvas3D = null;
		}

		// create the control panel, passing the Canvas3D objects
		this.controlPanel3D = new ControlPanel3D(this.imageDisplayCanvas3D);
		GridBagConstrainer.constrain(topPanel,
									 this.controlPanel3D,
									 0, 0,  // gridx, gridy
									 1, 1,  // gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.CENTER,
									 1.0, 0.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets

		// show the canvas, or an error panel if there is no canvas
		if (this.imageDisplayCanvas3D != null)
		{
			// A RELATIVE gridy puts the canvas, or the ErrorPanel below, in the row under the
			// control panel.
			GridBagConstrainer.constrain(topPanel,
										 this.imageDisplayCanvas3D,
										 0, GridBagConstraints.RELATIVE,  // gridx, gridy
										 1, 1,  // gridwidth, gridheight
										 GridBagConstraints.BOTH,
										 GridBagConstraints.CENTER,
										 1.0, 1.0,  // weightx, weighty
										 0, 0, 0, 0);  // padx, pady and Insets
		}
		else
		{
			GridBagConstrainer.constrain(topPanel,
							new ErrorPanel(graphicsErrorMessage),
							 0, GridBagConstraints.RELATIVE,  // gridx, gridy
							 1, 1,  // gridwidth, gridheight
							 GridBagConstraints.BOTH,
							 GridBagConstraints.CENTER,
							 1.0, 1.0,  // weightx, weighty
							 0, 0, 0, 0);  // padx, pady and Insets
		}

		// status strip

		statusText.setEditable(false);
		statusText.setBackground(Color.white);

		// reset view button

		this.resetViewButton.setMargin(new Insets(0, 0, 0, 0));
		this.resetViewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The canvas may be absent, so the button does nothing in that case.
				if (imageDisplayCanvas3D != null)
				{
					imageDisplayCanvas3D.resetView();
				}
			}
		});
		resetViewButton.setToolTipText("Reset to a standard view");

		// Done button

		this.doneButton = new DoneButton(this,
										"Done",
										"Finish with 3-D viewer");

		// bottom panel
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new GridBagLayout());

		GridBagConstrainer.constrain(bottomPanel,
									 this.statusText,
									 0, 0,  // gridx, gridy
									 1, 1,  // gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.WEST,
									 1.0, 0.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets

		GridBagConstrainer.constrain(bottomPanel,
									 this.resetViewButton,
									 1, 0,  // gridx, gridy
									 1, 1,  // gridwidth, gridheight
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0, 0.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets

		GridBagConstrainer.constrain(bottomPanel,
									 this.doneButton,
									 2, 0,  // gridx, gridy
									 1, 1,  // gridwidth, gridheight
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0, 0.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets


		// build the frame

		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstrainer.constrain(contentPane,
									 topPanel,
									 0, 0,  // gridx, gridy
									 1, 1,  // gridwidth, gridheight
									 GridBagConstraints.BOTH,
									 GridBagConstraints.CENTER,
									 1.0, 1.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets

		if (userPanelIsVisible)
		{
			this.userPanel = new JPanel();
			this.userPanel.setLayout(new GridBagLayout());
			// The user panel has weightx 0.5 against the top panel's 1.0, so extra width is shared
			// 2:1. For example, 300 spare pixels give 200 to the viewer and 100 to the user panel.
			GridBagConstrainer.constrain(contentPane,
				this.userPanel,
				 1, 0,  // gridx, gridy
				 1, 1,  // gridwidth, gridheight
				 GridBagConstraints.BOTH,
				 GridBagConstraints.CENTER,
				 0.5, 1.0,  // weightx, weighty
				 0, 0, 0, 0);  // padx, pady and Insets
		}
		else
		{
			// userPanel is final, so it must be assigned on both branches. Callers must check for
			// null before adding controls.
			this.userPanel = null;
		}

		// A gridwidth of 0 is GridBagConstraints.REMAINDER, so the bottom strip spans every
		// column, including the user panel's column when it is present. A RELATIVE gridy puts it
		// in the row below the top panel.
		GridBagConstrainer.constrain(contentPane,
									 bottomPanel,
									 0, GridBagConstraints.RELATIVE,  // gridx, gridy
									 0, 1,  // gridwidth, gridheight
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.CENTER,
									 1.0, 0.0,  // weightx, weighty
									 0, 0, 0, 0);  // padx, pady and Insets

		// The frame is packed first so that getSize below returns the real size. Before packing
		// the size is zero and the centring would be wrong.
		this.pack();

		// This sets the status strip to "3-D: ", with an empty message.
		this.showStatus();  // clear it!

		// centre the frame on the screen

		Toolkit theKit = Toolkit.getDefaultToolkit();
		Dimension screen = theKit.getScreenSize();
		Dimension size = this.getSize();
		// owner is used only here, to choose the frame's placement.
		if (owner == null)
		{
			// The frame is centred when there is no owner. For example, a 1920x1080 screen and an
			// 800x600 frame give a location of (560, 240).
			this.setLocation( ( screen.width - size.width ) / 2,
							  ( screen.height - size.height ) / 2 );
		}
		else
		{
			// position it in the top left corner
			this.setLocation(0, 0);
		}

		FrameUtils.makeFullyVisible(this);
	} // constructor

	// Implement MessageShower interface methods
	/*
	@return the Component to which the MessageShower corresponds.
	*/
	@Override
	public Component getParentComponent() { return (Component)this; }

	/**
	 * Clear the message in the info strip.
	 */
	public void showStatus()
	{
		showStatus("");
	}
	
	@Override
	/**
	 * Show a message in the info strip.
	 * @param msg the message to show
	 */
	public void showStatus(String msg)
	{
		// Every message gets a prefix. For example, "loading" is shown as "3-D: loading".
		this.statusText.setText("3-D: " + msg);
	}

	@Override
	/**
	 * Shows the error message dialog box, in window's centre.
	 *
	 * @param msg   the error message
	 */
	public void showError(String msg)
	{
		Beep.boop();  // to draw attention to the error
		// The message is wrapped with a prefix and a full stop. For example, "disk full" is shown
		// as "Error: disk full.".
		JOptionPane.showMessageDialog(this,
									 "Error: " + msg + '.',
									 "Error!",
									 JOptionPane.ERROR_MESSAGE);
	}

	@Override
	/**
	 * Shows a suppressible error message.
	 *
	 * @param message   the error message to show.
	 * @return true if the error was shown, false if not.
	 */
	public boolean showSuppressibleError(String message)
	{
		return ImageOrganiserFrame.showSuppressibleError(this, message);
	}

	@Override
	/**
	 * Set a busy cursor on this frame. Usually called when a task is being
	 * performed that may take much perceptible time.
	 */
	public void busyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	@Override
	/**
	 * Set a default (ready) cursors on this frame. Called when a task has finished.
	 */
	public void readyCursors()
	{
		this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	@Override
	/**
	 * Called when the frame visibility changes (hidden or made visible).
	 * If the frame is being hidden, then it is assumed that the user
	 * has finished with it.
	 */
	public void setVisible(boolean show)
	{
		// Any hide sets quitMe, whoever calls it. Showing the frame again never clears the flag.
		super.setVisible(show);

		if (!show)
		{
			this.quitMe = true;  // set the flag to end this frame
		}
	} // setVisible()


	/**
	 * Inner class to handle the menu bar items.
	 */
	final class MenuActionListener implements ActionListener
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			String eventString = e.getActionCommand();
			// After this branch, none of the later comparisons match, so selectDialog stays null
			// and no dialog is added.
			if (eventString.compareTo("Screen shot ...") == 0)
			{
				if (ImageDisplayFrame3D.this.imageDisplayCanvas3D != null)
				{
					// The screen shot is requested only when the canvas exists. Otherwise an error
					// is shown instead.
					ImageDisplayFrame3D.this.imageDisplayCanvas3D.screenCapture("ThreeDScreenCapture");
				}
				else
				{
					ImageDisplayFrame3D.this.showError("3-D display support is not installed");
				}
			}

			JDialog selectDialog = null;
			if (eventString.compareTo("Orthogonal Planes") == 0)
			{
				selectDialog = new OrthoPlanesSelectionDialog(ImageDisplayFrame3D.this);
			}
			else if (eventString.compareTo("Iso-Surface") == 0)
			{
				selectDialog = new IsoSurfaceSelectionDialog(ImageDisplayFrame3D.this);
			}
			else if (eventString.compareTo("from ROIs") == 0)
			{
				selectDialog = new ROISelectionDialog(ImageDisplayFrame3D.this);
			}
			else if (eventString.compareTo("from VRML file") == 0)
			{
				selectDialog = new VRMLGeometrySelectionDialog(ImageDisplayFrame3D.this);
			}
            else if (eventString.compareTo(setViewLabel) == 0)
            {
                ImageDisplayFrame3D.this.showSetViewDialog();
            }

			if (selectDialog != null)
			{
				// The list is locked on itself. Every add and remove, including removeDialog, must
				// use the same lock for the lock to have any effect.
				synchronized (ImageDisplayFrame3D.this.imageSelectionDialogs)
				{
					ImageDisplayFrame3D.this.imageSelectionDialogs.add(selectDialog);
				}
				// The dialog is added before it is shown, so it is already in the list while it is
				// visible.
				selectDialog.setVisible(true);
			}

		} // actionPerformed()
	} // MenuActionListener inner class


	/**
	 * Remove a JDialog from the list of open dialogs.
	 * @param dialog The dialog to remove.
	 */
	void removeDialog(JDialog dialog)
	{
		synchronized(this.imageSelectionDialogs)
		{
			// Removing a dialog that is not in the list leaves the list unchanged.
			this.imageSelectionDialogs.remove(dialog);
		}
	}

    /**
     * Show the set view dialog.
     */
    void showSetViewDialog()
    {
        // The dialog is created on first use and then reused, so its state is kept between
        // showings.
        if (this.setViewDialog == null)
            this.setViewDialog = new SetViewDialog(this);

        this.setViewDialog.setVisible(true);
    } // showSetViewDialog()

	/**
	 * @return the Canvas3D
	 */
	public ImageDisplayCanvas3D getCanvas3D()
	{
		return this.imageDisplayCanvas3D;
	}


	/**
	 * Set the cut out view on the 3D canvas.
	 */
	void setCutOut()
	{
		// When there is no canvas this does nothing, and the control panel's cut-out settings are
		// not read.
		if (this.imageDisplayCanvas3D != null)
		{
			this.imageDisplayCanvas3D.setCutOut(this.controlPanel3D.getCutOutPoint(), this.controlPanel3D.getCutOutType());
		}
	}

	/**
	 * Construct a 3-D graphics configuration.
	 *
	 * @return a GraphicsConfiguration, or null if none was found.
	 */
	private GraphicsConfiguration getBestGraphicsConfiguration()
	{
		// Before the frame is shown, this is the device of the configuration the frame was built
		// with.
		GraphicsDevice device = this.getGraphicsConfiguration().getDevice();
		GraphicsConfigTemplate3D gct3D = new GraphicsConfigTemplate3D();

		// The property must be exactly "REQUIRED" or "PREFERRED", matched case-sensitively. Any
		// other value, or no value, leaves the template's stereo setting at its default.
		String stereo = System.getProperty("j3d.stereo");
		if (stereo != null)
		{
			if (stereo.equals("REQUIRED"))
			{
				gct3D.setStereo(GraphicsConfigTemplate3D.REQUIRED);
			}
			else if (stereo.equals("PREFERRED"))
			{
				gct3D.setStereo(GraphicsConfigTemplate3D.PREFERRED);
			}
		}

		// The result may be null when no configuration meets the template. The constructor treats
		// null as no 3-D support.
		GraphicsConfiguration gc = device.getBestConfiguration(gct3D);

		return gc;

	}

	/**
	 * The icon image to display at the top left of the window.
	 */
	private static final Image iconImage = Toolkit.getDefaultToolkit().createImage(
		new byte[]
		{
			  71,  73,  70,  56,  55,  97, 
			  32,   0,  32,   0, -25, -1, 
			   0,   0,   1,   0,   3,  10, 
			  13,   8,  11,   7,  14,  12, 
			  16,  17,  14,  18,  19,  16, 
			  20,  15,  20,  22,  22,  23, 
			  30,  27,  26,  29,  29,  27, 
			  30,  28,  29,  36,  30,  31, 
			  38,  31,  32,  40,  32,  33, 
			  40,  34,  35,  43,  38,  36, 
			  39,  41,  42,  49,  42,  43, 
			  51,  44,  45,  53,  43,  46, 
			  59,  48,  46,  49,  50,  48, 
			  51,  47,  51,  63,  54,  52, 
			  66,  56,  53,  68,  58,  56, 
			  60,  57,  55,  69,  59,  56, 
			  70,  60,  57,  71,  61,  59, 
			  73,  64,  61,  76,  68,  65, 
			  79,  71,  71,  91,  77,  78, 
			  97,  80,  81,  89,  80,  80, 
			 100,  82,  82, 102,  83,  83, 
			 103,  86,  86, 106,  91,  92, 
			 112,  92,  93, 113,  94,  95, 
			 103,  95,  96, 104,  93,  97, 
			 111,  96,  96, 117,  94,  98, 
			 123,  97, 101, 126, 101, 101, 
			 122, 100, 103, -127, 105, 108, 
			-122, 107, 111, -119, 108, 112, 
			-118, 110, 114, -116, 118, 116, 
			 120, 117, 113, -115, 114, 118, 
			-112, 120, 116, -112, 121, 122, 
			-125, 123, 120, -108, 125, 121, 
			-106, 122, 122, -101, 120, 124, 
			-106, 123, 123, -100, 124, 124, 
			 -99, 124, -128, -113, 123, 127, 
			-102, -127, -127,    -94,  -126, -126, 
			 -93, -127, -123, -96, -124, -124, 
			 -90, -120, -116, -101, -119, -119, 
			 -85, -117, -117, -83,    -116,  -116, 
			 -82,    -114,  -114,    -92,    -115,  -115, 
			 -81,    -113,  -113,    -79,    -112,  -112, 
			 -78,    -111,  -111,    -77,    -110,  -110, 
			 -76,    -109,  -109,    -75,    -111,  -108, 
			 -68,    -108,  -108,    -74,    -107,  -107, 
			 -73,    -109,  -106,    -66,    -106,  -106, 
			 -71,    -108,  -105,    -65,    -105,  -105, 
			 -70,    -107,  -104,    -64,    -104,  -104, 
			 -69,    -106,  -103,    -63,    -105,  -102, 
			 -61,    -103,  -100,    -72,    -104,  -101, 
			 -60,    -103,  -100,    -59,    -102,   -98, 
			 -71,    -96,  -100,    -71,   -102,   -99, 
			 -58,    -98,   -99,    -64,    -99,   -95, 
			 -80,   -101,   -98,    -57,   -100,   -97, 
			 -56,    -99,   -96,    -55,    -95,   -96, 
			 -61,    -98,   -94,    -54,    -97,   -93, 
			 -53,    -96,   -92,    -52,    -95,   -91, 
			 -51,    -94,   -90,    -49,   -89,    -90, 
			 -54,    -93,   -89,    -48,   -90,    -86, 
			 -71,    -92,   -88,    -47,   -88,    -88, 
			 -53,    -90,   -87,    -46,   -87,    -87, 
			 -52,    -88,   -85,    -57,   -89,    -86, 
			 -45,   -83,    -88,    -45,   -85,    -86, 
			 -50,    -88,   -85,    -44,   -82,    -87, 
			 -44,    -84,   -84,    -49,   -86,    -83, 
			 -42,    -83,   -83,    -48,   -80,    -85, 
			 -42,    -85,   -82,    -41,   -82,    -82, 
			 -46,    -79,   -84,    -41,   -84,    -81, 
			 -40,    -80,   -81,    -45,   -78,    -83, 
			 -39,    -83,   -80,    -38,   -81,    -81, 
			 -33,    -77,   -82,    -38,   -81,    -77, 
			 -49,    -76,   -81,    -37,   -81,    -78, 
			 -36,    -78,   -78,    -43,   -78,    -79, 
			 -30,   -80,   -77,    -35,    -75,   -79, 
			 -36,    -74,   -78,    -35,   -79,    -75, 
			 -34,    -73,   -72,    -62,   -73,   -77, 
			 -34,    -74,   -75,    -39,   -76,   -73, 
			 -44,    -73,   -73,    -51,   -75,   -76, 
			 -27,    -72,   -76,    -33,   -77,   -73, 
			 -32,    -74, -75,    -26,   -70,   -75, 
			 -32,    -72, -73,    -37, -73,   -74, 
			 -25,   -69,   -74,    -31,   -71, -72, 
			 -35,   -74,   -71,    -30,   -72,   -73, 
			 -24,   -68,   -73,    -30,   -73,   -70, 
			 -28,   -71,   -72,    -22,   -72,   -69, 
			 -27,   -70,   -71,    -21,   -66,   -71, 
			 -27,   -71,   -68,    -26,   -69,   -70, 
			 -20,   -64,   -69,    -25,   -66,   -67, 
			 -30,   -68,   -68,    -19,   -69,   -66, 
			 -24,   -67,   -67,    -18,   -64,  -65, 
			 -29,   -63,  -63,    -40, -65,  -66, 
			 -17,    -64,   -65,    -16,   -65,   -61, 
			 -33,   -59,   -63,    -32,   -63,   -64, 
			 -15,   -65,   -62,    -20,  -57,   -61, 
			 -43,   -61,   -62,    -25, -60, -61, 
			 -24, -64,   -60,    -18,  -59,   -60, 
			 -23,  -62,  -59,    -17,  -60, -61, 
			 -11, -61,  -58,    -16,   -59, -60, 
			 -10, -58,  -58,    -22,   -58, -59, 
			 -9,  -57, -58,     -8, -56, -57, 
			 -7, -52,  -57,     -13,   -57, -54, 
			 -12,   -51,  -51,        -41,     -53, -54, 
			 -18, -56, -53,     -11,  -52, -53, 
			 -16,   -50,  -55,     -10,    -53,   -54, 
			 -4,  -51,  -52,     -15, -49,   -54, 
			 -9,   -54,  -51,      -8, -48,  -53, 
			 -8,  -51,  -52,     -2,   -46,   -50, 
			 -19, -50,   -51,     -1, -52,  -49, 
			 -6,  -48,   -49,     -12, -49, -50, 
			 -1, -45,  -50,     -6, -48,  -49, 
			 -1, -50, -47,     -5, -46,  -47, 
			 -10,    -49, -46,     -4,   -45,   -46, 
			 -9,  -43, -48,     -3,   -44,     -44, 
			 -21, -47,   -44,     -1,  -44,    -44, 
			 -7,  -46,   -43,     -1,  -42,    -43, 
			 -6,  -44,   -41,     -11, -45, -42, 
			 -1, -38,   -43,     -11, -44, -41, 
			 -1, -41,   -37,     -21, -39, -40, 
			 -3, -38,  -39,     -2,   -37,   -38, 
			 -1, -39,   -35,     -6,  -36,  -37, 
			 -1, -35,    -36,     -1, -33,   -32, 
			 -22,  -30,  -35,     -3,   -29,   -34, 
			 -2,   -34,  -31,     -1, -33,  -30, 
			 -1,  -30,  -30,     -6,  -32,  -29, 
			 -1,   -31,  -27,     -1,   -27,    -28, 
			 -4,   -25, -26,     -2,    -24,   -24, 
			 -1, -23,   -23,     -1,  -22,    -22, 
			 -1, -17,    -21,    -3,   -16,    -20, 
			 -2,   -21,  -17,     -1, -20,  -16, 
			 -1, -19,   -15,     -1, -15,    -14, 
			 -4,   -14, -13,    -3,   -13,  -12, 
			 -1,  44,   0,   0,   0,   0, 
			 32,   0,  32,   0,   0,   8, 
			-2,   0,   1,   8,  28,  72, 
			112,  96,   3,   8,  16,  36, 
			  4,  40, -56, -80,  33, -61, 
			 16,  75, -42,   4,  11, -105, 
    			 14,  94, -83,  55,  25,  28, 
			106,  20,  72, -128,  68, -95, 
			 87, -65, -110, 105, -93, -56, 
			-82, -98, -66, 125, -112,  42, 
	      		108, 100, -72, -127,  76,  38, 
	 		 80, -89,  80,  13, -101, -90, 
			-51,  28, -70, 121, -11, -14, 
			 -7,  91,  87,  99, -27,  64, 
			 11, -116,  10, -123,  58,  69, 
		 	-22,  21, -80, 105,  52, -45, 
			-67, -53, -89, -45, -97,  63, 
			 98,  62,  45, -40,  65,  68, 
			-88, -48,  37,  70, -89, 120, 
		    	-15, -102, -58,  77, -101, -46, 
			123,  -7,  -8,  57, -19, -71, 
		 	 81, -56,  26,  57, 117, -20, 
			-12,  89,  84,   9, -92,  51, 
			-102, -29, -36, -67, -69, 119, 
			111, -33,  62, 114,   9,  52, 
			 78, -112,  82,  38,  77,  26, 
		 	 51, 106,  -4, -32,  41, -92, 
			 42,  24, -73, 112, -29, -30, 
			-74, 3, -53,  52,    -121,   70, 
		 	 13,  77, -84, -120,  17,  19, 
			-26, -116,  29,  57, 120,   8, 
		         -63,  74, -6, -107, -97,  88, 
			126, -5,  12,  56, -124,  17, 
		    	 69,  10, -106,  45, 89, -84, 
			100,  49, -77, 102,  80, -95, 
			 97,  20, -33, -43, -93,  27, 
			-10,  95, -66,  20,  14, 109, 
			 48, 121,  34, -58, -116,  29, 
			 47, 103, -90, 104,  49,  83, 
			  6,  80,  56,-81, -19, -38, 
			 -51, 101, -54, -82, -106, -128, 
			-122,  39, -110,  68, -119, -30, 
		 	101, -14, -106,  46,  77, -100, 
		       	 68, -87,  83, -109, -101,  47, 
			 83, -52, -76, -2, -67, -21, 
			 38, 102,  14,-124,-122,  26, 
			-106,  52, -103, -46, -123, -52, 
			 25,  44,  88, -52,  72, -119, 
			114, 105,  26,  40,  44,  79, 
		 	 -102,  96,  89, 100, 109, -110, 
			-106,  40,  12,  52, -28,   0, 
		 	 19,  76,  68, -47, -101,  29, 
			109, 120,  97, -57,  32,  98, 
		         16,  86,   8,  26, -1,  77, 
			 65,-56,  39,  92, -28, -111, 
			-54, 121,  13,  69, -79,   4, 
			 19, -90, -39, -111, -121,  26, 
			102, -12, -127, -58,  37, -66, 
			 8,  3, -120,  29,  90, -40, 
		   	-79,  71,  30, 109, -40, -95, 
			 9,  5,  14, -79, -64, -124, 
		 	116, 76,  52,  81,  70,  31, 
			118, -84,-127,  72,  50, -59, 
		 	 24,  83,  12,  60, 123, 120, 
		   	-111, -55,  13,  55, -8, -63, 
			-120,   8,  14,  93, 16, -123, 
			116, 72, -44, -24,  69,  30, 
			105,  92, -30,  13, 45, -119, 
		    	-28, -110, 75,  27, -59,   8, 
			 35, 76,  27, 124, -120,  99, 
			 -124,  67, 4,   8, -15, -124, 
			 118,102, -16,33, -58, 26, 
			-66, -15,34,  78,  43, -110, 
			-28, 2,  78,  56, -123, -68, 
			16,-61,  17, -116, -32, -96, 
		 	-47,   8,  81,  60, -111, -57, 
			 37,  81, -112, -95, -30, 101, 
		 	-86, 48,  35, -51,   45, -105, 
		         -8,  32, -121,   7,  48, -16, 
			-80,71,  -128,  14,  13, -128, 
			 67,  20, -70, -76, -94,   -120, 
			 50,  122, -92,   -127, 71, 37, 
		 	 88,  13,  49,  65,  30,  55, 
			-76,   -127,   -59, 20, 40, -28, 
		    -75, -111, 4, 73, -96,  34, 
			 -56,16,-96, 116, 34, -56, 
			 20, 114,48,  18,  76,   14, 
			-21, 15,     16, 33,  71, 27, 
			-88,48,   -79,   -126,   79,  0, 
			 76,  -80, 69,   43,5,  36, 
			 17,70,   20,   101,   40,  35, 
		 	 78,   44,   122,   -96,   112, 7, 
			 35, -36,  124, 35, -53,   58, 
			 -72,  10,  -76,  16,12,4, 
		 	 18,-62,  76,  40,  -44, 105, 
			 65, 13,45, -35,  -44, -45, 
			 -50,  62,  99,60,-41, 108, 
			  7,   93,68,113,-117,  49, 
			-30,-40, -47,  9, 25, -105, 
		  	-96,-94, -120,   56, -78, 109, 
			 115,64, -77, 0,  56, 80, 
			 -124,  20, -73, -48,  18, 11, 
			 53,-54, -28,   97, -53,  36, 
			 124, 60, 35,  78, 54, 116, 
			-64,  27,111, 22,97,-32, 
			-95, 12,  61,-59, -8, 50, 
			 9,  9, 48,-12, -64,   72, 
			 51, -71,-120,81, -128,  -64, 
		 	 59, 64, -79,    5,  50,-11, 
		 	 20,-109, -51,  -83,   51,   96, 
			 97,-116,  48,  74, 8,44, 
			-112, 16,114,52,  33,71, 
			 52,-62,  -16,  -30,72,   19, 
			122, 76,-111, -122,24, 8, 
			-120, 60,  67,49, -46,   76, 
			 98,   -39,   41,  -77,96, -110, 
		 	 73, 30, 118,  -24, 114, -121, 
			 -56,    0,  -20,    48, -120, 39,
		         109,-48,  113,  -120,20, -124, 
			 -68,  82,   -55,    47,  -68,-124, 
		 	 67,9,  -48, 48,  -80, 80, 
		   	-62, 16,  61,60, 112,-64, 
			 7,77, 16,  18,  -52, 72, 
			 92,  0,   61,  -48,6,  31, 
			  0,-96,  64,   0,   1,  44, 
			 96,-62,  13,27,  16,  -48, 
			 80, 64,   0,   59
		});
} // class ImageDisplayFrame3D

package com.velsavia.apps.diffusion;

import com.velsavia.util.Beep;
import com.velsavia.util.DoneButton;
import com.velsavia.util.FileChooser;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Gradient vector and b-matrix editor for use with GradientSpec objects.
 */
class GradientEditor extends JDialog
{
	/** Default number of rows (gradient vectors or b-matrices) */
	private static final int defaultRows = 10;

	/** Maximum number of rows */
	private static final int maxRows = 2000;

	/** Used to specify the number of entries */
	private final JSpinner rowsSpinner;

	/** Select units for the b-values */
	private final BValueUnits.BValueUnitsComboBox units;

	/** Check box to select if we want to use the gradient vectors */
	private final JCheckBox gradientCheckBox;

	/** Check box to select if we want to use the b-matrices */
	private final JCheckBox bMatrixCheckBox;

	/** Button to load gradients table from file */
	private final JButton loadGradientsButton;

	/** Button to load b-matrices table from file */
	private final JButton loadBMatricesButton;

	/** Panel to hold the nominal b setting */
	private final JPanel nominalPanel;

	/** Label containing the units */
	private final JLabel unitsLabel;

	/** Used to specify a nominal b-value if desired */
	private final JTextField nominalField;

	/** Table for gradient vectors */
	private final GradientPanel gradientPanel;

	/** Table for b-matrices */
	private final BMatrixPanel bMatrixPanel;

	/** Outer scrollable pane containing grad vector table */
	private final JScrollPane gradientScroll;

	/** Outer scrollable pane containing b-matrix table */
	private final JScrollPane bMatrixScroll;

	/** Field to allow us to write status reports */
	private final JTextField statusField;

	/** Chooser for loading files */
	private FileChooser loadChooser = null;

	/** Chooser for XML files */
	private FileChooser xmlChooser = null;

	/** Boolean to indicate that some unsaved changes may have been made */
	private boolean modified;

	/**
	 * Constructor, builds the gui.
	 *
	 * @param frame the main frame that this editor belongs to.
	 */
	GradientEditor( final JFrame frame )
	{
		super( frame, "Gradient table / b-matrices editor", true );

		this.rowsSpinner = new JSpinner( new SpinnerNumberModel( defaultRows, 1, maxRows, 1 ) );
		this.units = new BValueUnits.BValueUnitsComboBox( Preferences.userRoot().node( "/com/velsavia/apps/diffusion/dti" ) );
		this.gradientCheckBox = new JCheckBox( "Specify gradient vectors" );
		this.bMatrixCheckBox = new JCheckBox( "Specify b-matrices" );
		this.loadGradientsButton = new JButton( "Load Gradients from File" );
		this.loadBMatricesButton = new JButton( "Load b-Matrices from File" );
		this.nominalPanel = new JPanel();
		this.unitsLabel = new JLabel( this.units.getSelectedUnits().toString() );
		this.nominalField = new JTextField( 10 );
		this.gradientPanel = new GradientPanel( this );
		this.bMatrixPanel = new BMatrixPanel( this );
		this.gradientScroll = new JScrollPane( this.gradientPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		this.bMatrixScroll = new JScrollPane( this.bMatrixPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
		this.statusField = new JTextField();

		Container contentPane = this.getContentPane();
		contentPane.setLayout( new GridBagLayout() );
		Insets smallButtonInsets = new Insets( 0, 0, 0, 0 );

		this.loadGradientsButton.setMargin( smallButtonInsets );
		this.loadGradientsButton.setToolTipText( "<html>Click to load a set of gradient vectors from a<br>text file containing 3 columns of numbers: G<sub>x</sub> G<sub>y</sub> G<sub>z</sub>" );
		this.loadGradientsButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				loadGradients();
			}
		} );
		this.loadBMatricesButton.setMargin( smallButtonInsets );
		this.loadBMatricesButton.setToolTipText( "<html>Click to load a set of b-matrices from a<br>text file containing 6 columns of numbers: b<sub>xx</sub> b<sub>xy</sub> b<sub>xz</sub> b<sub>yy</sub> b<sub>yz</sub> b<sub>zz</sub> " );
		this.loadBMatricesButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				loadBMatrices();
			}
		} );
		this.rowsSpinner.setToolTipText( "Set the number of gradient vectors and/or b-matrices" );
		// Called before the listener is attached, so the spinner change made inside it does not
		// trigger a second resize here.
		this.setRowCount( defaultRows );
		this.rowsSpinner.addChangeListener( new ChangeListener()
		{
			@Override
			public void stateChanged( final ChangeEvent event )
			{
				setRowCount( (Integer) rowsSpinner.getValue() );
			}
		} );
		this.gradientCheckBox.setSelected( true );
		this.gradientCheckBox.setToolTipText( "<html>Select if you want to set the gradient vectors.<br>Gradient vectors are needed for warp correction." );
		this.gradientCheckBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				// The nominal panel is tied to the gradient check box, matching getNominalB(),
				// which only reads the field when gradients are selected.
				nominalPanel.setVisible( gradientCheckBox.isSelected() );
				gradientScroll.setVisible( gradientCheckBox.isSelected() );
				loadGradientsButton.setEnabled( gradientCheckBox.isSelected() );
				// The dialog is repacked so it shrinks or grows around the tables that are now
				// shown.
				pack();
			}
		} );
		this.bMatrixCheckBox.setSelected( true );
		this.bMatrixCheckBox.setToolTipText( "<html>Select if you want to set the b-matrices directly.<br>b-matrices are needed for tensor analysis, but can also be calculated<br>from a set of gradient-vectors." );
		this.bMatrixCheckBox.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				bMatrixScroll.setVisible( bMatrixCheckBox.isSelected() );
				loadBMatricesButton.setEnabled( bMatrixCheckBox.isSelected() );
				pack();
			}
		} );

		this.nominalField.setToolTipText( "<html>Enter the nominal b-factor here. This is needed if<br>you want to calculate the b-matrices from the gradient vectors.<br>It is normally the maximum b-factor for your pulse sequence." );

		// set up the nominal B panel
		this.nominalPanel.setLayout( new GridBagLayout() );
		GridBagConstrainer.constrain( this.nominalPanel, new JLabel( "Nominal b-value:" ),
			0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 2, 0, 4 );
		GridBagConstrainer.constrain( this.nominalPanel, this.nominalField,
			1, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( this.nominalPanel, this.unitsLabel,
			2, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 2, 0, 0 );
		GridBagConstrainer.constrain( this.nominalPanel, new JPanel(),
			3, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );

		JButton saveXmlButton = new JButton( "Save to XML File" );
		saveXmlButton.setMargin( smallButtonInsets );
		saveXmlButton.setToolTipText( "<html>Click to save the current gradient vectors and/or b-matrices to disk" );
		saveXmlButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				saveXml();
			}
		} );
		JButton loadXmlButton = new JButton( "Load from XML File" );
		loadXmlButton.setMargin( smallButtonInsets );
		loadXmlButton.setToolTipText( "<html>Click to load a set of gradient vectors and/or b-matrices from a disk<br>previously saved from here" );
		loadXmlButton.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				loadXml();
			}
		} );
		JPanel xmlPanel = new JPanel();
		xmlPanel.setLayout( new GridBagLayout() );
		GridBagConstrainer.constrain( xmlPanel, new JPanel(),
			0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( xmlPanel, loadXmlButton,
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.CENTER,
			0.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( xmlPanel, new JPanel(),
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			0.5, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( xmlPanel, saveXmlButton,
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.CENTER,
			0.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( xmlPanel, new JPanel(),
			GridBagConstraints.RELATIVE, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );

		this.statusField.setEditable( false );
		this.statusField.setBackground( Color.white );
		DoneButton doneButton = new DoneButton( this, "Done", "Finish with gradient/b-matrix editor" );
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout( new GridBagLayout() );
		GridBagConstrainer.constrain( statusPanel, this.statusField,
			0, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( statusPanel, doneButton,
			1, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			0, 0, 0, 0 );

		this.units.setToolTipText( "<html>Select the units for b-values you have entered" );
		this.units.addActionListener( new ActionListener()
		{
			@Override
			public void actionPerformed( final ActionEvent event )
			{
				unitsLabel.setText( units.getSelectedUnits().toString() );
				// Only the labels change when the units change. The numbers already entered are
				// kept as they are and are interpreted in the new units when read.
				bMatrixPanel.setUnits( units.getSelectedUnits() );
			}
		} );

		// put it all together now
		GridBagConstrainer.constrain( contentPane, new JLabel( "Number of gradient vectors/b-matrices" ),
			0, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			0.0, 0.0,
			2, 2, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.rowsSpinner,
			1, 0, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, new JPanel(),
			2, 0, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, new JLabel( "b-factor units:" ),
			0, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 2, 0, 4 );
		GridBagConstrainer.constrain( contentPane, this.units,
			1, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, new JPanel(),
			0, 1, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.gradientCheckBox,
			0, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, new JPanel(),
			1, 2, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.loadGradientsButton,
			2, 2, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST,
			0.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.nominalPanel,
			0, 3, GridBagConstraints.REMAINDER, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.gradientScroll,
			0, 4, GridBagConstraints.REMAINDER, 1,
			GridBagConstraints.BOTH, GridBagConstraints.WEST,
			1.0, 1.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.bMatrixCheckBox,
			0, 5, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, new JPanel(),
			1, 5, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.loadBMatricesButton,
			2, 5, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST,
			0.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, this.bMatrixScroll,
			0, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1,
			GridBagConstraints.BOTH, GridBagConstraints.WEST,
			1.0, 3.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, xmlPanel,
			0, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );
		GridBagConstrainer.constrain( contentPane, statusPanel,
			0, GridBagConstraints.RELATIVE, GridBagConstraints.REMAINDER, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			1.0, 0.0,
			0, 0, 0, 0 );

		// Must come after every setup step that sets the flag, such as the initial setRowCount()
		// call. Otherwise closing an untouched editor would prompt about unsaved changes.
		this.modified = false;
		this.clearStatus();

		this.pack();

	} // constructor

	/**
	 * Gets the number of entries in the table.
	 *
	 * @return the number of entries.
	 */
	private int getRowCount()
	{
		return ( (Integer) this.rowsSpinner.getValue() ).intValue();
	}

	/**
	 * Sets the number of entries in the table.
	 *
	 * @param rows the number of entries.
	 */
	private void setRowCount( int rows )
	{
		try
		{
			// Setting the spinner value fires its change listener, which calls back into this
			// method with the same value. The nested call finds the panels already the right size
			// or resizes them, and setting an unchanged value does not fire again, so the
			// recursion stops.
			this.rowsSpinner.setValue( new Integer( rows ) );
			this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
			this.gradientPanel.setRowCount( rows );
			this.gradientScroll.revalidate();
			this.gradientScroll.repaint();
			// The current units are passed so that newly created rows show the same units label as
			// the existing ones.
			this.bMatrixPanel.setRowCount( rows, this.units.getSelectedUnits() );
			this.bMatrixScroll.revalidate();
			this.bMatrixScroll.repaint();
			// Any resize, including the initial one from the constructor, marks the editor
			// modified. The constructor clears the flag again afterwards.
			this.modified = true;
		}
		finally
		{
			this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
		}
	}

	/**
	 * Gets the current table from the panel.
	 *
	 * @return a GradientSpec object containing the current table.
	 * @throws InvalidArgumentException if there is invalid data in the table.
	 */
	GradientSpec getTable()
		throws InvalidArgumentException
	{
		// The gradients or the b-matrices may be null when their check box is cleared, and the
		// nominal value is null when the field is empty.
		return new GradientSpec( this.getGradients(), this.getBMatrices(), this.getNominalB() );
	}

	/**
	 * Gets the gradient vectors from the panel.
	 *
	 * @return a n by 3 array representing the gradient vectors (with n being the number of gradient vectors).
	 * @throws InvalidArgumentException if there is invalid data in the table.
	 */
	private float[][] getGradients()
		throws InvalidArgumentException
	{
		if ( this.gradientCheckBox.isSelected() )
		{
			int nEntries = this.getRowCount();
			// Only the row count is allocated here. Each row comes back from the panel already
			// parsed, so the first invalid field aborts the whole read with an
			// InvalidArgumentException.
			float result[][] = new float[ nEntries ][];
			for ( int i = 0; i < nEntries; i++ )
				result[i] = this.gradientPanel.getRow( i );
			return result;
		}
		else
			return null;
	}

	/**
	 * Gets the b-matrices from the panel.
	 *
	 * @return a n by 6 array representing the b-matrices (with n being the number of b-matrices).
	 * @throws InvalidArgumentException if there is invalid data in the table.
	 */
	private float[][] getBMatrices()
		throws InvalidArgumentException
	{
		if ( this.bMatrixCheckBox.isSelected() )
		{
			int nEntries = this.getRowCount();
			float result[][] = new float[ nEntries ][];
			float units = 1.0f / this.units.getSelectedUnits().getConversionFactor();
			for ( int i = 0; i < nEntries; i++ )
			{
				result[i] = this.bMatrixPanel.getRow( i );
				for ( int j = 0; j < result[i].length; j++ )
				{
					// Field values are in the units currently selected, and dividing by the
					// conversion factor turns them into s/mm2 before they go into the
					// GradientSpec. For example, 1e5 s/cm2 becomes 1000 s/mm2.
					result[i][j] *= units; // scale all entries by the selected units' factor
				}
			}
			return result;
		}
		else
			return null;
	}

	/**
	 * Gets the nominal b value from the panel.
	 *
	 * @return the nominal b value, or null if none is given.
	 * @throws InvalidArgumentException if there is invalid data in the table.
	 */
	private Float getNominalB()
		throws InvalidArgumentException
	{
		// The nominal b-value is only read when gradient vectors are in use, because the nominal
		// panel is shown only with the gradient check box.
		if ( this.gradientCheckBox.isSelected() )
		{
			String textValue = this.nominalField.getText().trim();
			// After trim() the text cannot be null, so only an empty field leads to a null nominal
			// value.
			if ( textValue == null || textValue.length() <= 0 )
				return null; // nothing in the box means nothing gets sent
			else
			{
				try
				{
					// Applies the same units factor as the b-matrix entries, so that both reach
					// the GradientSpec on the same scale.
					return Float.parseFloat( textValue ) / this.units.getSelectedUnits().getConversionFactor();
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-value: " + textValue );
				}
			}

		}
		else
			return null;
	}

	/**
	 * Loads gradient vectors from a text file
	 */
	private void loadGradients()
	{
		// If the remembered directory no longer exists, a fresh chooser is created instead of
		// reopening a stale location.
		if ( this.loadChooser != null )
			if ( ! this.loadChooser.getCurrentDirectory().exists() )
				this.loadChooser = null;
		if ( this.loadChooser == null )
			this.loadChooser = new FileChooser.LoadChooser( "" );

		this.loadChooser.setDialogTitle( "Select gradient table" );
		if ( this.loadChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			File selectedFile = this.loadChooser.getSelectedFile();
			if ( selectedFile.isDirectory() )
				this.showError( "bad file: directory selected" );
			else
			{
				try
				{
					this.setCursor( Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR ) );
					float gradients[][] = MatrixFileReader.readMatrix( selectedFile, 3 );
					// The file must hold exactly as many rows as the spinner shows. The editor
					// does not resize itself to fit a text file, unlike loadXml().
					if ( gradients.length != this.getRowCount() )
						this.showError( "number of entries in table (" + gradients.length + ") does not match the number in this editor (" + this.getRowCount() + ")" );
					else
						this.gradientPanel.setGradients( gradients );
				}
				catch ( IOException e )
				{
					this.showError( e.getMessage() );
				}
				finally
				{
					this.setCursor( Cursor.getPredefinedCursor( Cursor.DEFAULT_CURSOR ) );
				}
			}
		}
	} // loadGradients()

	/**
	 * Loads b-matrices from a text file
	 */
	private void loadBMatrices()
	{
		if ( this.loadChooser != null )
			if ( ! this.loadChooser.getCurrentDirectory().exists() )
				this.loadChooser = null;
		if ( this.loadChooser == null )
			this.loadChooser = new FileChooser.LoadChooser( "" );

		this.loadChooser.setDialogTitle( "Select b-matrices table" );
		if ( this.loadChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			File selectedFile = this.loadChooser.getSelectedFile();
			if ( selectedFile.isDirectory() )
				this.showError( "bad file: directory selected" );
			else
			{
				try
				{
					float bMatrices[][] = MatrixFileReader.readMatrix( selectedFile, 6 );
					// Same row-count rule as for gradients: the table is not resized to fit the
					// file.
					if ( bMatrices.length != this.getRowCount() )
						this.showError( "number of entries in table (" + bMatrices.length + ") does not match the number in this editor (" + this.getRowCount() + ")" );
					else
						this.bMatrixPanel.setMatrices( bMatrices );
				}
				catch ( IOException e )
				{
					this.showError( e.getMessage() );
				}
			}
		}
	} // loadBMatrices()

	/**
	 * Saves gradient/b-matrix table to disk.
	 */
	private void saveXml()
	{
		try
		{
			// The table is built and validated before any dialog opens, so invalid entries are
			// reported without asking for a file.
			GradientSpec diffusionSpec = this.getTable();
			if ( this.xmlChooser != null )
				if ( ! this.xmlChooser.getCurrentDirectory().exists() )
					this.xmlChooser = null;
			if ( this.xmlChooser == null )
				this.xmlChooser = new FileChooser.SaveChooser( new String[]{"xml"}, "XML", null );

			this.xmlChooser.setDialogTitle( "Save to XML File" );
			if ( this.xmlChooser.showSaveDialog( this ) == JFileChooser.APPROVE_OPTION )
			{
				File selectedFile = this.xmlChooser.getSelectedFile();
				if ( selectedFile.isDirectory() )
				{
					this.showError( "bad XML file: directory selected" );
				}
				else
				{
					try
					{
						diffusionSpec.writeXml( new FileOutputStream( selectedFile ) );
						// The flag is cleared only after a successful write, so a failed save
						// still prompts on close.
						this.modified = false;
						this.setStatus( "gradient specification saved" );
					}
					catch ( IOException e )
					{
						this.showError( e.getMessage() );
					}
				}

			}
		}
		catch ( InvalidArgumentException e )
		{
			this.showError( e.getMessage() );
		}
	} // saveXml()


	/**
	 * Load gradient/b-matrix table from a file.
	 */
	private void loadXml()
	{
		if ( this.xmlChooser != null )
			if ( ! this.xmlChooser.getCurrentDirectory().exists() )
				this.xmlChooser = null;
		if ( this.xmlChooser == null )
			this.xmlChooser = new FileChooser.LoadChooser( new String[]{"xml"}, "XML", null );

		this.xmlChooser.setDialogTitle( "Load from XML File" );
		if ( this.xmlChooser.showOpenDialog( this ) == JFileChooser.APPROVE_OPTION )
		{
			File selectedFile = this.xmlChooser.getSelectedFile();
			if ( selectedFile.isDirectory() )
			{
				this.showError( "bad XML file: directory selected" );
			}
			else
			{
				try
				{
					GradientSpec diffusionSpec = new GradientSpec( new FileInputStream( selectedFile ) );
					try
					{
						// set the gradients
						float gradients[][] = diffusionSpec.getGradVectors();
						// The row count follows the file's gradient count. If the b-matrix count
						// differs, the later setRowCount() call for the b-matrices overrides it.
						this.setRowCount( gradients.length );
						if ( ! this.gradientCheckBox.isSelected() )
							this.gradientCheckBox.doClick();
						this.gradientPanel.setGradients( gradients );
					}
					catch ( IOException e )
					{
						// the gradients weren't there?
					}

					// set the nominal b-value
					Float nominalBValue = diffusionSpec.getBValue();
					if ( nominalBValue != null )
						this.nominalField.setText( nominalBValue.toString() );
					else
						this.nominalField.setText( "" );

					// set the b-matrices
					try
					{
						float bMatrices[][] = diffusionSpec.getBMatrices();
						// Both tables share one row count, so loading b-matrices resizes the
						// gradient table as well.
						this.setRowCount( bMatrices.length );
						if ( ! this.bMatrixCheckBox.isSelected() )
							this.bMatrixCheckBox.doClick();
						this.bMatrixPanel.setMatrices( bMatrices );
					}
					catch ( IOException e )
					{
						// the b-matrices weren't there?
					}
					// The values loaded from XML are shown unscaled, so the units are set to
					// S_PER_MM2, presumably the unit the file stores. A later getBMatrices() call
					// then scales them by that unit's factor.
					this.units.setSelectedUnits( BValueUnits.S_PER_MM2 );
					this.setStatus( "gradient specification read" );
				}
				catch ( IOException e )
				{
					this.showError( e.getMessage() );
				}
			}

		}
	} // loadXml()

	/**
	 * Shows an error with the field.
	 *
	 * @param message the error message.
	 */
	public void showError( String message )
	{
		Beep.boop();
		JOptionPane.showMessageDialog( this, "Error: " + message + ".", "Error!",
			JOptionPane.ERROR_MESSAGE );
		this.setStatus( "ERROR: " + message );
	}

	/**
	 * Clears the status line.
	 */
	public void clearStatus()
	{
		this.setStatus( "" );
	}

	/**
	 * Sets the status message.
	 *
	 * @param message the message.
	 */
	public void setStatus( String message )
	{
		this.statusField.setText( "Grad editor: " + message );
	}

	/**
	 * Sets the visibility of the table editor.
	 * When the panel is hidden, we check if we might have made unsaved changes.
	 *
	 * @param visible if {@code true}, the panel will be shown - else it will be hidden.
	 */
	@Override
	public void setVisible( boolean visible )
	{
		// Closing with possible unsaved changes asks for confirmation. Only an explicit "No" keeps
		// the dialog open, and any other answer, including closing the prompt, clears the flag and
		// hides the dialog.
		if ( ! visible && this.modified )
		{
			Beep.boop();
			switch ( JOptionPane.showConfirmDialog( this,
				"<html>You may have unsaved changes.<br>Do you really want to quit?",
				"Unsaved changes",
				JOptionPane.YES_NO_OPTION ) )
			{
				case JOptionPane.NO_OPTION:
					return;

				default:
					this.modified = false;
			}
		}

		super.setVisible( visible );
	}

	/**
	 * Panel that contains the panel with the gradient vector entry fields.
	 */
	static class GradientPanel extends JPanel
	{
		/** Panel we set all the gradient rows into */
		private final JPanel rowPanel;

		/** List of gradient rows */
		private final List rows;

		/** Caret listener, the same for all our gradient rows */
		private final CaretListener caretListener;

		/**
		 * Constructs the panel with a caret listener to indicate it has been modified.
		 *
		 * @param editor the GradientEditor, used for its modified boolean.
		 */
		GradientPanel( final GradientEditor editor )
		{
			super();
			this.rowPanel = new JPanel();
			this.rows = new LinkedList();
			this.caretListener = new DirtyListener( editor );

			// put together all the rows in another panel
			this.setLayout( new GridBagLayout() );
			this.rowPanel.setLayout( new GridBagLayout() );

			GridBagConstrainer.constrain( this, this.rowPanel,
				0, 0,                                    // grid x, y
				1, 1,                                    // gridWidth, gridHeight
				GridBagConstraints.HORIZONTAL,           // fill
				GridBagConstraints.CENTER,               // anchor
				1.0, 0.0,                                // weightX, weightY
				0, 0, 0, 0 );                            // top, left, bottom, right insets
			GridBagConstrainer.constrain( this, new JPanel(),
				0, 1,                                    // grid x, y
				1, 1,                                    // gridWidth, gridHeight
				GridBagConstraints.BOTH,                 // fill
				GridBagConstraints.CENTER,               // anchor
				1.0, 1.0,                                // weightX, weightY
				0, 0, 0, 0 );                            // top, left, bottom, right insets
		} // constructor

		/**
		 * Sets the number of rows.
		 * <p>
		 * Note: this method does not call revalidate() - this should be done by the owner.
		 *
		 * @param rows the number of rows.
		 */
		void setRowCount( int rows )
		{
			// Row labels are 1-based (for example, the first added row is "1:"), while getRow()
			// takes a 0-based index. Error messages from a row therefore report the 1-based number
			// the user sees.
			int i = this.rows.size() + 1;
			while ( rows > this.rows.size() )
			{
				// add rows
				GradientRow row = new GradientRow( i, this.caretListener );
				GridBagConstrainer.constrain( this.rowPanel, row,
					0, GridBagConstraints.RELATIVE,          // grid x, y
					1, 1,                                    // gridWidth, gridHeight
					GridBagConstraints.HORIZONTAL,           // fill
					GridBagConstraints.CENTER,               // anchor
					1.0, 0.0,                                // weightX, weightY
					2, 0, 2, 0 );                            // top, left, bottom, right insets
				this.rows.add( row );
				i++;
			}
			while ( rows < this.rows.size() )
			{
				// remove rows
				this.rowPanel.remove( this.rows.size() - 1 );
				this.rows.remove( this.rows.size() - 1 );
			}

		} // setRowCount()

		/**
		 * Gets the n-th row.
		 *
		 * @param index the row index (count from 0).
		 * @return the row as a float array.
		 * @throws InvalidArgumentException if there is invalid data in the row.
		 */
		private float[] getRow( int index )
			throws InvalidArgumentException
		{
			GradientRow row = (GradientRow) this.rows.get( index );
			return row.getValues();
		} // getRow()

		/**
		 * Sets gradients into the rows.
		 *
		 * @param table table of numbers representing gradient vectors, arranged as one row per entry.
		 */
		private void setGradients( float[][] table )
		{
			// Expects the table to have no more rows than the panel. Callers check the length
			// against the row count or resize the panel first.
			for ( int row = 0; row < table.length; row++ )
				( (GradientRow) this.rows.get( row ) ).setValues( table[row] );
		} // setGradients()

		/**
		 * Inner class, representing a row in the vector gradient table.
		 */
		static class GradientRow extends JPanel
		{
			/** Text field for Gx value */
			private final JTextField gxField;

			/** Text field for Gy value */
			private final JTextField gyField;

			/** Text field for Gz value */
			private final JTextField gzField;

			/** Gradient row index */
			private final int index;

			/**
			 * Constructor - builds the row GUI.
			 *
			 * @param index    the index of the row - used for descriptions.
			 * @param listener Swing caret event listener.
			 */
			GradientRow( int index, CaretListener listener )
			{
				super();
				this.index = index;

				this.gxField = new JTextField( 4 );
				this.gxField.addCaretListener( listener );
				this.gyField = new JTextField( 4 );
				this.gyField.addCaretListener( listener );
				this.gzField = new JTextField( 4 );
				this.gzField.addCaretListener( listener );

				this.setLayout( new GridBagLayout() );
				GridBagConstrainer.constrain( this,
					new RowLabel( index ),
					0, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 2, 0, 2 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>G<sub>x</sub>" ),
					1, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.gxField,
					2, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>G<sub>y</sub>" ),
					3, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.gyField,
					4, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>G<sub>z</sub>" ),
					5, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.gzField,
					6, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
			} // GradientRow constructor

			/**
			 * Sets the values into the row.
			 *
			 * @param values the Gx, Gy and Gz values, as an array of numbers.
			 */
			void setValues( float[] values )
			{
				// Expects at least three values. Text-file loads request exactly three columns.
				this.gxField.setText( Float.toString( values[0] ) );
				this.gyField.setText( Float.toString( values[1] ) );
				this.gzField.setText( Float.toString( values[2] ) );
			}

			/**
			 * Gets the values from this row.
			 *
			 * @return the Gx, Gy and Gz values in an array of floats.
			 * @throws InvalidArgumentException if there is invalid data in the row.
			 */
			float[] getValues()
				throws InvalidArgumentException
			{
				float result[] = new float[3];
				String gxText = this.gxField.getText().trim();
				// trim() never returns null, so only the empty check matters. A blank field is
				// reported separately from text that fails to parse.
				if ( gxText == null || gxText.length() == 0 )
					throw new InvalidArgumentException( "no Gx value for gradient vector " + this.index );
				try
				{
					result[0] = Float.parseFloat( gxText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad Gx value for gradient vector " + this.index + ": " + gxText );
				}
				String gyText = this.gyField.getText().trim();
				if ( gyText == null || gyText.length() == 0 )
					throw new InvalidArgumentException( "no Gy value for gradient vector " + this.index );
				try
				{
					result[1] = Float.parseFloat( gyText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad Gy value for gradient vector " + this.index + ": " + gyText );
				}
				String gzText = this.gzField.getText().trim();
				if ( gzText == null || gzText.length() == 0 )
					throw new InvalidArgumentException( "no Gz value for gradient vector " + this.index );
				try
				{
					result[2] = Float.parseFloat( gzText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad Gz value for gradient vector " + this.index + ": " + gzText );
				}
				return result;
			} // getValues()

		} // inner class GradientRow

	}

	/**
	 * Panel that contains the panel with the b-matrix entry fields.
	 */
	static class BMatrixPanel extends JPanel
	{
		/** Panel we set all the b-matrix rows into */
		private final JPanel rowPanel;

		/** List of b-matrix rows */
		private final List rows;

		/** Caret listener, the same for all our b-matrix rows */
		private final CaretListener caretListener;

		/**
		 * Constructs the panel with a caret listener to indicate it has been modified.
		 *
		 * @param editor the GradientEditor, used for its modified boolean.
		 */
		BMatrixPanel( final GradientEditor editor )
		{
			super();
			this.rowPanel = new JPanel();
			this.rows = new LinkedList();
			this.caretListener = new DirtyListener( editor );

			// put together all the rows in another panel
			this.setLayout( new GridBagLayout() );
			this.rowPanel.setLayout( new GridBagLayout() );

			GridBagConstrainer.constrain( this, this.rowPanel,
				0, 0,                                    // grid x, y
				1, 1,                                    // gridWidth, gridHeight
				GridBagConstraints.HORIZONTAL,           // fill
				GridBagConstraints.CENTER,               // anchor
				1.0, 0.0,                                // weightX, weightY
				0, 0, 0, 0 );                            // top, left, bottom, right insets
			GridBagConstrainer.constrain( this, new JPanel(),
				0, 1,                                    // grid x, y
				1, 1,                                    // gridWidth, gridHeight
				GridBagConstraints.BOTH,                 // fill
				GridBagConstraints.CENTER,               // anchor
				1.0, 1.0,                                // weightX, weightY
				0, 0, 0, 0 );                            // top, left, bottom, right insets
		} // constructor

		/**
		 * Sets the number of rows.
		 * <p>
		 * Note: this method does not call revalidate() - this should be done by the owner.
		 *
		 * @param rows  the number of rows.
		 * @param units the units to use for the unit labels
		 */
		void setRowCount( int rows, BValueUnits units )
		{
			// Numbering starts at one past the current row count, so labels stay 1-based and
			// continuous when rows are appended. For example, going from 10 to 12 rows adds rows
			// labelled 11 and 12.
			int i = this.rows.size() + 1;
			while ( rows > this.rows.size() )
			{
				// add rows
				BMatrixRow row = new BMatrixRow( i, units, this.caretListener );
				GridBagConstrainer.constrain( this.rowPanel, row,
					0, GridBagConstraints.RELATIVE,          // grid x, y
					1, 1,                                    // gridWidth, gridHeight
					GridBagConstraints.HORIZONTAL,           // fill
					GridBagConstraints.CENTER,               // anchor
					1.0, 0.0,                                // weightX, weightY
					2, 0, 0, 2 );                            // top, left, bottom, right insets
				this.rows.add( row );
				i++;
			}
			while ( rows < this.rows.size() )
			{
				// remove rows
				this.rowPanel.remove( this.rows.size() - 1 );
				// Rows are always trimmed from the end, and the panel component is removed first
				// by the same index. The two containers must stay in step, since getRow() reads
				// the list while setUnits() reads the panel.
				this.rows.remove( this.rows.size() - 1 );
			}

		} // setRowCount()

		/**
		 * Sets the units on the panel.
		 *
		 * @param units the units we want the panel to use.
		 */
		void setUnits( BValueUnits units )
		{
			// Iterates by the size of the row list but reads components from rowPanel, so it
			// relies on rowPanel holding exactly the BMatrixRow objects, in the same order as the
			// list.
			for ( int i = 0; i < this.rows.size(); i++ )
				( (BMatrixRow) this.rowPanel.getComponent( i ) ).setUnits( units );
		}

		/**
		 * Gets the n-th row.
		 *
		 * @param index the row index (count from 0).
		 * @return the row as a float array.
		 * @throws InvalidArgumentException if there is invalid data in the row.
		 */
		float[] getRow( int index )
			throws InvalidArgumentException
		{
			BMatrixRow row = (BMatrixRow) this.rows.get( index );
			return row.getValues();
		} // getRow()

		/**
		 * Sets b-matrices into the rows.
		 *
		 * @param table array of arrays of numbers representing b-matrices, arranged as one row per entry. Each
		 *              array should contain the b-matrix elements in the order xx, xy, xz, yy, yz, zz.
		 */
		private void setMatrices( float[][] table )
		{
			for ( int row = 0; row < table.length; row++ )
				( (BMatrixRow) this.rows.get( row ) ).setValues( table[row] );
		} // setMatrices()

		/**
		 * Inner class, representing a row in the b-matrix table.
		 */
		static class BMatrixRow extends JPanel
		{
			/** Text field for bxx value */
			private final JTextField bxxField;

			/** Text field for bxy value */
			private final JTextField bxyField;

			/** Text field for bxz value */
			private final JTextField bxzField;

			/** Text field for byy value */
			private final JTextField byyField;

			/** Text field for byz value */
			private final JTextField byzField;

			/** Text field for bzz value */
			private final JTextField bzzField;

			/** Row index */
			private final int index;

			/** Units label for all fields */
			private final JLabel unitsLabel;

			/**
			 * Constructor - builds the row GUI.
			 *
			 * @param index    the index of the row - used for descriptions.
			 * @param units    the units to use in the units label.
			 * @param listener Swing caret event listener.
			 */
			BMatrixRow( int index, BValueUnits units, CaretListener listener )
			{
				super();
				this.index = index;
				this.unitsLabel = new JLabel( units.toString() );

				this.bxxField = new JTextField( 4 );
				this.bxxField.addCaretListener( listener );
				this.bxyField = new JTextField( 4 );
				this.bxyField.addCaretListener( listener );
				this.bxzField = new JTextField( 4 );
				this.bxzField.addCaretListener( listener );
				this.byyField = new JTextField( 4 );
				this.byyField.addCaretListener( listener );
				this.byzField = new JTextField( 4 );
				this.byzField.addCaretListener( listener );
				this.bzzField = new JTextField( 4 );
				this.bzzField.addCaretListener( listener );

				this.setLayout( new GridBagLayout() );
				GridBagConstrainer.constrain( this,
					new RowLabel( index ),
					0, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 2, 0, 2 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>xx</sub>" ),
					1, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.bxxField,
					2, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>xy</sub>" ),
					3, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.bxyField,
					4, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>xz</sub>" ),
					5, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.bxzField,
					6, 0, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				// A single units label sits at the end of the first line and serves all six
				// fields. The later lines start at column 3, so the matrix appears in an
				// upper-triangular layout.
				GridBagConstrainer.constrain( this, this.unitsLabel,
					7, 0, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 2, 0, 2 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>yy</sub>" ),
					3, 1, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.byyField,
					4, 1, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>yz</sub>" ),
					5, 1, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.byzField,
					6, 1, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
				GridBagConstrainer.constrain( this,
					new JLabel( "<html>b<sub>zz</sub>" ),
					5, 2, 1, 1,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					0.0, 0.0,
					0, 4, 0, 2 );
				GridBagConstrainer.constrain( this, this.bzzField,
					6, 2, 1, 1,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
					1.0, 0.0,
					0, 0, 0, 0 );
			} // BMatrixRow constructor

			/**
			 * Sets the units to use.
			 *
			 * @param units the units.
			 */
			void setUnits( BValueUnits units )
			{
				this.unitsLabel.setText( units.toString() );
			}

			/**
			 * Sets the values into the row.
			 *
			 * @param values the b-matrix element values in the linear order bxx, bxy, bxz, byy, byz, bzz.
			 */
			void setValues( float[] values )
			{
				// Expects at least six values, in the order xx, xy, xz, yy, yz, zz. Text-file
				// loads request exactly six columns.
				this.bxxField.setText( Float.toString( values[0] ) );
				this.bxyField.setText( Float.toString( values[1] ) );
				this.bxzField.setText( Float.toString( values[2] ) );
				this.byyField.setText( Float.toString( values[3] ) );
				this.byzField.setText( Float.toString( values[4] ) );
				this.bzzField.setText( Float.toString( values[5] ) );
			}

			/**
			 * Gets the values from this row.
			 *
			 * @return the b-matrix element values in the linear order bxx, bxy, bxz, byy, byz, bzz.
			 * @throws InvalidArgumentException if there is invalid data in the row.
			 */
			float[] getValues()
				throws InvalidArgumentException
			{
				float result[] = new float[6];
				String bxxText = this.bxxField.getText().trim();
				// A blank field is reported as missing, while text that fails to parse is reported
				// as bad and quoted back to the user.
				if ( bxxText == null || bxxText.length() == 0 )
					throw new InvalidArgumentException( "no b-xx value for b-matrix " + this.index );
				try
				{
					result[0] = Float.parseFloat( bxxText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-xx value for b-matrix " + this.index + ": " + bxxText );
				}
				String bxyText = this.bxyField.getText().trim();
				if ( bxyText == null || bxyText.length() == 0 )
					throw new InvalidArgumentException( "no b-xy value for b-matrix " + this.index );
				try
				{
					result[1] = Float.parseFloat( bxyText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-xy value for b-matrix " + this.index + ": " + bxyText );
				}
				String bxzText = this.bxzField.getText().trim();
				if ( bxzText == null || bxzText.length() == 0 )
					throw new InvalidArgumentException( "no b-xz value for b-matrix " + this.index );
				try
				{
					result[2] = Float.parseFloat( bxzText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-xz value for b-matrix " + this.index + ": " + bxzText );
				}
				String byyText = this.byyField.getText().trim();
				if ( byyText == null || byyText.length() == 0 )
					throw new InvalidArgumentException( "no b-yy value for b-matrix " + this.index );
				try
				{
					result[3] = Float.parseFloat( byyText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-yy value for b-matrix " + this.index + ": " + byyText );
				}
				String byzText = this.byzField.getText().trim();
				if ( byzText == null || byzText.length() == 0 )
					throw new InvalidArgumentException( "no b-yz value for b-matrix " + this.index );
				try
				{
					result[4] = Float.parseFloat( byzText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-yz value for b-matrix " + this.index + ": " + byzText );
				}
				String bzzText = this.bzzField.getText().trim();
				if ( bzzText == null || bzzText.length() == 0 )
					throw new InvalidArgumentException( "no b-zz value for b-matrix " + this.index );
				try
				{
					result[5] = Float.parseFloat( bzzText );
				}
				catch ( NumberFormatException e )
				{
					throw new InvalidArgumentException( "bad b-zz value for b-matrix " + this.index + ": " + bzzText );
				}
				return result;
			} // getValues()

		} // inner class BMatrixRow
	}


	/**
	 * Class that fixes the label for a table row at global maxRow width.
	 * This helps ensure all rows are aligned.
	 */
	private static class RowLabel extends JLabel
	{
		/** Fixed size for all row labels */
		private static final Dimension fixedSize = new JLabel( Integer.toString( maxRows ) + ":" ).getPreferredSize();

		/**
		 * Constructor.
		 */
		RowLabel( int index )
		{
			super( Integer.toString( index ) + ":" );
		}

		/**
		 * Gets the preferred size.
		 */
		@Override
		public Dimension getPreferredSize()
		{
			// Ignores the actual text so short labels such as "1:" take the same space as "2000:".
			return fixedSize;
		}

	} // inner class RowLabel

	/**
	 * Swing caret listener to set the modified flag.
	 */
	private static class DirtyListener implements CaretListener
	{
		/** Gradient editor that owns the panel this caret listener is put on */
		private final GradientEditor owner;

		/**
		 * Constructor.
		 *
		 * @param editor the gradient editor that has the panel.
		 */
		DirtyListener( final GradientEditor editor )
		{
			this.owner = editor;
		}

		/**
		 * Sets the modified flag in the editor.
		 */
		@Override
		public void caretUpdate( final CaretEvent e )
		{
			// Any caret movement counts as a change, so merely clicking into a field marks the
			// editor modified. Programmatic setText() calls during loading also move the caret and
			// set the flag.
			owner.modified = true;
		}

	} // inner class DirtyListener

} // class GradientEditor

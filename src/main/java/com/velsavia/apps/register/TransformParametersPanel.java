/*
 * Builds a Swing panel where the user chooses which of fifteen transform degrees of freedom are
 * free: three translations, three rotations, three scales and six shears. The user may also type a
 * starting guess for each one and choose whether to rescale the registered image's intensity. The
 * constructor reads the radio-button selections and the rescale flag from a Preferences node, and
 * savePreferences writes them back under the same keys; the typed guesses are not stored. The
 * preset buttons and one listener per radio button keep each guess field's enabled state in step
 * with its button. buildTransform then reads the selections and guesses into a TransformSpec,
 * using null for each degree of freedom that is held fixed.
 */
package com.velsavia.apps.register;

import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.PreferencesSettable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * A panel containing controls for Transformation (translation, rotation, scaling and shear)
 * parameters.
 */
class TransformParametersPanel extends JPanel implements PreferencesSettable
{
	// Preferences keys
	private static final String TX_KEY = "Tx";
	/**
	 * Each key names one boolean in the preferences node. The constructor reads every key and
	 * savePreferences writes every key, so renaming a key makes the panel forget the choice
	 * already stored under the old name.
	 */
	private static final String TY_KEY = "Ty";
	private static final String TZ_KEY = "Tz";
	private static final String RX_KEY = "Rx";
	private static final String RY_KEY = "Ry";
	private static final String RZ_KEY = "Rz";
	private static final String SX_KEY = "Sx";
	private static final String SY_KEY = "Sy";
	private static final String SZ_KEY = "Sz";
	private static final String SXY_KEY = "Sxy";
	private static final String SXZ_KEY = "Sxz";
	private static final String SYX_KEY = "Syx";
	private static final String SYZ_KEY = "Syz";
	private static final String SZX_KEY = "Szx";
	private static final String SZY_KEY = "Szy";
	private static final String INTENSITY_RESCALE_KEY = "intensityRescale";

	/**
	 * All five preset buttons share one PresetActionListener, which tells them apart by comparing
	 * the event source. Pressing any preset overwrites all fifteen degree-of-freedom selections at
	 * once.
	 */
	final private JButton translationOnlyButton = new JButton("Translation Only");
	final private JButton rotationOnlyButton = new JButton("Rotation Only");
	final private JButton rigidBodyButton = new JButton("Rigid Body");
	final private JButton rigidBodyScaleButton = new JButton("Rigid Body & Scale");
	final private JButton fullAffineButton = new JButton("Full Affine");

	/**
	 * These radio buttons are not put into a ButtonGroup, so each one toggles on its own, like a
	 * check box. A selected button means its degree of freedom is free. An unselected one makes
	 * buildTransform pass null for it, whatever its field holds.
	 */
	final private JRadioButton transXButton = new JRadioButton("Trans x");
	final private JRadioButton transYButton = new JRadioButton("Trans y");
	final private JRadioButton transZButton = new JRadioButton("Trans z");
	final private JRadioButton rotateXButton = new JRadioButton("Rotate x");
	final private JRadioButton rotateYButton = new JRadioButton("Rotate y");
	final private JRadioButton rotateZButton = new JRadioButton("Rotate z");
	final private JRadioButton scaleXButton = new JRadioButton("Scale x");
	final private JRadioButton scaleYButton = new JRadioButton("Scale y");
	final private JRadioButton scaleZButton = new JRadioButton("Scale z");
	final private JRadioButton shearXYButton = new JRadioButton("Shear xy");
	final private JRadioButton shearXZButton = new JRadioButton("Shear xz");
	final private JRadioButton shearYXButton = new JRadioButton("Shear yx");
	final private JRadioButton shearYZButton = new JRadioButton("Shear yz");
	final private JRadioButton shearZXButton = new JRadioButton("Shear zx");
	final private JRadioButton shearZYButton = new JRadioButton("Shear zy");

	/**
	 * The fifteen guess fields are either all created or all null, depending on the constructor's
	 * createComponents flag. Code outside the constructor null-checks them before use, and
	 * resetFields checks only xTranslationField because all fifteen share that state.
	 */
	private final JTextField xTranslationField;
	private final JTextField yTranslationField;
	private final JTextField zTranslationField;
	private final JTextField xRotationField;
	private final JTextField yRotationField;
	private final JTextField zRotationField;
	private final JTextField xScaleField;
	private final JTextField yScaleField;
	private final JTextField zScaleField;
	private final JTextField xyShearField;
	private final JTextField xzShearField;
	private final JTextField yxShearField;
	private final JTextField yzShearField;
	private final JTextField zxShearField;
	private final JTextField zyShearField;

	/**
	 * The check box is read back through isRescaleIntensity and saved under INTENSITY_RESCALE_KEY.
	 * It starts unselected when no preference is stored.
	 */
	private final JCheckBox rescaleIntensityCheckBox = new JCheckBox("Rescale registered image intensity");
	/**
	 * The reset button is null exactly when the guess fields are null, since its only job is to
	 * rewrite their text.
	 */
	private final JButton resetButton;

	/**
	 * This convenience constructor always builds the guess fields and the reset button.
	 */
	TransformParametersPanel(Preferences preferences)
	{
		this(true, preferences);
	}

	/**
	 * When createComponents is false, only the selection buttons, the presets and the rescale box
	 * are built. The fields and the reset button stay null, empty JPanels hold their grid cells,
	 * and buildTransform uses the default guess for every selected degree of freedom. The
	 * preferences node must not be null, because the selections are read from it further down.
	 */
	TransformParametersPanel(boolean createComponents, Preferences preferences)
	{
		// One shared zero-margin Insets removes the padding around the reset button and the five
		// preset buttons.
		final Insets zeroInsets = new Insets(0, 0, 0, 0);

		if (createComponents)
		{
			// The starting text is the identity transform: zero for translation, rotation and
			// shear, and one for scale. These are the same values resetFields writes back.
			this.xTranslationField = new JTextField("0");
			this.yTranslationField = new JTextField("0");
			this.zTranslationField = new JTextField("0");
			this.xRotationField = new JTextField("0");
			this.yRotationField = new JTextField("0");
			this.zRotationField = new JTextField("0");
			this.xScaleField = new JTextField("1");
			this.yScaleField = new JTextField("1");
			this.zScaleField = new JTextField("1");
			this.xyShearField = new JTextField("0");
			this.xzShearField = new JTextField("0");
			this.yxShearField = new JTextField("0");
			this.yzShearField = new JTextField("0");
			this.zxShearField = new JTextField("0");
			this.zyShearField = new JTextField("0");

			// The small preferred width stops a field's text from setting its column width. The
			// HORIZONTAL fill and 1.0 weight passed to GridBagConstrainer further down let each
			// field stretch to share the spare width.
			this.xTranslationField.setPreferredSize(new Dimension(15, 21));
			this.yTranslationField.setPreferredSize(new Dimension(15, 21));
			this.zTranslationField.setPreferredSize(new Dimension(15, 21));
			this.xRotationField.setPreferredSize(new Dimension(15, 21));
			this.yRotationField.setPreferredSize(new Dimension(15, 21));
			this.zRotationField.setPreferredSize(new Dimension(15, 21));
			this.xScaleField.setPreferredSize(new Dimension(15, 21));
			this.yScaleField.setPreferredSize(new Dimension(15, 21));
			this.zScaleField.setPreferredSize(new Dimension(15, 21));
			this.xyShearField.setPreferredSize(new Dimension(15, 21));
			this.xzShearField.setPreferredSize(new Dimension(15, 21));
			this.yxShearField.setPreferredSize(new Dimension(15, 21));
			this.yzShearField.setPreferredSize(new Dimension(15, 21));
			this.zxShearField.setPreferredSize(new Dimension(15, 21));
			this.zyShearField.setPreferredSize(new Dimension(15, 21));

			// The tooltips say a field may be left blank; parseGuess treats blank or
			// whitespace-only text as the default guess for that degree of freedom.
			this.xTranslationField.setToolTipText("Enter the starting guess for x translation (mm) (or leave blank)");
			this.yTranslationField.setToolTipText("Enter the starting guess for y translation (mm) (or leave blank)");
			this.zTranslationField.setToolTipText("Enter the starting guess for z translation (mm) (or leave blank)");
			this.xRotationField.setToolTipText("Enter the starting guess for x rotation (degrees) (or leave blank)");
			this.yRotationField.setToolTipText("Enter the starting guess for y rotation (degrees) (or leave blank)");
			this.zRotationField.setToolTipText("Enter the starting guess for z rotation (degrees) (or leave blank)");
			this.xScaleField.setToolTipText("Enter the starting guess for x scale (or leave blank)");
			this.yScaleField.setToolTipText("Enter the starting guess for y scale (or leave blank)");
			this.zScaleField.setToolTipText("Enter the starting guess for z scale (or leave blank)");
			this.xyShearField.setToolTipText("Enter the starting guess for xy shear (or leave blank)");
			this.xzShearField.setToolTipText("Enter the starting guess for xz shear (or leave blank)");
			this.yxShearField.setToolTipText("Enter the starting guess for yx shear (or leave blank)");
			this.yzShearField.setToolTipText("Enter the starting guess for yz shear (or leave blank)");
			this.zxShearField.setToolTipText("Enter the starting guess for zx shear (or leave blank)");
			this.zyShearField.setToolTipText("Enter the starting guess for zy shear (or leave blank)");

			this.resetButton = new JButton("Reset Transform");
			this.resetButton.setMargin(zeroInsets);
			this.resetButton.setToolTipText("Click to reset to the null transform");
			// Reset only rewrites the field text back to the identity values. The radio selections
			// and the fields' enabled states are left as they are.
			this.resetButton.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent event)
				{
					TransformParametersPanel.this.resetFields();
				}
			});
		}
		else
		{
			// Leaving the fields null here is what every later method tests for, so these
			// assignments must stay in step with the null checks in setEnabled, the presets,
			// FieldEnablingListener and resetFields.
			this.xTranslationField = null;
			this.yTranslationField = null;
			this.zTranslationField = null;
			this.xRotationField = null;
			this.yRotationField = null;
			this.zRotationField = null;
			this.xScaleField = null;
			this.yScaleField = null;
			this.zScaleField = null;
			this.xyShearField = null;
			this.xzShearField = null;
			this.yxShearField = null;
			this.yzShearField = null;
			this.zxShearField = null;
			this.zyShearField = null;
			this.resetButton = null;
		}

		this.translationOnlyButton.setToolTipText("Restrict transform to translation only");
		this.rotationOnlyButton.setToolTipText("Restrict transform to rotation only");
		this.rigidBodyButton.setToolTipText("Restrict transform to rigid body");
		this.rigidBodyScaleButton.setToolTipText("Restrict transform to rigid body and scaling");
		this.fullAffineButton.setToolTipText("Allow full Affine transformation");

		this.translationOnlyButton.setMargin(zeroInsets);
		this.rotationOnlyButton.setMargin(zeroInsets);
		this.rigidBodyButton.setMargin(zeroInsets);
		this.rigidBodyScaleButton.setMargin(zeroInsets);
		this.fullAffineButton.setMargin(zeroInsets);
		// A single listener instance serves all five presets. It compares the event source with
		// each preset button to decide which groups of degrees of freedom to free.
		PresetActionListener presetListener = new PresetActionListener();
		this.translationOnlyButton.addActionListener(presetListener);
		this.rotationOnlyButton.addActionListener(presetListener);
		this.rigidBodyButton.addActionListener(presetListener);
		this.rigidBodyScaleButton.addActionListener(presetListener);
		this.fullAffineButton.addActionListener(presetListener);

		// When nothing is stored, the fallbacks give a rigid-body start: translations and
		// rotations free, scales and shears fixed. setDefaults applies the same values, so the two
		// places should be changed together.
		this.transXButton.setSelected(preferences.getBoolean(TX_KEY, true));
		this.transYButton.setSelected(preferences.getBoolean(TY_KEY, true));
		this.transZButton.setSelected(preferences.getBoolean(TZ_KEY, true));
		this.rotateXButton.setSelected(preferences.getBoolean(RX_KEY, true));
		this.rotateYButton.setSelected(preferences.getBoolean(RY_KEY, true));
		this.rotateZButton.setSelected(preferences.getBoolean(RZ_KEY, true));
		this.scaleXButton.setSelected(preferences.getBoolean(SX_KEY, false)); // off by default
		this.scaleYButton.setSelected(preferences.getBoolean(SY_KEY, false)); // off by default
		this.scaleZButton.setSelected(preferences.getBoolean(SZ_KEY, false)); // off by default
		this.shearXYButton.setSelected(preferences.getBoolean(SXY_KEY, false)); // off by default
		this.shearXZButton.setSelected(preferences.getBoolean(SXZ_KEY, false)); // off by default
		this.shearYXButton.setSelected(preferences.getBoolean(SYX_KEY, false)); // off by default
		this.shearYZButton.setSelected(preferences.getBoolean(SYZ_KEY, false)); // off by default
		this.shearZXButton.setSelected(preferences.getBoolean(SZX_KEY, false)); // off by default
		this.shearZYButton.setSelected(preferences.getBoolean(SZY_KEY, false)); // off by default

		this.transXButton.setToolTipText("Select to allow translation in the x direction");
		this.transYButton.setToolTipText("Select to allow translation in the y direction");
		this.transZButton.setToolTipText("Select to allow translation in the z direction");
		this.rotateXButton.setToolTipText("Select to allow rotation about the x-axis");
		this.rotateYButton.setToolTipText("Select to allow rotation about the y-axis");
		this.rotateZButton.setToolTipText("Select to allow rotation about the z-axis");
		this.scaleXButton.setToolTipText("Select to allow scaling in the x direction");
		this.scaleYButton.setToolTipText("Select to allow scaling in the y direction");
		this.scaleZButton.setToolTipText("Select to allow scaling in the z direction");
		this.shearXYButton.setToolTipText("Select to allow shear in the x direction w.r.t. y");
		this.shearXZButton.setToolTipText("Select to allow shear in the x direction w.r.t. z");
		this.shearYXButton.setToolTipText("Select to allow shear in the y direction w.r.t. x");
		this.shearYZButton.setToolTipText("Select to allow shear in the y direction w.r.t. z");
		this.shearZXButton.setToolTipText("Select to allow shear in the z direction w.r.t. x");
		this.shearZYButton.setToolTipText("Select to allow shear in the z direction w.r.t. y");

		// Each listener ties one button to its own field, so clicking the button enables or
		// disables that field. Action events come only from user clicks or doClick, not from
		// setSelected, so the selections loaded above do not pass through these listeners. In the
		// no-field mode each listener gets a null field and does nothing.
		this.transXButton.addActionListener(new FieldEnablingListener(this.transXButton, this.xTranslationField));
		this.transYButton.addActionListener(new FieldEnablingListener(this.transYButton, this.yTranslationField));
		this.transZButton.addActionListener(new FieldEnablingListener(this.transZButton, this.zTranslationField));
		this.rotateXButton.addActionListener(new FieldEnablingListener(this.rotateXButton, this.xRotationField));
		this.rotateYButton.addActionListener(new FieldEnablingListener(this.rotateYButton, this.yRotationField));
		this.rotateZButton.addActionListener(new FieldEnablingListener(this.rotateZButton, this.zRotationField));
		this.scaleXButton.addActionListener(new FieldEnablingListener(this.scaleXButton, this.xScaleField));
		this.scaleYButton.addActionListener(new FieldEnablingListener(this.scaleYButton, this.yScaleField));
		this.scaleZButton.addActionListener(new FieldEnablingListener(this.scaleZButton, this.zScaleField));
		this.shearXYButton.addActionListener(new FieldEnablingListener(this.shearXYButton, this.xyShearField));
		this.shearXZButton.addActionListener(new FieldEnablingListener(this.shearXZButton, this.xzShearField));
		this.shearYXButton.addActionListener(new FieldEnablingListener(this.shearYXButton, this.yxShearField));
		this.shearYZButton.addActionListener(new FieldEnablingListener(this.shearYZButton, this.yzShearField));
		this.shearZXButton.addActionListener(new FieldEnablingListener(this.shearZXButton, this.zxShearField));
		this.shearZYButton.addActionListener(new FieldEnablingListener(this.shearZYButton, this.zyShearField));

		// The rescale flag likewise falls back to unselected when no preference exists.
		this.rescaleIntensityCheckBox.setSelected(preferences.getBoolean(INTENSITY_RESCALE_KEY, false));
		this.rescaleIntensityCheckBox.setToolTipText("Select to match the intensity of the registered image to the base image");

		// The presets are laid out as two rows of three. The empty JPanel fills the sixth cell, so
		// the second row has the same three stretching columns as the first and the two rows line
		// up.
		JPanel presetsPanel = new JPanel();
		presetsPanel.setBorder(new TitledBorder("Presets"));
		presetsPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(presetsPanel, this.translationOnlyButton, 0, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(presetsPanel, this.rotationOnlyButton, 1, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(presetsPanel, this.rigidBodyButton, 2, 0, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(presetsPanel, this.rigidBodyScaleButton, 0, 1, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(presetsPanel, this.fullAffineButton, 1, 1, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(presetsPanel, new JPanel(), 2, 1, 1, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0, 0.0, 0, 0, 0, 0);

		// This grid takes the degree-of-freedom rows 0 to 4 below, and row 5 takes the options
		// panel.
		JPanel degreesPanel = new JPanel();
		degreesPanel.setLayout(new GridBagLayout());
		degreesPanel.setBorder(new TitledBorder("Degrees of freedom"));

		// Each row alternates a button and its field, which gives six columns. The first button
		// sits at column 0, and the rest use RELATIVE, so each lands just after the last component
		// added in that row. Where no field exists, an empty JPanel takes its cell so the columns
		// stay aligned across rows.
		GridBagConstrainer.constrain(degreesPanel, this.transXButton, 0, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.xTranslationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.xTranslationField, GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.transYButton, GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.yTranslationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.yTranslationField, GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.transZButton, GridBagConstraints.RELATIVE, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.zTranslationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.zTranslationField, GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		// Row 1 holds the rotation controls in x, y, z order, so each axis sits in the same
		// columns as its translation above.
		GridBagConstrainer.constrain(degreesPanel, this.rotateXButton, 0, 1, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.xRotationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.xRotationField, GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.rotateYButton, GridBagConstraints.RELATIVE, 1, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.yRotationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.yRotationField, GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.rotateZButton, GridBagConstraints.RELATIVE, 1, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.zRotationField != null)
			GridBagConstrainer.constrain(degreesPanel, this.zRotationField, GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 1, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		// Row 2 holds the scale controls, again in x, y, z column order.
		GridBagConstrainer.constrain(degreesPanel, this.scaleXButton, 0, 2, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.xScaleField != null)
			GridBagConstrainer.constrain(degreesPanel, this.xScaleField, GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.scaleYButton, GridBagConstraints.RELATIVE, 2, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.yScaleField != null)
			GridBagConstrainer.constrain(degreesPanel, this.yScaleField, GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.scaleZButton, GridBagConstraints.RELATIVE, 2, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.zScaleField != null)
			GridBagConstrainer.constrain(degreesPanel, this.zScaleField, GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 2, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

		// Row 3 holds shears xy, yx and zx, so each shear's first axis matches its column's axis:
		// x in columns 0 and 1, y in 2 and 3, z in 4 and 5.
		GridBagConstrainer.constrain(degreesPanel, this.shearXYButton, 0, 3, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.xyShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.xyShearField, GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.shearYXButton, GridBagConstraints.RELATIVE, 3, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.yxShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.yxShearField, GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.shearZXButton, GridBagConstraints.RELATIVE, 3, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.zxShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.zxShearField, GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 3, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

		// Row 4 holds the other three shears, xz, yz and zy, with their first axis again matching
		// the column order.
		GridBagConstrainer.constrain(degreesPanel, this.shearXZButton, 0, 4, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.xzShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.xzShearField, GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.shearYZButton, GridBagConstraints.RELATIVE, 4, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.yzShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.yzShearField, GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(degreesPanel, this.shearZYButton, GridBagConstraints.RELATIVE, 4, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		if (this.zyShearField != null)
			GridBagConstrainer.constrain(degreesPanel, this.zyShearField, GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);
		else
			GridBagConstrainer.constrain(degreesPanel, new JPanel(), GridBagConstraints.RELATIVE, 4, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

		// The options row puts the rescale check box at the left and the reset button at the
		// right.
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(optionsPanel, this.rescaleIntensityCheckBox, 0, 0, 1, 1,
									 GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 0, 0, 0, 0);
		// The branch is chosen by createComponents rather than by a null test on resetButton; both
		// follow the same flag in the constructor.
		if (createComponents)
		{
			GridBagConstrainer.constrain(optionsPanel, this.resetButton, 1, 0, 1, 1,
										 GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 0, 0, 0, 0);
		}
		else
		{
			// Without a reset button, a stretching empty JPanel takes column 1 so the check box
			// keeps its place at the left edge.
			GridBagConstrainer.constrain(optionsPanel, new JPanel(), 1, 0, 1, 1,
										 GridBagConstraints.HORIZONTAL, GridBagConstraints.EAST, 1.0, 0.0, 0, 0, 0, 0);
		}
		// The options panel spans all six columns of row 5, below the five degree-of-freedom rows.
		GridBagConstrainer.constrain(degreesPanel, optionsPanel, 0, 5, 6, 1,
									 GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 0, 0, 0, 0);

		// Presets go on top and degrees of freedom below. Both fill their cells with equal
		// weights, so any extra space is split between them.
		this.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(this, presetsPanel, 0, 0, 1, 1,
									 GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
		GridBagConstrainer.constrain(this, degreesPanel, 0, 1, 1, 1,
									 GridBagConstraints.BOTH, GridBagConstraints.CENTER, 1.0, 1.0, 0, 0, 0, 0);
	}

	/**
	 * Build the initial transform from the selected degrees of freedom and starting guesses.
	 *
	 * @return the initial transform.
	 * @throws InvalidArgumentException if any of the starting guesses are invalid.
	 */
	TransformSpec buildTransform()
			throws InvalidArgumentException
	{
		// Each call returns null for an unselected button, the typed number for a filled field, or
		// the default for a blank or absent field. A bad entry throws InvalidArgumentException,
		// which ends the build before any later field is read.
		Float tx = parseGuess(this.transXButton, this.xTranslationField, 0);    // 0 if not specified
		Float ty = parseGuess(this.transYButton, this.yTranslationField, 0);
		Float tz = parseGuess(this.transZButton, this.zTranslationField, 0);
		Float rx = parseGuess(this.rotateXButton, this.xRotationField, 0);    // 0 if not specified
		// A float value of pi turns degrees into radians; for example, 90 becomes 90 * 3.1415927 /
		// 180 = 1.5707964. A null rx means rotation about x is fixed, so the conversion is skipped
		// and null is passed on.
		if (rx != null) rx = rx * 3.1415927f / 180.0f;  // convert from degrees to radians
		Float ry = parseGuess(this.rotateYButton, this.yRotationField, 0);    // 0 if not specified
		if (ry != null) ry = ry * 3.1415927f / 180.0f;  // convert from degrees to radians
		Float rz = parseGuess(this.rotateZButton, this.zRotationField, 0);    // 0 if not specified
		if (rz != null) rz = rz * 3.1415927f / 180.0f;  // convert from degrees to radians
		// Scale falls back to one, so a selected but blank scale starts as the identity. Zero
		// would flatten that axis.
		Float sx = parseGuess(this.scaleXButton, this.xScaleField, 1);    // 1 if not specified
		Float sy = parseGuess(this.scaleYButton, this.yScaleField, 1);    // 1 if not specified
		Float sz = parseGuess(this.scaleZButton, this.zScaleField, 1);    // 1 if not specified
		Float sxy = parseGuess(this.shearXYButton, this.xyShearField, 0);    // 0 if not specified
		Float sxz = parseGuess(this.shearXZButton, this.xzShearField, 0);    // 0 if not specified
		Float syx = parseGuess(this.shearYXButton, this.yxShearField, 0);    // 0 if not specified
		Float syz = parseGuess(this.shearYZButton, this.yzShearField, 0);    // 0 if not specified
		Float szx = parseGuess(this.shearZXButton, this.zxShearField, 0);    // 0 if not specified
		Float szy = parseGuess(this.shearZYButton, this.zyShearField, 0);    // 0 if not specified
		// The fifteen values are passed by position, so their order must follow TransformSpec's
		// parameter order: translations, rotations, scales, then shears xy, xz, yx, yz, zx, zy.
		// They are Float rather than float so that null can mark a fixed degree of freedom.
		return new TransformSpec(tx, ty, tz, rx, ry, rz, sx, sy, sz, sxy, sxz, syx, syz, szx, szy);
	} // buildTransform() method

	/**
	 * Returns true if the intensity should be rescaled.
	 */
	boolean isRescaleIntensity()
	{
		// This reads the check box's current state, so it reflects any change made after the
		// preferences were loaded.
		return this.rescaleIntensityCheckBox.isSelected();
	}

	/**
	 * Parse an initial guess transformation value.
	 *
	 * @param button the button that selects this degree of freedom.
	 * @param textField the field holding the starting guess, or null.
	 * @param defaultValue the value used when no guess is given.
	 * @return null if the degree of freedom is not selected; otherwise the value
	 * in the field if one is given, or the default value.
	 * @throws InvalidArgumentException if the value provided is not a valid number.
	 */
	private static Float parseGuess(JRadioButton button,
									JTextField textField,
									float defaultValue)
			throws InvalidArgumentException
	{
		// The selection is checked first, so text in the field of a fixed degree of freedom is
		// ignored, even if it is not a number.
		if (button.isSelected())
		{
			// A null field means the panel was built without guess fields, so a selected degree of
			// freedom simply starts at the default.
			if (textField != null)
			{
				// Whitespace is trimmed before the empty test, so a field holding only spaces
				// counts as blank.
				String valueString = textField.getText().trim();
				if (valueString == null || valueString.trim().length() <= 0)
				{  // no user specified transform
					// The float default is boxed to Float on return; for example, a blank selected
					// scale field gives 1.0.
					return defaultValue;
				}
				else
				{
					try
					{
						// Float.valueOf accepts Java floating-point syntax, so entries such as
						// -2.5 or 1e-3 parse, and anything else raises NumberFormatException.
						return Float.valueOf(valueString.trim());
					}
					catch (NumberFormatException ex)
					{
						// The message begins with the button's label, for example "Trans x: abc is
						// not a valid number", so the user can tell which field is wrong.
						throw new InvalidArgumentException(button.getText().trim() + ": " + valueString + " is not a valid number");
					}
				}
			}
			else
				return defaultValue;
		}
		else
		{
			// This null is what buildTransform passes on for a fixed degree of freedom. For
			// rotations it also means the degree-to-radian conversion is skipped.
			return null;
		}
	} // parseGuess()

	@Override
	public void setEnabled(boolean enabled)
	{
		// Every control follows the enabled flag, but a field is enabled only when the panel is
		// enabled and its button is selected. So re-enabling the panel brings each field back to
		// match its own button rather than enabling them all.
		this.translationOnlyButton.setEnabled(enabled);
		this.rotationOnlyButton.setEnabled(enabled);
		this.rigidBodyButton.setEnabled(enabled);
		this.rigidBodyScaleButton.setEnabled(enabled);
		this.fullAffineButton.setEnabled(enabled);
		this.transXButton.setEnabled(enabled);
		this.transYButton.setEnabled(enabled);
		this.transZButton.setEnabled(enabled);
		this.rotateXButton.setEnabled(enabled);
		this.rotateYButton.setEnabled(enabled);
		this.rotateZButton.setEnabled(enabled);
		this.scaleXButton.setEnabled(enabled);
		this.scaleYButton.setEnabled(enabled);
		this.scaleZButton.setEnabled(enabled);
		this.shearXYButton.setEnabled(enabled);
		this.shearXZButton.setEnabled(enabled);
		this.shearYXButton.setEnabled(enabled);
		this.shearYZButton.setEnabled(enabled);
		this.shearZXButton.setEnabled(enabled);
		this.shearZYButton.setEnabled(enabled);
		if (this.xTranslationField != null)
			this.xTranslationField.setEnabled(enabled && this.transXButton.isSelected());
		if (this.yTranslationField != null)
			this.yTranslationField.setEnabled(enabled && this.transYButton.isSelected());
		if (this.zTranslationField != null)
			this.zTranslationField.setEnabled(enabled && this.transZButton.isSelected());
		if (this.xRotationField != null)
			this.xRotationField.setEnabled(enabled && this.rotateXButton.isSelected());
		if (this.yRotationField != null)
			this.yRotationField.setEnabled(enabled && this.rotateYButton.isSelected());
		if (this.zRotationField != null)
			this.zRotationField.setEnabled(enabled && this.rotateZButton.isSelected());
		if (this.xScaleField != null)
			this.xScaleField.setEnabled(enabled && this.scaleXButton.isSelected());
		if (this.yScaleField != null)
			this.yScaleField.setEnabled(enabled && this.scaleYButton.isSelected());
		if (this.zScaleField != null)
			this.zScaleField.setEnabled(enabled && this.scaleZButton.isSelected());
		if (this.xyShearField != null)
			this.xyShearField.setEnabled(enabled && this.shearXYButton.isSelected());
		if (this.xzShearField != null)
			this.xzShearField.setEnabled(enabled && this.shearXZButton.isSelected());
		if (this.yxShearField != null)
			this.yxShearField.setEnabled(enabled && this.shearYXButton.isSelected());
		if (this.yzShearField != null)
			this.yzShearField.setEnabled(enabled && this.shearYZButton.isSelected());
		if (this.zxShearField != null)
			this.zxShearField.setEnabled(enabled && this.shearZXButton.isSelected());
		if (this.zyShearField != null)
			this.zyShearField.setEnabled(enabled && this.shearZYButton.isSelected());
		this.rescaleIntensityCheckBox.setEnabled(enabled);
		// The reset button exists only in the mode where the fields are built.
		if (this.resetButton != null)
			this.resetButton.setEnabled(enabled);
	}

	@Override
	public void setDefaults()
	{
		// The selections return to the same fallbacks the constructor uses for an empty
		// preferences node. resetFields then puts the identity guesses back into the fields.
		this.transXButton.setSelected(true);
		this.transYButton.setSelected(true);
		this.transZButton.setSelected(true);
		this.rotateXButton.setSelected(true);
		this.rotateYButton.setSelected(true);
		this.rotateZButton.setSelected(true);
		this.scaleXButton.setSelected(false);
		this.scaleYButton.setSelected(false);
		this.scaleZButton.setSelected(false);
		this.shearXYButton.setSelected(false);
		this.shearXZButton.setSelected(false);
		this.shearYXButton.setSelected(false);
		this.shearYZButton.setSelected(false);
		this.shearZXButton.setSelected(false);
		this.shearZYButton.setSelected(false);
		this.rescaleIntensityCheckBox.setSelected(false);
		this.resetFields();
	}

	@Override
	public void savePreferences(Preferences prefs)
	{
		// This writes to the same keys the constructor reads. Only the fifteen selections and the
		// rescale flag are stored; the typed guesses are not.
		prefs.putBoolean(TX_KEY, this.transXButton.isSelected());
		prefs.putBoolean(TY_KEY, this.transYButton.isSelected());
		prefs.putBoolean(TZ_KEY, this.transZButton.isSelected());
		prefs.putBoolean(RX_KEY, this.rotateXButton.isSelected());
		prefs.putBoolean(RY_KEY, this.rotateYButton.isSelected());
		prefs.putBoolean(RZ_KEY, this.rotateZButton.isSelected());
		prefs.putBoolean(SX_KEY, this.scaleXButton.isSelected());
		prefs.putBoolean(SY_KEY, this.scaleYButton.isSelected());
		prefs.putBoolean(SZ_KEY, this.scaleZButton.isSelected());
		prefs.putBoolean(SXY_KEY, this.shearXYButton.isSelected());
		prefs.putBoolean(SXZ_KEY, this.shearXZButton.isSelected());
		prefs.putBoolean(SYX_KEY, this.shearYXButton.isSelected());
		prefs.putBoolean(SYZ_KEY, this.shearYZButton.isSelected());
		prefs.putBoolean(SZX_KEY, this.shearZXButton.isSelected());
		prefs.putBoolean(SZY_KEY, this.shearZYButton.isSelected());
		prefs.putBoolean(INTENSITY_RESCALE_KEY, this.rescaleIntensityCheckBox.isSelected());
	}

	@Override
	public void showError(String errStr)
	{

	}

	/**
	 * Each press first clears all fifteen selections and disables their fields, then re-selects
	 * groups by preset. Translation only frees the three translations and rotation only the three
	 * rotations. Rigid body frees both, rigid body and scale adds the three scales, and full
	 * affine adds all six shears as well.
	 */
	private class PresetActionListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// The cast holds because this listener is registered only on the five preset JButtons.
			JButton thisButton = (JButton) event.getSource();
			// The fields are toggled here by hand because setSelected fires no action event, so
			// the FieldEnablingListeners never see these changes.
			TransformParametersPanel.this.transXButton.setSelected(false);
			if (TransformParametersPanel.this.xTranslationField != null)
				TransformParametersPanel.this.xTranslationField.setEnabled(false);
			TransformParametersPanel.this.transYButton.setSelected(false);
			if (TransformParametersPanel.this.yTranslationField != null)
				TransformParametersPanel.this.yTranslationField.setEnabled(false);
			TransformParametersPanel.this.transZButton.setSelected(false);
			if (TransformParametersPanel.this.zTranslationField != null)
				TransformParametersPanel.this.zTranslationField.setEnabled(false);

			// The rotation, scale and shear groups are cleared in the same way, button first, then
			// its field if one exists.
			TransformParametersPanel.this.rotateXButton.setSelected(false);
			if (TransformParametersPanel.this.xRotationField != null)
				TransformParametersPanel.this.xRotationField.setEnabled(false);
			TransformParametersPanel.this.rotateYButton.setSelected(false);
			if (TransformParametersPanel.this.yRotationField != null)
				TransformParametersPanel.this.yRotationField.setEnabled(false);
			TransformParametersPanel.this.rotateZButton.setSelected(false);
			if (TransformParametersPanel.this.zRotationField != null)
				TransformParametersPanel.this.zRotationField.setEnabled(false);

			TransformParametersPanel.this.scaleXButton.setSelected(false);
			if (TransformParametersPanel.this.xScaleField != null)
				TransformParametersPanel.this.xScaleField.setEnabled(false);
			TransformParametersPanel.this.scaleYButton.setSelected(false);
			if (TransformParametersPanel.this.yScaleField != null)
				TransformParametersPanel.this.yScaleField.setEnabled(false);
			TransformParametersPanel.this.scaleZButton.setSelected(false);
			if (TransformParametersPanel.this.zScaleField != null)
				TransformParametersPanel.this.zScaleField.setEnabled(false);

			TransformParametersPanel.this.shearXYButton.setSelected(false);
			if (TransformParametersPanel.this.xyShearField != null)
				TransformParametersPanel.this.xyShearField.setEnabled(false);
			TransformParametersPanel.this.shearXZButton.setSelected(false);
			if (TransformParametersPanel.this.xzShearField != null)
				TransformParametersPanel.this.xzShearField.setEnabled(false);
			TransformParametersPanel.this.shearYXButton.setSelected(false);
			if (TransformParametersPanel.this.yxShearField != null)
				TransformParametersPanel.this.yxShearField.setEnabled(false);
			TransformParametersPanel.this.shearYZButton.setSelected(false);
			if (TransformParametersPanel.this.yzShearField != null)
				TransformParametersPanel.this.yzShearField.setEnabled(false);
			TransformParametersPanel.this.shearZXButton.setSelected(false);
			if (TransformParametersPanel.this.zxShearField != null)
				TransformParametersPanel.this.zxShearField.setEnabled(false);
			TransformParametersPanel.this.shearZYButton.setSelected(false);
			if (TransformParametersPanel.this.zyShearField != null)
				TransformParametersPanel.this.zyShearField.setEnabled(false);

			// Translations are freed by every preset except rotation only. The group checks are
			// separate ifs rather than else-ifs, because one preset can free several groups and
			// full affine matches all four.
			if (thisButton.equals(TransformParametersPanel.this.translationOnlyButton) ||
					thisButton.equals(TransformParametersPanel.this.rigidBodyButton) ||
					thisButton.equals(TransformParametersPanel.this.rigidBodyScaleButton) ||
					thisButton.equals(TransformParametersPanel.this.fullAffineButton))
			{
				TransformParametersPanel.this.transXButton.setSelected(true);
				if (TransformParametersPanel.this.xTranslationField != null)
					TransformParametersPanel.this.xTranslationField.setEnabled(true);
				TransformParametersPanel.this.transYButton.setSelected(true);
				if (TransformParametersPanel.this.yTranslationField != null)
					TransformParametersPanel.this.yTranslationField.setEnabled(true);
				TransformParametersPanel.this.transZButton.setSelected(true);
				if (TransformParametersPanel.this.zTranslationField != null)
					TransformParametersPanel.this.zTranslationField.setEnabled(true);
			}
			// Rotations are freed by every preset except translation only.
			if (thisButton.equals(TransformParametersPanel.this.rotationOnlyButton) ||
					thisButton.equals(TransformParametersPanel.this.rigidBodyButton) ||
					thisButton.equals(TransformParametersPanel.this.rigidBodyScaleButton) ||
					thisButton.equals(TransformParametersPanel.this.fullAffineButton))
			{
				TransformParametersPanel.this.rotateXButton.setSelected(true);
				if (TransformParametersPanel.this.xRotationField != null)
					TransformParametersPanel.this.xRotationField.setEnabled(true);
				TransformParametersPanel.this.rotateYButton.setSelected(true);
				if (TransformParametersPanel.this.yRotationField != null)
					TransformParametersPanel.this.yRotationField.setEnabled(true);
				TransformParametersPanel.this.rotateZButton.setSelected(true);
				if (TransformParametersPanel.this.zRotationField != null)
					TransformParametersPanel.this.zRotationField.setEnabled(true);
			}
			// Scales are freed only by rigid body and scale, and by full affine.
			if (thisButton.equals(TransformParametersPanel.this.rigidBodyScaleButton) ||
					thisButton.equals(TransformParametersPanel.this.fullAffineButton))
			{
				TransformParametersPanel.this.scaleXButton.setSelected(true);
				if (TransformParametersPanel.this.xScaleField != null)
					TransformParametersPanel.this.xScaleField.setEnabled(true);
				TransformParametersPanel.this.scaleYButton.setSelected(true);
				if (TransformParametersPanel.this.yScaleField != null)
					TransformParametersPanel.this.yScaleField.setEnabled(true);
				TransformParametersPanel.this.scaleZButton.setSelected(true);
				if (TransformParametersPanel.this.zScaleField != null)
					TransformParametersPanel.this.zScaleField.setEnabled(true);
			}
			// Only full affine frees the six shears.
			if (thisButton.equals(TransformParametersPanel.this.fullAffineButton))
			{
				TransformParametersPanel.this.shearXYButton.setSelected(true);
				if (TransformParametersPanel.this.xyShearField != null)
					TransformParametersPanel.this.xyShearField.setEnabled(true);
				TransformParametersPanel.this.shearXZButton.setSelected(true);
				if (TransformParametersPanel.this.xzShearField != null)
					TransformParametersPanel.this.xzShearField.setEnabled(true);
				TransformParametersPanel.this.shearYXButton.setSelected(true);
				if (TransformParametersPanel.this.yxShearField != null)
					TransformParametersPanel.this.yxShearField.setEnabled(true);
				TransformParametersPanel.this.shearYZButton.setSelected(true);
				if (TransformParametersPanel.this.yzShearField != null)
					TransformParametersPanel.this.yzShearField.setEnabled(true);
				TransformParametersPanel.this.shearZXButton.setSelected(true);
				if (TransformParametersPanel.this.zxShearField != null)
					TransformParametersPanel.this.zxShearField.setEnabled(true);
				TransformParametersPanel.this.shearZYButton.setSelected(true);
				if (TransformParametersPanel.this.zyShearField != null)
					TransformParametersPanel.this.zyShearField.setEnabled(true);
			}
		} // actionPerformed() method

	} // PresetActionListener inner class

	/**
	 * The class is static because it needs no panel state, only the button and field it was built
	 * with.
	 */
	private static class FieldEnablingListener implements ActionListener
	{
		private final JRadioButton radioButton;

		private final JTextField textField;

		/**
		 * Each instance holds one button and the field it controls; the field may be null.
		 */
		FieldEnablingListener(JRadioButton radioButton,
							  JTextField textField)
		{
			this.radioButton = radioButton;
			this.textField = textField;
		}

		@Override
		public void actionPerformed(ActionEvent event)
		{
			// The field is null when the panel was built without guess fields, and then a click
			// changes only the button itself.
			if (this.textField != null)
				this.textField.setEnabled(this.radioButton.isSelected());
		}
	} // FieldEnablingListener inner class

	/**
	 * Reset all the text fields to default values.
	 * This resets to the 'null' transform.
	 */
	private void resetFields()
	{
		// One null check covers all fifteen fields because the constructor creates or skips them
		// together.
		if (this.xTranslationField != null)
		{
			this.xTranslationField.setText("0");
			this.yTranslationField.setText("0");
			this.zTranslationField.setText("0");
			this.xRotationField.setText("0");
			this.yRotationField.setText("0");
			this.zRotationField.setText("0");
			this.xScaleField.setText("1");
			this.yScaleField.setText("1");
			this.zScaleField.setText("1");
			this.xyShearField.setText("0");
			this.xzShearField.setText("0");
			this.yxShearField.setText("0");
			this.yzShearField.setText("0");
			this.zxShearField.setText("0");
			this.zyShearField.setText("0");
		}
	} // resetFields()

} // TransformParametersPanel class

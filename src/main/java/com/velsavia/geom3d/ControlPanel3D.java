package com.velsavia.geom3d;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

/**
 * The controls above the 3-D canvas: the cut-away (what is cut away and the point where the
 * cutting planes meet), flipping of the axes, rotation constraints, lighting (brightness and
 * direction) and display of the bounding box and axes. With no canvas the controls are disabled.
 */
public class ControlPanel3D extends JPanel
{
	/** The canvas controlled, or null. */
	private final ImageDisplayCanvas3D canvas;

	/** What is cut away. */
	private final JComboBox<CutOutType> cutOutTypeBox = new JComboBox<>(CutOutType.values());

	/** The coordinates in mm of the cut-out point. */
	private final JSpinner[] cutOutSpinners = new JSpinner[3];

	/** The flips of x, y and z. */
	private final JCheckBox[] flipBoxes = {new JCheckBox("Flip X"), new JCheckBox("Flip Y"), new JCheckBox("Flip Z")};

	/** Whether the mouse may turn the scene about x and y. */
	private final JCheckBox[] rotateBoxes = {new JCheckBox("Turn about X", true), new JCheckBox("Turn about Y", true)};

	/** The brightness of the ambient light, in percent. */
	private final JSlider ambientSlider = new JSlider(0, 100, Math.round(100 * ImageDisplayCanvas3D.DEFAULT_AMBIENT_LIGHT_BRIGHTNESS));

	/** The brightness of the directional light, in percent. */
	private final JSlider directionalSlider = new JSlider(0, 100, Math.round(100 * ImageDisplayCanvas3D.DEFAULT_DIRECTIONAL_LIGHT_BRIGHTNESS));

	/** The direction of the directional light. */
	private final LightDirectionWidget lightDirectionWidget = new LightDirectionWidget();

	/** Whether the bounding box is shown. */
	private final JCheckBox boundingBoxBox = new JCheckBox("Box");

	/** Whether the axes are shown. */
	private final JCheckBox axesBox = new JCheckBox("Axes");

	/**
	 * Creates the control panel.
	 * @param canvas the canvas to control, or null if there is none.
	 */
	public ControlPanel3D(ImageDisplayCanvas3D canvas)
	{
		// The grid holds the four titled panels in the order added: cut-away, orientation, light,
		// show.
		super(new java.awt.GridLayout(2, 2, 4, 2));
		this.canvas = canvas;

		JPanel cutOutPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		cutOutPanel.setBorder(new TitledBorder("Cut away"));
		this.cutOutTypeBox.setToolTipText("What is cut away from objects whose cut-away is on");
		cutOutPanel.add(this.cutOutTypeBox);
		String[] axes = {"x", "y", "z"};
		// One listener serves all three spinners; any change redoes the whole cut-away with the
		// current point and type.
		ChangeListener cutOutListener = e -> this.updateCutOut();
		for (int i = 0; i < 3; i++)
		{
			// Starts at the image centre, within ±10000 mm, in steps of 1 mm.
			this.cutOutSpinners[i] = new JSpinner(new SpinnerNumberModel(0.0, -10000.0, 10000.0, 1.0));
			this.cutOutSpinners[i].setToolTipText("The " + axes[i] + " in mm, from the image centre, of the cut-away corner");
			this.cutOutSpinners[i].addChangeListener(cutOutListener);
			cutOutPanel.add(new JLabel(axes[i] + ":"));
			cutOutPanel.add(this.cutOutSpinners[i]);
		}
		// setSelectedItem also fires this action listener, so setCutOutType redoes the cut-away
		// too.
		this.cutOutTypeBox.addActionListener(e -> this.updateCutOut());
		this.add(cutOutPanel);

		JPanel orientationPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		orientationPanel.setBorder(new TitledBorder("Orientation"));
		// After a flip, the axes are redrawn so that they follow the new flip transform.
		ActionListener flipListener = e -> {
			if (this.canvas != null)
			{
				this.canvas.setFlipTransform(this.getFlipVector());
				this.canvas.updateAxes();
			}
		};
		for (JCheckBox box : this.flipBoxes)
		{
			box.addActionListener(flipListener);
			orientationPanel.add(box);
		}
		// The z component is always 1; x and y are 1 when their box is ticked, else 0.
		ActionListener rotateListener = e -> {
			if (this.canvas != null)
				this.canvas.setConstrainedRotate(new Vector3d(this.rotateBoxes[0].isSelected() ? 1.0 : 0.0,
				                                              this.rotateBoxes[1].isSelected() ? 1.0 : 0.0, 1.0));
		};
		for (JCheckBox box : this.rotateBoxes)
		{
			box.addActionListener(rotateListener);
			orientationPanel.add(box);
		}
		this.add(orientationPanel);

		JPanel lightPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		lightPanel.setBorder(new TitledBorder("Light"));
		this.ambientSlider.setToolTipText("Brightness of the ambient light");
		this.directionalSlider.setToolTipText("Brightness of the directional light");
		this.ambientSlider.setPreferredSize(new java.awt.Dimension(70, 20));
		this.directionalSlider.setPreferredSize(new java.awt.Dimension(70, 20));
		// Percent to brightness: 50 gives 0.5. Change events come on each value change, so the
		// light follows a drag.
		this.ambientSlider.addChangeListener(e -> {
			if (this.canvas != null)
				this.canvas.setAmbientLightBrightness(this.ambientSlider.getValue() / 100.0f);
		});
		this.directionalSlider.addChangeListener(e -> {
			if (this.canvas != null)
				this.canvas.setDirectionalLightBrightness(this.directionalSlider.getValue() / 100.0f);
		});
		this.lightDirectionWidget.addChangeListener(e -> {
			if (this.canvas != null)
				this.canvas.setDirectionalLightDirection(this.lightDirectionWidget.getDirection());
		});
		lightPanel.add(new JLabel("Ambient"));
		lightPanel.add(this.ambientSlider);
		lightPanel.add(new JLabel("Direct"));
		lightPanel.add(this.directionalSlider);
		lightPanel.add(this.lightDirectionWidget);
		this.add(lightPanel);

		JPanel showPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		showPanel.setBorder(new TitledBorder("Show"));
		this.boundingBoxBox.addActionListener(e -> {
			if (this.canvas != null)
				this.canvas.setShowBoundingBox(this.boundingBoxBox.isSelected());
		});
		this.axesBox.addActionListener(e -> {
			if (this.canvas != null)
				this.canvas.setShowAxes(this.axesBox.isSelected());
		});
		showPanel.add(this.boundingBoxBox);
		showPanel.add(this.axesBox);
		this.add(showPanel);

		// Disabled controls cannot be used, but the listeners still test for null because
		// setCutOutType and setFlipVector can be called in code.
		if (canvas == null)
			setEnabledAll(this, false);
	}

	/**
	 * Enables or disables a component and everything in it.
	 * @param component the component.
	 * @param enabled true to enable.
	 */
	private static void setEnabledAll(java.awt.Component component, boolean enabled)
	{
		component.setEnabled(enabled);
		// Disabling a Swing container leaves its children enabled, so the whole tree is walked.
		if (component instanceof java.awt.Container)
			for (java.awt.Component child : ((java.awt.Container)component).getComponents())
				setEnabledAll(child, enabled);
	}

	/**
	 * Redoes the cut-away of the objects on the canvas.
	 */
	private void updateCutOut()
	{
		if (this.canvas != null)
			this.canvas.setCutOut(this.getCutOutPoint(), this.getCutOutType());
	}

	/**
	 * @return the point where the cutting planes meet, in mm from the image centre.
	 */
	public Point3f getCutOutPoint()
	{
		// SpinnerNumberModel holds Doubles here; reading through Number converts them to float.
		return new Point3f(((Number)this.cutOutSpinners[0].getValue()).floatValue(),
		                   ((Number)this.cutOutSpinners[1].getValue()).floatValue(),
		                   ((Number)this.cutOutSpinners[2].getValue()).floatValue());
	}

	/**
	 * @return what is cut away from objects whose cut-away is on.
	 */
	public CutOutType getCutOutType()
	{
		return (CutOutType)this.cutOutTypeBox.getSelectedItem();
	}

	/**
	 * Sets what is cut away, which redoes the cut-away.
	 * @param type the cut-out type.
	 */
	public void setCutOutType(CutOutType type)
	{
		this.cutOutTypeBox.setSelectedItem(type);
	}

	/**
	 * @return the scale of each axis: -1 where the axis is flipped, else 1.
	 */
	public Vector3d getFlipVector()
	{
		// Example: with only Y ticked the vector is (1, -1, 1).
		return new Vector3d(this.flipBoxes[0].isSelected() ? -1.0 : 1.0,
		                    this.flipBoxes[1].isSelected() ? -1.0 : 1.0,
		                    this.flipBoxes[2].isSelected() ? -1.0 : 1.0);
	}

	/**
	 * Sets the flips of the axes and applies them to the canvas.
	 * @param flipVector the scale of each axis: negative where the axis is flipped.
	 */
	public void setFlipVector(Vector3d flipVector)
	{
		// Any negative component counts as flipped; zero or positive means not flipped.
		// setSelected fires no action event, so the canvas is set below.
		this.flipBoxes[0].setSelected(flipVector.x < 0.0);
		this.flipBoxes[1].setSelected(flipVector.y < 0.0);
		this.flipBoxes[2].setSelected(flipVector.z < 0.0);
		if (this.canvas != null)
			this.canvas.setFlipTransform(this.getFlipVector());
	}

	/**
	 * @return the widget that sets the direction of the light.
	 */
	public LightDirectionWidget getLightDirectionWidget()
	{
		return this.lightDirectionWidget;
	}
}

package com.velsavia.util;

import com.velsavia.multisliceimage.PixelDataType;
import java.awt.BorderLayout;
import java.util.Locale;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A labelled slider that sets an intensity within a range, with a field that shows the value and
 * in which it may be typed. For integer pixel data the value moves in whole steps. Change
 * listeners are told when the user sets a new value (not when the range is reset).
 */
public class IntensitySliderPanel extends JPanel
{
	/**
	 * The largest number of slider steps across the range.
	 */
	private static final int MAX_STEPS = 1000;

	/**
	 * The slider.
	 */
	private final JSlider slider;

	/**
	 * The field that shows the value.
	 */
	private final JTextField valueField = new JTextField(8);

	/**
	 * The low end of the range.
	 */
	private double min = 0.0;

	/**
	 * The high end of the range.
	 */
	private double max = 1.0;

	/**
	 * The value.
	 */
	private double value = 0.0;

	/**
	 * True if the value moves in whole steps.
	 */
	private boolean integerValues = false;

	/**
	 * True while the panel itself moves the slider, so that no change is reported.
	 */
	private boolean quiet = false;

	/**
	 * Creates the panel.
	 *
	 * @param label       the label shown before the slider.
	 * @param button      a button shown after the value field, or null.
	 * @param orientation the slider's orientation: {@link SwingConstants#HORIZONTAL} (0) or
	 *                    {@link SwingConstants#VERTICAL} (1).
	 */
	public IntensitySliderPanel(String label, JButton button, int orientation)
	{
		super(new BorderLayout(4, 4));
		// The slider works in positions 0 to its maximum, which are mapped linearly onto min to
		// max.
		this.slider = new JSlider(orientation, 0, MAX_STEPS, 0);
		JPanel valuePanel = new JPanel();
		valuePanel.add(this.valueField);
		if (button != null)
			valuePanel.add(button);
		this.add(new JLabel(label), orientation == SwingConstants.VERTICAL ? BorderLayout.NORTH : BorderLayout.WEST);
		this.add(this.slider, BorderLayout.CENTER);
		this.add(valuePanel, orientation == SwingConstants.VERTICAL ? BorderLayout.SOUTH : BorderLayout.EAST);
		this.showValue();

		// During a drag the field follows the slider, but listeners are told only once, when the
		// drag ends. quiet suppresses changes the panel makes itself.
		this.slider.addChangeListener(e -> {
			if (this.quiet)
				return;
			this.value = this.toValue(this.slider.getValue());
			this.showValue();
			if (!this.slider.getValueIsAdjusting())
				this.fireChange();
		});
		this.valueField.addActionListener(e -> {
			try
			{
				// A typed value is clamped, and rounded for integer data. Listeners are told even
				// if it equals the old value. Text that is not a number restores the shown value.
				this.setValue(Double.parseDouble(this.valueField.getText().trim()));
				this.fireChange();
			}
			catch (NumberFormatException ex)
			{
				this.showValue();
			}
		});
	}

	/**
	 * Sets the range, the value and the kind of pixel data, without telling the listeners.
	 *
	 * @param min   the low end of the range.
	 * @param max   the high end of the range.
	 * @param value the value, kept within the range.
	 * @param type  the pixel type of the data, or null.
	 */
	public void reset(double min, double max, double value, PixelDataType type)
	{
		this.min = min;
		// A max below min collapses the range to the single value min.
		this.max = Math.max(min, max);
		this.integerValues = type != null && type.isIntegerType();
		int steps = MAX_STEPS;
		// Integer data spanning between 1 and 999 gets one position per level. For example, 0 to
		// 255 gives 255 steps. Wider or fractional data keeps 1000 steps.
		if (this.integerValues && this.max - this.min >= 1.0 && this.max - this.min < MAX_STEPS)
			steps = (int)Math.round(this.max - this.min);
		// setMaximum may clamp the slider's position and fire a change. quiet keeps that from
		// overwriting value before setValue below.
		this.quiet = true;
		try
		{
			this.slider.setMaximum(steps);
		}
		finally
		{
			this.quiet = false;
		}
		this.setValue(value);
	}

	/**
	 * Sets the value, kept within the range, without telling the listeners.
	 *
	 * @param newValue the value.
	 */
	private void setValue(double newValue)
	{
		// The value is clamped, then rounded. For example, 300.7 with a range of 0 to 255 gives
		// 255.
		double v = Math.max(this.min, Math.min(this.max, newValue));
		if (this.integerValues)
			v = Math.round(v);
		this.value = v;
		this.quiet = true;
		try
		{
			this.slider.setValue(this.toPosition(v));
		}
		finally
		{
			this.quiet = false;
		}
		this.showValue();
	}

	/**
	 * Gets the value.
	 *
	 * @return the value.
	 */
	public double getValue()
	{
		return this.value;
	}

	/**
	 * Maps a slider position to a value.
	 *
	 * @param position the position.
	 * @return the value.
	 */
	private double toValue(int position)
	{
		// For example, with min 0, max 4095 and 1000 steps, position 500 gives 2047.5, which
		// integer data rounds to 2048.
		double v = this.min + (this.max - this.min) * position / this.slider.getMaximum();
		return this.integerValues ? Math.round(v) : v;
	}

	/**
	 * Maps a value to the nearest slider position.
	 *
	 * @param v the value.
	 * @return the position.
	 */
	private int toPosition(double v)
	{
		// An empty range maps every value to position 0 and avoids dividing by zero.
		if (this.max <= this.min)
			return 0;
		return (int)Math.round((v - this.min) / (this.max - this.min) * this.slider.getMaximum());
	}

	/**
	 * Shows the value in the field.
	 */
	private void showValue()
	{
		// Locale.ROOT keeps "." as the decimal point, so Double.parseDouble can read the text
		// back. "%.6g" shows six significant digits, e.g. 12345.678 as "12345.7".
		this.valueField.setText(this.integerValues ? Long.toString(Math.round(this.value))
							   : String.format(Locale.ROOT, "%.6g", this.value));
	}

	/**
	 * Adds a listener that is told when the user sets a new value.
	 *
	 * @param listener the listener.
	 */
	public void addChangeListener(ChangeListener listener)
	{
		// This is the panel's own listener list, kept apart from the slider's listeners.
		this.listenerList.add(ChangeListener.class, listener);
	}

	/**
	 * Tells the listeners of a new value.
	 */
	private void fireChange()
	{
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : this.listenerList.getListeners(ChangeListener.class))
			l.stateChanged(event);
	}

	/**
	 * Enables or disables the slider and field.
	 *
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.slider.setEnabled(enabled);
		this.valueField.setEnabled(enabled);
	}

	/**
	 * Sets the tool tip of the slider and field.
	 *
	 * @param text the tool tip.
	 */
	@Override
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		this.slider.setToolTipText(text);
		this.valueField.setToolTipText(text);
	}
}

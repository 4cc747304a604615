package com.velsavia.util;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

/**
 * A panel with a slider that sets an opacity (alpha) from 0 (transparent) to 1 (opaque).
 * Listeners are told when the user lets go of the slider at a new value.
 */
public class AlphaPanel extends JPanel
{
	/**
	 * A listener for changes of the alpha.
	 */
	public interface AlphaChangeListener extends EventListener
	{
		/**
		 * Called when the alpha has changed.
		 *
		 * @param e the event, whose source is the panel.
		 */
		void alphaChanged(ChangeEvent e);
	}

	/**
	 * The number of slider steps from transparent to opaque.
	 */
	private static final int STEPS = 100;

	/**
	 * The slider.
	 */
	private final JSlider slider;

	/**
	 * The label that shows the opacity as a percentage.
	 */
	private final JLabel valueLabel = new JLabel();

	/**
	 * The listeners.
	 */
	private final List<AlphaChangeListener> listeners = new ArrayList<>();

	/**
	 * Creates a panel with a vertical slider, set to opaque.
	 */
	public AlphaPanel()
	{
		this(SwingConstants.VERTICAL);
	}

	/**
	 * Creates a panel set to opaque.
	 *
	 * @param orientation the slider's orientation: {@link SwingConstants#HORIZONTAL} (0) or
	 *                    {@link SwingConstants#VERTICAL} (1).
	 */
	public AlphaPanel(int orientation)
	{
		super(new BorderLayout());
		this.setBorder(new TitledBorder("Opacity"));
		// The range is 0 to STEPS and the slider starts at STEPS, i.e. opaque.
		this.slider = new JSlider(orientation, 0, STEPS, STEPS);
		// A tick every STEPS / 4 steps (25) marks 0, 25, 50, 75 and 100%.
		this.slider.setMajorTickSpacing(STEPS / 4);
		this.slider.setPaintTicks(true);
		this.valueLabel.setHorizontalAlignment(SwingConstants.CENTER);
		this.add(this.slider, BorderLayout.CENTER);
		// The label goes below a vertical slider and to the right of a horizontal one.
		this.add(this.valueLabel, orientation == SwingConstants.VERTICAL ? BorderLayout.SOUTH : BorderLayout.EAST);
		// The initial value is shown before the listener exists, so the label is not blank.
		this.showValue();
		this.slider.addChangeListener(e -> {
			this.showValue();
			// The label follows every movement, but listeners are told only once the drag ends. A
			// setValue call that changes the value also tells them.
			if (!this.slider.getValueIsAdjusting())
			{
				ChangeEvent event = new ChangeEvent(this);
				// Iterating a copy lets a listener add listeners while being notified.
				for (AlphaChangeListener l : new ArrayList<>(this.listeners))
					l.alphaChanged(event);
			}
		});
	}

	/**
	 * Shows the opacity as a percentage.
	 */
	private void showValue()
	{
		// This is an integer percentage; with STEPS at 100 it equals the slider value.
		this.valueLabel.setText(this.slider.getValue() * 100 / STEPS + "%");
	}

	/**
	 * Gets the alpha.
	 *
	 * @return the alpha, from 0 (transparent) to 1 (opaque).
	 */
	public float getAlpha()
	{
		// For example, a slider value of 37 gives 0.37.
		return this.slider.getValue() / (float)STEPS;
	}

	/**
	 * Sets the alpha.
	 *
	 * @param alpha the alpha, from 0 (transparent) to 1 (opaque).
	 */
	public void setAlpha(float alpha)
	{
		// Clamped to 0 to 1 and rounded to a step: 1.5 gives 100, and 0.374 gives 37.
		this.slider.setValue(Math.round(Math.max(0.0f, Math.min(1.0f, alpha)) * STEPS));
	}

	/**
	 * Adds a listener for changes of the alpha.
	 *
	 * @param listener the listener.
	 */
	public void addAlphaChangeListener(AlphaChangeListener listener)
	{
		this.listeners.add(listener);
	}

	/**
	 * Enables or disables the slider.
	 *
	 * @param enabled true to enable.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		this.slider.setEnabled(enabled);
	}
}

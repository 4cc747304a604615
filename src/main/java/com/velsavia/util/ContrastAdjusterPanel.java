package com.velsavia.util;

import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;

/**
 * A panel of controls for the contrast of a display: sliders for the lowest and highest
 * intensities of the window, and buttons for automatic contrast and for expanding the sliders'
 * range to the window or resetting it. Moving a slider sets the display's contrast.
 */
public class ContrastAdjusterPanel extends JPanel
{
	/**
	 * The slider of the lowest intensity of the window.
	 */
	public final IntensitySliderPanel contrastMinAdj;

	/**
	 * The slider of the highest intensity of the window.
	 */
	public final IntensitySliderPanel contrastMaxAdj;

	/**
	 * The button that sets the contrast automatically.
	 */
	public final JButton autoContrastButton = new JButton("Auto");

	/**
	 * The button that narrows the sliders' range to the current window.
	 */
	public final JButton expandContrastRangeButton = new JButton("Expand");

	/**
	 * The button that resets the sliders' range.
	 */
	public final JButton resetContrastRangeButton = new JButton("Reset");

	/**
	 * Creates the panel.
	 *
	 * @param display the display whose contrast the panel sets.
	 */
	public ContrastAdjusterPanel(ChangeableContrast display)
	{
		// A single column with as many rows as are added: the min slider, the max slider, then the
		// buttons.
		super(new GridLayout(0, 1));
		this.setBorder(new TitledBorder("Contrast"));
		this.contrastMinAdj = new IntensitySliderPanel("Min", null, SwingConstants.HORIZONTAL);
		this.contrastMaxAdj = new IntensitySliderPanel("Max", null, SwingConstants.HORIZONTAL);
		this.autoContrastButton.setToolTipText("Set the contrast automatically");
		this.expandContrastRangeButton.setToolTipText("Make the sliders span the current contrast window");
		this.resetContrastRangeButton.setToolTipText("Make the sliders span the whole intensity range again");

		// Any slider move sets the contrast and re-enables Auto, since the window no longer
		// follows the automatic setting.
		ChangeListener sliderListener = e -> {
			display.setContrastFromSliders();
			this.autoContrastButton.setEnabled(true);
		};
		this.contrastMinAdj.addChangeListener(sliderListener);
		this.contrastMaxAdj.addChangeListener(sliderListener);
		this.autoContrastButton.addActionListener(e -> {
			// Guarded so that pressing Auto with no image loaded does nothing.
			if (display.isImageLoaded())
			{
				display.autoContrast();
				// The contrast is then applied from the sliders, as a slider move would apply it.
				display.setContrastFromSliders();
			}
		});

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(this.autoContrastButton);
		buttonPanel.add(this.expandContrastRangeButton);
		buttonPanel.add(this.resetContrastRangeButton);
		this.add(this.contrastMinAdj);
		this.add(this.contrastMaxAdj);
		this.add(buttonPanel);
		// Everything starts disabled, until setAdjustable(true) is called for a loaded image.
		this.setAdjustable(false);
	}

	/**
	 * Enables or disables the sliders and buttons, as an image is loaded or unloaded.
	 *
	 * @param adjustable true to enable.
	 */
	public void setAdjustable(boolean adjustable)
	{
		this.contrastMinAdj.setEnabled(adjustable);
		this.contrastMaxAdj.setEnabled(adjustable);
		this.autoContrastButton.setEnabled(adjustable);
		this.expandContrastRangeButton.setEnabled(adjustable);
		this.resetContrastRangeButton.setEnabled(adjustable);
	}
}

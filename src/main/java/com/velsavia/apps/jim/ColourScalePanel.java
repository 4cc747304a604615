package com.velsavia.apps.jim;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.util.LocaleIndependentFormats;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A Panel that displays a colour scale.
 */
class ColourScalePanel extends JPanel
{
	private static final int longSize = 256;
	private static final int shortSize = 16;
	private static final int borderWidth = 2;
	private static final Color whiteColour = Color.white;
	private static final Color blackColour = Color.black;
	private static final int defaultTickCount = 5;

	ImageFrame frame;

	ColourMapping colourMapping = null;
	boolean inverted = false;
	Double minValue = null;
	Double maxValue = null;
	PixelDataType pixelDataType = null;
	ComplexMode complexMode = null;

	static final int baseValue = 1;
	FontMetrics fontMetrics; // the metrics for the font
	int labelWidth; // the widest value we'll need the label for
	int fontHeight; // the height of heighest character
	int fontAscent; // the ascent of heighest character
	int tickLength = 2; // the length in pixels of tick marks
	int topInset;
	int leftInset;
	int bottomInset;
	int rightInset;

	Color tickColour = blackColour;
	Color backgroundColour = whiteColour;

	/**
	 * Constructs a new ColourScalePanel according to the given specification.
	 *
	 * @param frame         the frame in which the displays live.
	 * @param colourMapping the ColourMapping to use.
	 * @param inverted      true if the the colour mapping is to be inverted.
	 */
	public ColourScalePanel(ImageFrame frame, ColourMapping colourMapping, boolean inverted)
	{
		this.frame = frame;
		this.colourMapping = colourMapping;
		this.inverted = inverted;

		this.setBackground(whiteColour);
		this.setOpaque(true);

		this.fontMetrics = this.getFontMetrics(this.getFont());
		// The label width is sized from a template of the widest expected label, so insets leave
		// room for any short value string.
		this.labelWidth = this.fontMetrics.stringWidth("-0.00e-00");
		this.fontHeight = this.fontMetrics.getHeight();
		this.fontAscent = this.fontMetrics.getAscent();
	} // constructor

	/**
	 * Overridden method to return the preferred size of the colour scale display.
	 *
	 * @return Dimension containing the requested size.
	 */
	@Override
	public Dimension getPreferredSize()
	{
		// The preferred size is the fixed wedge size plus the insets for labels and ticks.
		Insets insets = calculateInsets(this.frame.getOrientation());
		if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
			return new Dimension(insets.left + longSize + insets.right, insets.top + shortSize + insets.bottom);
		else
			return new Dimension(insets.left + shortSize + insets.right, insets.top + longSize + insets.bottom);

	} // getPreferredSize() method

	/**
	 * Calculate the insets for the display according to its orientation.
	 * <p>
	 * For horizontal orientation, there are tick marks and numbers marked beneath
	 * the display, and there is space needed for the occasional number at the right,
	 * but not the top.
	 *
	 * @param orientation the orientation (the frame's current orientation is used).
	 * @return an Insets object specifying where the to put the colour wedges within tick marks and values.
	 */
	Insets calculateInsets(int orientation)
	{
		this.topInset = 1;
		this.leftInset = 1;
		this.bottomInset = 1;
		this.rightInset = 1;
		if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
		{
			// The first label is centred on the left-edge tick, so half a label width must fit to
			// its left. The right side mirrors this for the last label.
			this.leftInset += this.labelWidth / 2; // room for the first number
			// Below the wedge there is room for the tick, one pixel of gap, and then one line of
			// text.
			this.bottomInset += this.tickLength + 1 + this.fontHeight;
			this.rightInset = this.leftInset;  // the same size
		} else
		{
			// The first label is centred vertically on the top tick, so half a font height must
			// fit above it. The bottom mirrors this.
			this.topInset += (this.fontHeight / 2 + 1); // room for the first number
			// To the right of the wedge there is room for the tick, one pixel of gap, and then a
			// full-width label.
			this.rightInset = this.tickLength + 1 + this.labelWidth;
			this.bottomInset = this.topInset; // same size as topInset
		}

		return new Insets(this.topInset, this.leftInset, this.bottomInset, this.rightInset);
	} // calculateInsets() method

	/**
	 * Set the orientation of the colour scale panel.
	 *
	 * @param orientation either SwingConstants.HORIZONTAL or SwingConstants.VERTICAL
	 */
	public void setOrientation(int orientation)
	{
		// set the size of the panel
		if (orientation == SwingConstants.HORIZONTAL)
			this.setSize(longSize, shortSize);
		else
			this.setSize(shortSize, longSize);

		// Packing the frame lets the layout react to the new size of the panel.
		this.frame.pack();

	} // setOrientation() method

	/**
	 * Clear the range of pixel values represented by colours on the colour scale.
	 */
	synchronized public void clearValues()
	{
		// With no range set, paintComponent still draws the colour wedge but skips all ticks and
		// labels.
		this.minValue = null;
		this.maxValue = null;
	} // clearValues() method

	/**
	 * Set the range of pixel values represented by colours on the colour scale.
	 *
	 * @param minValue      the value represented by the minimum colour.
	 * @param maxValue      the value represented by the maximum colour.
	 * @param pixelDataType the pixel data type used to format the values.
	 * @param complexMode   the complex mode used to format the values.
	 */
	synchronized public void setValues(double minValue,
									   double maxValue,
									   PixelDataType pixelDataType,
									   ComplexMode complexMode)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.pixelDataType = pixelDataType;
		this.complexMode = complexMode;
	} // setValues() method

	/**
	 * Associate a given colour map with the colour scale.
	 *
	 * @param colourMapping a ColourMapping object representing the colour mapping.
	 * @param inverted      true if the colour mapping is to be inverted.
	 */
	synchronized public void setMapping(ColourMapping colourMapping, boolean inverted)
	{
		this.colourMapping = colourMapping;
		this.inverted = inverted;
	} // setMapping() method

	/**
	 * Overridden method to draw itself.
	 *
	 * @param g the Graphics context to draw in.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Nothing is drawn beyond the background until a mapping is supplied.
		if (this.colourMapping != null)
		{
			Insets insets = this.calculateInsets(this.frame.getOrientation());
			Dimension size = this.getSize();

			int nSlots = this.colourMapping.getNSlots();

			int drawWidth = size.width - insets.left - insets.right;
			int drawHeight = size.height - insets.top - insets.bottom;

			if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
			{
				for (int i = insets.left; i < insets.left + drawWidth; i++)
				{
					// Maps the column offset to a colour slot. Float division keeps the fraction,
					// so with drawWidth 256 and nSlots 256 the offset 128 gives slot 128. The
					// offset is always below drawWidth, so the slot stays below nSlots.
					short cIndex = (short) (((float) (i - insets.left) / (float) drawWidth) * nSlots);
					if (this.inverted)
						cIndex = (short) (nSlots - cIndex - 1);
					g.setColor(this.colourMapping.getColour(cIndex));
					g.drawLine(i, insets.top, i, insets.top + drawHeight);
				} // for

				// display the tick marks
				g.setColor(this.tickColour);
				g.drawLine(insets.left, insets.top + drawHeight, insets.left + drawWidth - 1, insets.top + drawHeight);
			} // if drawing horizontal colour scale
			else
			{ // draw vertical
				for (int i = insets.top; i < insets.top + drawHeight; i++)
				{
					// Measures from the bottom edge, so the lowest rows get the low slots and the
					// top rows get the high slots. The offset is below drawHeight, so the slot stays
					// below nSlots.
					short cIndex = (short) (((float) (insets.top + drawHeight - 1 - i) / (float) drawHeight) * nSlots);
					if (this.inverted)
						cIndex = (short) (nSlots - cIndex - 1);
					g.setColor(this.colourMapping.getColour(cIndex));
					g.drawLine(insets.left, i, insets.left + drawWidth, i);
				} // for

				// display the tick marks
				g.setColor(this.tickColour);
				g.drawLine(insets.left + drawWidth, insets.top, insets.left + drawWidth, insets.top + drawHeight - 1);
			} // else draw vertical

			// Ticks and labels need both ends of the range. setValues sets the two together, and
			// clearValues clears them together.
			if (this.minValue != null && this.maxValue != null)
			{
				// work out the values for the ticks
				int nTicks = defaultTickCount;
				double vRange = this.maxValue - this.minValue;
				// For a whole-number range, one tick per integer keeps every label on an integer.
				// A range of 3 gives 4 ticks (0..3), and a range of 0 gives a single tick.
				if (Math.round(vRange) == vRange)
				{
					if (Math.abs(vRange) < defaultTickCount)
						nTicks = (int) Math.abs(vRange) + 1;
					if (nTicks < 1)
						nTicks = 1;
				} // if this is an integer range of values
				else
					nTicks = defaultTickCount;
				float tickSpacing;
				if (nTicks > 1)
				{
					if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
						tickSpacing = (float) (drawWidth - 1) / (float) (nTicks - 1);
					else
						tickSpacing = (float) (drawHeight - 1) / (float) (nTicks - 1);
				} else
					tickSpacing = Float.MAX_VALUE;
				// Label width is estimated from the integer part of the maximum value only.
				int valueWidth = this.fontMetrics.stringWidth(Integer.toString(maxValue.intValue()));
				if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
				{
					// When labels would collide, the spacing is widened to the label width and the
					// tick count is recomputed to fit. For example, drawWidth 254 and valueWidth
					// 31 give a spacing of 30 and floor(254/30)+1 = 9 ticks.
					if (valueWidth - 1 >= tickSpacing)
					{
						tickSpacing = valueWidth - 1;
						nTicks = (int) Math.floor((float) (drawWidth) / tickSpacing) + 1;
					} // if tick labels would overlap
				} // if horizontal
				else
				{ // vertical
					if (this.fontHeight >= tickSpacing)
					{
						tickSpacing = this.fontHeight - 1;
						nTicks = (int) Math.floor((float) (drawHeight) / tickSpacing) + 1;
					} // if tick labels would overlap
				} // else vertical

				if (nTicks > 0)
				{ // if we have some ticks to draw
					float tickValue;
					if (nTicks > 1)
					{
						// Value step between neighbouring ticks. With one tick the loop ends after
						// the first label, so the step is never added.
						int span = (this.frame.getOrientation() == SwingConstants.HORIZONTAL) ? drawWidth : drawHeight;
						tickValue = (float) (this.maxValue - this.minValue) * tickSpacing / (float) (span - 1);
					} else
					{
						tickValue = Float.MAX_VALUE;
					}
					float tickPosition;
					float labelValue;
					if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
					{
						tickPosition = insets.left;
						labelValue = this.minValue.floatValue();
					} else
					{
						tickPosition = insets.top;
						// Vertical ticks are walked from the top, so labelling starts at the
						// maximum and decreases.
						labelValue = this.maxValue.floatValue(); // count from the bottom
					}
					for (int i = 0; i < nTicks; i++)
					{
						int xPos = Math.round(tickPosition);
						// draw the tick mark
						if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
							g.drawLine(xPos,
									size.height - insets.bottom,
									xPos,
									size.height - insets.bottom + tickLength);
						else // draw the tick mark
							g.drawLine(size.width - insets.right,
									xPos,
									size.width - insets.right + tickLength,
									xPos);

						// add the value label
						int labelX;
						int labelY;
						if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
						{
							labelX = xPos - this.fontMetrics.stringWidth(LocaleIndependentFormats.getShortPixelValueString(labelValue, this.pixelDataType, this.complexMode)) / 2;
							// Uses the bottomInset field, which calculateInsets refreshed at the
							// start of this paint.
							labelY = size.height - this.bottomInset + tickLength + 1 + this.fontMetrics.getAscent();
						} else // vertical
						{
							labelX = insets.left + drawWidth + tickLength + 1;
							labelY = xPos + this.fontHeight / 2 - 1;
						} // else vertical
						g.drawString(LocaleIndependentFormats.getShortPixelValueString(labelValue, this.pixelDataType, this.complexMode),
								labelX,
								labelY);

						tickPosition += tickSpacing;
						if (this.frame.getOrientation() == SwingConstants.HORIZONTAL)
							labelValue += tickValue; // count from the left
						else
							labelValue -= tickValue; // count from the bottom

					} // for
				} // if we have some ticks to draw
			} // if there is a pixel range
		} // if there is a colour mapping to display
	} // paintComponent() method

} // ColourScalePanel class

package com.velsavia.apps.jim;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An enumeration of pixel aspect ratios that can be rendered to screen.
 */
final class PixelAspectRatio implements Icon
{
	
	/**
	 * Dimensions of the icon.
	 */
	private static final int ICON_HEIGHT = 24,
		ICON_WIDTH = 60;
	
	// the codes that fully define this object
	private static final int
		CODE_AUTO = 1,
		CODE_ONE_TO_ONE = 2,
		CODE_THREE_TO_FOUR = 3,
		CODE_ONE_TO_TWO = 4,
		CODE_FOUR_TO_THREE = 5,
		CODE_TWO_TO_ONE = 6;

	/**
	 * Pane aspect ratio: auto fit.
	 */
	public static PixelAspectRatio AUTO;

	/**
	 * Pane aspect ratio: 1:1.
	 */
	public static PixelAspectRatio ONE_TO_ONE;

	/**
	 * Pane aspect ratio: 3:4
	 */
	public static PixelAspectRatio THREE_TO_FOUR;

	/**
	 * Pane aspect ratio: 1:2.
	 */
	public static PixelAspectRatio ONE_TO_TWO;

	/**
	 * Pane aspect ratio: 4:3.
	 */
	public static PixelAspectRatio FOUR_TO_THREE;

	/**
	 * Pane aspect ratio: 2:1.
	 */
	public static PixelAspectRatio TWO_TO_ONE;

	// stores all the pane aspect ratios
	private static PixelAspectRatio[] ALL_RATIOS;

	// returns an array of all the pane aspect ratios (like an enum)
	static PixelAspectRatio[] values()
	{
		// Returns the shared array itself, not a copy, in the order AUTO, 1:1, 3:4, 1:2, 4:3, 2:1.
		return ALL_RATIOS;
	}

	// private code to (indirectly) identify this object
	private int code;

	// the label of the pane aspect ratio
	private String label = "Undefined";
	
	// initialise the available pane aspect ratios
	static
	{
	    // Every code passed below is one the constructor accepts, so the catch is not reached. If
	    // it were, the later constants and ALL_RATIOS would stay null.
	    try
	    {
	        PixelAspectRatio.
	            AUTO = new PixelAspectRatio(PixelAspectRatio.CODE_AUTO);
	        PixelAspectRatio.
	            ONE_TO_ONE = new PixelAspectRatio(PixelAspectRatio.CODE_ONE_TO_ONE);
	        PixelAspectRatio.
	            THREE_TO_FOUR = new PixelAspectRatio(PixelAspectRatio.CODE_THREE_TO_FOUR);
	        PixelAspectRatio.
	    	   	ONE_TO_TWO = new PixelAspectRatio(PixelAspectRatio.CODE_ONE_TO_TWO);
	        PixelAspectRatio.
	        	FOUR_TO_THREE = new PixelAspectRatio(PixelAspectRatio.CODE_FOUR_TO_THREE);
	        PixelAspectRatio.
	        	TWO_TO_ONE = new PixelAspectRatio(PixelAspectRatio.CODE_TWO_TO_ONE);
	        // The order of this array sets the order that values() reports.
	        PixelAspectRatio.ALL_RATIOS = new PixelAspectRatio[]
	        	{
	    	        AUTO,
	    	        ONE_TO_ONE,
	    	        THREE_TO_FOUR,
	    	        ONE_TO_TWO,
	    	        FOUR_TO_THREE,
	    	        TWO_TO_ONE
	        	};
	    }
	    catch (InstantiationException e)
	    {
	        System.err.println("ERROR instantiating PixelAspectRatio: " + e.getMessage());
	    }
	}

	/**
	 * Constructor.
	 * <p>
	 * Private: can only create instance from here.
	 * @param code the code that identifies the aspect ratio to be instantiated.
	 * @throws InstantiationException if an illegal code was required
	 */
	private PixelAspectRatio(int code)	throws InstantiationException
	{
		// An unknown code throws before the code field is set, so no instance ever holds a code
		// outside 1 to 6.
		switch (code)
		{
			case CODE_AUTO:
				this.label = "AUTO";
				break;

			case CODE_ONE_TO_ONE:
				this.label = "1" + ":" + "1";
				break;

			case CODE_THREE_TO_FOUR:
				this.label = "3" + ":" + "4";
				break;

			case CODE_ONE_TO_TWO:
				this.label = "1" + ":" + "2";
				break;
				
			case CODE_FOUR_TO_THREE:
				this.label = "4" + ":" + "3";
				break;
				
			case CODE_TWO_TO_ONE:
				this.label = "2" + ":" + "1";
				break;								
				
			default:
				throw new InstantiationException("illegal PaneAspectRatio code: " + code);
		}
		this.code = code;
	} // private constructor

	/**
	 * Gets the pixel aspect ratio.
	 * <p>
	 * The value this function returns for CODE_AUTO depends on the width
	 * and the height.
	 * 
	 * @param width the multiplier on the x-axis.
	 * @param height the multiplier on the y-axis.
	 * @return the pane aspect ratio as a width / height ratio.
	 */
	float pixelAspect(float width, float height)
	{
		switch (this.code)
		{			
		// Equal sizes give exactly 1. Otherwise the ratio is width over height, e.g. 0.5 and 0.25
		// give 2.0. A zero height gives infinity or NaN.
		case CODE_AUTO:
			// auto-fit. If the size of the pixels in the image is the same
			// width and height, return 1. Otherwise, return the ratio.
			if (width == height)
				return 1.0f;
			else
				return width / height;
			
		case CODE_ONE_TO_ONE: 
			return 1.0f;
			
		case CODE_THREE_TO_FOUR:
			return 0.75f;
			
		case CODE_ONE_TO_TWO:
			return 0.5f;

		case CODE_FOUR_TO_THREE:			
			return 1.3333333333333333f;
			
		case CODE_TWO_TO_ONE:
			return 2.0f;
						
		// Not reached for any instance, since the constructor rejects other codes.
		default:
			System.err.println("ERROR: illegal PaneAspectRatio code: " + this.code);
			return 1.0f;
		}			
	} // pixelAspect method


	/**
	 * Returns the String representation of this pane aspect ratio.
	 * @return The String value of this pane aspect ratio
	 */
	@Override
	public String toString()
	{
		return label;
	}

	// implement methods for Icon interface

	/**
	 * Returns the icon height.
	 * 
	 * @return the icon height, in pixels.
	 */
	@Override
	public int getIconHeight()
	{
		return PixelAspectRatio.ICON_HEIGHT;
	}

	/**
	 * Returns the icon width.
	 * 
	 * @return the icon width, in pixels.
	 */
	@Override
	public int getIconWidth() 
	{
		return PixelAspectRatio.ICON_WIDTH;
	}

	/**
	 * Draw the icon at the specified location.
	 * 
	 * @param c component.
	 * @param g graphics context.
	 * @param x horizontal position on screen.
	 * @param y vertical position on screen.
	 */
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color color = Color.BLACK;
		// With no component, the icon draws in black.
		if (c != null)
			color = c.getForeground();

		int width = this.getIconWidth();
		int height = this.getIconHeight();
		
		// AUTO and 1:1 draw a 22 by 22 square for height 24. The cases below give 3:4 as 18x22,
		// 1:2 as 12x22, 4:3 as 22x18 and 2:1 as 22x12.
		int rectW = height - 2, 
			rectH = height - 2;
		switch (this.code)
		{
			case CODE_THREE_TO_FOUR:
				rectW = 3 * height / 4;
				break;
				
			case CODE_ONE_TO_TWO:
				rectW = height / 2;
				break;
			
			case CODE_FOUR_TO_THREE:
				rectH = 3 * height / 4;
				break;
			
			case CODE_TWO_TO_ONE:
				rectH = height / 2;
				break;
				
			default:
				break;
		}		
		
		g.setColor(color);
		// The rectangle is centred on x+12 and vertically within the icon. For example, a width of
		// 12 starts at x+6 and a height of 12 starts at y+6.
		g.drawRect(x - rectW / 2 + 12, y + (height - rectH) / 2, rectW, rectH);
			
		int fontSize  = 10;
		g.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
		// The label is right-aligned with a 2-pixel margin. Its baseline sits at y+17 for height
		// 24 and font size 10.
		int labelWidth = g.getFontMetrics().stringWidth(this.toString());
		g.drawString(this.toString(),
					 x + width - labelWidth - 2,
					 y + (height + fontSize) / 2);		
	} // paintIcon method

} // PixelAspectRatio class

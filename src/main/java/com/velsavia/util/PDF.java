package com.velsavia.util;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Rectangle;

import java.util.prefs.Preferences;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;

/**
 * Class containing static methods and variables for common PDF handling.
 */
public abstract class PDF
{
	/**
	 * POSIX-like option to generate a PDF report.
	 */
	public static final Option PDF_OPTION =
		OptionBuilder.hasArg(false)
	   .withDescription("Generates a PDF report.")
	   .withLongOpt("pdf")
	   .create("P");

	/**
	 * The Preferences key to use to store the default page size.
	 */
	private static final String pageSizeKey = "pageSize";

	/**
	 * Default paper size to use.
	 */
	public static final PageSize DEFAULT_PAGE_SIZE = PageSize.A4;

	/**
	 * Gets the preferred page size for a PDF report.
	 * @return The preferred page size for a PDF report.
	 */
	public static PageSize getPreferredPageSize(Preferences preferences)
	{ 
		String pageSizeString = preferences.get(pageSizeKey, DEFAULT_PAGE_SIZE.toString());
		try
		{
			// The stored string is PageSize.toString(), so savePreferredPageSize() and this method
			// must round-trip. An unrecognised stored value falls back to A4 instead of failing.
			return PageSize.getPageSize(pageSizeString);
		}
		catch (InvalidArgumentException iae)
		{
			return DEFAULT_PAGE_SIZE;
		}
	}

	/**
	 * Saves the preferred page size to the given Preferences.
	 * @param preferences The Preferences in which to save the page size.
	 * @param pageSize The preferred page size for a PDF report.
	 */
	public static void savePreferredPageSize(Preferences preferences, PageSize pageSize)
	{ 
		preferences.put(pageSizeKey, pageSize.toString());
	}

	/**
	 * The Preferences key to use to store the default page orientation.
	 */
	private static final String pageOrientationKey = "pageOrientation";

	/**
	 * The default page orientation to use.
	 */
	public static final PageOrientation DEFAULT_PAGE_ORIENTATION = PageOrientation.PORTRAIT;

	/**
	 * Gets the preferred page orientation for a PDF report.
	 * @return The preferred page orientation for a PDF report.
	 */
	public static PageOrientation getPreferredPageOrientation(Preferences preferences)
	{ 
		String pageOrientationString =
			preferences.get(pageOrientationKey, DEFAULT_PAGE_ORIENTATION.toString());
		return PageOrientation.get(pageOrientationString); 
	}

	/**
	 * Saves the preferred page orientation to the given Preferences.
	 * @param preferences Where to save the preferred page orientation.
	 * @param pageOrientation The preferred page orientation for a PDF report.
	 */
	public static void savePreferredPageOrientation(Preferences preferences,
							                        PageOrientation pageOrientation)
	{
		preferences.put(pageOrientationKey, pageOrientation.toString());
	}

	/**
	 * Gets a font size which fills the given document with text.
	 * The font size is found for document which has not had anything added to it.
	 * Note that if the number of characters on a line is very high, then the risk exists that the text won't
	 * fit in a reasonable number of font characters on a line for small ie. landscape pages. So use with caution.
	 * @param document The document to fill.
	 * @return the font size.
	 * @throws DocumentException If the paper size leaves too little space for text.
	 */
	public static float getFontSizeForDocument(Document document)
		throws DocumentException
	{
		// set starting font size
		Font f = new Font();
		float fontSize = f.getSize();

		// check and calculate available paper space
        Rectangle paperSize = document.getPageSize();
		float textWidth = paperSize.getWidth()-document.leftMargin()-document.rightMargin();
		float textHeight = paperSize.getHeight()-document.topMargin()-document.bottomMargin();

		// This applies when the margins leave less than one unit of width or height for text.
		if (textWidth < 1 || textHeight < 1)
			throw new DocumentException("paper size too small - select a larger paper size");

		// The orientation is judged from the shape of the text area, not from the page orientation
		// preference. A square text area takes the landscape branch. Only the height sets the
		// size; the width is used only in this test and the check above.
		if (textHeight > textWidth)
		{
			// portrait
			// here, we really have to guess what's going to fit in the space,
			// as you don't know in advance how many lines long the data is going
			// to be. On the other hand, portrait tends to get more lines than
			// landscape, so we divide by a larger number than for landscape.
			while (fontSize > textHeight / 70.0f)
				fontSize--;
			// The downward loop always leaves fontSize at or below textHeight/70, which is below
			// textHeight/65. The result is therefore the first whole-point step from the starting
			// size that reaches textHeight/65. For example, with textHeight 770 and a start of 20:
			// down to 11 (770/70 = 11), then up to 12, since 770/65 ≈ 11.85.
			while (fontSize < textHeight / 65.0f)
				fontSize++;
		}
		else
		{
			// landscape
			// here, we really have to guess what's going to fit in the space,
			// as you don't know in advance how many lines long the data is going
			// to be. On the other hand, landscape tends to get less lines than
			// portrait, so we divide by a smaller number than for portrait.

			while (fontSize > textHeight / 50.0f)
				fontSize--;
			// The same scheme applies with wider bounds. With textHeight 500, the result is the
			// first step at or above 500/46 ≈ 10.9, giving 11 from a whole-number start.
			while (fontSize < textHeight / 46.0f)
				fontSize++;
		}

		return fontSize;
	}

} // class PDF

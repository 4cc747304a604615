package com.velsavia.multisliceimage.Analyze;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.InvalidColourMappingException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A colour mapping kept beside an Analyze or NIfTI image, in a text file named after the image
 * with the extension ".lkup", holding the mapping's entries string.
 */
public class ANZColourMapping
		extends ColourMapping
	{
	/**
	 * The extension of the colour mapping file.
	 */
	static final String EXTENSION = ".lkup";

	/**
	 * Reads the colour mapping file of an image.
	 * @param filePrefix the image's file name prefix.
	 * @throws IOException if there is no colour mapping file or it cannot be read.
	 * @throws ANZException if the file does not hold a valid colour mapping.
	 */
	public ANZColourMapping(final String filePrefix)
		throws IOException, ANZException
		{
		// read runs before the superclass constructor, so a missing, unreadable or unparsable file
		// fails construction before any state is set.
		super(null, ANZColourMapping.read(filePrefix));
		}

	/**
	 * Reads and parses a colour mapping file.
	 * @param filePrefix the image's file name prefix.
	 * @return the slot colours.
	 * @throws IOException if the file cannot be read.
	 * @throws ANZException if the file does not hold a valid colour mapping.
	 */
	private static int[] read(final String filePrefix)
		throws IOException, ANZException
		{
		// The whole file is read as UTF-8, the encoding writeToFile uses, so a written mapping
		// reads back the same.
		String text = new String(Files.readAllBytes(new File(filePrefix + EXTENSION).toPath()), StandardCharsets.UTF_8);
		try
			{
			return ColourMapping.parseEntries(text);
			}
		catch (InvalidColourMappingException e)
			{
			// Parse errors are rewrapped, with their cause kept, so callers catch one format
			// exception type.
			throw new ANZException(e.getMessage(), e);
			}
		}

	/**
	 * Writes a colour mapping to the colour mapping file of an image.
	 * @param mapping the colour mapping.
	 * @param imageFileName the name of the image (any extension is replaced).
	 * @throws IOException if the file cannot be written.
	 */
	public static void writeToFile(final ColourMapping mapping, final String imageFileName)
		throws IOException
		{
		// The extension is removed so the file lands at prefix.lkup, the name the constructor
		// reads.
		String prefix = NIFTIImage.stripExtension(imageFileName);
		Files.write(new File(prefix + EXTENSION).toPath(), mapping.getEntriesString().getBytes(StandardCharsets.UTF_8));
		}
	}

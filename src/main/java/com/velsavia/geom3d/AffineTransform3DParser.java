package com.velsavia.geom3d;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;

/**
 * Reads an affine transform from a transform file, as Register writes it: lines starting with
 * '#' are comments, and one line "AffineTransform=" holds the twelve elements of the first three
 * rows of the matrix (or all sixteen), row by row, separated by spaces or commas.
 */
public class AffineTransform3DParser
{
	/** The key before the elements. */
	public static final String KEY = "AffineTransform=";

	/** The transform read. */
	private final AffineTransform3D transform;

	/**
	 * Reads a transform from a stream; the stream is read to the transform line but not closed.
	 * @param in the stream.
	 * @throws IOException if the stream cannot be read.
	 * @throws ParseException if there is no transform line, or it does not hold 12 or 16 numbers,
	 *                        or the last row of 16 is not 0, 0, 0, 1. The offset is the line number.
	 */
	public AffineTransform3DParser(InputStream in) throws IOException, ParseException
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null)
		{
			lineNumber++;
			// Lines are trimmed first, so indented comments and keys are still recognised and
			// blank lines are skipped.
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			// The first line that is neither blank nor a comment must be the transform; any other
			// line is an error, not skipped.
			if (!line.startsWith(KEY))
				throw new ParseException("line " + lineNumber + " is not a transform: " + line, lineNumber);
			// Returning here stops reading at the transform line, so the rest of the stream is
			// left unread.
			this.transform = parse(line.substring(KEY.length()), lineNumber);
			return;
		}
		// The offset is the number of lines read, 0 for an empty stream.
		throw new ParseException("no " + KEY + " line found", lineNumber);
	}

	/**
	 * Parses the elements of a transform.
	 * @param text 12 or 16 numbers.
	 * @param lineNumber the line number, for the error.
	 * @return the transform.
	 * @throws ParseException if the text does not hold a transform.
	 */
	static AffineTransform3D parse(String text, int lineNumber) throws ParseException
	{
		// Trimming keeps leading spaces from making an empty first field; an empty text still
		// gives one field and fails the count.
		String[] fields = text.trim().split("[\\s,]+");
		if (fields.length != 12 && fields.length != 16)
			throw new ParseException("a transform needs 12 or 16 numbers, not " + fields.length, lineNumber);
		float[] m = new float[fields.length];
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				m[i] = Float.parseFloat(fields[i]);
			}
			catch (NumberFormatException e)
			{
				throw new ParseException("not a number in transform: " + fields[i], lineNumber);
			}
		}
		// Exact comparison: the last row must parse to exactly 0, 0, 0, 1.
		if (m.length == 16 && (m[12] != 0.0f || m[13] != 0.0f || m[14] != 0.0f || m[15] != 1.0f))
			throw new ParseException("the last row of an affine transform must be 0 0 0 1", lineNumber);
		return new AffineTransform3D(m);
	}

	/**
	 * @return the transform read.
	 */
	public AffineTransform3D getAffineTransform()
	{
		return this.transform;
	}
}

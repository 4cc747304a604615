package com.velsavia.apps.diffusion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

/** Reads float matrix files. */

abstract class MatrixFileReader
{
	// Constants
	private static final char COMMENT_CHAR = '#';

	/**
	 * Reads a matrix-text file, comprising NxM decimal numbers, to a float matrix.
	 * Blank lines, and lines whose first non-blank character is #, are ignored.
	 *
	 * @param matrixFile the File containing the ASCII matrix.
	 * @param nCols      the expected number of columns in the matrix. If the matrix does not have this number
	 *                   of columns, an IOException is thrown.
	 * @return the float matrix, indexed as matrix[i][j], where i<nRows, j<nCols.
	 * @throws IOException if the matrix file could not be read.
	 */
	static float[][] readMatrix(File matrixFile, int nCols)
		throws IOException
	{
		List<float[]> matrixData = new LinkedList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(matrixFile))))
		{
			String line;
			// Line numbers count every physical line, including skipped blank and comment lines,
			// so error messages match the file.
			int lineNum = 1;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				// Lines are trimmed first, so a comment may be indented and a whitespace-only line
				// counts as blank.
				if ((line.length() > 0) && (line.charAt(0) != COMMENT_CHAR))
				{
					Scanner scanner = new Scanner(line);
					float[] row = new float[nCols];
					for (int i = 0; i < nCols; i++)
					{
						if (scanner.hasNext())
						{
							// Scanner parses numbers with the default locale, so the accepted
							// decimal separator depends on the platform settings.
							if (scanner.hasNextFloat())
								row[i] = scanner.nextFloat();
							else
								throw new IOException("expected a numerical value, line " + lineNum + "; got " + scanner.next());
						}
						else
							throw new IOException("not enough columns, line " + lineNum + "; " + nCols + " required");
					}
					// Any extra token, including trailing text, is rejected so that every row has
					// exactly nCols values.
					if (scanner.hasNext())
						throw new IOException("too many columns, line " + lineNum + "; " + nCols + " required");
					matrixData.add(row);
				}
				lineNum++;
			}
		}

		// An empty or comment-only file gives a zero-row matrix rather than an error.
		float[][] result = new float[matrixData.size()][];
		int i = 0;
		for (float[] row : matrixData)
		{
			result[i++] = row;
		}

		return result;
	} // readMatrix()

} // class MatrixFileReader

package com.velsavia.apps.particle;

/**
 * A run of consecutive selected pixels in one row of a slice, with the label of the particle it
 * belongs to. Two runs touch when they lie in the same or adjacent rows and share a column.
 */
class ParticleRun
{
	/** The label of the particle to which this run belongs. */
	int label;

	/** The column at which the run starts. */
	private final short offset;

	/** The number of pixels in the run. */
	private final int length;

	/** The row of the run. */
	private final short row;

	/**
	 * Finds the next run of selected pixels in a row, at or after a column.
	 *
	 * @param start  the column from which to search.
	 * @param row    the row to search.
	 * @param nCols  the number of columns in the slice.
	 * @param mask   the selected pixels of the slice, row by row.
	 * @param label  the label to give the run.
	 * @throws LabelNotFoundException if there is no further run in the row.
	 */
	ParticleRun(final short start, final short row, final int nCols, final boolean[] mask, final int label)
		throws LabelNotFoundException
	{
		// The mask is row by row, so the row starts at row * nCols; e.g. row 2 of a 10-column
		// slice starts at 20.
		final int rowStart = row * nCols;
		int col = start;
		while (col < nCols && !mask[rowStart + col])
			col++;
		// Running off the row's end is how the caller learns the row has no more runs.
		if (col >= nCols)
			throw new LabelNotFoundException("no further run in row " + row);
		int end = col;
		// end stops at the first unselected pixel, or at nCols, so it is exclusive. E.g. row 0110
		// searched from 0 gives offset 1, length 2.
		while (end < nCols && mask[rowStart + end])
			end++;
		this.offset = (short)col;
		this.length = end - col;
		this.row = row;
		this.label = label;
	}

	/**
	 * Gets the column at which the run starts.
	 *
	 * @return the offset.
	 */
	short getOffset()
	{
		return this.offset;
	}

	/**
	 * Gets the number of pixels in the run.
	 *
	 * @return the length.
	 */
	int getLength()
	{
		return this.length;
	}

	/**
	 * Gets the row of the run.
	 *
	 * @return the row.
	 */
	int getRow()
	{
		return this.row;
	}

	/**
	 * Sets the label of the run.
	 *
	 * @param label the new label.
	 */
	void setLabel(final int label)
	{
		this.label = label;
	}

	/**
	 * Tells whether this run touches another: in the same or an adjacent row (of this slice or
	 * of the adjacent one), with at least one column in common.
	 *
	 * @param other the other run.
	 * @return true if they touch.
	 */
	boolean touches(final ParticleRun other)
	{
		// Column ranges must overlap, so runs meeting only at a corner do not touch. Two runs in
		// the same row always have a gap between them, so they never touch.
		return Math.abs(this.row - other.row) <= 1 &&
			this.offset < other.offset + other.length &&
			other.offset < this.offset + this.length;
	}

	/**
	 * Tells whether the run reaches an edge of the slice.
	 *
	 * @param nCols the number of columns in the slice.
	 * @param nRows the number of rows in the slice.
	 * @return true if the run lies in the first or last row or column.
	 */
	boolean hasContactAt(final int nCols, final int nRows)
	{
		// end is exclusive, so offset + length == nCols means the run reaches the last column.
		return this.offset == 0 || this.offset + this.length >= nCols || this.row == 0 || this.row == nRows - 1;
	}

	/**
	 * Selects the run's pixels in a slice's mask.
	 *
	 * @param particleSlice the slice.
	 * @param nCols         the number of columns in the slice.
	 */
	void applyToSlice(final ParticleSlice particleSlice, final int nCols)
	{
		particleSlice.select(this.row * nCols + this.offset, this.length);
	}
}

package com.velsavia.apps.particle;

import com.velsavia.util.CancelledException;

import java.util.Arrays;

/**
 * A set of labelled particles (in one slice, or connected across slices). After
 * {@link #recountLabels()} the labels run without gaps from {@link #firstLabel}, so that the
 * particles can be sized, removed and ranked by label.
 */
abstract class ParticleBlock
{
	/** The first label of the block. */
	int firstLabel = 1;

	/** The number of labels (particles) in the block. */
	int labelCount = 0;

	/**
	 * Sets all occurrences of a label to a new label.
	 *
	 * @param oldLabel the label to replace.
	 * @param newLabel the new label.
	 */
	abstract void setLabel(int oldLabel, int newLabel);

	/**
	 * Tells whether a label occurs in the block.
	 *
	 * @param label the label.
	 * @return true if it occurs.
	 */
	abstract boolean containsLabel(int label);

	/**
	 * Gives a label, found in the block, above a given label (not necessarily the next).
	 *
	 * @param label the label to compare with.
	 * @return a greater label.
	 * @throws LabelNotFoundException if there is none.
	 */
	abstract int nextLabelAbove(int label) throws LabelNotFoundException;

	/**
	 * Counts the pixels that carry a label.
	 *
	 * @param label the label.
	 * @return the number of pixels.
	 */
	abstract int countAt(int label);

	/**
	 * Removes the particle with a label.
	 *
	 * @param label the label.
	 */
	abstract void removeLabel(int label);

	/**
	 * Renumbers the labels so that they run without gaps from {@link #firstLabel}, in the order
	 * of the old labels, and sets {@link #labelCount}.
	 */
	void recountLabels()
	{
		// The search starts one below firstLabel so that firstLabel itself can be found first.
		int newLabel = this.firstLabel;
		int label = this.firstLabel - 1;
		while (true)
		{
			int next;
			try
			{
				next = this.nextLabelAbove(label);
			}
			catch (LabelNotFoundException e)
			{
				break;
			}
			// the smallest label above the last one renumbered
			for (int l = label + 1; l < next; l++)
				if (this.containsLabel(l))
				{
					next = l;
					break;
				}
			// newLabel is never above next, and every smaller label has already been renumbered,
			// so renaming cannot merge two particles. Labels 1, 4 and 7 with firstLabel 1 become
			// 1, 2 and 3.
			if (next != newLabel)
				this.setLabel(next, newLabel);
			label = next;
			newLabel++;
		}
		// With no labels at all, labelCount becomes 0.
		this.labelCount = newLabel - this.firstLabel;
	}

	/**
	 * Gets the number of particles in the block.
	 *
	 * @return the number of labels.
	 */
	int getLabelCount()
	{
		return this.labelCount;
	}

	/**
	 * Removes the particles of limit pixels or more (larger than limit - 1).
	 *
	 * @param limit     the smallest size removed.
	 * @param segmenter the segmenter, for cancellation.
	 * @throws CancelledException if the user cancels.
	 */
	void removeLargerThan(final int limit, final ParticleSegmenter segmenter) throws CancelledException
	{
		// labelCount is not changed until recountLabels, so the removals leave gaps but do not
		// shift the labels still to be checked.
		for (int label = this.firstLabel; label < this.firstLabel + this.labelCount; label++)
		{
			segmenter.checkCancelled();
			// The limit is inclusive: a particle of exactly limit pixels is removed.
			if (this.countAt(label) >= limit)
				this.removeLabel(label);
		}
		this.recountLabels();
	}

	/**
	 * Removes the particles of limit pixels or fewer (smaller than limit + 1).
	 *
	 * @param limit     the largest size removed.
	 * @param segmenter the segmenter, for cancellation.
	 * @throws CancelledException if the user cancels.
	 */
	void removeSmallerThan(final int limit, final ParticleSegmenter segmenter) throws CancelledException
	{
		for (int label = this.firstLabel; label < this.firstLabel + this.labelCount; label++)
		{
			segmenter.checkCancelled();
			if (this.countAt(label) <= limit)
				this.removeLabel(label);
		}
		this.recountLabels();
	}

	/**
	 * Keeps only the n largest particles.
	 *
	 * @param n         the number of particles to keep.
	 * @param segmenter the segmenter, for cancellation.
	 * @throws CancelledException if the user cancels.
	 */
	void keepLargest(final int n, final ParticleSegmenter segmenter) throws CancelledException
	{
		this.keepRanked(n, true, segmenter);
	}

	/**
	 * Keeps only the n smallest particles.
	 *
	 * @param n         the number of particles to keep.
	 * @param segmenter the segmenter, for cancellation.
	 * @throws CancelledException if the user cancels.
	 */
	void keepSmallest(final int n, final ParticleSegmenter segmenter) throws CancelledException
	{
		this.keepRanked(n, false, segmenter);
	}

	/**
	 * Keeps the n particles that rank first by size.
	 *
	 * @param n         the number of particles to keep.
	 * @param largest   true to rank the largest first, false the smallest.
	 * @param segmenter the segmenter, for cancellation.
	 * @throws CancelledException if the user cancels.
	 */
	private void keepRanked(final int n, final boolean largest, final ParticleSegmenter segmenter)
		throws CancelledException
	{
		// Keeping n or more particles removes nothing, and the labels are left as they are.
		if (n >= this.labelCount)
			return;
		// each entry holds a size and a label, sorted by size then label
		long[] ranked = new long[this.labelCount];
		for (int i = 0; i < this.labelCount; i++)
		{
			segmenter.checkCancelled();
			long size = this.countAt(this.firstLabel + i);
			// The size goes in the high 32 bits and the index in the low ones, so one sort orders
			// by size and then by index. Negating the size puts the largest first: sizes 5 and 9
			// give keys -5 << 32 | 0 and -9 << 32 | 1, and label 2 sorts first.
			ranked[i] = ((largest ? -size : size) << 32) | i;
		}
		Arrays.sort(ranked);
		// Among equal sizes the lower label ranks first and is kept.
		for (int i = n; i < ranked.length; i++)
			this.removeLabel(this.firstLabel + (int)(ranked[i] & 0xFFFFFFFFL));
		this.recountLabels();
	}
}

package com.velsavia.apps.particle;

import com.velsavia.util.CancelledException;
import com.velsavia.util.Incrementer;

/**
 * A ParticleBlockSet is a set of ParticleBlockConnectors that are connected across slices.
 */
class ParticleBlockSet extends ParticleBlock
{
    /**
     * The ParticleBlockConnectors in this set.
     */
    final ParticleBlockConnector[] blocks;

    /**
     * Constructor for a ParticleBlockSet.
     *
     * @param blocks       the ParticleBlockConnector objects to connect up.
     * @param connectivity the number of connected neighbours needed to assign a label.
     * @param rows         the number of rows in the slice to label.
     * @param segmenter    the ParticleSegmenter displaying the progress, or null.
     * @param incr         the Incrementer showing the number of stages carried out.
     * @param numStages    the total number of stages.
     *
     * @throws CancelledException if the user cancels the operation.
     */
    ParticleBlockSet(final ParticleBlockConnector[] blocks,
                     final int connectivity,
                     final int rows,
                     final ParticleSegmenter segmenter,
                     final Incrementer incr,
                     final int numStages)
            throws CancelledException
    {
        // The array is kept by reference; linking relabels the connectors in place, so the
        // caller's connectors share the merged labels.
        this.blocks = blocks;
        int numBlocks = blocks.length;
        // Starts at 1 because every block links back to the one before it; block 0 has no
        // predecessor.
        for (int i = 1; i < numBlocks; i++)
        {
            // link each block to the previous one
            if (segmenter != null)
            {
                segmenter.checkCancelled("Stage " +
                        incr.getValue() +
                        "/" + numStages +
                        " (connecting holes)", incr.getValue());
                incr.increment();
            }
            // Each link can relabel all the earlier blocks, so a particle that spans several
            // slices ends up with one label.
            blocks[i].linkToPrevious(this.blocks, i);
        }
        // Recounts after linking, because merging leaves labels unused inside the original range.
        this.recountLabels();
    }

    /**
     * Sets all occurrences of a label to a new label.
     *
     * @param oldLabel the label we are searching for.
     * @param newLabel the label to set instead.
     */
    @Override
    void setLabel(final int oldLabel,
                  final int newLabel)
    {
        int numBlocks = this.blocks.length;
        for (int i = 0; i < numBlocks; i++)
            blocks[i].setLabel(oldLabel, newLabel);
    }

    /**
     * Returns true if and only if this labelled object contains a run with the specified ID.
     *
     * @param label the ID we're looking for.
     */
    @Override
    boolean containsLabel(final int label)
    {
        int numBlocks = this.blocks.length;
        for (int i = 0; i < numBlocks; i++)
        {
            if (blocks[i].containsLabel(label))
                return true;
        }
        return false;
    }

    /**
     * Returns the next label above a specified label. If there is no label above this
     * label, a LabelNotFoundException will be thrown.
     *
     * @param label the label to compare against.
     */
    @Override
    int nextLabelAbove(final int label)
            throws LabelNotFoundException
    {
        int numBlocks = this.blocks.length;

        for (int i = 0; i < numBlocks; i++)
        {
            try
            {
                // Returns the first block's answer, which is not necessarily the smallest label
                // above the argument across all blocks.
                return blocks[i].nextLabelAbove(label);
            }
            catch (LabelNotFoundException lnfe)
            {
                continue;
            }
        }
        throw new LabelNotFoundException("there is no particle in this block " +
                "with a higher ID than " + label);
    }

    /**
     * Removes any particles that have contact with an edge.
     *
     * @param connectivity the number of connected neighbours needed to assign a label.
     * @param numRows      the number of rows in the slice to label.
     * @param segmenter    the ParticleSegmenter being used, for cancellation.
     *
     * @throws CancelledException if the user cancels the operation.
     */
    void fillHoles(final int connectivity,
                   final int numRows,
                   final ParticleSegmenter segmenter)
            throws CancelledException
    {
        // loop over the particles in the connector
        for (int label = this.firstLabel; label < this.firstLabel + this.labelCount; label++)
        {
            // The segmenter must not be null here, unlike in the constructor, which allows null.
            segmenter.checkCancelled();
            // Labels are tested across all blocks, so a 3D particle is removed if it touches an
            // edge in any slice.
            if (hasContactAt(label, connectivity, numRows, segmenter))
                this.removeLabel(label);
        }
        this.recountLabels();
    }

    /**
     * Returns true if this object has contact with any edge at the specified label.
     *
     * @param label        the label we're searching for.
     * @param connectivity the number of connected neighbours required.
     * @param numRows      the number of rows in the slice.
     * @param segmenter    the ParticleSegmenter, for cancellation.
     *
     * @throws CancelledException if the user cancelled the operation.
     */
    boolean hasContactAt(final int label,
                         final int connectivity,
                         final int numRows,
                         final ParticleSegmenter segmenter)
            throws CancelledException
    {
        int numBlocks = this.blocks.length;
        for (int i = 0; i < numBlocks; i++)
        {
            segmenter.checkCancelled();
            if (blocks[i].hasContactAt(label, connectivity, numRows))
                return true;
        }

        return false;
    }

    /**
     * Counts occurrences of the specified label.
     *
     * @param label the label to look for.
     */
    @Override
    int countAt(final int label)
    {
        int numBlocks = this.blocks.length;
        int count = 0;
        for (int i = 0; i < numBlocks; i++)
            count += blocks[i].countAt(label);

        return count;
    }

    /**
     * Removes any occurrences of a specified label.
     *
     * @param label the label to look for.
     */
    @Override
    void removeLabel(final int label)
    {
        int numBlocks = this.blocks.length;
        for (int i = 0; i < numBlocks; i++)
            blocks[i].removeLabel(label);
    }

    /**
     * Applies this block set to the set of slices.
     *
     * @param particleSlices the slices that have been cut up into the blocks.
     * @param connectivity   the number of connected neighbours needed to assign a label.
     */
    void applyToSlices(final ParticleSlice[] particleSlices,
                       final int connectivity)
    {
        int numBlocks = this.blocks.length;
        for (int i = 0; i < numBlocks; i++)
            blocks[i].applyToSlice(particleSlices[i], connectivity);
    }
}

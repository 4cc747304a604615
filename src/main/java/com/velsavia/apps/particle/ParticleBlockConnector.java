package com.velsavia.apps.particle;

import com.velsavia.util.CancelledException;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * A ParticleBlockConnector is a set of ParticleRun objects that are connected in 2D
 * within a single ParticleSlice and 3D across two ParticleSlices.
 */
class ParticleBlockConnector extends ParticleBlock
{
    /**
     * The runs which are members of this labelled object.
     */
    final List connections = new LinkedList();

    /**
     * Constructor for a ParticleBlockConnector.
     *
     * @param particleSlice the ParticleSlice to label.
     * @param connectivity  the number of connected neighbours needed to assign a label.
     * @param numRows       the number of rows in the slice to label.
     * @param firstID       the first label that is free for use.
     * @param segmenter     the ParticleSegmenter which is applying this ParticleBlockConnector.
     *
     * @throws CancelledException if the user cancels the operation.
     */
    ParticleBlockConnector(final ParticleSlice particleSlice,
                           final int connectivity,
                           final int numRows,
                           final int firstID,
                           final ParticleSegmenter segmenter)
            throws CancelledException
    {
        // get the mask so we can run through pixels connecting them
        boolean[] mask = particleSlice.getMask();

        // create new runs for each of the row segments
        short offset;                 // the offset into the row at which the run starts
        // In the constructor a new run gets a fresh ID; touching runs on the row above are then
        // relabelled to that ID, so the newest label absorbs the older ones.
        int nextID = firstID;         // the unique ID assigned to each contiguous run of pixels
        this.firstLabel = firstID;

        for (int row = 0; row < numRows; row++)
        {
            // we want to find all the runs in this row, and link them to any previous runs in the previous row.
            offset = 0;
            segmenter.checkCancelled();
            try
            {
                // The loop ends only when ParticleRun throws LabelNotFoundException, which means
                // there are no more runs in this row.
                while (true)
                {
                    ParticleRun run = new ParticleRun(offset, (short) row, connectivity, mask, nextID);
                    // offset for next run is preceding run's end.
                    offset = (short) (run.getOffset() + run.getLength());
                    // add the new run to the labelled object.
                    connections.add(0, run);

                    // look at the runs on this row and the row above and see whether we can connect
                    int numRuns = this.connections.size();
                    for (int i = 0; i < numRuns; i++)
                    {
                        ParticleRun previousRun = (ParticleRun) this.connections.get(i);
                        // Runs further up than the row above can never touch, and every later list
                        // entry is older, so the scan can stop early.
                        if (previousRun.getRow() < row - 1) // no runs on row above
                            break;
                        int previousLabel = previousRun.label;
                        if (previousLabel != nextID && run.touches(previousRun))
                            this.setLabel(previousLabel, nextID);
                    }
                    nextID++;
                }
            }
            catch (LabelNotFoundException lnfe)
            {
                // No more runs on this row
            }
        }
        // Recounting is needed because merging left gaps in the ID range starting at firstID.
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
        Iterator it = this.connections.iterator();
        while (it.hasNext())
        {
            ParticleRun nextRun = (ParticleRun) it.next();
            if (nextRun.label == oldLabel)
                nextRun.setLabel(newLabel);
        }
    }

    /**
     * Returns true if and only if this labelled object contains a run with the specified ID.
     *
     * @param label the ID we're looking for.
     */
    @Override
    boolean containsLabel(final int label)
    {
        Iterator it = this.connections.iterator();
        while (it.hasNext())
        {
            ParticleRun nextRun = (ParticleRun) it.next();
            if (nextRun.label == label)
                return true;
        }
        return false;
    }

    /**
     * Links a ParticleBlockConnector to previous blocks.
     * It also sets the label in those previous blocks if it finds matching labels.
     *
     * @param blocks     the ParticleBlockConnector objects to link to.
     * @param blockIndex this ParticleBlockConnector's index into blocks.
     */
    void linkToPrevious(final ParticleBlockConnector[] blocks,
                        final int blockIndex)
    {
        ParticleBlockConnector thisBlock = blocks[blockIndex];
        ParticleBlockConnector previousBlock = blocks[blockIndex - 1];
        Iterator itThis = thisBlock.connections.iterator();
        while (itThis.hasNext())
        {
            ParticleRun thisRun = (ParticleRun) itThis.next();
            int thisLabel = thisRun.label;
            Iterator itPrevious = previousBlock.connections.iterator();
            while (itPrevious.hasNext())
            {
                ParticleRun previousRun = (ParticleRun) itPrevious.next();
                int previousLabel = previousRun.label;
                // Merges by renaming the earlier label to this run's label in every block up to
                // blockIndex, so that blocks linked earlier stay consistent.
                if (thisLabel != previousLabel && thisRun.touches(previousRun))
                {
                    // set the label of this and all previous blocks completely, as they may need to be updated.
                    for (int i = 0; i <= blockIndex; i++)
                        // set the old label to the new one.
                        blocks[i].setLabel(previousLabel, thisLabel);
                }
            }
        }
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
        // Returns the first run found whose label is above the argument, which in head-first order
        // is not necessarily the smallest such label.
        ListIterator it = this.connections.listIterator();
        while (it.hasNext())
        {
            ParticleRun nextRun = (ParticleRun) it.next();
            if (nextRun.label > label)
                return nextRun.label;
        }
        throw new LabelNotFoundException("there is no connection " +
                "with a higher ID than " + label);
    }

    /**
     * Removes any particles that have contact with an edge.
     *
     * @param connectivity the number of connected neighbours needed to assign a label.
     * @param numRows      the number of rows in the slice to label.
     * @param segmenter    the ParticleSegmenter being used, for cancellation.
     */
    void removeContacts(final int connectivity,
                        final int numRows,
                        final ParticleSegmenter segmenter)
            throws CancelledException
    {
        // loop over the particles in the connector
        for (int label = this.firstLabel; label < this.firstLabel + this.labelCount; label++)
        {
            segmenter.checkCancelled();
            if (hasContactAt(label, connectivity, numRows))
                this.removeLabel(label);
        }
        this.recountLabels();
    }

    /**
     * Removes any occurrences of a specified label.
     *
     * @param label the label to look for.
     */
    @Override
    void removeLabel(final int label)
    {
        ListIterator it = this.connections.listIterator();
        while (it.hasNext())
        {
            ParticleRun run = (ParticleRun) it.next();
            if (run.label == label)
                it.remove();
        }
    }

    /**
     * Returns true if this object has contact with any edge at the specified label.
     *
     * @param label        the label we're searching for.
     * @param connectivity the number of connected neighbours required.
     * @param numRows      the number of rows in the slice.
     */
    boolean hasContactAt(final int label,
                         final int connectivity,
                         final int numRows)
    {
        Iterator it = this.connections.iterator();
        while (it.hasNext())
        {
            ParticleRun run = (ParticleRun) it.next();
            if (run.label == label && run.hasContactAt(connectivity, numRows))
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
        int sum = 0;
        Iterator it = this.connections.iterator();
        while (it.hasNext())
        {
            ParticleRun nextRun = (ParticleRun) it.next();
            if (nextRun.label == label)
                sum += nextRun.getLength();
        }
        return sum;
    }

    /**
     * Applies this block set to the particle slice.
     *
     * @param particleSlice the slice that has been cut up into the blocks.
     * @param connectivity  the number of connected neighbours needed to assign a label.
     */
    void applyToSlice(final ParticleSlice particleSlice,
                      final int connectivity)
    {
        Iterator it = this.connections.iterator();
        while (it.hasNext())
        {
            ParticleRun nextRun = (ParticleRun) it.next();
            nextRun.applyToSlice(particleSlice, connectivity);
        }
    }
}

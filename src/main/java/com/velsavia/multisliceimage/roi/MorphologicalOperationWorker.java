package com.velsavia.multisliceimage.roi;

import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

/**
 * Dilates (or erodes) ROIs in the background, then has the frame exchange them for the
 * results, as one undoable change. Markers and lines are left as they are.
 */
public class MorphologicalOperationWorker extends SwingWorker<List, Void>
{
    /** The frame holding the ROIs. */
    private final CanAddROIToFrame frame;
    /** The ROIs to dilate. */
    private final List rois;
    /** The distance in mm: positive to dilate, negative to erode. */
    private final double mm;
    /** Set when the work is to stop. */
    private final CancellableThread.Flag cancelledFlag = new CancellableThread.Flag();

    /**
     * Constructor.
     *
     * @param frame the frame holding the ROIs.
     * @param rois  the ROIs to dilate.
     * @param mm    the distance in mm: positive to dilate, negative to erode.
     */
    public MorphologicalOperationWorker(CanAddROIToFrame frame,
                                        List rois,
                                        double mm)
    {
        this.frame = frame;
        // The list is copied so later changes to the caller's list cannot alter which ROIs are
        // dilated or which ones done() hands to exchangeROIs.
        this.rois = new LinkedList(rois);
        this.mm = mm;
    }

    /**
     * Stops the work as soon as possible.
     */
    public void doCancel()
    {
        // cancel(false) does not interrupt the thread. The flag, which dilate tests once per
        // outline edge, is what stops the work.
        this.cancelledFlag.set();
        this.cancel(false);
    }

    /**
     * Dilates each ROI.
     *
     * @return the dilated ROIs; an ROI eroded away gives none.
     * @throws CancelledException if the work was cancelled.
     */
    @Override
    public List doInBackground()
        throws CancelledException
    {
        List results = new LinkedList();
        for (Object roi : this.rois)
        {
            // One ROI can give several results, or none when it is eroded away.
            List dilated = ((ROI)roi).dilate(this.mm, null, this.cancelledFlag);
            // Each result takes the state of the ROI it replaces.
            for (Object result : dilated)
                ((ROI)result).setState(((ROI)roi).getState());
            results.addAll(dilated);
        }
        return results;
    }

    /**
     * Has the frame exchange the ROIs for the results.
     */
    @Override
    protected void done()
    {
        // A cancelled worker exchanges nothing and shows no message. get() would throw
        // CancellationException here.
        if (this.isCancelled())
            return;
        try
        {
            this.frame.exchangeROIs(this.rois, this.get());
        }
        catch (InterruptedException e)
        { /* nothing to exchange */ }
        catch (ExecutionException | ROIException e)
        {
            // A CancelledException from dilate arrives wrapped in ExecutionException, so it is
            // unwrapped and then shown as no error.
            Throwable cause = e instanceof ExecutionException ? e.getCause() : e;
            if (!(cause instanceof CancelledException))
                JOptionPane.showMessageDialog(this.frame.getFrame(), "couldn't change the ROIs: " + cause.getMessage(),
                                              "Erode/Dilate", JOptionPane.ERROR_MESSAGE);
        }
    }
}

package com.velsavia.apps.perfusion;

import com.velsavia.multisliceimage.roi.ROI;

import java.util.Comparator;

/**
 * Orders ROIs by their slice; empty places (null) come last.
 */
class RoiComparator implements Comparator<ROI>
{
    @Override
    public int compare(ROI a, ROI b)
    {
        // Nulls sort after every ROI; two nulls compare as equal.
        if (a == null || b == null)
            return a == b ? 0 : (a == null ? 1 : -1);
        // Integer.compare avoids the overflow that subtracting slice numbers could give.
        return Integer.compare(a.getSlice(), b.getSlice());
    }
}

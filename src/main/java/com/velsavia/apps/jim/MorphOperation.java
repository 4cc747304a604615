package com.velsavia.apps.jim;

/**
 * A morphological operation on ROIs.
 */
enum MorphOperation
{
    /** Shrink the ROIs by one pixel. */
    ERODE("Erode"),
    /** Grow the ROIs by one pixel. */
    DILATE("Dilate");

    /**
     * The label of the operation, also its menu text and action command.
     */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label of the operation.
     */
    MorphOperation(final String label)
    {
        this.label = label;
    }

    /**
     * Gets the label of the operation.
     *
     * @return the label.
     */
    @Override
    public String toString()
    {
        // toString gives the label, not the constant name, so Enum.valueOf on an action command
        // such as "Erode" does not find ERODE.
        return this.label;
    }
} // enum MorphOperation

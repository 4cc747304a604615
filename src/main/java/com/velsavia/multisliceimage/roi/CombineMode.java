package com.velsavia.multisliceimage.roi;

/**
 * The ways in which the areas of several ROIs are combined, e.g. for statistics or masking.
 */
public enum CombineMode
{
    /** The area inside any of the ROIs. */
    UNION("Union"),
    /** The area inside all of the ROIs. */
    INTERSECTION("Intersection"),
    /** The area inside an odd number of the ROIs. */
    XOR("Exclusive OR");

    /** The label shown to the user. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label shown to the user.
     */
    CombineMode(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // The user-facing label, not the constant name, is what list and combo-box renderers show,
        // so this text cannot be fed back to valueOf.
        return this.label;
    }
}

package com.velsavia.apps.perfusion;

import com.velsavia.util.InvalidArgumentException;

/**
 * Whether a DCE-MRI analysis makes maps pixel by pixel or analyses the mean curve of an ROI.
 */
enum AnalysisType
{
    /** Maps made pixel by pixel. */
    PIXEL_BY_PIXEL("Pixel-by-pixel"),
    /** The mean curve of a tumour ROI. */
    ROI("ROI");

    /** The label shown to the user and stored in the preferences. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label.
     */
    AnalysisType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // The label is the text that is shown and stored, so renaming it changes what fromString
        // accepts.
        return this.label;
    }

    /**
     * Finds the value from its label or its name, ignoring case.
     *
     * @param s the label or name.
     * @return the value.
     * @throws InvalidArgumentException if no value has that label or name.
     */
    static AnalysisType fromString(String s) throws InvalidArgumentException
    {
        // Both label and constant name are accepted, ignoring case and surrounding spaces. A null
        // string throws NullPointerException from trim.
        for (AnalysisType value : values())
            if (value.label.equalsIgnoreCase(s.trim()) || value.name().equalsIgnoreCase(s.trim()))
                return value;
        throw new InvalidArgumentException("unrecognised value \"" + s + "\"");
    }
}

package com.velsavia.apps.perfusion;

import com.velsavia.util.InvalidArgumentException;

/**
 * The units in which the contrast arrival and the end of the analysis are given.
 */
enum ArrivalTimeUnits
{
    /** The number of the image. */
    SCAN_NUMBER("Scan number"),
    /** The time, in s. */
    TIME("Time");

    /** The label shown to the user and stored in the preferences. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label.
     */
    ArrivalTimeUnits(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // The label is the text that is shown and stored, so renaming it changes what parse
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
    static ArrivalTimeUnits parse(String s) throws InvalidArgumentException
    {
        // Both label and constant name are accepted, ignoring case and surrounding spaces. A null
        // string throws NullPointerException from trim.
        for (ArrivalTimeUnits value : values())
            if (value.label.equalsIgnoreCase(s.trim()) || value.name().equalsIgnoreCase(s.trim()))
                return value;
        throw new InvalidArgumentException("unrecognised value \"" + s + "\"");
    }
}

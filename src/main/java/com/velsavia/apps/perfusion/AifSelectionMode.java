package com.velsavia.apps.perfusion;

import com.velsavia.util.InvalidArgumentException;

/**
 * How the arterial input function is found: from ROIs drawn by the user, from a file, or by the automatic search.
 */
enum AifSelectionMode
{
    /** From ROIs drawn by the user. */
    MANUAL("Manual"),
    /** From an AIF file. */
    PREDEFINED("Predefined"),
    /** Found automatically. */
    AUTOMATIC("Automatic");

    /** The label shown to the user and stored in the preferences. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label.
     */
    AifSelectionMode(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return this.label;
    }

    /**
     * Finds the value from its label or its name, ignoring case.
     *
     * @param s the label or name.
     * @return the value.
     * @throws InvalidArgumentException if no value has that label or name.
     */
    static AifSelectionMode parse(String s) throws InvalidArgumentException
    {
        // Both label and constant name are accepted, ignoring case and surrounding spaces. A null
        // string throws NullPointerException from trim.
        for (AifSelectionMode value : values())
            if (value.label.equalsIgnoreCase(s.trim()) || value.name().equalsIgnoreCase(s.trim()))
                return value;
        throw new InvalidArgumentException("unrecognised value \"" + s + "\"");
    }
}

package com.velsavia.apps.jim;

/**
 * Which slice of a newly loaded image is selected first.
 */
enum SliceSelection
{
    /** Select the first slice. */
    FIRST("first"),
    /** Select the middle slice. */
    MIDDLE("middle"),
    /** Select the last slice. */
    LAST("last"),
    /** Leave the slice selection as the display sets it. */
    DEFAULT("default");

    /**
     * The name stored in the preferences.
     */
    private final String name;

    /**
     * Constructor.
     *
     * @param name the name stored in the preferences.
     */
    SliceSelection(final String name)
    {
        this.name = name;
    }

    /**
     * Gets the name stored in the preferences.
     *
     * @return the name of this selection mode.
     */
    @Override
    public String toString()
    {
        // This name is what the preferences store. Renaming a constant's name makes stored values
        // fall back to DEFAULT.
        return this.name;
    }

    /**
     * Gets the slice selection mode from its stored name.
     *
     * @param s the stored name.
     * @return the matching mode, or DEFAULT if the name is unknown or null.
     */
    static SliceSelection fromString(final String s)
    {
        // Matching ignores case. equalsIgnoreCase is false for null, so a null name ends at
        // DEFAULT.
        for (SliceSelection mode : values())
            if (mode.name.equalsIgnoreCase(s))
                return mode;
        return DEFAULT;
    }
} // enum SliceSelection

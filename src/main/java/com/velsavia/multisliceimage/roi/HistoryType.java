package com.velsavia.multisliceimage.roi;

/**
 * The kinds of event in the audit trail of an ROI. The label is the word that starts the
 * history line in an ROI file, padded to a common width.
 */
public enum HistoryType
{
    /** The ROI was created. */
    CREATE("Created "),
    /** The ROI was modified. */
    MODIFY("Modified"),
    /** The ROI was deleted. */
    DELETE("Deleted ");

    /** The label written to ROI files. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label written to ROI files.
     */
    HistoryType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // The padded label is written into ROI files, so changing it changes the file format.
        return this.label;
    }
}

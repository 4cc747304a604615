package com.velsavia.multisliceimage.roi;

/**
 * The ways in which statistics are written for the ROIs of an image: one line for each ROI,
 * one line for the ROIs of each slice combined, or one line for all the ROIs of the image.
 */
public enum StatsType
{
    /** Statistics of each ROI on its own. */
    INDIVIDUAL("Individual ROIs"),
    /** Statistics of the ROIs of each slice, combined. */
    SLICE("Combined ROIs per slice"),
    /** Statistics of all the ROIs of the image, combined into a volume. */
    VOLUME("Combined ROIs in volume");

    /** The label shown to the user. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label shown to the user.
     */
    StatsType(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // Returns the label rather than the constant's name, so showing the constant shows the
        // user's wording; name() still gives the constant.
        return this.label;
    }
}

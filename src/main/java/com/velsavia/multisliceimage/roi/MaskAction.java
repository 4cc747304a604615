package com.velsavia.multisliceimage.roi;

import java.util.prefs.Preferences;

/**
 * What to do to the pixels of an image when it is masked with ROIs. A "soft" mask weights each
 * pixel by the proportion of it that lies inside (or outside) the ROIs.
 */
public enum MaskAction
{
    /** Do not mask. */
    NONE("None"),
    /** Set the pixels inside the ROIs to the mask value. */
    MASK_INSIDE("Inside"),
    /** Blend the pixels inside the ROIs towards the mask value. */
    MASK_INSIDE_SOFT("Inside (soft)"),
    /** Set the pixels outside the ROIs to the mask value. */
    MASK_OUTSIDE("Outside"),
    /** Blend the pixels outside the ROIs towards the mask value. */
    MASK_OUTSIDE_SOFT("Outside (soft)");

    /** The mask action used if the user has saved no preference. */
    public static final MaskAction DEFAULT_MASK_ACTION = MASK_OUTSIDE;

    /** The preferences key for the preferred mask action. */
    private static final String MASK_ACTION_KEY = "maskAction";

    /** The preferred mask action. */
    private static MaskAction preferredMaskAction;

    /**
     * The preference is read once, when the class is first loaded; setPreference changes only the
     * value held here until savePreferences writes it back.
     */
    static
    {
        Preferences preferences = Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME);
        try
        {
            // A stored name that matches no constant makes valueOf throw IllegalArgumentException,
            // so the default is used instead. With no stored value, the default's name is read and
            // parsed.
            preferredMaskAction = MaskAction.valueOf(preferences.get(MASK_ACTION_KEY, DEFAULT_MASK_ACTION.name()));
        }
        catch (IllegalArgumentException e)
        {
            preferredMaskAction = DEFAULT_MASK_ACTION;
        }
    }

    /** The label shown to the user. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label shown to the user.
     */
    MaskAction(String label)
    {
        this.label = label;
    }

    /**
     * Gets the mask action preferred by the user.
     *
     * @return the preferred mask action.
     */
    public static MaskAction getPreferredMaskAction()
    {
        return preferredMaskAction;
    }

    /**
     * Sets the mask action preferred by the user; it is stored by {@link #savePreferences()}.
     *
     * @param action the preferred mask action.
     */
    public static void setPreference(MaskAction action)
    {
        preferredMaskAction = action;
    }

    /**
     * Saves the preferred mask action in the user preferences.
     */
    public static void savePreferences()
    {
        // The constant's name, not its label, is stored so that valueOf in the static block can
        // read it back.
        Preferences.userRoot().node(ROI.PREFERENCES_NODE_NAME).put(MASK_ACTION_KEY, preferredMaskAction.name());
    }

    @Override
    public String toString()
    {
        // Returns the label so lists and combo boxes show it rather than the constant's name.
        return this.label;
    }
}

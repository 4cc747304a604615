package com.velsavia.apps.perfusion;

import com.velsavia.util.InvalidArgumentException;

/**
 * The pharmacokinetic models fitted to DCE-MRI tissue concentrations: Tofts, extended Tofts (with a plasma volume) and Patlak.
 */
enum AifModel
{
    /** Ktrans and ve. */
    TOFTS("Tofts"),
    /** Ktrans, ve and vp. */
    EXTENDED_TOFTS("Extended Tofts"),
    /** Ktrans and vp, no back-flux. */
    PATLAK("Patlak");

    /** The model used when none is chosen. */
    static final AifModel DEFAULT = TOFTS;

    /** The label shown to the user and stored in the preferences. */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label.
     */
    AifModel(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        // The label is what the user sees and what the preferences store, so changing it affects
        // stored choices.
        return this.label;
    }

    /**
     * Finds the value from its label or its name, ignoring case.
     *
     * @param s the label or name.
     * @return the value.
     * @throws InvalidArgumentException if no value has that label or name.
     */
    static AifModel fromString(String s) throws InvalidArgumentException
    {
        // Both label and constant name are accepted, ignoring case and surrounding spaces. A null
        // string throws NullPointerException from trim.
        for (AifModel value : values())
            if (value.label.equalsIgnoreCase(s.trim()) || value.name().equalsIgnoreCase(s.trim()))
                return value;
        throw new InvalidArgumentException("unrecognised value \"" + s + "\"");
    }
}

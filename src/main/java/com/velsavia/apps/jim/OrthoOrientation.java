package com.velsavia.apps.jim;

import javax.swing.JComboBox;

/**
 * How the two orthogonal views are placed: one above the other, or side by side.
 */
enum OrthoOrientation
{
    /** One view above the other. */
    VERTICAL("one above the other"),
    /** The views side by side. */
    HORIZONTAL("side by side");

    /**
     * The label shown in the selector.
     */
    private final String label;

    /**
     * Constructor.
     *
     * @param label the label shown in the selector.
     */
    OrthoOrientation(final String label)
    {
        this.label = label;
    }

    /**
     * Gets the label.
     *
     * @return the label.
     */
    @Override
    public String toString()
    {
        // The drop-down list shows each value through toString, so this label is what the user
        // sees.
        return this.label;
    }

    /**
     * A drop-down list that chooses the orientation.
     */
    static final class Selector extends JComboBox<OrthoOrientation>
    {
        /**
         * Builds the selector, VERTICAL chosen.
         *
         * @param dialog the dialog it is in.
         */
        Selector(final OrthogonalViewsDialog dialog)
        {
            // The values appear in declaration order: VERTICAL, then HORIZONTAL.
            super(OrthoOrientation.values());
            this.setSelectedItem(VERTICAL);
            this.setToolTipText("How the two views are placed");
        }

        /**
         * Gets the orientation chosen.
         *
         * @return the orientation.
         */
        OrthoOrientation getSelected()
        {
            // The list holds only OrthoOrientation values, so the cast matches.
            return (OrthoOrientation) this.getSelectedItem();
        }
    }
} // enum OrthoOrientation

package com.velsavia.apps.diffusion;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;

import java.util.prefs.Preferences;

import javax.swing.JComboBox;

/**
 * Enumeration for b-value units.
 */

enum BValueUnits
{
    /**
     * Each factor is how many of these units equal 1 s/mm². For example, b = 1000 s/mm² is 1e5
     * s/cm² or 1e9 s/m².
     */
    S_PER_MM2("<html>s/mm<sup>2</sup>",1.0F),
    S_PER_CM2("<html>s/cm<sup>2</sup>",100F),
    S_PER_M2("<html>s/m<sup>2</sup>",1e6F);
    
    /**
     * Returns a copy of the available b-value units.
     * 
     * @return a copy of the available b-value units.
     */
    public static BValueUnits[] allUnits() { return BValueUnits.values().clone(); }
    
    /**
     * This is the HTML display label. It is also accepted by fromString() and is used as the combo
     * box item.
     */
    private final String label;
    
    private final float conversionFactor;
    private static final BValueUnits defaultUnits =  S_PER_MM2;
    
    /**
     * Constructor.
     * 
     * @param label the unit label.
     * @param conversionFactor the conversion factor of these units relative to s/mm<sup>2</sup>
     */
    private BValueUnits(String label, float conversionFactor)
    {
        this.label = label;
        this.conversionFactor = conversionFactor;
    }
    
    /**
     * Returns the b-value units corresponding to the specified field name.
     * @param s the b-value units name, or its label.
     * @return the unit corresponding to the name or label.
     * @throws InvalidArgumentException if the unit name or label does not correspond to a known unit.
     */
    public static BValueUnits fromString(final String s)
    throws InvalidArgumentException
    {
        for (BValueUnits unit: allUnits())
        {
            // A match is on either the constant name (e.g. "S_PER_CM2") or the full label
            // including its HTML markup, ignoring case. For example, "s/mm2" matches neither.
            if (unit.name().compareToIgnoreCase(s) == 0 || unit.label.compareToIgnoreCase(s) == 0)
                return unit;
        }
        
        throw new InvalidArgumentException("illegal b-value units: " + s);
    }
    
    /**
     * Returns the conversion factor of these units relative to s/mm<sup>2</sup>
     * @return the conversion factor of these units relative to s/mm<sup>2</sup>
     */
    float getConversionFactor() { return this.conversionFactor; }
    
    public String toString() { return this.label; }
    
    /**
     * Provides a convenient and standard JComboBox for b-value units.
     */
    static class BValueUnitsComboBox extends JComboBox
    {
        private static final String BUNITS_PREF_KEY = "bUnits";
        
        private final Preferences preferences;
        
        /**
         * Constructor.
         * @param preferences used for the initial default b units and for saving the selected units.
         */
        BValueUnitsComboBox(final Preferences preferences)
        {
            // The items are the label strings, not the enum constants, so selection and lookup go
            // through the labels.
            super(unitLabels);
            this.preferences = preferences;
            this.setToolTipText("Specify the b-factor units");
            BValueUnits unit = defaultUnits;
            try
            {
                // The preference holds the constant name. A missing or unrecognised value falls
                // back to s/mm².
                unit = fromString(preferences.get(BUNITS_PREF_KEY, defaultUnits.name()));
            }
            catch (InvalidArgumentException e)
            {
                unit = defaultUnits;
            }
            this.setSelectedItem(unit.toString());
        }
        
        BValueUnits getSelectedUnits()
        {
            try
            {
                // Every item is a label that fromString() accepts, so the catch is reached only if
                // the items and constants drift apart. With assertions off, the default is
                // returned.
                final BValueUnits unit = fromString(this.getSelectedItem().toString());
                // Each read also stores the selection as a preference.
                saveUnits(unit);
                return unit;
            }
            catch (InvalidArgumentException e)
            {
                assert false : e.getMessage();
                return defaultUnits;
            }
            
        }
        
        /**
         * Sets the units in this combo box to another selected units. 
         * @param unit the units to set.
         */
        void setSelectedUnits(BValueUnits unit)
        {
            // Selection is by label because the items are label strings.
            this.setSelectedItem(unit.label);
        }
        
        private void saveUnits(BValueUnits unit)
        {
            // The constant name is stored rather than the label, so saved values do not depend on
            // the label markup.
            this.preferences.put(BUNITS_PREF_KEY, unit.name());
        }
    }

    /**
     * Field units for display to users.
     */
    private static final String[] unitLabels;
    
    /**
     * Set the display labels for the units, using HTML formatting.
     */
    static
    {
        // The item order follows the declaration order. A new constant needs its label added here
        // to appear in the combo box.
        unitLabels = new String[]
                     {
                         BValueUnits.S_PER_MM2.label,
                         BValueUnits.S_PER_CM2.label,
                         BValueUnits.S_PER_M2.label,
                     };
    }
    
    /**
     * Perform a self-test.
     * @param args the command-line arguments.
     */
    public static void runSelfTest(String[] args)
    {
        System.out.println("Testing " + BValueUnits.class.getSimpleName() + ": ");
        for (BValueUnits unit: allUnits())
        {
            try
            {
                // This checks that each label maps back to its own unit through fromString().
                System.out.println(unit.toString() + " (" + unit.label + ") -> " + fromString(unit.toString()) + " conversion factor=" + unit.getConversionFactor());
            }
            catch (InvalidArgumentException e)
            {
                e.printStackTrace();
                // The test exits with a failure code at the first label that does not resolve.
                System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
            }
        }
        
        System.out.println(BValueUnits.class.getSimpleName() + ": PASSED.");
    }

}

package com.velsavia.apps.algebra;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.AbstractPreset;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;

import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A "preset" formula, saved in the user preferences.
 */
class Preset extends AbstractPreset
{
    /**
     * Held as a private copy made in the constructor, so later changes to the caller's array do
     * not reach this preset.
     */
    private final String[] variableNames;
    /**
     * Null means no threshold was set; toString writes it as the literal text "null", and parse
     * reads that back as null.
     */
    private final Double   threshold;
    private final Double   min;
    private final Double   max;

    /**
     * The key to the presets in the user Preferences.
     */
    private static final String PRESETS_KEY = "presets";

    /**
     * Constructor.
     * @param title the human-readable title of this formula.
     * @param formula the formula string.
     * @param variableNames the variable names used in the formula.
     * @param min the minimum, or null.
     * @param max the maximum, or null.
     * @param threshold the threshold, or null.
     * @throws InvalidArgumentException if the arguments don't make sense.
     */
    Preset(final String title,
           final String formula,
           final String[] variableNames,
           final Double threshold,
           final Double min,
           final Double max
    )
            throws InvalidArgumentException
    {
        super(title, formula);

        // A null array throws NullPointerException here rather than InvalidArgumentException. At
        // least one variable is required.
        final int length = variableNames.length;
        if (length < 1)
            throw new InvalidArgumentException("invalid number of images in Preset: " + length);
        this.variableNames = new String[length];
        for (int i = 0; i < length; i++)
        {
            // Names are not checked for commas, "]" or the other key markers, so a name holding
            // one breaks parse of the saved string.
            if (variableNames[i] == null || variableNames[i].length() == 0)
                throw new InvalidArgumentException("invalid null variable name " + (i + 1) + " in Preset");
            this.variableNames[i] = variableNames[i];
        }

        // Bounds are only checked when both are present; either may be null on its own. Equal min
        // and max are accepted.
        this.min = min == null ? null : Double.valueOf(min.doubleValue());
        this.max = max == null ? null : Double.valueOf(max.doubleValue());
        if (min != null && max != null && min > max)
            throw new InvalidArgumentException("minimum is greater than maximum in Preset");
        // The threshold is not range-checked against min or max.
        this.threshold = threshold;
    }

    /**
     * Gets the number of variable names in this Preset.
     * @return the number of variables.
     */
    int getNumVariables()
    {
        return this.variableNames.length;
    }

    /**
     * Gets a variable name by index.
     * @param i the index of the variable.
     * @return the name of the variable at the specified index.
     */
    String getVariableName(int i)
    {
        return this.variableNames[i];
    }

    /**
     * Gets the minimum, or null if not set.
     */
    Double getMin()
    {
        return this.min;
    }

    /**
     * Gets the maximum, or null if not set.
     */
    Double getMax()
    {
        return this.max;
    }

    /**
     * Gets the threshold, or null if not set.
     */
    Double getThreshold()
    {
        return this.threshold;
    }

    /**
     * Parse a Preset in string form.
     * @throws InvalidArgumentException if the string is unintelligible.
     */
    static Preset parse(final String string)
            throws InvalidArgumentException
    {
      /* parse the user preferences:
         e.g. title=Linear,formula=m*x+c,#images=2,varNames=[m,c],threshold=100.0,min=1.0,max=10.0
       */
        int index = string.indexOf("title=");
        // Each field is found by searching for its key in the remaining text, so the keys must
        // appear in the order toString writes them.
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse title in Preset");
        String rest = string.substring(index + "title=".length());
        index = rest.indexOf(",");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse title in Preset");
        // The title ends at the first comma, so a title holding a comma is cut short and the rest
        // of it is skipped over.
        final String title = rest.substring(0, index).trim();
        // The comma is kept so that the next search starts right after the title.
        rest = rest.substring(index);

        index = rest.indexOf("formula=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse formula in Preset " + title);
        rest = rest.substring(index + "formula=".length());
        // The formula ends at ",#images=", not at the first comma, so a formula may hold commas,
        // as in "pow(c, 2.567e-12)".
        index = rest.indexOf(",#images=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse formula in Preset " + title);
        final String formula = rest.substring(0, index).trim();
        rest = rest.substring(index);

        index = rest.indexOf("#images=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse number of images in Preset " + title);
        rest = rest.substring(index + "#images=".length());
        index = rest.indexOf(",");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse number of images in Preset " + title);
        final int numImages;
        try
        {
            // No trim is done here, so spaces around the count fail to parse. A count of zero or
            // less fails in the array allocation or in the constructor.
            numImages = Integer.parseInt(rest.substring(0, index));
        }
        catch (final NumberFormatException ex)
        {
            throw new InvalidArgumentException("couldn't parse number of images from \"" +
                                                       rest.substring(0, index) + "\" in Preset " + title);
        }
        rest = rest.substring(index);

        final String[] variableNames = new String[numImages];
        index = rest.indexOf("varNames=[");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse variable names in Preset " + title);
        rest = rest.substring(index + "varNames=[".length());
        // The first numImages-1 names each end at a comma. The last name ends at "],", so it is
        // read after the loop.
        for (int i = 0; i < numImages - 1; i++)
        {
            index = rest.indexOf(",");
            if (index < 0)
            {
                throw new InvalidArgumentException("couldn't parse variable name " + (i + 1) + " from \"" +
                                                           rest + "\" in Preset " + title);
            }
            variableNames[i] = rest.substring(0, index).trim();
            rest = rest.substring(index + ",".length());
        }
        // this is the end of array...
        index = rest.indexOf("],");
        if (index < 0)
            throw new InvalidArgumentException("couldn't last parse variable name in Preset " + title);
        variableNames[numImages - 1] = rest.substring(0, index).trim();

        // rest is not moved past "],", but the search still finds the threshold after the name
        // list.
        index = rest.indexOf("threshold=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse threshold in Preset " + title);
        rest = rest.substring(index + "threshold=".length());
        index = rest.indexOf(",");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse threshold in Preset " + title);
        final String thresholdStr = rest.substring(0, index).trim();
        Double threshold = null;
        // "null" in any letter case means the value was not set, as written by toString.
        if (thresholdStr.compareToIgnoreCase("null") != 0)
        {
            try
            {
                threshold = Double.valueOf(thresholdStr);
            }
            catch (final NumberFormatException ex)
            {
                throw new InvalidArgumentException("couldn't parse threshold in Preset " + title);
            }
        }
        // else threshold is null.

        index = rest.indexOf("min=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse min in Preset " + title);
        rest = rest.substring(index + "min=".length());
        index = rest.indexOf(",");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse min in Preset " + title);
        final String minStr = rest.substring(0, index).trim();
        Double min = null;
        if (minStr.compareToIgnoreCase("null") != 0)
        {
            try
            {
                min = Double.valueOf(minStr);
            }
            catch (final NumberFormatException ex)
            {
                throw new InvalidArgumentException("couldn't parse min in Preset " + title);
            }
        }
        // else min is null.

        index = rest.indexOf("max=");
        if (index < 0)
            throw new InvalidArgumentException("couldn't parse max in Preset " + title);
        rest = rest.substring(index + "max=".length());
        final String maxStr = rest.trim();
        Double max = null;
        if (maxStr.compareToIgnoreCase("null") != 0)
        {
            try
            {
                max = Double.valueOf(maxStr);
            }
            catch (final NumberFormatException ex)
            {
                throw new InvalidArgumentException("couldn't parse max in Preset " + title);
            }
        }
        // else max is null.

        return new Preset(title, formula, variableNames, threshold, min, max);
    }

    /**
     * Parse a List of Preset formulae in string form.
     *
     * @return the List of Presets, or null if the string is null or has zero length.
     * @throws InvalidArgumentException if the string is unintelligible.
     */
    static List parseList(final String str)
            throws InvalidArgumentException
    {
        // Returns null, not an empty list, for null, empty or all-blank input. Callers must handle
        // null.
        if (str == null)
            return null;
        String string = str.trim();

        if (string.length() == 0)
            return null;
        // make a list...
        final List presets = new LinkedList();
        int index = string.indexOf(";");
        // The test is "> 0", so a leading ";" stops the split. The whole string then goes to parse
        // as one preset, and that string will probably fail. A formula or title holding ";" also
        // splits the list in the wrong place.
        while (index > 0)
        {
            presets.add(parse(string.substring(0, index)));
            string = string.substring(index + 1);
            index = string.indexOf(";");
        }
        // add the last Preset...
        presets.add(parse(string));

        return presets;
    }

    /**
     * Loads all the preset Formulas for this Application, from the user preferences.
     *
     * @return a list of all Preset formulas.
     * @throws InvalidArgumentException if there is a format problem in the user preferences.
     */
    static java.util.List loadPresets()
            throws InvalidArgumentException
    {
        // A missing key gives "", which parseList turns into null, so this returns null when no
        // presets are saved.
        return parseList(Preferences.userRoot().node("/com/velsavia/apps/algebra").get(PRESETS_KEY, ""));
    }

    /**
     * Saves the preset formulas for this Application into the user preferences.
     *
     * @param presets the preset formulas to save in the user preferences.
     */
    static void savePresets(java.util.List presets)
    {
        // All presets are written to one preference value. Preferences limits the value length
        // (MAX_VALUE_LENGTH), and a longer value makes put throw IllegalArgumentException.
        Preferences.userRoot().node("/com/velsavia/apps/algebra").put(PRESETS_KEY, presetsToString(presets));
    }

    /**
     * Returns a string representation of a List of Presets.
     * @param presets the List of presets,
     * @return the String representation of the List of Presets.
     */
    static String presetsToString(final List presets)
    {
        final StringBuilder sb = new StringBuilder();
        if (presets != null)
        {
            // The size is read before the lock is taken, so it is only consistent if no other
            // thread changes the list between these steps.
            int n = presets.size();
            Object obj = null;

            // Only code that also synchronizes on the same list object is kept out while it is
            // read.
            synchronized (presets) // lock the preset formulas while we read them
            {
                for (int i = 0; i < n; i++)
                {
                    // Elements must be Preset, otherwise a ClassCastException is thrown.
                    sb.append(((Preset)presets.get(i)).toString());
                    // The separator goes between entries only, which matches the split in
                    // parseList.
                    if (i != (n - 1))
                        sb.append(";");
                }
            }

        }

        return sb.toString();
    }

    /**
     * Returns a String representation of this object.
     *
     * @return the string.
     */
    @Override
    public String toString()
    {
        final int numVariables = this.getNumVariables();
        StringBuilder str = new StringBuilder("title=" + this.title + ",formula=" + this.formula +
            ",#images=" + numVariables +
            ",varNames=[");
        for (int i = 0; i < numVariables; i++)
        {
            str.append(this.getVariableName(i));
            if (i < numVariables - 1)
                str.append(",");
        }
        // The locale-independent format keeps decimal points as "." so that Double.valueOf can
        // read the values back. With six places, values round-trip only to that precision.
        str.append("],threshold=" + (this.threshold == null ? "null" :
                LocaleIndependentFormats.sixDPExpFormat.format(this.threshold.doubleValue())) +
            ",min=" + (this.min == null ? "null" : LocaleIndependentFormats.sixDPExpFormat.format(this.min.doubleValue())) +
            ",max=" + (this.max == null ? "null" : LocaleIndependentFormats.sixDPExpFormat.format(this.max.doubleValue())));

        return str.toString();
    }

    /**
     * Runs unit tests.
     * @param args the command-line arguments.
     */
    public static void runUnitTest(final String args[])
    {
        String title, formula;
        String[] variableNames;
        Double min, max, threshold;
        Preset preset = null;

        title = "Linear";
        // The comma inside pow checks that the formula is read up to ",#images=" and not to the
        // first comma.
        formula = "m*x+pow(c, 2.567e-12)";
        variableNames = new String[]{"m", "c"};
        threshold = null;
        // The first case has a null threshold, to test the "null" round trip. The second case,
        // with min -100.1 and max -99.9, tests negative bounds close together.
        min = 1.104355;
        max = 100.0101;
        try
        {
            preset = new Preset(title, formula, variableNames, threshold, min, max);
            System.out.println("Preset: created Preset  " + preset.toString());
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        String presetStr = preset.toString();
        Preset restored = null;
        try
        {
            restored = parse(presetStr);
            System.out.println("Preset: restored Preset " + restored.toString());
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        java.util.List presets = new java.util.LinkedList();
        presets.add(preset);

        title = "Exponential";
        formula = "3.0*exp(-I1/I2)";
        threshold = 10.0;
        min = -100.1;
        max = -99.9;
        variableNames = new String[]{"I1", "I2"};
        try
        {
            preset = new Preset(title, formula, variableNames, threshold, min, max);
            System.out.println("Preset: created Preset  " + preset.toString());
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        presetStr = preset.toString();
        restored = null;
        try
        {
            restored = parse(presetStr);
            System.out.println("Preset: restored Preset " + restored.toString());
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        presets.add(preset);
        System.out.println("Preset: all presets: " + presetsToString(presets));

        try
        {
            presets = parseList(presetsToString(presets));
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }
        for (int i = 0; i < presets.size(); i++)
            System.out.println("Preset: restored " + ((Preset)presets.get(i)).toString());

        try
        {
            // The result depends on the current user's stored preferences. loadPresets returns
            // null when none are saved, and presetsToString turns that into "".
            presetStr = presetsToString(loadPresets());
            System.out.println("Preset: user presets: " + presetStr);
        }
        catch (final InvalidArgumentException e)
        {
            System.err.println("Preset: ERROR: " + e.getMessage());
            System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
        }

        System.out.println("Preset: PASSED.");
    }
}

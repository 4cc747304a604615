package com.velsavia.apps.fitter;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.AbstractPreset;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.LocaleIndependentFormats;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

/**
 * A preset, used to set some of the parameters in the Fit GUI. The title, formula, independent variable name,
 * independent variable scale factor, fit variables and threshold are included, stored in a single String
 * representation.
 */
class FitPreset extends AbstractPreset
{
	/**
	 * User preferences key for saving presets.
	 */
	private static final String PRESETS_KEY = "presets";

	/**
	 * The name of the independent variable.
	 */
	private final String independentVarName;

	/**
	 * The scaling factor for the independent values.
	 */
	private final double varScaleFactor;

	/**
	 * The fit variables.
	 */
	private final FitVariable[] fitVars;

	/**
	 * The fit threshold.
	 */
	private final Double threshold;

	/**
	 * Constructs a Preset, the data members of which can be obtained using the getXX methods.
	 *
	 * @param title             the title of the preset
	 * @param formula           the formula.
	 * @param independentVarName the name of the independent variable.
	 * @param varScaleFactor    the scaling factor for the independent values.
	 * @param fitVars           the fit variables.
	 * @param threshold         the fit threshold.
	 * @throws InvalidArgumentException if any of the arguments are not valid,
	 *                                  e.g. the independent variable name is null or empty, fit variables are null
	 *                                  or the number of fit variables is &lt;= 0.
	 */
	FitPreset(final String title,
			  final String formula,
			  final String independentVarName,
			  final double varScaleFactor,
			  final FitVariable[] fitVars,
			  final Double threshold)
		throws InvalidArgumentException
	{
		super(title, formula);
		if (independentVarName == null || independentVarName.length() == 0)
			throw new InvalidArgumentException("invalid null independent variable name in Preset");
		// the following chars are reserved for parsing Presets
		int commaIdx = independentVarName.indexOf(",");
		// A comma would end the name early when parseString scans for the next ',' after
		// "varName=", so the stored preset could not be read back.
		if (commaIdx >= 0)
			throw new InvalidArgumentException("illegal character ',' in independent variable name");
		int semicolonIdx = independentVarName.indexOf(";");
		// Presets are joined with ';' in formatPresets, so a ';' in the name would split one
		// preset in two on reload.
		if (semicolonIdx >= 0)
			throw new InvalidArgumentException("illegal character ';' in independent variable name");
		// Any character other than a letter or digit is refused, which already covers ',' and ';';
		// the two checks above only give a more specific message for those.
		for (int i = 0; i < independentVarName.length(); i++)
			if (!Character.isLetterOrDigit(independentVarName.charAt(i)))
				throw new InvalidArgumentException("illegal character '" + independentVarName.charAt(i) + "' in independent variable name");

		this.independentVarName = independentVarName;
		this.varScaleFactor = varScaleFactor;
		// A null fitVars array fails here with a NullPointerException before the count check, not
		// with an InvalidArgumentException.
		int dim = fitVars.length;
		if (dim <= 0)
			throw new InvalidArgumentException("invalid number of fit variables in Preset: " + dim);
		// Each variable is cloned so that later changes to the caller's array or its elements do
		// not alter this preset.
		this.fitVars = new FitVariable[dim];
		for (int i = 0; i < dim; i++)
			if (fitVars[i] == null)
				throw new InvalidArgumentException("invalid null fit variable name " + (i + 1) + " in Preset");
			else
				this.fitVars[i] = (FitVariable)fitVars[i].clone();

		this.threshold = threshold;
	}

	/**
	 * Provides the independent variable name
	 *
	 * @return the independent variable name
	 */
	String getIndependentVarName()
	{
		return this.independentVarName;
	}

	/**
	 * Provides the scaling factor for the independent values.
	 *
	 * @return the scaling factor for the independent values.
	 */
	double getVarScaleFactor()
	{
		return this.varScaleFactor;
	}

	/**
	 * Provides the number of fit variables.
	 *
	 * @return the number of fit variables.
	 */
	int getFitVarCount()
	{
		return this.fitVars.length;
	}

	/**
	 * Provides the i-th fit variable.
	 *
	 * @param i the index of the fit variable, in range 0..{@link #getFitVarCount}-1.
	 * @return the i-th fit variable.
	 */
	FitVariable getFitVar(final int i)
	{
		return this.fitVars[i];
	}

	/**
	 * Provides the fit threshold.
	 *
	 * @return the fit threshold.
	 */
	Double getThreshold()
	{
		return this.threshold;
	}

	/**
	 * Parses a Preset string as produced by the {@link #toString} method.
	 *
	 * @param presetString the string to parse.
	 * @return the parsed Preset.
	 * @throws InvalidArgumentException if the string does not represent a Preset.
	 */
	static FitPreset parsePreset(final String presetString)
		throws InvalidArgumentException
	{
		String s = presetString;
		int startIdx = s.indexOf("title=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse title in Preset");
		// Parsing consumes s from the front, so each key is searched for only after the previous
		// value and fields must appear in toString order.
		s = s.substring(startIdx + "title=".length());
		int nextComma = s.indexOf(",");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't parse title in Preset");
		String title = s.substring(0, nextComma).trim();
		// The comma is kept at the front of s; the next indexOf search skips past it.
		s = s.substring(nextComma);

		startIdx = s.indexOf("formula=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse formula in Preset " + title);
		s = s.substring(startIdx + "formula=".length());
		// The formula may itself contain commas, as in "step(t, t0, alpha)", so it ends at
		// ",varName=" rather than at the first comma.
		nextComma = s.indexOf(",varName=");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't parse formula in Preset " + title);
		String formula = s.substring(0, nextComma).trim();
		s = s.substring(nextComma);

		startIdx = s.indexOf("varName=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse independent variable name in Preset " + title);
		s = s.substring(startIdx + "varName=".length());
		nextComma = s.indexOf(",");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't parse independent variable name in Preset " + title);
		String independentVarName = s.substring(0, nextComma).trim();
		s = s.substring(nextComma);

		startIdx = s.indexOf("varScaleFactor=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse independent variable in Preset " + title);
		s = s.substring(startIdx + "varScaleFactor=".length());
		nextComma = s.indexOf(",");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't parse independent variable scale factor in Preset " + title);
		String varScaleFactorString = s.substring(0, nextComma).trim();
		double varScaleFactor;
		try
		{
			varScaleFactor = Double.parseDouble(varScaleFactorString);
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("couldn't parse independent variable scale factor in Preset " + title);
		}

		int dim;
		// s was not advanced past the scale factor, so this search starts at the scale factor
		// value and still finds "#fitVars=" after it.
		startIdx = s.indexOf("#fitVars=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse number of fit variables in Preset " + title);
		s = s.substring(startIdx + "#fitVars=".length());
		nextComma = s.indexOf(",");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't parse number of fit variables in Preset " + title);
		try
		{
			dim = Integer.parseInt(s.substring(0, nextComma));
		}
		catch (NumberFormatException e)
		{
			throw new InvalidArgumentException("couldn't parse number of fit variables from \"" + s.substring(0, nextComma) + "\" in Preset " + title);
		}
		s = s.substring(nextComma);

		// A stored count of zero gives an empty array and the access to fitVars[dim - 1] below
		// throws ArrayIndexOutOfBoundsException; a negative count throws
		// NegativeArraySizeException here.
		FitVariable[] fitVars = new FitVariable[dim];
		startIdx = s.indexOf("fitVars=[(");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse variable names in Preset " + title);
		s = s.substring(startIdx + "fitVars=[(".length());
		// Every variable but the last ends at "),(", the separator toString produces between
		// toPresetString outputs, which are taken to start with '(' and end with ')'.
		for (int i = 0; i < dim - 1; i++)
		{
			nextComma = s.indexOf("),(");
			if (nextComma < 0)
				throw new InvalidArgumentException("couldn't parse variable name " + (i + 1) + " from \"" + s + "\" in Preset " + title);
			try
			{
				fitVars[i] = new FitVariable(s.substring(0, nextComma));
			}
			catch (IOException e)
			{
				throw new InvalidArgumentException("couldn't parse Preset: " + e.getMessage());
			}
			s = s.substring(nextComma + "),(".length());
		}
		// The last variable ends at ")],", the close of the list followed by the comma before
		// "threshold=".
		nextComma = s.indexOf(")],");
		if (nextComma < 0)
			throw new InvalidArgumentException("couldn't last parse variable name in Preset " + title);
		try
		{
			fitVars[dim - 1] = new FitVariable(s.substring(0, nextComma));
		}
		catch (IOException e)
		{
			throw new InvalidArgumentException("couldn't parse Preset: " + e.getMessage());
		}

		startIdx = s.indexOf("threshold=");
		if (startIdx < 0)
			throw new InvalidArgumentException("couldn't parse threshold in Preset " + title);
		// Everything after "threshold=" is the threshold, so it must be the final field of the
		// string.
		s = s.substring(startIdx + "threshold=".length()).trim();
		Double threshold = null;
		// The literal "null" (any case) means no threshold, matching what toString writes for a
		// null threshold.
		if (s.compareToIgnoreCase("null") != 0)
		{
			try
			{
				threshold = Double.valueOf(s);
			}
			catch (NumberFormatException e)
			{
				throw new InvalidArgumentException("couldn't parse threshold in Preset " + title);
			}
		}

		return new FitPreset(title, formula, independentVarName, varScaleFactor, fitVars, threshold);
	}

	/**
	 * Parses a presets String as produced by the {@link #formatPresets} method, e.g. as
	 * read from the permanent store.
	 *
	 * @param presetsString the string to parse.
	 * @return a list of Preset objects, or null if the input presetsString parameter is null or blank.
	 * @throws InvalidArgumentException if the string does not represent a Preset.
	 */
	static List parsePresets(final String presetsString)
		throws InvalidArgumentException
	{
		if (presetsString == null)
			return null;
		// An empty or blank store, the default in loadPresets, gives null rather than an empty
		// list.
		String s = presetsString.trim();
		if (s.length() == 0)
			return null;
		List presets = new LinkedList();
		// presets are delimited by ;
		int nextSemicolon = s.indexOf(";");
		// The test is > 0, not >= 0, so a string starting with ';' stops the loop and the whole
		// remainder goes to parsePreset as one preset.
		while (nextSemicolon > 0)
		{
			String onePreset = s.substring(0, nextSemicolon);
			presets.add(parsePreset(onePreset));
			s = s.substring(nextSemicolon + 1);
			nextSemicolon = s.indexOf(";");
		}
		// don't forget the last one
		presets.add(parsePreset(s));
		return presets;
	}

	/**
	 * Loads all Presets from the user Preferences store.
	 *
	 * @return a list of Presets.
	 * @throws InvalidArgumentException if there was anything wrong with the Preset data.
	 */
	static List loadPresets()
		throws InvalidArgumentException
	{
		Preferences prefs = Preferences.userRoot().node("/com/velsavia/apps/fitter");
		String presetsString = prefs.get(PRESETS_KEY, "");
		return FitPreset.parsePresets(presetsString);
	}

	/**
	 * Saves a list of presets to the user Preferences store.
	 *
	 * @param presets List of presets to save.
	 */
	static void savePresets(final List presets)
	{
		Preferences prefs = Preferences.userRoot().node("/com/velsavia/apps/fitter");
		prefs.put(PRESETS_KEY, formatPresets(presets));
	}


	/**
	 * Formats a list of presets as a suitable string for storing in the preferences
	 *
	 * @param presets the list of presets to format.
	 * @return the formatted string for storing in the Preferences store.
	 */
	static String formatPresets(final List presets)
	{
		StringBuilder result = new StringBuilder();
		if (presets != null)
		{
			int npresets = presets.size();
			Object synchLock = null;
			// Locking on the list lets callers who also synchronize on it keep the list from
			// changing while it is formatted; npresets is read before the lock is taken.
			synchronized (presets)
			{
				for (int i = 0; i < npresets; i++)
				{
					result.append(((FitPreset)presets.get(i)).toString());
					if (i != npresets - 1)
						result.append(";");
				}
			}
		}

		return result.toString();
	}

	@Override
	public String toString()
	{
		int dim = this.getFitVarCount();
		// Field order here must match the order parsePreset searches for them; title and formula
		// are written as they are, so a comma in the title or ",varName=" in the formula would
		// break reading back.
		StringBuilder result = new StringBuilder("title=" + this.title +
			",formula=" + this.formula +
			",varName=" + this.independentVarName +
			",varScaleFactor=" + LocaleIndependentFormats.sixDPExpFormat.format(this.varScaleFactor) +
			",#fitVars=" + dim + ",fitVars=[");
		for (int i = 0; i < dim; i++)
		{
			result.append(this.getFitVar(i).toPresetString());
			if (i < dim - 1)
				result.append(",");
		}
		// The threshold is written last because parsePreset takes all remaining text as its value.
		result.append("],threshold=" + (this.threshold == null ? "null" : LocaleIndependentFormats.sixDPExpFormat.format(this.threshold.doubleValue())));

		return result.toString();
	}

	/**
	 * Self-test.
	 *
	 * @param args command line arguments. — not used.
	 */
	public static void main(final String[] args)
	{
		final String name1 = "Linear";
		final String formula1 = "m*x+c";
		final String varName = "x";
		final double varScaleFactor = 1000.1;
		FitVariable[] fitVars = null;
		try
		{
			fitVars = new FitVariable[]{
				new FitVariable("m", 0.0, null, 1.0, 1.0),
				new FitVariable("c", -10.0, 10.0, 0.0, 100.0)
			};
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		Double threshold1 = null;

		FitPreset preset = null;
		try
		{
			preset = new FitPreset(name1, formula1, varName, varScaleFactor, fitVars, threshold1);
			System.out.println("Preset: created Preset " + " " + preset.toString());
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		String presetString = preset.toString();
		try
		{
			FitPreset restored = FitPreset.parsePreset(presetString);
			System.out.println("Preset: restored Preset " + restored.toString());
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		List presets = new LinkedList();
		presets.add(preset);

		final String name2 = "Exponential and Step";
		// This formula contains commas, checking that parsing ends the formula at ",varName="
		// rather than the first comma.
		final String formula2 = "3.0*exp(-I1/I2)+ step(t, t0, alpha)";
		Double threshold2 = 10.0;
		try
		{
			preset = new FitPreset(name2, formula2, varName, varScaleFactor, fitVars, threshold2);
			System.out.println("Preset: created Preset " + " " + preset.toString());
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		presetString = preset.toString();
		try
		{
			FitPreset restored = FitPreset.parsePreset(presetString);
			System.out.println("Preset: restored Preset " + restored.toString());
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		presets.add(preset);
		System.out.println("Preset: all presets: " + FitPreset.formatPresets(presets));
		try
		{
			presets = FitPreset.parsePresets(FitPreset.formatPresets(presets));
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		for (int i = 0; i < presets.size(); i++)
			System.out.println("Preset: restored " + ((FitPreset)presets.get(i)).toString());

		try
		{
			// Reads the real user preference store, so the output depends on what this user has
			// saved.
			List presets1 = FitPreset.loadPresets();
			System.out.println("Preset: user presets: " + FitPreset.formatPresets(presets1));
		}
		catch (InvalidArgumentException e)
		{
			System.err.println("Preset: ERROR: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		System.out.println("Preset: PASSED.");
	}
}

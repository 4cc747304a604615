package com.velsavia.apps.fuzzy;

import java.text.ParseException;
import java.util.Locale;

/**
 * The relation between the intensity of the feature that is grown and that of the surrounding
 * tissue in one input image: the fuzzy affinity is widened for pixels on the side the relation
 * names. A list of relations, one per input image, is stored as comma-separated names.
 */
public enum IntensityRelation
{
	/** The feature may be brighter or darker than the surrounding tissue. */
	ANY("any"),
	/** The feature is brighter than the surrounding tissue. */
	BRIGHTER("brighter"),
	/** The feature is darker than the surrounding tissue. */
	DARKER("darker");

	/** The name shown to the user and stored. */
	private final String name;

	/**
	 * Creates a relation.
	 *
	 * @param name the name.
	 */
	IntensityRelation(final String name)
	{
		// This name, not the constant's name, is what parseArray matches and formatArray writes,
		// so the two round-trip.
		this.name = name;
	}

	/**
	 * Gives the name of the relation.
	 *
	 * @return the name.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}

	/**
	 * Parses a list of relations.
	 *
	 * @param text comma-separated names, such as "brighter,any".
	 * @return the relations, or null for an empty text (no relations).
	 * @throws ParseException if a name is not a relation.
	 */
	public static IntensityRelation[] parseArray(final String text) throws ParseException
	{
		// Blank text gives null rather than an empty array; formatArray turns null back into "".
		if (text == null || text.trim().isEmpty())
			return null;
		// split drops trailing empty strings, so "brighter," gives one name, but ",brighter"
		// starts with an empty name and fails.
		String[] names = text.split(",");
		IntensityRelation[] relations = new IntensityRelation[names.length];
		int offset = 0;
		for (int i = 0; i < names.length; i++)
		{
			// Case and surrounding spaces are ignored. Locale.ROOT keeps the lower-casing
			// independent of the default locale.
			String name = names[i].trim().toLowerCase(Locale.ROOT);
			for (IntensityRelation relation : values())
				if (relation.name.equals(name))
					relations[i] = relation;
			if (relations[i] == null)
				throw new ParseException("unknown intensity relation \"" + names[i].trim() + "\"", offset);
			// offset is where the next name starts in the text, counting its comma. For
			// "any,dark", the error offset is 4.
			offset += names[i].length() + 1;
		}
		return relations;
	}

	/**
	 * Parses a list of relations; the same as {@link #parseArray(String)}.
	 *
	 * @param text comma-separated names.
	 * @return the relations, or null for an empty text.
	 * @throws ParseException if a name is not a relation.
	 */
	public static IntensityRelation[] parse(final String text) throws ParseException
	{
		return parseArray(text);
	}

	/**
	 * Formats a list of relations as comma-separated names.
	 *
	 * @param relations the relations, or null.
	 * @return the text; empty for null.
	 */
	public static String formatArray(final IntensityRelation[] relations)
	{
		if (relations == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (IntensityRelation relation : relations)
		{
			// Every name is non-empty, so a non-empty builder means a name has already been
			// written.
			if (sb.length() > 0)
				sb.append(',');
			sb.append(relation.name);
		}
		return sb.toString();
	}

	/**
	 * Formats a list of relations; the same as {@link #formatArray(IntensityRelation[])}.
	 *
	 * @param relations the relations, or null.
	 * @return the text.
	 */
	public static String format(final IntensityRelation[] relations)
	{
		return formatArray(relations);
	}
}

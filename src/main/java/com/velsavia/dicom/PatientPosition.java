/*
 * Lists patient positions, each with a readable description, and maps a name to a constant
 * ignoring case. askPatientPosition lets the user pick one in a dialog and stores the choice in
 * user preferences for the next call. The dialog shows VALUES, which leaves out UNKNOWN, through
 * DESCRIPTIONS, an array filled in the static block so that index i of each array refers to the
 * same position.
 */
package com.velsavia.dicom;

import com.velsavia.util.CancelledException;

import java.awt.Component;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public enum PatientPosition
{
	UNKNOWN ("Unknown"),
	HFP ("Head-first, prone"),
	HFS ("Head-first, supine"),
	HFDR ("Head-first, decubitus right"),
	HFDL ("Head-first, decubitus left"),
	FFP ("Feet-first, prone"),
	FFS ("Feet-first, supine"),
	FFDR ("Feet-first, decubitus right"),
	FFDL ("feet-first, decubitus left");

	private static final PatientPosition[] VALUES =
		new PatientPosition[] { HFP, HFS, HFDR, HFDL, FFP, FFS, FFDR, FFDL };
	private static final String[] DESCRIPTIONS = new String[VALUES.length];
	static
	{
		int i = 0;
		for (PatientPosition pp : VALUES)
			DESCRIPTIONS[i++] = pp.description;
	}

	public static PatientPosition[] copyValues() { return values().clone(); }

	private final String description;

	PatientPosition(String description)
	{
		this.description = description;
	}

	/**
	 * Matches the constant name, not the description: "hfs" gives HFS. Null or no match gives
	 * UNKNOWN.
	 */
	public static PatientPosition fromName(String name)
	{
		if (name != null)
		{
			for (PatientPosition pp : PatientPosition.copyValues())
			{
				if (pp.name().compareToIgnoreCase(name) == 0)
					return pp;
			}
		}
		return UNKNOWN;
	}

	/** The same as {@link #fromName}. @param name the name. @return the position. */
	public static PatientPosition fromString(String name) { return fromName(name); }

	/** The same as {@link #fromName}. @param name the name. @return the position. */
	public static PatientPosition parse(String name) { return fromName(name); }

	static PatientPosition askPatientPosition(Component parentComponent)
		throws CancelledException
	{
		Preferences prefs = Preferences.userRoot().node("/com/velsavia/dicom");
		PatientPosition defaultPP = PatientPosition.DEFAULT_POSITION;

		// If the stored name maps to UNKNOWN, no VALUES entry equals it, and DESCRIPTIONS[0], the
		// HFP text, stays preselected.
		PatientPosition prefPatientPosition = PatientPosition.fromName(prefs.get(PREFERENCE_KEY, DEFAULT_POSITION.toString()));
		String defaultSelection = DESCRIPTIONS[0];
		int i = 0;
		for (PatientPosition pp : VALUES)
		{
			if (pp == prefPatientPosition)
				defaultSelection = DESCRIPTIONS[i];
			i++;
		}

		String value =
			(String)JOptionPane.showInputDialog(parentComponent,
			   "Please select the correct patient position:",
			   "Patient position could not be determined",
			   JOptionPane.QUESTION_MESSAGE,
			   null, // icon
			   DESCRIPTIONS,
			   defaultSelection);
		if (value == null)
			throw new CancelledException("patient position selection cancelled");
		PatientPosition pp = prefPatientPosition;
		// Maps the chosen text back by exact, case-sensitive match against each description. The
		// name is then saved so that fromName can read it later.
		for (PatientPosition p : VALUES)
		{
			if (p.description.compareTo(value) == 0)
				pp = p;
		}
		prefs.put(PREFERENCE_KEY, pp.toString());
		return pp;
	}

	private static final String PREFERENCE_KEY = "patientPosition";

	private static final PatientPosition DEFAULT_POSITION = HFS;

}

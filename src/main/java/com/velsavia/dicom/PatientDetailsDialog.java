package com.velsavia.dicom;

import com.velsavia.util.GridBagConstrainer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A dialog to get the patient details.
 *
 */
class PatientDetailsDialog extends JOptionPane
{

	/**
	 * The patient's family name.
	 */
	private final JTextField familyNameField = new JTextField(10);

	/**
	 * The patient's given name.
	 */
	private final JTextField givenNameField = new JTextField(10);

	/**
	 * The patient ID e.g. hospital ID.
	 */
	private final JTextField patientIdField = new JTextField(10);

	/**
	 * The patient birth date.
	 */
	private final DatePanel birthDateField = new DatePanel();

	/**
	 * Creates a new <code>PatientDetailsDialog</code>, setting the initial patient name, patient ID, and birth date, if provided.
	 * <p>
	 * If the birth date is not provided, it is left blank.
	 *
	 * @param patientName string describing the patient's original name, or null if none.
	 * @param patientId   string describing the patient's ID, or null if none.
	 * @param birthDate   the patient's birth date, or null if none.
	 */
	PatientDetailsDialog(final String patientName, final String patientId, final Date birthDate)
	{
		// The message given here is replaced by setMessage at the end of the constructor.
		super("Some patient details cannot bde determined: ",
			  JOptionPane.QUESTION_MESSAGE,
			  JOptionPane.OK_CANCEL_OPTION);

		// set the initial name, which might be null
		if (patientName != null)
		{
			// The name is split only at the first "^". Later components stay in the given name,
			// e.g. "FAMILY^GIVEN^MIDDLE" gives given name "GIVEN^MIDDLE".
			String inputName = patientName.trim();

			// inputName should be of format <FamilyName>^<GivenName>
			int uparrowIndex = inputName.indexOf("^");
			if (uparrowIndex < 0)
			{
				// no name separator - take string to be family name
				this.familyNameField.setText(inputName);
			}
			else
			{
				// split the name into two sections
				this.familyNameField.setText(inputName.substring(0, uparrowIndex));
				this.givenNameField.setText(inputName.substring(uparrowIndex + 1, inputName.length()));
			}
		}

		// set the initial patient ID if it is present
		if (patientId != null)
		{
			String inputId = patientId.trim();
			this.patientIdField.setText(inputId);
		}

		// set the birth date if it is present
		if (birthDate != null)
			this.birthDateField.setDate(birthDate);

		JLabel familyNameLabel;
		// The dialog does not enforce the required fields itself. Callers read the fields back
		// after it closes.
		familyNameLabel = new JLabel("Family name (required)");
		JLabel givenNameLabel = new JLabel("Given name");
		JPanel namePanel = new JPanel();
		namePanel.setLayout(new GridBagLayout());
		// RELATIVE places each component after the previous one in row 0, so label and field pairs
		// sit side by side in call order.
		GridBagConstrainer.constrain(namePanel,
									 familyNameLabel,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0,
									 0.0, 0, 4, 0, 2);
		GridBagConstrainer.constrain(namePanel,
									 this.familyNameField,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.EAST,
									 1.0,
									 0.0, 0, 0, 0, 2);
		GridBagConstrainer.constrain(namePanel,
									 givenNameLabel,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0,
									 0.0, 0, 4, 0, 2);
		GridBagConstrainer.constrain(namePanel,
									 this.givenNameField,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.EAST,
									 1.0,
									 0.0, 0, 0, 0, 2);

		JLabel patientIdLabel = new JLabel("Patient ID (required)");
		JPanel idPanel = new JPanel();
		idPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(idPanel,
									 patientIdLabel,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0,
									 0.0, 0, 4, 0, 2);
		GridBagConstrainer.constrain(idPanel,
									 this.patientIdField,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.EAST,
									 1.0,
									 0.0, 0, 0, 0, 2);

		JLabel birthLabel = new JLabel("Birth date (optional)");
		JPanel birthPanel = new JPanel();
		birthPanel.setLayout(new GridBagLayout());
		GridBagConstrainer.constrain(birthPanel,
									 birthLabel,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.NONE,
									 GridBagConstraints.EAST,
									 0.0,
									 0.0, 0, 4, 0, 2);
		GridBagConstrainer.constrain(birthPanel,
									 this.birthDateField,
									 GridBagConstraints.RELATIVE,
									 0,
									 1,
									 1,
									 GridBagConstraints.HORIZONTAL,
									 GridBagConstraints.EAST,
									 1.0,
									 0.0, 0, 0, 0, 2);

		// JOptionPane shows the array elements top to bottom: the string as text and the panels as
		// they are.
		this.setMessage(new Object[]{"Please enter the patient details: ", namePanel, idPanel, birthPanel});

	}

	/**
	 * Get the patient's name.
	 *
	 * @return a string describing the patient's name.
	 */
	public String getPatientName()
	{
		// The separator is always present, so an empty given name gives e.g. "FAMILY^". An empty
		// family name gives "^GIVEN".
		return this.familyNameField.getText().trim() + "^" + this.givenNameField.getText().trim();
	}

	/**
	 * Get the patient ID.
	 *
	 * @return a string describing the patient's ID, or an empty string.
	 */
	public String getPatientId()
	{
		// Blank or whitespace-only input gives an empty string, never null.
		return this.patientIdField.getText().trim();
	}

	/**
	 * Get the patient birth date.
	 *
	 * @return a Date describing the patient's birth date, or null if no date set.
	 * @throws DateFormatException if the date set does not have a valid format.
	 */
	public Date getBirthDate()
		throws DateFormatException
	{
		// Null only when all three date fields are empty. Partial input throws instead.
		return this.birthDateField.getDate();
	}
}

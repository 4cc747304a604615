package com.velsavia.imagetree;

import com.velsavia.dicom.BadVRException;
import com.velsavia.dicom.DicomDates;
import com.velsavia.dicom.DicomElement;
import com.velsavia.dicom.DicomObject;
import com.velsavia.dicom.DicomTag;
import com.velsavia.dicom.Uid;
import com.velsavia.loadableimage.InvalidImageException;

import java.text.DateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Class to hold Patient information.
 */

public class Patient extends TreeItem
{

	/**
	 * Anonymous patient name.
	 */
	public final static String anonymousName = "Anonymous";

	/**
	 * Anonymous patient ID.
	 */
	public final static String anonymousId = "Anonymous ID";

	/**
	 * Epoch date.
	 */
	public final static Date epoch = new Date(0L);

	/**
	 * Anonymous address.
	 */
	public final static String anonymousAddress = "Anonymous address";

	/**
	 * Anonymous institution.
	 */
	public final static String anonymousInstitution = "Anonymous institution";

	/**
	 * Anonymous department.
	 */
	public final static String anonymousDepartment = "Anonymous department";

	/**
	 * Anonymous station.
	 */
	public final static String anonymousStation = "Anon Station";

	/**
	 * Empty address.
	 */
	public final static String emptyAddress = "000-000-000-000";

	/**
	 * Patient name.
	 */
	private final String name;

	/**
	 * Patient ID.
	 */
	private final String patientId;

	/**
	 * Patient birth date.
	 */
	private final Date birthDate;

	/**
	 * Patient sex (e.g. male, female, ...)
	 */
	private final String sex;

	/**
	 * Study date.
	 */
	private final Date studyDate;

	/**
	 * Study name.
	 */
	private final String studyName;

	/**
	 * Study UID.
	 */
	private final Uid code;

	/**
	 * Construct a Patient object for a particular DICOM object.
	 *
	 * @param i the DicomObject.
	 */
	public Patient(DicomObject i)
	{
		// The same object serves for both the patient-level fields and the study-level fields.
		this(i, i);
	} // Constructor for DICOM object

	/**
	 * i supplies name, ID, birth date and sex. h supplies the study date, study name and study
	 * UID.
	 */
	Patient(DicomObject i, DicomObject h)
	{
		String name = null;
		String personId = null;
		Date birthDate = null;
		String sex = null;
		Date studyDate = null;
		String studyName = null;
		Uid studyCode = null;

		try
		{
			DicomElement nameElement = i.getElement(DicomTag.patientName);
			if (nameElement != null)
			{
				name = nameElement.getStringValue();
			}
			DicomElement idElement = i.getElement(DicomTag.patientId);
			if (idElement != null)
			{
				personId = idElement.getStringValue();
			}
			// get the date of birth - this may be missing
			try
			{
				// A date that cannot be built leaves birthDate null.
				birthDate = DicomDates.getDate(i, DicomTag.patientBirthDate, (DicomTag) null);
			}
			catch (NoSuchElementException e)
			{
				;
			}
			// A missing element gives "?" rather than null, so compareTo treats it as a known
			// value.
			DicomElement sexElement = i.getElement(DicomTag.patientSex);
			if (sexElement != null)
				sex = sexElement.getStringValue();
			else
				sex = "?";

			try
			{
				studyDate = DicomDates.getDate(h, DicomTag.studyDate, DicomTag.studyTime);
			}
			catch (NoSuchElementException e)
			{
				;
			}
			DicomElement studyNameElement = h.getElement(DicomTag.studyId);
			if (studyNameElement != null)
				studyName = studyNameElement.getStringValue();

			DicomElement studyCodeElement = h.getElement(DicomTag.studyInstanceUid);
			if (studyCodeElement != null)
				studyCode = studyCodeElement.getUidValue();
		}
		catch (BadVRException e)
		{
			// Unlike Series, a bad value representation makes construction fail outright.
			throw new InternalError(e.getMessage());
		}

		this.name = name;
		this.patientId = personId;
		this.birthDate = birthDate;
		this.sex = sex;
		this.studyDate = studyDate;
		this.studyName = studyName;
		this.code = studyCode;

	} // constructor

	/**
	 * Construct a Patient object for a particular MultiSliceImage.
	 *
	 * @param img the image.
	 */
	public Patient(LoadableImage2 img)
	{
		// Values are taken as returned. Only a failure to get the study UID is caught, giving
		// null.
		String name = img.getPatientName();
		String personId = img.getPatientID();
		Date birthDate = img.getPatientDoB();
		String sex = img.getPatientSex();
		Date studyDate = img.getStudyDate();
		String studyName = img.getStudyName();
		Uid code;
		try
		{
			code = img.getStudyInstanceUID();
		}
		catch (InvalidImageException e)
		{
			code = null;
		}

		this.name = name;
		this.patientId = personId;
		this.birthDate = birthDate;
		this.sex = sex;
		this.studyDate = studyDate;
		this.studyName = studyName;
		this.code = code;

	} // constructor for LoadableImage objects

	/**
	 * Copy constructor.
	 *
	 * @param that the TreeItem to copy.
	 */
	Patient(Patient that)
	{
		// Date objects are shared with the source, not cloned.
		this.name = that.name;
		this.patientId = that.patientId;
		this.birthDate = that.birthDate;
		this.sex = that.sex;
		this.studyDate = that.studyDate;
		this.studyName = that.studyName;
		this.code = that.code;
	} // copy constructor

	/**
	 * Test two Patient objects for equality.
	 *
	 * @param o object to compare with this one.
	 * @return true if the given object is a Patient, and it is the same as this one.
	 */
	@Override
	public boolean equals(Object o)
	{
		// just delegate the test to the compareTo method
		return this.compareTo(o) == 0;
	}

	/**
	 * Return the hash code of this Patient.
	 */
	@Override
	public int hashCode()
	{
		int hash = super.hashCode();

		if (this.name != null) hash += this.name.hashCode();
		if (this.patientId != null) hash += this.patientId.hashCode();
		if (this.birthDate != null) hash += this.birthDate.hashCode();
		if (this.sex != null) hash += this.sex.hashCode();
		if (this.code != null) hash += this.code.hashCode();
		if (this.studyDate != null) hash += this.studyDate.hashCode();
		if (this.studyName != null) hash += this.studyName.hashCode();

		return hash;
	}

	/**
	 * Compare this object to another object so as to be able to sort a list of TreeItem
	 * objects.
	 *
	 * @param o the object to be compared to this object.
	 * @return a negative value, zero, or a positive value depending on whether this object is less than,
	 *         equal to or greater than the given object.
	 */
	@Override
	public int compareTo(Object o)
	{
		// A Patient compares greater than any non-Patient, including null, so equals returns false
		// for those.
		if (!(o instanceof Patient))
			return 1;

		Patient p = (Patient) o;

		int comparison = 0;

		// deal with names
		if (this.name != null)
		{
			if (p.name != null)
				comparison = this.name.compareTo(p.name);
			else
				comparison = -1;
		}
		else if (p.name != null)
			comparison = 1;
		if (comparison != 0)
			return comparison;

		// deal with IDs
		if (this.patientId != null)
		{
			if (p.patientId != null)
				comparison = this.patientId.compareTo(p.patientId);
			else
				comparison = -1;
		}
		else if (p.patientId != null)
			comparison = 1;
		if (comparison != 0)
			return comparison;

		// deal with DoB
		if (this.birthDate != null)
		{
			if (p.birthDate != null)
				comparison = this.birthDate.compareTo(p.birthDate);
			else
				comparison = -1;
		}
		else if (p.birthDate != null)
			comparison = 1;
		if (comparison != 0)
			return comparison;

		// deal with patient sex
		if (this.sex != null)
		{
			if (p.sex != null)
				comparison = this.sex.compareTo(p.sex);
			else
				comparison = -1;
		}
		else if (p.sex != null)
			comparison = 1;
		if (comparison != 0)
			return comparison;

		// The study UID decides the order only when both study dates are present and differ. A UID
		// on this side only returns -1.
		if (this.code != null)
		{
			if (p.code == null)
				return -1;
			else
			{
				if (this.studyDate != null && p.studyDate != null)
				{
					if (this.studyDate.compareTo(p.studyDate) != 0)
						return this.code.compareTo(p.code);
				}
			}
		}
		else if (p.code != null)
			return 1;

		// deal with study dates
		if (this.studyDate != null)
		{
			if (p.studyDate != null)
				comparison = this.studyDate.compareTo(p.studyDate);
			else
				comparison = -1;
		}
		else if (p.studyDate != null)
			comparison = 1;
		if (comparison != 0)
			return comparison;

		// deal with studyNames
		if (this.studyName != null)
		{
			if (p.studyName != null)
				comparison = this.studyName.compareTo(p.studyName);
			else
				comparison = -1;
		}
		else if (p.studyName != null)
			comparison = 1;
		// Zero here means every compared field matched, and insertSorted merges such patients into
		// one node.
		return comparison;
	} // compareTo()

	/**
	 * Get the name of this patient.
	 *
	 * @return the name of this patient.
	 */
	public String getName()
	{
		return this.name;
	}

	/**
	 * Get the patient ID.
	 *
	 * @return the patient ID.
	 */
	public String getPatientId()
	{
		return this.patientId;
	}

	/**
	 * Get the patient's birth date.
	 *
	 * @return the patient's birth date.
	 */
	public Date getBirthDate()
	{
		return this.birthDate;
	}

	/**
	 * Get the patient's sex (e.g. 'male', 'female', ...).
	 *
	 * @return the patient's sex.
	 */
	public String getSex()
	{
		return this.sex;
	}

	/**
	 * Get the study date.
	 *
	 * @return the study date.
	 */
	public Date getStudyDate()
	{
		return this.studyDate;
	}

	/**
	 * Get the study date as text.
	 *
	 * @return the study date as text.
	 */
	public String getStudyDateText()
	{
		return DicomDates.toText(this.studyDate);
	}

	/**
	 * Get the study date in ISO format.
	 *
	 * @return the study date as ISO formatted text.
	 */
	public String getStudyDateIso()
	{
		return DicomDates.toIsoText(this.studyDate);
	}

	/**
	 * Get the study name.
	 *
	 * @return the study name.
	 */
	public String getStudyName()
	{
		return this.studyName;
	}

	/**
	 * Get the study UID.
	 *
	 * @return the study UID.
	 */
	public Uid getCode()
	{
		return code;
	}

	/**
	 * Return a key that uniquely labels a patient.
	 *
	 * @param anonymised flag set to return a key that does not contain patient details, and can therefore
	 *                   safely be used for anonymised datasets.
	 */
	@Override
	public String getKey(boolean anonymised)
	{
		StringBuilder b = new StringBuilder();
		if (anonymised)
			b.append("Anonymous"); // in case we are masking data.
		else if (this.name != null)
			b.append(this.name);
		else
			b.append("UnknownName");

		b.append("_");

		// handle personal ID
		if (!anonymised)
		{
			if (this.patientId != null)
				b.append(this.patientId);
			else
				b.append("UnknownID");
			b.append("_");
		}

		// handle studyNames
		if (this.studyName != null)
			b.append(this.studyName);
		else
			b.append("UnknownStudy");

		return b.toString();
	} // getKey()

	/**
	 * Return a String representation of the TreeItem.
	 */
	@Override
	public String toString()
	{
		String s = "Patient: ";
		if (this.name != null)
			s += this.name;
		else
			s += "Unknown";
		s += " ID: ";
		if (this.patientId != null)
			s += this.patientId;
		else
			s += "Unknown";

		s += " DoB: ";
		if (this.birthDate != null)
			s += DicomObject.DATE_FORMAT.format(this.birthDate);
		else
			s += "Unknown";

		s += " Sex: ";
		if (this.sex != null)
			s += this.sex;
		else
			s += "?";

		s += " Study: ";
		if (this.studyName != null)
			s += this.studyName;
		else
			s += "???";

		s += " Date: ";
		if (this.studyDate != null)
		{
			// A date format in the default locale is created on each call.
			DateFormat formatter = DateFormat.getDateInstance();
			s += formatter.format(this.studyDate);
		}

		return s;
	} // toString()

} // Patient class

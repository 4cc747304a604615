package com.velsavia.dicom;

import com.velsavia.platform.ExitCode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains static DICOM Unique Identifier strings, which are used to identify DICOM documents, SOP classes and other entities.
 */
public class Uid
{
	/**
	 * This is the dotted UID string, stored with trailing NULs and surrounding whitespace removed,
	 * and it is never reassigned.
	 */
	private final String value;			// the UID string
	/**
	 * This is text for display only; equals(), hashCode() and compareTo() never look at it.
	 */
	private final String description;	// a description of the UID

	/**
	 * Source of random numbers for new UIDs.
	 */
	private static final SecureRandom UID_RANDOM = new SecureRandom();

	/**
	 * Creates a UID from a new 128-bit random number.
	 */
	public Uid()
	{
		// The suffix is a non-negative 128-bit random number written in decimal, with no sign and
		// no leading zeros, so it has at most 39 digits and the whole UID stays within 64
		// characters. The result is the implementation root, a dot, then that decimal number.
		this( PRIVATE_ROOT + "." + new BigInteger( 128, UID_RANDOM ).toString(),
			"A UID" );	// the random number is always non-negative
	}	// default constructor


	/**
	 * The root DICOM OID (Object Identifier) - all DICOM UIDs start with this.
	 */
	private static final String ROOT_OID = "1.2.840.10008";

	/**
	 * Prefix for DICOM standard transfer syntax UIDs.
	 */
	private static final String TRANSFER_SYNTAX_PREFIX = "1.2.840.10008.1.2";

	/**
	 * Prefix for DICOM standard encapsulated pixel data type UIDs.
	 */
	private static final String JPEG_PREFIX = "1.2.840.10008.1.2.4";

	/**
	 * Prefix for DICOM standard storage class UIDs.
	 */
	private static final String STORAGE_PREFIX = "1.2.840.10008.5.1.4.1.1";

	/**
	 * Prefix for DICOM Patient Root Q/R SOP Class UIDs.
	 */
	private static final String PATIENT_ROOT_QR_PREFIX = "1.2.840.10008.5.1.4.1.2.1";

	/**
	 * Prefix for DICOM Study Root Q/R SOP Class UIDs.
	 */
	private static final String STUDY_ROOT_QR_PREFIX = "1.2.840.10008.5.1.4.1.2.2";

	/**
	 * Prefix for DICOM Patient Study Only Q/R SOP Class UIDs.
	 */
	private static final String PATIENT_STUDY_QR_PREFIX = "1.2.840.10008.5.1.4.1.2.3";

	/**
	 * Root Device OID.
	 */
	private static final String DICOM_DEVICE_ROOT = "1.2.840.10008.15.0";


	/**
	 * Prefix for General Electric private UIDs.
	 */
	private static final String GEMS_ROOT = "1.2.840.113619";

	/**
	 * Prefix for Philips Medical Systems private UIDs.
	 */
	private static final String PHILIPS_ROOT = "1.3.46.670589";

	/**
	 * Prefix for this software's private UIDs.
	 */
	public static final String PRIVATE_ROOT = "1.2.826.4308531";


	/**
	 * Gets a class reference for the UID of the given value.
	 * @param value the value to find.
	 * @param description a description of the UID for display.
	 * @return the Uid.
	 */
	public static Uid of( String value, String description )
	{

		// first remove any NUL terminations
		int len = value.length();
		// Trailing NUL characters are stripped before the comparison, so a value padded to an even
		// length still matches its constant. For example, "1.2.840.10008.1.2\0" matches
		// IMPLICIT_VR_LITTLE_ENDIAN. An empty or all-NUL value ends the loop at length zero.
		while ( len > 0 && value.charAt( len - 1 ) == '\0' )
		{
			value = value.substring( 0, len - 1 );
			len = value.length();
		}

		// The lookup scans every static Uid-typed field declared in this class and returns the
		// shared constant whose value matches exactly. The caller can then compare known UIDs with
		// == as well as equals(). When a constant matches, the description argument is ignored and
		// the constant's own description is kept.
		for ( Field field : Uid.class.getDeclaredFields() )
		{
			if ( field.getType().equals( Uid.class ) && Modifier.isStatic( field.getModifiers() ) )
			{
				try
				{
					// The field is static, so the instance argument to get() is null.
					Uid uid = ( Uid ) field.get( null );
					// This comparison uses String.equals on the NUL-stripped value without
					// trimming. A value with surrounding spaces therefore finds no constant and
					// falls through to a new Uid, which is trimmed.
					if ( value.equals( uid.value ) )
						return uid;
				}
				catch ( IllegalAccessException ex )
				{
					// ignore
				}
			}
		}
		// When nothing matches, a new Uid is built on every call and nothing is cached. Two calls
		// with the same unknown value return distinct objects that are still equal under equals().
		return new Uid( value, description );
	} // of()


	// constructors


	/**
	 * Generates a Uid from a String.
	 * @param value the value.
	 * @param description the description.
	 */
	private Uid( String value, String description )
	{
		// first remove any NUL terminations or white space
		int len = value.length();
		// NULs are removed first and whitespace second. For example, "1.2.3 \0" becomes "1.2.3 "
		// and then "1.2.3". Only trailing NULs are removed here; trim() removes leading and
		// trailing characters up to and including the space character.
		while ( len > 0 && value.charAt( len - 1 ) == '\0' )
		{
			value = value.substring( 0, len - 1 );
			len = value.length();
		}
		// Every instance holds a trimmed value. The trims repeated in equals(), compareTo() and
		// hashCode() therefore see a string that is already trimmed.
		this.value = value.trim();
		this.description = description;
	} // Uid()


	/**
	 * Returns the String representation of this Uid.
	 * @return The String representation of this Uid.
	 */
	@Override
	public String toString()
	{
		return this.value;
	} // toString()


	/**
	 * Gets a short description of this Uid.
	 * @return the description
	 */
	public String getDescription()
	{
		return this.description;
	} // getDescription()


	/**
	 * Compares two Uids by their trimmed values, in reverse order: the other Uid's value is compared with this one's.
	 * @param uid the other Uid.
	 * @return integer 0 if they are the same, negative if uid's value sorts before this Uid's value, positive if after.
	 */
	public int compareTo( Uid uid )
	{
		// The argument is compared with this object, the reverse of the usual order. With this =
		// "1.2" and uid = "1.3" the result is positive, so a sort that uses this method puts
		// values in descending string order. The comparison is by characters, not by the numbers
		// in each component, so "1.10" sorts next to "1.1" rather than after "1.9".
		return uid.value.trim().compareTo( this.value.trim() );
	} // compareTo()


	/**
	 * Tests if two Uids are equal, ignoring any leading or trailing whitespace.
	 * @param obj second Uid.
	 * @return boolean true if they are equal, false otherwise.
	 */
	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null || !( obj instanceof Uid ) )
			return false;

		// Equality depends only on the trimmed value string, not on identity or description. Two
		// Uids built from "1.2" and " 1.2 " are equal.
		return ( ( Uid ) obj ).value.trim().compareTo( this.value.trim() ) == 0;
	} // equals()


	/**
	 * Generates a hash code for the object.
	 * The hash code is essentially the sum of the character ints.
	 * @return int hash code.
	 */
	@Override
	public int hashCode()
	{
		// the hash code is essentially the sum of the character ints
		int sum = 0;
		// The hash is the sum of the character codes, so equal values always give equal hashes, as
		// equals() requires. For example, "1.2" gives 49 + 46 + 50 = 145. Values that are
		// permutations of each other, such as "1.2" and "2.1", collide. The loop bound uses the
		// trimmed length, which is the same as the stored length because the constructor already
		// trimmed the value.
		for ( int i = 0; i < this.value.trim().length(); i++ )
			sum += this.value.charAt( i );
		return sum;
	} // hashCode()


	/**
	 * Tests whether this Uid is an encapsulated Transfer Syntax.
	 * @return boolean true if the Uid is an encapsulated Transfer Syntax, false otherwise.
	 */
	public boolean isEncapsulated()
	{
		// This is a plain text prefix test against the JPEG prefix. Every constant built from that
		// prefix matches, including MPEG2_MAIN_PROFILE and the JPIP syntaxes, not only JPEG ones;
		// RLE_LOSSLESS is tested on its own.
		if ( this.equals( RLE_LOSSLESS ) )
			return true;
		int prefixLength = JPEG_PREFIX.length();
		// The length check guards the substring call, which would throw
		// StringIndexOutOfBoundsException for a value shorter than the prefix. A value exactly
		// equal to the prefix counts as encapsulated.
		if ( prefixLength <= this.value.length() )
		{
			String substr = this.value.substring( 0, prefixLength );
			return substr != null && substr.compareTo( JPEG_PREFIX ) == 0;
		}
		else // our value isn't long enough
			return false;
	} // isEncapsulated()


	/**
	 * Tests whether this Uid is an encapsulated Transfer Syntax and is run length encoding.
	 * @return boolean true if the Uid is an encapsulated Transfer Syntax and it is run length encoding, false otherwise.
	 */
	public boolean isRunLengthEncoded()
	{
		// Only the single RLE Lossless transfer syntax qualifies, and the test goes through
		// equals(), so a Uid holding the same value but not the shared constant still matches.
		return this.equals( RLE_LOSSLESS );
	} // isRunLengthEncoded()


	/**
	 * Tests whether this Uid is an Explicit VR Transfer Syntax.
	 * @return boolean true if the Uid is an Explicit VR Transfer Syntax, false otherwise.
	 */
	public boolean isExplicitVr()
	{
		// The deflated and encapsulated syntaxes are explicit VR little endian too.
		return this.equals( EXPLICIT_VR_LITTLE_ENDIAN ) || this.equals( EXPLICIT_VR_BIG_ENDIAN ) ||
			this.equals( DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN ) || this.isEncapsulated();
	} // isExplicitVr()


	/**
	 * Tests whether this Uid is an Implicit VR Transfer Syntax.
	 * @return boolean true if the Uid is an Implicit VR Transfer Syntax, false otherwise.
	 */
	public boolean isImplicitVr()
	{
		// This is the exact complement of isExplicitVr(). Any Uid that is not an explicit VR
		// syntax returns true, including UIDs that are not transfer syntaxes at all.
		return !this.isExplicitVr();
	} // isImplicitVr()


	/**
	 * Tests whether this Uid is a Transfer Syntax UID.
	 * @return boolean true if the Uid is a Transfer Syntax  UID, false otherwise.
	 */
	public boolean isTransferSyntax()
	{
		// The test is a prefix match with <=, so IMPLICIT_VR_LITTLE_ENDIAN, whose value equals the
		// prefix exactly, counts as a transfer syntax. isStorage() uses a strict > instead, so the
		// bare storage prefix itself is not treated as storage.
		int prefixLength = TRANSFER_SYNTAX_PREFIX.length();
		if ( prefixLength <= this.value.length() )
		{
			String substr = this.value.substring( 0, prefixLength );
			return substr != null && substr.compareTo( TRANSFER_SYNTAX_PREFIX ) == 0;
		}
		else // our value isn't long enough
			return false;
	} // isTransferSyntax()


	/**
	 * Gets the ByteOrder for this Transfer Syntax Uid.
	 * @return the ByteOrder for this Transfer Syntax Uid.
	 */
	public ByteOrder getByteOrder()
	{
		ByteOrder byteOrder = null;
		// The little-endian syntaxes, deflated and encapsulated ones included, give LITTLE_ENDIAN.
		// Every other value falls through to BIG_ENDIAN, including UIDs that are not transfer
		// syntaxes. The method never returns null.
		if ( this.equals( EXPLICIT_VR_LITTLE_ENDIAN ) || this.equals( IMPLICIT_VR_LITTLE_ENDIAN ) ||
			 this.equals( DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN ) || this.isEncapsulated() )
			byteOrder = ByteOrder.LITTLE_ENDIAN;
		else
			byteOrder = ByteOrder.BIG_ENDIAN;

		// The initial null is always overwritten by one of the two branches.
		return byteOrder;

	} // getByteOrder()


	/**
	 * Tests whether this Uid is a storage Uid.
	 * @return boolean true if the Uid is a storage Uid, false otherwise.
	 */
	public boolean isStorage()
	{
		// we can find this out from the Uid value
		// storage Uids should start with STORAGE_PREFIX
		return ( this.value.length() > STORAGE_PREFIX.length() &&
				( this.value.substring( 0, STORAGE_PREFIX.length() ).compareTo( STORAGE_PREFIX ) == 0 ) )
				|| this.equals( SIEMENS_CSA_NON_IMAGE_STORAGE ); // this doesn't begin with 1.2.840.10008.5.1.4.1.1
	} // isStorage()


	/**
	 * Tests whether this Uid is a Patient Root Q/R SOP Class Uid
	 * @return boolean true if the Uid is a Patient Root Q/R SOP Class Uid, false otherwise.
	 */
	public boolean isPatientRootQr()
	{
		// we can find this out from the Uid value
		// Patient Root Q/R Uids should start with PATIENT_ROOT_QR_PREFIX
		return ( this.value.length() > PATIENT_ROOT_QR_PREFIX.length() &&
				( this.value.substring( 0, PATIENT_ROOT_QR_PREFIX.length() ).compareTo( PATIENT_ROOT_QR_PREFIX ) == 0 ) );
	} // isPatientRootQr()


	/**
	 * Gets the equivalent DICOM modality type.
	 * @return the modality of the UID.
	 */
	public Modality getModality()
	{
		// The tests run in order and the first match wins. Several groups map to the same
		// Modality; for example, CR and the digital X-ray classes both give COMPUTED_RADIOGRAPHY,
		// and all MR classes give MAGNETIC_RESONANCE. Any UID not listed, including transfer
		// syntaxes and non-storage classes, falls through to Modality.OTHER, so the result is
		// never null. A new storage class needs its own branch here or it will report OTHER.
		if ( this.equals( COMPUTED_RADIOGRAPHY_STORAGE ) )
			return Modality.COMPUTED_RADIOGRAPHY;

		else if ( this.equals( DIGITAL_XRAY_PRESENTATION_STORAGE ) || this.equals( DIGITAL_XRAY_PROCESSING_STORAGE ) )
			return Modality.COMPUTED_RADIOGRAPHY;

		else if ( this.equals( DIGITAL_MAMMOGRAPHY_PRESENTATION_STORAGE ) || this.equals( DIGITAL_MAMMOGRAPHY_PROCESSING_STORAGE ) )
			return Modality.MAMMOGRAPHY;

		else if ( this.equals( DIGITAL_INTRAORAL_PRESENTATION_STORAGE ) || this.equals( DIGITAL_INTRAORAL_PROCESSING_STORAGE ) )
			return Modality.INTRA_ORAL_RADIOGRAPHY;

		else if ( this.equals( CT_STORAGE ) || this.equals( ENHANCED_CT_STORAGE ) )
			return Modality.COMPUTERISED_TOMOGRAPHY;

		else if ( this.equals( ULTRASOUND_MULTIFRAME_STORAGE_RETIRED ) || this.equals( ULTRASOUND_MULTIFRAME_STORAGE )
				|| this.equals( ULTRASOUND_STORAGE_RETIRED ) || this.equals( ULTRASOUND_STORAGE ) )
			return Modality.ULTRASOUND;

		else if ( this.equals( MR_STORAGE ) || this.equals( ENHANCED_MR_STORAGE ) )
			return Modality.MAGNETIC_RESONANCE;

		else if ( this.equals( MR_SPECTROSCOPY_STORAGE ) )
			return Modality.MAGNETIC_RESONANCE;

		else if ( this.equals( NUCLEAR_MEDICINE_STORAGE ) || this.equals( NM_STORAGE ) )
			return Modality.NUCLEAR_MEDICINE;

		else if ( this.equals( SECONDARY_CAPTURE_STORAGE ) || this.equals( MULTIFRAME_SINGLE_BIT_SC_STORAGE )
				|| this.equals( MULTIFRAME_GRAYSCALE_BYTE_SC_STORAGE )
				|| this.equals( MULTIFRAME_GRAYSCALE_WORD_SC_STORAGE ) || this.equals( MULTIFRAME_TRUE_COLOR_SC_STORAGE ) )
			return Modality.SECONDARY_CAPTUE_RET;    // includes Multiframe SC images

		else if ( this.equals( STANDALONE_OVERLAY_STORAGE ) )
			return Modality.OTHER;        //  Standalone overlay

		else if ( this.equals( STANDALONE_CURVE_STORAGE ) )
			return Modality.OTHER;        //  Standalone curve

		else if ( this.equals( WAVEFORM_STORAGE ) )
			return Modality.HAEMODYNAMIC_WAVEFORM;   // Waveform Storage

		else if ( this.equals( TWELVE_LEAD_ECG_WAVEFORM_STORAGE ) || this.equals( GENERAL_ECG_WAVEFORM_STORAGE )
				|| this.equals( AMBULATORY_ECG_WAVEFORM_STORAGE ) )
			return Modality.ELECTROCARDIOGRAPHY;    // 12-lead ECG, General ECG, Ambulatory ECG

		else if ( this.equals( HEMODYNAMIC_WAVEFORM_STORAGE ) )
			return Modality.HAEMODYNAMIC_WAVEFORM;   // Hemodynamic Waveform

		else if ( this.equals( CARDIAC_EP_WAVEFORM_STORAGE ) )
			return Modality.CARDIAC_ELECTROPHYSIOLOGY;   // Cardiac Electrophysiology Waveform Storage SOP Class

		else if ( this.equals( BASIC_AUDIO_WAVEFORM_STORAGE ) )
			return Modality.AUDIO;                   // Basic Audio Waveform Storage SOP Class

		else if ( this.equals( STANDALONE_MODALITY_LUT_STORAGE ) || this.equals( STANDALONE_VOI_LUT_STORAGE ) )
			return Modality.OTHER;                   // Stand Alone Modality LUT and VOI LUT

		else if ( this.equals( GRAYSCALE_SOFT_COPY_PRESENTATION_STATE ) || this.equals( COLOR_SOFT_COPY_PRESENTATION_STATE )
				|| this.equals( PSEUDOCOLOR_SOFT_COPY_PRESENTATION_STATE ) || this.equals( BLENDING_SOFT_COPY_PRESENTATION_STATE ) )
			return Modality.OTHER;                   // Presentation states
		else if ( this.equals( XRAY_ANGIO_STORAGE ) || this.equals( ENHANCED_XRAY_ANGIO_STORAGE )
				|| this.equals( XRAY_ANGIO_BIPLANE_STORAGE ) )
			return Modality.X_RAY_ANGIOGRAPHY;

		else if ( this.equals( XRAY_FLUORO_STORAGE ) || this.equals( ENHANCED_XRAY_FLUORO_STORAGE ) )
			return Modality.RADIO_FLUOROSCOPY;               // X-ray Fluoros

		else if ( this.equals( RAW_DATA_STORAGE ) )
			return Modality.OTHER;                           // Raw Data Storage

		else if ( this.equals( SPATIAL_REGISTRATION_STORAGE ) || this.equals( SPATIAL_FIDUCIALS_STORAGE )
				|| this.equals( DEFORMABLE_SPATIAL_REGISTRATION_STORAGE ) )
			return Modality.REGISTRATION;                    // Spatial Registration, Fiducials & Def. Spatial Registration

		else if ( this.equals( SEGMENTATION_STORAGE ) )
			return Modality.SEGMENTATION;             // Segmentation Storage

		else if ( this.equals( REAL_WORLD_VALUE_MAPPING ) )
			return Modality.OTHER;                           // Real World Value Mapping

		else if ( this.equals( VL_IMAGE_STORAGE_RETIRED ) || this.equals( VL_ENDOSCOPIC_IMAGE_STORAGE )
				|| this.equals( VL_MULTIFRAME_IMAGE_STORAGE_RETIRED ) )
			return Modality.ENDOSCOPY;

		else if ( this.equals( VL_MICROSCOPIC_IMAGE_STORAGE ) || this.equals( VL_SLIDE_COORDINATES_MICROSCOPIC_STORAGE ) )
			return Modality.GENERAL_MICROSCOPY;               // VL Microscopic & Slide-Coords Microscopic

		else if ( this.equals( VL_PHOTOGRAPHIC_IMAGE_STORAGE ) )
			return Modality.EXTERNAL_CAMERA_PHOTOGRAPHY;

		else if ( this.equals( VIDEO_PHOTOGRAPHIC_IMAGE_STORAGE ) )
			return Modality.EXTERNAL_CAMERA_PHOTOGRAPHY;

		else if ( this.equals( OPHTHALMIC_PHOTOGRAPHY_8BIT_STORAGE ) || this.equals( OPHTHALMIC_PHOTOGRAPHY_16BIT_STORAGE ) )
			return Modality.OPTHALMIC_PHOTOGRAPHY;

		else if ( this.equals( STEREOMETRIC_RELATIONSHIP_STORAGE ) )
			return Modality.STEREOMETRIC_RELATIONSHIP;

		else if ( this.equals( BASIC_TEXT_SR ) )
			return Modality.OTHER;                           // Basic Text SR

		else if ( this.equals( ENHANCED_SR ) || this.equals( COMPREHENSIVE_SR ) )
			return Modality.OTHER;

		else if ( this.equals( PROCEDURE_LOG_STORAGE ) )
			return Modality.OTHER;                           // Procedure Log Storage

		else if ( this.equals( MAMMOGRAPHY_CAD_SR ) )
			return Modality.OTHER;  // Mammography CAD SR

		else if ( this.equals( KEY_OBJECT_SELECTION_DOCUMENT ) )
			return Modality.OTHER;       // Key Object Selection Document

		else if ( this.equals( CHEST_CAD_SR ) )
			return Modality.OTHER;                           // Chest CAD SR

		else if ( this.equals( XRAY_RADIATION_DOSE_SR ) )
			return Modality.OTHER;                           // X-Ray Radiation Dose SR

		else if ( this.equals( ENCAPSULATED_PDF_STORAGE ) )
			return Modality.OTHER;                           // Encapsulated PDF Storage

		else if ( this.equals( PET_IMAGE_STORAGE ) )
			return Modality.POSITRON_EMISSION_TOMOGRAPHY;    // Positron Emission Tomography Image Storage

		else if ( this.equals( STANDALONE_PET_CURVE_STORAGE_RETIRED ) )
			return Modality.POSITRON_EMISSION_TOMOGRAPHY;    // Stand Alone PET Curve Storage (retired)

		else if ( this.equals( RT_IMAGE_STORAGE ) )
			return Modality.RADIOTHERAPY_IMAGE;           // RT Image Storage

		else if ( this.equals( RT_DOSE_STORAGE ) )
			return Modality.RADIOTHERAPY_DOSE;              // RT Dose Storage

		else if ( this.equals( RT_STRUCTURE_SET_STORAGE ) )
			return Modality.RADIOTHERAPY_STRUCTURE_SET;     //  RT Structure Set Storage

		else if ( this.equals( RT_PLAN_STORAGE ) || this.equals( RT_ION_PLAN_STORAGE ) )      // RT Plan Storage & Ion Plan Storage
			return Modality.RADIOTHERAPY_PLAN;

		else if ( this.equals( RT_BEAMS_TREATMENT_RECORD_STORAGE ) || this.equals( RT_BRACHY_TREATMENT_RECORD_STORAGE )
				|| this.equals( RT_TREATMENT_SUMMARY_RECORD_STORAGE ) || this.equals( RT_ION_BEAMS_TREATMENT_RECORD_STORAGE ) )
			// BEAMS_TREATMENT_RECORD_STORAGE, BRACHY_TREATMENT_RECORD_STORAGE, TREATMENT_SUMMARY_RECORD_STORAGE
			// Ion Beams Treatment Record Storage
			return Modality.RADIOTHERAPY_RECORD;

		else if ( this.equals( SIEMENS_CSA_NON_IMAGE_STORAGE ) )
			return Modality.OTHER;       // Siemens CSA Non-Image Storage

		else
			return Modality.OTHER;

	} // getModality()


	/**
	 * The manufacturer is decided by a plain text prefix of the value, tested in a fixed order:
	 * GEMS, then Philips, then this software's private root, with DICOM as the default for
	 * everything else. A match is textual only, with no check for a following dot. A null uid
	 * throws NullPointerException when its value is read.
	 */
	static DictionaryKind getManufacturer( Uid uid )
	{
		// Each block checks the length first so that substring() cannot run past the end of a
		// value shorter than the prefix being tested.
		int prefixLength = GEMS_ROOT.length();
		if ( prefixLength <= uid.value.length() )
		{
			String substr = uid.value.substring( 0, prefixLength );
			if ( substr != null && substr.compareTo( GEMS_ROOT ) == 0 )
				return DictionaryKind.GEMS;
		}

		prefixLength = PHILIPS_ROOT.length();
		if ( prefixLength <= uid.value.length() )
		{
			String substr = uid.value.substring( 0, prefixLength );
			if ( substr != null && substr.compareTo( PHILIPS_ROOT ) == 0 )
				return DictionaryKind.PHILIPS;
		}

		prefixLength = PRIVATE_ROOT.length();
		if ( prefixLength <= uid.value.length() )
		{
			String substr = uid.value.substring( 0, prefixLength );
			if ( substr != null && substr.compareTo( PRIVATE_ROOT ) == 0 )
				return DictionaryKind.VELSAVIA;
		}

		// Standard UIDs and any other vendor's UIDs, such as the Siemens storage class, all land
		// here.
		return DictionaryKind.DICOM;

	} // getManufacturer()


	/**
	 * The Uid for DICOM verification SOP Class.
	 */
	public static final Uid VERIFICATION_SOP_CLASS = new Uid( ROOT_OID + ".1.1", "DICOM Verification SOP Class" );


	// Transfer Syntax UIDs


	/**
	 * The Uid for a DICOM Implicit VR Little Endian transfer syntax.
	 */
	public static final Uid IMPLICIT_VR_LITTLE_ENDIAN = new Uid( ROOT_OID + ".1.2", "Implicit VR Little Endian transfer syntax" );


	/**
	 * The Uid for a DICOM Explicit VR Little Endian transfer syntax.
	 */
	public static final Uid EXPLICIT_VR_LITTLE_ENDIAN = new Uid( ROOT_OID + ".1.2.1", "Explicit VR Little Endian transfer syntax" );


	/**
	 * The Uid for a DICOM Deflated Explicit VR Little Endian transfer syntax.
	 */
	public static final Uid DEFLATED_EXPLICIT_VR_LITTLE_ENDIAN = new Uid( ROOT_OID + ".1.2.1.99", "Deflated Explicit VR Little Endian transfer syntax" );


	/**
	 * The Uid for a DICOM Explicit VR Big Endian transfer syntax.
	 */
	public static final Uid EXPLICIT_VR_BIG_ENDIAN = new Uid( ROOT_OID + ".1.2.2", "Explicit VR Big Endian transfer syntax" );


	/**
	 * The Uid for a DICOM JPEG Baseline Process 1 transfer syntax.
	 */
	public static final Uid JPEG_BASELINE = new Uid( JPEG_PREFIX + ".50", "JPEG Baseline Process 1" );


	/**
	 * The Uid for a DICOM JPEG Extended Processes 2 and 4 transfer syntax.
	 */
	public static final Uid JPEG_EXTENDED_2_4 = new Uid( JPEG_PREFIX + ".51", "JPEG Extended Processes 2 and 4" );


	/**
	 * The Uid for a DICOM JPEG Extended Processes 3 and 5 transfer syntax.
	 */
	public static final Uid JPEG_EXTENDED_3_5 = new Uid( JPEG_PREFIX + ".52", "JPEG Extended Processes 3 and 5 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Spectral Proc 6 and 8 transfer syntax.
	 */
	public static final Uid JPEG_SPECTRAL_6_8 = new Uid( JPEG_PREFIX + ".53", "JPEG Spectral Processes 6 and 8 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Spectral Proc 7 and 9 transfer syntax.
	 */
	public static final Uid JPEG_SPECTRAL_7_9 = new Uid( JPEG_PREFIX + ".54", "JPEG Spectral Processes 7 and 9 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Full Progression Proc 10 and 12 transfer syntax.
	 */
	public static final Uid JPEG_FULL_PROGRESS_10_12 = new Uid( JPEG_PREFIX + ".55", "JPEG Full Progress Processes 10 and 12 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Full Progression Proc 11 and 13 transfer syntax.
	 */
	public static final Uid JPEG_FULL_PROGRESS_11_13 = new Uid( JPEG_PREFIX + ".56", "JPEG Full Progress Processes 11 and 13 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Lossless Proc 14 transfer syntax.
	 */
	public static final Uid JPEG_LOSSLESS_14 = new Uid( JPEG_PREFIX + ".57", "JPEG Lossless Processes 14" );


	/**
	 * The Uid for a DICOM JPEG Lossless Proc 15 transfer syntax.
	 */
	public static final Uid JPEG_LOSSLESS_15 = new Uid( JPEG_PREFIX + ".58", "JPEG Lossless Processes 15 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Extended Proc 16 and 18 transfer syntax.
	 */
	public static final Uid JPEG_EXTENDED_16_18 = new Uid( JPEG_PREFIX + ".59", "JPEG Extended PROC 16 and 18 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Extended Proc 17 and 19 transfer syntax.
	 */
	public static final Uid JPEG_EXTENDED_17_19 = new Uid( JPEG_PREFIX + ".60", "JPEG Extended Processes 17 and 19 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Spectral Proc 20 and 22 transfer syntax.
	 */
	public static final Uid JPEG_SPECTRAL_20_22 = new Uid( JPEG_PREFIX + ".61", "JPEG Spectral Processes 20 and 22 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Spectral Proc 21 and 23 transfer syntax.
	 */
	public static final Uid JPEG_SPECTRAL_21_23 = new Uid( JPEG_PREFIX + ".62", "JPEG Spectral Processes 21 and 23 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Full Progress Proc 24 and 26 transfer syntax.
	 */
	public static final Uid JPEG_FULL_PROGRESS_24_26 = new Uid( JPEG_PREFIX + ".63", "JPEG Full Progress Processes 24 and 26 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Full Progress Proc 25 and 27 transfer syntax.
	 */
	public static final Uid JPEG_FULL_PROGRESS_25_27 = new Uid( JPEG_PREFIX + ".64", "JPEG Full Progress Processes 25 and 27 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Lossless Proc 28 transfer syntax.
	 */
	public static final Uid JPEG_LOSSLESS_28 = new Uid( JPEG_PREFIX + ".65", "JPEG Lossless Process 28 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Lossless Proc 29 transfer syntax.
	 */
	public static final Uid JPEG_LOSSLESS_29 = new Uid( JPEG_PREFIX + ".66", "JPEG Lossless Process 29 (RETIRED)" );


	/**
	 * The Uid for a DICOM JPEG Lossless Process First Order Predict transfer syntax.
	 */
	public static final Uid JPEG_LOSSLESS_FIRST_ORDER = new Uid( JPEG_PREFIX + ".70", "JPEG Lossless Process First Order Predict" );


	/**
	 * The Uid for a DICOM JPEG-LS Lossless transfer syntax.
	 */
	public static final Uid JPEG_LS_LOSSLESS = new Uid( JPEG_PREFIX + ".80", "JPEG-LS Lossless" );


	/**
	 * The Uid for a DICOM JPEG-LS Near-Lossless transfer syntax.
	 */
	public static final Uid JPEG_LS_NEAR_LOSSLESS = new Uid( JPEG_PREFIX + ".81", "JPEG-LS Near-Lossless" );


	/**
	 * The Uid for a DICOM JPEG 2000 Lossless transfer syntax.
	 */
	public static final Uid JPEG_2000_LOSSLESS = new Uid( JPEG_PREFIX + ".90", "JPEG 2000 Lossless" );


	/**
	 * The Uid for a DICOM JPEG 2000 Multicomponent Lossless only transfer syntax.
	 */
	public static final Uid JPEG_2000_MULTI_COMPONENT_LOSSLESS = new Uid( JPEG_PREFIX + ".91", "JPEG 2000 Part 2 Multi-Component (Lossless Only)" );


	/**
	 * The Uid for a DICOM JPEG 2000 Multicomponent transfer syntax.
	 */
	public static final Uid JPEG_2000_MULTI_COMPONENT = new Uid( JPEG_PREFIX + ".92", "JPEG 2000 Part 2 Multi-Component" );


	/**
	 * The Uid for a DICOM JPIP Referenced transfer syntax.
	 */
	public static final Uid JPIP_REFERENCED = new Uid( JPEG_PREFIX + ".94", "JPIP Referenced" );


	/**
	 * The Uid for a DICOM JPIP Referenced Deflate transfer syntax.
	 */
	public static final Uid JPIP_REFERENCED_DEFLATE = new Uid( JPEG_PREFIX + ".95", "JPIP Referenced Deflate" );


	/**
	 * The Uid for a DICOM MPEG2 transfer syntax.
	 */
	public static final Uid MPEG2_MAIN_PROFILE = new Uid( JPEG_PREFIX + ".100", "MPEG2 Main Profile @ Main Level" );


	/**
	 * The Uid for a DICOM RLE lossless transfer syntax.
	 */
	public static final Uid RLE_LOSSLESS = new Uid( TRANSFER_SYNTAX_PREFIX + ".5", "Run Length Encoded Lossless" );


	/**
	 * The Uid for a DICOM RFC 2557 MIME encapsulation transfer syntax.
	 */
	public static final Uid RFC2557_MIME_ENCAPSULATION = new Uid( TRANSFER_SYNTAX_PREFIX + ".6.1", "RFC 2557 MIME Encapsulation" );


	// File Meta Information Storage UIDs


	/**
	 * The Uid for a DICOM Media Storage Directory Storage.
	 */
	public static final Uid MEDIA_STORAGE_DIRECTORY_STORAGE = new Uid( ROOT_OID + ".1.3.10", "Media Storage Directory Storage SOP Class" );


	// Talairach and SPM2 frames of reference

	public static final Uid TALAIRACH_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.1", "Talairach Brain Atlas Frame of Reference" );
	/**
	 * The SPM2 frames of reference are consecutive arcs under the same branch as the Talairach
	 * frame, numbered 2 to 18. Their values must stay unique, because of() returns the first
	 * static field whose value matches.
	 */
	public static final Uid SPM2_T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.2", "SPM2 T1 Frame of Reference" );
	public static final Uid SPM2_T2_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.3", "SPM2 T2 Frame of Reference" );
	public static final Uid SPM2_PD_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.4", "SPM2 PD Frame of Reference" );
	public static final Uid SPM2_EPI_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.5", "SPM2 EPI Frame of Reference" );
	public static final Uid SPM2_FIL_T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.6", "SPM2 FIL T1 Frame of Reference" );
	public static final Uid SPM2_PET_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.7", "SPM2 PET Frame of Reference" );
	public static final Uid SPM2_TRANSM_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.8", "SPM2 TRANSM Frame of Reference" );
	public static final Uid SPM2_SPECT_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.9", "SPM2 SPECT Frame of Reference" );
	public static final Uid SPM2_GRAY_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.10", "SPM2 GRAY Frame of Reference" );
	public static final Uid SPM2_WHITE_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.11", "SPM2 WHITE Frame of Reference" );
	public static final Uid SPM2_CSF_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.12", "SPM2 CSF Frame of Reference" );
	public static final Uid SPM2_BRAINMASK_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.13", "SPM2 BRAINMASK Frame of Reference" );
	public static final Uid SPM2_AVG305T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.14", "SPM2 AVG305T1 Frame of Reference" );
	public static final Uid SPM2_AVG152T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.15", "SPM2 AVG152T1 Frame of Reference" );
	public static final Uid SPM2_AVG152T2_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.16", "SPM2 AVG152T2 Frame of Reference" );
	/**
	 * This constant shares its description with the .16 entry but has a different value. Lookups
	 * by value tell them apart; only the displayed text is the same.
	 */
	public static final Uid SPM2_AVG152T2_FRAME_OF_REFERENCE_17 = new Uid( ROOT_OID + ".1.4.1.17", "SPM2 AVG152T2 Frame of Reference" );
	public static final Uid SPM2_SINGLESUBJECT_T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.1.18", "SPM2 SINGLESUBJT1 Frame of Reference" );

	/**
	 * The ICBM frames use a separate .1.4.2 branch, so they do not collide with the .1.4.1
	 * numbering above.
	 */
	public static final Uid SPM2_ICBM_452_T1_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.2.1", "SPM2 ICBM 452 T1 Frame of Reference" );
	public static final Uid SPM2_ICBM_SINGLE_SUBJECT_FRAME_OF_REFERENCE = new Uid( ROOT_OID + ".1.4.2.2", "SPM2 ICBM Single Subject Frame of Reference" );


	// Service Class UIDs


	/**
	 * The Uid for a DICOM Basic Study Content Notification SOP Class (retired).
	 */
	public static final Uid BASIC_STUDY_CONTENT_NOTIFICATION = new Uid( ROOT_OID + ".1.9", "Basic Study Content Notification SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Storage Commitment Push Model SOP Class.
	 */
	public static final Uid STORAGE_COMMITMENT_PUSH_MODEL = new Uid( ROOT_OID + ".1.20.1", "Storage Commitment Push Model SOP Class" );


	/**
	 * The Uid for a DICOM Storage Commitment Push Model SOP Instance.
	 */
	public static final Uid STORAGE_COMMITMENT_PUSH_MODEL_INSTANCE = new Uid( ROOT_OID + ".1.20.1.1", "Storage Commitment Push Model SOP Instance" );


	/**
	 * The Uid for a DICOM Storage Commitment Pull Model SOP Class (RETIRED).
	 */
	public static final Uid STORAGE_COMMITMENT_PULL_MODEL = new Uid( ROOT_OID + ".1.20.2", "Storage Commitment Pull Model SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Storage Commitment Pull Model SOP Instance (RETIRED).
	 */
	public static final Uid STORAGE_COMMITMENT_PULL_MODEL_INSTANCE = new Uid( ROOT_OID + ".1.20.2.1", "Storage Commitment Pull Model SOP Instance (RETIRED)" );


	/**
	 * The Uid for a DICOM Procedural Event Logging SOP Class.
	 */
	public static final Uid PROCEDURAL_EVENT_LOGGING = new Uid( ROOT_OID + ".1.40", "Procedural Event Logging SOP Class" );


	/**
	 * The Uid for a DICOM Procedural Event Logging SOP Class Instance.
	 */
	public static final Uid PROCEDURAL_EVENT_LOGGING_INSTANCE = new Uid( ROOT_OID + ".1.40.1", "Procedural Event Logging SOP Instance" );


	/**
	 * The Uid for a DICOM UID Registry.
	 */
	public static final Uid DICOM_UID_REGISTRY = new Uid( ROOT_OID + ".2.6.1", "DICOM UID Registry" );


	/**
	 * The Uid for a DICOM Controlled Terminology.
	 */
	public static final Uid DICOM_CONTROLLED_TERMINOLOGY = new Uid( ROOT_OID + ".2.16.4", "DICOM Controlled Terminology" );


	/**
	 * The Uid for a DICOM Application Context.
	 */
	public static final Uid DICOM_APPLICATION_CONTEXT_NAME = new Uid( ROOT_OID + ".3.1.1.1", "DICOM Application Context Name" );


	/**
	 * The Uid for a DICOM Detached Patient Mgmt SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_PATIENT_MGMT = new Uid( ROOT_OID + ".3.1.2.1.1", "Detached Patient Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached Patient Mgmt META SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_PATIENT_MGMT_META = new Uid( ROOT_OID + ".3.1.2.1.4", "Detached Patient Mgmt META SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached VISIT Mgmt SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_VISIT_MGMT = new Uid( ROOT_OID + ".3.1.2.2.1", "Detached VISIT Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached Study Mgmt SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_STUDY_MGMT = new Uid( ROOT_OID + ".3.1.2.3.1", "Detached Study Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Study Component Mgmt SOP Class (RETIRED).
	 */
	public static final Uid STUDY_COMPONENT_MGMT = new Uid( ROOT_OID + ".3.1.2.3.2", " Study Component Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Modality Performed Procedure Step SOP Class.
	 */
	public static final Uid MODALITY_PERFORMED_PROCEDURE_STEP = new Uid( ROOT_OID + ".3.1.2.3.3", "Modality Performed Procedure Step SOP Class" );


	/**
	 * The Uid for a DICOM Modality Performed Procedure Step Retrieve SOP Class.
	 */
	public static final Uid MODALITY_PPS_RETRIEVE = new Uid( ROOT_OID + ".3.1.2.3.4",
			"Modality Performed Procedure Step Retrieve SOP Class" );


	/**
	 * The Uid for a DICOM Modality Performed Procedure Step Notification SOP Class.
	 */
	public static final Uid MODALITY_PPS_NOTIFICATION = new Uid( ROOT_OID + ".3.1.2.3.5",
			"Modality Performed Procedure Step Notification SOP Class" );


	/**
	 * The Uid for a DICOM Detached Results Mgmt SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_RESULTS_MGMT = new Uid( ROOT_OID + ".3.1.2.5.1", "Detached Results Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached Results Meta META SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_RESULTS_META_MGMT = new Uid( ROOT_OID + ".3.1.2.5.4", "Detached Results Meta META SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached Study Mgmt META SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_STUDY_MGMT_META = new Uid( ROOT_OID + ".3.1.2.5.5", "Detached Study Mgmt META SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Detached Interpretation Mgmt SOP Class (RETIRED).
	 */
	public static final Uid DETACHED_INTERPRETATION_MGMT = new Uid( ROOT_OID + ".3.1.2.6.1", "Detached Interpretation Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Storage Service Class.
	 */
	public static final Uid STORAGE_SERVICE_CLASS = new Uid( ROOT_OID + ".4.2", "Storage Service Class" );


	/**
	 * The Uid for a DICOM Basic Film Session SOP Class.
	 */
	public static final Uid BASIC_FILM_SESSION = new Uid( ROOT_OID + ".5.1.1.1", "Basic Film Session SOP Class" );


	/**
	 * The Uid for a DICOM Basic Film Box SOP Class.
	 */
	public static final Uid BASIC_FILM_BOX = new Uid( ROOT_OID + ".5.1.1.2", "Basic Film Box SOP Class" );


	/**
	 * The Uid for a DICOM Basic Grayscale Image Box SOP Class.
	 */
	public static final Uid BASIC_GRAYSCALE_IMAGE_BOX = new Uid( ROOT_OID + ".5.1.1.4", "Basic Grayscale Image Box SOP Class" );


	/**
	 * The Uid for a DICOM Basic Color Image Box SOP Class.
	 */
	public static final Uid BASIC_COLOR_IMAGE_BOX = new Uid( ROOT_OID + ".5.1.1.4.1", "Basic Color Image Box SOP Class" );


	/**
	 * The Uid for a DICOM Referenced Image Box SOP Class (RETIRED).
	 */
	public static final Uid REFERENCED_IMAGE_BOX = new Uid( ROOT_OID + ".5.1.1.4.2", "Referenced Image Box SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Grayscale Print Mgmt Meta SOP Class.
	 */
	public static final Uid GRAYSCALE_PRINT_MGMT_META = new Uid( ROOT_OID + ".5.1.1.9", "Grayscale Print Mgmt Meta SOP Class" );


	/**
	 * The Uid for a DICOM Referenced Grayscale Print Mgmt Meta SOP Class (RETIRED).
	 */
	public static final Uid REFERENCED_GRAYSCALE_PRINT_MGMT_META = new Uid( ROOT_OID + ".5.1.1.9.1", "Referenced Grayscale Print Mgmt Meta SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Print Job SOP Class.
	 */
	public static final Uid PRINT_JOB = new Uid( ROOT_OID + ".5.1.1.14", "Print Job SOP Class" );


	/**
	 * The Uid for a DICOM Basic Annotation Box SOP Class.
	 */
	public static final Uid BASIC_ANNOTATION_BOX = new Uid( ROOT_OID + ".5.1.1.15", "Basic Annotation Box SOP Class" );


	/**
	 * The Uid for a DICOM Printer SOP Class.
	 */
	public static final Uid PRINTER = new Uid( ROOT_OID + ".5.1.1.16", "Printer SOP Class" );


	/**
	 * The Uid for a DICOM Printer Configuration Retrieval SOP Class.
	 */
	public static final Uid PRINTER_CONFIGURATION_RETRIEVAL = new Uid( ROOT_OID + ".5.1.1.16.376", "Printer Configuration Retrieval SOP Class" );


	/**
	 * The Uid for a DICOM Printer SOP Instance.
	 */
	public static final Uid PRINTER_INSTANCE = new Uid( ROOT_OID + ".5.1.1.17", "Printer SOP Instance" );


	/**
	 * The Uid for a DICOM Printer Configuration Retrieval SOP Class Instance.
	 */
	public static final Uid PRINTER_CONFIGURATION_RETRIEVAL_INSTANCE = new Uid( ROOT_OID + ".5.1.1.17.376", "Printer Configuration Retrieval SOP Instance" );


	/**
	 * The Uid for a DICOM Print Color Mgmt Meta SOP Class.
	 */
	public static final Uid COLOR_PRINT_MGMT_META = new Uid( ROOT_OID + ".5.1.1.18", "Color Print Mgmt Meta SOP Class" );


	/**
	 * The Uid for a DICOM Referenced Print Color Mgmt Meta SOP Class (RETIRED).
	 */
	public static final Uid REFERENCED_COLOR_PRINT_MGMT_META = new Uid( ROOT_OID + ".5.1.1.18.1", "Referenced Color Print Mgmt Meta SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM VOI LUT SOP Class.
	 */
	public static final Uid VOI_LUT = new Uid( ROOT_OID + ".5.1.1.22", "VOI LUT SOP Class" );


	/**
	 * The Uid for a DICOM Presentation LUT SOP Class.
	 */
	public static final Uid PRESENTATION_LUT = new Uid( ROOT_OID + ".5.1.1.23", "Presentation LUT SOP Class" );


	/**
	 * The Uid for a DICOM Image Overlay Box SOP Class (RETIRED).
	 */
	public static final Uid IMAGE_OVERLAY_BOX = new Uid( ROOT_OID + ".5.1.1.24", "Image Overlay BOX SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Basic Print Image Overlay Box SOP Class (RETIRED).
	 */
	public static final Uid BASIC_PRINT_IMAGE_OVERLAY_BOX = new Uid( ROOT_OID + ".5.1.1.25", "Basic Print Image Overlay BOX SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Print Queue Mgmt SOP Class (RETIRED).
	 */
	public static final Uid PRINT_QUEUE_MGMT = new Uid( ROOT_OID + ".5.1.1.26", "Print Queue Mgmt SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Stored Print Storage SOP Class (RETIRED).
	 */
	public static final Uid STORED_PRINT_STORAGE = new Uid( ROOT_OID + ".5.1.1.27", "Stored Print Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Hardcopy Grayscale image Storage SOP Class (RETIRED).
	 */
	public static final Uid HARDCOPY_GRAYSCALE_IMAGE_STORAGE = new Uid( ROOT_OID + ".5.1.1.29", "Hardcopy Grayscale Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Hardcopy Color image Storage SOP Class (RETIRED).
	 */
	public static final Uid HARDCOPY_COLOR_IMAGE_STORAGE = new Uid( ROOT_OID + ".5.1.1.30", "Hardcopy Color Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Pull Print Request SOP Class (RETIRED).
	 */
	public static final Uid PULL_PRINT_REQUEST = new Uid( ROOT_OID + ".5.1.1.31", "Pull Print Request SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Pull Stored Print Mgmt Meta SOP Class (RETIRED).
	 */
	public static final Uid PULL_STORED_PRINT_MGMT_META = new Uid( ROOT_OID + ".5.1.1.32", "Pull Stored Print Mgmt Meta SOP Class (RETIRED)" );


	/**
	 * The Uid for  a DICOM Media Creation Mgmt SOP Class.
	 */
	public static final Uid MEDIA_CREATION_MGMT = new Uid( ROOT_OID + ".5.1.1.33", "Media Creation Mgmt SOP Class UID" );


	// Storage UIDs


	/**
	 * The Uid for a DICOM Computed Radiography storage.
	 */
	public static final Uid COMPUTED_RADIOGRAPHY_STORAGE = new Uid( STORAGE_PREFIX + ".1", "Computed Radiography Storage SOP Class" );


	/**
	 * The Uid for a DICOM Digital X-ray presentation storage.
	 */
	public static final Uid DIGITAL_XRAY_PRESENTATION_STORAGE = new Uid( STORAGE_PREFIX + ".1.1", "Digital X-Ray Image Storage for Presentation SOP Class" );


	/**
	 * The Uid for a DICOM Digital X-ray processing storage.
	 */
	public static final Uid DIGITAL_XRAY_PROCESSING_STORAGE = new Uid( STORAGE_PREFIX + ".1.1.1", "Digital X-Ray Image Storage for Processing SOP Class" );


	/**
	 * The Uid for a DICOM Digital Mammography X-ray presentation storage.
	 */
	public static final Uid DIGITAL_MAMMOGRAPHY_PRESENTATION_STORAGE = new Uid( STORAGE_PREFIX + ".1.2", "Digital Mammography X-Ray Image Storage for Presentation SOP Class" );


	/**
	 * The Uid for a DICOM Digital Mammography X-ray processing storage.
	 */
	public static final Uid DIGITAL_MAMMOGRAPHY_PROCESSING_STORAGE = new Uid( STORAGE_PREFIX + ".1.2.1", "Digital Mammography X-Ray Image Storage for Processing SOP Class" );


	/**
	 * The Uid for a DICOM Digital Intraoral X-ray presentation storage.
	 */
	public static final Uid DIGITAL_INTRAORAL_PRESENTATION_STORAGE = new Uid( STORAGE_PREFIX + ".1.3", "Digital Intra-Oral X-Ray Image Storage - for Presentation SOP Class" );


	/**
	 * The Uid for a DICOM Digital Intraoral X-ray processing storage.
	 */
	public static final Uid DIGITAL_INTRAORAL_PROCESSING_STORAGE = new Uid( STORAGE_PREFIX + ".1.3.1", "Digital Intra-Oral X-Ray Image Storage - for Processing SOP Class" );


	/**
	 * The Uid for a DICOM Computed Tomography storage.
	 */
	public static final Uid CT_STORAGE = new Uid( STORAGE_PREFIX + ".2", "CT Storage SOP Class" );


	/**
	 * The Uid for a DICOM Enhanced Computed Tomography storage.
	 */
	public static final Uid ENHANCED_CT_STORAGE = new Uid( STORAGE_PREFIX + ".2.1", "Enhanced CT Storage SOP Class" );


	/**
	 * The Uid for a DICOM Ultrasound Multiframe Image, retired.
	 */
	public static final Uid ULTRASOUND_MULTIFRAME_STORAGE_RETIRED = new Uid( STORAGE_PREFIX + ".3", "Ultrasound Multi-Frame Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Ultrasound Multiframe Image.
	 */
	public static final Uid ULTRASOUND_MULTIFRAME_STORAGE = new Uid( STORAGE_PREFIX + ".3.1", "Ultrasound Multi-Frame Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Magnetic Resonance Image.
	 */
	public static final Uid MR_STORAGE = new Uid( STORAGE_PREFIX + ".4", "MR Storage SOP Class" );


	/**
	 * The Uid for a DICOM Enhanced Magnetic Resonance Image.
	 */
	public static final Uid ENHANCED_MR_STORAGE = new Uid( STORAGE_PREFIX + ".4.1", "Enhanced MR Storage SOP Class" );


	/**
	 * The Uid for a DICOM Magnetic Resonance Spectroscopy Image.
	 */
	public static final Uid MR_SPECTROSCOPY_STORAGE = new Uid( STORAGE_PREFIX + ".4.2", "MR Spectroscopy Storage SOP Class" );


	/**
	 * The Uid for a DICOM Nuclear Medicine Image.
	 */
	public static final Uid NUCLEAR_MEDICINE_STORAGE = new Uid( STORAGE_PREFIX + ".5", "Nuclear Medicine Image Storage SOP Class (RETIRED " );


	/**
	 * The Uid for a DICOM Ultrasound Image, retired.
	 */
	public static final Uid ULTRASOUND_STORAGE_RETIRED = new Uid( STORAGE_PREFIX + ".6", "Ultrasound Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Ultrasound Image.
	 */
	public static final Uid ULTRASOUND_STORAGE = new Uid( STORAGE_PREFIX + ".6.1", "Ultrasound Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Secondary Capture image.
	 */
	public static final Uid SECONDARY_CAPTURE_STORAGE = new Uid( STORAGE_PREFIX + ".7", "Secondary Capture Storage SOP Class" );


	/**
	 * The Uid for a DICOM Multi-frame Single Bit Secondary Capture image.
	 */
	public static final Uid MULTIFRAME_SINGLE_BIT_SC_STORAGE = new Uid( STORAGE_PREFIX + ".7.1", "Multi-Frame Single Bit Secondary Capture Storage SOP Class" );


	/**
	 * The Uid for a DICOM Multi-frame Grayscale Byte Secondary Capture image.
	 */
	public static final Uid MULTIFRAME_GRAYSCALE_BYTE_SC_STORAGE = new Uid( STORAGE_PREFIX + ".7.2", "Multi-Frame Grayscale Byte Secondary Capture Storage SOP Class" );


	/**
	 * The Uid for a DICOM Multi-frame Grayscale Word Secondary Capture image.
	 */
	public static final Uid MULTIFRAME_GRAYSCALE_WORD_SC_STORAGE = new Uid( STORAGE_PREFIX + ".7.3", "Multi-Frame Grayscale Word Secondary Capture Storage SOP Class" );


	/**
	 * The Uid for a DICOM Multi-frame True Color Secondary Capture image.
	 */
	public static final Uid MULTIFRAME_TRUE_COLOR_SC_STORAGE = new Uid( STORAGE_PREFIX + ".7.4", "Multi-Frame True Color Secondary Capture Storage SOP Class" );


	/**
	 * The Uid for a DICOM Stand Alone Overlay Storage (RETIRED).
	 */
	public static final Uid STANDALONE_OVERLAY_STORAGE = new Uid( STORAGE_PREFIX + ".8", "Stand Alone Overlay Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Stand Alone Curve Storage (RETIRED).
	 */
	public static final Uid STANDALONE_CURVE_STORAGE = new Uid( STORAGE_PREFIX + ".9", "Stand Alone Curve Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Waveform Storage SOP Class.
	 */
	public static final Uid WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.0", "Waveform Storage SOP Class" );


	/**
	 * The Uid for a DICOM 12-Lead ECG Waveform Storage SOP Class.
	 */
	public static final Uid TWELVE_LEAD_ECG_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.1.1", "Twelve Lead ECG Waveform Storage SOP Class" );


	/**
	 * The Uid for a DICOM General ECG Waveform Storage SOP Class.
	 */
	public static final Uid GENERAL_ECG_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.1.2", "General ECG Waveform Storage SOP Class" );


	/**
	 * The Uid for a DICOM Ambulatory ECG Waveform Storage SOP Class.
	 */
	public static final Uid AMBULATORY_ECG_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.1.3", "Ambulatory ECG Waveform Storage SOP Class" );


	/**
	 * The Uid for Hemodynamic Waveform Storage SOP Class.
	 */
	public static final Uid HEMODYNAMIC_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.2.1", "Hemodynamic Waveform Storage SOP Class" );


	/**
	 * The Uid for Cardiac EP Waveform Storage SOP Class.
	 */
	public static final Uid CARDIAC_EP_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.3.1", "Cardiac Electrophysiology Waveform Storage SOP Class" );


	/**
	 * The Uid for Basic Audio Waveform Storage SOP Class.
	 */
	public static final Uid BASIC_AUDIO_WAVEFORM_STORAGE = new Uid( STORAGE_PREFIX + ".9.4.1", "Basic Audio Waveform Storage SOP Class" );


	/**
	 * The Uid for a DICOM StandAlone ModalityLUT Storage (RETIRED).
	 */
	public static final Uid STANDALONE_MODALITY_LUT_STORAGE = new Uid( STORAGE_PREFIX + ".10", "Stand Alone Modality LUT Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM StandAlone VOI LUT Storage (RETIRED).
	 */
	public static final Uid STANDALONE_VOI_LUT_STORAGE = new Uid( STORAGE_PREFIX + ".11", "Stand Alone VOI LUT Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Grayscale Soft Copy Presentation State Storage SOP Class.
	 */
	public static final Uid GRAYSCALE_SOFT_COPY_PRESENTATION_STATE = new Uid( STORAGE_PREFIX + ".11.1", "Grayscale Soft Copy Presentation State Storage SOP Class" );


	/**
	 * The Uid for a DICOM Color Soft Copy Presentation State Storage SOP Class.
	 */
	public static final Uid COLOR_SOFT_COPY_PRESENTATION_STATE = new Uid( STORAGE_PREFIX + ".11.2", "Color Soft Copy Presentation State Storage SOP Class" );


	/**
	 * The Uid for a DICOM Pseudocolor Soft Copy Presentation State Storage SOP Class.
	 */
	public static final Uid PSEUDOCOLOR_SOFT_COPY_PRESENTATION_STATE = new Uid( STORAGE_PREFIX + ".11.3", "Pseudo-Color Soft Copy Presentation State Storage SOP Class" );


	/**
	 * The Uid for a DICOM Blending Soft Copy Presentation State Storage SOP Class.
	 */
	public static final Uid BLENDING_SOFT_COPY_PRESENTATION_STATE = new Uid( STORAGE_PREFIX + ".11.4", "Blending Soft Copy Presentation State Storage SOP Class" );


	/**
	 * The Uid for a DICOM XA image storage.
	 */
	public static final Uid XRAY_ANGIO_STORAGE = new Uid( STORAGE_PREFIX + ".12.1", "X-Ray Angio Storage SOP Class" );

	/**
	 * The Uid for a DICOM XA enhanced image storage.
	 */
	public static final Uid ENHANCED_XRAY_ANGIO_STORAGE = new Uid( STORAGE_PREFIX + ".12.1.1", "Enhanced X-Ray Angio Storage SOP Class" );


	/**
	 * The Uid for a DICOM XRF image storage.
	 */
	public static final Uid XRAY_FLUORO_STORAGE = new Uid( STORAGE_PREFIX + ".12.2", "X-Ray Fluoro Storage SOP Class" );

	/**
	 * The Uid for a DICOM Enhanced XRF image storage.
	 */
	public static final Uid ENHANCED_XRAY_FLUORO_STORAGE = new Uid( STORAGE_PREFIX + ".12.2.1", "Enhanced X-Ray Fluoro Storage SOP Class" );


	/**
	 * The Uid for a DICOM XA bi-plane image storage.
	 */
	public static final Uid XRAY_ANGIO_BIPLANE_STORAGE = new Uid( STORAGE_PREFIX + ".12.3", "X-Ray Angio Bi-Plane Image Storage SOP Class (RETIRED" );


	/**
	 * The Uid for a DICOM Nuclear Medicine Image.
	 */
	public static final Uid NM_STORAGE = new Uid( STORAGE_PREFIX + ".20", "NM Storage SOP Class" );


	/**
	 * The Uid for a DICOM RAW Data Storage SOP Class Image.
	 */
	public static final Uid RAW_DATA_STORAGE = new Uid( STORAGE_PREFIX + ".66", "Raw Data Storage SOP Class" );


	/**
	 * The Uid for a DICOM Spatial Registration Storage SOP Class.
	 */
	public static final Uid SPATIAL_REGISTRATION_STORAGE = new Uid( STORAGE_PREFIX + ".66.1", "Spatial Registration Storage SOP Class" );


	/**
	 * The Uid for a DICOM Spatial Fiducials Storage SOP Class.
	 */
	public static final Uid SPATIAL_FIDUCIALS_STORAGE = new Uid( STORAGE_PREFIX + ".66.2", "Spatial Fiducials Storage SOP Class" );


	/**
	 * The Uid for a DICOM Deformable Spatial Registration Storage SOP Class.
	 */
	public static final Uid DEFORMABLE_SPATIAL_REGISTRATION_STORAGE = new Uid( STORAGE_PREFIX + ".66.3", "Deformable Spatial Registration Storage SOP Class" );


	/**
	 * The Uid for a DICOM Segmentation Storage SOP Class.
	 */
	public static final Uid SEGMENTATION_STORAGE = new Uid( STORAGE_PREFIX + ".66.4", "Segmentation Storage SOP Class" );


	/**
	 * The Uid for a DICOM Real World Value Mapping SOP Class.
	 */
	public static final Uid REAL_WORLD_VALUE_MAPPING = new Uid( STORAGE_PREFIX + ".67", "Real World Value Mapping SOP Class" );


	/**
	 * The Uid for a DICOM VL Image Storage (RETIRED).
	 */
	public static final Uid VL_IMAGE_STORAGE_RETIRED = new Uid( STORAGE_PREFIX + ".77.1", "VL Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM VL Multi-Frame Image Storage (RETIRED).
	 */
	public static final Uid VL_MULTIFRAME_IMAGE_STORAGE_RETIRED = new Uid( STORAGE_PREFIX + ".77.2", "VL Multi Frame Image Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM VL Endoscopic Image Storage.
	 */
	public static final Uid VL_ENDOSCOPIC_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.1", "VL Endoscopic Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM VL Microscopic Image Storage.
	 */
	public static final Uid VL_MICROSCOPIC_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.2", "VL Microscopic Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM VL Slide-Coordinates Microscopic Image Storage.
	 */
	public static final Uid VL_SLIDE_COORDINATES_MICROSCOPIC_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.3", "VL Slide-Coordinates Microscopic Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM VL Photographic Image Storage.
	 */
	public static final Uid VL_PHOTOGRAPHIC_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.4", "VL Photographic Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Video Photographic Image Storage.
	 */
	public static final Uid VIDEO_PHOTOGRAPHIC_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.4.1", "Video Photographic Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Opthalmic Photography 8-Bit Image Storage.
	 */
	public static final Uid OPHTHALMIC_PHOTOGRAPHY_8BIT_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.5.1", "Opthalmic Photography 8-Bit Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Opthalmic Photography 16-Bit Image Storage.
	 */
	public static final Uid OPHTHALMIC_PHOTOGRAPHY_16BIT_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.5.2", "Opthalmic Photography 16-Bit Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Sterometric Relationship Storage.
	 */
	public static final Uid STEREOMETRIC_RELATIONSHIP_STORAGE = new Uid( STORAGE_PREFIX + ".77.1.5.3", "Sterometric Relationship Storage SOP Class" );


	// Storage UIDs for Structured Report


	/**
	 * The Uid for a DICOM Basic Text Structured Report.
	 */
	public static final Uid BASIC_TEXT_SR = new Uid( STORAGE_PREFIX + ".88.11", "Basic Text SR SOP Class" );


	/**
	 * The Uid for a DICOM Enhanced Structured Report.
	 */
	public static final Uid ENHANCED_SR = new Uid( STORAGE_PREFIX + ".88.22", "Enhanced SR SOP Class" );


	/**
	 * The Uid for a DICOM Comprehensive Structured Report.
	 */
	public static final Uid COMPREHENSIVE_SR = new Uid( STORAGE_PREFIX + ".88.33", "Comprehensive SR SOP Class" );


	/**
	 * The Uid for a DICOM Procedure Log Storage Structured Report.
	 */
	public static final Uid PROCEDURE_LOG_STORAGE = new Uid( STORAGE_PREFIX + ".88.40", "Procedure Log Storage SOP Class" );


	/**
	 * The Uid for a DICOM Mammography CAD Structured Report.
	 */
	public static final Uid MAMMOGRAPHY_CAD_SR = new Uid( STORAGE_PREFIX + ".88.50", "Mammography CAD SR SOP Class" );


	/**
	 * The Uid for a DICOM Key Object Selection Document.
	 */
	public static final Uid KEY_OBJECT_SELECTION_DOCUMENT = new Uid( STORAGE_PREFIX + ".88.59", "Key Object Selection Document SOP Class" );


	// Chest CAD SR Storage


	/**
	 * The Uid for a DICOM Chest CAD SR Storage.
	 */
	public static final Uid CHEST_CAD_SR = new Uid( STORAGE_PREFIX + ".88.65", "Chest CAD SR SOP Class" );


	/**
	 * The Uid for a DICOM X-Ray Radiation Dose SR Storage.
	 */
	public static final Uid XRAY_RADIATION_DOSE_SR = new Uid( STORAGE_PREFIX + ".88.67", "X-Ray Radiation Dose SR SOP Class" );


	/**
	 * The Uid for an Encapsulated PDF document.
	 */
	public static final Uid ENCAPSULATED_PDF_STORAGE = new Uid( STORAGE_PREFIX + ".104.1", "Encapsulated PDF Storage SOP Class" );


	/**
	 * The Uid for a DICOM PET Image Storage.
	 */
	public static final Uid PET_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".128", "PET Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM PET Curve Storage, retired.
	 */
	public static final Uid STANDALONE_PET_CURVE_STORAGE_RETIRED = new Uid( STORAGE_PREFIX + ".129", "Stand Alone PET Curve Storage SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM RT Image Storage.
	 */
	public static final Uid RT_IMAGE_STORAGE = new Uid( STORAGE_PREFIX + ".481.1", "RT Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Dose Storage.
	 */
	public static final Uid RT_DOSE_STORAGE = new Uid( STORAGE_PREFIX + ".481.2", "RT Dose Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Structure Set Storage.
	 */
	public static final Uid RT_STRUCTURE_SET_STORAGE = new Uid( STORAGE_PREFIX + ".481.3", "RT Structure Set Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Beams Treatment Record Storage.
	 */
	public static final Uid RT_BEAMS_TREATMENT_RECORD_STORAGE = new Uid( STORAGE_PREFIX + ".481.4", "RT Beams Treatment Record Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Plan Storage.
	 */
	public static final Uid RT_PLAN_STORAGE = new Uid( STORAGE_PREFIX + ".481.5", "RT Plan Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Brachy Treatment Record Storage.
	 */
	public static final Uid RT_BRACHY_TREATMENT_RECORD_STORAGE = new Uid( STORAGE_PREFIX + ".481.6", "RT Brachy Treatment Record Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Treatment Summary Record Storage.
	 */
	public static final Uid RT_TREATMENT_SUMMARY_RECORD_STORAGE = new Uid( STORAGE_PREFIX + ".481.7", "RT Treatment Summary Record Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Ion Plan Storage.
	 */
	public static final Uid RT_ION_PLAN_STORAGE = new Uid( STORAGE_PREFIX + ".481.8", "RT Ion Plan Storage SOP Class" );


	/**
	 * The Uid for a DICOM RT Ion Beams Treatment Record Storage.
	 */
	public static final Uid RT_ION_BEAMS_TREATMENT_RECORD_STORAGE = new Uid( STORAGE_PREFIX + ".481.9", "RT Ion Beams Treatment Record Storage SOP Class" );


	/**
	 * The Siemens CSA Non-image Storage SOP Class.
	 */
	public static final Uid SIEMENS_CSA_NON_IMAGE_STORAGE = new Uid( "1.3.12.2.1107.5.9.1", "Siemens CSA Non-Image Storage SOP Class" );


	/**
	 * The Uid for a DICOM Patient Root Q/R QUERY FIND SOP Class.
	 */
	public static final Uid PATIENT_ROOT_QR_FIND = new Uid( PATIENT_ROOT_QR_PREFIX + ".1", "Patient Root Q/R Query FIND SOP Class" );


	/**
	 * The Uid for a DICOM Patient Root Q/R QUERY MOVE SOP Class.
	 */
	public static final Uid PATIENT_ROOT_QR_MOVE = new Uid( PATIENT_ROOT_QR_PREFIX + ".2", "Patient Root Q/R Query MOVE SOP Class" );


	/**
	 * The Uid for a DICOM Patient Root Q/R QUERY GET SOP Class.
	 */
	public static final Uid PATIENT_ROOT_QR_GET = new Uid( PATIENT_ROOT_QR_PREFIX + ".3", "Patient Root Q/R Query GET SOP Class" );


	/**
	 * The Uid for a DICOM Study Root Q/R QUERY FIND SOP Class.
	 */
	public static final Uid STUDY_ROOT_QR_FIND = new Uid( STUDY_ROOT_QR_PREFIX + ".1", "Study Root Q/R Query FIND SOP Class" );


	/**
	 * The Uid for a DICOM Study Root Q/R QUERY MOVE SOP Class.
	 */
	public static final Uid STUDY_ROOT_QR_MOVE = new Uid( STUDY_ROOT_QR_PREFIX + ".2", "Study Root Q/R Query MOVE SOP Class" );


	/**
	 * The Uid for a DICOM Study Root Q/R QUERY GET SOP Class.
	 */
	public static final Uid STUDY_ROOT_QR_GET = new Uid( STUDY_ROOT_QR_PREFIX + ".3", "Study Root Q/R Query GET SOP Class" );


	/**
	 * The Uid for a DICOM Patient/Study Only Q/R QUERY FIND SOP Class, retired.
	 */
	public static final Uid PATIENT_STUDY_ONLY_QR_FIND = new Uid( PATIENT_STUDY_QR_PREFIX + ".1", "Patient/Study Only Q/R Query FIND SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Patient/Study Only Q/R QUERY MOVE SOP Class, retired.
	 */
	public static final Uid PATIENT_STUDY_ONLY_QR_MOVE = new Uid( PATIENT_STUDY_QR_PREFIX + ".2", "Patient/Study Only Q/R Query MOVE SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Patient/Study Only Q/R QUERY GET SOP Class, retired.
	 */
	public static final Uid PATIENT_STUDY_ONLY_QR_GET = new Uid( PATIENT_STUDY_QR_PREFIX + ".3", "Patient/Study Only Q/R Query GET SOP Class (RETIRED)" );


	/**
	 * The Uid for a DICOM Modality Worklist FIND SOP Class.
	 */
	public static final Uid MODALITY_WORKLIST_FIND = new Uid( ROOT_OID + ".5.1.4.31", "Modality Worklist Information Model - FIND" );


	// General Purpose Worklist Management SOP Class


	/**
	 * The Uid for a DICOM General Purpose Worklist FIND SOP Class.
	 */
	public static final Uid GENERAL_PURPOSE_WORKLIST_FIND = new Uid( ROOT_OID + ".5.1.4.32.1", "General Purpose Worklist Information Model - FIND" );


	/**
	 * The Uid for a DICOM General Purpose Scheduled Procedure Step SOP Class.
	 */
	public static final Uid GENERAL_PURPOSE_SPS = new Uid( ROOT_OID + ".5.1.4.32.2", "General Purpose Scheduled Procedure Step SOP Class" );


	/**
	 * The Uid for a DICOM General Purpose Performed Procedure Step SOP Class.
	 */
	public static final Uid GENERAL_PURPOSE_PPS = new Uid( ROOT_OID + ".5.1.4.32.3", "General Purpose Performed Procedure Step SOP Class" );


	/**
	 * The Uid for a DICOM General Purpose Worklist SOP Management Meta Class.
	 */
	public static final Uid GENERAL_PURPOSE_WORKLIST_MGMT_META = new Uid( ROOT_OID + ".5.1.4.32", "General Purpose Worklist Management Meta SOP Class" );


	/**
	 * The Uid for a DICOM Instance Availability Notification SOP Class.
	 */
	public static final Uid INSTANCE_AVAILABILITY_NOTIFICATION = new Uid( ROOT_OID + ".5.1.4.33", "Instance Availability Notification SOP Class" );


	// Relevant Patient Information SOP Class


	/**
	 * The Uid for a DICOM General Relevant Patient Information Query SOP Class.
	 */
	public static final Uid GENERAL_RELEVANT_PATIENT_INFO_QUERY = new Uid( ROOT_OID + ".5.1.4.37.1", "General Relevant Patient Information Query" );


	/**
	 * The Uid for a DICOM Breast Imaging Relevant Patient Information Query SOP Class.
	 */
	public static final Uid BREAST_IMAGING_RELEVANT_PATIENT_INFO_QUERY = new Uid( ROOT_OID + ".5.1.4.37.2", "Breast Imaging Relevant Patient Information Query" );


	/**
	 * The Uid for a DICOM Cardiac Relevant Patient Information Query SOP Class.
	 */
	public static final Uid CARDIAC_RELEVANT_PATIENT_INFO_QUERY = new Uid( ROOT_OID + ".5.1.4.37.3", "Cardiac Relevant Patient Information Query" );


	/**
	 * The Uid for a DICOM Hanging Protocol SOP Class.
	 */
	public static final Uid HANGING_PROTOCOL_STORAGE = new Uid( ROOT_OID + ".5.1.4.38.1", "Hanging Protocol Storage" );


	/**
	 * The Uid for a DICOM Hanging Protocol FIND SOP Class.
	 */
	public static final Uid HANGING_PROTOCOL_FIND = new Uid( ROOT_OID + ".5.1.4.38.2", "Hanging Protocol Information Model - FIND" );


	/**
	 * The Uid for a DICOM Hanging Protocol MOVE SOP Class.
	 */
	public static final Uid HANGING_PROTOCOL_MOVE = new Uid( ROOT_OID + ".5.1.4.38.3", "Hanging Protocol Information Model - MOVE" );


	// Product Characteristics Query SOP Class


	/**
	 * The Uid for a DICOM Product Characteristics Query SOP Class.
	 */
	public static final Uid PRODUCT_CHARACTERISTICS_QUERY = new Uid( ROOT_OID + ".5.1.4.41", "Product Characteristics Query SOP Class" );


	/**
	 * The Uid for a DICOM Substance Approval Query SOP Class.
	 */
	public static final Uid SUBSTANCE_APPROVAL_QUERY = new Uid( ROOT_OID + ".5.1.4.42", "Substance Approval Query SOP Class" );


	// LPAD OIDs


	/**
	 * The Uid for a DICOM dicomDeviceName LPAD OID.
	 */
	public static final Uid DICOM_DEVICE_NAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.1", "dicomDeviceName LPAD OID" );


	/**
	 * The Uid for a DICOM dicomDescription LPAD OID.
	 */
	public static final Uid DICOM_DESCRIPTION_OID = new Uid( DICOM_DEVICE_ROOT + ".3.2", "dicomDescription LPAD OID" );


	/**
	 * The Uid for a DICOM dicomManufacturer LPAD OID.
	 */
	public static final Uid DICOM_MANUFACTURER_OID = new Uid( DICOM_DEVICE_ROOT + ".3.3", "dicomManufacturer LPAD OID" );


	/**
	 * The Uid for a DICOM dicomManufacturerModelName LPAD OID.
	 */
	public static final Uid DICOM_MANUFACTURER_MODEL_NAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.4", "dicomManufacturerModelName LPAD OID" );


	/**
	 * The Uid for a DICOM dicomSoftwareVersion LPAD OID.
	 */
	public static final Uid DICOM_SOFTWARE_VERSION_OID = new Uid( DICOM_DEVICE_ROOT + ".3.5", "dicomSoftwareVersion LPAD OID" );


	/**
	 * The Uid for a DICOM dicomVendorData LPAD OID.
	 */
	public static final Uid DICOM_VENDOR_DATA_OID = new Uid( DICOM_DEVICE_ROOT + ".3.6", "dicomVendorData LPAD OID" );


	/**
	 * The Uid for a DICOM dicomAETitle LPAD OID.
	 */
	public static final Uid DICOM_AE_TITLE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.7", "dicomAETitle LPAD OID" );


	/**
	 * The Uid for a DICOM dicomNetworkConnectionReference LPAD OID.
	 */
	public static final Uid DICOM_NETWORK_CONNECTION_REFERENCE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.8", "dicomNetworkConnectionReference LPAD OID" );


	/**
	 * The Uid for a DICOM dicomApplicationCluster LPAD OID.
	 */
	public static final Uid DICOM_APPLICATION_CLUSTER_OID = new Uid( DICOM_DEVICE_ROOT + ".3.9", "dicomApplicationCluster LPAD OID" );


	/**
	 * The Uid for a DICOM dicomAssociationInitiator LPAD OID.
	 */
	public static final Uid DICOM_ASSOCIATION_INITIATOR_OID = new Uid( DICOM_DEVICE_ROOT + ".3.10", "dicomAssociationInitiator LPAD OID" );


	/**
	 * The Uid for a DICOM dicomAssociationAcceptor LPAD OID.
	 */
	public static final Uid DICOM_ASSOCIATION_ACCEPTOR_OID = new Uid( DICOM_DEVICE_ROOT + ".3.11", "dicomAssociationAcceptor LPAD OID" );


	/**
	 * The Uid for a DICOM dicomHostname LPAD OID.
	 */
	public static final Uid DICOM_HOSTNAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.12", "dicomHostname LPAD OID" );


	/**
	 * The Uid for a DICOM dicomPort LPAD OID.
	 */
	public static final Uid DICOM_PORT_OID = new Uid( DICOM_DEVICE_ROOT + ".3.13", "dicomPort LPAD OID" );


	/**
	 * The Uid for a DICOM dicomSOPClass LPAD OID.
	 */
	public static final Uid DICOM_SOP_CLASS_OID = new Uid( DICOM_DEVICE_ROOT + ".3.14", "dicomSOPClass LPAD OID" );


	/**
	 * The Uid for a DICOM dicomTransferRole LPAD OID.
	 */
	public static final Uid DICOM_TRANSFER_ROLE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.15", "dicomTransferRole LPAD OID" );


	/**
	 * The Uid for a DICOM dicomTransferSyntax LPAD OID.
	 */
	public static final Uid DICOM_TRANSFER_SYNTAX_OID = new Uid( DICOM_DEVICE_ROOT + ".3.16", "dicomTransferSyntax LPAD OID" );


	/**
	 * The Uid for a DICOM dicomPrimaryDeviceType LPAD OID.
	 */
	public static final Uid DICOM_PRIMARY_DEVICE_TYPE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.17", "dicomPrimaryDeviceType LPAD OID" );


	/**
	 * The Uid for a DICOM dicomRelatedDeviceReference LPAD OID.
	 */
	public static final Uid DICOM_RELATED_DEVICE_REFERENCE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.18", "dicomRelatedDeviceReference LPAD OID" );


	/**
	 * The Uid for a DICOM dicomPreferredCalledAETitle LPAD OID.
	 */
	public static final Uid DICOM_PREFERRED_CALLED_AE_TITLE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.19", "icomPreferredCalledAETitle LPAD OID" );


	/**
	 * The Uid for a DICOM dicomTLSCyphersuite LPAD OID.
	 */
	public static final Uid DICOM_TLS_CYPHERSUITE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.20", "dicomTLSCyphersuite LPAD OID" );


	/**
	 * The Uid for a DICOM dicomAuthorizedNodeCertificateReference LPAD OID.
	 */
	public static final Uid DICOM_AUTHORIZED_NODE_CERTIFICATE_REFERENCE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.21", "dicomAuthorizedNodeCertificateReference LPAD OID" );


	/**
	 * The Uid for a DICOM dicomThisNodeCertificateReference LPAD OID.
	 */
	public static final Uid DICOM_THIS_NODE_CERTIFICATE_REFERENCE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.22", "dicomThisNodeCertificateReference LPAD OID" );


	/**
	 * The Uid for a DICOM dicomInstalled LPAD OID.
	 */
	public static final Uid DICOM_INSTALLED_OID = new Uid( DICOM_DEVICE_ROOT + ".3.23", "dicomInstalled LPAD OID" );


	/**
	 * The Uid for a DICOM dicomStationName LPAD OID.
	 */
	public static final Uid DICOM_STATION_NAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.24", "dicomStationName LPAD OID" );


	/**
	 * The Uid for a DICOM dicomDeviceSerialNumber LPAD OID.
	 */
	public static final Uid DICOM_DEVICE_SERIAL_NUMBER_OID = new Uid( DICOM_DEVICE_ROOT + ".3.25", "dicomDeviceSerialNumber LPAD OID" );


	/**
	 * The Uid for a DICOM dicomInstitutionName LPAD OID.
	 */
	public static final Uid DICOM_INSTITUTION_NAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.26", "dicomInstitutionName LPAD OID" );


	/**
	 * The Uid for a DICOM dicomInstitutionAddress LPAD OID.
	 */
	public static final Uid DICOM_INSTITUTION_ADDRESS_OID = new Uid( DICOM_DEVICE_ROOT + ".3.27", "dicomInstitutionAddress LPAD OID" );


	/**
	 * The Uid for a DICOM dicomInstitutionDepartmentName LPAD OID.
	 */
	public static final Uid DICOM_INSTITUTION_DEPARTMENT_NAME_OID = new Uid( DICOM_DEVICE_ROOT + ".3.28", "dicomInstitutionDepartmentName LPAD OID" );


	/**
	 * The Uid for a DICOM dicomIssuerOfPatientID LPAD OID.
	 */
	public static final Uid DICOM_ISSUER_OF_PATIENT_ID_OID = new Uid( DICOM_DEVICE_ROOT + ".3.29", "dicomIssuerOfPatientID LPAD OID" );


	/**
	 * The Uid for a DICOM dicomPreferredCallingAETitle LPAD OID.
	 */
	public static final Uid DICOM_PREFERRED_CALLING_AE_TITLE_OID = new Uid( DICOM_DEVICE_ROOT + ".3.30", "icomPreferredCallingAETitle LPAD OID" );


	/**
	 * The Uid for a DICOM dicomSupportedCharacterSet LPAD OID.
	 */
	public static final Uid DICOM_SUPPORTED_CHARACTER_SET_OID = new Uid( DICOM_DEVICE_ROOT + ".3.31", "dicomSupportedCharacterSet LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_CONFIGURATION_ROOT_OID LPAD OID.
	 */
	public static final Uid DICOM_CONFIGURATION_ROOT_OID = new Uid( DICOM_DEVICE_ROOT + ".4.1", "dicomConfigurationRoot LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_DEVICES_ROOT_OID LPAD OID.
	 */
	public static final Uid DICOM_DEVICES_ROOT_OID = new Uid( DICOM_DEVICE_ROOT + ".4.2", "dicomDevicesRoot LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_UNIQUE_AE_TITLES_REGISTRY_ROOT_OID LPAD OID.
	 */
	public static final Uid DICOM_UNIQUE_AE_TITLES_REGISTRY_ROOT_OID = new Uid( DICOM_DEVICE_ROOT + ".4.3", "dicomUniqueAETitlesRegistryRoot LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_DEVICE_OID LPAD OID.
	 */
	public static final Uid DICOM_DEVICE_OID = new Uid( DICOM_DEVICE_ROOT + ".4.4", "dicomDevice LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_NETWORK_AE_OID LPAD OID.
	 */
	public static final Uid DICOM_NETWORK_AE_OID = new Uid( DICOM_DEVICE_ROOT + ".4.5", "dicomNetworkAE LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_NETWORK_CONNECTION_OID LPAD OID.
	 */
	public static final Uid DICOM_NETWORK_CONNECTION_OID = new Uid( DICOM_DEVICE_ROOT + ".4.6", "dicomNetworkConnection LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_UNIQUE_AE_TITLE_OID LPAD OID.
	 */
	public static final Uid DICOM_UNIQUE_AE_TITLE_OID = new Uid( DICOM_DEVICE_ROOT + ".4.7", "dicomUniqueAETitle LPAD OID" );


	/**
	 * The Uid for a DICOM DICOM_TRANSFER_CAPABILITY_OID LPAD OID.
	 */
	public static final Uid DICOM_TRANSFER_CAPABILITY_OID = new Uid( DICOM_DEVICE_ROOT + ".4.8", "dicomTransferCapability LPAD OID" );


	/**
	 * Main method for testing.
	 * @param args - unused.
	 */
	public static void main( String args[] )
	{

		// test the Uid class

		System.out.println( "Testing Uid:" );

		// This test prints an HTML table of every public constant for which isStorage() is true.
		// That includes the Siemens class, even though it lies outside the storage prefix.
		System.out.println( "STORAGE SOP classes" );

		System.out.println( "<html>" );
		System.out.println( "<body>" );
		System.out.println( "<table>" );
		try
		{
			// listAll() returns a raw List, so this cast is unchecked. It holds because listAll()
			// adds only Uid-typed fields.
			for ( Uid uid : ( List<Uid> ) listAll() )
			{
				// Only storage classes are listed. Transfer syntaxes, query/retrieve classes and
				// LPAD OIDs are skipped.
				if ( uid.isStorage() )
				{
					System.out.println( "<tr>" );
					// The description and value are written without HTML escaping, so a
					// description containing '<' or '&' would be printed as markup.
					System.out.println( "<td>" + uid.description + "</td><td>" + uid.value + "</td>" );
					System.out.println( "</tr>" );
				}
			}
		}
		catch ( Exception ex )
		{
			// Any failure while reflecting over the fields, such as IllegalAccessException, ends
			// the test here.
			ex.printStackTrace();
			System.out.println( "Uid: *** FAILED ***" );
			// The process exits with the unit-test failure code, so the closing tags and the
			// PASSED line are never printed after a failure.
			System.exit( ExitCode.UNIT_TEST_FAIL.getCode() );
		}
		System.out.println( "</table>" );
		System.out.println( "</body>" );
		System.out.println( "</html>" );

		// The test passes whenever the listing finishes without an exception; no value is checked
		// against an expected result.
		System.out.println( "Uid: *** PASSED ***" );

	} // main()


	/**
	 * List all the  Uids in the Uid class.
	 */
	private static List listAll() throws IllegalAccessException
	{
		List<Uid> dumpList = new ArrayList<>();
		// getFields() returns only public fields, including inherited ones, whereas of() uses
		// getDeclaredFields(). The private String prefixes and the instance fields are skipped by
		// the check below.
		for ( Field field : Uid.class.getFields() )
		{
			// Both conditions are needed: the instance fields value and description are not
			// static, and the String prefix constants are not of type Uid.
			if ( Modifier.isStatic( field.getModifiers() ) && field.getType() == Uid.class )
			{
				// For a static field the argument to get() is ignored, so passing the Field object
				// has the same effect as passing null.
				dumpList.add( ( Uid ) field.get( field ) );
			}
		}
		// The order of the list follows whatever order reflection returns, which is not guaranteed
		// to match the order of declaration.
		return dumpList;
	} // listAll()


} // Uid class

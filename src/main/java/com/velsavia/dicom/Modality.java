package com.velsavia.dicom;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

import java.awt.Component;
import javax.swing.JOptionPane;

/**
 * DICOM Modality (0008,0060) values. {@link #toString()} gives the DICOM code, {@link #name()} the
 * long name; both are accepted when a modality is read from text.
 */
public enum Modality
{
   /**
    * Declaration order sets the order of the list in select and which value fromString returns
    * first.
    */
   OTHER( "OT", Uid.SECONDARY_CAPTURE_STORAGE ),
   AUDIO( "AU", null ),
   CARDIAC_ELECTROPHYSIOLOGY( "EPS", null ),
   COMPUTED_RADIOGRAPHY( "CR", Uid.COMPUTED_RADIOGRAPHY_STORAGE ),
   COMPUTERISED_TOMOGRAPHY( "CT", Uid.CT_STORAGE ),
   ELECTROCARDIOGRAPHY( "ECG", null ),
   ENDOSCOPY( "ES", Uid.VL_ENDOSCOPIC_IMAGE_STORAGE ),
   EXTERNAL_CAMERA_PHOTOGRAPHY( "XC", Uid.VL_PHOTOGRAPHIC_IMAGE_STORAGE ),
   GENERAL_MICROSCOPY( "GM", Uid.VL_MICROSCOPIC_IMAGE_STORAGE ),
   HAEMODYNAMIC_WAVEFORM( "HD", null ),
   INTRA_ORAL_RADIOGRAPHY( "IO", null ),
   MAGNETIC_RESONANCE( "MR", Uid.MR_STORAGE ),
   MAMMOGRAPHY( "MG", null ),
   NUCLEAR_MEDICINE( "NM", Uid.NM_STORAGE ),
   OPTHALMIC_PHOTOGRAPHY( "OP", Uid.OPHTHALMIC_PHOTOGRAPHY_8BIT_STORAGE ),
   POSITRON_EMISSION_TOMOGRAPHY( "PT", Uid.PET_IMAGE_STORAGE ),
   RADIOTHERAPY_DOSE( "RTDOSE", Uid.RT_DOSE_STORAGE ),
   RADIOTHERAPY_IMAGE( "RTIMAGE", Uid.RT_IMAGE_STORAGE ),
   RADIOTHERAPY_PLAN( "RTPLAN", null ),
   RADIOTHERAPY_RECORD( "RTRECORD", null ),
   RADIOTHERAPY_STRUCTURE_SET( "RTSTRUCT", null ),
   RADIO_FLUOROSCOPY( "RF", Uid.XRAY_FLUORO_STORAGE ),
   REGISTRATION( "REG", null ),
   /**
    * Has the same SOP class as OTHER but a different code.
    */
   SECONDARY_CAPTUE_RET( "SC", Uid.SECONDARY_CAPTURE_STORAGE ),
   SEGMENTATION( "SEG", null ),
   STEREOMETRIC_RELATIONSHIP( "SMR", null ),
   ULTRASOUND( "US", Uid.ULTRASOUND_STORAGE ),
   X_RAY_ANGIOGRAPHY( "XA", Uid.XRAY_ANGIO_STORAGE );

   /**
    * The DICOM code.
    */
   private final String code;

   /**
    * The storage SOP class of images of this modality, or null if the suite cannot store them.
    */
   private final Uid storageSopClass;

   Modality( String code, Uid storageSopClass )
   {
      this.code = code;
      this.storageSopClass = storageSopClass;
   }

   /**
    * Reads a modality from its DICOM code or its name, in any case.
    *
    * @param s the text.
    * @return the modality.
    * @throws InvalidArgumentException if the text is neither.
    */
   public static Modality fromString( String s )
           throws InvalidArgumentException
   {
      // Null reads as the empty string, which matches no value, so it throws. Case and surrounding
      // spaces are ignored.
      String t = (s == null) ? "" : s.trim( );
      for ( Modality m : values( ) )
      {
         // Code and name are both compared. The first matching value in declaration order wins.
         if ( m.code.equalsIgnoreCase( t ) || m.name( ).equalsIgnoreCase( t ) )
            return m;
      }
      throw new InvalidArgumentException( "unknown modality \"" + s + "\"" );
   }

   /**
    * Reads a modality; the same as {@link #fromString}.
    *
    * @param s the text.
    * @return the modality.
    * @throws InvalidArgumentException if the text is not a modality.
    */
   public static Modality parse( String s )
           throws InvalidArgumentException
   {
      return fromString( s );
   }

   /**
    * Reads a modality; the same as {@link #fromString}.
    *
    * @param s the text.
    * @return the modality.
    * @throws InvalidArgumentException if the text is not a modality.
    */
   public static Modality fromName( String s )
           throws InvalidArgumentException
   {
      return fromString( s );
   }

   /**
    * Gets every modality.
    *
    * @return all values.
    */
   public static Modality[] getAll( )
   {
      return values( );
   }

   /**
    * Gets every modality; the same as {@link #getAll}.
    *
    * @return all values.
    */
   public static Modality[] getValues( )
   {
      return values( );
   }

   /**
    * Asks the user to choose a modality that the suite can store.
    *
    * @param parent the component the dialog belongs to.
    * @return the modality chosen.
    * @throws CancelledException if the user cancelled.
    */
   public static Modality select( Component parent )
           throws CancelledException
   {
      java.util.List<Modality> supported = new java.util.ArrayList<>( );
      for ( Modality m : values( ) )
      {
         // Only storable modalities are offered. OTHER is left out, though it has a SOP class.
         if ( m.isSupported( ) && m != OTHER )
            supported.add( m );
      }
      // The list shows each value's toString, that is its code, and MR is preselected.
      Object choice = JOptionPane.showInputDialog( parent, "Choose the imaging modality:", "Modality",
              JOptionPane.QUESTION_MESSAGE, null, supported.toArray( ), MAGNETIC_RESONANCE );
      // Cancel or closing the dialog gives null.
      if ( choice == null )
         throw new CancelledException( "no modality chosen" );
      return (Modality) choice;
   }

   /**
    * Gets the storage SOP class of images of this modality.
    *
    * @return the SOP class UID, or null if not supported.
    */
   public Uid getStorageSopClassUid( )
   {
      return this.storageSopClass;
   }

   /**
    * Tests whether the suite can store images of this modality.
    *
    * @return true if there is a storage SOP class.
    */
   public boolean isSupported( )
   {
      return this.storageSopClass != null;
   }

   /**
    * Tests whether images of this modality must give the Patient Position (CT and MR).
    *
    * @return true for CT and MR.
    */
   public boolean requiresPatientPosition( )
   {
      return this == COMPUTERISED_TOMOGRAPHY || this == MAGNETIC_RESONANCE;
   }

   /**
    * Gets the DICOM code.
    *
    * @return the code, such as "MR".
    */
   @Override
   public String toString( )
   {
      // The code differs from name(), so read text back with fromString, not valueOf.
      return this.code;
   }
}

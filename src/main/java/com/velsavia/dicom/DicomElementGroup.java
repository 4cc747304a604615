package com.velsavia.dicom;

import com.velsavia.util.InfoList;
import com.velsavia.util.InfoListException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The elements of one DICOM group (elements with the same group number), in tag order.
 */
public class DicomElementGroup implements Cloneable
{
   /**
    * The group number.
    */
   private final int group;

   /**
    * The elements, in ascending tag order.
    */
   private List<DicomElement> elements = new ArrayList<>( );

   /**
    * Creates a group holding one element.
    *
    * @param e the first element; its group number becomes the group's.
    */
   public DicomElementGroup( DicomElement e )
   {
      this.group = e.tag.getGroup( );
      this.elements.add( e );
   }

   /**
    * Gets the group number.
    *
    * @return the group number, 0 to 0xffff.
    */
   public int getGroup( )
   {
      return this.group;
   }

   /**
    * Adds an element in tag order, replacing an element with the same tag.
    *
    * @param e the element.
    * @throws ElementException if the element belongs to another group.
    */
   public void addElement( DicomElement e )
           throws ElementException
   {
      if ( e.tag.getGroup( ) != this.group )
         throw new ElementException( "element " + e.tag + " does not belong in group " + DicomTag.toHexString( this.group ) );
      // A linear scan keeps the list in ascending tag order. The new element goes before the first
      // larger tag, and an equal tag is overwritten rather than duplicated.
      for ( int i = 0; i < this.elements.size( ); i++ )
      {
         int c = this.elements.get( i ).tag.compareTo( e.tag );
         if ( c == 0 )
         {
            this.elements.set( i, e );
            return;
         }
         if ( c > 0 )
         {
            this.elements.add( i, e );
            return;
         }
      }
      // Reached when the list is empty or every tag is smaller, so the element goes last.
      this.elements.add( e );
   }

   /**
    * Gets the element with a tag.
    *
    * @param tag the tag.
    * @return the element, or null if the group has none with that tag.
    */
   public DicomElement getElement( DicomTag tag )
   {
      for ( DicomElement e : this.elements )
      {
         if ( e.tag.equals( tag ) )
            return e;
      }
      return null;
   }

   /**
    * Gets the elements of this group.
    *
    * @return the elements, in tag order.
    */
   public List<DicomElement> getElements( )
   {
      // This is the live list, so a caller who adds to it out of order breaks the tag order that
      // write and addElement rely on.
      return this.elements;
   }

   /**
    * Computes the number of bytes of this group when written.
    *
    * @param transferSyntaxIn the transfer syntax.
    * @param charsetIn        the character set of text.
    * @return the number of bytes.
    * @throws DicomSocketException if an element could not be measured.
    */
   public int computeLength( Uid transferSyntaxIn, Charset charsetIn )
           throws DicomSocketException
   {
      // Each element is measured as it is now, so a group length element counts with whatever
      // value it holds at this point.
      int len = 0;
      for ( DicomElement e : this.elements )
         len += e.computeLength( transferSyntaxIn, charsetIn );
      return len;
   }

   /**
    * Writes this group. A group length element (gggg,0000) is given the length of the elements after it.
    *
    * @param os               the stream.
    * @param transferSyntaxIn the transfer syntax.
    * @param charsetIn        the character set of text.
    * @return the number of bytes written.
    * @throws IOException          if writing failed.
    * @throws DicomSocketException if an element could not be written.
    */
   public long write( OutputStream os, Uid transferSyntaxIn, Charset charsetIn )
           throws IOException, DicomSocketException
   {
      // Elements are kept in ascending tag order, so a group length element (element number 0) can
      // only be first.
      if ( !this.elements.isEmpty( ) && this.elements.get( 0 ).tag.getElement( ) == 0 )
      {
         // The length counts only the elements after the group length element, never that element
         // itself.
         int len = 0;
         for ( DicomElement e : this.elements.subList( 1, this.elements.size( ) ) )
            len += e.computeLength( transferSyntaxIn, charsetIn );
         try
         {
            // The recomputed length replaces the stored element, so writing changes this group as
            // well as producing output.
            this.elements.set( 0, new DicomElement( this.elements.get( 0 ).tag, len ) );
         }
         catch ( BadVRException e )
         {
            throw new DicomException( "cannot set the length of group " + DicomTag.toHexString( this.group ) );
         }
      }
      long len = 0;
      for ( DicomElement e : this.elements )
         len += e.write( os, transferSyntaxIn, charsetIn );
      return len;
   }

   /**
    * Gets the elements as an information list: one item a element, named by its tag and keyword.
    *
    * @param sliceNumberIn the slice number (unused: every slice shares the elements).
    * @return the information list.
    * @throws InfoListException if an item could not be put in the list.
    */
   public InfoList getInfoList( int sliceNumberIn )
           throws InfoListException
   {
      InfoList infoList = new InfoList( );
      for ( DicomElement e : this.elements )
      {
         // Pixel data is left out of the information list.
         if ( e.tag == DicomTag.PIXEL_DATA )
            continue;
         String name;
         try
         {
            name = Dictionary.forKind( DictionaryKind.DICOM ).lookup( e.tag ).getName( );
         }
         catch ( NoSuchElementException ex )
         {
            // Tags that the dictionary does not know are named "Private".
            name = "Private";
         }
         infoList.putInfo( e.tag.toString( ) + " " + name, e.getString( ) );
      }
      return infoList;
   }

   /**
    * Anonymises the elements of this group: replaces the patient's and the institution's details,
    * optionally replaces the UIDs with ones made from them, and optionally empties private groups.
    *
    * @param newNameIn        the patient's name.
    * @param newIDIn          the patient ID.
    * @param newDOBIn         the patient's birth date.
    * @param newUIDsIn        if true, replace the study, series, instance and frame of reference UIDs.
    * @param newBarCodeIn     the patient's address.
    * @param newInstitutionIn the institution code.
    * @param deletePrivateIn  if true, remove the elements of a private (odd) group.
    * @param physicianIn      the referring physician's name.
    * @param physicianAddrIn  the referring physician's address.
    * @param instNameIn       the institution name.
    * @param instAddrIn       the institution address.
    * @param instDeptIn       the department name.
    * @param stationIn        the station name.
    * @param phoneIn          the referring physician's telephone number.
    */
   public void anonymise( String newNameIn,
                          String newIDIn,
                          Date newDOBIn,
                          boolean newUIDsIn,
                          String newBarCodeIn,
                          String newInstitutionIn,
                          boolean deletePrivateIn,
                          String physicianIn,
                          String physicianAddrIn,
                          String instNameIn,
                          String instAddrIn,
                          String instDeptIn,
                          String stationIn,
                          String phoneIn )
   {
      // Private groups have odd group numbers. Clearing leaves an empty group, and the return
      // skips every replacement.
      if ( deletePrivateIn && (this.group & 1) == 1 )
      {
         this.elements.clear( );
         return;
      }
      this.replace( DicomTag.PATIENT_NAME, newNameIn );
      this.replace( DicomTag.PATIENT_ID, newIDIn );
      // A null birth date empties the element if it is present, unlike the other null arguments,
      // which leave their element unchanged.
      this.replace( DicomTag.PATIENT_BIRTH_DATE, newDOBIn == null ? "" : DicomDates.toDateString( newDOBIn ) );
      this.replace( DicomTag.getTag( (short) 0x0010, (short) 0x1040 ), newBarCodeIn ); // patient's address
      this.replace( DicomTag.REFERRING_PHYSICIAN_NAME, physicianIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x0092 ), physicianAddrIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x0094 ), phoneIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x0080 ), instNameIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x0081 ), instAddrIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x1040 ), instDeptIn );
      this.replace( DicomTag.getTag( (short) 0x0008, (short) 0x1010 ), stationIn );
      if ( newUIDsIn )
      {
         DicomTag[] uidTags = {DicomTag.SOP_INSTANCE_UID, DicomTag.STUDY_INSTANCE_UID, DicomTag.SERIES_INSTANCE_UID,
                 DicomTag.getTag( (short) 0x0020, (short) 0x0052 )};
         for ( DicomTag t : uidTags )
         {
            DicomElement e = this.getElement( t );
            if ( e != null && e.getStringValue( ) != null )
            {
               // made from the old UID, so that files of one series stay together
               this.replace( t, Uid.PRIVATE_ROOT + "." + (e.getStringValue( ).hashCode( ) & 0xffffffffL) );
            }
         }
      }
   }

   /**
    * Replaces the value of an element of this group, if it is present.
    *
    * @param t     the tag.
    * @param value the new value.
    */
   private void replace( DicomTag t, String value )
   {
      // Only elements already in this group are replaced. A tag from another group is never found
      // here, so it is skipped.
      if ( this.getElement( t ) == null || value == null )
         return;
      try
      {
         // addElement keeps the element's place, because an element with the same tag is replaced.
         this.addElement( new DicomElement( t, value ) );
      }
      catch ( BadVRException | ElementException e )
      {
         // A failed replacement leaves the old value in place, and the remaining replacements
         // still run.
         DebugOptions.println( "DCM", "could not anonymise " + t + ": " + e.getMessage( ) );
      }
   }

   @Override
   public Object clone( )
   {
      try
      {
         DicomElementGroup g = (DicomElementGroup) super.clone( );
         // Only the list is copied, and the elements are shared. Adding, replacing or clearing in
         // the clone leaves this group unchanged.
         g.elements = new ArrayList<>( this.elements );
         return g;
      }
      catch ( CloneNotSupportedException e )
      {
         throw new InternalError( e.getMessage( ) );
      }
   }

   @Override
   public String toString( )
   {
      StringBuilder sb = new StringBuilder( );
      for ( DicomElement e : this.elements )
         sb.append( e.toString( ) ).append( System.lineSeparator( ) );
      return sb.toString( );
   }
}

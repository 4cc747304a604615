package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.Input;
import com.velsavia.multisliceimage.InfoNotFoundException;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.InfoItem;
import com.velsavia.util.InfoList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A class that manages the NIFTI Info extended data element.
 * <p>
 * None of the methods are thread safe!
 */
public class InfoExtendedData extends ExtendedData
{
   /**
    * The character set used for XML encoding.
    */
   private static final String CHARSET_NAME = "ISO-8859-1";

   /**
    * The text for a comment in the XML document.
    */
   private static final String COMMENT_TEXT = "Examplesoft Multi-Dimensional Image Extended Data";

   /**
    * The name of the root element in the XML document.
    */
   private static final String ROOT_ELEMENT_NAME = "InfoExtendedData";

   /**
    * The name of the element in the XML document for general information.
    */
   private static final String GENERAL_INFO_LIST = "GeneraInfoList";

   /**
    * The name of the element in the XML document for per-slice information.
    */
   private static final String DIM_INFO_LIST = "DimInfoList";

   /**
    * The name of the attribute for which dimension the information is for.
    */
   private static final String DIMENSION_ATTR = "Dimension";

   /**
    * The name of the attribute for which slice number the information is for.
    */
   private static final String ELEMENT_ATTR = "Element";

   /**
    * The name of the 1st dimension
    */
   static final String DIM_COL_NAME = "Col";

   /**
    * The name of the 2nd dimension
    */
   static final String DIM_ROW_NAME = "Row";

   /**
    * The name of the 3rd dimension
    */
   static final String DIM_SLICE_NAME = "Slice";

   /**
    * The name of the 4th dimension
    */
   static final String DIM_TIME_NAME = "Time";

   /**
    * The name of the 5th dimension
    */
   static final String DIM_5_NAME = "5";

   /**
    * The name of the 6th dimension
    */
   static final String DIM_6_NAME = "6";

   /**
    * The name of the 7th dimension
    */
   static final String DIM_7_NAME = "7";

   /**
    * The name of the 8th dimension
    */
   static final String DIM_8_NAME = "8";

   /**
    * The name of the 9th dimension
    */
   static final String DIM_9_NAME = "9";

   /**
    * The name of the 10th dimension
    */
   static final String DIM_10_NAME = "10";

   /**
    * The name of the element in the XML document for a piece of information.
    */
   private static final String INFO_ITEM = "InfoItem";

   /**
    * The name of the element in the XML document for an information name.
    */
   private static final String NAME_ELEMENT = "Name";

   /**
    * The name of the element in the XML document for an information value.
    */
   private static final String VALUE_ELEMENT = "Value";

   /**
    * A simple DTD for the single-slice collapsed info list.
    */
   private static final String DTD_HEADER = "" +
         "<?xml version=\"1.0\" encoding=\"" + CHARSET_NAME + "\" standalone=\"yes\"?>" + Startup.NEWLINE +
         "<!DOCTYPE " + ROOT_ELEMENT_NAME + " [" + Startup.NEWLINE +
         "  <!ELEMENT " + ROOT_ELEMENT_NAME + " (" + GENERAL_INFO_LIST + "?, " + DIM_INFO_LIST + "*)>" +
         Startup.NEWLINE +
         "  <!ELEMENT " + GENERAL_INFO_LIST + " (" + INFO_ITEM + "*)>" + Startup.NEWLINE +
         "  <!ELEMENT " + DIM_INFO_LIST + " (" + INFO_ITEM + "*)>" + Startup.NEWLINE +
         "  <!ATTLIST " + DIM_INFO_LIST + " " + DIMENSION_ATTR +
         " (" + DIM_COL_NAME + " | " + DIM_ROW_NAME + " | " + DIM_SLICE_NAME + " | " + DIM_TIME_NAME + " | " +
         DIM_5_NAME + " | " + DIM_6_NAME + " | " + DIM_7_NAME + " | " + DIM_8_NAME + " | " + DIM_9_NAME + " | " +
         DIM_10_NAME +
         ") #REQUIRED" + " " + ELEMENT_ATTR + " CDATA #REQUIRED>" + Startup.NEWLINE +
         "  <!ELEMENT " + INFO_ITEM + " (" + NAME_ELEMENT + "," + VALUE_ELEMENT + ")>" + Startup.NEWLINE +
         "  <!ELEMENT " + NAME_ELEMENT + " (#PCDATA)>" + Startup.NEWLINE +
         "  <!ELEMENT " + VALUE_ELEMENT + " (#PCDATA)>" + Startup.NEWLINE +
         "]>" + Startup.NEWLINE;

   /**
    * The code for this extended data element.
    */
   public static final int CODE = 10;

   /**
    * The XML document we're wrapping.
    */
   private Document document;

   /**
    * An XML transformer used to convert the XML Document into an array of bytes.
    */
   private static final Transformer TRANSFORMER;

   /**
    * One shared transformer serves every instance; it omits the XML declaration because write()
    * emits its own declaration and internal DTD ahead of the transformed output.
    */
   static
   {
      try
      {
         // Failure here means the platform's XML support is broken, so it is reported as an
         // InternalError rather than a checked exception callers would have to handle.
         TRANSFORMER = TransformerFactory.newInstance().newTransformer();
         TRANSFORMER.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         TRANSFORMER.setOutputProperty(OutputKeys.ENCODING, CHARSET_NAME);
         TRANSFORMER.setOutputProperty(OutputKeys.INDENT, "yes");
      }
      catch (TransformerConfigurationException e)
      {
         throw new InternalError(e.getMessage());
      }
   }

   /**
    * A DocumentBuilderFactory used to parse an XML Document into an XML Document.
    */
   private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY =
         DocumentBuilderFactory.newInstance();

   /**
    * Parsing validates against the internal DTD that write() places in front of every document, so
    * bytes read back must carry that header to parse cleanly.
    */
   static
   {
      DOCUMENT_BUILDER_FACTORY.setValidating(true); // need to validate
      DOCUMENT_BUILDER_FACTORY.setNamespaceAware(false); // turn these off
      try
      {
         // the DTD is internal, so external entities are never needed
         DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
         // Both entity features are set before any builder is created, because builders take their
         // configuration from the factory at creation time.
         DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (ParserConfigurationException e)
      {
         throw new InternalError(e.getMessage());
      }
   }

   /**
    * Constructor, used when writing a new Info Extended Data.
    */
   InfoExtendedData()
   {
      // The new document starts with a comment followed by an empty root element; putInfo() hangs
      // info lists off that root, so the root must exist before any put.
      super(CODE);
      try
      {
         DocumentBuilder db = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
         this.document = db.newDocument();

         // create the root level element:
         this.document.appendChild(this.document.createComment(COMMENT_TEXT));
         this.document.appendChild(this.document.createElement(ROOT_ELEMENT_NAME));
      }
      catch (ParserConfigurationException e)
      {
         throw new InternalError(e.getMessage());
      }
   }

   /**
    * Constructor, used when reading an existing Info Extended Data element from a file.
    *
    * @param file       the file to read from.
    * @param actualSize the actual size in bytes of this extended data element.
    * @throws IOException     if there was a problem reading from the file.
    */
   InfoExtendedData(final RandomAccessFile file,
                    final int actualSize)
         throws IOException
   {
      // Reads exactly actualSize bytes, which include any trailing space padding written by
      // write(); the parser treats those spaces as whitespace after the root element.
      this(actualSize,
           Input.ByteArray(file, actualSize));
   }

   /**
    * Constructor used when reading an existing Info Extended Data element from an InputStream.
    *
    * @param is         the InputStream to read from.
    * @param actualSize the actual size in bytes of this extended data element.
    * @throws IOException     if there was a problem reading from the file.
    */
   InfoExtendedData(final InputStream is,
                    final int actualSize)
         throws IOException
   {
      this(actualSize,
           Input.ByteArray(is, actualSize));
   }

   /**
    * Constructor, used when reading an existing Info Extended Data element from a file.
    *
    * @param actualSize the actual size in bytes of this extended data element.
    * @param bytes      the XML bytes of this extended data element.
    * @throws IOException     if there was a problem reading from the file.
    */
   private InfoExtendedData(final int actualSize,
                            final byte[] bytes)
         throws IOException
   {
      super(actualSize, CODE);

      try
      {
         // A SAXException covers both malformed XML and DTD validation failure; each is rethrown
         // as an IOException so callers see one failure type for a bad element.
         DocumentBuilder db = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
         this.document = db.parse(new ByteArrayInputStream(bytes));
      }
      catch (ParserConfigurationException e)
      {
         throw new InternalError(e.getMessage());
      }
      catch (SAXException e)
      {
         throw new IOException(e);
      }
   }

   /**
    * Writes this extended data to a file.
    * <p>
    * This method writes out the XML document, preceded by a DTD. The output is padded with spaces so
    * that it finishes on a 16-byte boundary.
    * <p>
    * A DTD is just a short text description of the contents of a given element. Basically it says what bit of the
    * XML file we're in and what XML elements it contains. It is not strictly necessary but can be useful for XML
    * document validation purposes.
    *
    * @param file the file to write to.
    * @param bo   the ByteOrder to write the data in.
    * @throws IOException if there was a problem writing to the file.
    */
   @Override
   void write(RandomAccessFile file, final ByteOrder bo)
         throws IOException
   {
      // The DTD header is written first so the transformed document follows it directly, giving a
      // single declaration and an internal DTD that the reading constructor validates against.
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      data.write(DTD_HEADER.getBytes(CHARSET_NAME));
      try
      {
         DOMSource source = new DOMSource(this.document);
         StreamResult result = new StreamResult(data);
         // Writes to a file hold the TRANSFORMER lock because the transformer is shared by every
         // instance.
         synchronized (TRANSFORMER)
         {
            TRANSFORMER.transform(source, result); // write the XML document
         }
      }
      catch (TransformerException e)
      {
         throw new IOException(e);
      }
      // pad the size to be a multiple of 16 bytes
      byte[] dataBytes = data.toByteArray();
      // The 8 in the padding test is the element header written by super.write(); the header plus
      // payload must end on a 16-byte boundary. For example, 1000 payload bytes give 1008, 1008 %
      // 16 = 0, so no padding; 1001 bytes give 1009 % 16 = 1, so 15 spaces are added.
      int numBytes = dataBytes.length;
      int paddingSize = 0;
      if (((8 + numBytes) % 16) != 0)
         paddingSize = 16 - ((8 + numBytes) % 16);
      int fullSize = numBytes + paddingSize;

      // now set the full size of the element
      super.setSize(fullSize);
      // The size must be set before the header is written, because the header carries it; data and
      // padding must then follow with exactly fullSize bytes.
      super.write(file, bo, false); // write out the 8 bytes of header info

      file.write(dataBytes);
      for (int byteCount = 0; byteCount < paddingSize; byteCount++)
         file.write(' '); // padding

   } // write(RandomAccessFile file, ByteOrder bo)

   /**
    * Writes this extended data to an OutputStream.
    * <p>
    * This method writes out the XML document, preceded by a DTD. The output is padded with spaces so
    * that it finishes on a 16-byte boundary.
    * <p>
    * A DTD is just a short text description of the contents of a given element. Basically it says what bit of the
    * XML file we're in and what XML elements it contains. It is not strictly necessary but can be useful for XML
    * document validation purposes.
    *
    * @param os the OutputStream to write to.
    * @param bo   the ByteOrder to write the data in.
    * @throws IOException if there was a problem writing to the file.
    */
   @Override
   void write(OutputStream os, final ByteOrder bo)
         throws IOException
   {
      // Same layout as the file version: DTD header, then the transformed document, then space
      // padding to a 16-byte boundary including the 8-byte header.
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      data.write(DTD_HEADER.getBytes(CHARSET_NAME));
      try
      {
         DOMSource source = new DOMSource(this.document);
         StreamResult result = new StreamResult(data);
         // Writes to a stream hold the TRANSFORMER lock because the transformer is shared by every
         // instance.
         synchronized (TRANSFORMER)
         {
            TRANSFORMER.transform(source, result); // write the XML document
         }
      }
      catch (TransformerException e)
      {
         throw new IOException(e);
      }
      // pad the size to be a multiple of 16 bytes
      byte[] dataBytes = data.toByteArray();
      int numBytes = dataBytes.length;
      int paddingSize = 0;
      if (((8 + numBytes) % 16) != 0)
         paddingSize = 16 - ((8 + numBytes) % 16);
      int fullSize = numBytes + paddingSize;

      // now set the full size of the element
      super.setSize(fullSize);
      super.write(os, bo, false); // write out the 8 bytes of header info

      os.write(dataBytes);
      for (int byteCount = 0; byteCount < paddingSize; byteCount++)
         os.write(' '); // padding

   } // write(OutputStream os, final ByteOrder bo)

   /**
    * Puts a piece of information in the general information.
    * <p>
    * If there is already a value associated with that name, it is overwritten.
    *
    * @param name       the piece of information's name.
    * @param value      the information's value.
    */
   void putInfo(final String name, final String value)
   {
      // Only the first general info list is ever used; one is created under the root on the first
      // put, so later puts and gets all find the same element.
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      Element parent = null;
      if (list != null && list.getLength() >= 1)
         parent = (Element) list.item(0); // use the first InfoList that we found
      else
      {
         parent = this.document.createElement(GENERAL_INFO_LIST);
         this.document.getDocumentElement().appendChild(parent);
      }

      if (ANZDebug.isOn())
         System.err.println("ANZDebug: putting " + name + "=" + value);
      this.addInfoItem(name, value, parent);
   } // putInfo(final String name, final String value)

   /**
    * Puts a piece of information in the specific information for a slice.
    * <p>
    * If there is already a value associated with that name, it is overwritten.
    *
    * @param name       the piece of information's name.
    * @param value      the information's value.
    * @param dimName    the name of the information dimension (slice, time, etc).
    * @param dimNumber  the dimension number of the specific information.
    */
   void putInfo(final String name, final String value, final String dimName, final int dimNumber)
   {
      Element parent = null;

      // first find the info list for that slice:
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      // The dimension name matches case-insensitively, but the element number must equal
      // Integer.toString(dimNumber) exactly, so a stored value such as "01" never matches 1.
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
         Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
         if (node1 != null && node1.getNodeValue().compareToIgnoreCase(dimName) == 0 &&
               node2 != null && node2.getNodeValue().compareTo(Integer.toString(dimNumber)) == 0)
         {
            parent = current; // found the right info list
            break;
         }
      }
      // When no list matches, one is created with both attributes the DTD requires, so the
      // document still validates when it is read back.
      if (parent == null)
      {
         parent = this.document.createElement(DIM_INFO_LIST);
         parent.setAttribute(DIMENSION_ATTR, dimName);
         parent.setAttribute(ELEMENT_ATTR, Integer.toString(dimNumber));
         this.document.getDocumentElement().appendChild(parent);
      }

      if (ANZDebug.isOn())
         System.err.println("ANZDebug: putting " + name + "=" + value + " to dim " + dimName);
      this.addInfoItem(name, value, parent);

   } // putInfo(final String name, final String value, final String dimName, final int dimNumber)

   /**
    * Gets a piece of information from the general information.
    *
    * @param name       the piece of information's name.
    * @return a String representation containing the contents of the info item.
    * @throws InfoNotFoundException if the piece of information was not found.
    */
   String getInfo(final String name)
         throws InfoNotFoundException
   {
      // With no general info list yet, every name counts as not found instead of returning an
      // empty value.
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      if (list != null && list.getLength() > 0)
      {
         Element parent = (Element) list.item(0);
         return this.getInfoFromElement(name, parent);
      }
      throw new InfoNotFoundException("information \"" + name + "\" not found");
   } // getInfo(final String name)

   /**
    * Gets a piece of information from the specific dimension information.
    *
    * @param name       the piece of information's name.
    * @param dimName    the name of the information dimension (slice, time, etc).
    * @param dimNumber  the dimension number of the specific information.
    * @return a String containing the information.
    * @throws InfoNotFoundException if the piece of information was not found.
    */
   String getInfo(final String name, final String dimName, final int dimNumber)
         throws InfoNotFoundException
   {
      // The first list whose dimension and number match answers the lookup; a missing list and a
      // missing name both end in InfoNotFoundException.
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
         Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
         if (node1 != null && node1.getNodeValue().compareToIgnoreCase(dimName) == 0 &&
               node2 != null && node2.getNodeValue().compareTo(Integer.toString(dimNumber)) == 0)
            return this.getInfoFromElement(name, current);
      }
      throw new InfoNotFoundException("information \"" + name + "\" not found");
   } // getInfo(final String name, final String dimName, final int dimNumber)

   /**
    * Removes a piece of information from the general information.
    * <p>
    * If the piece of information didn't exist, this method does nothing.
    *
    * @param name       the piece of information's name.
    */
   void removeInfo(final String name)
   {
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      if (list != null && list.getLength() > 0)
      {
         Element parent = (Element) list.item(0);
         this.removeInfoItem(name, parent);
      }
   } // removeInfo(final String name)

   /**
    * Removes a piece of information from the specific dimension information.
    * <p>
    * If the piece of information didn't exist, this method does nothing.
    *
    * @param name       the piece of information's name.
    * @param dimName    the name of the information dimension (slice, time, etc).
    * @param dimNumber  the dimension number of the specific information.
    */
   void removeInfo(final String name, final String dimName, final int dimNumber)
   {
      Element parent = null;

      // first find the info list for that slice:
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      int length = list.getLength();
      // Unlike the getters, this loop does not stop at the first match; the name is removed from
      // every matching list.
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
         Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
         if (node1 != null && node1.getNodeValue().compareToIgnoreCase(dimName) == 0 &&
               node2 != null && node2.getNodeValue().compareTo(Integer.toString(dimNumber)) == 0)
         {
            parent = current; // found the right info list
            this.removeInfoItem(name, parent);
         }
      }
   } // removeInfo(final String name, final String dimName, final int dimNumber)

   /**
    * Gets the entire info list for the general information.
    *
    * @return an InfoList containing the informatio, or an empty list if there wers
    * no information.
    */
   InfoList getInfoList()
   {
      // When no general info list exists, an empty InfoList is returned, never null.
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      Element parent = null;
      if (list != null && list.getLength() > 0)
      {
         parent = (Element) list.item(0);
         return this.buildInfoList(parent);
      }

      return new InfoList();
   } // getInfoList()

   /**
    * Gets an entire info list for a given dimension information.
    *
    * @param dimName    the name of the information dimension (slice, time, etc).
    * @param dimNumber  the dimension number of the specific information.
    * @return an InfoList containing the information, or an empty list if there wers
    * no information.
    */
   InfoList getInfoList(final String dimName, final int dimNumber)
   {
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
         Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
         if (node1 != null && node1.getNodeValue().compareToIgnoreCase(dimName) == 0 &&
               node2 != null && node2.getNodeValue().compareTo(Integer.toString(dimNumber)) == 0)
            return this.buildInfoList(current);
      }
      return new InfoList();
   } // getInfoList(final String dimName, final int dimNumber)

   /**
    * Sets the info list to the given InfoList.
    *
    * @param info   the InfoList to set; can be null.
    * @param keepExisting should the existing items be kept when setting the new ones?
    */
   void setInfoList(final InfoList info, final boolean keepExisting)
   {
      // If no general info list exists yet, nothing is written, even when info is not null;
      // putInfo() is what creates the list.
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      Element parent = null;
      if (list != null && list.getLength() > 0)
      {
         parent = (Element) list.item(0);
         this.setInfoItems(parent, info, keepExisting);
      }
   } // setInfoList(final InfoList info, final boolean keepExisting)

   /**
    * Sets the specific info list to the given InfoList.
    *
    * @param info       the InfoList to set; can be null.
    * @param dimName    the name of the information dimension (slice, time, etc).
    * @param dimNumber  the dimension number of the specific information.
    * @param keepExisting should the existing items be kept when setting the new ones?
    */
   void setInfoList(final InfoList info, final String dimName, final int dimNumber, final boolean keepExisting)
   {
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      int length = list.getLength();
      // Every matching dimension list is updated; when none matches, no list is created and the
      // call does nothing.
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
         Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
         if (node1 != null && node1.getNodeValue().compareToIgnoreCase(dimName) == 0 &&
               node2 != null && node2.getNodeValue().compareTo(Integer.toString(dimNumber)) == 0)
            this.setInfoItems(current, info, keepExisting);
      }
   } // setInfoList(final InfoList info, final String dimName, final int dimNumber, final boolean keepExisting)

   /**
    * Adds a piece of information to a given element root.
    *
    * @param name       the piece of information's name.
    * @param value      the information's value.
    * @param parent     the parent node not which to add the information.
    */
   private void addInfoItem(final String name, final String value, Element parent)
   {
      // put the name into our special element
      Element newInfoNode = this.document.createElement(INFO_ITEM);
      // The replacement item is built before the search so it can be swapped in place, which keeps
      // an overwritten item at its original position.
      Element nameNode = this.document.createElement(NAME_ELEMENT);
      nameNode.setTextContent(name);
      Element valueNode = this.document.createElement(VALUE_ELEMENT);
      valueNode.setTextContent(value);
      newInfoNode.appendChild(nameNode);
      newInfoNode.appendChild(valueNode);

      // check if this item already exists; if so, replace it.
      NodeList list = parent.getElementsByTagName(INFO_ITEM);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Element nodeName = (Element) current.getElementsByTagName(NAME_ELEMENT).item(0);
         // Names match case-sensitively, and only the first item with that name is replaced.
         if (nodeName != null && nodeName.getTextContent().compareTo(name) == 0)
         {
            parent.replaceChild(newInfoNode, current);
            return;
         }
      }

      // doesn't already exist, append it to the end of the list:
      parent.appendChild(newInfoNode);
   } // addInfoItem(final String name, final String value, Element parent)

   /**
    * Gets a piece of information from a given XML element.
    *
    * @param name       the piece of information's name.
    * @param parent     the parent node to look for the information in.
    * @return a String containing the information.
    * @throws InfoNotFoundException if the piece of information was not found.
    */
   private String getInfoFromElement(final String name, final Element parent)
         throws InfoNotFoundException
   {
      NodeList list = parent.getElementsByTagName(INFO_ITEM);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Element nodeName = (Element) current.getElementsByTagName(NAME_ELEMENT).item(0);
         if (nodeName != null && nodeName.getTextContent().compareTo(name) == 0)
         {
            // Assumes every item has a Value element, which the DTD's (Name,Value) content model
            // ensures for documents that passed validation.
            Node nodeValue = current.getElementsByTagName(VALUE_ELEMENT).item(0);
            return nodeValue.getTextContent();
         }
      }
      throw new InfoNotFoundException("information \"" + name + "\" not found");
   } // getInfoFromElement(final String name, final Element parent)

   /**
    * Removes a piece of information from a given element root.
    *
    * @param name       the piece of information's name.
    * @param parent     the parent node from which to remove the info.
    */
   private void removeInfoItem(final String name, Element parent)
   {
      // look for an existing item with the given name:
      NodeList list = parent.getElementsByTagName(INFO_ITEM);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Element nodeName = (Element) current.getElementsByTagName(NAME_ELEMENT).item(0);
         // Only the first item with the name is removed, which matches addInfoItem keeping names
         // unique within a list.
         if (nodeName != null && nodeName.getTextContent().compareTo(name) == 0)
         {
            parent.removeChild(current);
            return;
         }
      }
   } // removeInfoItem(final String name, Element parent)

   /**
    * Gets the entire info list for a given element.
    *
    * @param parent     the parent node from which to look for the information.
    * @return an InfoList containing the informatio, or an empty list if there wers
    * no information.
    */
   private InfoList buildInfoList(final Element parent)
   {
      NodeList list = parent.getElementsByTagName(INFO_ITEM);
      int length = list.getLength();
      InfoList info = new InfoList();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Node nodeName = current.getElementsByTagName(NAME_ELEMENT).item(0);
         Node nodeValue = current.getElementsByTagName(VALUE_ELEMENT).item(0);
         // Relies on each item having both Name and Value children, as the DTD requires; an item
         // missing either one would throw a NullPointerException.
         info.putInfo(nodeName.getTextContent(), nodeValue.getTextContent());
      }
      return info;
   } // buildInfoList(final Element parent)

   /**
    * Sets the info list for a given element to the given InfoList.
    *
    * @param parent     the parent node from which to look for the information.
    * @param info       the InfoList to set; can be null.
    * @param keepExisting should the existing items be kept when setting the new ones?
    */
   private void setInfoItems(final Element parent, final InfoList info, boolean keepExisting)
   {
      // The live NodeList is walked from the end so removing an item does not shift the indices of
      // items still to be visited.
      if (parent != null && !keepExisting)
      {
         NodeList list = parent.getElementsByTagName(INFO_ITEM);
         int length = list.getLength();
         // the list is live, so remove from the end
         for (int item = length - 1; item >= 0; item--)
         {
            if (list.item(item) != null)
               parent.removeChild(list.item(item));
         }
      }

      // now add the given InfoList:
      if (info != null)
      {
         // Each item goes through addInfoItem, so a name that appears twice keeps only its later
         // value, placed where the earlier one was.
         for (InfoItem infoItem : (Iterable<InfoItem>) info)
         {
            this.addInfoItem(infoItem.getName(), infoItem.getValue(), parent);
         }
      }
   } // setInfoItems(final Element parent, final InfoList info, boolean keepExisting)

   /**
    * Makes a deep copy of this object.
    *
    * @return a deep copy of this object.
    */
   @Override
   public Object clone()
   {
      try
      {
         InfoExtendedData copy = (InfoExtendedData) super.clone();
         // The deep cloneNode gives the copy its own DOM tree; without it, the original and the
         // copy would share and change the same document.
         copy.document = (Document) this.document.cloneNode(true);

         return copy;
      }
      catch (CloneNotSupportedException e)
      {
         throw new InternalError(e.getMessage());
      }
   }

   @Override
   public String toString()
   {
      return this.toString(false);
   }

   @Override
   String toString(boolean asHTML)
   {
      // first get the general info
      NodeList list = this.document.getElementsByTagName(GENERAL_INFO_LIST);
      // Only the general information is shown; per-dimension lists are left out, and the result is
      // "" when there is no general list.
      if (list != null && list.getLength() > 0)
      {
         InfoList info = this.readInfoList((Element) list.item(0));
         if (asHTML)
            return info.toHTML();
         else
            return info.toString();
      }

      return "";
   } // toString(boolean asHTML)

   /**
    * Get a string representation of the information in this info extended data relating to a given slice.
    *
    * @param slice the slice number of interest.
    * @return a String containing the information for that slice.
    */
   String toString(int slice)
   {
      return this.toString(slice, false);
   }

   /**
    * Get a string representation of the information in this info extended data relating to a given slice.
    *
    * @param slice  the slice number of interest.
    * @param asHTML should the information string be returned as a HTML document fragment?
    * @return a String containing the information for that slice.
    */
   String toString(int slice, boolean asHTML)
   {
      // first get the relevant slice info
      NodeList list = this.document.getElementsByTagName(DIM_INFO_LIST);
      if (list != null)
      {
         for (int item = 0; item < list.getLength(); item++)
         {
            Element current = (Element) list.item(item);
            Node node1 = current.getAttributes().getNamedItem(DIMENSION_ATTR);
            Node node2 = current.getAttributes().getNamedItem(ELEMENT_ATTR);
            // Only lists whose dimension is Slice are considered; other dimensions with the same
            // number are ignored.
            if (node1 != null && node1.getNodeValue().compareToIgnoreCase(DIM_SLICE_NAME) == 0 &&
                  node2 != null && node2.getNodeValue().compareTo(Integer.toString(slice)) == 0)
            {
               InfoList info = this.readInfoList(current);
               if (asHTML)
                  return info.toHTML();
               else
                  return info.toString();
            }
         }
      }

      return "";
   } // toString(int slice, boolean asHTML)

   /**
    * Reads all the information for a given parent element
    *
    * @param parent the parent node to look for the information in.
    * @return an InfoList containing the information.
    */
   private InfoList readInfoList(final Element parent)
   {
      InfoList info = new InfoList();
      NodeList list = parent.getElementsByTagName(INFO_ITEM);
      int length = list.getLength();
      for (int item = 0; item < length; item++)
      {
         Element current = (Element) list.item(item);
         Element nodeName = (Element) current.getElementsByTagName(NAME_ELEMENT).item(0);
         Element nodeValue = (Element) current.getElementsByTagName(VALUE_ELEMENT).item(0);
         info.putInfo(nodeName.getTextContent(), nodeValue.getTextContent());
      }

      return info;
   } // readInfoList(final Element parent)

   /**
    * Returns the name of a given dimension, in the context of a given number of image dimensions.
    *
    * @param numDims the total number of dimensions in the image.
    * @param dim     the index of the dimension of interest; index numDims - 1 is the columns,
    *                numDims - 2 the rows, and so on.
    * @return the name of the given number.
    * @throws MultiSliceImageException if the dimension number was out of range.
    */
   static String dimToDimName(final int numDims, final int dim)
         throws MultiSliceImageException
   {
      // The name depends on the distance from the last index, so the last index is always Col. For
      // example, with numDims 4, dim 3 is Col, 2 is Row, 1 is Slice and 0 is Time. Distances
      // outside 1 to 10, including dim >= numDims, throw.
      switch (numDims - dim)
      {
         case 1:
            return DIM_COL_NAME;
         case 2:
            return DIM_ROW_NAME;
         case 3:
            return DIM_SLICE_NAME;
         case 4:
            return DIM_TIME_NAME;
         case 5:
            return DIM_5_NAME;
         case 6:
            return DIM_6_NAME;
         case 7:
            return DIM_7_NAME;
         case 8:
            return DIM_8_NAME;
         case 9:
            return DIM_9_NAME;
         case 10:
            return DIM_10_NAME;
         default:
            throw new MultiSliceImageException("invalid dimension for a " + numDims +"-dimensional image");
      }
   } // dimToDimName(final int numDims, final int dim)

   /**
    * Test routine.
    *
    * @param argv the command-line arguments.  They are ignored.
    */
   public static void main(String argv[])
   {
      try
      {
         System.out.println("Testing InfoExtendedData");
         InfoExtendedData extData = new InfoExtendedData();
         extData.putInfo("PatientName", "Doe, JA");
         extData.putInfo("<0x00100, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element");
         extData.putInfo("<0x00100, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element (2)"); // overwrite
         extData.putInfo("<0x00100, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element (3)"); // overwrite
         extData.putInfo("<0x00101, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element");
         extData.putInfo("<0x00101, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element A", "Slice", 0);
         extData.putInfo("<0x00101, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element A", "Slice", 1);
         extData.putInfo("<0x00101, 0x200A>", "Tag <0x001B, 0x134z> A DICOM Element \"C\"", "Row", 1);

         // write the extended data to System.out
         extData.write(System.out, ByteOrder.LITTLE_ENDIAN);

         // write the extended data to memory
         ByteArrayOutputStream os = new ByteArrayOutputStream();
         extData.write(os, ByteOrder.LITTLE_ENDIAN);

         // now read it back:
         byte[] headerPieces = os.toByteArray();
         ByteArrayInputStream is = new ByteArrayInputStream(headerPieces);
         // Reads back the bytes just written and expects exactly one element, checking that the
         // header size and padding agree with what the reader consumes.
         List<ExtendedData> exts = ExtendedData.getExtendedData(is, ByteOrder.LITTLE_ENDIAN, headerPieces.length);
         if (exts.size() != 1)
            throw new Exception("failed to read InfoExtendedData");
         InfoExtendedData newExtData = (InfoExtendedData) exts.get(0);

         System.out.println();
         System.out.println(newExtData.toString());

         System.out.println(newExtData.toString(true)); // HTML format
      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println("InfoExtendedData FAILED");
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
      System.err.println("InfoExtendedData: PASSED");

   } // main()
}

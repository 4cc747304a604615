package com.velsavia.apps.diffusion;

import com.velsavia.platform.Const;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.CancelledException;
import com.velsavia.util.LocaleIndependentFormats;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class contains methods to read and write tracts from and to XML files.
 * <p>
 * In the tract file, a tract looks like the first tract in the example below.
 * <p>
 * The related DTD is:
 * <br><code>
 * &lt;?xml version="1.0" encoding="ISO-8859-1" standalone="yes"?&gt;<br>
 * &lt;!DOCTYPE FibreTracts [ <br>
 * &nbsp;&nbsp;&lt;!ELEMENT FibreTracts (Tract*)&gt;<br>
 * &nbsp;&nbsp;&lt;!ELEMENT Tract (TractPt*)&gt;<br>
 * &nbsp;&nbsp;&lt;!ELEMENT TractPt (Position, DT?)&gt;<br>
 * &nbsp;&nbsp;&lt;!ELEMENT Position EMPTY&gt;<br>
 * &nbsp;&nbsp;&lt;!ELEMENT DT EMPTY&gt;<br>
 * &nbsp;&nbsp;&lt;!ATTLIST Tract Tract_Length CDATA #IMPLIED Mean_Trace CDATA #IMPLIED Mean_FA CDATA #IMPLIED Mean_RA CDATA #IMPLIED&gt;<br>
 * &nbsp;&nbsp;&lt;!ATTLIST Position x CDATA #REQUIRED y CDATA #REQUIRED z CDATA #REQUIRED&gt;<br>
 * &nbsp;&nbsp;&lt;!ATTLIST DT Dxx CDATA #REQUIRED Dxy CDATA #REQUIRED Dxz CDATA #REQUIRED Dyy CDATA #REQUIRED Dyz CDATA #REQUIRED Dzz CDATA #REQUIRED&gt;<br> 
 * &nbsp;&nbsp;&lt;!ATTLIST TractPt Tr CDATA #IMPLIED FA CDATA #IMPLIED RA CDATA #IMPLIED&gt;<br>
 * ]&gt;<br>
 * </code>
 * <p>
 * Sample XML is:
 * <p>
 * <code>
 * &lt;?xml version="1.0" encoding="ISO-8859-1"?&gt;<br>
 * &lt;FibreTracts&gt;<br>
 * &nbsp;&nbsp;&lt;Tract Tract_Length="35.0" Mean_FA="0.7"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;TractPt Tr="2.3e-9f" FA="0.70" RA="0.01"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;Position x="5.13" y="8.09" z="-21.77"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;DT Dxx="1.0e-9f" Dxy="0.0e0f" Dxz="0.0e0f" Dyy="2.0e-9f" Dyz="0.0e0f" Dzz="1.7e-9f"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/TractPt&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;TractPt Tr="2.5e-9f" FA="0.75" RA="0.02"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;Position x="5.14" y="8.59" z="-21.77"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;DT Dxx="0.3e-9f" Dxy="0.0e0f" Dxz="0.0e0f" Dyy="2.4e-9f" Dyz="0.0e0f" Dzz="1.9e-9f"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/TractPt&gt;<br>
 * &nbsp;&nbsp;&lt;/Tract&gt;<br>
 * &nbsp;&nbsp;&lt;Tract Tract_Length="18.6" Mean_FA="0.5"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;TractPt Tr="1.9e-9f" FA="0.65" RA="0.02"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;Position x="5.09" y="8.34" z="-21.54"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;DT Dxx="2.0e-9f" Dxy="0.0e0f" Dxz="0.0e0f" Dyy="2.1e-9f" Dyz="0.0e0f" Dzz="1.6e-9f"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/TractPt&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;TractPt Tr="1.9e-9f" FA="0.70" RA="0.02"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;Position x="5.24" y="7.09" z="-21.35"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;DT Dxx="1.5e-9f" Dxy="0.0e0f" Dxz="0.0e0f" Dyy="1.8e-9f" Dyz="0.0e0f" Dzz="1.4e-9f"/&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;/TractPt&gt;<br>
 * &nbsp;&nbsp;&lt;/Tract&gt;<br>
 * &lt;/FibreTracts&gt;
 * </code>
 */
abstract class TractXml
{
   /**
    * Character encoding.
    */
   private static final String ENCODING = "ISO-8859-1";

   // XML strings
   private static final String ROOT_ELEMENT = "FibreTracts";
   /**
    * These names are shared by the DTD, the writer and the reader, so renaming one changes the
    * file format and stops existing files from being read.
    */
   private static final String TRACT_ELEMENT = "Tract";
   private static final String TRACT_POINT_ELEMENT = "TractPt";
   private static final String POSITION_ELEMENT = "Position";
   private static final String TENSOR_ELEMENT = "DT";
      
   private static final String TRACT_LENGTH_ATTR = "Tract_Length";
   private static final String MEAN_TRACE_ATTR = "Mean_Trace";
   private static final String MEAN_FA_ATTR = "Mean_FA";
   private static final String MEAN_RA_ATTR = "Mean_RA";

   private static final String X_ATTR = "x";
   private static final String Y_ATTR = "y";
   private static final String Z_ATTR = "z";
   
   private static final String DXX_ATTR = "Dxx";
   private static final String DXY_ATTR = "Dxy";
   private static final String DXZ_ATTR = "Dxz";
   private static final String DYY_ATTR = "Dyy";
   private static final String DYZ_ATTR = "Dyz";
   private static final String DZZ_ATTR = "Dzz";
   
   private static final String TR_ATTR = "Tr";
   private static final String FA_ATTR = "FA";
   private static final String RA_ATTR = "RA";

   /**
    * The DTD (Document Type Definition) for an XML tract file.
    */
   private static final String dtd = 
           // XML tag and encoding
           "<?xml version=\"1.0\" " +
           "encoding=\"" + ENCODING + "\" " +
           "standalone=\"yes\"?>" +
           Const.NEWLINE + 
           
           // Document Type Definition
           "<!DOCTYPE " + ROOT_ELEMENT + " [" + Const.NEWLINE +
           "  <!ELEMENT " + ROOT_ELEMENT + " (" + TRACT_ELEMENT + "*)>" + Const.NEWLINE + 
           "  <!ELEMENT " + TRACT_ELEMENT + " (" + TRACT_POINT_ELEMENT + "*)>" + Const.NEWLINE + 
           "  <!ELEMENT " + TRACT_POINT_ELEMENT + " (" + POSITION_ELEMENT + ", " + TENSOR_ELEMENT + "?)>" + Const.NEWLINE + 
           "  <!ELEMENT " + POSITION_ELEMENT + " EMPTY>" + Const.NEWLINE + 
           "  <!ELEMENT " + TENSOR_ELEMENT + " EMPTY>" + Const.NEWLINE +         

           "  <!ATTLIST " + TRACT_ELEMENT + " " + 
           TRACT_LENGTH_ATTR + " CDATA #IMPLIED " + MEAN_TRACE_ATTR + " CDATA #IMPLIED " +
           MEAN_FA_ATTR + " CDATA #IMPLIED " + MEAN_RA_ATTR + " CDATA #IMPLIED>" + Const.NEWLINE +
           "  <!ATTLIST " + POSITION_ELEMENT + " " +
           X_ATTR + " CDATA #REQUIRED " + Y_ATTR + " CDATA #REQUIRED " + Z_ATTR + " CDATA #REQUIRED>" + Const.NEWLINE +
           "  <!ATTLIST " + TENSOR_ELEMENT + " " +
           DXX_ATTR + " CDATA #REQUIRED " + DXY_ATTR + " CDATA #REQUIRED " + DXZ_ATTR + " CDATA #REQUIRED " +
           DYY_ATTR + " CDATA #REQUIRED " + DYZ_ATTR + " CDATA #REQUIRED " + DZZ_ATTR + " CDATA #REQUIRED>" + Const.NEWLINE +
           "  <!ATTLIST " + TRACT_POINT_ELEMENT + " " +
           TR_ATTR + " CDATA #IMPLIED " + FA_ATTR + " CDATA #IMPLIED " + RA_ATTR + " CDATA #IMPLIED>" + Const.NEWLINE +
           "]>" + Const.NEWLINE;

   /**
    * An indenting XML transformer that omits the XML declaration.
    */
   private static final Transformer transformer;
   
   static
   {      
      try
      {
         // Built once at class load. A configuration failure is raised as InternalError because
         // nothing can proceed without it.
         transformer = TransformerFactory.newInstance().newTransformer();
         transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
         transformer.setOutputProperty(OutputKeys.ENCODING, ENCODING);
         transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      } 
      catch (TransformerConfigurationException ex)
      { 
         throw new InternalError(ex.getMessage()); 
      }
   }
   
   /**
    * Used to set up a validating parser.
    */
   private static final DocumentBuilderFactory documentBuilderFactory =
           DocumentBuilderFactory.newInstance();
   static
   {
      documentBuilderFactory.setValidating(true);
      documentBuilderFactory.setNamespaceAware(false);
   }

   /**
    * An example XML tract file.
    */
   private static final String sampleXml =
      dtd + Const.NEWLINE +       
        "<FibreTracts>" + Const.NEWLINE +
        "<Tract Mean_FA=\"0.7753542\" Mean_Trace=\"2.805235E-9\" Tract_Length=\"2.847611\">" + Const.NEWLINE +
        "<TractPt FA=\"0.7448108\" Tr=\"2.7580092E-9\">" + Const.NEWLINE +
        "<Position x=\"-0.47321242\" y=\"-34.502136\" z=\"6.0045166\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.8671458E-9\" Dxy=\"-2.4956787E-10\" Dxz=\"-3.589302E-11\" Dyy=\"5.0948434E-10\" Dyz=\"-5.0833747E-11\" Dzz=\"3.813791E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7509849\" Tr=\"2.7499252E-9\">" + Const.NEWLINE +
        "<Position x=\"-0.34694773\" y=\"-34.52335\" z=\"6.0013857\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.8784245E-9\" Dxy=\"-2.4019908E-10\" Dxz=\"-4.596562E-11\" Dyy=\"4.9695564E-10\" Dyz=\"-4.5495066E-11\" Dzz=\"3.74545E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.75671136\" Tr=\"2.7516691E-9\">" + Const.NEWLINE +
        "<Position x=\"-0.22249456\" y=\"-34.54317\" z=\"5.9975977\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.8952655E-9\" Dxy=\"-2.3172181E-10\" Dxz=\"-5.4184834E-11\" Dyy=\"4.867069E-10\" Dyz=\"-4.1295023E-11\" Dzz=\"3.696966E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.76294225\" Tr=\"2.7388876E-9\">" + Const.NEWLINE +
        "<Position x=\"-0.100295454\" y=\"-34.561607\" z=\"5.993144\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.902906E-9\" Dxy=\"-2.2235808E-10\" Dxz=\"-6.2927455E-11\" Dyy=\"4.737984E-10\" Dyz=\"-3.625288E-11\" Dzz=\"3.6218326E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7685611\" Tr=\"2.7403657E-9\">" + Const.NEWLINE +
        "<Position x=\"0.01909288\" y=\"-34.578915\" z=\"5.9884005\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9183395E-9\" Dxy=\"-2.1703594E-10\" Dxz=\"-6.8147224E-11\" Dyy=\"4.6444779E-10\" Dyz=\"-3.2955746E-11\" Dzz=\"3.5757836E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.77390033\" Tr=\"2.7365465E-9\">" + Const.NEWLINE +
        "<Position x=\"0.13506684\" y=\"-34.59492\" z=\"5.9833055\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9298192E-9\" Dxy=\"-2.093775E-10\" Dxz=\"-7.477272E-11\" Dyy=\"4.5439613E-10\" Dyz=\"-2.9393727E-11\" Dzz=\"3.523312E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7782292\" Tr=\"2.7340605E-9\">" + Const.NEWLINE +
        "<Position x=\"0.24689473\" y=\"-34.60964\" z=\"5.9779787\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9398374E-9\" Dxy=\"-2.0184389E-10\" Dxz=\"-8.070317E-11\" Dyy=\"4.4599077E-10\" Dyz=\"-2.614516E-11\" Dzz=\"3.4823236E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7825566\" Tr=\"2.7341758E-9\">" + Const.NEWLINE +
        "<Position x=\"0.3537361\" y=\"-34.623043\" z=\"5.97249\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9515758E-9\" Dxy=\"-1.9465539E-10\" Dxz=\"-8.6892285E-11\" Dyy=\"4.3812598E-10\" Dyz=\"-2.2649755E-11\" Dzz=\"3.444741E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7855706\" Tr=\"2.73324E-9\">" + Const.NEWLINE +
        "<Position x=\"0.45463547\" y=\"-34.635227\" z=\"5.967043\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9591777E-9\" Dxy=\"-1.8881265E-10\" Dxz=\"-9.123101E-11\" Dyy=\"4.323326E-10\" Dyz=\"-2.0058276E-11\" Dzz=\"3.4172978E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7883689\" Tr=\"2.730624E-9\">" + Const.NEWLINE +
        "<Position x=\"0.54856807\" y=\"-34.64611\" z=\"5.9617076\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9651072E-9\" Dxy=\"-1.8234177E-10\" Dxz=\"-9.584768E-11\" Dyy=\"4.2622142E-10\" Dyz=\"-1.720702E-11\" Dzz=\"3.3929534E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7903002\" Tr=\"2.7351523E-9\">" + Const.NEWLINE +
        "<Position x=\"0.63445264\" y=\"-34.65575\" z=\"5.956673\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9738593E-9\" Dxy=\"-1.7783196E-10\" Dxz=\"-9.9075935E-11\" Dyy=\"4.2287995E-10\" Dyz=\"-1.5169607E-11\" Dzz=\"3.3841305E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79173654\" Tr=\"2.735242E-9\">" + Const.NEWLINE +
        "<Position x=\"0.711234\" y=\"-34.66411\" z=\"5.952011\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.978107E-9\" Dxy=\"-1.7312897E-10\" Dxz=\"-1.0253492E-10\" Dyy=\"4.1965137E-10\" Dyz=\"-1.282467E-11\" Dzz=\"3.3748357E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7925052\" Tr=\"2.736004E-9\">" + Const.NEWLINE +
        "<Position x=\"0.77797675\" y=\"-34.671192\" z=\"5.9478564\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9811226E-9\" Dxy=\"-1.6922522E-10\" Dxz=\"-1.050258E-10\" Dyy=\"4.176746E-10\" Dyz=\"-1.1064594E-11\" Dzz=\"3.3720698E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7930974\" Tr=\"2.7398377E-9\">" + Const.NEWLINE +
        "<Position x=\"0.8339925\" y=\"-34.67701\" z=\"5.944281\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9857835E-9\" Dxy=\"-1.660317E-10\" Dxz=\"-1.0769734E-10\" Dyy=\"4.1660236E-10\" Dyz=\"-9.148713E-12\" Dzz=\"3.374519E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79348254\" Tr=\"2.7417706E-9\">" + Const.NEWLINE +
        "<Position x=\"0.87898767\" y=\"-34.681606\" z=\"5.9413514\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.988421E-9\" Dxy=\"-1.6355718E-10\" Dxz=\"-1.09804714E-10\" Dyy=\"4.1580608E-10\" Dyz=\"-7.533808E-12\" Dzz=\"3.3754363E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79317486\" Tr=\"2.7468614E-9\">" + Const.NEWLINE +
        "<Position x=\"0.91320384\" y=\"-34.685066\" z=\"5.939111\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.99167E-9\" Dxy=\"-1.620958E-10\" Dxz=\"-1.1049896E-10\" Dyy=\"4.1644568E-10\" Dyz=\"-7.2129087E-12\" Dzz=\"3.3874567E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79346955\" Tr=\"2.735502E-9\">" + Const.NEWLINE +
        "<Position x=\"0.9375\" y=\"-34.6875\" z=\"5.9375\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9842548E-9\" Dxy=\"-1.6004095E-10\" Dxz=\"-1.11414857E-10\" Dyy=\"4.1416026E-10\" Dyz=\"-6.1659497E-12\" Dzz=\"3.3708708E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79330754\" Tr=\"2.7509892E-9\">" + Const.NEWLINE +
        "<Position x=\"0.96179616\" y=\"-34.689934\" z=\"5.935889\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9953081E-9\" Dxy=\"-1.5941852E-10\" Dxz=\"-1.1283317E-10\" Dyy=\"4.1623618E-10\" Dyz=\"-5.3875094E-12\" Dzz=\"3.3944497E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7931906\" Tr=\"2.75414E-9\">" + Const.NEWLINE +
        "<Position x=\"0.9960154\" y=\"-34.69333\" z=\"5.9336004\"/>" + Const.NEWLINE +
        "<DT Dxx=\"1.9975281E-9\" Dxy=\"-1.5791358E-10\" Dxz=\"-1.1390804E-10\" Dyy=\"4.1636686E-10\" Dyz=\"-4.570724E-12\" Dzz=\"3.40245E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7930901\" Tr=\"2.75903E-9\">" + Const.NEWLINE +
        "<Position x=\"1.0410202\" y=\"-34.69775\" z=\"5.930562\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0010678E-9\" Dxy=\"-1.5571958E-10\" Dxz=\"-1.1597232E-10\" Dyy=\"4.1674492E-10\" Dyz=\"-2.895096E-12\" Dzz=\"3.412173E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7927303\" Tr=\"2.7665419E-9\">" + Const.NEWLINE +
        "<Position x=\"1.0970538\" y=\"-34.70317\" z=\"5.92671\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0060102E-9\" Dxy=\"-1.5303032E-10\" Dxz=\"-1.1795835E-10\" Dyy=\"4.176349E-10\" Dyz=\"-1.1386889E-12\" Dzz=\"3.4289682E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79173094\" Tr=\"2.7769773E-9\">" + Const.NEWLINE +
        "<Position x=\"1.1638291\" y=\"-34.70951\" z=\"5.9220424\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.011548E-9\" Dxy=\"-1.500185E-10\" Dxz=\"-1.2023114E-10\" Dyy=\"4.1956325E-10\" Dyz=\"7.514942E-13\" Dzz=\"3.4586609E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.79030746\" Tr=\"2.7882139E-9\">" + Const.NEWLINE +
        "<Position x=\"1.2406621\" y=\"-34.716652\" z=\"5.9165673\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0166073E-9\" Dxy=\"-1.4658086E-10\" Dxz=\"-1.2290716E-10\" Dyy=\"4.2231782E-10\" Dyz=\"3.0557108E-12\" Dzz=\"3.4928888E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7885163\" Tr=\"2.7993572E-9\">" + Const.NEWLINE +
        "<Position x=\"1.3266205\" y=\"-34.724457\" z=\"5.9103003\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0206032E-9\" Dxy=\"-1.4318406E-10\" Dxz=\"-1.2579449E-10\" Dyy=\"4.2560905E-10\" Dyz=\"5.8768728E-12\" Dzz=\"3.5314482E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7858352\" Tr=\"2.8213314E-9\">" + Const.NEWLINE +
        "<Position x=\"1.4206502\" y=\"-34.732807\" z=\"5.9032702\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0302413E-9\" Dxy=\"-1.3927787E-10\" Dxz=\"-1.2975933E-10\" Dyy=\"4.3170936E-10\" Dyz=\"9.346074E-12\" Dzz=\"3.593808E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7828936\" Tr=\"2.8425293E-9\">" + Const.NEWLINE +
        "<Position x=\"1.5216786\" y=\"-34.741535\" z=\"5.8954782\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.038619E-9\" Dxy=\"-1.3611173E-10\" Dxz=\"-1.3265639E-10\" Dyy=\"4.3803788E-10\" Dyz=\"1.2430185E-11\" Dzz=\"3.6587233E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7787651\" Tr=\"2.8615574E-9\">" + Const.NEWLINE +
        "<Position x=\"1.628678\" y=\"-34.750576\" z=\"5.8870363\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0425377E-9\" Dxy=\"-1.3171302E-10\" Dxz=\"-1.3598701E-10\" Dyy=\"4.4548681E-10\" Dyz=\"1.6000605E-11\" Dzz=\"3.7353304E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.774114\" Tr=\"2.8877343E-9\">" + Const.NEWLINE +
        "<Position x=\"1.7407057\" y=\"-34.75978\" z=\"5.877939\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0501862E-9\" Dxy=\"-1.2763744E-10\" Dxz=\"-1.3962595E-10\" Dyy=\"4.5480622E-10\" Dyz=\"1.9510315E-11\" Dzz=\"3.8274187E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7696841\" Tr=\"2.9133163E-9\">" + Const.NEWLINE +
        "<Position x=\"1.8569231\" y=\"-34.76907\" z=\"5.8682265\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0578566E-9\" Dxy=\"-1.2357892E-10\" Dxz=\"-1.4304255E-10\" Dyy=\"4.63748E-10\" Dyz=\"2.3181712E-11\" Dzz=\"3.9171175E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7644691\" Tr=\"2.9307166E-9\">" + Const.NEWLINE +
        "<Position x=\"1.9766047\" y=\"-34.77837\" z=\"5.857957\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0578226E-9\" Dxy=\"-1.2108639E-10\" Dxz=\"-1.4418124E-10\" Dyy=\"4.7229737E-10\" Dyz=\"2.6565685E-11\" Dzz=\"4.0059678E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.75922054\" Tr=\"2.968013E-9\">" + Const.NEWLINE +
        "<Position x=\"2.099129\" y=\"-34.787777\" z=\"5.847287\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.071627E-9\" Dxy=\"-1.1647205E-10\" Dxz=\"-1.4848824E-10\" Dyy=\"4.8406457E-10\" Dyz=\"2.9837768E-11\" Dzz=\"4.123212E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.7543223\" Tr=\"2.9903264E-9\">" + Const.NEWLINE +
        "<Position x=\"2.2239783\" y=\"-34.79702\" z=\"5.8360963\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0757733E-9\" Dxy=\"-1.11042425E-10\" Dxz=\"-1.5168801E-10\" Dyy=\"4.9279314E-10\" Dyz=\"3.2873083E-11\" Dzz=\"4.2175996E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "<TractPt FA=\"0.74955404\" Tr=\"3.0139657E-9\">" + Const.NEWLINE +
        "<Position x=\"2.3507228\" y=\"-34.80603\" z=\"5.8244476\"/>" + Const.NEWLINE +
        "<DT Dxx=\"2.0811013E-9\" Dxy=\"-1.0511238E-10\" Dxz=\"-1.5514277E-10\" Dyy=\"5.0153914E-10\" Dyz=\"3.5636463E-11\" Dzz=\"4.3132534E-10\"/>" + Const.NEWLINE +
        "</TractPt>" + Const.NEWLINE +
        "</Tract>" + Const.NEWLINE +
        "</FibreTracts>" + Const.NEWLINE;

   /**
    * Writes tract statistics to a print stream (that may be a file or standard output).
    *
    * @param tracts the tracts for which statistics are written.
    * @param out    the output stream.
    * @throws IOException  if there is a problem writing the tracts to the output stream.
    */
   static void writeStatistics(final List tracts, final PrintStream out)
      throws IOException
   {
      Iterator tractsIt = tracts.iterator();
      while (tractsIt.hasNext())
      {
         TrackPolyline tract = (TrackPolyline)tractsIt.next();
         // Each tract's block starts with "#" header lines, then has one line per point, and ends
         // with "&". Lengths, FA and RA use six fixed decimal places. Trace uses exponent form
         // because values near 1e-9 would print as 0.000000 in fixed form.
         out.println("# Tract length=" +
                 LocaleIndependentFormats.sixDPFormat.format(tract.getLength()) +
                 " mean trace=" +
                 LocaleIndependentFormats.sixDPExpFormat.format(tract.getMeanTrace()) +
                 " mean FA=" +
                 LocaleIndependentFormats.sixDPFormat.format(tract.getMeanFA()) +
                 " mean RA=" +
                 LocaleIndependentFormats.sixDPFormat.format(tract.getMeanRA()));
         out.println("# x y z Tr FA RA");
         Iterator pointsIt = tract.iterator();
         while (pointsIt.hasNext())
         {
            TrackPoint point = (TrackPoint)pointsIt.next();
            Point3f pos = point.getPosition();
            out.println(LocaleIndependentFormats.sixDPFormat.format(pos.x) + " " +
                        LocaleIndependentFormats.sixDPFormat.format(pos.y) + " " +
                        LocaleIndependentFormats.sixDPFormat.format(pos.z) + " " +
                        LocaleIndependentFormats.sixDPExpFormat.format(point.getTrace()) + " " +
                        LocaleIndependentFormats.sixDPFormat.format(point.getFA()) + " " +
                        LocaleIndependentFormats.sixDPFormat.format(point.getRA()));
         } // loop over tracts points

         // The "&" line separates one tract's point block from the next.
         out.println("&");
      } // loop over tracts

   } // writeStatistics()

   /**
    * Writes tracts to an output stream.
    *
    * @param tracts    a <code>List</code> of <code>TrackPolyline</code> representing the tracts.
    * @param out       the output stream to write the tracts to.
    * @throws IOException  if there is a problem writing the tracts to the output stream.
    */
   static void writeTracts(final List tracts, final OutputStream out)
      throws IOException
   {
      // Autoflush is on and the encoding matches the one named in the DTD's XML declaration, so
      // Latin-1 bytes and the declared encoding agree.
      PrintStream printer = new PrintStream(out, true, ENCODING);
      // The declaration and internal DTD go first, so every written file describes its own
      // structure and readTracts can read it back without any external file.
      printer.print(dtd);
      printer.println("<!--" +
                      new ActionHistoryItem("FibreTracts created by Pat").toString() +
                      "-->");
      // write the root element
      printer.println("<" + ROOT_ELEMENT + ">");

      // A null list still gives a well-formed document holding only an empty root element.
      if (tracts != null)
      {
         Iterator tractsIt = tracts.iterator();
         while (tractsIt.hasNext())
         {
            TrackPolyline tract = (TrackPolyline)tractsIt.next();
            // Float.toString gives the shortest string that Float.parseFloat reads back to the
            // same float, and it ignores the locale. The values therefore round-trip exactly, for
            // example 2.805235E-9 for a mean trace.
            printer.println("<" + TRACT_ELEMENT + " " +
                            TRACT_LENGTH_ATTR + "=\"" + Float.toString(tract.getLength()) + "\" " +
                            MEAN_TRACE_ATTR + "=\"" + Float.toString(tract.getMeanTrace()) + "\" " +
                            MEAN_FA_ATTR + "=\"" + Float.toString(tract.getMeanFA()) + "\" " +
                            MEAN_RA_ATTR + "=\"" + Float.toString(tract.getMeanRA()) +"\">");
            Iterator pointsIt = tract.iterator();
            while (pointsIt.hasNext())
            {
               TrackPoint point = (TrackPoint)pointsIt.next();
               Point3f pos = point.getPosition();
               printer.println("<" + TRACT_POINT_ELEMENT + " " +
                               TR_ATTR + "=\"" + Float.toString(point.getTrace()) + "\" " +
                               FA_ATTR + "=\"" + Float.toString(point.getFA()) + "\" " +
                               RA_ATTR + "=\"" + Float.toString(point.getRA()) + "\">");
               // Position must come before DT inside TractPt, as the DTD's content model
               // (Position, DT?) requires.
               printer.println("<" + POSITION_ELEMENT + " " +
                               X_ATTR + "=\"" + Float.toString(pos.x) + "\" " +
                               Y_ATTR + "=\"" + Float.toString(pos.y) + "\" " +
                               Z_ATTR + "=\"" + Float.toString(pos.z) + "\"" + "/>");
               printer.println("<" + TENSOR_ELEMENT + " " +
                               DXX_ATTR + "=\"" + Float.toString(point.getDxx()) + "\" " +
                               DXY_ATTR + "=\"" + Float.toString(point.getDxy()) + "\" " +
                               DXZ_ATTR + "=\"" + Float.toString(point.getDxz()) + "\" " +
                               DYY_ATTR + "=\"" + Float.toString(point.getDyy()) + "\" " +
                               DYZ_ATTR + "=\"" + Float.toString(point.getDyz()) + "\" " +
                               DZZ_ATTR + "=\"" + Float.toString(point.getDzz()) + "\"" + "/>");
               printer.println("</" + TRACT_POINT_ELEMENT + ">");
            } // loop over tracts points

            printer.println("</" + TRACT_ELEMENT + ">");
         } // loop over tracts

      } // check that tracts were found

      // write the root end tag
      printer.println("</" + ROOT_ELEMENT  +">");
      // Closing the PrintStream also closes the stream that was passed in, so the caller cannot
      // write to it afterwards.
      printer.close();

   }

   /**
    * Reads in tracts from an XML file. Each tract is specified by a list of points,
    * each with a position and a diffusion tensor.
    * 
    * @param inputStream     stream to read tracts from.
    * @param listener A <code>CancellationMonitor</code> to check if the read operation is cancelled (may be null).
    *
    * @return a List of <code>TrackPolyline</code>, one for each tract.
    *
    * @throws IOException if the XML file could not be read from the input stream,
    * or the read operation was cancelled.
    */
   static List readTracts(final InputStream inputStream, final CancellationMonitor listener)
           throws IOException, CancelledException
   {
      try
      {      
         // Obtain a new instance of a SAXParserFactory
         final SAXParserFactory factory = SAXParserFactory.newInstance();
         // tract files need no external entities
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         // Only external entities are turned off. The internal DTD subset that writeTracts puts at
         // the head of every file is still read, so files written by this class parse as before.
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         // Using factory get an instance of parser
         final SAXParser parser = factory.newSAXParser();
         // parse the input making appropriate call-backs to methods of TractXmlHandler
         // In particular it creates a List of TrackPolyline objects, one for each tract.
         TractXmlHandler handler = new TractXmlHandler(listener);
         // The parser is not set to validate, so the inline DOCTYPE is read but element order and
         // required attributes are checked only by the handler's own tests. If the document never
         // opens a FibreTracts element, the handler's list stays null and this returns null rather
         // than an empty list.
         parser.parse(inputStream, handler);
         return handler.getTracts();
      }
      catch (ParserConfigurationException e)
      {
         // Raised only if the factory cannot build a parser with the requested features.
         throw new InternalError(e.getMessage());
      }
      catch (SAXException e)
      {
         // A cancel seen by the handler arrives here as a SAXException with the message
         // "cancelled", so callers receive it as an IOException, not as CancelledException.
         throw new IOException(e.getMessage());
      }
   } // readTracts

   /**
    * Handles SAX events reading tracts from an XML file.  
    */
   static class TractXmlHandler extends DefaultHandler
   {
      /**
       * Used to check for cancel (may be null).
       */
      private final CancellationMonitor listener;
      
      /**
       * Holds the tracts as read in.
       */
      private List tracts;
      
      /**
       * The current tract being worked on.
       */
      private TrackPolyline currentTract = null;
      
      /**
       * The current position being worked on.
       */
      private Point3f currentPosition;
      /**
       * The current tensor being worked on.
       */
      private Tensor currentTensor;

      /**
       * Creates a new <code>TractXmlHandler</code>.
       * 
       * @param listener A <code>CancellationMonitor</code> to check if the read operation is cancelled.
       */
      TractXmlHandler(final CancellationMonitor listener)
      {
         this.listener = listener;
      }
  
      /**
       * Gets the contents of the XML file.
       * @return the XML file represented as a List of <code>TrackPolyline</code>.
       */
      List getTracts()
      {
         // Null until a root element has been started.
         return this.tracts;
      }
              
      /**
       * SAX call-back handler at the start of an XML node.
       * 
       * @param namespaceURI    The namespace being parsed (not used).
       * @param sName           The local name of the tag being parsed (not used).
       * @param qName           The qualified name of the tag being parsed.
       * @param attrs           The attributes associated with the node.
       * @throws SAXException  if a SAX parsing error was encountered.
       */
      @Override
      public void startElement( String namespaceURI, String sName, String qName,
                                Attributes attrs ) throws SAXException
      {
         if (qName.equals(ROOT_ELEMENT))
         {
            // A second FibreTracts start tag would otherwise discard the tracts read so far.
            if (this.tracts != null)
            {
               throw new SAXException("multiple root elements");
            }
            this.tracts = new ArrayList();
         }
         else if (qName.equals(TRACT_ELEMENT))
         {
            // A Tract before the root has no list to go into, and a Tract inside a Tract would
            // lose the outer one.
            if (this.tracts == null)
               throw new SAXException("root element not encountered");
            if (this.currentTract != null)
               throw new SAXException("malformed tracts XML (nested tracts)");
            // The Tract_Length and Mean_* attributes in the file are ignored. Only the points are
            // read back.
            this.currentTract = new TrackPolyline();
            // we don't bother with any of the other attributes (tract length, etc.)
         }      
         else if (qName.equals(POSITION_ELEMENT))
         {
            // A Position is accepted only inside an open tract and only once per point. A second
            // Position before its TractPt closes is an error.
            if (this.currentTract == null ||
                this.currentPosition != null)
               throw new SAXException("malformed tracts XML (out-of-order position element)");
            // position attributes
            Float fx, fy, fz;
            float x, y, z;
            try
            {
               // A missing attribute gives Float.parseFloat(null), which throws
               // NullPointerException. The catch below reports it as "position not defined". The
               // result is autoboxed into Float and unboxed again below.
               fx = Float.parseFloat(attrs.getValue(X_ATTR));
               fy = Float.parseFloat(attrs.getValue(Y_ATTR));
               fz = Float.parseFloat(attrs.getValue(Z_ATTR));
            }
            catch (NullPointerException e)
            {
               throw new SAXException("malformed tracts XML (position not defined)");
            }
            catch (NumberFormatException e)
            {
               throw new SAXException("malformed tracts XML (malformed position): " + e.getMessage());
            }
            x = fx.floatValue();
            y = fy.floatValue();
            z = fz.floatValue();
            this.currentPosition = new Point3f(x, y, z);
         } // end if(Position)
         else if (qName.equals(TENSOR_ELEMENT))
         {
            // A tensor is accepted only inside an open tract and only once per point.
            if (this.currentTract == null ||
                this.currentTensor != null)
               throw new SAXException("malformed tracts XML (out-of-order tensor element)");
            try
            {
               float dxx = Float.parseFloat( attrs.getValue( DXX_ATTR ));
               float dxy = Float.parseFloat( attrs.getValue( DXY_ATTR ));
               float dxz = Float.parseFloat( attrs.getValue( DXZ_ATTR ));
               float dyy = Float.parseFloat( attrs.getValue( DYY_ATTR ));
               float dyz = Float.parseFloat( attrs.getValue( DYZ_ATTR ));
               float dzz = Float.parseFloat( attrs.getValue( DZZ_ATTR ));
               this.currentTensor = new Tensor(dxx, dxy, dxz, dyy, dyz, dzz);
            }
            catch (NullPointerException e)
            {
               throw new SAXException("malformed tracts XML (tensor not defined)");
            }
            catch (NumberFormatException e)
            {
               throw new SAXException("malformed tracts XML (malformed tensor): " + e.getMessage());
            }
         } // end if(Tensor)

      } // end startElement
      
     /**
      * SAX Handler at the end of an XML element. Ensures that 
      * the expected XML elements were encountered in the expected order.
      *
      * @param namespaceURI    The namespace being parsed (not used).
      * @param sName           The local name of the tag being parsed (not used).
      * @param qName           The qualified name of the tag being parsed.
      * @throws SAXException  if a SAX parsing error was encountered.
      */
      @Override
      public void endElement(String namespaceURI, String sName, String qName)
              throws SAXException
      {
         if( qName.equals(TRACT_ELEMENT))
         {
            // The tract is stored whatever its point count, so an empty Tract element yields a
            // polyline with no points. Cancellation is checked once per finished tract, not per
            // point, so a very long tract is read in full before a cancel takes effect.
            this.tracts.add( this.currentTract );
            this.currentTract = null;
            // check if the operation was cancelled
            if (this.listener != null)
            {
               try
               {
                  this.listener.checkCancelled();
               }
               catch (CancelledException e)
               {
                  throw new SAXException("cancelled");
               }
            }
         }
         else if( qName.equals( TRACT_POINT_ELEMENT ))
         {
            // Each TractPt must hold both a Position and a DT before it closes, even though the
            // DTD marks DT optional. A point with no tensor is rejected.
            if (this.currentPosition == null ||
                this.currentTensor == null)
                throw new SAXException("malformed tracts XML (tract node not defined)");
            TrackPoint tractPoint = new TrackPoint(this.currentPosition,
                                                   this.currentTensor);
            currentTract.addPoint(tractPoint);
            // Clearing both fields is what lets the next point's Position and DT get past the
            // "already set" checks in startElement.
            this.currentPosition = null;
            this.currentTensor = null;
         }
      }
      
   } // TractXmlHandler

   /**
    * Performs self test of class.
    *
    * @param args Program arguments (the first may be the name of a tracts file to read).
    */   
   public static void selfTest(final String[] args)
   {
      try
      {
         System.out.println("Testing " + TractXml.class.getSimpleName());
         System.out.println(TractXml.class.getSimpleName() + ": DTD is:");
         System.out.println(TractXml.dtd);
         System.out.println(TractXml.class.getSimpleName() + ": testing reading tracts from XML");
         // first read from the sample XML string - it should have one tract.
         List tracts = readTracts(new ByteArrayInputStream(sampleXml.getBytes()), null);
         System.out.println(TractXml.class.getSimpleName() + ": number of tracts read=" + tracts.size());
         System.out.println(TractXml.class.getSimpleName() + ": testing writing tracts");
         writeTracts(tracts, System.out);
         System.out.println(TractXml.class.getSimpleName() + ": testing writing tract statistics");
         writeStatistics(tracts, System.out);

         // A file is read only when the first argument names an existing file. It is then written
         // to a byte array, so the writer is exercised without printing.
         if (args != null && args.length > 0 &&
             args[0] != null &&
             new File(args[0]).exists())
         {
            System.out.println(TractXml.class.getSimpleName() + ": reading tracts from " + args[0]);
            tracts = readTracts(new FileInputStream(args[0]), null);
            System.out.println(TractXml.class.getSimpleName() + ": read " + tracts.size() + " tracts.");
            System.out.println(TractXml.class.getSimpleName() + ": writing tacts.");
            writeTracts(tracts, new ByteArrayOutputStream());
            System.out.println(TractXml.class.getSimpleName() + ": done.");
         }
      } // end try()
      catch (Exception e)
      {
         e.printStackTrace();
         System.err.println(TractXml.class.getSimpleName() + ": *** FAILED ***");
         // A failure exits with the unit-test failure code, which is how a calling script can tell
         // a failure from a pass.
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
      // This is reached only if every step above returned without throwing.
      System.err.println(TractXml.class.getSimpleName() + ": *** PASSED ***");

   } // selfTest()

} // class TractXml

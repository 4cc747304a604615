/*
 * Holds a diffusion gradient scheme as gradient vectors, b-matrices, or both, and converts it to
 * and from XML that carries its own inline DTD. One constructor takes arrays directly, checking
 * lengths only when both arrays are given; the other parses a stream into the same three fields.
 * getBMatrices returns stored b-matrices or, when only vectors and a b-value exist, derives them
 * once and keeps them in the field, so later calls and writeXml see the derived set. writeXml
 * builds a DOM tree and passes it to writeDocument, which writes the DTD text and then the
 * serialized tree to one stream. The static parser factory and transformer are configured once at
 * class load and shared by every read and write.
 */
package com.velsavia.apps.diffusion;

import com.velsavia.platform.ExitCode;
import com.velsavia.common.Platform;
import com.velsavia.util.ActionHistoryItem;
import com.velsavia.util.InvalidArgumentException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Gradient specification in terms of either gradient vectors or b-matrices.
 */
public class GradientSpec
{
	/**
	 * One encoding serves three places: the declaration inside DTD_TEXT, the transformer's output
	 * property and the byte conversion of DTD_TEXT in writeDocument, so the declared and actual
	 * encodings agree.
	 */
	private static final String ENCODING = "ISO-8859-1"; // encoding for XML
	private static final String ROOT_ELEMENT = "GradSpec";
	private static final String GRAD_VECS_ELEMENT = "GradVecs";
	private static final String GRAD_VEC_ELEMENT = "GradVec";
	private static final String B_MATRICES_ELEMENT = "bMatrices";
	private static final String B_MATRIX_ELEMENT = "bMatrix";
	private static final String B_VALUE_ELEMENT = "bValue";
	private static final String GX_ATTR = "Gx";
	private static final String GY_ATTR = "Gy";
	private static final String GZ_ATTR = "Gz";
	private static final String BXX_ATTR = "Bxx";
	private static final String BXY_ATTR = "Bxy";
	private static final String BXZ_ATTR = "Bxz";
	private static final String BYY_ATTR = "Byy";
	private static final String BYZ_ATTR = "Byz";
	private static final String BZZ_ATTR = "Bzz";

	/**
	 * The root may hold a GradVecs section, a bMatrices section, or both in either order; GradVecs
	 * holds an optional bValue before one or more GradVec elements, and each GradVec and bMatrix
	 * is empty apart from its required attributes. The text begins with the XML declaration, so a
	 * written file gets its declaration from here and not from the transformer.
	 */
	private static final String DTD_TEXT = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\" standalone=\"yes\"?>" +
		Platform.LINE_SEPARATOR + "<!DOCTYPE " + ROOT_ELEMENT + " [" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + ROOT_ELEMENT + " ((" + GRAD_VECS_ELEMENT + "|" + B_MATRICES_ELEMENT + ")|(" + GRAD_VECS_ELEMENT + ", " + B_MATRICES_ELEMENT + ")|(" +
		B_MATRICES_ELEMENT + ", " + GRAD_VECS_ELEMENT + "))>" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + GRAD_VECS_ELEMENT + " (" + B_VALUE_ELEMENT + "?, " + GRAD_VEC_ELEMENT + "+)>" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + B_MATRICES_ELEMENT + " (" + B_MATRIX_ELEMENT + "+)>" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + B_VALUE_ELEMENT + " (#PCDATA)>" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + GRAD_VEC_ELEMENT + " EMPTY>" + Platform.LINE_SEPARATOR +
		"  <!ELEMENT " + B_MATRIX_ELEMENT + " EMPTY>" + Platform.LINE_SEPARATOR +
		"  <!ATTLIST " + GRAD_VEC_ELEMENT + " " + GX_ATTR + " CDATA #REQUIRED " + GY_ATTR + " CDATA #REQUIRED " + GZ_ATTR + " CDATA #REQUIRED" + ">" +
			Platform.LINE_SEPARATOR +
		"  <!ATTLIST " + B_MATRIX_ELEMENT + " " +
		BXX_ATTR + " CDATA #REQUIRED " +
		BXY_ATTR + " CDATA #REQUIRED " +
		BXZ_ATTR + " CDATA #REQUIRED " +
		BYY_ATTR + " CDATA #REQUIRED " +
		BYZ_ATTR + " CDATA #REQUIRED " +
		BZZ_ATTR + " CDATA #REQUIRED " +
		">" + Platform.LINE_SEPARATOR +
		"]>" + Platform.LINE_SEPARATOR;

	/**
	 * Shared by all calls to writeDocument; it is created in the static block because a final
	 * static must be assigned exactly once there.
	 */
	private static final Transformer TRANSFORMER;
	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();

	/**
	 * Runs once at class load. If the transformer or a parser feature cannot be set up, the
	 * InternalError escapes the initializer and the class cannot be used at all.
	 */
	static
	{
		try
		{
			TRANSFORMER = TransformerFactory.newInstance().newTransformer();
			// The declaration is omitted here because DTD_TEXT already wrote one; a second
			// declaration after the DOCTYPE would make the file malformed.
			TRANSFORMER.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			TRANSFORMER.setOutputProperty(OutputKeys.ENCODING, ENCODING);
			TRANSFORMER.setOutputProperty(OutputKeys.INDENT, "yes");
			// Validation is switched on so parsing checks the document against the DOCTYPE that
			// writeDocument places before every written tree.
			DOCUMENT_BUILDER_FACTORY.setValidating(true);
			DOCUMENT_BUILDER_FACTORY.setNamespaceAware(false);
			// the DTD is internal to the document, so external entities are never needed
			DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
			// Both external entity features are turned off; the DTD is internal, so parsing needs
			// nothing outside the stream.
			DOCUMENT_BUILDER_FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (TransformerConfigurationException | ParserConfigurationException e)
		{
			throw new InternalError(e.getMessage());
		}
	}

	// attributes -------------------------------------------------------------------------

	/**
	 * The gradient vectors (may be null).
	 */
	private final float[][] gradVectors;

	/**
	 * The b-matrices (may be null).
	 */
	private float[][] bMatrices;

	/**
	 * The b-value used to generate b-matrices from gradient vectors (if present).
	 */
	private final Float bValue;

	// constants -------------------------------------------------------------------------

	private static final Float DEFAULT_B_VALUE = 1000f;

	/**
	 * Test gradient directions: seven zero vectors followed by 64 directions.
	 */
	private static final float gradientDirections[][] = {
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{0.f, 0.f, 0.f},
		{1.f, 0.f, 0.f},
		{0.002f, -0.99058f, -0.13697f},
		{-0.026f, -0.74698f, 0.66394f},
		{0.591f, 0.72426f, 0.35454f},
		{-0.236f, 0.40702f, 0.88206f},
		{-0.893f, 0.20615f, 0.40001f},
		{0.796f, -0.20873f, 0.56776f},
		{0.234f, -0.96013f, 0.15394f},
		{0.936f, -0.18306f, 0.30177f},
		{0.506f, 0.86101f, -0.05761f},
		{0.346f, 0.89408f, -0.28220f},
		{0.457f, 0.71093f, -0.53466f},
		{-0.487f, 0.27822f, 0.82791f},
		{-0.618f, -0.72240f, 0.31098f},
		{-0.577f, 0.21495f, -0.78798f},
		{-0.827f, 0.48692f, 0.28235f},
		{0.894f, 0.10085f, -0.43731f},
		{0.290f, 0.64397f, -0.70746f},
		{0.116f, 0.98748f, -0.11079f},
		{-0.800f, -0.33839f, -0.49501f},
		{0.514f, -0.85592f, 0.05731f},
		{-0.789f, -0.06993f, -0.61134f},
		{0.949f, 0.20190f, 0.24092f},
		{0.233f, -0.85465f, 0.46432f},
		{-0.021f, 0.32073f, -0.94699f},
		{0.217f, 0.91973f, 0.32807f},
		{0.774f, 0.57228f, 0.27094f},
		{-0.161f, -0.47879f, 0.86356f},
		{-0.147f, -0.63289f, -0.75985f},
		{0.888f, -0.43950f, 0.13407f},
		{-0.562f, -0.12106f, -0.81829f},
		{-0.381f, -0.26684f, 0.88580f},
		{-0.306f, 0.32464f, -0.89497f},
		{-0.332f, 0.00085f, 0.94300f},
		{-0.963f, 0.25648f, 0.07988f},
		{-0.959f, -0.22950f, 0.16310f},
		{0.453f, 0.87131f, 0.18912f},
		{-0.773f, -0.63413f, 0.00115f},
		{0.709f, -0.48291f, 0.51370f},
		{-0.693f, -0.12253f, 0.71092f},
		{0.682f, -0.45471f, -0.57369f},
		{-0.142f, 0.62585f, 0.76695f},
		{-0.740f, -0.45954f, 0.49068f},
		{-0.103f, -0.89096f, 0.44213f},
		{0.584f, 0.51491f, 0.62744f},
		{-0.088f, 0.20337f, 0.97504f},
		{-0.552f, 0.74906f, 0.36504f},
		{0.838f, 0.49423f, -0.23048f},
		{0.363f, 0.45381f, 0.81383f},
		{-0.184f, -0.26490f, -0.94620f},
		{-0.721f, 0.68524f, 0.10383f},
		{0.433f, -0.59490f, -0.67686f},
		{0.502f, -0.75486f, 0.42158f},
		{-0.171f, 0.61980f, -0.76633f},
		{0.463f, -0.52571f, 0.71372f},
		{0.385f, 0.74056f, 0.55062f},
		{-0.713f, 0.15482f, 0.68365f},
		{0.260f, -0.82365f, -0.50457f},
		{0.001f, 0.06028f, -0.99815f},
		{0.037f, 0.83460f, 0.54949f},
		{0.570f, 0.40465f, -0.71431f},
		{-0.282f, -0.01379f, -0.95893f},
		{0.721f, -0.64774f, 0.24559f},
		{0.267f, -0.93931f, -0.21569f}
	};

	// constructors /////////////////////////////////////////////////////////

	/**
	 * Constructor.
	 *
	 * @param gradVectors An array of gradient vectors, indexed as gradVectors[i][x] where x=0,1,2 for x, y, z axes respectively, and 0&le;i&lt;number of vectors.
	 *                    Maybe null.
	 * @param bMatrices   of b-Matrices, indexed as bMatrices[i][j] where i goes from 0&le;i&lt;number of matrices, and j=0,1,2,3,4,5 for elements
	 *                    XX, XY, XZ, YY, YZ, ZZ respectively. Maybe null.
	 * @throws InvalidArgumentException if there is a mismatch between the number of grad vectors and b-matrices.
	 */
	public GradientSpec(float[][] gradVectors,
						float[][] bMatrices,
						Float bValue)
		throws InvalidArgumentException
	{
		// The arrays are stored as given, without copying, so later changes by the caller show
		// through. Either array may be null, and bValue may be null; the length check below runs
		// only when both arrays are present.
		this.gradVectors = gradVectors;
		this.bMatrices = bMatrices;
		this.bValue = bValue;
		// Example: 10 vectors with 10 matrices pass, 10 vectors with 9 matrices throw. A spec with
		// neither array is accepted here, and getBMatrices later reports that nothing is
		// specified.
		if (this.gradVectors != null && this.bMatrices != null)
			if (this.gradVectors.length != this.bMatrices.length)
				throw new InvalidArgumentException("mismatch between number of gradient vectors and number of b-matrices");
	} // GradientSpec()

	/**
	 * Constructor.
	 *
	 * @param stream InputStream containing gradient specification XML.
	 * @throws IOException if problems reading from the stream.
	 */
	public GradientSpec(InputStream stream)
		throws IOException
	{
		try
		{
			// Parses with the shared validating factory; every final field must still be assigned
			// exactly once on each path below, which is why each branch sets bValue or gradVectors
			// explicitly.
			Document document = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder().parse(stream);
			// read b-matrices, if present
			NodeList bMatrixListNodes = document.getElementsByTagName(B_MATRICES_ELEMENT);
			// getElementsByTagName searches the whole tree, so a second bMatrices element anywhere
			// in the document is counted and rejected.
			int nMatrixLists = bMatrixListNodes.getLength();
			if (nMatrixLists > 1)
				throw new IOException("file must contain no more than 1 set of b-matrices");
			if (nMatrixLists > 0)
			{
				// Only the first (and only) bMatrices element is searched, and its bMatrix
				// children come back in document order, so matrix i in the file becomes
				// bMatrices[i].
				NodeList bMatrixNodes = ((Element) bMatrixListNodes.item(0)).getElementsByTagName(B_MATRIX_ELEMENT);
				int nBMatrices = bMatrixNodes.getLength();
				this.bMatrices = new float[nBMatrices][];
				for (int i = 0; i < nBMatrices; i++)
				{
					Element bMatrixNode = (Element) bMatrixNodes.item(i);
					float[] bMatrix = new float[6];
					// getAttribute returns an empty string for an absent attribute, so the length
					// test is what catches a missing value. Each of the six attributes follows the
					// same pattern, and error messages number matrices from 1, not 0.
					String bXX = bMatrixNode.getAttribute(BXX_ATTR);
					if (bXX != null && bXX.length() > 0)
					{
						try
						{
							// Float.valueOf trims surrounding whitespace and accepts exponent
							// forms such as 1.5e3, so those parse; any other text becomes an
							// IOException naming the attribute and the matrix.
							bMatrix[0] = Float.valueOf(bXX);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BXX_ATTR + " value for b-Matrix " + (i + 1) + ": \"" +
								bXX + "\"");
						}
					}
					else
						throw new IOException(BXX_ATTR + " value not present for b-Matrix " + (i + 1));
					String bXY = bMatrixNode.getAttribute(BXY_ATTR);
					if (bXY != null && bXY.length() > 0)
					{
						try
						{
							bMatrix[1] = Float.valueOf(bXY);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BXY_ATTR + " value for b-Matrix " + (i + 1) + ": \"" +
								bXY + "\"");
						}
					}
					else
						throw new IOException(BXY_ATTR + " value not present for b-Matrix " + (i + 1));
					String bXZ = bMatrixNode.getAttribute(BXZ_ATTR);
					if (bXZ != null && bXZ.length() > 0)
					{
						try
						{
							bMatrix[2] = Float.valueOf(bXZ);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BXZ_ATTR + " value for b-Matrix "
								+ (i + 1) + ": \"" + bXZ + "\"");
						}
					}
					else
						throw new IOException(BXZ_ATTR + " value not present for b-Matrix " + (i + 1));
					String bYY = bMatrixNode.getAttribute(BYY_ATTR);
					if (bYY != null && bYY.length() > 0)
					{
						try
						{
							bMatrix[3] = Float.valueOf(bYY);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BYY_ATTR + " value for b-Matrix "
								+ (i + 1) + ": \"" + bYY + "\"");
						}
					}
					else
						throw new IOException(BYY_ATTR + " value not present for b-Matrix " + (i + 1));
					String bYZ = bMatrixNode.getAttribute(BYZ_ATTR);
					if (bYZ != null && bYZ.length() > 0)
					{
						try
						{
							bMatrix[4] = Float.valueOf(bYZ);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BYZ_ATTR + " value for b-Matrix "
								+ (i + 1) + ": \"" + bYZ + "\"");
						}
					}
					else
						throw new IOException(BYZ_ATTR + " value not present for b-Matrix " + (i + 1));
					String bZZ = bMatrixNode.getAttribute(BZZ_ATTR);
					if (bZZ != null && bZZ.length() > 0)
					{
						try
						{
							bMatrix[5] = Float.valueOf(bZZ);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed " + BZZ_ATTR + " value for b-Matrix "
								+ (i + 1) + ": \"" + bZZ + "\"");
						}
					}
					else
						throw new IOException(BZZ_ATTR + " value not present for b-Matrix " + (i + 1));
					// The row is stored only after all six values parsed, so a failure never
					// leaves a partly filled row behind; the exception ends construction anyway.
					this.bMatrices[i] = bMatrix;
				} // iterating over b-matrices
			}
			else
				// no b-matrices present
				this.bMatrices = null;

			// now read header data
			NodeList headerListNodes = document.getElementsByTagName(GRAD_VECS_ELEMENT);
			// As with the b-matrices, more than one GradVecs element anywhere in the document is
			// an error.
			int nHeaderLists = headerListNodes.getLength();
			if (nHeaderLists > 1)
				throw new IOException("file must contain no more than 1 set of gradient vectors");
			if (nHeaderLists > 0)
			{
				// look for reference b-value
				NodeList bValueNodes = ((Element) headerListNodes.item(0)).getElementsByTagName(B_VALUE_ELEMENT);
				// At most one bValue is allowed; none leaves bValue null, which means getBMatrices
				// cannot derive matrices from these vectors.
				if (bValueNodes.getLength() > 1)
					throw new IOException(GRAD_VECS_ELEMENT + " must contain no more than 1 " + B_VALUE_ELEMENT);
				else if (bValueNodes.getLength() == 1)
				{
					String bValueString = ((Element) bValueNodes.item(0)).getTextContent();
					try
					{
						// The length test does not trim, so whitespace-only text such as a single
						// space reaches Float.valueOf, which trims it to an empty string and
						// throws; that surfaces as the malformed-value IOException, while truly
						// empty text gives a null b-value.
						if (bValueString != null && bValueString.length() > 0)
							this.bValue = Float.valueOf(bValueString);
						else
							this.bValue = null;
					}
					catch (NumberFormatException e)
					{
						throw new IOException("malformed reference b-value for gradient vectors: " +
							"\"" + bValueString + "\"");
					}
				}
				else
				{
					this.bValue = null;
				}

				// read grad vectors
				NodeList gradVecNodes = ((Element) headerListNodes.item(0)).getElementsByTagName(GRAD_VEC_ELEMENT);
				int nGradVecs = gradVecNodes.getLength();
				// The array is sized from the GradVec count; each row receives x, y, z in indices
				// 0, 1 and 2.
				this.gradVectors = new float[nGradVecs][];

				for (int i = 0; i < nGradVecs; i++)
				{
					Element gradVecNode = (Element) gradVecNodes.item(i);
					float[] gradVec = new float[3];
					// Same absent-or-empty rule as the b-matrix attributes; vectors are numbered
					// from 1 in the messages.
					String gx = gradVecNode.getAttribute(GX_ATTR);
					if (gx != null && gx.length() > 0)
					{
						try
						{
							gradVec[0] = Float.valueOf(gx);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed Gx value for gradient vector " + (i + 1) + ": \"" +
								gx + "\"");
						}
					}
					else
						throw new IOException("Gx value not present for gradient vector " + (i + 1));
					String gy = gradVecNode.getAttribute(GY_ATTR);
					if (gy != null && gy.length() > 0)
					{
						try
						{
							gradVec[1] = Float.valueOf(gy);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed Gy value for gradient vector " + (i + 1) + ": \"" +
								gy + "\"");
						}
					}
					else
						throw new IOException("Gy value not present for gradient vector " + (i + 1));
					String gz = gradVecNode.getAttribute(GZ_ATTR);
					if (gz != null && gz.length() > 0)
					{
						try
						{
							gradVec[2] = Float.valueOf(gz);
						}
						catch (NumberFormatException e)
						{
							throw new IOException("malformed Gz value for gradient vector " + (i + 1) + ": \"" +
								gz + "\"");
						}
					}
					else
						throw new IOException("Gz value not present for gradient vector " + (i + 1));
					this.gradVectors[i] = gradVec;
				}
			}
			else
			{
				// no header present
				this.gradVectors = null;
				// Without a GradVecs section there is no b-value either, because bValue lives only
				// inside that section.
				this.bValue = null;
			}
		}
		catch (ParserConfigurationException e)
		{
			// The factory was configured at class load, so a configuration failure here is treated
			// as an internal error rather than an input problem.
			throw new InternalError(e.getMessage());
		}
		catch (SAXException e)
		{
			// Parse and validation errors are wrapped so callers deal with a single IOException
			// type.
			throw new IOException(e);
		}
	} // GradientSpec(InputStream)

	/**
	 * Writes this GradientSpec as XML to an OutputStream.
	 *
	 * @param stream the OutputStream to which to write the XML.
	 * @throws IOException if some problem occurs with the stream/
	 */
	void writeXml(OutputStream stream)
		throws IOException
	{
		try
		{
			// create a new DOM document
			Document document = DOCUMENT_BUILDER_FACTORY.newDocumentBuilder().newDocument();
			// A comment node built from an ActionHistoryItem's string form goes before the root
			// element, so it is serialized ahead of the root but after the DOCTYPE text.
			document.appendChild(document.createComment(new ActionHistoryItem(ROOT_ELEMENT + " created by Sam").toString()));
			Element rootElement = document.createElement(ROOT_ELEMENT);
			document.appendChild(rootElement);
			// write header
			if (this.gradVectors != null)
			{
				Element gradVecsElement = document.createElement(GRAD_VECS_ELEMENT);
				rootElement.appendChild(gradVecsElement);
				// The b-value is written inside GradVecs before any GradVec, matching the order
				// the DTD requires; a null b-value simply omits the element.
				if (this.bValue != null)
				{
					Element bValueElement = document.createElement(B_VALUE_ELEMENT);
					bValueElement.setTextContent(this.bValue.toString());
					gradVecsElement.appendChild(bValueElement);
				}
				for (int i = 0; i < this.gradVectors.length; i++)
				{
					Element iRecNode = document.createElement(GRAD_VEC_ELEMENT);
					iRecNode.setAttribute(GX_ATTR, Float.toString(this.gradVectors[i][0]));
					iRecNode.setAttribute(GY_ATTR, Float.toString(this.gradVectors[i][1]));
					iRecNode.setAttribute(GZ_ATTR, Float.toString(this.gradVectors[i][2]));
					gradVecsElement.appendChild(iRecNode);
				}
			}

			// The b-matrices are fetched through getBMatrices, not the field, so a spec with
			// vectors and a b-value also writes derived matrices, and that call stores them in
			// this.bMatrices as a side effect. When no matrices can be obtained the IOException is
			// dropped and only the GradVecs section is written.
			float[][] bMatrices = null;
			try
			{
				bMatrices = this.getBMatrices();
			}
			catch (IOException e)
			{
				// ignore exception
			}

			// write the b-matrices, if present
			if (bMatrices != null)
			{
				Element bMatricesElement = document.createElement(B_MATRICES_ELEMENT);
				rootElement.appendChild(bMatricesElement);
				// Attribute order mirrors the index layout: 0 XX, 1 XY, 2 XZ, 3 YY, 4 YZ, 5 ZZ.
				// Float.toString writes values that Float.valueOf reads back unchanged.
				for (int i = 0; i < bMatrices.length; i++)
				{
					Element iRecNode = document.createElement(B_MATRIX_ELEMENT);
					iRecNode.setAttribute(BXX_ATTR, Float.toString(bMatrices[i][0]));
					iRecNode.setAttribute(BXY_ATTR, Float.toString(bMatrices[i][1]));
					iRecNode.setAttribute(BXZ_ATTR, Float.toString(bMatrices[i][2]));
					iRecNode.setAttribute(BYY_ATTR, Float.toString(bMatrices[i][3]));
					iRecNode.setAttribute(BYZ_ATTR, Float.toString(bMatrices[i][4]));
					iRecNode.setAttribute(BZZ_ATTR, Float.toString(bMatrices[i][5]));
					bMatricesElement.appendChild(iRecNode);
				}
			}

			// If gradVectors is null and no b-matrices exist, the root is written empty.
			writeDocument(document, stream);
			return;
		}
		catch (ParserConfigurationException e)
		{
			throw new InternalError(e.getMessage());
		}
	} // writeXml()

	/**
	 * Writes the contents of a DOM document as XML to an OutputStream.
	 *
	 * @param document the document to write.
	 * @param stream   the OutputStream to which to write the document.
	 * @throws IOException if a problem occurs writing to the stream.
	 */
	private static void writeDocument(Document document,
									  OutputStream stream)
		throws IOException
	{
		// The DTD text, including the XML declaration, goes out first as raw bytes; the
		// transformer then appends the tree to the same stream, giving one document with an
		// internal DOCTYPE.
		stream.write(DTD_TEXT.getBytes(ENCODING));
		try
		{
			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(stream);
			// Transformer failures are wrapped in IOException below, so callers see one exception
			// type for all output problems.
			TRANSFORMER.transform(source, result);
			return;
		}
		catch (TransformerException e)
		{
			throw new IOException(e);
		}
	} // writeDocument()

	/**
	 * Gets the reference b-value.
	 *
	 * @return the reference b-value if one is present, or null otherwise.
	 */
	Float getBValue()
	{
		// May be null, either because none was supplied or because the parsed XML had no bValue or
		// no GradVecs section.
		return this.bValue;
	}

	/**
	 * Gets the gradient vectors.
	 *
	 * @return the gradient vectors as an array, indexed as vectors[i][x], where
	 * x= axis (0 = x, 1 = y, 2 = z);
	 * 0&le;i&lt;number of vectors.
	 * @throws IOException if problems getting the gradient vectors for this gradient spec.
	 */
	float[][] getGradVectors()
		throws IOException
	{
		// Returns the stored array itself, not a copy, so changes by the caller alter this spec.
		if (this.gradVectors != null)
			return this.gradVectors;
		else
			throw new IOException("gradient-vectors are not specified");
	} // getGradVectors()

	/**
	 * Gets the b-matrices.
	 *
	 * @return the b-matrices as an array, indexed as matrices[i][j], where 0&le;i&lt;number of Matrices, and j=(0=XX, 1=XY, 2=XZ, 3=YY, 4=YZ, 5=ZZ).
	 * @throws IOException if problems getting b-matrices for this gradient spec.
	 */
	public float[][] getBMatrices()
		throws IOException
	{
		// Stored matrices always win, even if vectors and a b-value are also present; derivation
		// happens only when the field is still null.
		if (this.bMatrices == null)
		{
			// see if we can generate the b-matrices from the grad vectors
			if (this.gradVectors != null)
			{
				// yes we can
				if (this.bValue != null)
				{
					// Each matrix is the upper triangle of bValue times the outer product of the
					// vector with itself. Example: vector (0.6, 0.8, 0) with b-value 1000 gives XX
					// 360, XY 480, XZ 0, YY 640, YZ 0, ZZ 0; a zero vector gives an all-zero
					// matrix.
					this.bMatrices = new float[this.gradVectors.length][6]; // 0=XX, 1=XY, 2=XZ, 3=YY, 4=YZ, 5=ZZ
					int bMatNum = 0;
					for (float[] v : this.gradVectors)
					{
						float vx = v[0];
						float vy = v[1];
						float vz = v[2];
						this.bMatrices[bMatNum][0] = vx * vx * this.bValue;
						this.bMatrices[bMatNum][1] = vx * vy * this.bValue;
						this.bMatrices[bMatNum][2] = vx * vz * this.bValue;
						this.bMatrices[bMatNum][3] = vy * vy * this.bValue;
						this.bMatrices[bMatNum][4] = vy * vz * this.bValue;
						this.bMatrices[bMatNum][5] = vz * vz * this.bValue;
						bMatNum++;
					}
				}
				else
					throw new IOException("b-value must be specified to obtain b-matrices from gradient vectors");
			}
			else
				throw new IOException("neither gradient-vectors nor b-matrices are specified");
		}

		// The derived array is kept in the field, so every later call returns this same array
		// object.
		return this.bMatrices;
	} // getBMatrices()

	/**
	 * Implements the GradientSpec self-test.
	 */
	public static void selfTest(String[] args)
	{
		try
		{
			System.out.println("Testing " + GradientSpec.class.getSimpleName());
			// print the DTD
			System.out.println(GradientSpec.class.getSimpleName() + ": DTD is:");
			System.out.println(DTD_TEXT);
			// create a GradientSpec
			GradientSpec gradientSpec1 = new GradientSpec(gradientDirections, null, DEFAULT_B_VALUE);
			System.out.println("Testing generating GradientSpec from grad. vectors only.");
			// test writing the GradientSpec
			System.out.println("Testing writing " + GradientSpec.class.getSimpleName() + ".");
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			gradientSpec1.writeXml(byteOutputStream);
			// test reading in (result unimportant)
			System.out.println("Testing reading " + GradientSpec.class.getSimpleName() + " from XML.");
			new GradientSpec(new ByteArrayInputStream(byteOutputStream.toByteArray()));

			System.out.println("Testing generating GradientSpec from b-matrices only.");
			// This passes the array cached inside gradientSpec1, so gradientSpec3 and
			// gradientSpec5 share that array object with it.
			GradientSpec gradientSpec3 = new GradientSpec(null, gradientSpec1.getBMatrices(), null);
			byteOutputStream.reset();
			// test writing the GradientSpec
			System.out.println("Testing writing " + GradientSpec.class.getSimpleName() + ".");
			gradientSpec3.writeXml(byteOutputStream);
			// test reading in (result unimportant)
			System.out.println("Testing reading " + GradientSpec.class.getSimpleName() + " from XML.");
			new GradientSpec(new ByteArrayInputStream(byteOutputStream.toByteArray()));
			byteOutputStream.reset();

			System.out.println("Testing generating GradientSpec from grad, vectors and b-matrices.");
			// The vectors and the derived matrices come from the same table, so their counts match
			// and the length check in the constructor passes.
			GradientSpec gradientSpec5 = new GradientSpec(gradientDirections, gradientSpec1.getBMatrices(), DEFAULT_B_VALUE);
			// test writing the GradientSpec
			gradientSpec5.writeXml(byteOutputStream);
			// test reading in
			System.out.println("Testing reading " + GradientSpec.class.getSimpleName() + " from XML.");
			GradientSpec gradientSpec6 = new GradientSpec(new ByteArrayInputStream(byteOutputStream.toByteArray()));
			byteOutputStream.reset();

			System.out.println("Number of grad vectors=" + gradientSpec6.getGradVectors().length);
			System.out.println("Number of b-matrices=" + gradientSpec6.getBMatrices().length);
			// The round trip through XML must keep the vector and matrix counts equal; a
			// difference is turned into an exception so it reaches the failure branch.
			if (gradientSpec6.getGradVectors().length != gradientSpec6.getBMatrices().length)
				throw new Exception("mismatch between grad vectors and b-matrices");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println(GradientSpec.class.getSimpleName() + ": *** FAILED ***");
			// Any exception, including one from reading or writing, ends the process with the
			// unit-test failure exit code.
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}

		System.err.println(GradientSpec.class.getSimpleName() + ": *** PASSED ***");
	} // selfTest()

} // class GradientSpec

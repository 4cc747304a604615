package com.velsavia.util;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;
import com.velsavia.graph.Graph;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.NumberFormat;
import java.util.prefs.Preferences;

/**
 * A class for generating a PDF report. This class is an implementation of a ReportGenerator.
 * <p>
 * If there is an existing PDF file at the pdfFile location, the new content is appended to the end of it. Otherwise
 * it is written as a new file.
 */
public class PdfReportGenerator extends ReportGenerator
{
   /**
    * Factor for spacing between text lines.
    */
   private static final float LEADING_FACTOR = 1.5f;

   /**
    * The width of graph images in pixels.
    */
   private static final int IMAGE_WIDTH = 800;

   /**
    * The height of graph images in pixels.
    */
   private static final int IMAGE_HEIGHT = 400;

   /**
    * Factor for fitting graph images into PDF.
    */
   private static final float WIDE_FIT_FACTOR = 0.85f;

   /**
    * Factor for fitting slice images into PDF.
    */
   private static final float TALL_FIT_FACTOR = 0.75f;

   /**
    * The final PDF file.
    */
   File pdfFile;

   /**
    * The temporary file that is updated as new pages are added.
    */
   File tempFile;

   /**
    * The document.
    */
   Document document;

   /**
    * The current font.
    */
   Font font = new Font();

   /**
    * The line leading for this report.
    */
   private final float lineLeading;

   /**
    * The current vertical position in the document.
    */
   float currentPosition = 0.0f;

   /**
    * Creates a new PdfReportGenerator.
    * <p>
    * If there is an existing PDF file at the pdfFile location, the new content is appended to the end of it. Otherwise
    * it is written as a new file.
    *
    * @param reportName The name of the report. This is used in the header for each page.
    * @param pdfFile    The name of the PDF file to write to. If the file already exists the new content is appended to
    *                   the end of it. Otherwise, the PDF file is written as a new file.
    * @throws IOException       if an I/O error occurs.
    * @throws DocumentException if a problem occurs generating the PDF report.
    */
   public PdfReportGenerator(final String reportName,
                             final File pdfFile)
           throws IOException, DocumentException
   {
      this.pdfFile = pdfFile;
      // Pages are written to this temporary file, and pdfFile is only overwritten when
      // generateReport() copies the finished temp file over it. Until then an existing pdfFile is
      // left untouched and can be read as the source of its own pages. The temp file is removed
      // when the JVM exits.
      this.tempFile = File.createTempFile("JimReport", ".pdf");
      this.tempFile.deleteOnExit();

      PdfReader reader = null;
      PdfWriter writer = null;

      if (this.pdfFile.exists())
      {   // file already exists
         // The first page's size, including its rotation, sets the page size for the whole
         // document. Imported pages and appended pages therefore share one size, whatever later
         // pages of the old file used.
         reader = new PdfReader(this.pdfFile.getPath());
         this.document = new Document(reader.getPageSizeWithRotation(1));
         writer = PdfWriter.getInstance(this.document, new FileOutputStream(this.tempFile));
      }
      else
      {   // file does not already exist
         // For a new file the user's preferred size is used, rotated when the preferred
         // orientation is landscape.
         if (getPreferredPageOrientation() == PageOrientation.LANDSCAPE)
            this.document = new Document(getPreferredPageSize().rotate());
         else
            this.document = new Document(getPreferredPageSize());
      }

      // The font size depends on the document, so it can only be computed once the page size is
      // fixed. Leading is 1.5 times the font size, e.g. a 10 pt font gives 15 pt between lines.
      float fontSize = PDF.getFontSizeForDocument(this.document);
      this.font.setSize(fontSize);
      this.lineLeading = this.font.getSize() * LEADING_FACTOR;

      // Create the header
      Image jim = Image.getInstance(logoIm);
      // The logo is scaled to fit within one font height so it sits inside the header line. The
      // chunk offset of -1 lowers it one point below the baseline.
      jim.scaleToFit(fontSize, fontSize);
      Phrase p = new Phrase(new Chunk(jim, 0, -1));
      p.setLeading(this.lineLeading);
      p.add(new Chunk(" " + reportName + " report produced by Jim " + Build.getMajorVersion(), this.font));
      HeaderFooter header = new HeaderFooter(p, false);

      // Create the footer
      p = new Phrase("Page ", this.font);
      p.setLeading(this.lineLeading);
      // iText numbers a header/footer built from two phrases, inserting the page number between
      // "Page " and the empty second phrase.
      HeaderFooter footer = new HeaderFooter(p, new Phrase(this.lineLeading));

      if (this.pdfFile.exists())
      {  // file already exists: copy the content from the existing file
         this.document.open();
         final int n = reader.getNumberOfPages();
         final PdfContentByte cb = writer.getDirectContent();
         // PdfReader page numbers start at 1, so the loop runs 1..n inclusive.
         for (int i = 1; i <= n; i++)
         {  // loop over pages
            this.document.newPage();
            PdfImportedPage page = writer.getImportedPage(reader, i);
            Rectangle rect = this.document.getPageSize();
            int rotation = reader.getPageRotation(i);
            // Pages stored with a 90 or 270 degree rotation are drawn through a matrix that turns
            // them a quarter turn and shifts them up by the page height, so they land inside the
            // rotated page size. Any other rotation, including 180, is copied unchanged.
            if (rotation == 90 || rotation == 270)
            {
               cb.addTemplate(page, 0, -1f, 1f, 0, 0, rect.getHeight());
            }
            else
            {
               cb.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
            }
         }

         // The header and footer are set only after the old pages have been copied, so the copies
         // are not stamped with a second header. newPage() then starts the new content on a fresh
         // page.
         this.document.setHeader(header);
         this.document.setFooter(footer);
         this.document.newPage();
      }
      else
      {  // file does not already exist: create a new file
         // Creator metadata must be added before the document is opened to be written.
         this.document.addCreator("Jim Version " + Build.getVersion());
         writer = PdfWriter.getInstance(this.document, new FileOutputStream(this.tempFile));
         // The header and footer are set before open() so that the very first page already carries
         // them.
         this.document.setHeader(header);
         this.document.setFooter(footer);
         this.document.open();
      }

      // This keeps images in the order they were added relative to the text. An image that does
      // not fit moves to a new page instead of letting later text jump ahead of it.
      writer.setStrictImageSequence(true);
      // The page event keeps currentPosition up to date. addGraph and addImage use it to decide
      // whether a table still fits on the current page.
      writer.setPageEvent(new MyPdfPageEvent(this));

      // add some paragraphs
      this.addParagraph("Build version=\"" + Build.getVersion() + "\"");
      // These two paragraphs also make sure onParagraphEnd has set currentPosition before any
      // graph or image is measured against it.
      this.addParagraph(new ActionHistoryItem(reportName + " report written").toString());
   }

   @Override
   public ReportType getReportType()
   {
      return ReportType.PDF;
   }

   @Override
   public void addParagraph(String para)
           throws DocumentException
   {
      this.addParagraph(new Chunk(para));
   }

   @Override
   public void addParagraph(Chunk elem)
           throws DocumentException
   {
      // The chunk keeps its own font style and colour, and only the size is forced to the report
      // size. The chunk's font object is changed in place.
      final Font font = elem.getFont();
      font.setSize(this.font.getSize());
      elem.setFont(font);

      this.document.add(new Paragraph(this.lineLeading, elem));
   }

   @Override
   public void addGraph(Graph graph,
                        String title,
                        String solidKey,
                        String symbolKey)
           throws DocumentException, IOException
   {
      Rectangle rect = this.document.getPageSize();
      // This is the usable area inside the margins. It is measured once, before anything is added.
      float requiredWidth = rect.getWidth() - this.document.leftMargin() - this.document.rightMargin();
      float requiredHeight = rect.getHeight() - this.document.topMargin() - this.document.bottomMargin();

      // Graphs are drawn at a fixed 2:1 aspect ratio (800x400). A new image of this type starts
      // black, so it is filled with white before the graph is drawn.
      BufferedImage graphImage = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
      Graphics2D g2d = graphImage.createGraphics();
      try
      {
         // create some space in the page
         this.document.add(new Paragraph(this.lineLeading, " "));

         // draw on graph
         g2d.setColor(Color.WHITE);
         g2d.fill(new java.awt.Rectangle(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT));
         graph.draw(g2d, new Dimension(IMAGE_WIDTH, IMAGE_HEIGHT));

         // get PDF image
         com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(graphImage, null);

         // work out optimal size for image
         if (requiredWidth > requiredHeight * 2.0f)
         {   // wide image
            // The usable area is wider than 2:1, so the height is the limit. For example, 1000x300
            // usable gives 255 high by 510 wide.
            float newHeight = requiredHeight * WIDE_FIT_FACTOR;
            float newWidth = newHeight * 2.0f;
            image.scaleToFit(newWidth, newHeight);
         }
         else
         {   // tall image
            // The width is the limit here. For example, 523 usable width gives about 444.6 wide by
            // 222.3 high.
            float newWidth = requiredWidth * WIDE_FIT_FACTOR;
            float newHeight = newWidth / 2.0f;
            image.scaleToFit(newWidth, newHeight);
         }

         // And add to PDF document
         PdfPTable table = new PdfPTable(1);
         table.addCell(new Paragraph(this.lineLeading, title, this.font));
         table.addCell(image);
         // The total width must be set before getTotalHeight() can return the table's real height.
         table.setTotalWidth(this.document.right() - this.document.left());
         // currentPosition is the y coordinate of the last paragraph end, measured up from the
         // page bottom. The room left is therefore that value minus the bottom margin, and a
         // taller table starts on a new page.
         if (table.getTotalHeight() > this.currentPosition - this.document.bottomMargin())
            this.document.newPage();
         table.setSpacingAfter(this.font.getSize());
         this.document.add(table);
         if (symbolKey != null)
            this.addParagraph("Key: solid line=" + solidKey +
                    "; symbols=" + symbolKey);
         else
            this.addParagraph("Key: solid line=" + solidKey);

         this.addParagraph(" ");
      }
      finally
      {
         g2d.dispose();
      }
   }

   @Override
   public void addImage(MultiSliceImage sliceImage,
                        ColourMapping colourMapping,
                        double minPercentile,
                        double maxPercentile,
                        ComplexMode complexMode,
                        String title)
           throws DocumentException, IOException
   {
      Rectangle rect = this.document.getPageSize();
      float requiredWidth = rect.getWidth() - this.document.leftMargin() - this.document.rightMargin();
      float requiredHeight = rect.getHeight() - this.document.topMargin() - this.document.bottomMargin();

      try
      {
         // Create a montaged BufferedImage for the slice image
         BufferedImage montageImg = sliceImage.toBufferedImage(colourMapping,
                                                               minPercentile,
                                                               maxPercentile,
                                                               complexMode,
                                                               (int) Math.floor(Math.sqrt(sliceImage.getTotalNSlices())));

         // Create a PDF image, replacing transparent pixels with black
         final com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(montageImg, Color.BLACK);

         // work out optimal size for image
         float scale;
         // The scale comes from whichever dimension is tighter, then keeps 75% of it. For example,
         // 523x770 usable and a 600x400 image give ratios 0.87 and 1.93, so width limits: scale =
         // 523*0.75/600 ≈ 0.654, giving about 392x262.
         if ((requiredWidth / (float) image.getWidth()) > (requiredHeight / (float) image.getHeight()))
            // tall image
            scale = (requiredHeight * TALL_FIT_FACTOR) / (float) image.getHeight();
         else
            // wide image
            scale = (requiredWidth * TALL_FIT_FACTOR) / (float) image.getWidth();

         float newWidth = scale * image.getWidth();
         float newHeight = scale * image.getHeight();
         image.scaleToFit(newWidth, newHeight);

         PdfPTable table = new PdfPTable(1);
         table.addCell(new Paragraph(this.lineLeading, title, this.font));
         // With false the image keeps its scaled size rather than being fitted to the cell. The
         // cell's fixed height then matches it exactly.
         PdfPCell cell = new PdfPCell(image, false);
         cell.setFixedHeight(image.getScaledHeight());
         table.addCell(cell);
         // Locking the width to the image's scaled width makes the table just as wide as the image
         // instead of spanning the page.
         table.setTotalWidth(new float[]{image.getScaledWidth()});
         table.setLockedWidth(true);
         table.setSpacingAfter(this.font.getSize());

         if (table.getTotalHeight() > this.currentPosition - this.document.bottomMargin())
            this.document.newPage();
         this.document.add(table);
         // Each slice image ends its page, so the spacer paragraph below starts the next one.
         this.document.newPage();

         this.addParagraph(" ");
      }
      catch (IOException e)
      {
         // Only the message of the cause is carried into the DocumentException.
         throw new DocumentException("couldn't create PDF document: " + e.getMessage());
      }
      catch (InvalidImageException e)
      {
         throw new DocumentException("couldn't create PDF document: " + e.getMessage());
      }
   }

   @Override
   public void addTable(String description,
                        String[] columnNames,
                        double[][] columns,
                        NumberFormat nf)
           throws DocumentException, IOException
   {
      final int nCols = columnNames.length;

      // The row count is taken from columns[0], so every column must hold at least that many
      // values. Index errors from short or empty columns are caught below and rethrown as
      // DocumentException.
      if (nCols != columns.length)
         throw new DocumentException("number of column headers does not match data");

      try
      {
         PdfPTable table = new PdfPTable(nCols);
         PdfPCell cell = new PdfPCell(new Paragraph(this.lineLeading, description, this.font));
         // The description cell and the header cells share a light grey fill. The description cell
         // spans all columns as the title row.
         cell.setGrayFill(0.9f);
         cell.setColspan(nCols);
         table.addCell(cell);

         for (int col = 0; col < nCols; col++)
         {
            cell = new PdfPCell(new Paragraph(this.lineLeading, columnNames[col], this.font));
            cell.setGrayFill(0.9f);
            table.addCell(cell);
         }
         // PdfPTable fills cells left to right and wraps after nCols. The inner loop over columns
         // therefore emits one table row per data index. Data cells use the table's default font,
         // not this.font.
         for (int row = 0; row < columns[0].length; row++)
         {
            for (int col = 0; col < nCols; col++)
            {
               table.addCell(nf.format(columns[col][row]));
            }
         }

         this.document.add(table);

         this.addParagraph(" ");
      }
      catch (Exception e)
      {
         throw new DocumentException("couldn't create PDF document: " + e.getMessage());
      }
   }

   @Override
   public void generateReport()
           throws DocumentException, IOException
   {
      this.addParagraph("End of report.");

      // The document must be closed so the temp file is complete before it is copied. The copy
      // then replaces pdfFile, whose earlier pages were already imported.
      this.document.close();
      FileUtils.copyFile(this.tempFile, this.pdfFile);
   }

   private static class MyPdfPageEvent
           extends PdfPageEventHelper
   {
      MyPdfPageEvent(final PdfReportGenerator generator)
      {
         this.generator = generator;
      }

      // invoked when a paragraph is finished
      public void onParagraphEnd(PdfWriter writer, Document document, float position)
      {
         // position is the y coordinate where the paragraph ended, measured from the bottom of the
         // page.
         this.generator.currentPosition = position;
      }

      private final PdfReportGenerator generator;
   }

   /**
    * Gets the page size preferred by the user for PDF reports.
    * This is used as the default size for new PDF reports.
    *
    * @return the preferred page size for new PDF reports.
    */
   public static PageSize getPreferredPageSize()
   {
      // All four preference methods use this same node path. Changing it in one place would split
      // saved and read preferences.
      return PDF.getPreferredPageSize(Preferences.userRoot().node("/com/velsavia/util/ReportGenerator"));
   }

   /**
    * Gets the page orientation preferred by the user for PDF reports.
    * This is used as the default page orientation for new PDF reports.
    *
    * @return the preferred page orientation for new PDF reports.
    */
   public static PageOrientation getPreferredPageOrientation()
   {
      return PDF.getPreferredPageOrientation(Preferences.userRoot().node("/com/velsavia/util/ReportGenerator"));
   }

   /**
    * Saves a new preferred page size for the user for PDF reports.
    * This is used as the default page size for new PDF reports.
    *
    * @param pageSize The preferred page size for new PDF reports.
    */
   public static void savePreferredPageSize(final PageSize pageSize)
   {
      PDF.savePreferredPageSize(Preferences.userRoot().node("/com/velsavia/util/ReportGenerator"), pageSize);
   }

   /**
    * Saves a new preferred page orientation for the user for PDF reports.
    * This is used as the default page orientation for new PDF reports.
    *
    * @param pageOrientation The preferred page orientation for new PDF reports.
    */
   public static void savePreferredPageOrientation(final PageOrientation pageOrientation)
   {
      PDF.savePreferredPageOrientation(Preferences.userRoot().node("/com/velsavia/util/ReportGenerator"), pageOrientation);
   }

   /**
    * The binary representation of a GIF-file with the logo.
    */
   private static final byte[] logoBytes =
           {71, 73, 70, 56, 57, 97, 64, 0, 64, 0, -58, 0, 0, 0, 0, 0, 3, 3, 3, 5, 5, 5, 25, 25, 25, 33,
                   33, 33, 24, 24, 24, 4, 4, 4, 8, 8, 8, 31, 31, 31, 70, 70, 70, -61, -61, -61, 21, 21, 21,
                   -121, -121, -121, 103, 103, 103, -107, -107, -107, 11, 11, 11, -125, -125, -125, 115,
                   115, 115, 126, 126, 126, -106, -106, -106, 19, 19, 19, 121, 121, 121, -127, -127, -127,
                   -86, -86, -86, -115, -115, -115, 110, 110, 110, -118, -118, -118, -32, -32, -32, -101,
                   -101, -101, -128, -128, -128, -123, -123, -123, 120, 120, 120, -116, -116, -116, -1,
                   -1, -1, 0, 0, -1, -5, -5, -5, -4, -4, -4, -3, -3, -3, -2, -2, -2, -10, -10, -10, -9,
                   -9, -9, -8, -8, -8, -6, -6, -6, -17, -17, -17, -15, -15, -15, -12, -12, -12, -28, -28,
                   -28, -24, -24, -24, -19, -19, -19, -14, -14, -14, -37, -37, -37, -30, -30, -30, -22,
                   -22, -22, -13, -13, -13, -41, -41, -41, -31, -31, -31, -20, -20, -20, -51, -51, -51,
                   -18, -18, -18, -50, -50, -50, -38, -38, -38, -27, -27, -27, -46, -46, -46, -35, -35,
                   -35, -23, -23, -23, -16, -16, -16, -25, -25, -25, -54, -54, -54, -43, -43, -43, -7, -7,
                   -7, -78, -78, -78, -77, -77, -77, -11, -11, -11, -26, -26, -26, -21, -21, -21, -47, -47,
                   -47, -58, -58, -58, -53, -53, -53, -33, -33, -33, -67, -67, -67, -29, -29, -29, -48,
                   -48, -48, -44, -44, -44, -40, -40, -40, -34, -34, -34, -73, -73, -73, -60, -60, -60,
                   -59, -59, -59, -57, -57, -57, -39, -39, -39, -75, -75, -75, -69, -69, -69, -64, -64,
                   -64, -49, -49, -49, -74, -74, -74, -71, -71, -71, -66, -66, -66, -36, -36, -36, -76,
                   -76, -76, -68, -68, -68, -70, -70, -70, -63, -63, -63, -42, -42, -42, -72, -72, -72,
                   -65, -65, -65, -56, -56, -56, -45, -45, -45, -62, -62, -62, -52, -52, -52, -55, -55,
                   -55, 127, 127, 127, -97, -97, -97, -117, -117, -117, -124, -124, -124, -119, -119,
                   -119, -120, -120, -120, -94, -94, -94, -109, -109, -109, -110, -110, -110, 109, 109,
                   109, 119, 119, 119, -122, -122, -122, 117, 117, 117, 30, 30, 30, 78, 78, 78, -1, -1,
                   -1, -1, -1, -1, -1, -1, -1, 33, -2, 21, 67, 114, 101, 97, 116, 101, 100, 32, 119,
                   105, 116, 104, 32, 84, 104, 101, 32, 71, 73, 77, 80, 0, 44, 0, 0, 0, 0, 64, 0, 64, 0,
                   0, 7, -2, -128, 0, -126, -125, -124, -123, -122, -121, -120, -119, -118, -117, -116,
                   -115, -114, -113, -112, -111, -110, -109, -108, -107, -106, -117, 1, -103, -102, -103,
                   2, -99, 2, 3, -96, 3, 4, -93, 4, 5, -90, -89, -90, -92, 4, -95, 3, -98, 2, -101, -101,
                   -112, -80, -102, -82, -84, -86, -88, -88, -86, -84, -82, -77, -103, -78, -67, -75, -95,
                   -73, -72, -87, -92, -69, -98, -67, 1, -65, -77, -63, -96, -61, -60, -70, -95, -68,
                   -67, -112, 6, -42, 6, 7, -39, 7, 8, -36, 8, 9, -33, 9, 10, -30, -29, -28, -27, 10, -32,
                   9, -35, 8, -38, 7, -41, 6, -43, -41, -20, -22, -24, -26, -11, -29, -24, -22, -20, -18,
                   -16, -42, -14, -35, -12, -10, -22, -31, -21, -90, -17, 26, 63, 108, -38, -26, -127,
                   11, 40, 16, 92, 62, 109, -5, 30, -71, 90, 64, 113, 1, 57, 6, 24, 25, 52, -40, -40,
                   -64, -127, -57, -113, 30, 57, 54, 0, 65, 18, 4, -71, -118, 11, 92, 65, -102, 88, -15,
                   98, 70, -111, 32, 65, -118, 44, 105, 114, 28, 74, -107, 18, 61, -95, 116, -119, 17,
                   102, -52, -112, 28, 105, -98, -84, -120, -45, 17, 75, -118, 60, 53, 114, -4, 9, 116,
                   -93, 80, -101, 68, 61, 65, 122, 64, -11, 65, 70, 6, 16, -78, 66, -120, -64, 53, -126,
                   -124, -81, 18, 38, -120, 29, 43, 22, -84, -124, -82, 17, -76, 66, -72, 90, -11, -63,
                   -44, -86, -2, 87, -43, -94, 53, 75, -106, -84, 89, -76, 106, -39, 86, 125, 75, 53, -82,
                   -42, -71, 96, -21, -114, -67, -37, 53, 111, -58, -74, 124, -83, 102, -108, -37, -107,
                   -82, -32, 9, -124, -71, 26, -58, -120, -8, 17, -123, -53, 20, -56, 85, -40, 92, -63,
                   -126, 103, 11, 23, 66, 95, -64, 64, -70, 52, 105, -47, 23, 62, 91, -32, 92, -127, 28,
                   102, 10, -112, 94, 107, -26, -84, 26, -75, 105, -45, -88, 85, -77, 118, -115, 57, 54,
                   -26, -39, -101, 107, -117, -66, 93, 58, -9, -25, -35, -29, 94, -5, -66, 12, -68, -13,
                   103, -37, -60, 49, 24, -9, -116, 92, -100, -14, 71, 87, -81, 102, -40, -98, 65, -125,
                   119, 13, -86, 55, -120, 31, 47, 94, -11, 119, 13, -36, 51, 100, -49, 8, 105, 61, -58,
                   -12, -25, -61, -109, 31, 111, -2, 123, 122, -9, 12, -38, -69, -121, -1, 93, -2, -4,
                   13, -11, 121, 119, -97, 123, -6, -83, -57, -97, 119, -2, -51, 23, 32, 122, -36, -31,
                   7, 9, 57, 28, 68, -56, 65, 7, 20, 118, -32, -63, -123, 30, 124, -96, -31, 7, -1, -119,
                   -73, -31, 7, 24, 122, 80, 97, 7, 18, 114, 64, -50, -125, -29, -108, 56, 98, -120, 31,
                   118, -72, -63, -121, 33, -114, 88, -30, -119, -113, 64, 40, -31, -118, 24, -74, -40,
                   33, -116, 24, -54, 40, 33, -115, -114, -40, 24, 33, -114, 23, -22, -8, 31, -113, 23,
                   -6, -2, 24, 33, -112, -115, -112, -29, -58, -109, 110, -68, 33, -27, 27, 112, 84, 9,
                   71, 28, 88, -58, 97, 79, -106, 113, 88, 9, -57, -108, 111, 64, -23, 6, -109, -116,
                   56, 9, 37, -104, 94, 114, -71, 101, -106, 94, -126, 41, 38, -103, -117, -104, -7, 36,
                   -102, 86, -86, 89, 15, -105, 109, 78, -7, -26, 56, 40, -118, 35, 38, -99, 85, -38, 105,
                   14, -98, 86, -70, 9, 37, -100, -118, -112, 35, -57, -94, 114, -104, 54, -57, -93, 115,
                   -112, -29, 34, 57, -112, -50, 97, 26, -93, 114, 32, -102, -120, -94, -116, 58, 10,
                   -87, -92, 29, 82, 10, -23, -91, -116, 106, -118, 8, -89, -117, 122, -6, 40, -88, -1,
                   -119, -6, 40, -87, -117, -102, 122, 8, -86, -115, -106, 86, 41, -85, -13, -71, 106,
                   105, 105, -104, -54, 106, -56, 85, 52, -47, 33, 44, 29, 117, 20, 91, -121, 15, -56,
                   -6, 112, -34, 121, -55, -6, 96, 108, 29, -61, -46, 65, -45, 85, 5, 50, 16, -20, -80,
                   -49, 54, -69, -20, 119, -51, 62, 27, -19, -76, -20, 97, -105, -47, -75, -62, 102, -101,
                   -20, -74, -34, 117, 107, -20, -73, 37, 81, 43, 46, 70, -28, 18, 107, -84, -74, -24,
                   -86, 91, 44, -69, 36, -71, -21, 8, 64, -30, 84, -102, -61, -65, 57, -40, 33, -80, 29,
                   119, 20, 108, 112, -63, 3, -37, 1, 112, 14, -73, -34, 3, 14, 36, -4, 42, -32, 47, -64,
                   9, -12, 31, 124, 112, -62, 11, 55, 44, 14, 58, 16, 47, 52, -50, -60, -1, 86, 108, 49,
                   -62, 3, 103, -4, -87, -61, -33, 116, -4, -115, -82, 11, -117, 60, 50, -58, 0, 107, 124,
                   -50, -61, -113, -76, 117, -43, 121, 31, -30, -95, 51, 30, 121, -12, -20, 115, -49, 59,
                   -29, -15, -31, 121, 122, 81, -107, -40, -51, -33, -27, -68, -13, -49, 63, 7, 61, -12,
                   119, 69, -69, 85, 51, 92, 25, -31, -68, 97, -48, 76, -5, -20, -12, -122, 68, 31, -74,
                   -41, -44, 125, 85, -99, -12, -43, 75, 103, -99, -57, -42, 26, 118, 77, -39, -41, -114,
                   -72, -125, -54, 85, 122, -60, -83, 7, -42, 102, 7, 45, -73, 30, 87, -95, 18, 81, -37,
                   -41, -68, -99, -47, -35, 116, 103, 109, -73, -36, 121, -97, -78, 119, 35, 110, -97, 2,
                   -73, -36, -127, 51, 61, 120, -36, -123, -101, 114, 56, 35, -119, -101, -78, 120, -36,
                   -115, 55, -67, -13, -35, -111, 23, 48, -7, 34, -82, -72, -78, -57, -24, 123, -16, 97,
                   58, 31, 12, -103, 115, 58, 31, -92, -17, 17, -70, 84, 57, -67, -34, -6, -22, -87, -105,
                   -77, 122, -21, -81, 119, -78, 82, -18, -77, -97, 94, 59, 57, -73, -109, -98, -69, 0,
                   -69, -53, 78, 58, -19, -65, -117, 19, -4, -24, -61, 95, -30, -4, -13, -48, 71, 47, -3,
                   -12, -44, 87, 95, 73, 32, 0, 59};

   /**
    * Logo image, used in the page header.
    */
   public static final Image logoIm;

   /**
    * This runs once at class load. logoBytes is declared above this block, so it is already filled
    * in when decoded. The bytes are fixed in the class, so a decoding failure is raised as
    * InternalError rather than as a checked exception.
    */
   static
   {
      try
      {
         logoIm = Image.getInstance(logoBytes);
      }
      catch (BadElementException e)
      {
         throw new InternalError(e.getMessage());
      }
      catch (MalformedURLException e)
      {
         throw new InternalError(e.getMessage());
      }
      catch (IOException e)
      {
         throw new InternalError(e.getMessage());
      }
   }
}

package com.velsavia.util;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.velsavia.graph.Graph;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.MultiSliceImage;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Writes the report of an analysis: paragraphs of results, graphs, images and tables. A report is
 * either a PDF document ({@link PdfReportGenerator}) or a plain text file (the text form, made
 * here). Both add to the end of an existing report file rather than replace it. Content is
 * gathered as it is added and written by {@link #generateReport()}.
 */
public abstract class ReportGenerator
{
	/**
	 * The kinds of report.
	 */
	public enum ReportType
	{
		/** A PDF document. */
		PDF,
		/** A plain text file. */
		TEXT
	}

	/**
	 * The format of dates and times in reports.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.UK);

	/**
	 * Shows the results of an analysis to the user and offers to write them as a PDF or text
	 * report, in a file the user chooses (by default named after the image).
	 *
	 * @param parent     the component over which the dialogs are shown.
	 * @param paragraphs the lines of results to show.
	 * @param reportName the name of the report, e.g. "Brain Finder".
	 * @param imageName  the name of the image the results came from, or null.
	 * @return the report generator, or null if the user chose no report.
	 * @throws IOException       if the report file cannot be read or made.
	 * @throws DocumentException if the PDF document cannot be made.
	 */
	public static ReportGenerator getInstance(Component parent,
											  List<?> paragraphs,
											  String reportName,
											  String imageName)
		throws IOException, DocumentException
	{
		// Each paragraph is shown by its toString, one to a line.
		StringBuilder text = new StringBuilder();
		for (Object p : paragraphs)
			text.append(p).append('\n');
		JTextArea area = new JTextArea(text.toString());
		area.setEditable(false);
		JScrollPane scroller = new JScrollPane(area);
		// A fixed preferred size keeps the dialog small and makes a long list of results scroll.
		scroller.setPreferredSize(new Dimension(450, 250));
		Object[] options = {"PDF report ...", "Text report ...", "No report"};
		int choice = JOptionPane.showOptionDialog(parent, scroller, reportName + " results",
				JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
		// Closing the dialog returns CLOSED_OPTION, which is treated the same as "No report".
		if (choice != 0 && choice != 1)
			return null;
		ReportType type = choice == 0 ? ReportType.PDF : ReportType.TEXT;

		JFileChooser chooser = new JFileChooser(Util.getPreferredStartupDirectory());
		chooser.setDialogTitle("Save " + reportName + " report");
		if (imageName != null)
			chooser.setSelectedFile(defaultReportFile(imageName, type));
		if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
			return null;
		return getInstance(type, reportName, chooser.getSelectedFile());
	}

	/**
	 * Makes a report generator that writes to a file.
	 *
	 * @param type       the kind of report.
	 * @param reportName the name of the report, e.g. "Fuzzy Connector".
	 * @param file       the report file; an existing file is added to.
	 * @return the report generator.
	 * @throws IOException       if the report file cannot be read or made.
	 * @throws DocumentException if the PDF document cannot be made.
	 */
	public static ReportGenerator getInstance(ReportType type, String reportName, File file)
		throws IOException, DocumentException
	{
		// Any type other than PDF gives a text report.
		if (type == ReportType.PDF)
			return new PdfReportGenerator(reportName, file);
		return new TextReportGenerator(reportName, file);
	}

	/**
	 * Works out the default report file for an image: the image's name with its extension
	 * replaced by the report's.
	 *
	 * @param imageName the name of the image.
	 * @param type      the kind of report.
	 * @return the report file.
	 */
	static File defaultReportFile(String imageName, ReportType type)
	{
		File image = new File(imageName);
		String name = image.getName();
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name that starts with its only dot, such as ".hidden", whole;
		// a name with no dot simply has the report extension added.
		if (dot > 0)
			name = name.substring(0, dot);
		// For a bare name with no directory the parent is null, and the report file is then
		// relative like the image name.
		return new File(image.getParentFile(), name + (type == ReportType.PDF ? ".pdf" : ".txt"));
	}

	/**
	 * Gets the kind of report.
	 *
	 * @return the kind of report.
	 */
	public abstract ReportType getReportType();

	/**
	 * Adds a paragraph of text.
	 *
	 * @param paragraph the text.
	 * @throws DocumentException if it cannot be added.
	 */
	public abstract void addParagraph(String paragraph) throws DocumentException;

	/**
	 * Adds a paragraph of styled text.
	 *
	 * @param paragraph the text.
	 * @throws DocumentException if it cannot be added.
	 */
	public abstract void addParagraph(Chunk paragraph) throws DocumentException;

	/**
	 * Adds a graph with a title and a key.
	 *
	 * @param graph     the graph.
	 * @param title     the title.
	 * @param solidKey  what the solid line shows.
	 * @param symbolKey what the symbols show, or null.
	 * @throws DocumentException if it cannot be added.
	 * @throws IOException       if the graph cannot be drawn.
	 */
	public abstract void addGraph(Graph graph, String title, String solidKey, String symbolKey)
		throws DocumentException, IOException;

	/**
	 * Adds an image as a montage of its slices.
	 *
	 * @param image         the image.
	 * @param colourMapping the colour mapping.
	 * @param minPercentile the intensity shown as the lowest colour.
	 * @param maxPercentile the intensity shown as the highest colour.
	 * @param complexMode   how complex pixels are made real.
	 * @param title         the title.
	 * @throws DocumentException if it cannot be added.
	 * @throws IOException       if the image cannot be read.
	 */
	public abstract void addImage(MultiSliceImage image, ColourMapping colourMapping, double minPercentile,
								  double maxPercentile, ComplexMode complexMode, String title)
		throws DocumentException, IOException;

	/**
	 * Adds a table of numbers, one array per column.
	 *
	 * @param description the description of the table.
	 * @param columnNames the column headings.
	 * @param columns     the values of each column.
	 * @param nf          the format of the values.
	 * @throws DocumentException if the table does not match its headings or cannot be added.
	 * @throws IOException       if it cannot be written.
	 */
	public abstract void addTable(String description, String[] columnNames, double[][] columns, NumberFormat nf)
		throws DocumentException, IOException;

	/**
	 * Ends the report and writes it to its file.
	 *
	 * @throws DocumentException if the document cannot be finished.
	 * @throws IOException       if the file cannot be written.
	 */
	public abstract void generateReport() throws DocumentException, IOException;

	/**
	 * The text form of a report: lines of plain text, added to the end of the report file.
	 */
	static final class TextReportGenerator extends ReportGenerator
	{
		/**
		 * The line separator of the report.
		 */
		private static final String NEWLINE = System.lineSeparator();

		/**
		 * The report file.
		 */
		private final File file;

		/**
		 * The text gathered so far.
		 */
		private final StringBuilder text = new StringBuilder();

		/**
		 * Starts a text report with its heading.
		 *
		 * @param reportName the name of the report.
		 * @param file       the report file; an existing file is added to.
		 */
		TextReportGenerator(String reportName, File file)
		{
			this.file = file;
			// The heading is gathered in the constructor, so it always comes before any added
			// content.
			this.line(reportName + " report produced by Jim " + Build.getMajorVersion());
			this.line("Build version=\"" + Build.getVersion() + "\"");
			this.line(new ActionHistoryItem(reportName + " report written").toString());
		}

		/**
		 * Adds a line of text.
		 *
		 * @param s the text.
		 */
		private void line(String s)
		{
			this.text.append(s).append(NEWLINE);
		}

		@Override
		public ReportType getReportType()
		{
			return ReportType.TEXT;
		}

		@Override
		public void addParagraph(String paragraph)
		{
			this.line(paragraph);
		}

		@Override
		public void addParagraph(Chunk paragraph)
		{
			// Only the chunk's text is kept; its font and style cannot be shown in plain text.
			this.line(paragraph.getContent());
		}

		/**
		 * Adds the title and key of a graph; a text report cannot hold the drawing.
		 */
		@Override
		public void addGraph(Graph graph, String title, String solidKey, String symbolKey)
		{
			this.line("Graph: " + title + " (not drawn in a text report)");
			this.line(symbolKey != null ? "Key: solid line=" + solidKey + "; symbols=" + symbolKey
										: "Key: solid line=" + solidKey);
		}

		/**
		 * Adds the title of an image; a text report cannot hold the picture.
		 */
		@Override
		public void addImage(MultiSliceImage image, ColourMapping colourMapping, double minPercentile,
							 double maxPercentile, ComplexMode complexMode, String title)
		{
			this.line("Image: " + title + " (not drawn in a text report)");
		}

		/**
		 * Adds a table as tab-separated lines: the description, the headings, then one line per row.
		 */
		@Override
		public void addTable(String description, String[] columnNames, double[][] columns, NumberFormat nf)
			throws DocumentException
		{
			// Checked before anything is written, so a mismatched table adds nothing to the
			// report.
			if (columnNames.length != columns.length)
				throw new DocumentException("number of column headers does not match data");
			this.line(description);
			this.line(String.join("\t", columnNames));
			// The row count comes from the first column. A shorter column gives empty cells; for
			// example, columns of lengths 3 and 2 give a third row of one value and a trailing
			// tab. Values past the first column's length are not written.
			int nRows = columns.length == 0 ? 0 : columns[0].length;
			for (int row = 0; row < nRows; row++)
			{
				StringBuilder sb = new StringBuilder();
				for (int col = 0; col < columns.length; col++)
				{
					if (col > 0)
						sb.append('\t');
					sb.append(row < columns[col].length ? nf.format(columns[col][row]) : "");
				}
				this.line(sb.toString());
			}
		}

		/**
		 * Ends the report and adds it to the end of the report file, after a blank line if the file
		 * already holds a report.
		 */
		@Override
		public void generateReport() throws IOException
		{
			this.line("End of report.");
			// This must be worked out before the writer is opened, because opening in append mode
			// creates an empty file.
			boolean append = this.file.exists() && this.file.length() > 0;
			try (Writer w = new FileWriter(this.file, StandardCharsets.UTF_8, true))
			{
				if (append)
					w.write(NEWLINE);
				w.write(this.text.toString());
			}
		}
	}
}

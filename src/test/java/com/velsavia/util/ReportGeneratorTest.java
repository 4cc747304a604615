/*
 * Builds text and PDF reports through ReportGenerator.getInstance, adds paragraphs, a table or a
 * graph, and calls generateReport to write the named file. The text test reads the lines back to
 * check the two header lines, the paragraphs, the tab-separated table and the closing line. A
 * second generator on the same file must add its report after the first and leave the earlier
 * lines untouched. The PDF test checks this by the page count.
 */
package com.velsavia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lowagie.text.Chunk;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfReader;
import com.velsavia.graph.DataSet;
import com.velsavia.graph.Graph;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the reports that the analyses write: the text form's content and layout, and that both
 * text and PDF reports are added to the end of an existing report file.
 */
class ReportGeneratorTest
{
	@TempDir
	File dir;

	@Test
	void textReportHoldsTheResultsAndAppendsToAnExistingReport() throws Exception
	{
		File file = new File(this.dir, "brain.txt");
		ReportGenerator first = ReportGenerator.getInstance(ReportGenerator.ReportType.TEXT, "Brain Finder", file);
		assertEquals(ReportGenerator.ReportType.TEXT, first.getReportType());
		first.addParagraph("BPF=0.9000");
		first.addParagraph(new Chunk("N.B. pixel sizes are not set"));
		// Each inner array is one column, under the heading in the same position, so the rows come
		// out as "1.50\t10.00" and "2.25\t20.00". Locale.ROOT fixes "." as the decimal point
		// whatever the default locale is.
		first.addTable("Volumes", new String[] {"CSF", "brain"}, new double[][] {{1.5, 2.25}, {10.0, 20.0}},
					   new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT)));
		first.generateReport();

		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		assertTrue(lines.get(0).startsWith("Brain Finder report produced by Jim "));
		// The second line holds the build version in quotes, as Build.getVersion gives it.
		assertEquals("Build version=\"" + Build.getVersion() + "\"", lines.get(1));
		int bpf = lines.indexOf("BPF=0.9000");
		// Greater than 2, so at least one more line comes between the two header lines and the
		// first paragraph.
		assertTrue(bpf > 2);
		assertEquals("N.B. pixel sizes are not set", lines.get(bpf + 1));
		assertEquals(List.of("Volumes", "CSF\tbrain", "1.50\t10.00", "2.25\t20.00", "End of report."),
					 lines.subList(bpf + 2, bpf + 7));
		// "End of report." is the last line, with nothing after it.
		assertEquals(bpf + 7, lines.size());

		ReportGenerator second = ReportGenerator.getInstance(ReportGenerator.ReportType.TEXT, "Fuzzy Connector", file);
		second.addParagraph("Total number of features found=3");
		second.generateReport();
		List<String> all = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		// The second report leaves the first one's lines unchanged, adds one empty line, then
		// starts with its own header.
		assertEquals(lines, all.subList(0, lines.size()));
		assertEquals("", all.get(lines.size()));
		assertTrue(all.get(lines.size() + 1).startsWith("Fuzzy Connector report produced by Jim "));
		assertEquals("End of report.", all.get(all.size() - 1));
	}

	@Test
	void tableWhoseHeadingsDoNotMatchItsColumnsIsRefused() throws Exception
	{
		ReportGenerator report = ReportGenerator.getInstance(ReportGenerator.ReportType.TEXT, "ROI Totaliser",
															 new File(this.dir, "roi.txt"));
		// Two headings but only one column of data, so the table is refused with
		// DocumentException.
		assertThrows(DocumentException.class, () -> report.addTable("Areas", new String[] {"a", "b"},
				new double[][] {{1.0}}, new DecimalFormat("0")));
	}

	@Test
	void pdfReportWithAGraphIsWrittenAndAppendedTo() throws Exception
	{
		File file = new File(this.dir, "brain.pdf");
		Graph graph = new Graph();
		graph.addDataSet(new DataSet(new float[] {0f, 1f, 2f, 3f}, new float[] {5f, 9f, 4f, 1f}));
		graph.setThresholdMarker(1.5);

		ReportGenerator first = ReportGenerator.getInstance(ReportGenerator.ReportType.PDF, "Brain Finder", file);
		assertEquals(ReportGenerator.ReportType.PDF, first.getReportType());
		first.addParagraph("BPF=0.9000");
		first.addGraph(graph, "Histogram", "fitted data", "histogram data");
		first.generateReport();
		// PdfReader parses the written file, which also shows that the file is a readable PDF.
		int firstPages = new PdfReader(file.getPath()).getNumberOfPages();
		assertTrue(firstPages >= 1);

		ReportGenerator second = ReportGenerator.getInstance(ReportGenerator.ReportType.PDF, "Brain Finder", file);
		second.addParagraph("BPF=0.8000");
		second.generateReport();
		// The page count only grows if the second report is added to the existing document instead
		// of replacing it.
		assertTrue(new PdfReader(file.getPath()).getNumberOfPages() > firstPages);
	}
}

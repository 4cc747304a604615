/*
 * Writes a gradient table and a b-matrix table as text files, opens the editor on the event
 * thread, and sets its controls there. File dialogs are answered through
 * SwingDriver.clickAndChoose. After each step the test reads the editor's GradientSpec, and it
 * checks that values given in s/cm2 come out in s/mm2. It then saves the specification to XML and
 * loads it back.
 */
package com.velsavia.apps.diffusion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the gradient editor through its buttons, answering its file dialogs: it loads gradient
 * vectors and b-matrices from text tables, takes a b-value, saves the specification as XML and
 * loads it back.
 */
class GradientEditorTest
{
	@TempDir
	File dir;

	@Test
	void loadEnterAndSaveGradientsAndBMatrices() throws Exception
	{
		File gradients = new File(this.dir, "grads.txt"), bMatrices = new File(this.dir, "bmat.txt"), xml = new File(this.dir, "spec.xml");
		// Four rows after a comment line; the row {0, 1, 0} is index 2.
		Files.writeString(gradients.toPath(), "# Gx Gy Gz\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n");
		// b-matrices in s/cm2: 1e5 s/cm2 is 1000 s/mm2
		Files.writeString(bMatrices.toPath(), "0 0 0 0 0 0\n1e5 0 0 0 0 0\n0 0 0 1e5 0 0\n0 0 0 0 0 1e5\n");

		// A one-element array lets the lambda hand back the editor it builds on the event thread.
		GradientEditor[] holder = new GradientEditor[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new GradientEditor(null));
		GradientEditor editor = holder[0];
		Container pane = editor.getContentPane();
		SwingUtilities.invokeAndWait(() ->
		{
			// The first spinner is set to 4, the row count of both tables.
			SwingDriver.find(pane, JSpinner.class).get(0).setValue(4);
			// Clicks only when unselected, so each box ends selected instead of toggled.
			for (String box : new String[]{"Specify gradient vectors", "Specify b-matrices"})
				if (!SwingDriver.button(pane, box).isSelected())
					SwingDriver.button(pane, box).doClick();
		});

		SwingDriver.clickAndChoose(SwingDriver.button(pane, "Load Gradients from File"), gradients);
		SwingDriver.clickAndChoose(SwingDriver.button(pane, "Load b-Matrices from File"), bMatrices);
		SwingUtilities.invokeAndWait(() ->
		{
			// the b-value typed in, and the units of the b-matrix table
			for (JComboBox<?> box : SwingDriver.find(pane, JComboBox.class))
				box.setSelectedItem(BValueUnits.S_PER_CM2.toString());
		});
		// The nominal b-value field is told apart as the text field of 10 columns; if several
		// match, the last one wins.
		JTextField nominal = null;
		for (JTextField f : SwingDriver.find(pane, JTextField.class))
			if (f.getColumns() == 10)
				nominal = f;
		assertNotNull(nominal);
		// A final copy, so the lambda below may use it.
		JTextField nominalField = nominal;
		// 1e5 s/cm2 is 1000 s/mm2, the value checked for the b-value below.
		SwingUtilities.invokeAndWait(() -> nominalField.setText("1e5"));

		GradientSpec table = editor.getTable();
		assertArrayEquals(new float[]{0, 1, 0}, table.getGradVectors()[2], 0.0f);
		assertEquals(1000.0f, table.getBValue(), 1e-3f);
		// Row 3 of the table is "0 0 0 0 0 1e5", so element 5 is 1e5 s/cm2, read back as 1000.
		assertEquals(1000.0f, table.getBMatrices()[3][5], 1e-3f);

		SwingDriver.clickAndChoose(SwingDriver.button(pane, "Save to XML File"), xml);
		GradientSpec saved = new GradientSpec(new FileInputStream(xml));
		assertEquals(4, saved.getGradVectors().length);
		// Row 1 begins with 1e5 s/cm2, so the saved file holds 1000 s/mm2.
		assertEquals(1000.0f, saved.getBMatrices()[1][0], 1e-3f);
		assertEquals(1000.0f, saved.getBValue(), 1e-3f);

		// loading the XML shows its values in s/mm2
		SwingUtilities.invokeAndWait(() -> SwingDriver.find(pane, JSpinner.class).get(0).setValue(2));
		// The spinner was set to 2 first, so four rows after loading show that the file sets the
		// count.
		SwingDriver.clickAndChoose(SwingDriver.button(pane, "Load from XML File"), xml);
		GradientSpec reloaded = editor.getTable();
		assertEquals(4, reloaded.getGradVectors().length);
		// Row 2 has 1e5 s/cm2 at element 3, shown as 1000 s/mm2.
		assertEquals(1000.0f, reloaded.getBMatrices()[2][3], 1e-3f);
		SwingUtilities.invokeAndWait(editor::dispose);
	}
}

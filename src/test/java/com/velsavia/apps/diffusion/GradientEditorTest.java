package com.velsavia.apps.diffusion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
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

	/** Finds the components of a type under a container. */
	private static <T> List<T> find(Container c, Class<T> type, List<T> into)
	{
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				into.add(type.cast(child));
			if (child instanceof Container)
				find((Container) child, type, into);
		}
		return into;
	}

	/** Finds a button by its text. */
	private static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : find(c, AbstractButton.class, new ArrayList<AbstractButton>()))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no button " + text);
	}

	/** Clicks a button that opens a file dialog, and chooses a file in the dialog. */
	private static void clickAndChoose(AbstractButton button, File file) throws Exception
	{
		Thread answer = new Thread(() ->
		{
			for (int i = 0; i < 200; i++)
			{
				for (Window w : Window.getWindows())
				{
					if (!w.isShowing())
						continue;
					List<JFileChooser> choosers = find(w, JFileChooser.class, new ArrayList<JFileChooser>());
					if (!choosers.isEmpty())
					{
						SwingUtilities.invokeLater(() ->
						{
							choosers.get(0).setSelectedFile(file);
							choosers.get(0).approveSelection();
						});
						return;
					}
				}
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		});
		answer.start();
		SwingUtilities.invokeAndWait(button::doClick);
		answer.join();
	}

	@Test
	void loadEnterAndSaveGradientsAndBMatrices() throws Exception
	{
		File gradients = new File(this.dir, "grads.txt"), bMatrices = new File(this.dir, "bmat.txt"), xml = new File(this.dir, "spec.xml");
		Files.writeString(gradients.toPath(), "# Gx Gy Gz\n0 0 0\n1 0 0\n0 1 0\n0 0 1\n");
		// b-matrices in s/cm2: 1e5 s/cm2 is 1000 s/mm2
		Files.writeString(bMatrices.toPath(), "0 0 0 0 0 0\n1e5 0 0 0 0 0\n0 0 0 1e5 0 0\n0 0 0 0 0 1e5\n");

		GradientEditor[] holder = new GradientEditor[1];
		SwingUtilities.invokeAndWait(() -> holder[0] = new GradientEditor(null));
		GradientEditor editor = holder[0];
		Container pane = editor.getContentPane();
		SwingUtilities.invokeAndWait(() ->
		{
			find(pane, JSpinner.class, new ArrayList<JSpinner>()).get(0).setValue(4);
			for (String box : new String[]{"Specify gradient vectors", "Specify b-matrices"})
				if (!button(pane, box).isSelected())
					button(pane, box).doClick();
		});

		clickAndChoose(button(pane, "Load Gradients from File"), gradients);
		clickAndChoose(button(pane, "Load b-Matrices from File"), bMatrices);
		SwingUtilities.invokeAndWait(() ->
		{
			// the b-value typed in, and the units of the b-matrix table
			for (JComboBox<?> box : find(pane, JComboBox.class, new ArrayList<JComboBox>()))
				box.setSelectedItem(BValueUnits.S_PER_CM2.toString());
		});
		JTextField nominal = null;
		for (JTextField f : find(pane, JTextField.class, new ArrayList<JTextField>()))
			if (f.getColumns() == 10)
				nominal = f;
		assertNotNull(nominal);
		JTextField nominalField = nominal;
		SwingUtilities.invokeAndWait(() -> nominalField.setText("1e5"));

		GradientSpec table = editor.getTable();
		assertArrayEquals(new float[]{0, 1, 0}, table.getGradVectors()[2], 0.0f);
		assertEquals(1000.0f, table.getBValue(), 1e-3f);
		assertEquals(1000.0f, table.getBMatrices()[3][5], 1e-3f);

		clickAndChoose(button(pane, "Save to XML File"), xml);
		GradientSpec saved = new GradientSpec(new FileInputStream(xml));
		assertEquals(4, saved.getGradVectors().length);
		assertEquals(1000.0f, saved.getBMatrices()[1][0], 1e-3f);
		assertEquals(1000.0f, saved.getBValue(), 1e-3f);

		// loading the XML shows its values in s/mm2
		SwingUtilities.invokeAndWait(() -> find(pane, JSpinner.class, new ArrayList<JSpinner>()).get(0).setValue(2));
		clickAndChoose(button(pane, "Load from XML File"), xml);
		GradientSpec reloaded = editor.getTable();
		assertEquals(4, reloaded.getGradVectors().length);
		assertEquals(1000.0f, reloaded.getBMatrices()[2][3], 1e-3f);
		SwingUtilities.invokeAndWait(editor::dispose);
	}
}

package com.velsavia.apps.fitter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.util.InvalidArgumentException;

import java.io.IOException;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Fit variables as given on the Fitter's command line ("var,min,max,guess,scale") and stored in
 * presets: missing fields, the default guess, and the checks on names and bounds.
 */
class FitVariableTest
{
	@Test
	void specificationWithMissingFields() throws IOException
	{
		// With the guess left empty it is the midpoint of the bounds, (0 + 500) / 2 = 250.
		FitVariable t2 = new FitVariable("T2,0,500,,1000");
		assertEquals("T2", t2.getName());
		assertEquals(0.0, t2.getMinValue());
		assertEquals(500.0, t2.getMaxValue());
		assertEquals(250.0, t2.getInitialValue());
		assertEquals(1000.0, t2.getScale());

		// A name alone leaves both bounds open and the scale at 1.
		FitVariable m0 = new FitVariable("M0");
		assertEquals(-Double.MAX_VALUE, m0.getMinValue());
		assertEquals(Double.MAX_VALUE, m0.getMaxValue());
		assertEquals(1.0, m0.getScale());

		// A min of "null" means no lower bound, and an empty scale becomes 1.0. The preset is
		// wrapped in parentheses, which are stripped before parsing it back.
		String preset = new FitVariable("c,null,10,2,").toPresetString();
		assertEquals("(c,null,10.0,2.0,1.0)", preset);
		FitVariable restored = new FitVariable(preset.substring(1, preset.length() - 1));
		assertEquals(10.0, restored.getMaxValue());
		assertEquals(-Double.MAX_VALUE, restored.getMinValue());
	}

	@Test
	void badSpecificationsAreRejected() throws InvalidArgumentException
	{
		// Text that will not parse gives an IOException. Numbers that break a rule give an
		// InvalidArgumentException.
		assertThrows(IOException.class, () -> new FitVariable("T2,zero,500"));
		assertThrows(IOException.class, () -> new FitVariable(",0,1"));
		// Six fields, one more than the five allowed.
		assertThrows(IOException.class, () -> new FitVariable("T2,1,2,3,4,5"));
		assertThrows(InvalidArgumentException.class, () -> new FitVariable("T2", 10.0, 1.0, null, null));
		assertThrows(InvalidArgumentException.class, () -> new FitVariable("T(2)", null, null, null, null));

		// a value typed into the window that is not a number (the fields: name, min, max, guess, scale)
		FitVariablePanel panel = new FitVariablePanel();
		panel.setValues("T2", 0.0, 500.0, null, null);
		assertEquals(500.0, panel.toFitVariable().getMaxValue());
		java.util.List<JTextField> fields = new java.util.ArrayList<JTextField>();
		for (java.awt.Component c : panel.getComponents())
			if (c instanceof JTextField)
				fields.add((JTextField) c);
		// Field 2 is the max. The text uses letters O in place of zeros.
		fields.get(2).setText("5OO");
		assertThrows(InvalidArgumentException.class, panel::toFitVariable);
	}
}

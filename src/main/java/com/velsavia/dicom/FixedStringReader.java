package com.velsavia.dicom;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog in which the user switches the {@link DebugOptions} categories on and off.
 */
public class FixedStringReader extends JDialog
{
	/** The DCM category. */
	private final JCheckBox dcmBox = new JCheckBox("DICOM objects (DCM)", DebugOptions.isDCMDebug());
	/** The DUL category. */
	private final JCheckBox dulBox = new JCheckBox("Upper layer protocol (DUL)", DebugOptions.isDULDebug());
	/** The SRV category. */
	private final JCheckBox srvBox = new JCheckBox("Services (SRV)", DebugOptions.isSRVDebug());

	/**
	 * Creates the dialog.
	 *
	 * @param parent the component the dialog belongs to, or null.
	 */
	public FixedStringReader(Component parent)
	{
		// The dialog is modal, so setVisible blocks until OK or Cancel. A null parent uses the
		// shared Swing frame.
		super(JOptionPane.getFrameForComponent(parent), "Debug logging", true);
		JPanel boxes = new JPanel(new GridLayout(0, 1));
		boxes.setBorder(BorderFactory.createTitledBorder("Print debugging messages for"));
		boxes.add(this.dcmBox);
		boxes.add(this.dulBox);
		boxes.add(this.srvBox);
		JButton ok = new JButton("OK");
		// The boxes start from the settings at construction time, and OK applies all three
		// together.
		ok.addActionListener(e -> {
			DebugOptions.setDCMDebug(this.dcmBox.isSelected());
			DebugOptions.setDULDebug(this.dulBox.isSelected());
			DebugOptions.setSRVDebug(this.srvBox.isSelected());
			this.dispose();
		});
		JButton cancel = new JButton("Cancel");
		// Cancel, or closing the window, leaves every setting unchanged.
		cancel.addActionListener(e -> this.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		this.getContentPane().add(boxes, BorderLayout.CENTER);
		this.getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter applies the choices.
		this.getRootPane().setDefaultButton(ok);
		this.pack();
		this.setLocationRelativeTo(parent);
	}
}

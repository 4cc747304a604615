/*
 * Builds the Anonymise window: a list of paths to anonymise, a grid of replacement values, and
 * buttons to add, remove, anonymise and exit. doIt copies the list into an array, parses the date
 * of birth, hands every field's text and both check boxes to a new AnonymiseWorker and starts it.
 * The workers list is filled by addActionWorker and emptied by removeActionWorker, and the
 * Anonymise button is enabled only while that list is empty. quit cancels every recorded worker,
 * disposes of the window and then sets quitMe.
 */
package com.velsavia.apps.dicom;

import com.velsavia.apps.convert.DicomSend;
import com.velsavia.imagetree.Patient;
import com.velsavia.util.GridBagConstrainer;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * The window of the Anonymise application: the files and directories to anonymise, and the values
 * that replace the identifying details. Each anonymised file goes into an "Anonymised"
 * sub-directory beside the original.
 */
@SuppressWarnings("serial")
public class AnonymiseFrame extends JFrame
{
	/**
	 * Set when the user has finished with the window.
	 */
	public boolean quitMe = false;

	/**
	 * Raw model holding path strings only; doIt casts each element back to String, and addFiles
	 * adds file.getPath(), so anything else put here would fail that cast.
	 */
	private final DefaultListModel fileListModel = new DefaultListModel();
	private final JList fileList = new JList(this.fileListModel);
	final JTextField nameField = new JTextField("Anonymous", 20);
	final JTextField idField = new JTextField("Anonymous ID", 20);
	/**
	 * The default text is Patient.epoch in DicomSend.dateFormat, the same format doIt parses, so
	 * an untouched field always parses.
	 */
	final JTextField dobField = new JTextField(DicomSend.dateFormat.format(Patient.epoch), 10);
	final JCheckBox newUidsBox = new JCheckBox("Create new UIDs", true);
	final JTextField addressField = new JTextField("Anonymous address", 20);
	final JTextField insuranceField = new JTextField("Anonymous ID", 20);
	final JCheckBox deletePrivateBox = new JCheckBox("Delete private elements", true);
	final JTextField physicianField = new JTextField("Anonymous", 20);
	final JTextField physicianAddressField = new JTextField("Anonymous address", 20);
	final JTextField institutionField = new JTextField("Anonymous institution", 20);
	final JTextField institutionAddressField = new JTextField("Anonymous address", 20);
	final JTextField departmentField = new JTextField("Anonymous department", 20);
	final JTextField stationField = new JTextField("Anon Station", 20);
	final JTextField telephoneField = new JTextField("000-000-000-000", 20);
	private final JLabel statusText = new JLabel(" ");
	final JButton anonymiseButton = new JButton("Anonymise");

	/**
	 * The workers that are running.
	 */
	private final List workers = new ArrayList();

	/**
	 * Creates the window.
	 */
	public AnonymiseFrame()
	{
		super(Anonymise.APP_NAME);

		JPanel filePanel = new JPanel(new BorderLayout());
		filePanel.add(new JLabel("Files and directories to anonymise:"), BorderLayout.NORTH);
		filePanel.add(new JScrollPane(this.fileList), BorderLayout.CENTER);
		JPanel fileButtons = new JPanel(new FlowLayout());
		JButton addButton = new JButton("Add ...");
		addButton.setToolTipText("Add DICOM files or directories");
		addButton.addActionListener(e -> this.addFiles());
		JButton removeButton = new JButton("Remove");
		removeButton.setToolTipText("Remove the selected files from the list");
		// Removes by value rather than by index, so entries shifting during the loop do no harm;
		// with duplicate paths, each selected entry removes the first equal one.
		removeButton.addActionListener(e ->
		{
			for (Object selected : this.fileList.getSelectedValuesList())
				this.fileListModel.removeElement(selected);
		});
		fileButtons.add(addButton);
		fileButtons.add(removeButton);
		filePanel.add(fileButtons, BorderLayout.SOUTH);

		JPanel detailsPanel = new JPanel(new GridBagLayout());
		// Each addRow call returns the next free row, so the twelve text rows take rows 0 to 11
		// and the check boxes follow below them.
		int row = 0;
		row = addRow(detailsPanel, row, "Patient name", this.nameField);
		row = addRow(detailsPanel, row, "Patient ID", this.idField);
		row = addRow(detailsPanel, row, "Date of birth", this.dobField);
		row = addRow(detailsPanel, row, "Patient address", this.addressField);
		row = addRow(detailsPanel, row, "Insurance plan ID", this.insuranceField);
		row = addRow(detailsPanel, row, "Physician name", this.physicianField);
		row = addRow(detailsPanel, row, "Physician address", this.physicianAddressField);
		row = addRow(detailsPanel, row, "Institution name", this.institutionField);
		row = addRow(detailsPanel, row, "Institution address", this.institutionAddressField);
		row = addRow(detailsPanel, row, "Department", this.departmentField);
		row = addRow(detailsPanel, row, "Station name", this.stationField);
		row = addRow(detailsPanel, row, "Telephone number", this.telephoneField);
		// The post-increment puts this box in row 12 and the next one in row 13, both in column 1
		// under the fields.
		GridBagConstrainer.constrain(detailsPanel, this.newUidsBox, 1, row++, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 5, 2, 5);
		GridBagConstrainer.constrain(detailsPanel, this.deletePrivateBox, 1, row, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 0.0, 2, 5, 2, 5);

		this.anonymiseButton.setToolTipText("Anonymise the files in the list");
		this.anonymiseButton.addActionListener(e -> this.doIt());
		JButton exitButton = new JButton("Exit");
		exitButton.addActionListener(e -> this.quit());
		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(this.anonymiseButton);
		buttons.add(exitButton);
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(buttons, BorderLayout.NORTH);
		bottom.add(this.statusText, BorderLayout.SOUTH);

		Container c = this.getContentPane();
		c.add(filePanel, BorderLayout.NORTH);
		c.add(detailsPanel, BorderLayout.CENTER);
		c.add(bottom, BorderLayout.SOUTH);
		// The close box does nothing by itself; the listener below sends it through quit, so
		// closing the window cancels workers and sets quitMe just as Exit does.
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				AnonymiseFrame.this.quit();
			}
		});
		this.pack();
		this.setLocationRelativeTo(null);
	} // constructor

	/**
	 * The label goes in column 0, anchored east; the field goes in column 1 with weightx 1.0 and
	 * horizontal fill, so the fields take any extra width. Returns the next row.
	 */
	private static int addRow(JPanel panel, int row, String label, JTextField field)
	{
		GridBagConstrainer.constrain(panel, new JLabel(label), 0, row, 1, 1,
			GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0, 0.0, 2, 5, 2, 5);
		GridBagConstrainer.constrain(panel, field, 1, row, 1, 1,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 0.0, 2, 5, 2, 5);
		return row + 1;
	}

	/**
	 * Adds files or directories to the list.
	 */
	private void addFiles()
	{
		// Opens in the working directory and accepts several files and directories at once;
		// nothing stops the same path from being added twice.
		JFileChooser chooser = new JFileChooser(System.getProperty("user.dir"));
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		chooser.setMultiSelectionEnabled(true);
		if (chooser.showDialog(this, "Add") == JFileChooser.APPROVE_OPTION)
			for (File file : chooser.getSelectedFiles())
				this.fileListModel.addElement(file.getPath());
	}

	/**
	 * Starts anonymising the files in the list.
	 *
	 * @return the worker started, or null if the details are invalid.
	 */
	AnonymiseWorker doIt()
	{
		// With an empty list the user sees an error dialog and no worker is made.
		if (this.fileListModel.isEmpty())
		{
			this.showError("no files to anonymise");
			return null;
		}
		String[] files = new String[this.fileListModel.size()];
		for (int i = 0; i < files.length; i++)
			files[i] = (String) this.fileListModel.get(i);
		Date dateOfBirth;
		try
		{
			// Only the date is trimmed, so surrounding spaces are accepted; a ParseException shows
			// its message in a dialog and returns null.
			dateOfBirth = DicomSend.dateFormat.parse(this.dobField.getText().trim());
		}
		catch (ParseException e)
		{
			this.showError("invalid date of birth: " + e.getMessage());
			return null;
		}
		try
		{
			// All other text fields are passed exactly as typed. If the constructor throws
			// InvalidArgumentException, its message is shown and null is returned, so nothing is
			// started.
			AnonymiseWorker worker = new AnonymiseWorker(files,
				this.nameField.getText(), this.idField.getText(), dateOfBirth, this.newUidsBox.isSelected(),
				this.addressField.getText(),
				this.insuranceField.getText(), this.deletePrivateBox.isSelected(),
				this.physicianField.getText(), this.physicianAddressField.getText(),
				this.institutionField.getText(), this.institutionAddressField.getText(),
				this.departmentField.getText(),
				this.stationField.getText(),
				this.telephoneField.getText(),
				this,
				false);
			// The status is set before execute, so it is already showing when the background work
			// begins.
			this.showStatus("anonymising ...");
			worker.execute();
			return worker;
		}
		catch (InvalidArgumentException e)
		{
			this.showError(e.getMessage());
			return null;
		}
	}

	/**
	 * Records a running worker; the Anonymise button is disabled while any runs.
	 *
	 * @param worker the worker.
	 */
	void addActionWorker(MonitorWorker worker)
	{
		this.workers.add(worker);
		// Disabled on every add, so a second run cannot start while one is recorded here.
		this.anonymiseButton.setEnabled(false);
	}

	/**
	 * Records that a worker has finished.
	 *
	 * @param worker the worker.
	 */
	void removeActionWorker(MonitorWorker worker)
	{
		this.workers.remove(worker);
		// Re-enabled only once the last worker is gone. Removing a worker that is not in the list
		// only repeats the emptiness check.
		this.anonymiseButton.setEnabled(this.workers.isEmpty());
	}

	/**
	 * Shows a status message.
	 *
	 * @param message the message.
	 */
	void showStatus(String message)
	{
		this.statusText.setText(message);
	}

	/**
	 * Shows an error message in a dialog.
	 *
	 * @param message the message.
	 */
	void showError(String message)
	{
		// Wraps the message as "Error: message." in a modal error dialog titled with the
		// application name.
		JOptionPane.showMessageDialog(this, "Error: " + message + ".", Anonymise.APP_NAME, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Cancels any running worker and closes the window.
	 */
	void quit()
	{
		// Loops over a copy of the list, so the loop does not depend on the list staying unchanged
		// while workers are cancelled. cancel(true) may interrupt a worker that is already
		// running.
		for (Object worker : new ArrayList(this.workers))
			((MonitorWorker) worker).cancel(true);
		this.dispose();
		// Set last, after the window has been disposed.
		this.quitMe = true;
	}
} // class AnonymiseFrame

package com.velsavia.dicom.net;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.swing.JTextField;

/**
 * A text field for a numeric I/P address, such as "10.0.0.1". It starts with this computer's own
 * address.
 */
@SuppressWarnings("serial")
public class LocalAddressProvider extends JTextField {
	/**
	 * Creates the field, filled with this computer's address if it can be found.
	 */
	public LocalAddressProvider() {
		// 15 columns fit the longest dotted address, 255.255.255.255.
		super(15);
		this.setToolTipText("The remote I/P address, such as 10.0.0.1");
		try {
			this.setText(InetAddress.getLocalHost().getHostAddress());
		} catch (UnknownHostException e) {
			// leave the field empty
		}
	}

	/**
	 * Gets the address typed in the field.
	 *
	 * @return the address.
	 * @throws UnknownHostException if the text is not a numeric I/P address.
	 */
	public InetAddress getAddress() throws UnknownHostException {
		// Trimmed so stray spaces around a typed address do not fail the parse.
		return DicomNode.parseAddress(this.getText().trim());
	}
}

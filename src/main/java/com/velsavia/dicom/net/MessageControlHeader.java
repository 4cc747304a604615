package com.velsavia.dicom.net;

import com.velsavia.dicom.DebugOptions;
import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A DICOM Protocol Data Unit Message Control Header.
 */
class MessageControlHeader {
	// private fields
	private final boolean command; // true if this is a command, false if dataset
	private final boolean lastFragment; // true if this is the last fragment

	/**
	 * Constructor from an input stream.
	 *
	 * @param is the input stream.
	 * @throws DicomSocketException on end of input or a reading error.
	 */
	MessageControlHeader(final InputStream is) throws DicomSocketException {
		try {
			// Only the low two bits of the flag byte matter. Bit 0 set marks a command fragment
			// and clear marks a data set fragment; bit 1 marks the last fragment. For example 0x03
			// is the last fragment of a command, and 0x00 is a data set fragment with more to
			// follow.
			final byte flag = (byte) is.read();
			if (flag == -1) {
				if (DebugOptions.enabled)
					DebugOptions.log("DUL", "invalid MessageControlHeader: End-of-Input");
				throw new DicomException("End-of-Input");
			}
			final byte bit0 = (byte) 1;
			this.command = ((flag & bit0) == bit0);
			final byte bit1 = (byte) 2;
			this.lastFragment = ((flag & bit1) == bit1);
		} catch (IOException ioe) {
			if (DebugOptions.enabled)
				DebugOptions.log("DUL", "invalid MessageControlHeader: " + ioe.getMessage());
			throw new DicomException(ioe.getMessage() + " reading Msg Ctrl Hdr");
		}
	}

	/**
	 * Constructor from a command flag.
	 *
	 * @param command      true if this is a command PDV, false for a data PDV.
	 * @param lastFragment true if this is the last fragment of a message.
	 */
	MessageControlHeader(boolean command, boolean lastFragment) {
		this.command = command;
		this.lastFragment = lastFragment;
	}

	/**
	 * Indicates if this represents command information.
	 *
	 * @return true if this is command information.
	 */
	boolean isCommand() {
		return this.command;
	}

	/**
	 * Indicates if this represents data set information.
	 *
	 * @return true if this is data set information.
	 */
	boolean isDataSet() {
		// Every header is either command or data set; there is no third kind.
		return !this.command;
	}

	/**
	 * Indicates if this is the last fragment.
	 *
	 * @return true if this is the last fragment.
	 */
	boolean isLastFragment() {
		return this.lastFragment;
	}

	/**
	 * Writes this message control header in its encoded form to a output stream.
	 *
	 * @param os the stream to write to.
	 * @throws DicomSocketException if writing fails.
	 */
	void write(OutputStream os) throws DicomSocketException {
		// Other bits are always written as zero, and this encoding matches what the stream
		// constructor decodes.
		byte flag = 0;
		if (isCommand())
			flag = (byte) 0x01;
		if (isLastFragment())
			flag |= (byte) 0x02;
		try {
			os.write(flag);
		} catch (IOException ioe) {
			throw new DicomException(ioe.getMessage() + " writing Msg Ctrl Hdr");
		}
	}

	/**
	 * Returns a String representation of this message control header.
	 *
	 * @return a String representation of the object.
	 */
	@Override
	public String toString() {
		String s = "Msg Ctl Hdr: ";
		if (this.isCommand())
			s += "command ";
		else
			s += "data set ";
		if (this.isLastFragment())
			s += "(last frag.)";
		return s;
	}
}

package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The abstract representation of a DICOM Presentation Data Unit syntax item.
 */
public abstract class SyntaxItem {
	/**
	 * These item-type bytes open each encoded syntax item: 0x30 for an abstract syntax, 0x40 for a
	 * transfer syntax.
	 */
	static final byte ABSTRACT_SYNTAX_TYPE = (byte) 0x30;
	static final byte TRANSFER_SYNTAX_TYPE = (byte) 0x40;

	final String uid; // the UID
	final int length; // the UID length

	/**
	 * Constructor from UID.
	 * @param uid the syntax UID as a string.
	 */
	SyntaxItem(final String uid) {
		this.uid = uid;
		// The length is the count of UID characters, and it is used as the byte count in the
		// encoded item.
		this.length = uid.length();
	}

	/**
	 * Reads the PDU syntax item.
	 *
	 * @param dis a stream to read from.
	 * @throws DicomSocketException on end of input or a read error.
	 */
	SyntaxItem(DataInputStream dis) throws DicomSocketException {

		// The item type byte is consumed but not stored; which subclass is built decides the type.
		try {
			// read the syntax byte
			int nextByte = dis.read();
			if (((byte) nextByte) == -1)
				throw new DicomException("End-of-Input");

			// skip the reserved field
			dis.read();

			// read the length
			this.length = dis.readShort() & 0x00ffff;

			// read the name
			try {
				// The length field was read as an unsigned 16-bit value, 0 to 65535, and exactly
				// that many UID bytes are read.
				byte[] nameBuf = new byte[this.length];
				dis.readFully(nameBuf);
				this.uid = new String(nameBuf);
			} catch (IOException ioe) {
				throw new DicomException(ioe.getMessage() + " reading syntax name");
			}
		} catch (IOException ioe) {
			throw new DicomException(ioe.getMessage() + " reading syntax type");
		}
	}

	/**
	 * Returns the UID.
	 *
	 * @return The UID as a string.
	 */
	String getUid() {
		return this.uid;
	}

	/**
	 * Returns the UID wrapped up as a UID, for the PDU header.
	 *
	 * @return The UID as a PDU header syntax UID.
	 */
	Uid asHeaderUid() {
		return Uid.of(this.uid, "PDU Header syntax UID");
	}

	/**
	 * Writes this syntax item in its encoded form to a data output stream.
	 *
	 * @param dos the data output stream to write to.
	 * @throws DicomSocketException if writing fails.
	 */
	abstract void write(DataOutputStream dos) throws DicomSocketException;

	/**
	 * Gets the encoded length of this syntax item in bytes.
	 *
	 * @return the length of this syntax item in bytes.
	 */
	int getEncodedLength() {
		// There are 4 header bytes: the item type, a reserved byte and a 2-byte length. A
		// 17-character UID encodes to 21 bytes.
		return (4 + this.length);
	}
}

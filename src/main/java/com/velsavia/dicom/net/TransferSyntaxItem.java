package com.velsavia.dicom.net;

import com.velsavia.dicom.DicomException;
import com.velsavia.dicom.DicomSocketException;
import com.velsavia.dicom.Uid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The representation of a DICOM Protocol Data Unit transfer syntax item.
 */
public class TransferSyntaxItem extends SyntaxItem {
	/**
	 * Constructor from input stream.
	 *
	 * @param dis the stream to read from.
	 * @throws DicomSocketException on end of input or a read error.
	 */
	TransferSyntaxItem(final DataInputStream dis)
			throws DicomSocketException {
		// Reads the whole item, including its type byte, from the current stream position.
		super(dis);
	}

	/**
	 * Constructor.
	 * @param uid the UID containing the transfer syntax name.
	 */
	TransferSyntaxItem(final Uid uid) {
		super(uid.toString());
	}

	/**
	 * Constructs from expicit transfer UID string.
	 * @param uidString the Uid string being a transfer syntax.
	 */
	TransferSyntaxItem(final String uidString) {
		super(uidString);
	}

	/**
	 * Writes this syntax item in its encoded form to a data output stream.
	 *
	 * @param dos the data output stream to write to.
	 * @throws DicomSocketException if writing fails.
	 */
	@Override
	void write(DataOutputStream dos) throws DicomSocketException {
		try {
			// The layout matches getEncodedLength: a type byte, a reserved zero byte, a 2-byte
			// big-endian length, then the UID bytes.
			dos.write(SyntaxItem.TRANSFER_SYNTAX_TYPE);
			dos.write(0); // reserved field
			dos.writeShort((short) (this.length & 0xffff));
			byte[] nameBuf = this.uid.getBytes("UTF-8");
			dos.write(nameBuf);
		} catch (IOException ioe) {
			throw new DicomException(ioe.getMessage() + " writing Transfer Stx.");
		}
	}

	/**
	 * Returns the UID wrapped up as a UID, for the transfer syntax.
	 *
	 * @return The UID as a transfer syntax UID.
	 */
	Uid asTransferUid() {
		return Uid.of(this.uid, "Transfer Syntax UID");
	}

	/**
	 * Returns a String representation of this syntax item.
	 *
	 * @return a String representation of the object.
	 */
	@Override
	public String toString() {
		return "Tx Stx: length = " + this.length + " name = " + this.uid;
	}
}

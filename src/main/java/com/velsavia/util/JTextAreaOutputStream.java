package com.velsavia.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import javax.swing.JTextArea;

/**
 * An output stream that appends what is written to it to a text area, a line at a time
 * (and whatever is pending when flushed).
 */
public class JTextAreaOutputStream extends OutputStream
{
	/** The text area written to. */
	private final JTextArea textArea;

	/** The bytes of the line not yet appended. */
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	/**
	 * Creates the stream.
	 * @param textArea the text area to which to append.
	 */
	public JTextAreaOutputStream(JTextArea textArea)
	{
		this.textArea = textArea;
	}

	/**
	 * Writes a byte; a newline appends the line to the text area.
	 * @param b the byte.
	 */
	@Override
	public synchronized void write(int b)
	{
		// Bytes are held until a newline, so each append gets a whole line and a multi-byte
		// character is not split across appends.
		this.line.write(b);
		if (b == '\n')
			this.flush();
	}

	/**
	 * Appends the pending text to the text area.
	 */
	@Override
	public synchronized void flush()
	{
		// An empty buffer appends nothing, so repeated flushes are harmless.
		if (this.line.size() > 0)
		{
			// toString decodes with the platform's default charset.
			this.textArea.append(this.line.toString());
			this.line.reset();
		}
	}
}

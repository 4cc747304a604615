package com.velsavia.geom3d;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.media.j3d.IndexedTriangleArray;

/**
 * Writes triangulated surfaces to a VRML 2.0 (VRML97) file, one Shape with an IndexedFaceSet for
 * each surface written.
 */
public class VRMLWriter
{
	/** The file being written. */
	private final PrintWriter out;

	/**
	 * Opens a VRML file and writes its header.
	 * @param fileName the name of the file.
	 * @throws IOException if the file cannot be opened.
	 */
	public VRMLWriter(String fileName) throws IOException
	{
		this(new File(fileName));
	}

	/**
	 * Opens a VRML file and writes its header.
	 * @param file the file.
	 * @throws IOException if the file cannot be opened.
	 */
	public VRMLWriter(File file) throws IOException
	{
		// The file is written as UTF-8 to match the "utf8" declared in the header line below.
		this.out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
		// This header has to be the first line of a VRML 2.0 file.
		this.out.println("#VRML V2.0 utf8");
		this.out.println("# " + file.getName());
	}

	/**
	 * Writes an indexed triangle array (such as a {@link TessellatedSphere}).
	 * @param triangles the triangles.
	 * @throws IOException if the file cannot be written.
	 */
	public void writeVRML(IndexedTriangleArray triangles) throws IOException
	{
		this.writeVRML(new IndexedTriangleArrayVRMLWriter(triangles));
	}

	/**
	 * Writes the shape of a triangle-array writer.
	 * @param shape the writer of the shape.
	 * @throws IOException if the file cannot be written.
	 */
	public void writeVRML(TriangleArrayVRMLWriter shape) throws IOException
	{
		shape.write(this.out);
		// PrintWriter does not throw on write errors. checkError flushes and reports whether any
		// error has happened so far, and that is turned into an IOException here.
		if (this.out.checkError())
			throw new IOException("error writing VRML file");
	}

	/**
	 * Closes the file.
	 * @throws IOException if the file cannot be closed.
	 */
	public void close() throws IOException
	{
		this.out.close();
		// Reports errors met while flushing or closing, which close() itself does not throw.
		if (this.out.checkError())
			throw new IOException("error closing VRML file");
	}
}

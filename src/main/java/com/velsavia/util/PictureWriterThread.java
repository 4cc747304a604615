package com.velsavia.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * A thread that writes a picture (a screen shot, or an image as a montage of slices) to a file or
 * stream in a format that Java's image I/O writes, such as PNG, JPEG, GIF or BMP. Where no file is
 * given, the user chooses one when the thread is made.
 */
public class PictureWriterThread extends Thread
{
	/**
	 * The picture formats offered to the user, the first being the default.
	 */
	private static final String[] FORMATS = {"png", "jpg", "jpeg", "gif", "bmp"};

	/**
	 * The component over which errors are shown, or null.
	 */
	private final Component owner;

	/**
	 * The picture.
	 */
	private final BufferedImage image;

	/**
	 * The format name.
	 */
	private final String format;

	/**
	 * The file to write, or null when writing to a stream.
	 */
	private final File file;

	/**
	 * The stream to write, or null when writing to a file.
	 */
	private final ImageOutputStream stream;

	/**
	 * Makes a thread that writes a picture to a stream.
	 *
	 * @param format the format name, e.g. "png".
	 * @param image  the picture.
	 * @param stream the stream.
	 */
	public PictureWriterThread(String format, BufferedImage image, ImageOutputStream stream)
	{
		// With no owner, a failure in run is printed to standard error.
		this.owner = null;
		this.image = image;
		this.format = format;
		this.file = null;
		this.stream = stream;
	}

	/**
	 * Makes a thread that writes a picture to a file, whose extension gives the format. With no
	 * file name, the user chooses the file.
	 *
	 * @param owner    the component over which the chooser and errors are shown.
	 * @param image    the picture.
	 * @param fileName the file name, or null for the user to choose.
	 * @throws CancelledException if the user cancels the choice of file.
	 * @throws IOException        if the file's extension names no format that can be written.
	 */
	public PictureWriterThread(Component owner, BufferedImage image, String fileName)
		throws CancelledException, IOException
	{
		this.owner = owner;
		this.image = image;
		this.stream = null;
		// The chooser runs inside the constructor, so the thread exists only once a file has been
		// chosen.
		this.file = fileName != null ? new File(fileName) : chooseFile(owner, null);
		// The format comes from the extension, e.g. "scan.JPG" gives "jpg"; a name without an
		// extension gets png.
		this.format = formatOf(this.file);
		// Checked here so that an unwritable extension fails when the thread is made rather than
		// inside run.
		if (!ImageIO.getImageWritersByFormatName(this.format).hasNext())
			throw new IOException("cannot write pictures in " + this.format + " format");
	}

	/**
	 * Makes a thread that writes a picture of a component to a file that the user chooses.
	 *
	 * @param owner     the component over which the chooser and errors are shown.
	 * @param source    the component whose picture is written.
	 * @param imageName the name of the image shown, from which the file name is suggested; or null.
	 * @throws CancelledException if the user cancels the choice of file.
	 */
	public PictureWriterThread(Component owner, Component source, String imageName)
		throws CancelledException
	{
		this.owner = owner;
		this.stream = null;
		// A component not yet laid out has size 0, which BufferedImage rejects, so at least 1 x 1
		// is used.
		this.image = new BufferedImage(Math.max(1, source.getWidth()), Math.max(1, source.getHeight()),
									   BufferedImage.TYPE_INT_RGB);
		Graphics2D g = this.image.createGraphics();
		try
		{
			// Painted now on the calling thread, before the chooser opens, so the picture shows
			// the component as it is at this moment.
			source.paint(g);
		}
		finally
		{
			// Disposed in finally so the graphics context is released even if painting throws.
			g.dispose();
		}
		this.file = chooseFile(owner, imageName);
		this.format = formatOf(this.file);
	}

	/**
	 * Lets the user choose the picture file.
	 *
	 * @param owner     the component over which the chooser is shown.
	 * @param imageName the name from which the file name is suggested, or null.
	 * @return the file, with the default format's extension if it had none.
	 * @throws CancelledException if the user cancels.
	 */
	private static File chooseFile(Component owner, String imageName) throws CancelledException
	{
		String suggested = null;
		if (imageName != null)
		{
			String name = new File(imageName).getName();
			// Replaces the image name's extension with the default one, e.g. "slice.img" suggests
			// "slice.png"; ".hidden" keeps its dot because dot must be above 0.
			int dot = name.lastIndexOf('.');
			suggested = (dot > 0 ? name.substring(0, dot) : name) + "." + FORMATS[0];
		}
		FileChooser.SaveChooser chooser = new FileChooser.SaveChooser(FORMATS, "Picture", suggested);
		chooser.setDialogTitle("Save picture");
		// A null selected file counts as cancelling too.
		if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
			throw new CancelledException("cancelled");
		return chooser.getSelectedFile();
	}

	/**
	 * Gets the format named by a file's extension, or the default format.
	 *
	 * @param f the file.
	 * @return the format name.
	 */
	private static String formatOf(File f)
	{
		String name = f.getName();
		int dot = name.lastIndexOf('.');
		// Locale.ROOT keeps the lowercasing the same in every locale; "archive.tar.gz" gives "gz".
		return dot > 0 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : FORMATS[0];
	}

	/**
	 * Writes the picture; a failure is shown over the owner, or printed if there is none.
	 */
	@Override
	public void run()
	{
		try
		{
			BufferedImage picture = this.image;
			if (picture.getColorModel().hasAlpha() && !"png".equals(this.format) && !"gif".equals(this.format))
			{
				// formats without transparency need the picture without its alpha channel
				picture = new BufferedImage(this.image.getWidth(), this.image.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = picture.createGraphics();
				// Drawing onto a new RGB picture drops alpha, and transparent pixels come out
				// black, the new picture's starting colour.
				g.drawImage(this.image, 0, 0, null);
				g.dispose();
			}
			// ImageIO does not close a stream it is given, so whoever made the stream closes it.
			boolean written = this.file != null ? ImageIO.write(picture, this.format, this.file)
												: ImageIO.write(picture, this.format, this.stream);
			// ImageIO.write returns false rather than throwing when no writer fits, e.g. a stream
			// with an unknown format.
			if (!written)
				throw new IOException("no writer for " + this.format + " pictures");
		}
		catch (IOException e)
		{
			String message = "could not write picture: " + e.getMessage();
			// run is on this thread, so the dialog is handed to the event dispatch thread.
			if (this.owner != null)
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this.owner, message, "Error",
																			   JOptionPane.ERROR_MESSAGE));
			else
				System.err.println("ERROR: " + message);
		}
	}
}

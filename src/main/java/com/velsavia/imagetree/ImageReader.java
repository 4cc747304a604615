package com.velsavia.imagetree;

import com.velsavia.bruker.BrukerImage;
import com.velsavia.dicom.DicomException2;
import com.velsavia.dicom.ExplicitDicomObject;
import com.velsavia.importable.ImportableImageException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.MonitorWorker;
import com.velsavia.varian.VarianImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Reads an image file of any of the formats that the image tree takes: a Varian FDF file (by
 * its ".fdf" extension), a Bruker "reco" file (by its name), or else a DICOM file. Also imports
 * or converts the images of a selection of the tree, one image for each acquisition.
 */
public final class ImageReader
{
	/** Not instantiated. */
	private ImageReader()
	{
	}

	/**
	 * Reads an image file.
	 * @param file the file.
	 * @param worker the worker reading the file, or null; it is not used to report progress.
	 * @param preload whether the pixels of a Bruker or Varian image are read at once.
	 * @return the image.
	 * @throws FileNotFoundException if the file does not exist.
	 * @throws InvalidImageException if the file is not an image of a known format.
	 */
	public static LoadableImage2 readImage(final File file, final MonitorWorker worker, final boolean preload)
					throws FileNotFoundException, InvalidImageException
	{
		// Checked before the name test so that a missing file gives FileNotFoundException rather
		// than an invalid-image error.
		if (!file.exists())
			throw new FileNotFoundException(file.getPath() + " not found");
		// Lower-cased so that ".FDF" and "RECO" are recognised too.
		String name = file.getName().toLowerCase();
		try
		{
			if (name.endsWith(".fdf"))
				return new VarianImage(file, preload);
			if (name.equals("reco"))
				return new BrukerImage(file, preload);
			// Any file not matched by name is tried as DICOM; failing that, it is reported as not
			// recognised.
			return new ExplicitDicomObject(file);
		}
		catch (FileNotFoundException e)
		{
			// FileNotFoundException is an IOException, so it is caught first to pass it on
			// unwrapped.
			throw e;
		}
		catch (IOException e)
		{
			throw new InvalidImageException(file.getPath() + ": " + e.getMessage(), e);
		}
		catch (DicomException2 e)
		{
			throw new InvalidImageException(file.getPath() + ": not a recognised image: " + e.getMessage(), e);
		}
	}

	/**
	 * Finds the acquisition nodes of a selection of the tree: the acquisitions under each
	 * selected node, or that each selected image belongs to.
	 * @param tree the root of the tree, used when nothing is selected.
	 * @param paths the selected paths, or null.
	 * @return the acquisition nodes, in tree order.
	 */
	private static Set<DefaultMutableTreeNode> acquisitions(final DefaultMutableTreeNode tree, final TreePath[] paths)
	{
		// A linked set keeps an acquisition reached from several selected paths only once, in
		// first-seen order.
		Set<DefaultMutableTreeNode> acquisitions = new LinkedHashSet<DefaultMutableTreeNode>();
		// With no selection, the whole tree is searched from the root.
		TreePath[] selection = (paths == null || paths.length == 0) ? new TreePath[] {new TreePath(tree)} : paths;
		for (TreePath path : selection)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// The parent of a selected image is searched instead, so selecting one image takes in
			// every image beside it.
			if (node.getUserObject() instanceof Image2)
				node = (DefaultMutableTreeNode) node.getParent();
			// The breadth-first enumeration includes the node itself, so a selected acquisition
			// counts as well.
			Enumeration nodes = node.breadthFirstEnumeration();
			while (nodes.hasMoreElements())
			{
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) nodes.nextElement();
				if (n.getUserObject() instanceof Acquisition)
					acquisitions.add(n);
			}
		}
		return acquisitions;
	}

	/**
	 * Loads the images of an acquisition node into images held in memory.
	 * @param acquisition the acquisition node.
	 * @param options the conversion options.
	 * @param anonymise whether the patient details are left out.
	 * @return the loaded images.
	 * @throws ImageCreationException if the images cannot be loaded.
	 */
	private static List load(final DefaultMutableTreeNode acquisition, final ConversionOptions options,
							 final boolean anonymise)
					throws ImageCreationException
	{
		List<Object> sources = new ArrayList<Object>();
		for (int i = 0; i < acquisition.getChildCount(); i++)
		{
			Object image = ((DefaultMutableTreeNode) acquisition.getChildAt(i)).getUserObject();
			// Children whose user object is not an Image2 are skipped.
			if (image instanceof Image2)
				sources.add(((Image2) image).getImage());
		}
		try
		{
			// Depending on the split method, one acquisition can give several images.
			return LoadedImage.getInstances(sources, options.getSplitMethod(), anonymise);
		}
		catch (ImportableImageException e)
		{
			throw new ImageCreationException(e.getMessage(), e);
		}
	}

	/**
	 * Imports the images of a selection of the tree into memory, for display.
	 * @param tree the root of the tree.
	 * @param imageClass the image format chosen for conversion; not used, the image being held in memory.
	 * @param options the conversion options.
	 * @param anonymise whether the patient details are left out.
	 * @param paths the selected paths (null or empty for the whole tree).
	 * @param frame the frame that shows the progress, or null.
	 * @return the image of the first acquisition of the selection.
	 * @throws ImageCreationException if the selection holds no image or the images cannot be loaded.
	 */
	public static LoadedImage importImage(final DefaultMutableTreeNode tree, final Class imageClass,
										  final ConversionOptions options, final boolean anonymise,
										  final TreePath[] paths, final ImageOrganiserFrame frame)
					throws ImageCreationException
	{
		// An acquisition that gives no images is passed over; only the first non-empty result is
		// returned, and later acquisitions are not loaded.
		for (DefaultMutableTreeNode acquisition : ImageReader.acquisitions(tree, paths))
		{
			if (frame != null)
				frame.showStatus("importing " + acquisition.getUserObject());
			List images = ImageReader.load(acquisition, options, anonymise);
			if (!images.isEmpty())
				return (LoadedImage) images.get(0);
		}
		// Reached also when every selected acquisition loaded empty.
		throw new ImageCreationException("no images selected");
	}

	/**
	 * Converts the images of a selection of the tree: each acquisition is saved in a format in a
	 * directory, under its suggested file name (with a number added when it splits into
	 * several images).
	 * @param tree the root of the tree.
	 * @param imageClass the image format's class.
	 * @param options the conversion options.
	 * @param anonymise whether the patient details are left out.
	 * @param paths the selected paths (null or empty for the whole tree).
	 * @param destination the directory in which the images are written.
	 * @param frame the frame that shows the progress, or null.
	 * @param logStreamRef the stream that messages are logged to, or null.
	 * @param logStream the log file's stream, or null.
	 * @param worker the worker doing the conversion, checked for cancellation; or null.
	 * @param loggingEnabled whether messages are logged.
	 * @return the number of images written.
	 * @throws ImageCreationException if an image cannot be made.
	 * @throws ImageIOException if an image cannot be written.
	 * @throws CancelledException if the worker is cancelled.
	 */
	public static int convertImages(final DefaultMutableTreeNode tree, final Class imageClass,
									final ConversionOptions options, final boolean anonymise, final TreePath[] paths,
									final File destination, final ImageOrganiserFrame frame,
									final PrintStream logStreamRef, final PrintStream logStream,
									final MonitorWorker worker, final boolean loggingEnabled)
					throws ImageCreationException, ImageIOException, CancelledException
	{
		int count = 0;
		for (DefaultMutableTreeNode node : ImageReader.acquisitions(tree, paths))
		{
			Acquisition acquisition = (Acquisition) node.getUserObject();
			// Cancellation is checked once per acquisition, before it is loaded, with the number
			// of images written so far.
			if (worker != null)
				worker.checkCancelled("Converting " + acquisition, count);
			List images = ImageReader.load(node, options, anonymise);
			for (int i = 0; i < images.size(); i++)
			{
				// Example: "Anonymous_S3_A2" split into three images is saved as
				// "Anonymous_S3_A2_1", "_2" and "_3"; a single image gets no number.
				String name = acquisition.getSuggestedFileName(anonymise) + (images.size() > 1 ? "_" + (i + 1) : "");
				File file = new File(destination, name);
				try
				{
					((LoadedImage) images.get(i)).saveAs(imageClass, file.getPath());
				}
				catch (IOException e)
				{
					// The first failed write ends the conversion; images already written are kept,
					// and the count is not returned.
					throw new ImageIOException(file.getPath() + ": " + e.getMessage(), e);
				}
				catch (InvalidImageException e)
				{
					throw new ImageCreationException(file.getPath() + ": " + e.getMessage(), e);
				}
				// Counted only after the save succeeds.
				count++;
				if (loggingEnabled)
				{
					// logStreamRef is used in preference to logStream when both are given.
					PrintStream log = (logStreamRef != null) ? logStreamRef : logStream;
					if (log != null)
						log.println("wrote " + imageClass.getSimpleName() + " image " + file.getPath());
				}
				if (frame != null)
					frame.showStatus("converted " + count + " image" + (count == 1 ? "" : "s"));
			}
		}
		return count;
	}
}

package com.velsavia.imagetree;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.Incrementer;
import com.velsavia.util.MonitorWorker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Utility class with static methods to compile images into a tree of patients, series, acquisitions
 * and images.
 */
public abstract class ImageCompiler
{

	/**
	 * Constructor is private, because only static methods.
	 */
	private ImageCompiler()
	{
	} // constructor

	/**
	 * Load all recognised LoadableImages from a list of input files into a tree.
	 * If any one of the applied objects is a directory, it is traversed recursively.
	 * Any errors in reading the file will be ignored, however messages may be written to the supplied streams.
	 *
	 * @param tree     the root node onto which trees of images will be loaded.
	 * @param files    an array of files and/or directories to load images from.
	 * @param out      a PrintStream to write output messages to.
	 * @param err      a PrintStream to write error messages to.
	 * @param errors   if true, write messages about loading (e.g. file not recognised, etc.) to the streams.
	 * @throws com.velsavia.util.CancelledException if worker is cancelled.
	 */
	public static void loadFiles(DefaultMutableTreeNode tree,
								 File[] files,
								 PrintStream out,
								 PrintStream err,
								 boolean errors)
		throws CancelledException
	{
		// With no frame and no worker, no progress is reported and no cancellation checks are
		// made.
		loadFiles(tree, files, out, err, (ImageOrganiserFrame) null, (MonitorWorker) null, errors);
	} // loadFiles()

	/**
	 * Load all recognised LoadableImages from a list of input files into a tree.
	 * If any one of the applied objects is a directory, it is traversed recursively.
	 * Any errors in reading the file will be ignored, however messages may be written to the supplied streams.
	 *
	 * @param tree     the root node onto which trees of images will be loaded.
	 * @param files    an array of files and/or directories to load images from.
	 * @param out      a PrintStream to write output messages to.
	 * @param err      a PrintStream to write error messages to.
	 * @param frame    the ImageOrganiserFrame used to report progress. Can be null for no reporting.
	 * @param worker   the MonitorWorker used to report progress. Can be null for no reporting.
	 * @param errors   if true, write messages about loading (e.g. file not recognised, etc.) to the streams.
	 * @throws com.velsavia.util.CancelledException if worker is cancelled.
	 */
	public static void loadFiles(DefaultMutableTreeNode tree,
								 File[] files,
								 PrintStream out,
								 PrintStream err,
								 ImageOrganiserFrame frame,
								 MonitorWorker worker,
								 boolean errors)
		throws CancelledException
	{
		// The inputs are walked once to count and again to load, so the progress total is known up
		// front. Every non-directory counts, whether or not it turns out to be an image.
		int nFiles = 0;
		for (int i = 0; i < files.length; i++)
			nFiles += countFiles(files[i], worker);
		// The progress range runs from 0 to nFiles, matching the incrementer value passed to
		// checkCancelled.
		if (worker != null) worker.setAction("Reading files ...", 0, nFiles);

		// write the files to the tree
		loadFileArray(tree, files, out, err, frame, worker, errors, nFiles, new Incrementer());

	} // loadFiles()

	/**
	 * Read Images from an array of files.
	 *
	 * @param imageFiles a File array containing images to be read.
	 * @throws com.velsavia.util.CancelledException if worker is cancelled.
	 */
	private static void loadFileArray(DefaultMutableTreeNode tree,
									  File[] imageFiles,
									  PrintStream out,
									  PrintStream err,
									  ImageOrganiserFrame frame,
									  MonitorWorker worker,
									  boolean errors,
									  int nFiles,
									  Incrementer incrementer)
		throws CancelledException
	{
		// A null array and null entries are skipped.
		if (imageFiles != null)
		{
			int length = imageFiles.length;
			for (int i = 0; i < length; i++)
			{
				if (worker != null)
					worker.checkCancelled();
				if (imageFiles[i] != null)
					loadFile(tree, imageFiles[i], out, err, frame, worker, errors, nFiles, incrementer);
			}
		}
	} // loadFileArray()

	/**
	 * Load an Image from a File.
	 *
	 * @param file     a File containing an image to be read.
	 * @throws CancelledException               if <code>worker</code> is cancelled.
	 */
	static void loadFile(DefaultMutableTreeNode tree,
						 File file,
						 PrintStream out,
						 PrintStream err,
						 ImageOrganiserFrame frame,
						 MonitorWorker worker,
						 boolean errors,
						 int nFiles,
						 Incrementer incrementer)
		throws CancelledException
	{
		if (file.isDirectory()) // recursively load the directory
		{
			// File.list gives no fixed order. Sibling order in the tree comes from the sorted
			// inserts instead.
			String[] children = file.list();
			// the listing is null if the directory cannot be read
			if (children != null)
			{
				for (String child : children)
				{
					if (worker != null)
						worker.checkCancelled();
					loadFile(tree, new File(file, child), out, err, frame, worker, errors, nFiles, incrementer);
				}
			}
		}
		else
		{
			// The counter is incremented before reading, so files that fail still advance progress
			// to match the count from countFiles.
			incrementer.increment();

			try
			{
				if (frame != null)
				{
					// A percentage is shown only for more than one file, which also avoids
					// dividing by zero; for example, file 50 of 200 shows "Read 25%".
					if (nFiles > 1)
						frame.showStatus("Read " + (incrementer.getValue() * 100 / nFiles) + "%");
					else
						frame.showStatus("Reading ... ");
				}
				if (worker != null)
					worker.checkCancelled("Reading file " + Integer.toString(incrementer.getValue())
										  + ": " + file.getName(),
										  incrementer.getValue());

				// read the image
				LoadableImage2 img = ImageReader.readImage(file, worker, false);

				// put the image into a tree:

				// create a patient object
				Patient patient = new Patient(img);
				// When an equal patient already exists, insertSorted returns that node and this
				// one is dropped. Later steps must use the returned node.
				DefaultMutableTreeNode patientNode = new DefaultMutableTreeNode(patient);
				// insert sorted, to avoid repeats
				patientNode = insertSorted(tree, patientNode);

				// get the series object for this image
				Series series = new Series(img);
				// The count is incremented on the node held in the tree, because the local series
				// object is dropped when an equal one exists.
				DefaultMutableTreeNode seriesNode = new DefaultMutableTreeNode(series);
				// insert sorted, to avoid repeats
				seriesNode = insertSorted(patientNode, seriesNode);
				((Series) seriesNode.getUserObject()).incrementImageCount();
				// get the acquisition for this image:
				Acquisition acquisition = new Acquisition(img);
				// get the image
				Image2 image = new Image2(img);

				DefaultMutableTreeNode acquisitionNode = new DefaultMutableTreeNode(acquisition);
				// insert sorted, to avoid repeats
				acquisitionNode = insertSorted(seriesNode, acquisitionNode);

				((Acquisition) acquisitionNode.getUserObject()).incrementImageCount();

				// search through the children of the acquisition node to find where to insert the image, so that
				// they are in the correct order
				Enumeration children = acquisitionNode.children();
				// The image goes before the first child that compares greater. Equal images go
				// after existing ones, so they keep load order.
				int i = 0;
				while (children.hasMoreElements())
				{
					DefaultMutableTreeNode n = (DefaultMutableTreeNode) children.nextElement();
					int comparison = image.compareTo((Image2) n.getUserObject());
					if (comparison < 0)
						break;
					i++;
				} // for each child
				// The image node is created with allowsChildren false, so images are always
				// leaves.
				acquisitionNode.insert(new DefaultMutableTreeNode(image, false), i);

				// Output is locked on the stream so lines from loaders running concurrently on it
				// do not interleave.
				if (errors)
					if (out != null)
						synchronized (out)
						{
							out.println(file.toString() + ": loaded " + img.getFormatName() + " image.");
						}

			}
			catch (FileNotFoundException e)
			{
				if (errors)
					if (err != null)
						synchronized (err)
						{
							err.println(file.toString() + ": file not found.");
						}
			}
			catch (InvalidImageException e)
			{
				if (errors)
					if (out != null)
						synchronized (out)
						{
							out.println(file.toString() + ": not a recognised format.");
						}
			}

		} // if we need to read the file
	} // loadFile()

	/**
	 * Count image files in a file or directory.
	 *
	 * @param file   the file in which to count the images.
	 * @param worker can be null if no CancelledException is required.
	 * @return the number of files that can be read in the file or directory
	 * @throws com.velsavia.util.CancelledException if the worker is cancelled.
	 */
	private static int countFiles(File file, MonitorWorker worker)
		throws CancelledException
	{
		// Cancellation is checked on every entry, so counting a large tree can be aborted.
		if (worker != null)
			worker.checkCancelled();
		if (file.isDirectory())
		{
			int nFiles = 0;
			String[] children = file.list();
			// the listing is null if the directory cannot be read
			if (children != null)
			{
				for (String child : children)
					nFiles += countFiles(new File(file, child), worker);
			}
			return nFiles;
		}
		else
		{
			return 1;
		}
	} // countFiles

	/**
	 * Insert a new TreeItem in a position in its parent node, by comparing the insertion
	 * node with others which have already been inserted.
	 * <p>
	 * If an equivalent node already exists in the parent's children, the insertion is ignored, and the
	 * existing node is returned.
	 *
	 * @param parent the parent tree node for the child to be inserted.
	 * @param child  the node to be inserted.
	 * @return a reference to the (newly inserted) child node.
	 */
	public static DefaultMutableTreeNode insertSorted(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
	{
		// Locking the parent keeps the search and the insert together against other threads that
		// insert through this method.
		synchronized (parent)
		{
			// search for an equivalent node among the children of the parent node
			DefaultMutableTreeNode node, childNode;
			childNode = null;
			Enumeration children = parent.children();
			boolean childExists = false;
			while (children.hasMoreElements())
			{
				node = (DefaultMutableTreeNode) children.nextElement();
				// Equivalence means compareTo returns 0, not equals. The first match wins.
				int comparison = ((TreeItem) child.getUserObject()).compareTo((TreeItem) node.getUserObject());
				if (comparison == 0)
				{
					childExists = true;
					childNode = node;
					break;
				}
			} // for each child

			if (!childExists)
			{
				// find where to insert the child, so that the children are in the correct order
				children = parent.children();
				int index = 0;
				while (children.hasMoreElements())
				{
					node = (DefaultMutableTreeNode) children.nextElement();
					// insert here, if this node is greater than the child node
					int comparison = ((TreeItem) child.getUserObject()).compareTo((TreeItem) node.getUserObject());
					if (comparison < 0)
					{
						break;
					}
					index++;
				} // for each child

				parent.insert(child, index);
				childNode = child;
			}

			// The return value is either the existing equivalent node or the inserted child.
			return childNode;

		} // synchronized
	} // insertSorted()

} // ImageCompiler class

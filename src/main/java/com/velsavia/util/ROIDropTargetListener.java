package com.velsavia.util;

import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Accepts ROI files dragged and dropped onto a component, and adds the ROIs in each file to the
 * image of a viewer frame. Drops are accepted only when the frame can take ROIs
 * ({@link CanAddROIToFrame}); a file that cannot be read is reported through the frame when it
 * shows messages.
 */
public class ROIDropTargetListener extends DropTargetAdapter
{
	/**
	 * The frame that takes the ROIs.
	 */
	private final Frame frame;

	/**
	 * Creates the listener.
	 *
	 * @param frame the frame that takes the ROIs.
	 */
	public ROIDropTargetListener(Frame frame)
	{
		this.frame = frame;
	}

	/**
	 * Refuses a drag that does not carry files, or when the frame cannot take ROIs.
	 *
	 * @param e the drag event.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent e)
	{
		// Refusing at entry tells the source that no drop is possible here; drop repeats the check
		// because it must reject by itself.
		if (!(this.frame instanceof CanAddROIToFrame) || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			e.rejectDrag();
	}

	/**
	 * Adds the ROIs of each file dropped.
	 *
	 * @param e the drop event.
	 */
	@Override
	public void drop(DropTargetDropEvent e)
	{
		if (!(this.frame instanceof CanAddROIToFrame) || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			e.rejectDrop();
			return;
		}
		// A drop must be accepted before its data is read; the copy action leaves the source files
		// in place.
		e.acceptDrop(DnDConstants.ACTION_COPY);
		// &= does not short-circuit, so every file is still tried after one fails, but the drop
		// then reports failure.
		boolean complete = true;
		try
		{
			List<?> files = (List<?>)e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Object f : files)
				complete &= this.addROIs((File)f);
		}
		catch (UnsupportedFlavorException | IOException ex)
		{
			// Data that cannot be read ends the drop as failed, without a message.
			complete = false;
		}
		// Reached on every path after acceptDrop, so the drag always ends, successful or not.
		e.dropComplete(complete);
	}

	/**
	 * Reads the ROIs of a file and adds them to the frame's image.
	 *
	 * @param file the ROI file.
	 * @return true if the ROIs were added.
	 */
	private boolean addROIs(File file)
	{
		// try-with-resources closes the file even when reading fails.
		try (InputStream in = new FileInputStream(file))
		{
			List<?> rois = ROI.getROIs(in);
			// A null or empty result is reported like an unreadable file.
			if (rois == null || rois.isEmpty())
				throw new IOException("no ROIs in " + file.getName());
			((CanAddROIToFrame)this.frame).addROIs(rois);
			return true;
		}
		catch (IOException | ROIException ex)
		{
			// A frame that cannot show messages fails silently; the drop still reports false.
			if (this.frame instanceof MessageShower)
				((MessageShower)this.frame).showError("could not load ROIs: " + ex.getMessage());
			return false;
		}
	}
}

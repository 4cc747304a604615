package com.velsavia.util;

import java.awt.Frame;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Accepts ROI files dragged and dropped onto a component, and loads each into a viewer frame.
 * Drops are accepted only when the frame is a {@link ROIFileLoader}.
 */
public class ROIDropTargetListener extends DropTargetAdapter
{
	/**
	 * A frame that loads ROIs from a file.
	 */
	public interface ROIFileLoader
	{
		/**
		 * Loads the ROIs in a file.
		 *
		 * @param roiFile the ROI file.
		 */
		void loadROIs(File roiFile);
	}

	/**
	 * The frame that loads the ROIs.
	 */
	private final Frame frame;

	/**
	 * Creates the listener.
	 *
	 * @param frame the frame that loads the ROIs.
	 */
	public ROIDropTargetListener(Frame frame)
	{
		this.frame = frame;
	}

	/**
	 * Refuses a drag that does not carry files, or when the frame cannot load ROIs.
	 *
	 * @param e the drag event.
	 */
	@Override
	public void dragEnter(DropTargetDragEvent e)
	{
		if (!(this.frame instanceof ROIFileLoader) || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
			e.rejectDrag();
	}

	/**
	 * Loads the ROIs of each file dropped.
	 *
	 * @param e the drop event.
	 */
	@Override
	public void drop(DropTargetDropEvent e)
	{
		if (!(this.frame instanceof ROIFileLoader) || !e.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
		{
			e.rejectDrop();
			return;
		}
		e.acceptDrop(DnDConstants.ACTION_COPY);
		try
		{
			List<?> files = (List<?>)e.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
			for (Object f : files)
				((ROIFileLoader)this.frame).loadROIs((File)f);
			e.dropComplete(true);
		}
		catch (UnsupportedFlavorException | IOException ex)
		{
			e.dropComplete(false);
		}
	}
}

package com.velsavia.apps.jim;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.DuplicateROIException;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.RotatableROI;
import com.velsavia.util.Beep;
import com.velsavia.util.CancelledException;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame
{
	/**
	 * The "next image page" button.
	 */
	private final NextPageButton nextPageButton = new NextPageButton();

	/**
	 * The MPR frame.
	 *
	 * If null, it has not been opened.
	 */
	MPRFrame colourMapPanel = null;

	/**
	 * The frame allowing creation and editing of ROIs.
	 *
	 * If null, the ROI editor is not currently open.
	 */
	ROIToolkitDialog mainFrame = null;

	/**
	 * The perfusion analysis panel.
	 */
	com.velsavia.apps.perfusion.PerfusionAnalysis perfusionPanel = null;

	/**
	 * The perfusion results window.
	 */
	com.velsavia.apps.perfusion.MainWindow perfusionResults = null;

	/**
	 * The quantitative parametric map fitter GUI.
	 *
	 * If null, the fitter GUI has not been opened.
	 */
	com.velsavia.apps.fitter.Fitter fitterFrame = null;

	/**
	 * The image registration GUI.
	 *
	 * If null, the register GUI has not been opened.
	 */
	com.velsavia.apps.register.RegisterFrame registerFrame = null;

	/**
	 * The time-series registration GUI.
	 *
	 * If null, the register GUI has not been opened.
	 */
	com.velsavia.apps.register.TimeSeriesFrame registerPanel = null;

	/**
	 * The uniformity analysis GUI.
	 *
	 * If null, the uniformity GUI has not been opened.
	 */
	com.velsavia.apps.uniformity.MainWindow uniformityFrame = null;

	/**
	 * Show the fitter GUI.
	 */
	private void showFitter()
	{
		if (this.fitterFrame == null)
			this.fitterFrame = new com.velsavia.apps.fitter.Fitter(this);
		// Restores the window if it was iconified; the frame is created once and then reused.
		this.fitterFrame.setState(Frame.NORMAL);
		this.fitterFrame.setVisible(true);
	} // showFitter() method

	/**
	 * Show the register GUI.
	 */
	private void showRegister()
	{
		if (this.registerFrame == null)
			this.registerFrame = new com.velsavia.apps.register.RegisterFrame(this);
		this.registerFrame.setState(Frame.NORMAL);
		this.registerFrame.setVisible(true);
	} // showRegister() method

	/**
	 * Show the time-series register GUI.
	 */
	private void showRegistration()
	{
		if (this.registerPanel == null)
			this.registerPanel = new com.velsavia.apps.register.TimeSeriesFrame(this);
		this.registerPanel.setState(Frame.NORMAL);
		this.registerPanel.setVisible(true);
	} // showRegistration() method

	/**
	 * Show the uniformity GUI.
	 */
	private void showUniformity()
	{
		if (this.uniformityFrame == null)
			this.uniformityFrame = new com.velsavia.apps.uniformity.MainWindow(this);
		this.uniformityFrame.setState(Frame.NORMAL);
		this.uniformityFrame.setVisible(true);
	} // showUniformity() method

	/**
	 * Refreshes the frame's state, including the colour mapping of the MPR frame if it is open.
	 */
	@Override
	public void onImageClosed()
	{
		super.onImageClosed();

		// Only an MPR frame that has been opened is refreshed.
		if (this.colourMapPanel != null)
		{
			this.colourMapPanel.updateInterpolators();
			this.updateColourMapping();
		}
	} // onImageClosed() method

	/**
	 * Called to add ROIs.
	 *
	 * @param rois a list of ROIs to add, each to its own slice.
	 */
	@Override
	public void addROIs(List rois)
		throws ROIException
	{
		// Later lines use mainFrame without a null check, so the toolkit must be opened first.
		if ((this.mainFrame == null) || !this.mainFrame.isVisible())
			this.showROIToolkit();

		// A null or empty list adds nothing and pushes no undo entry.
		if ((rois == null) || (rois.size() <= 0))
		{
			this.mainFrame.setStatus("no ROIs added");
			this.showStatus("no ROIs added");
			return;
		}

		if (rois.size() == 1)
		{
			// One ROI goes through addROI, which does its own checks and undo push and reports
			// errors itself; its boolean result is not used here.
			this.addROI((ROI) rois.get(0));
		}
		else
		{
			if (this.isBusy())
			{
				this.showError("another task is currently working with ROIs. Sorry, you cannot add ROIs");
				this.mainFrame.setStatus("ROI creation disabled");
				this.showStatus("ROI creation disabled");
				return;
			}

			if (this.image == null)
			{
				this.showError("cannot add ROI: no image is loaded");
				this.mainFrame.setStatus("no image is loaded");
				this.showStatus("no image is loaded");
				return;
			}

			try
			{

				// set the cursors to busy
				this.busyCursors();


				// deselect ROIs on this slice, if any
				if (this.image.isSliceSelected())
				{
					this.image.selectROIs(false, this.mainFrame.isEditMode());

					// update the histogram and stats fields
					this.updateROIStats();
					this.updateIntensityProfile();
					this.updateROIDisplay();
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if ((this.perfusionPanel != null) && this.perfusionPanel.isVisible())
						this.perfusionPanel.showResponse((ROI) null);
					if ((this.perfusionResults != null) && this.perfusionResults.isVisible())
						this.perfusionResults.showResponse((ROI) null);
					if ((this.registerPanel != null) && this.registerPanel.isVisible())
						this.registerPanel.showResponse((ROI) null);
				}

				for (Iterator<ROI> roiIter = rois.iterator(); roiIter.hasNext(); )
				{
					ROI roi = roiIter.next();
					try
					{
						// Each ROI goes to its own slice, not the selected one.
						this.image.addROIToSlice(roi,
							roi.getSlice(),
							true);
					}
					catch (DuplicateROIException e)
					{
						// duplicates are skipped
					}
				} // for roi

				// push the new ROIs onto the ROI stack
				this.mainFrame.pushUndo(ROIAction.ADD, (List) null, rois);

				this.mainFrame.setStatus("ROIs added");
				this.showStatus("ROIs added");
			}
			finally
			{
				// Runs on every exit once the cursors are busy, so they are always restored.
				this.mainFrame.updateMenus(this.image, Jim.getRois());
				this.onImageClosed();
				this.readyCursors();
			}
		}
	} // addROIs() method

	/**
	 * Adds an ROI to the image.
	 *
	 * @param roi the ROI to add.
	 */
	@Override
	public boolean addROI(ROI roi)
	{
		return this.addROIOutline(roi, null);
	} // addROI() method


	/**
	 * Adds the ROI. If an ROI to edit is passed, its outline is replaced with the new ROI.
	 *
	 * @param newROI    The new ROI to add.
	 * @param roiToEdit The ROI whose outline we are editing.
	 * @return true if the ROI was added.
	 */
	boolean addROIOutline(ROI newROI, IrregularROI roiToEdit)
	{
		if ((this.mainFrame == null) || !this.mainFrame.isVisible())
			this.showROIToolkit();

		// Adding is allowed only while isEditMode() is true.
		if (!this.mainFrame.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.mainFrame.setStatus("ROI Toolkit is in edit mode");
			return false;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot add an ROI");
			this.mainFrame.setStatus("adding ROIs disabled");
			return false;
		}

		if (this.image == null)
		{
			this.showError("cannot add ROI: no image is loaded");
			this.mainFrame.setStatus("no image is loaded");
			return false;
		}

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// clear all selected ROIs
			this.image.selectROIs(false, this.mainFrame.isEditMode());

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
			if (this.fitterFrame != null)
				this.fitterFrame.setROI((ROI) null);
			if (this.perfusionPanel != null)
				this.perfusionPanel.showResponse((ROI) null);
			if (this.perfusionResults != null)
				this.perfusionResults.showResponse((ROI) null);
			if (this.registerPanel != null)
				this.registerPanel.showResponse((ROI) null);

			try
			{
				// use the ROI's own slice if valid, else the current slice
				Integer roiSlice = newROI.getSlice();
				// The ROI keeps its own slice only if it lies in 0 .. totalNSlices-1. With 20
				// slices, a slice of -1 or 20 is replaced by the selected slice, and the ROI is
				// refused when no slice is selected.
				if ((roiSlice.intValue() < 0) ||
					(roiSlice.intValue() >= this.image.getTotalNSlices()))
				{
					roiSlice = this.image.getSelectedSlice();
					if (roiSlice == null)
					{
						this.showError("please select an image slice before adding an ROI");
						this.mainFrame.setStatus("select a slice");
						// The finally block below still restores the cursors and menus on this
						// return.
						return false; // couldn't add ROI
					}
					newROI.setSlice(roiSlice);
				}
				else if (this.image.getSelectedSlice() != roiSlice)
					this.setSliceIndex(roiSlice); // get on the same slice

				// The image rectangle is in pixel units, e.g. (0, 0, 256, 256) for a 256 x 256
				// image. Any overlap is enough to add the ROI; only an ROI wholly outside, such as
				// one starting at x = 300, is refused.
				final Rectangle2D imageRectangle = new Rectangle2D.Double(0, 0, this.image.getNCols(), this.image.getNRows());
				final Rectangle2D roiRectangle = newROI.getBoundingRectangle(this.image.getNCols(),
					this.image.getNRows(),
					this.image.getPixelXSize(),
					this.image.getPixelYSize());
				// give zero-sized bounds a tiny extent so the intersection test works
				if (roiRectangle.getWidth() == 0)
					roiRectangle.setRect(roiRectangle.getX(),
						roiRectangle.getY(),
						Float.MIN_VALUE,
						roiRectangle.getHeight());
				if (roiRectangle.getHeight() == 0)
					roiRectangle.setRect(roiRectangle.getX(),
						roiRectangle.getY(),
						roiRectangle.getWidth(),
						Float.MIN_VALUE);

				if (!imageRectangle.intersects(roiRectangle))
					throw new ROIException("ROI is outside Field of View");

				final List<ROI> newRois = new LinkedList<ROI>();
				if (roiToEdit != null) // If outline was edited
				{
					// The clone must be taken before roiToEdit.set() below, or the undo entry
					// would hold the new outline instead of the old one.
					final List<ROI> oldROIs = new LinkedList<ROI>();
					oldROIs.add((ROI) roiToEdit.clone());
					// roiToEdit keeps its identity and only takes the new shape, so references to
					// it elsewhere still point at the edited ROI.
					roiToEdit.set(newROI); // take the shape of the new ROI
					newRois.add(roiToEdit);
					this.mainFrame.pushUndo(ROIAction.EDIT_OUTLINE, oldROIs, newRois);
					this.image.addROIToSlice(roiToEdit, // Re-add edited ROI
						roiSlice,
						true);
				}
				else
				{
					newRois.add(newROI);
					this.mainFrame.pushUndo(ROIAction.ADD, (List) null, newRois);
					this.image.addROIToSlice(newROI,
						roiSlice,
						true);
				}
				// repaint the dirty part of the image display
				final Rectangle dirtyRectangle = this.image.getDirtyRectangle();
				if (dirtyRectangle != null)
					this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

				this.updateROIStats();
				this.updateIntensityProfile();
				this.updateROIDisplay();
				// The fitter takes the ROI only when it is visible; the other windows take it
				// whenever they exist.
				if (this.fitterFrame != null)
					if (this.fitterFrame.isVisible())
						this.fitterFrame.setROI(newROI);
				if (this.perfusionPanel != null)
					this.perfusionPanel.showResponse(newROI);
				if (this.perfusionResults != null)
					this.perfusionResults.showResponse(newROI);
				if (this.registerPanel != null)
					this.registerPanel.showResponse(newROI);

				this.mainFrame.updateMenus(this.image, Jim.getRois());

				if (newROI instanceof RotatableROI)
					this.showStatus(newROI.getDescription() + " ROI added; drag handles to resize; shift-drag to rotate");
				else
					this.showStatus(newROI.getDescription() + " ROI added; drag handles to reshape");
				this.mainFrame.setStatus("roi added; " + Integer.toString(this.image.getROICount()) + " ROIs total");

				return true;
			}
			catch (ROIException e)
			{
				this.showError("problem adding ROI: " + e.getMessage());
				this.showStatus("ROI not added");
				return false;
			}
			catch (DuplicateROIException e)
			{
				this.showError("this slice contains an identical ROI; ROI not added");
				this.showStatus("ROI not added");
				return false;
			}
		}
		finally
		{
			this.mainFrame.updateMenus(this.image, Jim.getRois());
			this.readyCursors();
		}
	} // addROIOutline() method

	/**
	 * Exchange the new ROIs for the old ROIs.
	 *
	 * @throws ROIException if there is a problem exchanging the ROIs.
	 */
	@Override
	public void exchangeROIs(List oldROIs, List newROIs)
		throws ROIException
	{
		if ((this.mainFrame == null) || !this.mainFrame.isVisible())
			this.showROIToolkit();

		// Unlike addROIOutline, refusals here are thrown to the caller, not returned as false.
		if (!this.mainFrame.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			throw new ROIException("ROI Toolkit is in edit mode");
		}

		// check we are not busy
		if (this.isBusy())
			throw new ROIException("another task is currently working with ROIs. Sorry, you cannot change ROIs");

		// check an image is loaded
		if (this.image == null)
			throw new ROIException("cannot change ROIs: no image is loaded");

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// deselect all ROIs
			this.image.selectROIs(false, this.mainFrame.isEditMode());

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
			if (this.fitterFrame != null)
				this.fitterFrame.setROI((ROI) null);
			if (this.perfusionPanel != null)
				this.perfusionPanel.showResponse((ROI) null);
			if (this.perfusionResults != null)
				this.perfusionResults.showResponse((ROI) null);
			if (this.registerPanel != null)
				this.registerPanel.showResponse((ROI) null);

			// Every old ROI is removed before any new one is added, so a new ROI equal to an old
			// one is not taken as a duplicate.
			for (Iterator roiIter = oldROIs.iterator(); roiIter.hasNext(); )
				this.image.removeROI((ROI) roiIter.next());

			boolean problems = false;
			try
			{
				// The loop is inside the try, so the first duplicate stops the adding of the
				// remaining new ROIs.
				for (Iterator roiIter = newROIs.iterator(); roiIter.hasNext(); )
				{
					ROI roi = (ROI) roiIter.next();

					this.image.addROIToSlice(roi,
						roi.getSlice(), // the ROI's own slice
						true);
				} // for roi
			}
			catch (DuplicateROIException e)
			{
				problems = true;
			}

			// push the new ROIs onto the ROI stack
			this.mainFrame.pushUndo(ROIAction.CHANGE, oldROIs, newROIs);

			// show the selected ROIs
			this.image.updateSelection();

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.image.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);


			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();

			// set the ROI in the fitter, perfusion and registration windows
			if ((newROIs != null) && (newROIs.size() == 1))
			{
				final ROI newROI = (ROI) newROIs.get(0);
				if (this.fitterFrame != null)
					if (this.fitterFrame.isVisible())
						this.fitterFrame.setROI(newROI);
				if (this.perfusionPanel != null)
					this.perfusionPanel.showResponse(newROI);
				if (this.perfusionResults != null)
					this.perfusionResults.showResponse(newROI);
				if (this.registerPanel != null)
					this.registerPanel.showResponse(newROI);

			}

			this.mainFrame.updateMenus(this.image, Jim.getRois());

			this.showStatus("ROIs changed");
		}
		finally
		{
			this.mainFrame.updateMenus(this.image, Jim.getRois());
			this.readyCursors();
		}
	} // exchangeROIs() method

	/**
	 * Paint an ROI on the current slice of the image, as a preview.
	 *
	 * @param roi the ROI to paint on the current slice.
	 */
	@Override
	public void previewROI(ROI roi)
	{
		List<ROI> roiList = new LinkedList<ROI>();
		roiList.add(roi);

		this.previewROIs(roiList);
	} // previewROI() method

	/**
	 * Paint a list of ROIs on the current slice of the image, as a preview.
	 *
	 * @param rois the ROIs to paint on the current slice.
	 */
	@Override
	public void previewROIs(List rois)
	{
		if (this.isBusy())
		{
			this.showStatus("ROI creation disabled");
			return;
		}

		if (this.image == null)
		{
			this.showStatus("no image is loaded");
			return;
		}

		// paint the ROIs straight onto the display
		Graphics graphics = this.getImageDisplay().getDisplayPanel().getGraphics();
		this.image.paintROIs(graphics, rois);

	} // previewROIs() method

	/**
	 * Set the colour of the selected ROIs.
	 */
	void setROIColour(byte colour)
		throws ROIException
	{
		List selectedROIs = this.image.getSelectedROIs();
		if ((selectedROIs != null) && (selectedROIs.size() > 0))
		{
			for (Iterator roiIter = selectedROIs.iterator(); roiIter.hasNext(); )
			{
				ROI roi = (ROI) roiIter.next();
				roi.setUserColour(colour);
			}
			// Recorded as a change to the image's ROIs before the display is refreshed.
			this.image.recordChange();
			this.onImageClosed();
		}
	} // setROIColour() method

	/**
	 * Undoes a ROI editing operation.
	 */
	void undoAction(UndoAction action)
	{
		List oldROIs, newROIs;
		ROIAction actionType;

		// Locks the action so its old list, new list and type are read and applied together.
		synchronized (action)
		{
			oldROIs = action.getOldRois();
			newROIs = action.getNewRois();
			actionType = action.getAction();
			Integer currentSlice = this.image.getSelectedSlice();
			switch (actionType)
			{
				// Undo for these actions removes every ROI in the new list, then puts back every
				// ROI in the old list. Either list may be null, e.g. CUT and DELETE have no new
				// ROIs and ADD and PASTE have no old ones.
				case ADD:
				case PASTE:
				case DELETE:
				case CUT:
				case ERASE:
				case JOIN:
				case CHANGE:
					if (newROIs != null)
					{
						for (int i = 0; i < newROIs.size(); i++)
						{   // remove added ROIs
							ROI roi = (ROI) newROIs.get(i);
							int sliceNo = roi.getSlice();
							// The ROI's slice number is used as an array index, so it must lie
							// within the image's slices.
							this.image.sliceROIs[sliceNo].removeROI(roi);
							this.image.updateSlice(sliceNo);
						}
					}

					if (oldROIs != null)
					{
						for (int i = 0; i < oldROIs.size(); i++)
						{   // re-add removed ROIs
							ROI roi = (ROI) oldROIs.get(i);
							int sliceNo = roi.getSlice();
							roi.setState(ROIState.NORMAL);
							// Restored ROIs on the current slice come back selected; those on
							// other slices come back unselected.
							if ((currentSlice != null) && (currentSlice.intValue() == sliceNo))
								roi.setState(ROIState.SELECTED);
							try
							{
								this.image.sliceROIs[sliceNo].addROI(roi,
									this.image.getPixelXSize(),
									this.image.getPixelYSize(),
									this.isToolkitOpen(),
									this.isToolkitActive());
								this.image.sliceROIs[sliceNo].addROI(roi);
							}
							catch (ROIException e)
							{
								// Assertions only run when enabled; otherwise a failure to re-add
								// is ignored and the ROI stays off its slice.
								assert false : "in MainDisplayFrame.undoROIAction: " + e.getMessage();
							}
						}

						// Stats are refreshed only when a single ROI was restored onto the slice
						// being viewed.
						if ((oldROIs.size() == 1) && (currentSlice != null) && (((ROI) oldROIs.get(0)).getSlice() == currentSlice.intValue()))
							this.updateROIStats();
					}
					break;

				// For these actions the ROI objects stay in place and are reshaped. Old and new
				// lists are paired by index, so they must be the same length and in the same
				// order.
				case MOVE:
				case FLIP:
				case ROTATE:
				case EDIT_OUTLINE:
				case SMOOTH:
					if (newROIs.size() != oldROIs.size())
					{
						this.showError("cannot undo " +
							actionType +
							": number of original ROIs is not same as " +
							"number of edited ROIs");
						return;
					}

					for (int i = 0; i < newROIs.size(); i++)
					{   // restore edited ROIs to their original shape
						ROI oldROI = (ROI) oldROIs.get(i);
						ROI roi = (ROI) newROIs.get(i);
						int sliceNo = oldROI.getSlice();
						// ROIs on the current slice keep their handles after the undo, outline
						// anchors for EDIT_OUTLINE and edit anchors otherwise; those on other
						// slices become NORMAL.
						if ((currentSlice != null) && (currentSlice.intValue() == sliceNo))
							if (actionType == ROIAction.EDIT_OUTLINE)
								roi.setState(ROIState.EDIT_OUTLINE); // keeping edit outline anchors
							else
								roi.setState(ROIState.EDITABLE); // keeping edit anchors
						else
							roi.setState(ROIState.NORMAL);
						// The new ROI is set back to the old shape rather than swapped out, so its
						// identity is kept.
						roi.set(oldROI);
						this.image.updateSlice(sliceNo);
					}
					break;

				default:
					this.showError("cannot undo " + actionType + ": not implemented");
					break;
			} // switch
			this.imageDisplay.getDisplayPanel().repaint();

			if (this.mainFrame != null)
				this.mainFrame.updateMenus(this.image, Jim.getRois());
		} // synchronized

		// Runs after the lock is released; the early return for mismatched list sizes skips it.
		this.showStatus(action.getAction().toString() + " undone");
	} // undoAction()

	/**
	 * Get a handle on this frame.
	 */
	@Override
	public JFrame getFrame()
	{
		return this;
	} // getFrame() method

	/**
	 * Unload the ROI list, using the ROI toolkit as the parent of any dialogue.
	 */
	@Override
	public boolean unloadROIs()
	{
		// The ROI toolkit may be null here, when it has never been opened.
		return this.unloadROIs(this.mainFrame);
	} // unloadROIs() method

	/**
	 * Unload the ROI list.
	 *
	 * @param frame the frame to use as the parent, if we have to bring up a dialogue for the user.
	 * @return false if the user cancelled.
	 */
	@Override
	public boolean unloadROIs(Component frame)
	{
		if (this.hasImageROIs())
		{
			// check if there are any changes to ROIs
			if (this.hasSaveableRois())
			{
				Object[] options =
					{
						"Unload", "Cancel"
					};

				final JOptionPane dialog = new JOptionPane("Attention: ROIs have been changed",
					JOptionPane.WARNING_MESSAGE,
					JOptionPane.YES_NO_OPTION,
					(Icon) null,
					options,
					options[1]);
				// createDialog gives a modal dialog, so setVisible blocks until the user answers.
				final JDialog optionDialog = dialog.createDialog(frame, "Warning!");
				optionDialog.pack();
				optionDialog.setVisible(true);

				// deal with response
				if ((dialog.getValue() == null) ||
					(((String) dialog.getValue()).compareTo((String) options[1]) == 0))
					return false; // user has cancelled
			}

			if (this.image != null)
			{
				this.image.clearROIs();
				// repaint the image display
				this.imageDisplay.getDisplayPanel().repaint();

				if (this.mainFrame != null)
				{
					this.mainFrame.updateMenus(this.image, Jim.getRois());
					this.updateROIStats();
					this.updateIntensityProfile();
					this.updateROIDisplay();
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if (this.perfusionPanel != null)
						this.perfusionPanel.showResponse((ROI) null);
					if (this.perfusionResults != null)
						this.perfusionResults.showResponse((ROI) null);
					if (this.registerPanel != null)
						this.registerPanel.showResponse((ROI) null);
				}
			}
		}

		// clear the undo history
		if (this.mainFrame != null)
			this.mainFrame.clearUndoHistory();

		return true;
	} // unloadROIs() method

	/**
	 * Cut ROIS on the current slice.
	 * <p>
	 * If there are selected ROIs on the current slice, they are removed and placed on the clipboard.
	 */
	void cutROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.image == null) || (this.mainFrame == null) || !this.mainFrame.isVisible())
		{
			this.showStatus("no selected ROIs to cut");
			Beep.boop();
			return;
		}

		if (!this.mainFrame.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.mainFrame.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot cut ROIs");
			this.showStatus("ROI cutting disabled");
			return;
		}

		Integer sliceNo = this.image.getSelectedSlice();
		if (sliceNo == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to cut");
			return;
		}

		// The selected ROIs are read before the slice's ROIs are removed; unlike copyROIs, no
		// getCopy() is taken.
		List rois = this.image.getSelectedROIs();
		Jim.setRois(rois);

		// delete the ROIs on the current slice
		this.image.removeROIsOnSlice(sliceNo);
		this.mainFrame.updateMenus(this.image, Jim.getRois());

		// push this onto the undo stack
		this.mainFrame.pushUndo(ROIAction.CUT, rois, (List) null);

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionPanel != null)
			this.perfusionPanel.showResponse((ROI) null);
		if (this.perfusionResults != null)
			this.perfusionResults.showResponse((ROI) null);
		if (this.registerPanel != null)
			this.registerPanel.showResponse((ROI) null);

		// repaint the dirty rectangle
		Rectangle dirtyRectangle = this.image.getDirtyRectangle();
		if (dirtyRectangle != null)
			this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

		this.showStatus("ROI(s) cut to clipboard");
	} // cutROIs() method

	/**
	 * Delete ROIS on the current slice.
	 * <p>
	 * If there are selected ROIs on the current slice, they are deleted.
	 */
	void deleteROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.image == null) || (this.mainFrame == null) || !this.mainFrame.isVisible())
		{
			this.showStatus("no selected ROIs to delete");
			Beep.boop();
			return;
		}

		if (!this.mainFrame.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.mainFrame.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot delete ROIs");
			this.showStatus("ROI deletion disabled");
			return;
		}

		Integer sliceNo = this.image.getSelectedSlice();
		if (sliceNo == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to delete");
			return;
		}

		List rois = this.image.getSelectedROIs();
		// delete the ROIs on the current slice
		this.image.removeROIsOnSlice(sliceNo);

		// push this onto the undo stack
		this.mainFrame.pushUndo(ROIAction.DELETE, rois, (List) null);

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionPanel != null)
			this.perfusionPanel.showResponse((ROI) null);
		if (this.perfusionResults != null)
			this.perfusionResults.showResponse((ROI) null);
		if (this.registerPanel != null)
			this.registerPanel.showResponse((ROI) null);

		// repaint the dirty rectangle
		Rectangle dirtyRectangle = this.image.getDirtyRectangle();
		if (dirtyRectangle != null)
			this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

		this.mainFrame.updateMenus(this.image, Jim.getRois());
		this.showStatus("ROI(s) deleted");
	} // deleteROIs() method


	/**
	 * Copy the selected ROIS to the clipboard.
	 */
	void copyROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.image == null) || (this.mainFrame == null) || !this.mainFrame.isVisible())
		{
			this.showStatus("no ROIs to copy");
			Beep.boop();
			return;
		}

		// do nothing if no slice is selected
		if (this.image.getSelectedSlice() == null)
		{
			Beep.boop();
			this.showStatus("no slice selected - don't know which ROIs to select");
			return;
		}

		// copy the ROIs into the JIM ROI clipboard
		List selectedROIs = this.image.getSelectedROIs();
		if (selectedROIs != null)
		{
			// The clipboard is always emptied first, so a null selection leaves it empty rather
			// than holding older ROIs.
			Jim.setRois((List) null);
			for (Iterator roiIter = selectedROIs.iterator(); roiIter.hasNext(); )
			{
				ROI roi = (ROI) roiIter.next();
				// Each clipboard entry is a copy from getCopy(), not the selected ROI itself.
				Jim.addRoi(roi.getCopy()); // copy selected ROI to list
			}
		} // if existing selected ROIs
		else
			Jim.setRois((List) null);

		// The message reflects what ended up on the clipboard, not what was selected.
		if (Jim.getRois() == null || Jim.getRois().size() == 0)
			this.showStatus("no ROIs to copy");
		else
			this.showStatus("ROI(s) copied to clipboard");

	} // copyROIs() method


	/**
	 * Selects all ROIs on the current slice.
	 */
	void selectAllROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.image == null) || (this.mainFrame == null) || !this.mainFrame.isVisible())
		{
			this.showStatus("no ROIs to select");
			Beep.boop();
			return;
		}

		if (this.image.isSliceSelected())
		{

			// select all ROIs on the current slice
			boolean selected = this.image.selectROIs(true, this.mainFrame.isEditMode());
			if (selected)
			{
				List selectedROIs = this.image.getSelectedROIs();

				// The analysis windows get an ROI only when exactly one is selected; otherwise
				// they are cleared.
				if ((selectedROIs != null) && (selectedROIs.size() == 1)) // only a single selected ROI is passed on
				{
					ROI firstROI = (ROI) selectedROIs.get(0);
					if (this.fitterFrame != null)
						this.fitterFrame.setROI(firstROI);
					if (this.perfusionPanel != null)
						this.perfusionPanel.showResponse(firstROI);
					if (this.perfusionResults != null)
						this.perfusionResults.showResponse(firstROI);
					if (this.registerPanel != null)
						this.registerPanel.showResponse(firstROI);
				}
				else
				{
					if (this.fitterFrame != null)
						this.fitterFrame.setROI((ROI) null);
					if (this.perfusionPanel != null)
						this.perfusionPanel.showResponse((ROI) null);
					if (this.perfusionResults != null)
						this.perfusionResults.showResponse((ROI) null);
					if (this.registerPanel != null)
						this.registerPanel.showResponse((ROI) null);
				}

				// show the selected ROIs
				this.image.updateSelection();

				// repaint the dirty rectangle
				Rectangle dirtyRectangle = this.image.getDirtyRectangle();
				if (dirtyRectangle != null)
					this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

				// update the menus (we now have ROIs selected)
				this.mainFrame.updateMenus(this.image, Jim.getRois());
			}

			// update the histogram and stats fields
			this.updateROIStats();
			this.updateIntensityProfile();
			this.updateROIDisplay();
		}
		else
		{
			this.showError("select a slice before selecting all ROIs");
			this.showStatus("select a slice");
		}

		// Runs on both branches, so this status replaces the "select a slice" message.
		List rois = this.image.getSelectedROIs();
		if ((rois == null) || (rois.size() == 0))
			this.showStatus("no ROIs to select");
		else
			this.showStatus("selected all ROIs");

	} // selectAllROIs() method


	/**
	 * Deselects all ROIs on the current slice.
	 */
	void deselectROIs()
	{
		// need an image and a visible ROI toolkit
		if ((this.image == null) || (this.mainFrame == null) || !this.mainFrame.isVisible())
			return;

		if (!this.image.isSliceSelected())
			return;

		// deselect all ROIs
		boolean deselected = this.image.selectROIs(false, false);
		if (deselected)
		{
			// show the selected ROIs
			this.image.updateSelection();

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.image.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

			// update the menus (we no longer have ROIs selected)
			this.mainFrame.updateMenus(this.image, Jim.getRois());
		}

		// update the histogram and stats fields
		this.updateROIStats();
		this.updateIntensityProfile();
		this.updateROIDisplay();

		// set the ROI to null in the fitter, perfusion and register windows
		if (this.fitterFrame != null)
			this.fitterFrame.setROI((ROI) null);
		if (this.perfusionPanel != null)
			this.perfusionPanel.showResponse((ROI) null);
		if (this.perfusionResults != null)
			this.perfusionResults.showResponse((ROI) null);
		if (this.registerPanel != null)
			this.registerPanel.showResponse((ROI) null);

		this.showStatus("ROIs deselected");
	} // deselectROIs() method

	/**
	 * Pastes ROIS onto the current slice.
	 * <p>
	 * If there are ROIs on the clipboard, they are pasted onto the currently selected slice.
	 */
	void pasteROIs2()
	{
		// need an image, a visible ROI toolkit and ROIs on the clipboard
		if ((this.image == null) ||
			(this.mainFrame == null) ||
			!this.mainFrame.isVisible() ||
			(Jim.getRois() == null) ||
			(Jim.getRois().size() == 0))
		{
			this.showStatus("no ROIs to paste");
			Beep.boop();
			return;
		}

		if (!this.mainFrame.isEditMode())
		{
			this.showError("ROI Toolkit is in edit mode");
			this.mainFrame.setStatus("ROI Toolkit is in edit mode");
			return;
		}

		if (this.isBusy())
		{
			this.showError("another task is currently working with ROIs. Sorry, you cannot paste ROIs");
			this.showStatus("ROI paste disabled");
			return;
		}

		try
		{

			// set the cursors to busy
			this.busyCursors();


			// slice to paste to is current slice
			Integer sliceNo = this.image.getSelectedSlice();
			if (sliceNo == null)
			{
				Beep.boop();
				this.showStatus("no slice selected - don't know where to paste ROIs");
				// The finally block still restores the cursors on this return.
				return;
			}

			// paste the ROIs onto the current slice
			List modifiedROIs = null;
			try
			{
				// Pasting goes onto the selected slice, not the slices stored in the clipboard
				// ROIs.
				modifiedROIs = this.image.pasteROIs(Jim.getRois(), sliceNo.intValue());
			}
			catch (ROIException ex)
			{
				this.showError("problem pasting ROI: " + ex.getMessage());
				this.mainFrame.setStatus("problem pasting ROI");
			}
			catch (CancelledException ex)
			{
				// user has cancelled paste operation; keep what was pasted
				modifiedROIs = (List) ex.getUserObject();
			}

			if ((modifiedROIs != null) && (modifiedROIs.size() > 0))
			{
				// push this onto the undo stack
				this.mainFrame.pushUndo(ROIAction.PASTE, (List) null, modifiedROIs);
			} // if modifiedROIs not null

			// repaint the dirty rectangle
			Rectangle dirtyRectangle = this.image.getDirtyRectangle();
			if (dirtyRectangle != null)
				this.imageDisplay.getDisplayPanel().repaint(dirtyRectangle);

			this.mainFrame.updateMenus(this.image, Jim.getRois());
			this.showStatus("ROI(s) pasted");
		}
		finally
		{
			this.readyCursors();
		}
	} // pasteROIs2() method

} // MainDisplayFrame

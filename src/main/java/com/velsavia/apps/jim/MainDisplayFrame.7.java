package com.velsavia.apps.jim;
import com.velsavia.apps.fitter.FitterFrame;
import com.velsavia.apps.perfusion.PerfusionFrame;
import com.velsavia.apps.perfusion.PerfusionResultsFrame;
import com.velsavia.apps.register.RegisterFrame;
import com.velsavia.geometry.OutOfSliceException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.ContourWorker;
import com.velsavia.multisliceimage.roi.DuplicateROIException;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.RotatableROI;
import com.velsavia.multisliceimage.roi.Text;
import com.velsavia.multisliceimage.roi.VertexHandle;
import com.velsavia.util.Beep;
import com.velsavia.util.LocaleIndependentFormats;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * The main image display frame, handling ROI creation and editing with the mouse.
 *
 */
class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame
{
	private final FixedStringReader orthogonalViewItem = new FixedStringReader(25, this);

	/**
	 * A dialog which shows orthogonal views.
	 */
	OrthogonalViewsDialog cursorPainter = null;

	/**
	 * The ROI tool kit dialog frame.
	 */
	ROIToolkitDialog mainFrame = null;

	/**
	 * Perfusion frame, notified when the selected ROI changes.
	 */
	PerfusionFrame perfusionPanel = null;

	/**
	 * Perfusion results frame, notified when the selected ROI changes.
	 */
	PerfusionResultsFrame perfusionResults = null;

	/**
	 * The Fitter frame.
	 */
	FitterFrame fitterFrame = null;

	/**
	 * The Register panel frame.
	 */
	RegisterFrame registerPanel = null;

	/**
	 * Whether a new ROI is being created with the mouse.
	 */
	private boolean creatingROI = false;

	/**
	 * The ROI currently being created or erased.
	 */
	private ROI currentROI = null;

	/**
	 * The class of ROI being created.
	 */
	private Class roiClass;

	/**
	 * The kind of mouse interaction used to create the ROI.
	 */
	private InteractionType interactionType;

	/**
	 * The ROI handle grabbed by the mouse, if any.
	 */
	private Handle selectedHandle = null;

	/**
	 * The point at which the mouse button was last pressed.
	 */
	private Point mousePoint = null;

	/**
	 * The worker generating a contour, if any.
	 */
	private ContourWorker contourWorker = null;

	/**
	 * An ActionListener which listens for menu actions.
	 */
	private static final class MenuActionListener implements ActionListener
	{
		MainDisplayFrame frame;

		public MenuActionListener(final MainDisplayFrame frame)
		{
			this.frame = frame;
		}

		@Override
		public void actionPerformed(final ActionEvent evt)
		{
			String cmd = evt.getActionCommand();
			// Commands are matched by their exact label text. Any unmatched command is only
			// reported on standard error.
			if (cmd.compareTo("Screen shot ...") == 0)
			{
				this.frame.captureScreenShot();
			}
			else if (cmd.compareTo("Goto Slice ...") == 0)
			{
				this.frame.showLeastSquaresFitter();
			}
			else if (cmd.compareTo("Ortho Views") == 0)
			{
				this.frame.showOrthoViews();
			}
			else
			{
				System.err.println(cmd + " not implemented");
			}
		}

	} // end MenuActionListener class


	/**
	 * The mouse listener for the current image - listens for clicks on the image.
	 */
	private final class ImageMouseListener implements MouseListener
	{
		@Override
		public void mousePressed(final MouseEvent evt)
		{
			// Presses are ignored entirely while no image is shown.
			if (MainDisplayFrame.this.imageDisplay == null || !MainDisplayFrame.this.imageDisplay.hasImage())
			{ // just a sanity check
				return;
			}

			// remember the slice number
			Integer sliceNumber = MainDisplayFrame.this.imageDisplay.getSelectedSlice();

			if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == InputEvent.BUTTON1_MASK)
			{ // press of button 1
				// The press point is kept so that mouseReleased can tell a drag from a plain
				// click, and so that handle and ROI hit tests use the same point.
				MainDisplayFrame.this.mousePoint = evt.getPoint();

				if (MainDisplayFrame.this.mainFrame != null  &&
					MainDisplayFrame.this.mainFrame.isVisible())
				{ // ROI Toolkit window is open - deal with the ROI
					if (MainDisplayFrame.this.creatingROI)
					{ // we are in click or click-drag mode, define a ROI
						if (sliceNumber == null)
						{
							Beep.boop();
							MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
							return;
						}
						// The pixel coordinates are thrown away here. The call only serves to
						// raise OutOfSliceException, which refuses presses outside the selected
						// slice while keeping the interaction alive for another try or Esc.
						try
						{
							MainDisplayFrame.this.imageDisplay.toPixelCoordinates(MainDisplayFrame.this.mousePoint,
																	  sliceNumber);
						}
						catch (OutOfSliceException e)
						{ // click was outside an image - do nothing!
							Beep.boop();
							MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
							return;
						}

						// clicked inside the image, define the ROI
						switch (MainDisplayFrame.this.interactionType)
						{
							// A line ROI is started on press with the final flag false. Drag
							// events redraw it with false, and the release calls defineLineROI
							// again with true to fix the end at the release point.
							case CLICK_DRAG:
								try
								{
									MainDisplayFrame.this.imageDisplay.defineLineROI(MainDisplayFrame.this,
																	MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																	MainDisplayFrame.this.mousePoint,
																	MainDisplayFrame.this.mainFrame.getDrawingOptions(),
																	false);
									MainDisplayFrame.this.showStatus("hold and drag to define; Esc to cancel");
								}
								catch (OutOfSliceException e)
								{
									Beep.boop();
									MainDisplayFrame.this.showStatus("press hold and drag to define Line ROIs");
								}
								catch (ROIException e)
								{
									MainDisplayFrame.this.showError("could not create Line ROI: " + e.getMessage());
									MainDisplayFrame.this.showStatus("could not create Line ROI");
								}
								break;

							// The Shift state is passed through with each outline point. The
							// status text tells the user to finish with a double click.
							case CLICK_OUTLINE:
								MainDisplayFrame.this.imageDisplay.defineOutlineROI(MainDisplayFrame.this.roiClass,
																MainDisplayFrame.this,
																MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																MainDisplayFrame.this.mousePoint,
																(evt.getModifiers() & InputEvent.SHIFT_MASK) != 0, // shift-click?
																MainDisplayFrame.this.mainFrame.getDrawingOptions());
								MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
								break;

							// Erasing is applied at the press point, and again at every drag point
							// in mouseDragged.
							case ERASE:
								try
								{
									MainDisplayFrame.this.imageDisplay.eraseAt(
																		 MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																		 MainDisplayFrame.this.mousePoint,
																		 MainDisplayFrame.this.mainFrame.getEraser());
									MainDisplayFrame.this.showStatus("double click to finish; Esc to cancel");
								}
								catch (OutOfSliceException e)
								{ // user clicked outside the image
									MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
									return;
								}
								break;

							default:
								break;
						}
					}
					else
					{ // we are NOT creating a ROI - we must be editing or selecting one or more ROIs
						boolean extendSelect = evt.isShiftDown(); // selection extension/removal click?
						boolean editClick = evt.isControlDown();

						java.util.List<ROI> selectedROIs = MainDisplayFrame.this.imageDisplay.getSelectedROIs();
						Handle handle = null;
						if (selectedROIs != null &&
							!MainDisplayFrame.this.isBusy() &&
							(handle = MainDisplayFrame.this.imageDisplay.getHandleAt(MainDisplayFrame.this.mousePoint)) != null)
						{ // we selected a handle - note it for later use in drag
							// Shift-click deletes and Ctrl-click inserts a vertex. Both need
							// exactly one selected ROI, and that ROI must be in EDIT_OUTLINE
							// state. Any other handle press falls through to grabbing the handle
							// for a drag.
							if ((extendSelect || editClick) &&
							    (selectedROIs.size() == 1) &&
								(selectedROIs.get(0).getState() == ROIState.EDIT_OUTLINE))
							{ // ROI in Edit Outline mode - ready to modify a vertex
								// The clone is taken before the vertex change, so the undo entry
								// holds the old outline while the live list holds the new one. The
								// IrregularROI casts run only under the single-ROI EDIT_OUTLINE
								// condition above.
								ROI undoROI = (ROI)((IrregularROI)selectedROIs.get(0)).clone(); // this is the change to notify
								java.util.List<ROI> undoROIs = new LinkedList<>();
								undoROIs.add(undoROI);
								// When Shift is down, deleting the vertex is tried first.
								// Inserting is tried when Ctrl is down and no delete succeeded. An
								// undo entry is recorded only if one of them succeeds.
								if ((extendSelect && ((IrregularROI)selectedROIs.get(0)).deleteVertex(handle)) ||
									(editClick && ((IrregularROI)selectedROIs.get(0)).insertTwoVertices(handle)))
								{ // the vertex was deleted/inserted OK
									MainDisplayFrame.this.mainFrame.addUndoAction(ROIAction.EDIT_OUTLINE,
											undoROIs, selectedROIs);
									try
									{
										MainDisplayFrame.this.busyCursors();
										// The handles are recomputed because the vertex count
										// changed, and then only the dirty region is repainted.
										MainDisplayFrame.this.imageDisplay.resetHandles(); // reset handle locations
										Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
										if (dirtyRect != null)
										{
											MainDisplayFrame.this.displayPanel.getImageCanvas().repaint(dirtyRect);
										}
										if (extendSelect)
										{
											MainDisplayFrame.this.showStatus("point deleted; Shift-click to delete; Ctrl-click to insert");
										}
										else
										{
											MainDisplayFrame.this.showStatus("point inserted; Shift-click to delete; Ctrl-click to insert");
										}
									}
									finally
									{
										MainDisplayFrame.this.readyCursors();
									}
								}
								else
								{ // error in inserting/deleting vertex
									Beep.boop();
									MainDisplayFrame.this.showStatus("cannot delete this point");
								}
							}
							else
							{ // ready to move a corner
								// The grabbed handle is kept for mouseDragged and mouseReleased.
								// The release handler clears it in its finally block once an edit
								// is committed.
								MainDisplayFrame.this.selectedHandle = handle;
								if (MainDisplayFrame.this.isBusy())
								{ // the user is about to change the ROIs - this isn't allowed
									MainDisplayFrame.this.showError("sorry, you can't alter ROIs: another task is working with ROIs");
									MainDisplayFrame.this.showStatus("ROI change disabled");
									return;
								}
								else
								{
									MainDisplayFrame.this.showStatus("grabbed handle");
								}
							}
						}
						else
						{ // did not sit on a handle
							try
							{
								MainDisplayFrame.this.busyCursors();
								// see whether we clicked on an ROI
								if (MainDisplayFrame.this.imageDisplay.selectROIAt(MainDisplayFrame.this.mousePoint,
											extendSelect,
											MainDisplayFrame.this.mainFrame.getSelectionMode(),
											MainDisplayFrame.this.mainFrame.getSelectionOption()) ||
									MainDisplayFrame.this.imageDisplay.setAllSelected(false,
												MainDisplayFrame.this.mainFrame.getSelectionMode()))
								{
									// selection changed
									selectedROIs = MainDisplayFrame.this.imageDisplay.getSelectedROIs();
									// With nothing selected, the displayed ROIs stand in for the
									// selection. A slice showing exactly one ROI therefore still
									// passes that ROI to the linked frames.
									if (selectedROIs == null)
									{
										// no ROIs selected
										selectedROIs = MainDisplayFrame.this.imageDisplay.getDisplayedROIs();
									}

									// The linked frames receive an ROI only when exactly one is in
									// play. With zero or several they are sent null.
									if (selectedROIs != null && selectedROIs.size() == 1)
									{ // a single ROI is currently selected
										if (MainDisplayFrame.this.fitterFrame != null)
										{
											MainDisplayFrame.this.fitterFrame.setROI(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.perfusionPanel != null)
										{
											MainDisplayFrame.this.perfusionPanel.showResponse(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.perfusionResults != null)
										{
											MainDisplayFrame.this.perfusionResults.showResponse(selectedROIs.get(0));
										}
										if (MainDisplayFrame.this.registerPanel != null)
										{
											MainDisplayFrame.this.registerPanel.showResponse(selectedROIs.get(0));
										}
									}
									else
									{ // either zero or more than one ROI is currently selected
										if (MainDisplayFrame.this.fitterFrame != null)
										{
											MainDisplayFrame.this.fitterFrame.setROI(
												(ROI)null);
										}
										if (MainDisplayFrame.this.perfusionPanel != null)
										{
											MainDisplayFrame.this.perfusionPanel.
												showResponse((ROI)null);
										}
										if (MainDisplayFrame.this.perfusionResults != null)
										{
											MainDisplayFrame.this.perfusionResults.
												showResponse((ROI)null);
										}
										if (MainDisplayFrame.this.registerPanel != null)
										{
											MainDisplayFrame.this.registerPanel.
												showResponse((ROI)null);
										}
									}
									MainDisplayFrame.this.updateROIStats();
									MainDisplayFrame.this.updateIntensityProfile();
									MainDisplayFrame.this.updateROIDisplay();
									// this resets the location of all the ROI handles
									MainDisplayFrame.this.imageDisplay.resetHandles();
									// A null dirty region means there is nothing to repaint.
									// Otherwise only that rectangle is repainted.
									Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
									if (dirtyRect != null)
									{
										MainDisplayFrame.this.displayPanel.getImageCanvas().repaint(dirtyRect);
									}
									if (MainDisplayFrame.this.mainFrame != null)
									{
										MainDisplayFrame.this.mainFrame.updateROIInfo(MainDisplayFrame.this.imageDisplay,
																					   Jim.getRois());
									}
									MainDisplayFrame.this.showStatus("selection changed");
								}
							}
							catch (ROIException e)
							{
								MainDisplayFrame.this.showError(e.getMessage());
								MainDisplayFrame.this.showStatus(e.getMessage());
								return;
							} // end of get ROI exception handler
							finally
							{
								MainDisplayFrame.this.readyCursors();
							}
						}
					} // end of section where we are not creating a new ROI
				} // end of code for when the ROI Toolkit window is open

				// The orthogonal-view cursor follows every button-1 press, whether or not the ROI
				// toolkit is open, unless an earlier branch returned.
				if (MainDisplayFrame.this.cursorPainter != null)
				{ // in case we are in Orthogonal Mode, record the mouse point
					MainDisplayFrame.this.imageDisplay.updateCursor(MainDisplayFrame.this.mousePoint,
											  MainDisplayFrame.this.displayPanel.getImageCanvas(),
											  MainDisplayFrame.this.cursorPainter);
				} // end of Orthogonal Mode
			} // end of button1 press handling
			// ignore other button presses
		}

		@Override
		public void mouseReleased(final MouseEvent evt)
		{
			// Only button-1 releases are handled, and nothing happens without a selected slice.
			if (MainDisplayFrame.this.imageDisplay == null ||  // just a sanity check
				(evt.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
			{ // we only react to button 1
				return;
			}

			// remember the slice number
			Integer sliceNumber = MainDisplayFrame.this.imageDisplay.getSelectedSlice();
			if (sliceNumber == null)
			{ // just a sanity check
				return;
			}
			Point2D.Double ipp;

			if (MainDisplayFrame.this.creatingROI)
			{
				// we are in click or click-drag mode - create the ROI
				switch (MainDisplayFrame.this.interactionType)
				{
					// Single-click ROIs are created on release. The finally block always restores
					// the cursors and ends the interaction, even after an exception.
					case CLICK:
						try
						{
							ipp = MainDisplayFrame.this.imageDisplay.toPixelCoordinates(evt.getPoint(), sliceNumber);
							int ncolumns = MainDisplayFrame.this.imageDisplay.getNCols();
							int nrows = MainDisplayFrame.this.imageDisplay.getNRows();

							boolean contour2D = false;
							boolean contour3D = false;
							if (MainDisplayFrame.this.mainFrame != null)
							{
								contour2D = MainDisplayFrame.this.mainFrame.isContour2D();
								contour3D = MainDisplayFrame.this.mainFrame.isContour3D();
							}

							// A Text ROI is not built here. Only the typing prompt is shown.
							if (MainDisplayFrame.this.roiClass == Text.class)
							{
								MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
							}
							else if (MainDisplayFrame.this.roiClass == Marker.class)
							{ // it's a Marker - create and add it
								MainDisplayFrame.this.addROI(Marker.getInstance(ipp,
																	 MainDisplayFrame.this.mainFrame.getDrawingOptions(),
																	 ncolumns,
																	 nrows,
																	 MainDisplayFrame.this.imageDisplay.getPixelXSize(),
																	 MainDisplayFrame.this.imageDisplay.getPixelYSize(),
																	 MainDisplayFrame.this.mainFrame.getROIProperties(),
																	 ROIState.EDITABLE));
							}
							else if (MainDisplayFrame.this.roiClass == ContourROI.class)
							{
								// do contour worker cancellation
								if (MainDisplayFrame.this.contourWorker != null &&
									!MainDisplayFrame.this.contourWorker.isDone())
								{
									// A worker that is still running is cancelled and then awaited
									// before a new one starts. Interruption, cancellation and
									// execution failures only reach the status bar.
									MainDisplayFrame.this.contourWorker.doCancel();
									try
									{
										// wait for contour worker or cancellation
										MainDisplayFrame.this.contourWorker.get();
									}
									catch (InterruptedException ignored)
									{
										MainDisplayFrame.this.showStatus("interrupted");
									}
									catch (CancellationException ignored)
									{
										MainDisplayFrame.this.showStatus("cancelled");
									}
									catch (ExecutionException e)
									{
										MainDisplayFrame.this.showStatus(e.getMessage());
									}
								}

                                // The overlay is cleared before the full contour is started. The
                                // preview worker in previewContour passes true as its last
                                // argument and false for 3D, whereas this one passes false as its
                                // last argument and takes 3D from the toolkit.
                                MainDisplayFrame.this.imageDisplay.clearOverlay(MainDisplayFrame.this.displayPanel.getImageCanvas().
									getGraphics());
								Object pix = MainDisplayFrame.this.imageDisplay.getPix();
								(new ContourWorker(ipp,
												   contour2D,
												   contour3D,
												   pix,
												   MainDisplayFrame.this.imageDisplay.getPixelDataType(),
												   MainDisplayFrame.this.pixelDataMode,
												   ncolumns,
												   nrows,
												   sliceNumber,
												   MainDisplayFrame.this.imageDisplay.getPixelXSize(),
												   MainDisplayFrame.this.imageDisplay.getPixelYSize(),
												   MainDisplayFrame.this.mainFrame.getROIProperties(),
												   MainDisplayFrame.this,
												   false))
									.execute();
								MainDisplayFrame.this.showStatus("contouring started ...");
							}
							else
							{
								// Under CLICK, any ROI class other than Text, Marker and
								// ContourROI is reported as not creatable.
								MainDisplayFrame.this.showError("couldn't create " +
											MainDisplayFrame.this.roiClass.getName());
								MainDisplayFrame.this.showStatus("couldn't create " +
										MainDisplayFrame.this.roiClass.getName());
							}
						}
						catch (OutOfSliceException e)
						{
							MainDisplayFrame.this.showStatus("no image slice selected");
						}
						catch (ROIException e)
						{
							MainDisplayFrame.this.showError("couldn't create ROI: " +
										e.getMessage());
							MainDisplayFrame.this.showStatus("couldn't create ROI: " +
										e.getMessage());
						}
						finally
						{
							MainDisplayFrame.this.readyCursors();
							MainDisplayFrame.this.setInteractionActive(false);
						}
						break;

					// The erase is applied to a clone, and the undo list keeps the live ROI.
					// Comparing the two afterwards shows whether the eraser touched anything. If
					// it missed, the clone still equals the original, so the slice list is left
					// alone and no undo entry is made.
					case ERASE:
					  {
						// get the current state of the ROIs
						java.util.List<ROI> undoROIs = new LinkedList<>();
						undoROIs.add(MainDisplayFrame.this.currentROI);

						// generate the new ROIs
                        ROI tempROI = (ROI)MainDisplayFrame.this.currentROI.clone();
						java.util.List<ROI> newROIs = MainDisplayFrame.this.imageDisplay.eraseROI(tempROI,
																				MainDisplayFrame.this.mainFrame.getEraser());
						if (!tempROI.equals(MainDisplayFrame.this.currentROI))
						{ // the existing ROI has been changed - remove it from the current ROI list
							// The original is removed from this slice's list before its pieces are
							// added. A piece identical to an ROI already on the slice is reported
							// and skipped, but it stays in the list handed to the undo entry.
							MainDisplayFrame.this.imageDisplay.sliceROILists[sliceNumber.intValue()].removeROI(
								MainDisplayFrame.this.currentROI);
							// add the new ROIs to the list (if any)
							for (int i = 0; i < newROIs.size(); i++)
							{
								ROI roi = newROIs.get(i);
								try
								{
									MainDisplayFrame.this.imageDisplay.addROI(roi, sliceNumber.intValue(), true);
								}
								catch (ROIException e)
								{
									MainDisplayFrame.this.showError(e.getMessage());
								}
								catch (DuplicateROIException e2)
								{
									MainDisplayFrame.this.showError("this slice contains an identical ROI; ROI not added");
									MainDisplayFrame.this.showStatus("ROI not added");
								}
							}

							MainDisplayFrame.this.mainFrame.addUndoAction(ROIAction.ERASE,
														  undoROIs, newROIs);

							MainDisplayFrame.this.imageDisplay.resetHandles();
						}
						// switch to erase mode to modify the ROI
						if (newROIs == null || newROIs.size() != 1)
						{ // If either no ROIs left, or more than one, then we abandon
							// this current ROI
							MainDisplayFrame.this.setInteractionActive(false);

							MainDisplayFrame.this.currentROI = null;
						}
						else
						{ // an ROI has been modified, make it editable below
							if (newROIs.size() == 1)
							{
								newROIs.get(0).setState(MainDisplayFrame.this.currentROI.getState());
								MainDisplayFrame.this.currentROI = newROIs.get(0);
							}
						}
						Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
						if (dirtyRect != null)
						{
							MainDisplayFrame.this.displayPanel.getImageCanvas().repaint(dirtyRect);
						}
					  }
					  break;

					// The release fixes the line end at the release point. The finally block ends
					// the interaction and clears currentROI whether or not the line was created.
					case CLICK_DRAG:
						// we are creating a line - on mouse release, use current position to define line
						try
						{
							MainDisplayFrame.this.imageDisplay.defineLineROI(MainDisplayFrame.this,
															MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
															evt.getPoint(),
															MainDisplayFrame.this.mainFrame.getDrawingOptions(),
															true);
						}
						catch (ROIException e)
						{
							MainDisplayFrame.this.showError("could not create Line ROI: " + e.getMessage());
							MainDisplayFrame.this.showStatus("could not create Line ROI: " + e.getMessage());
						}
						catch (OutOfSliceException e)
						{
							MainDisplayFrame.this.showError("Line ROI not created: " + e.getMessage());
							MainDisplayFrame.this.showStatus("Line ROI not created: " + e.getMessage());
						}
						finally
						{
							MainDisplayFrame.this.setInteractionActive(false);

							MainDisplayFrame.this.currentROI = null;
						}
						break;

					default:
						break;
				}
			}
			else
			{ // we are not creating a ROI - we must be editing an existing one or more ROIs
				java.util.List<ROI> selectedROIs = MainDisplayFrame.this.imageDisplay.getSelectedROIs();
				// An edit is committed only if a handle was grabbed on press and the release point
				// differs from the press point. A press and release at the same pixel changes no
				// ROI.
				if (MainDisplayFrame.this.selectedHandle != null &&
					selectedROIs != null &&
					!MainDisplayFrame.this.mousePoint.equals(evt.getPoint()))
				{
					try
					{
						MainDisplayFrame.this.busyCursors();
						// an ROI or ROIs have been moved or modified
						// save the current state for the undo buffer
						java.util.List<ROI> undoROIs = new LinkedList<>();
						// Clones for undo are taken before anything is committed. Any ROI not in
						// EDIT_OUTLINE is set back to EDITABLE, because mouseDragged puts every
						// selected ROI into SELECTED.
						for (ROI roi : selectedROIs)
						{
							undoROIs.add((ROI)roi.clone());
							if (roi.getState() != ROIState.EDIT_OUTLINE)
							{
								// restore states to editable
								roi.setState(ROIState.EDITABLE);
							}
						}

						// moved a vertex from within an ROI undergoing Edit Outline
						if (MainDisplayFrame.this.selectedHandle instanceof VertexHandle &&
							selectedROIs.get(0).getState() == ROIState.EDIT_OUTLINE)
						{ // we moved a vertex from within an ROI
							MainDisplayFrame.this.imageDisplay.moveVertex(selectedROIs.get(0),
															MainDisplayFrame.this.selectedHandle,
															MainDisplayFrame.this.mainFrame.getDrawingOptions());
							MainDisplayFrame.this.mainFrame.addUndoAction(ROIAction.EDIT_OUTLINE,
														  undoROIs, selectedROIs);
							MainDisplayFrame.this.imageDisplay.drawROIs(MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics());
							MainDisplayFrame.this.showStatus("point shifted; Shift-click to delete; Ctrl-click to insert");
						}
						// holding down Shift and rotating a single rotatable ROI
						else
						{
							// Shift at release decides between rotating and moving, as it does in
							// mouseDragged. Theta is in radians and is shown in degrees, so π/2
							// displays as 90.0000.
							boolean rotate = evt.isShiftDown();
							ROI singleROI = selectedROIs.get(0);
							if (selectedROIs.size() == 1 &&
								singleROI instanceof RotatableROI && rotate)
							{
								RotatableROI rotROI = (RotatableROI)singleROI;

								if (MainDisplayFrame.this.imageDisplay.finishRotation(rotROI))
								{
									MainDisplayFrame.this.mainFrame.addUndoAction(ROIAction.ROTATE,
																  undoROIs, selectedROIs);
									MainDisplayFrame.this.showStatus("ROI rotated; theta = " +
										LocaleIndependentFormats.fourDPFormat.format(rotROI.getTheta() *
										180.0/Math.PI) + " degrees");
								}
								else
								{ // rotation was cancelled
									MainDisplayFrame.this.imageDisplay.clearOverlay(MainDisplayFrame.this.displayPanel.getImageCanvas().
										getGraphics());
									MainDisplayFrame.this.showStatus("ROI rotation cancelled");
								}
							}
							else
							{
								// holding down plain mouse button move and possibly corner resize
								if (MainDisplayFrame.this.imageDisplay.finishMove(selectedROIs))
								{
									MainDisplayFrame.this.mainFrame.addUndoAction(ROIAction.MOVE,
																  undoROIs, selectedROIs);

									if (selectedROIs.size() == 1)
									{
										MainDisplayFrame.this.showStatus("ROI moved");
									}
									else
									{
										MainDisplayFrame.this.showStatus("ROIs moved");
									}
								}
								else
								{ // move was cancelled
									MainDisplayFrame.this.resetROIs(); // set back to original state
									MainDisplayFrame.this.imageDisplay.clearOverlay(MainDisplayFrame.this.displayPanel.getImageCanvas().
										getGraphics());
									MainDisplayFrame.this.showStatus("cancelled");
								}
							}
						}

						// The linked frames are refreshed only when a single ROI is selected. With
						// several selected they keep whatever they last received.
						if (selectedROIs.size() == 1)
						{
							if (MainDisplayFrame.this.fitterFrame != null)
							{ // update the fitter ROI
								MainDisplayFrame.this.fitterFrame.setROI(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.perfusionPanel != null)
							{
								MainDisplayFrame.this.perfusionPanel.showResponse(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.perfusionResults != null)
							{
								MainDisplayFrame.this.perfusionResults.showResponse(selectedROIs.get(0));
							}
							if (MainDisplayFrame.this.registerPanel != null)
							{
								MainDisplayFrame.this.registerPanel.showResponse(selectedROIs.get(0));
							}
						}

						// this sets the handle locations again
						MainDisplayFrame.this.imageDisplay.resetHandles();
						Rectangle dirtyRect = MainDisplayFrame.this.imageDisplay.getDirtyRegion();
						if (dirtyRect != null)
						{
							MainDisplayFrame.this.displayPanel.getImageCanvas().repaint(dirtyRect);
						}
					}
					finally
					{
						// The grabbed handle is always released and the stats, profile and display
						// are always refreshed, even if committing the edit threw.
						MainDisplayFrame.this.selectedHandle = null;
						MainDisplayFrame.this.updateROIStats();
						MainDisplayFrame.this.updateIntensityProfile();
						MainDisplayFrame.this.updateROIDisplay();
						MainDisplayFrame.this.readyCursors();
					}
				}
			}
		}

		@Override
		public void mouseEntered(final MouseEvent evt)
		{
		}

		@Override
		public void mouseExited(final MouseEvent evt)
		{
			// When the mouse leaves the canvas, a running contour worker is cancelled and awaited,
			// and its overlay is cleared. Interruption and execution errors are dropped silently.
			if (MainDisplayFrame.this.contourWorker != null &&
				!MainDisplayFrame.this.contourWorker.isDone())
			{
				MainDisplayFrame.this.contourWorker.doCancel();
				try
				{
					// wait for contour worker or cancellation
					MainDisplayFrame.this.contourWorker.get();
				}
				catch (InterruptedException ignored)
				{
				}
				catch (ExecutionException ignored)
				{
				}
				catch (CancellationException ignored)
				{
					MainDisplayFrame.this.showStatus("cancelled");
				}
				MainDisplayFrame.this.imageDisplay.clearOverlay(MainDisplayFrame.this.getDisplayPanel().getImageCanvas().
					getGraphics());
			}
		}

	} // end ImageMouseListener inner class


	/**
	 * A MouseDragListener class which listens for mouse motions.
	 */
	private final class MouseDragListener implements MouseMotionListener
	{
		@Override
		public void mouseDragged(final MouseEvent evt)
		{
			if (MainDisplayFrame.this.imageDisplay == null ||  // just a sanity check
				(evt.getModifiers() & InputEvent.BUTTON1_MASK) != InputEvent.BUTTON1_MASK)
			{ // we only react to button 1
				return;
			}

			// remember the selected ROIs
			java.util.List<ROI> selectedROIs = MainDisplayFrame.this.imageDisplay.getSelectedROIs();

			// While an ROI is being created, drag events erase along the path, extend the outline,
			// or move the line end without fixing it.
			if (MainDisplayFrame.this.creatingROI)
			{ // we are creating an ROI
				Integer sliceNumber = MainDisplayFrame.this.imageDisplay.getSelectedSlice();
				if (sliceNumber != null)
				{ // click was in a valid slice - define the ROI
					try
					{
						switch (MainDisplayFrame.this.interactionType)
						{
							case ERASE:
								MainDisplayFrame.this.imageDisplay.eraseAt(
										MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																		 evt.getPoint(),
																		 MainDisplayFrame.this.mainFrame.getEraser());
								break;

							case CLICK_OUTLINE:
								MainDisplayFrame.this.imageDisplay.defineOutlineROI(MainDisplayFrame.this.roiClass,
																MainDisplayFrame.this,
																MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																evt.getPoint(),
																(evt.getModifiers() & InputEvent.SHIFT_MASK) != 0, // shift-click?
																MainDisplayFrame.this.mainFrame.getDrawingOptions());
								break;

							case CLICK_DRAG:
								try
								{
									MainDisplayFrame.this.imageDisplay.defineLineROI(MainDisplayFrame.this,
																	MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
																	evt.getPoint(),
																	MainDisplayFrame.this.mainFrame.getDrawingOptions(),
																	false);
								}
								catch (ROIException e)
								{
									// cancel the interaction
									MainDisplayFrame.this.setInteractionActive(false);
									// If a line update fails, the interaction is cancelled and
									// roiClass is cleared.
									MainDisplayFrame.this.roiClass = null;
								}
								break;

							default:
								break;
						}
					}
					catch (OutOfSliceException e)
					{
						MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
					}
				}
				else
				{
					MainDisplayFrame.this.showStatus("click inside the selected slice; Esc to cancel");
				}
			}
			else if (MainDisplayFrame.this.selectedHandle != null &&
					 selectedROIs != null)
			{ // the user is dragging a handle of a single ROI or ROIs
				// Dragging a vertex handle moves one vertex of the first selected ROI only.
				if (MainDisplayFrame.this.selectedHandle instanceof VertexHandle)
				{
					MainDisplayFrame.this.imageDisplay.dragVertex(MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
											  evt.getPoint(),
											  selectedROIs.get(0), // the only selected ROI
											  MainDisplayFrame.this.selectedHandle);
				}
				else
				{
					// all selected ROI handles are released for moving
					for (ROI roi : selectedROIs)
					{
						// Every selected ROI goes to SELECTED for the duration of the drag.
						// mouseReleased restores EDITABLE to any ROI that is not in EDIT_OUTLINE.
						roi.setState(ROIState.SELECTED);
					}

					int n = selectedROIs.size();
					ROI singleROI = selectedROIs.get(0);
					boolean rotate = evt.isShiftDown();
					// Rotation needs Shift and exactly one selected RotatableROI. Otherwise all
					// the selected ROIs move together with the grabbed handle.
					if (n == 1 && singleROI instanceof RotatableROI && rotate)
					{
						double theta = MainDisplayFrame.this.imageDisplay.dragRotation(MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
							evt.getPoint(), (RotatableROI)selectedROIs.get(0),
							MainDisplayFrame.this.selectedHandle);
						MainDisplayFrame.this.showStatus("rotating ROI: theta = " +
							LocaleIndependentFormats.fourDPFormat.format(theta *
								180.0/Math.PI) + " degrees");
					}
					else
					{
						MainDisplayFrame.this.imageDisplay.dragROIs(MainDisplayFrame.this.displayPanel.getImageCanvas().getGraphics(),
												  evt.getPoint(),
												  selectedROIs, // currently selected ROIs
												  MainDisplayFrame.this.selectedHandle,
												  MainDisplayFrame.this.mainFrame.getDrawingOptions());
						if (n == 1)
						{
							MainDisplayFrame.this.showStatus("moving ROI");
						}
						else
						{
							MainDisplayFrame.this.showStatus("moving ROIs");
						}
					}
				}
			}
			else if (MainDisplayFrame.this.cursorPainter != null)
			{ // user is dragging the mouse in Orthogonal Mode
				MainDisplayFrame.this.imageDisplay.updateCursor(evt.getPoint(),
										  MainDisplayFrame.this.displayPanel.getImageCanvas(),
										  MainDisplayFrame.this.cursorPainter);
			} // end of Orthogonal Mode
		}

		@Override
		public void mouseMoved(final MouseEvent evt)
		{
			// Mouse motion matters only while an ROI is being created, and then only for
			// contouring in CLICK mode.
			if (MainDisplayFrame.this.imageDisplay == null ||
				!MainDisplayFrame.this.creatingROI)
			{ // just a sanity check - ignore if we're not creating an ROI
				return;
			}

			switch (MainDisplayFrame.this.interactionType)
			{
				case CLICK:
					if (MainDisplayFrame.this.roiClass == ContourROI.class)
					{ // contouring - update the preview as the mouse moves
						previewContour();
					}
					break;

				default:
					break;
			}
		}
	} // end MouseDragListener inner class

	/**
	 * Generates a contour from the current contour starting position, and plot the contour preview.
	 */
	private void previewContour()
	{
		try
		{
			// get the current slice number
			Integer sliceNumber = imageDisplay.getSelectedSlice();
			// Nothing is done without a selected slice or a cursor position.
			if (sliceNumber == null || cursorPoint == null)
			{ // just a sanity check
				return;
			}

			// do contour worker cancellation
			if (contourWorker != null &&
				!contourWorker.isDone())
			{
				contourWorker.doCancel();
				try
				{
					// wait for contour worker or cancellation
					contourWorker.get();
				}
				catch (InterruptedException ignored)
				{
					showStatus("interrupted");
				}
				catch (CancellationException ignored)
				{
					showStatus("cancelled");
				}
				catch (ExecutionException e)
				{
					showStatus(e.getMessage());
				}
			}

			// update the contour worker which will generate a preview contour
			Point2D.Double ipp = imageDisplay.toPixelCoordinates(cursorPoint,
															 sliceNumber);
			// With the preview turned off, a running worker is still cancelled but no new one is
			// started.
			if (mainFrame.isPreviewShown())
			{ // we are showing the preview
				contourWorker = new ContourWorker(ipp,
																	  mainFrame.isContour2D(),
															false,
															imageDisplay.getPix(),
															imageDisplay.getPixelDataType(),
															pixelDataMode,
															imageDisplay.getNCols(),
															imageDisplay.getNRows(),
															sliceNumber,
															imageDisplay.getPixelXSize(),
							 								imageDisplay.getPixelYSize(),
															mainFrame.getROIProperties(),
															this,
															true);
				contourWorker.execute();
				showStatus("generating contour preview ...");
			}
		}
		catch (OutOfSliceException ignored)
		{
			// cursor was outside the image plane
			showStatus("click inside the selected slice; Esc to cancel");
		}
	}

}

package com.velsavia.apps.jim;
import com.velsavia.apps.fuzzy.FuzzyConnectorFrame;
import com.velsavia.apps.fuzzy.FuzzyConnectorWorker;
import com.velsavia.image.InvalidSliceException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ContourROI;
import com.velsavia.multisliceimage.roi.ContourWorker;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.InteractionType;
import com.velsavia.multisliceimage.roi.IrregularROI;
import com.velsavia.multisliceimage.roi.Marker;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.RotatableROI;
import com.velsavia.util.Beep;
import com.velsavia.util.InvalidArgumentException;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;

/**
 * Image display frame that accepts ROIs and drives ROI creation and editing from the keyboard.
 * Most ROI keys need roiDisplay set and the ROI toolkit frame (mainFrame) to be visible.
 */
class MainDisplayFrame extends BaseViewerFrame implements CanAddROIToFrame
{
	private static final Cursor busyCursor;
	ROIToolkitFrame mainFrame = null;
	FuzzyConnectorFrame fuzzyConnectionsFrame = null;
	private ROI currentROI = null;
	/**
	 * Which kind of interaction is running. It only matters while isInteractionActive() is true,
	 * because stale values are not cleared.
	 */
	private InteractionType interactionType;
	/**
	 * True only while Shift is held during a CLICK_OUTLINE interaction. keyPressed sets it and
	 * keyReleased clears it.
	 */
	private boolean cancelPending = false;
	/**
	 * The handle being dragged. If Shift is released while it is set and a single RotatableROI is
	 * selected, the rotation is cancelled.
	 */
	private Handle selectedHandle = null;

	/** Listener for button events. */
	private final class RefreshListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent event)
		{
			if (MainDisplayFrame.this.roiDisplay != null)
				MainDisplayFrame.this.refresh();
		} // actionPerformed()
	} // RefreshListener inner class


	/**
	 * Set the zoom.
	 * @param zoomFactor the zoom factor.
	 * @param interactive true if the zoom is being set by interactively dragging a bar on the command panel.
	 */
	@Override
	void setZoom(final float zoomFactor,
					 final boolean interactive)
	{
		super.setZoom(zoomFactor, interactive);
		// The busy cursor is shown only for interactive zoom. The finally block restores the
		// cursors even if the repaint throws.
		if (interactive)
		{
			try
			{
				this.busyCursors(); // repaint the cursors in a busy state as it might take a while to repaint the images
				MainDisplayFrame.this.imageDisplay.getDisplayComponent().repaint();
			}
			finally
			{
				this.readyCursors(); // let the user have their cursor back
			}
		}
	} // setZoom()


	/**
	 * Refresh the display.
	 * This will also update the slice data in the {@link RoiDisplay},
	 * so that slice indices are correct.
	 * To be called from the event thread.
	 */
	void refresh()
  {
		// Does nothing until an ROI display exists. RefreshListener makes the same check before
		// calling this.
		if (this.roiDisplay != null)
		{
			try
			{
				this.busyCursors();
				// Slice data is updated before the ROIs so that ROI slice indices refer to the
				// current slices.
				this.roiDisplay.updateSliceData(); // update the slice data
				this.roiDisplay.updateROIs();
				this.updateControls();
				this.imageDisplay.getDisplayComponent().repaint();
			}
			finally
			{
				this.readyCursors();
			}
		}
  } // refresh() method


  /**
	 * Trap key presses on the image frame, and handle them.
	 *
	 * <pre>
	 table 1 = key presses for keys with no modifiers
	 =================================================
	 page up/page down - scroll up or down through the currently selected temporal sequence
	 home/end - scroll along to the beginning or the end of the currently selected temporal sequence
	 delete - delete all selected ROIs
	 0-8 = set the colour of the selected ROIs
	 a = refresh data
	 c = make new contour (either draw a new contour, or make a preview contour if the preview contours flag is set
	 f = perform fuzzy connectedness recruitment around the mouse position
	 i = make new irregular ROI
	 m/t = make a new marker/text (type text in and then press <cr>)
	 p/shift-p = scroll back through the temporal sequence
	 n/shift-n = scroll forward through the temporal sequence
	 shift-comma/shift-period, &lt; and &gt; = nudge the selected ROIs

	 table 2 = key presses for keys with control modifier
	 =====================================================
	 control-a - select all
	 control-c - copy
	 control-d - dilate selected ROIs
	 control-e - erode selected ROIs
	 control-o - start an outline edit
	 control-s - save ROIs to a file
	 control-t - smooth selected ROIs
	 control-v - paste
	 control-x - cut
	 control-z - undo
	 </pre>
	 */
	private final class KeyHandler implements KeyListener
	{
		public void keyTyped(final KeyEvent e)
		{
			if (e.getComponent() instanceof JTextComponent || e.getComponent() instanceof JMenuItem)
				return; // don't trap shortcut keys for menu items

			if (e.isControlDown())
				return; // trap control key shortcuts elsewhere

			// While typing text, every character (including Enter and Esc as typed characters)
			// goes to addText. A null position means "continue the current text". A non-null
			// result means the text was finished and added, so the interaction ends.
			if (MainDisplayFrame.this.isInteractionActive() &&
					MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_TYPE))
			{
				MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; Esc to cancel");
				// not first character : continue with anything already typed
				try
				{
					// No position is given here because the anchor point was fixed when 't'
					// started the text.
					ROI newText = MainDisplayFrame.this.roiDisplay.addText(
						 MainDisplayFrame.this, MainDisplayFrame.this.imageDisplay.getDisplayComponent().getGraphics(), null,
							false, Character.valueOf(e.getKeyChar()));
					if (newText != null)
					{
						MainDisplayFrame.this.cancelInteraction();
						MainDisplayFrame.this.showStatus("text added");
					}
				}
				catch (ROIException startTextROIE)
				{
					MainDisplayFrame.this.cancelInteraction();
					MainDisplayFrame.this.showStatus("text creation failed: " + startTextROIE.getMessage());
				}
				catch (InvalidSliceException e1)
				{
					MainDisplayFrame.this.cancelInteraction();
					MainDisplayFrame.this.showStatus("text creation failed: " + e1.getMessage());
				}
			}
			else if (!MainDisplayFrame.this.isInteractionActive())
			{
				switch (e.getKeyChar())
				{
					case 'a':
					case 'A':
						MainDisplayFrame.this.refresh();
						break;

					case 'c':
					case 'C':
						if (MainDisplayFrame.this.roiDisplay == null ||
								MainDisplayFrame.this.mainFrame == null ||
								!MainDisplayFrame.this.mainFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						// With preview contours on, only a selected slice is needed, not the mouse
						// position. The preview replaces the ContourWorker path below.
						if (MainDisplayFrame.this.mainFrame.isPreviewContoursOn())
						{
							if (MainDisplayFrame.this.roiDisplay.hasSelectedSlice())
							{
								MainDisplayFrame.this.startInteractiveRoi(ContourROI.class);
								MainDisplayFrame.this.previewContour();
							}
							else
							{
								com.velsavia.util.Beep.boop();
								MainDisplayFrame.this.showStatus("no image slice selected");
							}
							break;
						}
						// selectedSlice is null when the mouse is not over a slice. Contour, fuzzy
						// and marker/text keys all seed from the mouse position, so they all need
						// it.
						if (MainDisplayFrame.this.selectedSlice == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						Integer selectedSliceIndex = MainDisplayFrame.this.roiDisplay.getSelectedSliceIndex();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.roiDisplay.toPixelCoordinates(
								 MainDisplayFrame.this.selectedSlice, selectedSliceIndex);
							// The contour is traced by the worker and handed back through this
							// frame. The status line only reports that it has started.
							new ContourWorker(startPoint,
																				MainDisplayFrame.this.mainFrame.isEdgeDetectionOn(),
																				MainDisplayFrame.this.mainFrame.isPropagate3DOn(),
																				MainDisplayFrame.this.roiDisplay.getPix(),
																				MainDisplayFrame.this.roiDisplay.getPixelDataType(),
																				MainDisplayFrame.this.complexMode,
																				MainDisplayFrame.this.roiDisplay.getNCols(),
																				MainDisplayFrame.this.roiDisplay.getNRows(),
																				selectedSliceIndex,
																				MainDisplayFrame.this.roiDisplay.getPixelXSize(),
																				MainDisplayFrame.this.roiDisplay.getPixelYSize(),
																				MainDisplayFrame.this.mainFrame.getROIMode(),
                                        MainDisplayFrame.this,
                                        false).execute();
							MainDisplayFrame.this.showStatus("contouring started ...");
						}
						catch (InvalidSliceException iSRID)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showError(iSRID.getMessage());
							MainDisplayFrame.this.showStatus(iSRID.getMessage());
						}
						break;

					case 'f':
					case 'F':
						if (MainDisplayFrame.this.roiDisplay == null ||
								MainDisplayFrame.this.mainFrame == null ||
								!MainDisplayFrame.this.mainFrame.isVisible() ||
								MainDisplayFrame.this.fuzzyConnectionsFrame == null ||
								!MainDisplayFrame.this.fuzzyConnectionsFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.selectedSlice == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						selectedSliceIndex = MainDisplayFrame.this.roiDisplay.getSelectedSliceIndex();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.roiDisplay.toPixelCoordinates(
								 MainDisplayFrame.this.selectedSlice, selectedSliceIndex);
							// Used when the image has no slice thickness set, so 3-D connection
							// still has a z spacing.
							float zSize = 1.0f;
							try
							{
								zSize = MainDisplayFrame.this.roiDisplay.getPixelZSize();
							}
							catch (ParameterNotSetException ignored)
							{
								// use a default value in this case
							}
							// The seed marker is not pixel-snapped and is created NORMAL rather
							// than EDITABLE. It is only an input to the worker and is never added
							// to the display.
							final Marker m = (Marker) Marker.getInstance(startPoint, false,
																					MainDisplayFrame.this.roiDisplay.getNCols(),
																					MainDisplayFrame.this.roiDisplay.getNRows(),
																					MainDisplayFrame.this.roiDisplay.getPixelXSize(),
																					MainDisplayFrame.this.roiDisplay.getPixelYSize(),
																					MainDisplayFrame.this.mainFrame.getROIMode(),
																					ROIState.NORMAL);
							// Sets the seed's slice so recruitment starts on the selected slice,
							// not slice 0.
							m.setSlice(selectedSliceIndex);
							List<ROI> rois = new LinkedList<ROI>();
							rois.add(m);

							try
							{
								FuzzyConnectorWorker fcw = new FuzzyConnectorWorker(rois,
																																							 MainDisplayFrame.this.roiDisplay.getPix(),
																																							 MainDisplayFrame.this.roiDisplay.getPixelDataType(),
																																							 MainDisplayFrame.this.roiDisplay.getNCols(),
																																							 MainDisplayFrame.this.roiDisplay.getNRows(),
																																							 MainDisplayFrame.this.roiDisplay.getTotalNSlices(),
																																							 MainDisplayFrame.this.roiDisplay.getPixelXSize(),
																																							 MainDisplayFrame.this.roiDisplay.getPixelYSize(),
																																							 zSize,
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.getFuzzyThreshold(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isConnect3D(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.getInputSpecs(),
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isFillHoles(),
																																							 false,
																																							 MainDisplayFrame.this.fuzzyConnectionsFrame.isWriteVRML(),
                                                                               MainDisplayFrame.this.fuzzyConnectionsFrame,
                                                                               MainDisplayFrame.this);
	              MainDisplayFrame.this.showStatus("fuzzy connection started ...");
								fcw.execute();
							}
							catch (InvalidArgumentException iAEx)
							{
								com.velsavia.util.Beep.boop();
								MainDisplayFrame.this.showError(iAEx.getMessage());
								MainDisplayFrame.this.showStatus(iAEx.getMessage());
								// Leaves the switch directly. The effect is the same as reaching
								// the break after the outer catches.
								break;
							}
						}
						catch (InvalidSliceException iSRID)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(iSRID.getMessage());
						}
						catch (ROIException iaE)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(iaE.getMessage());
						}
						break;

					case 'i':
					case 'I':
						if (MainDisplayFrame.this.roiDisplay == null ||
								MainDisplayFrame.this.mainFrame == null ||
								!MainDisplayFrame.this.mainFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.roiDisplay.getSelectedSliceIndex() == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						// The interaction is marked active and currentROI is cleared before the
						// new irregular ROI is started, so later events build a new ROI rather
						// than extending an old one.
						MainDisplayFrame.this.setInteractionActive(true);
						MainDisplayFrame.this.currentROI = null;
						MainDisplayFrame.this.startInteractiveRoi(IrregularROI.class);
						break;

					case 'm':
					case 'M':
					case 't':
					case 'T':
						if (MainDisplayFrame.this.roiDisplay == null ||
								MainDisplayFrame.this.mainFrame == null ||
								!MainDisplayFrame.this.mainFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						if (MainDisplayFrame.this.selectedSlice == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("move mouse inside selected slice");
							break; // nothing to do
						}
						selectedSliceIndex = MainDisplayFrame.this.roiDisplay.getSelectedSliceIndex();
						if (selectedSliceIndex == null)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("no image slice selected");
							break; // nothing to do
						}
						try
						{
							Point2D.Double startPoint = MainDisplayFrame.this.roiDisplay.toPixelCoordinates(
								 MainDisplayFrame.this.selectedSlice, selectedSliceIndex);
							// don't use pixel snap for text
							if ((e.getKeyChar() == 't') || (e.getKeyChar() == 'T'))
							{
								MainDisplayFrame.this.interactionType = InteractionType.CLICK_TYPE;
								MainDisplayFrame.this.setInteractionActive(true);
								try
								{
									MainDisplayFrame.this.showStatus("type text - press <Enter> to finish; " +
																							"Esc to cancel");
									// Focus goes to the display component so the characters typed
									// next are delivered as key events.
									MainDisplayFrame.this.imageDisplay.getDisplayComponent().requestFocus();
									MainDisplayFrame.this.clearStatus();
									MainDisplayFrame.this.roiDisplay.addText(MainDisplayFrame.this,
										 MainDisplayFrame.this.imageDisplay.getDisplayComponent().getGraphics(),
										 MainDisplayFrame.this.selectedSlice, false, null);
								}
								catch (ROIException startTextROIE)
								{
									MainDisplayFrame.this.cancelInteraction();
									MainDisplayFrame.this.showStatus("text creation failed: " +
																							startTextROIE.getMessage());
								}
								catch (InvalidSliceException e1)
								{
									MainDisplayFrame.this.cancelInteraction();
									MainDisplayFrame.this.showStatus("text creation failed: " + e1.getMessage());
								}
								break;  // leaves interaction active
							}
							else if ((e.getKeyChar() == 'm') || (e.getKeyChar() == 'M'))
							{
								// Unlike the fuzzy seed, a user marker honours the pixel-snap
								// setting and is created EDITABLE.
								MainDisplayFrame.this.addROI(Marker.getInstance(startPoint,
																														 MainDisplayFrame.this.mainFrame.isPixelSnapOn(),
																														 MainDisplayFrame.this.roiDisplay.getNCols(),
																														 MainDisplayFrame.this.roiDisplay.getNRows(),
																														 MainDisplayFrame.this.roiDisplay.getPixelXSize(),
																														 MainDisplayFrame.this.roiDisplay.getPixelYSize(),
																														 MainDisplayFrame.this.mainFrame.getROIMode(),
																														 ROIState.EDITABLE));
							}
						}
						catch (InvalidSliceException iSRID)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(iSRID.getMessage());
						}
						catch (ROIException iaE)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus(iaE.getMessage());
						}
						break;

					// Lower-case p/n step one slice. Upper-case P/N step by the display's slice
					// step. Arguments to setSliceIndex are offsets from the current slice.
					case 'p':
						MainDisplayFrame.this.setSliceIndex(-1);
						break;
					case 'P':
						if (MainDisplayFrame.this.roiDisplay != null)
							MainDisplayFrame.this.setSliceIndex(-MainDisplayFrame.this.roiDisplay.getSliceStep());
						break;
					case 'n':
						MainDisplayFrame.this.setSliceIndex(1);
						break;
					case 'N':
						if (MainDisplayFrame.this.roiDisplay != null)
							MainDisplayFrame.this.setSliceIndex(MainDisplayFrame.this.roiDisplay.getSliceStep());
						break;
					case '0':
					case '1':
					case '2':
					case '3':
					case '4':
					case '5':
					case '6':
					case '7':
					case '8':
						if (MainDisplayFrame.this.roiDisplay == null ||
								MainDisplayFrame.this.mainFrame == null ||
								!MainDisplayFrame.this.mainFrame.isVisible())
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}

						List<ROI> rois = MainDisplayFrame.this.roiDisplay.getSelectedROIs();
						if (rois == null || rois.size() <= 0)
						{
							com.velsavia.util.Beep.boop();
							MainDisplayFrame.this.showStatus("invalid action");
							break;
						}
						for (ROI roi : rois)
							roi.setUserColour((byte)(e.getKeyChar() - '0'));
						// The ROIs are marked changed before getUpdateRect is read, and only that
						// rectangle is repainted. A null rectangle means nothing is repainted.
						MainDisplayFrame.this.roiDisplay.roisChanged();
						Rectangle updateRect = MainDisplayFrame.this.roiDisplay.getUpdateRect();
						if (updateRect != null)
							MainDisplayFrame.this.imageDisplay.getDisplayComponent().repaint(updateRect);
						break;
				}
				// Runs after every typed key when no interaction is active, including keys no case
				// handles.
				MainDisplayFrame.this.updateAfterKey();
			}
			else
			{
				// in the middle of an interaction: ignore the key
				com.velsavia.util.Beep.boop();
				MainDisplayFrame.this.showStatus("invalid key pressed during interaction; Esc to cancel interaction");
			}
		} // keyTyped()


		/**
		 * Handle key press events.
		 *
		 * @param e a KeyEvent
		 */
		public void keyPressed(final KeyEvent e)
		{
			boolean shiftDown = e.isShiftDown();
			int keyCode = e.getKeyCode();

			// Holding Shift during an outline interaction shows the busy cursor and flags a
			// pending cancel. Releasing Shift undoes both.
			if (keyCode == KeyEvent.VK_SHIFT)
			{
				if (MainDisplayFrame.this.isInteractionActive() &&
						MainDisplayFrame.this.interactionType == InteractionType.CLICK_OUTLINE)
				{
					MainDisplayFrame.this.setCursor(busyCursor);
					MainDisplayFrame.this.cancelPending = true;
				}
			}
			else if (MainDisplayFrame.this.isInteractionActive() && keyCode == KeyEvent.VK_ESCAPE)
			{
				MainDisplayFrame.this.cancelInteraction();
			}
			else if (!MainDisplayFrame.this.isInteractionActive() ||
					MainDisplayFrame.this.interactionType != InteractionType.CLICK_TYPE)
			{
				if (!MainDisplayFrame.this.isInteractionActive())
				{
					switch (keyCode)
					{
						case KeyEvent.VK_PAGE_UP:
							MainDisplayFrame.this.setSliceIndex(-1);
							break;

						case KeyEvent.VK_PAGE_DOWN:
							MainDisplayFrame.this.setSliceIndex(1);
							break;

						// Offset to the last slice. For example, with 20 slices and current slice
						// 5, the offset is 20 - 5 - 1 = 14, which lands on slice 19.
						case KeyEvent.VK_END:
							if (MainDisplayFrame.this.roiDisplay != null)
								MainDisplayFrame.this.setSliceIndex(MainDisplayFrame.this.roiDisplay.getTotalNSlices() -
																										MainDisplayFrame.this.roiDisplay.getCurrentSlice() - 1);
							break;

						// Offset back to slice 0. For example, current slice 5 gives -5.
						case KeyEvent.VK_HOME:
							if (MainDisplayFrame.this.roiDisplay != null)
								MainDisplayFrame.this.setSliceIndex(-MainDisplayFrame.this.roiDisplay.getCurrentSlice());
							break;

						// Arrow keys are passed on as key codes. changeSlice decides what each
						// direction does.
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_UP:
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_DOWN:
							MainDisplayFrame.this.changeSlice(e.getKeyCode());
							break;

						// Shift-comma and shift-period nudge the selected ROIs on keyboards where
						// '<' and '>' share those keys. Layouts that report '<' or '>' with no key
						// code are handled under VK_UNDEFINED below.
						case KeyEvent.VK_COMMA:
							if (shiftDown &&
									MainDisplayFrame.this.mainFrame != null && MainDisplayFrame.this.mainFrame.isVisible())
								MainDisplayFrame.this.nudgeROIs(-1);
							break;

						case KeyEvent.VK_PERIOD:
							if (shiftDown &&
									MainDisplayFrame.this.mainFrame != null && MainDisplayFrame.this.mainFrame.isVisible())
								MainDisplayFrame.this.nudgeROIs(1);
							break;

						default:
							if (MainDisplayFrame.this.mainFrame != null && MainDisplayFrame.this.mainFrame.isVisible())
							{
								// Control shortcuts are handled here on key press, because
								// keyTyped returns early whenever Control is down.
								if (e.isControlDown())
								{
									switch (e.getKeyCode())
									{
										case KeyEvent.VK_S:
											MainDisplayFrame.this.mainFrame.saveROIs();
											break;
										case KeyEvent.VK_A:
											MainDisplayFrame.this.selectAllROIs();
											break;
										case KeyEvent.VK_C:
											MainDisplayFrame.this.copyROIs();
											break;
										case KeyEvent.VK_X:
											MainDisplayFrame.this.cutROIs();
											break;
										case KeyEvent.VK_V:
											MainDisplayFrame.this.pasteROIs2();
											break;
										case KeyEvent.VK_Z:
											MainDisplayFrame.this.mainFrame.undo();
											break;
										case KeyEvent.VK_E:
											MainDisplayFrame.this.applyMorphology(MorphOperation.ERODE);
											break;
										case KeyEvent.VK_D:
											MainDisplayFrame.this.applyMorphology(MorphOperation.DILATE);
											break;
										case KeyEvent.VK_O:
											MainDisplayFrame.this.startOutlineEdit();
											break;
										case KeyEvent.VK_T:
											MainDisplayFrame.this.editROIs("Smooth Outline");
											break;
									}
								}
								else
								{
									switch (keyCode)
									{
										// Characters with no virtual key code arrive as
										// VK_UNDEFINED, so they are matched on the character
										// instead.
										case KeyEvent.VK_UNDEFINED:
											switch (e.getKeyChar())
											{
												case '>':
													MainDisplayFrame.this.nudgeROIs(1);
													break;
												case '<':
													MainDisplayFrame.this.nudgeROIs(-1);
													break;
											}
											break;
										case KeyEvent.VK_DELETE:
											MainDisplayFrame.this.deleteROIs();
											break;
									}
								}
							}
							break;
					}
				}
				else
				{
					com.velsavia.util.Beep.boop();
					MainDisplayFrame.this.showStatus("invalid key pressed during interaction; Esc to cancel interaction");
				}
			}
			// Runs for every key press, including Shift, Escape and keys pressed during an
			// interaction.
			MainDisplayFrame.this.updateAfterKey();
		} // keyPressed() method


		/** Handle key up events.
		 *
		 * @param e the event.
		 */
		public void keyReleased(final KeyEvent e)
		{
			switch (e.getKeyCode())
			{
				case KeyEvent.VK_SHIFT:
					if (MainDisplayFrame.this.isInteractionActive() &&
							MainDisplayFrame.this.interactionType.equals(InteractionType.CLICK_OUTLINE))
					{
						MainDisplayFrame.this.setCursor(Jim.crossHairCursor);
						MainDisplayFrame.this.cancelPending = false;
					}
					else if (MainDisplayFrame.this.selectedHandle != null)
					{
						// A rotation only continues while Shift is held. Releasing Shift with one
						// rotatable ROI selected rolls the edit back.
						List<ROI> sRois = MainDisplayFrame.this.roiDisplay.getSelectedROIs();
						if (sRois != null && sRois.size() == 1 && sRois.get(0) instanceof RotatableROI)
						{
							// cancel rotation
							MainDisplayFrame.this.roiDisplay.cancelEdit(
								 MainDisplayFrame.this.imageDisplay.getDisplayComponent().getGraphics());
							MainDisplayFrame.this.selectedHandle = null;
							MainDisplayFrame.this.showStatus("ROI rotation cancelled");
						}
					}
					break;
			}
		} // keyReleased() method

	} // KeyHandler inner class


	/** Deal with the File and ROI->Grow menu button presses. */
	private static final class MenuActionListener implements ActionListener
	{
		MainDisplayFrame frame;

		/**
		 * Create a new listener to deal with button presses.
		 *
		 * @param frame the MainDisplayFrame to which the button belongs.
		 */
		public MenuActionListener(final MainDisplayFrame frame)
		{
			this.frame = frame;
		} // constructor


		public void actionPerformed(final ActionEvent e)
		{
			final String command = e.getActionCommand();

			// Action commands are compared as exact strings, so they must match the menu item
			// commands character for character. Unmatched commands are only reported on standard
			// error.
			if (command.compareTo("Screen shot ...") == 0)
				this.frame.captureScreenShot();
			else if (command.compareTo("Goto Slice ...") == 0)
				this.frame.showLeastSquaresFitter();
			else if (command.compareTo("Ortho Views") == 0)
				this.frame.showOrthoViews();
			else
				System.err.println(command + " not implemented");
		} // actionPerformed method

	} // MenuActionListener class

} // MainDisplayFrame class

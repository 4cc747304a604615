package com.velsavia.apps.jim;

import com.velsavia.util.InvalidArgumentException;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.ComplexMode;
import com.velsavia.multisliceimage.Histogram;
import com.velsavia.multisliceimage.InvalidColourMappingException;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.roi.Handle;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.multisliceimage.roi.ROIState;
import com.velsavia.multisliceimage.roi.ROIStats;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * An image slice: this class encapsulates pixel data and an optional colour map or greyscale associated with it.
 */
abstract class ImageSlice implements Cloneable
{
	Object pixels;
	protected PixelDataType pixelType = null; 
	/** true if the displayed image is to be made transparent. */
	boolean transparent = false;
	/** an optional mask, may be null if there is no mask. */
	boolean[] mask = null;
	/** the window centre (for a one-grey-value-per-pixel display). */
	double windowCentre;
	/** the window width (for a one-grey-value-per-pixel display). */
	double windowWidth;
	/** true if the lookup table is to be inverted (for a one-grey-value-per-pixel display). */
	boolean invert = false;
	/** alpha used when building a transparent image. */
	float alpha = 1.0F;
	/** true if the background is to be made transparent. */
	boolean transparentBackground = false;

	/** true if the double-sized BufferedImage was the last to be used. */
	boolean doubleSize = false;
	/** the complex mode of the image, used for complex images. */
	ComplexMode complexMode = null;
	/** true if the cached image is out-of-date. */
	boolean dirty;
	/** the histogram object. */
	Histogram histogram = null;
	/** the percentile table. */
	Histogram percentileTable = null;
	/** the width of the image. */
	int width;
	/** the height of the image. */
	int height;
	/** the offset into the data array. */
	int offset;
	/** the colour mapping to apply. */
	ColourMapping colourMapping = null;
	/** the cached display image. */
	private BufferedImage cachedImage = null;
	/** the list of ROI objects for this ImageSlice. */
	List rois = null;
	/** the list of deleted ROI objects for this ImageSlice. */
	List deletedRois = null;
	/** contrast/brightness/gamma settings for this slice. */
	public float contrast = 1.0F, brightness = 0.0F, gamma = 0.0F;

	/** ROI overlay data. */
	private RoiOverlay overlay = null;
	/** Alpha value at or above which the image is fully opaque. */
	private static final float UNIT_ALPHA = 1.0F; 

	/**
	 * Factory method that creates subclasses of ImageSlice.
	 * @param pixels the pixel data as an Object, cast it appropriately before use.
	 * @param pixelType the type of the pixels.
	 * @param colourMapping the colour map to use.
	 * @param width the width of the image in pixels.
	 * @param height the height of the image in pixels.
	 * @param offset the offset in the pixels array at which this slice starts.
	 * @param complexMode which complex mode to use for an image read from complex data.
	 * @throws InvalidImageException if the image cannot be displayed.
	 */
	static ImageSlice create(final Object pixels,
							 final PixelDataType pixelType,
							 final ColourMapping colourMapping,
							 final int width,
							 final int height,
							 final int offset,
							 final ComplexMode complexMode)
	throws InvalidImageException
	{
		// This form always creates a slice that is not transparent.
		return create(pixels,
					  pixelType,
					  colourMapping,
					  width,
					  height,
					  offset,
					  false,
					  complexMode);
	}

	/**
	 * Factory method that creates subclasses of ImageSlice.
	 * @param pixels the pixel data as an Object, cast it appropriately before use.
	 * @param pixelType the type of the pixels.
	 * @param colourMapping the colour map to use.
	 * @param width the width of the image in pixels.
	 * @param height the height of the image in pixels.
	 * @param offset the offset in the pixels array at which this slice starts.
	 * @param transparent if true, the displayed image is made transparent.
	 * @param complexMode which complex mode to use for an image read from complex data.
	 * @throws InvalidImageException if the image cannot be displayed.
	 */
	static ImageSlice create(final Object pixels,
							 final PixelDataType pixelType,
							 final ColourMapping colourMapping,
							 final int width,
							 final int height,
							 final int offset,
							 final boolean transparent,
							 final ComplexMode complexMode)
	throws InvalidImageException
	{
		// The pixelType chooses both the subclass and the array type that pixels is cast to. An
		// array of the wrong type causes a ClassCastException here.
		switch (pixelType)
		{
		case BINARY:
			return new BinarySlice((boolean[])pixels,
								   colourMapping,
								   width,
								   height,
								   offset,
								   transparent);

		case UBYTE:
			return new UnsignedByteSlice((byte[])pixels,
										 colourMapping,
										 width,
										 height,
										 offset,
										 transparent);

		case BYTE:
			return new ByteSlice((byte[])pixels,
								 colourMapping,
								 width,
								 height,
								 offset,
								 transparent);

		// The colour pixel types take no colour mapping.
		case RGB_INTERLACED:
			return new RgbInterlacedSlice((byte[])pixels,
										  width,
										  height,
										  offset,
										  transparent);

		case RGB_BY_PLANE:
			return new RgbByPlaneSlice((byte[])pixels,
									   width,
									   height,
									   offset,
									   transparent);

		case COLOURPACKED:
			return new ColourPackedSlice((byte[])pixels,
									     width,
									     height,
									     offset,
									     transparent);

		case SHORT:
			return new ShortSlice((short[])pixels,
								  colourMapping,
								  width,
								  height,
								  offset,
								  transparent);

		case USHORT:
			return new UnsignedShortSlice((short[])pixels,
								          colourMapping,
								          width,
								          height,
								          offset,
								          transparent);

		case INT:
			return new IntSlice((int[])pixels,
								colourMapping,
								width,
								height,
								offset,
								transparent);
	
		case UINT:
			return new UnsignedIntSlice((int[])pixels,
								        colourMapping,
								        width,
								        height,
								        offset,
								        transparent);

		case LONG:
			return new LongSlice((long[])pixels,
				 				 colourMapping,
				 				 width,
				 				 height,
				 				 offset,
				 				 transparent);

		case FLOAT:
			return new FloatSlice((float[])pixels,
				 				  colourMapping,
				 				  width,
				 				  height,
				 				  offset,
				 				  transparent);

		case DOUBLE:
			return new DoubleSlice((double[])pixels,
				 				   colourMapping,
				 				   width,
				 				   height,
				 				   offset,
				 				   transparent);

		// Complex data is stored as interleaved real and imaginary values, two array elements per
		// pixel.
		case COMPLEX:
			return new ComplexSlice((float[])pixels,
									colourMapping,
									width,
									height,
									offset,
									complexMode,
									transparent);

		case DOUBLECOMPLEX:
			return new DoubleComplexSlice((double[])pixels,
										  colourMapping,
										  width,
										  height,
										  offset,
										  complexMode,
										  transparent);

		default:
			throw new InvalidImageException("cannot display images of type " + pixelType);
		}
	}

	/**
	 * Constructs the ImageSlice without specifying a ComplexMode (used for images that are not complex-valued).
	 * This is private, so that subclasses must be explicitly defined for each pixel data type.
	 *
	 * @param pixels the pixel data, cast to a number array. It is <b>not</b> copied; the data itself is simply referenced
	 *               by this ImageSlice.
	 * @param pixelType the type of the pixels.
	 * @param width the width of the image in pixels.
	 * @param height the height of the image in pixels.
	 * @param offset the offset in the pixels array at which this slice starts.
	 * @param colourMapping the colour map to use.
	 * @param transparent if true, the displayed image is made transparent.
	 * @throws InvalidImageException if the pixels are null or the histogram cannot be updated.
	 */
	private ImageSlice(final Object pixels,
					   final PixelDataType pixelType,
					   final int width,
					   final int height,
					   final int offset,
					   final ColourMapping colourMapping,
					   final boolean transparent)
	throws InvalidImageException
	{
		this(pixels,
			 pixelType,
			 width,
			 height,
			 offset,
			 colourMapping,
			 transparent,
			 null);
	}

	/**
	 * Constructs the ImageSlice. This is private, so that subclasses must be explicitly defined for each pixel
	 * data type.
	 *
	 * @param pixels the pixel data, cast to a number array. It is <b>not</b> copied; the data itself is simply referenced
	 *               by this ImageSlice.
	 * @param pixelType the type of the pixels.
	 * @param width the width of the image in pixels.
	 * @param height the height of the image in pixels.
	 * @param offset the offset in the pixels array at which this slice starts.
	 * @param colourMapping the colour map to use.
	 * @param transparent if true, the displayed image is made transparent.
	 * @param complexMode the complex mode to use for this ImageSlice (only useful for complex images).
	 * @throws InvalidImageException if the pixels are null or the histogram cannot be updated.
	 */
	private ImageSlice(final Object pixels,
					   final PixelDataType pixelType,
					   final int width,
					   final int height,
					   final int offset,
					   final ColourMapping colourMapping,
					   final boolean transparent,
					   final ComplexMode complexMode)
	throws InvalidImageException
	{
		super();

		// The pixel array is referenced, not copied, so the caller and this slice share one array.
		// Writes through setAllPixels or applyMask are seen by both.
		if ( pixels == null )
			throw new InvalidImageException("null pixel data");

		this.pixels = pixels;
		this.pixelType = pixelType;
		this.width = width;
		this.height = height;
		this.offset = offset;
		this.colourMapping = colourMapping;
		this.transparent = transparent;

		try
		{
			// The histogram is built during construction, so histogram and percentileTable are
			// never null on a constructed slice.
			this.updateHistogram(complexMode, false);
		} 
		catch (MultiSliceImageException e)
		{
			throw new InvalidImageException(e.getMessage(), e);
		}
	}

	/**
	 * Copies the given array of pixels to this slice.
	 *
	 * @param pixels the image pixels to copy into the slice.
	 *
	 * @throws MultiSliceImageException if an error prevented the pixels being copied.
	 */
	void setPixels(final Object pixels)
	throws MultiSliceImageException
	{
		// The given pixels are written into the shared array starting at this slice's offset.
		pixelType.copyPixels(pixels, this.pixels, this.offset);

	} // setPixels()

	/**
	 * Returns a copy of the pixels of this slice.
	 *
	 * @return a new copy of the pixels.
	 * @throws MultiSliceImageException if an error prevented the pixels being copied out.
	 */
	Object getAllPixels()
	throws MultiSliceImageException
	{
		// A new array of width*height pixels is allocated, and this slice's pixels are copied into
		// it from offset.
		Object allPixels = pixelType.getPixels(null, width*height);
		return pixelType.copyPixels(pixels, offset, allPixels);
	} // getAllPixels()

	/**
	 * Used to read the ROI overlay data - creating it if necessary. This allows us to store the rendered ROIs
	 * ready for quick re-display.
	 * @param displayWidth the width of the target display image
	 * @param displayHeight the height of the target display image
	 * @param zoomRoi the zoomed region of the viewport
	 * @param visibleWidth visible width of the viewport
	 * @param visibleHeight visible height of the viewport
	 * @param zoomedWidth actual width of the viewport, after taking zoom into account
	 * @param zoomedHeight actual height of the viewport, after taking zoom into account
	 * @param zoomedImageWidth passed on to the ROI drawing
	 * @param zoomedImageHeight passed on to the ROI drawing
	 * @param scaleX x scale of the image
	 * @param scaleY y scale of the image
	 * @param includeDeleted true to include deleted ROIs in rendering
	 * @param drawHandles if true, draw handles as well.
	 * @return a RoiOverlay object for this image, ready to be drawn. If no ROIs in this slice, it is null.
	 * @throws ROIException if there was a problem drawing the ROIs
	 */
	public RoiOverlay getRoiOverlay(final int displayWidth,
									final int displayHeight,
									final Rectangle zoomRoi,
									final int visibleWidth,
									final int visibleHeight,
									final int zoomedWidth,
									final int zoomedHeight,
									final int zoomedImageWidth,
									final int zoomedImageHeight,
									final float scaleX,
									final float scaleY,
									final boolean includeDeleted,
									final boolean drawHandles)
	throws ROIException
	{
		// A cached overlay is reused only when the display size, the zoom rectangle and the zoomed
		// viewport size all match. A null zoomRoi never matches, so it always causes a redraw.
		if ( this.overlay != null )
		{
			Dimension dispSize = this.overlay.getDisplaySize();
			Dimension zoomedSize = this.overlay.getZoomedSize();
			if ( dispSize.equals(new Dimension(displayWidth, displayHeight)) ) // same dimensions?
			{
				if ( zoomRoi != null && this.overlay.zoomRect.equals(zoomRoi) && 
						zoomedWidth == zoomedSize.width && zoomedHeight == zoomedSize.height ) // we have the correct RoiOverlay 
					return this.overlay;

				// reset the RoiOverlay image
				this.overlay.clearImage();
				this.overlay.setZoomedSize(zoomedWidth, zoomedHeight);
				// redraw all ROIs back onto the RoiOverlay
				this.drawRois(this.overlay.image.getGraphics(),
							  zoomRoi,
							  visibleWidth,
							  visibleHeight,
							  zoomedWidth,
							  zoomedHeight,
							  zoomedImageWidth,
							  zoomedImageHeight,
							  scaleX,
							  scaleY,
							  includeDeleted,
								drawHandles);
			} // same dimensions
		} // non-null overlay

		// Whenever there is anything to draw, a fresh overlay is created here, even if the block
		// above has just redrawn the old one. The overlay is dropped when there are no live ROIs
		// and no deleted ROIs being included.
		if ( this.rois != null && !this.rois.isEmpty() || 
			 includeDeleted && this.deletedRois != null && !this.deletedRois.isEmpty() )
		{
			// if we get here, there is something to draw in the overlay.
			this.overlay = new RoiOverlay(displayWidth,
										  displayHeight,
										  zoomRoi,
										  visibleWidth,
										  visibleHeight,
										  zoomedWidth,
										  zoomedHeight);
			this.drawRois(this.overlay.image.getGraphics(),
							  zoomRoi,
							  visibleWidth,
							  visibleHeight,
							  zoomedWidth,
							  zoomedHeight,
							  zoomedImageWidth,
							  zoomedImageHeight,
							  scaleX,
							  scaleY,
							  includeDeleted,
							  drawHandles);
			return this.overlay;
		}
		else // nothing to draw
		{
			this.overlay = null;
			return null;
		}
	} // getRoiOverlay()

	/** 
	 * Clears the ROI overlay. Does not remove the ROIs themselves.
	 */
	public void clearRoiOverlay()
	{
		if ( this.overlay != null )
		{
			this.overlay.dispose();
			this.overlay = null;
		}
	} // clearRoiOverlay()

	/** 
	 * Draws the Regions of Interest for this slice onto the supplied graphics context. Deleted ROIs are drawn first,
	 * so that they appear underneath other ROIs.
	 * 
	 * @param gc the graphics context to draw onto.
	 * @param zoomRoi the zoomed region of the viewport
	 * @param displayWidth the width of the display window
	 * @param displayHeight the height of the display window
	 * @param zoomedWidth actual width of the viewport, after taking zoom into account
	 * @param zoomedHeight actual height of the viewport, after taking zoom into account
	 * @param zoomedImageWidth passed on to the ROI drawing
	 * @param zoomedImageHeight passed on to the ROI drawing
	 * @param scaleX x scale of the image
	 * @param scaleY y scale of the image
	 * @param includeDeleted true to include deleted ROIs in rendering
	 * @param drawHandles if true, draw handles as well.
	 * @throws ROIException if there was a problem drawing the ROIs
	 */
	public void drawRois(final Graphics gc,
						 final Rectangle zoomRoi,
						 final int displayWidth,
						 final int displayHeight,
						 final int zoomedWidth,
						 final int zoomedHeight,
						 final int zoomedImageWidth,
						 final int zoomedImageHeight,
						 final float scaleX,
						 final float scaleY,
						 final boolean includeDeleted,
						 final boolean drawHandles)
	throws ROIException
	{
		// draw deleted ROIs first, so that they are under regular ROIs
		if ( includeDeleted && this.deletedRois != null )
		{
			synchronized ( this.deletedRois )
			{
				Iterator<ROI> it = this.deletedRois.iterator();
				while ( it.hasNext() )
				{
					ROI r = it.next();
					r.draw(gc,
						   zoomRoi,
						   displayWidth,
						   displayHeight,
						   zoomedWidth,
						   zoomedHeight,
						   zoomedImageWidth,
						   zoomedImageHeight,
						   scaleX,
						   scaleY,
						   drawHandles);
				} // for each ROI
			} // synchronized
		} // if deleted ROIs
		if ( this.rois != null )
		{
			synchronized ( this.rois )
			{
				// first draw unselected ROIs
				Iterator<ROI> it = this.rois.iterator();
				while ( it.hasNext() )
				{
					ROI r = it.next();
					if ( !r.isSelected() )
						r.draw(gc,
							   zoomRoi,
							   displayWidth,
						   	   displayHeight,
						   	   zoomedWidth,
						   	   zoomedHeight,
						   	   zoomedImageWidth,
						   	   zoomedImageHeight,
						   	   scaleX,
						   	   scaleY,
						   	   drawHandles);
				} // for each ROI

				// now draw the selected ROIs
				it = this.rois.iterator();
				while ( it.hasNext() )
				{
					ROI r = it.next();
					if ( r.isSelected() )
						r.draw(gc,
							   zoomRoi,
							   displayWidth,
						   	   displayHeight,
						   	   zoomedWidth,
						   	   zoomedHeight,
						   	   zoomedImageWidth,
						   	   zoomedImageHeight,
						   	   scaleX,
						   	   scaleY,
						   	   drawHandles);
				} // for each ROI
			} // synchronized
		} // if rois != null
	} // drawRois()

	/** 
	 * Adds an ROI to this slice and renders it directly onto the overlay.
	 * 
	 * @param r the region of interest (ROI) to add.
	 * @param scaleX x scale of the image
	 * @param scaleY y scale of the image
	 * @param includeDeleted if deleted ROIs are also being drawn.
	 * @param drawHandles if true, draw handles as well.
	 * 
	 * @throws ROIException if the ROI could not be drawn.
	 */
	public void addRoi(final ROI r, 
					   final float scaleX,
					   final float scaleY, 
					   final boolean includeDeleted,
					   final boolean drawHandles)
	throws ROIException
	{
		if ( r.isDeleted() )
		{
			if ( this.deletedRois == null )
				this.deletedRois = new LinkedList<ROI>();
			synchronized ( this.deletedRois )
			{
				this.deletedRois.add(r);
			}
		}
		else // not deleted
		{
			if ( this.rois == null )
				this.rois = new LinkedList<ROI>();
			synchronized ( this.rois )
			{
				// New ROIs go to the head of the list, so hit testing in selectAt and getHandleAt
				// finds them first.
				this.rois.add(0, r); // always add at top of the list
			}
		}
		// if we have an overlay, then draw this ROI on it immediately
		if ( (!r.isDeleted() || includeDeleted) && this.overlay != null ) // not deleted/including deleted
		{
			Dimension visibleDim = this.overlay.getVisibleSize();
			Dimension zoomedViewportDim = this.overlay.getZoomedSize();
			r.draw(this.overlay.image.getGraphics(),
				   this.overlay.zoomRect,
				   visibleDim.width,
				   visibleDim.height,
				   zoomedViewportDim.width,
				   zoomedViewportDim.height,
				   this.width,
				   this.height,
				   scaleX,
				   scaleY,
				   drawHandles);
		}
	} // addRoi()

	/** 
	 * Removes a deleted ROI from this slice.
	 * 
	 * @param r the deleted region of interest (ROI) to remove.
	 */
	void purgeRoi(ROI r)
	{
		if ( this.deletedRois != null )
		{
			synchronized ( this.deletedRois )
			{
				this.deletedRois.remove(r);
				// The ROI's deletion history is cleared along with its removal, so it is fully
				// discarded rather than restorable.
				r.clearDeletionHistory();
			}
		}
	} // purgeRoi()

	/**
	 * Selects (or deselects) any ROI under the given point. Deleted ROIs are also checked.
	 *
	 * @param p the point to check for ROIs.
	 * @param toggle if false, then other ROIs are deselected when an ROI is found.
	 * @param editable passed on to the ROI selection; if true, selection makes ROIs editable.
	 * @param extend passed on to the ROI selection as its deleted flag: true if deleted ROIs may be selected.
	 *
	 * @return true if an ROI was found under the point.
	 * @throws ROIException if an ROI had an invalid size.
	 */
	public boolean selectAt(final Point p, final boolean toggle, final boolean editable, final boolean extend)
	throws ROIException
	{
		boolean changed = false;
		if ( this.rois != null )
		{
			synchronized ( this.rois )
			{
				List selectedROIs = this.getSelectedRois();
				// The current selection count is passed on to each ROI's own selection logic,
				// which may treat the first selection differently from an additional one.
				int numberOfSelections = 0;
				if ( selectedROIs != null )
					numberOfSelections = selectedROIs.size();
				Iterator<ROI> it = this.rois.iterator();
				while ( it.hasNext() )
				{
					ROI r = it.next();
					if ( r.selectDeselect(p, editable, extend, numberOfSelections) )
					{
						if ( !toggle ) // we should deselect other ROIs
						{
							// setSelectionState also resets the clicked ROI, so its new state is
							// saved here and put back afterwards.
							ROIState roiState = r.getState(); // remember state of clicked ROI
							this.setSelectionState(false, editable);
							r.setState(roiState); // restore state of clicked ROI
						}
						changed = true;
						// Only the first ROI hit in list order is toggled. Because new ROIs are
						// added at the front, that is the most recently added one.
						break;
					}
				} // for each ROI
			} // synchronized
		} // if rois != null

		// Deleted ROIs are checked even when a live ROI was already hit. A click can therefore
		// change one of each.
		if ( this.deletedRois != null )
		{
			synchronized ( this.deletedRois )
			{
				List selectedDeletedROIs = this.getSelectedDeletedRois();
				int numberOfSelections = 0;
				if ( selectedDeletedROIs != null )
					numberOfSelections = selectedDeletedROIs.size();
				Iterator<ROI> it = this.deletedRois.iterator();
				while ( it.hasNext() )
				{
					ROI r = it.next();
					if ( r.selectDeselect(p, editable, extend, numberOfSelections) )
					{
						if ( !toggle ) // we should deselect other ROIs
						{
							ROIState roiState = r.getState(); // remember state of clicked ROI
							this.setSelectionState(false, editable);
							r.setState(roiState); // restore state of clicked ROI
						}
						changed = true;
						break;
					}
				} // for each ROI
			} // synchronized
		} // if deletedRois != null

		return changed;

	} // selectAt()

	/**
	 * Selects the ROI that is the given number of places away in the list from the selected ROIs.
	 * If nothing is selected, or the step is zero, the first ROI is selected.
	 *
	 * @param step negative to move back in the list, positive to move forward.
	 * @param editable if true, the selected ROI is made editable.
	 *
	 * @return true if there were ROIs to select.
	 */
	public boolean selectAdjacent(final int step, final boolean editable)
	{
		ROI selectedROI = null;
		int iTarget;
		boolean changed = false;
		if ( this.rois == null || this.rois.size() == 0 ) // no ROIs
			return false;
		int last = -1;  // highest selected index
		int first = -1; // lowest selected index
		synchronized ( this.rois )
		{
			int n = this.rois.size();
			// see if we have a selected ROI
			for ( int i = 0; i < n; i++ )
				if ( ((ROI)this.rois.get(i)).isSelected() )
					last = i;
			for ( int i = n-1; i >= 0; i-- )
				if ( ((ROI)this.rois.get(i)).isSelected() )
					first = i;

			// get index of the ROI object to be selected
			iTarget = 0;
			if ( last >= 0 && step > 0 ) // move forward
			{
				iTarget = last + step;
				// Any overshoot past the end wraps to index 0, not modulo n. For example, with n =
				// 5, last = 3 and step = 4, the target is 0 rather than 2.
				while ( iTarget >= n ) // wrap around to the first ROI
					iTarget = 0;
			}
			if ( first >= 0 && step < 0 ) // move back
			{
				iTarget = first + step;
				// Any undershoot before the start wraps to the last ROI, n-1, whatever the size of
				// the step.
				while ( iTarget < 0 ) // wrap around to the last ROI
					iTarget = n - 1;
			}

			// change selection to the target ROI...
			changed = true;
			// Everything is deselected first, so that exactly one ROI ends up selected.
			this.setSelectionState(false, editable); // deselect all
			selectedROI = (ROI)this.rois.get(iTarget);
			if ( editable )
				selectedROI.setState(ROIState.EDITABLE);
			else
				selectedROI.setState(ROIState.SELECTED);
		} // synchronized
		return changed;
	} // selectAdjacent()

	/** 
	 * Clears all the ROIs in this slice. Deleted ROIs are also lost.
	 */
	public void clearRois()
	{
		// Both lists are dropped rather than emptied. Later adds create new lists lazily.
		this.rois = null;
		this.deletedRois = null;
	}

	/** 
	 * Removes a specific ROI from this slice.
	 * 
	 * @param r the ROI to remove.
	 */
	public void removeRoi(final ROI r)
	{
		if ( this.rois != null )
		{
			synchronized ( this.rois )
			{
				this.rois.remove(r);
			}
		}
	}

	/** 
	 * Deletes a specific ROI from this slice. If the ROI was reloaded, it is marked as deleted and moved to
	 * the "deleted" list, otherwise it is simply removed.
	 * 
	 * @param r the ROI to delete.
	 */
	public void deleteRoi(final ROI r)
	{
		if ( this.rois == null )
			return;
		for ( int i = 0, n = this.rois.size(); i < n; i++ )
			if ( r.equals((ROI)this.rois.get(i)) )
			{
				// Only a reloaded ROI is kept in the deleted list, marked as deleted. Any other
				// ROI is simply dropped from the slice.
				if ( r.isReloaded() )
				{
					r.markDeleted(); 
					if ( this.deletedRois == null )
						this.deletedRois = new LinkedList<ROI>();
					this.deletedRois.add(r);
				}
				this.rois.remove(i);
				break;
			}
	}

	/** 
	 * Deletes all selected ROIs in this slice.
	 */
	public void deleteSelectedRois()
	{
		ROI r;
		if ( this.rois == null )
			return;
		synchronized ( this.rois )
		{
			// The loop runs backwards so that removing index i does not shift the indices still to
			// be visited.
			for ( int i = this.rois.size() - 1; i >= 0; i-- )
				if ( (r = (ROI)(this.rois.get(i))).isSelected() )
				{
					if ( r.isReloaded() )
					{
						r.markDeleted();
						if ( this.deletedRois == null )
							this.deletedRois = new LinkedList<ROI>();
						this.deletedRois.add(r);
					}
					this.rois.remove(i);
				}
		} // synchronized
	}

	/**
	 * Selects (or deselects) all ROIs in this slice.
	 *
	 * @param select true if ROIs are to be selected.
	 * @param editable if true, selected ROIs are made editable.
	 *
	 * @return true if the selection state of any ROI changed.
	 */
	public boolean setSelectionState(final boolean select, final boolean editable)
	{
		boolean changed = false;
		ROI r;
		if ( this.rois != null )
			synchronized ( this.rois )
		{
			Iterator<ROI> it = this.rois.iterator();
			while ( it.hasNext() )
			{
				r = it.next();
				boolean wasSelected = r.isSelected();
				if ( select )
				{
					if ( editable )
						r.setState(ROIState.EDITABLE);
					else
						r.setState(ROIState.SELECTED);
				}
				else
					r.setState(ROIState.NORMAL);
				// A change is counted when the requested selection differs from the previous one.
				// An editable ROI that is made SELECTED counts as no change.
				if ( select != wasSelected )
					changed = true;
			} // for each ROI
		}
		// Deselecting puts deleted ROIs back into the DELETED state. Selecting leaves them
		// untouched.
		if ( !select && this.deletedRois != null ) // deselect all deleted ROIs
		{
			Iterator<ROI> it = this.deletedRois.iterator();
			while ( it.hasNext() )
			{
				r = it.next();
				if ( r.getState() != ROIState.DELETED )
				{
					r.setState(ROIState.DELETED);
					changed = true;
				}
			}
		}
		return changed;
	} // setSelectionState()

	/**
	 * Returns the ROIs (as a List) belonging to this ImageSlice.
	 *
	 * @return a List of ROI objects (if any).
	 */
	public List getRois()
	{
		return this.rois;
	} // getRois()

	/**
	 * Returns the list of deleted ROIs (as a List) belonging to this ImageSlice.
	 *
	 * @return a List of deleted ROI objects (if any).
	 */
	public List getDeletedRois()
	{
		return this.deletedRois;
	} // getDeletedRois()

	/**
	 * Returns the number of ROIs belonging to this ImageSlice.
	 *
	 * @return the number of ROIs for this ImageSlice.
	 */
	public int getRoiCount()
	{
		if ( this.rois == null )
			return 0;
		else
			return this.rois.size();
	} // getRoiCount()

	/**
	 * Returns the selected ROIs (if any).
	 *
	 * @return a List of selected ROIs, else null if no selected ROIs.
	 */
	public List getSelectedRois()
	{
		return this.filterSelected(this.rois);
	} // getSelectedRois()

	/**
	 * Returns the selected deleted ROIs (if any).
	 *
	 * @return a List of selected deleted ROIs, else null if no selected ROIs.
	 */
	public List getSelectedDeletedRois()
	{
		return this.filterSelected(this.deletedRois);
	} // getSelectedDeletedRois()

	/**
	 * Returns the selected ROIs of the given list, or null if none are selected.
	 */
	public List filterSelected(List list)
	{
		List selectedRois = null;
		ROI r;
		if ( list != null )
		{
			Iterator<ROI> it = list.iterator();
			while ( it.hasNext() )
			{
				r = it.next();
				if ( r.isSelected() )
				{
					if ( selectedRois == null )
						selectedRois = new LinkedList<ROI>();
					selectedRois.add(r);
				}
			}
		}
		return selectedRois;
	} // filterSelected()

	/**
	 * Checks to see if the given ROI belongs to this ImageSlice
	 * 
	 * @param r
	 *            ROI to check
	 * 
	 * @return true if ROI found
	 */
	public boolean containsRoi(ROI r)
	{
		if ( this.rois == null )
			return false;
		Iterator<ROI> it = this.rois.iterator();
		while ( it.hasNext() )
		{
			ROI r2 = it.next();
			if ( r2.equals(r) )
				return true;
		} // for each ROI
		return false;
	} // containsRoi()

	/**
	 * Checks to see if there are any ROIs belonging to this ImageSlice
	 * @return true if there are one or more ROIs
	 */
	public boolean hasRois()
	{
		if ( this.rois == null || this.rois.size() == 0 )
			return false;
		return true;
	} // hasRois()

	/**
	 * Checks to see if there are any ROIs (including deleted ROIs) belonging to this ImageSlice
	 * @return true if there are one or more ROIs or deleted ROIs
	 */
	public boolean hasAnyRois()
	{
		if ( this.hasRois() || ( this.deletedRois != null && this.deletedRois.size() != 0 ) )
			return true;
		return false;
	} // hasAnyRois()
		
	/**
	 * Finds the resize handle (if any) under the given point.
	 * 
	 *@param p
	 * 	the point to test
	 *@return
	 *	the first resize handle under the point, else null
	 */
	public Handle getHandleAt(Point p)
	{
		Handle h;
		ROI r;
		if ( this.rois == null )
			return null;
		Iterator<ROI> it = this.rois.iterator();
		while ( it.hasNext() )
		{
			r = it.next();
			if ( r.isEditable() )
			{
				if ( (h = r.getHandleUnderPoint(p)) != null )
					return h; // found one
			}
		} // for each ROI
		
		return null;
	} // getHandleAt()

	/**
	 * Calculates the sum of all the area of all the ROIs that were formed from this slice.
	 *
	 * @param whiteLevel the white level to use for this slice.
	 * @param blackLevel the black level to use for this slice.
	 * @return the total area of all ROIs.
	 */
	public double getRoiArea(final float whiteLevel, final float blackLevel)
	throws ROIException
	{
		double totalArea = 0.0;
		if ( this.rois != null )
			synchronized ( this.rois )
		{
			for ( int i = 0, len = this.rois.size(); i < len; i++ )
			{
				ROI r = (ROI)this.rois.get(i);
				ROIStats stats = null;
				// Stats are computed under the slice lock and cleared straight after use, because
				// only the area is wanted from them.
				synchronized ( this )
				{
					stats = r.getStats((short[])null,
									   PixelDataType.SHORT,
									   this.width,
									   this.height,
									   this.offset,
									   whiteLevel,
									   blackLevel,
									   complexMode);
				}
				if ( stats != null )
					totalArea += stats.area;
				r.clearStats();
			}
		}
		return totalArea;
	} // getRoiArea()

	/**
	 * Clears the stats for all the ROIs that were formed from this slice.
	 */
	public void clearRoiStats()
	{
		if ( this.rois != null )
			synchronized ( this.rois )
		{
			for ( int i = 0, len = this.rois.size(); i < len; i++ )
			{
				ROI r = (ROI)this.rois.get(i);
				r.clearStats();
			}
		}
	} // clearRoiStats()

	/**
	 * Causes all the ROIs that were formed from this slice to calculate their statistics.
	 *
	 * @param whiteLevel the white level to use for this slice.
	 * @param blackLevel the black level to use for this slice.
	 * @param complexMode for complex images, the method used to obtain pixel greyscale
	 *
	 * @throws ROIException if the stats could not be calculated for some reason.
	 */
	void computeRoiStats(final float whiteLevel,
							   final float blackLevel,
							   final ComplexMode complexMode)
	throws ROIException
	{
		if ( this.rois != null )
			synchronized ( this.rois )
		{
			Iterator<ROI> ri = this.rois.iterator();
			while ( ri.hasNext() )
			{
				ROI r = ri.next();
				r.getStats(this.pixels,
						   this.pixelType,
						   this.width,
						   this.height,
						   this.offset,
						   whiteLevel,
						   blackLevel,
						   complexMode);
			} // for
		}
		if ( this.deletedRois != null )
			synchronized ( this.deletedRois )
		{
			Iterator<ROI> ri = this.deletedRois.iterator();
			while ( ri.hasNext() )
			{
				ROI r = ri.next();
				r.getStats(this.pixels,
						   this.pixelType,
						   this.width,
						   this.height,
						   this.offset,
						   whiteLevel,
						   blackLevel,
						   complexMode);
			} // for
		}
	} // computeRoiStats()

	/**
	 * Returns the value at the given coordinate.
	 *
	 * @param x the x coordinate.
	 * @param y the y coordinate.
	 * @param complexMode for a complex image, which version to return
	 *
	 * @return the value of the pixel, or zero if the coordinate is outside the slice.
	 */
	public abstract double getValue(final int x, final int y, final ComplexMode complexMode);

	/**
	 * Returns an array of values, along the given axis.
	 *
	 * @param axis 0 for x, 1 for y. For any other axis, the values are all zero.
	 * @param i the position along the axis which is fixed.
	 * @param min the starting position on the axis which varies.
	 * @param count the number of values to return.
	 * @param complexMode for a complex image, which version to return
	 *
	 * @return the array of <code>count</code> values, starting from <code>min</code> along the given axis,
	 *         with <code>i</code> fixed.
	 */
	public abstract double[] getLine(final int axis,
									 final int i,
									 final int min,
									 final int count,
									 final ComplexMode complexMode);

	/**
	 * Sets all pixels to the given values.
	 *
	 * @param pixels the pixels to set, cast as a number array before use.
	 *
	 * @throws ClassCastException if the pixels were not a number array.
	 */
	public abstract void setAllPixels(final Object pixels)
	throws ClassCastException;

	/**
	 * Sets a mask for this image slice. The mask is used when the image is displayed, and may be burnt into
	 * the pixels with applyMask().
	 * 
	 * @param mask the mask to set for this slice. The array length must be the same as the image width multiplied by the image height.
	 *
	 * @throws InvalidArgumentException if the mask is the wrong size for this image.
	 */
	public synchronized void setMask(final boolean[] mask)
	throws InvalidArgumentException
	{
		// The mask must cover exactly width*height pixels, one entry per pixel of this slice. Mask
		// index i corresponds to pixel offset+i.
		if ( mask.length != this.width * this.height )
			throw new InvalidArgumentException("mask is incorrect size for this image slice");

		this.mask = mask;
		this.dirty = true;

	} // setMask()

	/**
	 * Removes any mask that has been set for this image slice.
	 */
	public synchronized void clearMask()
	{
		// The image is marked dirty only if a mask was actually present.
		if ( this.mask  != null )
		{
			this.dirty = true;
			this.mask = null;
		}
	} // clearMask()

	/**
	 * Applies a mask to the image slice, if one has been set using setMask(). Only the pixels for which the given mask is true are left unchanged, others
	 * are set to zero.
	 *
	 * The mask is removed by this method as it is 'burnt' into the image.
	 */
	public abstract void applyMask();

	/**
	 * Updates the histogram and the percentile table.
	 *
	 * @param complexMode for a complex image, which version to use
	 * @param keepRange if true, then we do not allow the histogram range to be shrunk.
	 * @return true if the histogram was rebuilt with an adjusted range.
	 * @throws MultiSliceImageException if the histogram could not be created.
	 */
	boolean updateHistogram(ComplexMode complexMode, boolean keepRange)
	throws MultiSliceImageException
	{
		double newMin, newMax;
		// The histogram covers only this slice's width*height pixels, starting at offset in the
		// shared array.
		final Histogram createLater = new Histogram(this.pixels, this.offset, this.width*this.height, this.pixelType, complexMode);
		newMin = createLater.getHistoMin();
		newMax = createLater.getHistoMax();
		boolean changedScale = false;
		if ( this.histogram != null )
		{
			// With keepRange set, the range can only grow. A new minimum above the old one is
			// replaced by the old minimum, so that display scaling stays stable when pixel values
			// shrink.
			if ( keepRange && createLater.getHistoMin() > this.histogram.getHistoMin() )
			{
				newMin = this.histogram.getHistoMin();
				changedScale = true;
			}
			if ( keepRange && createLater.getHistoMax() < this.histogram.getHistoMax() )
			{
				newMax = this.histogram.getHistoMax();
				changedScale = true;
			}
		}
		// A rebuild is needed only when the range differs from the one computed from the data.
		// Otherwise the first histogram is reused as it stands. On the first call no histogram
		// exists yet, so changedScale stays false.
		if ( changedScale ) 
			this.histogram = new Histogram(this.pixels, this.offset, this.width*this.height, this.pixelType, newMin, newMax, complexMode);
		else
			this.histogram= createLater;
		final Histogram cumulative = this.histogram.getCumulativeHistogram();
		// table of the pixel value at each percentile from 0% to 99%
		double[] percentilesCount = new double[100];
		int bin = 0;
		double binWidth = cumulative.getBinWidth();
		// Each entry is the lower edge of the first bin whose cumulative fraction reaches i/100.
		// With a histogram minimum of 10, a bin width of 2 and that bin at index 5, the entry is
		// 10 + 5*2 = 20.
		for ( int i = 0; i < 100; i++ )
		{
			// find the first bin whose cumulative fraction reaches the percentile
			while ( bin < cumulative.count.length &&
					i/100.0F > cumulative.count[bin]/cumulative.count[cumulative.count.length-1] )
				bin++;
			percentilesCount[i] = newMin + bin*binWidth;
		}
		// The percentile values are stored as the counts of a Histogram so that getPercentileValue
		// can index them directly by percent.
		this.percentileTable = new Histogram(percentilesCount, 0.0, 1.0);
		return changedScale;

	} // updateHistogram

	/**
	 * Signals that an image display related parameter has changed, and that the cached image must be invalidated.
	 */
	public synchronized void invalidateImage()
	{
		// Dropping the cached image forces getImage to allocate a new one, for example when the
		// palette or the layout has changed.
		this.cachedImage = null;
		this.dirty = true;
	} // invalidateImage()

	/**
	 * Signals that the cached image pixels must be recalculated.
	 */
	public synchronized void markDirty() { this.dirty = true; }

	/**
	 * Returns the pixel value for a percentile given as a fraction of the total.
	 * @param percentile the percentile required, where 0.01 => 1%, 1.0 =>100%. If it is less than zero, the histogram minimum is returned; if it is greater than one, the histogram maximum is returned.
	 * @return The pixel value at the percentile.
	 */
	public double getPercentileValue(double percentile)
	{
		// Values below 0 or above 1 are clamped to the ends of the histogram range, rather than
		// looked up in the table.
		if (percentile < 0.0)
			return this.histogram.getHistoMin();
		if (percentile > 1.0)
			return this.histogram.getHistoMax();
		// The percentile fraction is scaled by 99, not 100, because the table holds only the 100
		// entries from 0% to 99%. For example, 0.5 becomes round(49.5) = 50, and 1.0 becomes 99,
		// the last entry.
		int intpercent = (int)Math.round(percentile*(100.0-1.0));
		return this.percentileTable.count[intpercent];
	} // getPercentileValue

	public Object clone()
	{
		try
		{
			// After the shallow copy, the mask, the histograms and the cached image are replaced
			// so that the clone does not share them with this slice.
			ImageSlice cloned = (ImageSlice)super.clone();
				
			// copy the 'pixels' field
			try
			{
				cloned.pixels = null;
				cloned.pixels = this.pixelType.copyPixels(this.pixels, cloned.pixels);
			}
			catch (MultiSliceImageException e)
			{
				assert false : e.getMessage();
			}
			// deep copy the 'mask' field
			if ( this.mask != null )
				cloned.mask = Arrays.copyOf(this.mask, this.mask.length);
			// deep copy the 'histogram' field
			cloned.histogram = (Histogram)this.histogram.clone();
			// deep copy the 'percentileTable' field
			cloned.percentileTable = (Histogram)this.percentileTable.clone();
			// nullify the 'cachedImage' field
			cloned.cachedImage = null;

			return cloned;
		}
		catch ( CloneNotSupportedException e )
		{ 
			// Cloning is not expected to fail, because this class implements Cloneable.
			throw new InternalError(e.getMessage());
		}
	} // clone()

	/**
	 * Sets the colour mapping for this ImageSlice. If the ImageSlice is a colour type, then the colour mapping is not set.
	 * The cached BufferedImage is reset, but no attempt is made to calculate the image - that will happen if the image is 
	 * drawn again.
	 * @param colourMapping the colour mapping to set - may be null.
	 */
	public void setColourMapping(final ColourMapping colourMapping)
	{
		// Colour pixel types ignore a colour mapping, so the call leaves them unchanged.
		if ( !this.pixelType.isColourType() )
		{
			synchronized ( this )
			{
				this.colourMapping = colourMapping;
				this.cachedImage = null; // invalidate cache
				this.dirty = true;
			}
		}
	} // setColourMapping()

	/**
	 * Returns the image colour mapped appropriately.
	 *
	 * @param doubleSize if true, return a double-size image.
	 * @param complexMode method of converting pixels to valid greyscale values for complex image types
	 *
	 * @return the BufferedImage that consists of the colour mapped pixels.
	 * @throws InvalidColourMappingException if the colour mapping is invalid.
	 */
	public synchronized BufferedImage getImage(final boolean doubleSize, final ComplexMode complexMode)
	throws InvalidColourMappingException
	{
		int width = this.width;
		int height = this.height;
		if ( doubleSize )
		{
			width *= 2;
			height *= 2;
		}
		// A null colour mapping means the default greyscale mapping.
		final ColourMapping mapping = this.colourMapping != null ? this.colourMapping : ColourMapping.MONOCHROME2;

		// The BufferedImage is rebuilt only when there is no cached one or the size doubling has
		// changed. Changes to the window, mask or complex mode only refill the pixels of the
		// existing image.
		if ( this.cachedImage == null || this.doubleSize != doubleSize )
		{
			// create the image and allocate necessary storage
			if ( this.pixelType.isColourType() ) // a colour image - don't use the lookup table, use a BufferedImage of desired size
			{
				if ( this.transparent )
					this.cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				else
					this.cachedImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			}
			else // create a new BufferedImage of the appropriate size
			{
				byte alphaByte;
				// Alpha is turned into a byte in the range 0..255. For example, 0.5 gives 127, and
				// any value of 1 or more gives 255.
				if ( this.alpha >= UNIT_ALPHA )
					alphaByte = (byte)255;
				else
					alphaByte = (byte)((int)(this.alpha*255.0F)&255);
				this.cachedImage = new BufferedImage(width, 
						                             height, 
						                             BufferedImage.TYPE_BYTE_INDEXED, 
						                             this.transparent ? mapping.makeTransparent(alphaByte, this.transparentBackground).cm : mapping.cm);
			}
		} // cache invalid

		// Pixels are refilled when the slice is dirty, when the doubling has changed, or when a
		// complex image is asked for a different complex mode. The complex mode does not matter
		// for real-valued types.
		if ( this.dirty || this.doubleSize != doubleSize || (this.complexMode != complexMode && this.pixelType.isComplex()) )
		{
			// create new pixels
			byte alphaByte;
			if ( this.alpha >= UNIT_ALPHA )
				alphaByte = (byte)255;
			else
				alphaByte = (byte)((int)(this.alpha*255.0F)&255);
			// The three colour layouts are written into the int buffer of the RGB image. Every
			// other type goes through the colour mapping into the byte buffer of the indexed
			// image.
			if ( this.pixelType == PixelDataType.RGB_INTERLACED )
				ColourMapping.colourLookupRGBInterlaced(this.width, 
								   						this.height,
								   						(byte[])this.pixels,
								   						this.offset,
								   						((DataBufferInt)this.cachedImage.getRaster().getDataBuffer()).getData(),
								   						(short)this.windowCentre,
								   						(short)this.windowWidth, 
								   						this.invert,
								   						this.mask,
								   						doubleSize,
								   						alphaByte,
								   						this.transparentBackground);
			else if ( this.pixelType == PixelDataType.RGB_BY_PLANE )
				ColourMapping.colourLookupRGBByPlane(this.width, 
								   					 this.height,
								   					 (byte[])this.pixels,
								   					 this.offset,
								   					 ((DataBufferInt)this.cachedImage.getRaster().getDataBuffer()).getData(),
								   					 (short)this.windowCentre,
								   					 (short)this.windowWidth, 
								   					 this.invert,
								   					 this.mask,
								   					 doubleSize,
								   					 alphaByte,
								   					 this.transparentBackground);
			else if ( this.pixelType == PixelDataType.COLOURPACKED )
				ColourMapping.colourLookupColourPacked(this.width, 
								   					   this.height,
								   					   (byte[])this.pixels,
								   					   this.offset,
								   					  ((DataBufferInt)this.cachedImage.getRaster().getDataBuffer()).getData(),
								   					  (short)this.windowCentre,
								   					  (short)this.windowWidth, 
								   					  this.invert,
								   					  this.mask,
								   					  doubleSize,
								   					  alphaByte,
								   					  this.transparentBackground);
			else
				mapping.colourLookup(this.width, 
						             this.height,
						             this.pixels,
						             this.offset,
						             this.pixelType,
						             ((DataBufferByte)this.cachedImage.getRaster().getDataBuffer()).getData(),
						             this.windowCentre,
						             this.windowWidth, 
						             this.invert,
						             this.mask,
						             doubleSize,
						             complexMode);
			// These fields record what the cached pixels were built for, and are compared on the
			// next call.
			this.doubleSize = doubleSize;
			this.complexMode = complexMode;
			this.dirty = false;
	    } // dirty flag set

	    return this.cachedImage;

	} // getImage()

	/**
	 * Sets the window of an overlay slice: its background is transparent, and a switched-off
	 * overlay is fully transparent.
	 *
	 * @param windowCentre the window centre.
	 * @param windowWidth the window width.
	 * @param invert true to invert the lookup table.
	 * @param opacity the opacity of the overlay (0 to 1).
	 * @param enabled true if the overlay is shown.
	 */
	public void setOverlayWindow(final double windowCentre,
								 final double windowWidth,
								 final boolean invert,
								 final float opacity,
								 final boolean enabled)
	{
		this.setWindow(windowCentre, windowWidth, invert, enabled ? opacity : 0.0F, true);
	}

	public void setWindow(final double windowCentre,
				          final double windowWidth,
				          final boolean invert)
	{
		// This plain form is fully opaque and keeps the background.
		this.setWindow(windowCentre, windowWidth, invert, UNIT_ALPHA, false);
	}

	public synchronized void setWindow(final double windowCentre,
							           final double windowWidth,
							           final boolean invert,
							           final float alpha,
							           final boolean transparentBackground)
	{
		this.windowCentre = windowCentre;
		this.windowWidth = windowWidth;
		this.invert = invert;
		// Alpha and background transparency are part of the indexed image's palette, so changing
		// them on a transparent slice forces the image itself to be rebuilt, not just its pixels.
		if ( this.transparent && ( this.alpha != alpha || this.transparentBackground != transparentBackground ) )
			this.cachedImage = null; // invalidate cache
		this.alpha = alpha;
		this.transparentBackground = transparentBackground;
		this.dirty = true;
	}

	/**
	 * An implementation of ImageSlice that deals with binary data.
	 */
	static class BinarySlice extends ImageSlice
	{
		public BinarySlice(final boolean[] pixels,
					       final ColourMapping colourMapping,
					       final int width,
					       final int height,
					       final int offset,
					       final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.BINARY,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
				return ((boolean[])(this.pixels))[this.offset + y*this.width + x] ? 1.0 : 0.0;
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			boolean[] array = (boolean[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				// Pixels are stored row-major from offset. Axis 0 reads count values along row i
				// starting at column min. Axis 1 reads down column i, stepping by width. Any other
				// axis leaves the values at zero.
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = ( array[j] ? 1.0 : 0.0 );
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = ( array[index] ? 1.0 : 0.0 );
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			boolean[] pixArray = (boolean[])pixels;
			boolean[] dest = (boolean[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			boolean[] dest = (boolean[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				// Pixels whose mask entry is false are cleared. The mask is then dropped, because
				// it is now part of the pixel data.
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = false;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class BinarySlice

	/**
	 * An implementation of ImageSlice that deals with unsigned byte data.
	 */
	static class UnsignedByteSlice extends ImageSlice
	{
		public UnsignedByteSlice(final byte[] pixels,
					     		 final ColourMapping colourMapping,
					     		 final int width,
					     		 final int height,
					     		 final int offset,
					     		 final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.UBYTE,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// The byte is masked so that values read as 0..255, not -128..127.
				return ((int)(((byte[])(this.pixels))[this.offset + y*this.width + x]))&0xFF;
			}
		}

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			byte[] array = (byte[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = ((int)(array[j]))&0xFF;
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = ((int)(array[index]))&0xFF;
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			byte[] pixArray = (byte[])pixels;
			byte[] dest = (byte[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			byte[] dest = (byte[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (byte)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class UnsignedByteSlice

	/**
	 * An implementation of ImageSlice that deals with byte data.
	 */
	static class ByteSlice extends ImageSlice
	{
		public ByteSlice(final byte[] pixels,
					     final ColourMapping colourMapping,
					     final int width,
					     final int height,
					     final int offset,
					     final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.BYTE,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
				return (double)(((byte[]) this.pixels)[this.offset + y*this.width + x]);
		}

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			byte[] array = (byte[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
					{
						line[j] = (double)(array[index]);
						index += this.width;
					}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			byte[] pixArray = (byte[])pixels;
			byte[] dest = (byte[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			byte[] dest = (byte[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (byte)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class ByteSlice

	/**
	 * An implementation of ImageSlice that deals with interlaced RGB data
	 */
	static class RgbInterlacedSlice extends ImageSlice
	{
		public RgbInterlacedSlice(final byte[] pixels,
					     		  final int width,
					     		  final int height,
					     		  final int offset,
					     		  final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.RGB_INTERLACED,
				  width,
				  height,
				  offset,
				  null, // colour mapping ignored: we have a true-colour image
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// Pixels are stored as three consecutive bytes, R, G and B, so pixel index p
				// starts at byte 3*p.
				return PixelDataType.toLuminance(((byte[])(this.pixels))[3*(this.offset + y*this.width + x)],
					 					         ((byte[])(this.pixels))[3*(this.offset + y*this.width + x) + 1],
					 						 		 ((byte[])(this.pixels))[3*(this.offset + y*this.width + x) + 2]); 
			}
		}

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			byte[] array = (byte[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = PixelDataType.toLuminance(array[3*j],
																array[3*j + 1],
												 		 	 	array[3*j + 2]); 
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = PixelDataType.toLuminance(array[3*index],
														array[3*index + 1],
												 		array[3*index + 2]); 
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			byte[] dest = (byte[])this.pixels;
			byte[] pixArray = (byte[])pixels;
			int j, k; 
			// Both the offset and the count are in pixels, so they are scaled by 3 into bytes.
			j = 3*this.offset; k = 0;
			for ( int i = 0, len = 3*this.width*this.height; i < len; i++ )
				dest[j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			byte[] dest = (byte[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				int index = 3*this.offset;
				for ( int i = 0; i < len; i++ )
				{
					if ( !this.mask[i] )
					{
						dest[index] = (byte)0; // R
						dest[index + 1] = (byte)0; // G
						dest[index + 2] = (byte)0; // B
					}
					index += 3;
				} // for
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class RgbInterlacedSlice

	/**
	 * An implementation of ImageSlice that deals with RGB data stored plane by plane.
	 */
	static class RgbByPlaneSlice extends ImageSlice
	{
		public RgbByPlaneSlice(final byte[] pixels,
					           final int width,
					           final int height,
					           final int offset,
					           final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.RGB_BY_PLANE,
				  width,
				  height,
				  offset,
				  null, // colour mapping ignored: we have a true-colour image
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				int index = this.offset + y*this.width + x;
				byte[] array = (byte[])this.pixels;
				// The array holds three equal planes, R then G then B. The plane length is a third
				// of the whole array, so the G and B values of a pixel lie one and two planes
				// further on.
				int plane = array.length/3;
				return PixelDataType.toLuminance(array[index],
												 array[index + plane],
												 array[index + 2*plane]); 
			}
		}

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			byte[] array = (byte[])this.pixels;
			double[] line = new double[count];

			int index, plane;
			plane = (array.length/3);

			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = PixelDataType.toLuminance(array[j],
																array[j + plane],
												 		 	 	array[j + 2*plane]); 
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = PixelDataType.toLuminance(array[index],
														array[index + plane],
												 		array[index + 2*plane]); 
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			byte[] dest = (byte[])this.pixels;
			byte[] pixArray = (byte[])pixels;
			int j, k; 
			j = this.offset; k = 0;
			int n = this.width*this.height;
			int plane = dest.length/3;
			// The source holds three planes of n pixels each. Each one is written into the
			// matching plane of the destination at this slice's offset.
			for ( int i = 0; i < n; i++ )
			{
				dest[j] = pixArray[k];
				dest[j+plane] = pixArray[k + n];
				dest[j+2*plane] = pixArray[k + 2*n];
				j++;
				k++;
			} // for

		} // setAllPixels()

		public synchronized void applyMask()
		{
			byte[] dest = (byte[])this.pixels;
			int plane = dest.length/3;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
					{
						dest[this.offset + i] = (byte)0; // R
						dest[this.offset + i + plane] = (byte)0; // G
						dest[this.offset + i + 2*plane] = (byte)0; // B
					}
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class RgbByPlaneSlice

	/**
	 * An implementation of ImageSlice that deals with colour-packed data (four bytes per pixel).
	 */
	static class ColourPackedSlice extends ImageSlice
	{
		public ColourPackedSlice(final byte[] pixels,
					     		  final int width,
					     		  final int height,
					     		  final int offset,
					     		  final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.COLOURPACKED,
				  width,
				  height,
				  offset,
				  null, // colour mapping ignored: we have a true-colour image
				  transparent);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// Pixels take four bytes each. Luminance uses the first three, and the fourth is
				// ignored here but cleared by applyMask.
				return PixelDataType.toLuminance(((byte[])(this.pixels))[4*(this.offset + y*this.width + x)],
												 ((byte[])(this.pixels))[4*(this.offset + y*this.width + x) + 1],
												 ((byte[])(this.pixels))[4*(this.offset + y*this.width + x) + 2]); 
			}
		}

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			byte[] array = (byte[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = PixelDataType.toLuminance(array[4*j],
																array[4*j + 1],
												 		 	 	array[4*j + 2]); 
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = PixelDataType.toLuminance(array[4*index],
														array[4*index + 1],
												 		array[4*index + 2]); 
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			byte[] dest = (byte[])this.pixels;
			byte[] pixArray = (byte[])pixels;
			int j, k; 
			j = 4*this.offset; k = 0;
			for ( int i = 0, len = 4*this.width*this.height; i < len; i++ )
				dest[j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			byte[] dest = (byte[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				int index = 4*this.offset;
				for ( int i = 0; i < len; i++ )
				{
					if ( !this.mask[i] )
					{
						dest[index] = (byte)0;
						dest[index + 1] = (byte)0;
						dest[index + 2] = (byte)0;
						dest[index + 3] = (byte)0;
					}
					index += 4;
				} // for
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class ColourPackedSlice

	/**
	 * An implementation of ImageSlice that deals with short data.
	 */
	static class ShortSlice extends ImageSlice
	{
		public ShortSlice(final short[] pixels,
			 		      final ColourMapping colourMapping,
			 		      final int width,
			 		      final int height,
			 		      final int offset,
			 		      final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.SHORT,
				  width,
				  height,
				  offset,
				  colourMapping,
					transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				return (double)(((short[]) this.pixels)[this.offset + y*this.width + x]);
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			short[] array = (short[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)(array[index]);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			short[] pixArray = (short[])pixels;
			short[] dest = (short[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			short[] dest = (short[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (short)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class ShortSlice

	/**
	 * An implementation of ImageSlice that deals with unsigned short data.
	 */
	static class UnsignedShortSlice extends ImageSlice
	{
		public UnsignedShortSlice(final short[] pixels,
			 		      		  final ColourMapping colourMapping,
			 		      		  final int width,
			 		      		  final int height,
			 		      		  final int offset,
			 		      		  final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.USHORT,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// The short is masked so that values read as 0..65535.
				return ((int)(((short[])(this.pixels))[this.offset + y*this.width + x]))&0xFFFF;
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			short[] array = (short[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)((int)array[j]&0xFFFF);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)((int)array[index]&0xFFFF);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			short[] pixArray = (short[])pixels;
			short[] dest = (short[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			short[] dest = (short[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (short)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class UnsignedShortSlice

	/**
	 * An implementation of ImageSlice that deals with int data.
	 */
	static class IntSlice extends ImageSlice
	{
		public IntSlice(final int[] pixels,
			 		    final ColourMapping colourMapping,
			 		    final int width,
			 		    final int height,
			 		    final int offset,
			 		    final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.INT,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				return (double)(((int[]) this.pixels)[this.offset + y*this.width + x]);
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			int[] array = (int[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)(array[index]);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			int[] pixArray = (int[])pixels;
			int[] dest = (int[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			int[] dest = (int[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (int)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class IntSlice

	/**
	 * An implementation of ImageSlice that deals with unsigned int data.
	 */
	static class UnsignedIntSlice extends ImageSlice
	{
		public UnsignedIntSlice(final int[] pixels,
			 		      		final ColourMapping colourMapping,
			 		      		final int width,
			 		      		final int height,
			 		      		final int offset,
			 		      		final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.UINT,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// The int is widened to long before masking, so that values read as 0..4294967295
				// without going negative.
				return ((long)(((int[])(this.pixels))[this.offset + y*this.width + x]))&0xFFFFFFFFL;
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			int[] array = (int[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(((long)array[j])&0xFFFFFFFFL);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
				{
					line[j] = (double)(((long)array[index])&0xFFFFFFFFL);
					index += this.width;
				}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			int[] pixArray = (int[])pixels;
			int[] dest = (int[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			int[] dest = (int[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (int)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class UnsignedIntSlice

	/**
	 * An implementation of ImageSlice that deals with long data.
	 */
	static class LongSlice extends ImageSlice
	{
		public LongSlice(final long[] pixels,
			 		      final ColourMapping colourMapping,
			 		      final int width,
			 		      final int height,
			 		      final int offset,
			 		      final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.LONG,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				// Converting a long to double can lose precision for magnitudes above 2^53.
				return (double)(((long[]) this.pixels)[this.offset + y*this.width + x]);
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			long[] array = (long[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)(array[index]);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			long[] pixArray = (long[])pixels;
			long[] dest = (long[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			long[] dest = (long[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (long)0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class LongSlice

	/**
	 * An implementation of ImageSlice that deals with float data.
	 */
	static class FloatSlice extends ImageSlice
	{
		public FloatSlice(final float[] pixels,
			 		      final ColourMapping colourMapping,
			 		      final int width,
			 		      final int height,
			 		      final int offset,
			 		      final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.FLOAT,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				return (double)(((float[]) this.pixels)[this.offset + y*this.width + x]);
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			float[] array = (float[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)(array[index]);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			float[] pixArray = (float[])pixels;
			float[] dest = (float[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			float[] dest = (float[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (float)0.0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class FloatSlice

	/**
	 * An implementation of ImageSlice that deals with double data.
	 */
	static class DoubleSlice extends ImageSlice
	{
		public DoubleSlice(final double[] pixels,
			 		       final ColourMapping colourMapping,
			 		       final int width,
			 		       final int height,
			 		       final int offset,
			 		       final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.DOUBLE,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent);
		} // constructor

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				return (double)(((double[]) this.pixels)[this.offset + y*this.width + x]);
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			double[] array = (double[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				for ( int j = index; j < index + line.length; j++ )
					line[j - index] = (double)(array[j]);
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
						{
							line[j] = (double)(array[index]);
							index += this.width;
						}
				break;
			}
			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			double[] pixArray = (double[])pixels;
			double[] dest = (double[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			for ( int i = 0, len = this.width*this.height; i < len; i++ )
				dest[this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			double[] dest = (double[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
						dest[this.offset + i] = (double)0.0;
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class DoubleSlice

	/**
	 * An implementation of ImageSlice that deals with (single-precision) complex data.
	 */
	static class ComplexSlice extends ImageSlice
	{
		public ComplexSlice(final float[] pixels,
					        final ColourMapping colourMapping,
					        final int width,
					        final int height,
					        final int offset,
					        final ComplexMode complexMode,
					        final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.COMPLEX,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent,
				  complexMode);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				double value = 0.0;

				// For each pixel the real part is at 2*p and the imaginary part at 2*p+1.
				// Magnitude is sqrt(re^2+im^2), and phase is atan2(im, re) in the range -pi..pi.
				// Any other mode gives 0.
				if ( complexMode.equals(ComplexMode.REAL) )
					return (double)((float[])this.pixels)[2*(this.offset + y*this.width + x)];
				else if ( complexMode.equals(ComplexMode.IMAGINARY) )
					return (double)((float[])this.pixels)[2*(this.offset + y*this.width + x) + 1];
				else
				{
					float real = ((float[])this.pixels)[2*(this.offset + y*this.width + x)];
					float imag = ((float[])this.pixels)[2*(this.offset + y*this.width + x) + 1];
					if ( complexMode.equals(ComplexMode.MAGNITUDE) )
						return (double)Math.sqrt(real*real + imag*imag);
					else if ( complexMode.equals(ComplexMode.PHASE) )
						return (double)Math.atan2(imag, real);
				}

				return value;
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			float[] array = (float[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				double value = 0.0;
				for ( int j = index; j < index + line.length; j++ )
				{
					if ( complexMode.equals(ComplexMode.REAL) )
						line[j - index] = (double)array[2*j];
					else if ( complexMode.equals(ComplexMode.IMAGINARY) )
						line[j - index] = (double)array[2*j + 1];
					else
					{
						float real = array[2*j];
						float imag = array[2*j + 1];
						if ( complexMode.equals(ComplexMode.MAGNITUDE) )
							line[j - index] = (double)Math.sqrt(real*real + imag*imag);
						else if ( complexMode.equals(ComplexMode.PHASE) )
							line[j - index] = (double)Math.atan2(imag, real);
					}
				} // for
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
					{
						if ( complexMode.equals(ComplexMode.REAL) )
							line[j] = (double)array[2*index];
						else if ( complexMode.equals(ComplexMode.IMAGINARY) )
							line[j] = (double)array[2*index + 1];
						else
						{
							float real = array[2*index];
							float imag = array[2*index + 1];
							if ( complexMode.equals(ComplexMode.MAGNITUDE) )
								line[j] = (double)Math.sqrt(real*real + imag*imag);
							else if ( complexMode.equals(ComplexMode.PHASE) )
								line[j] = (double)Math.atan2(imag, real);
						}
						index += this.width;
					} // for
				break;
			}

			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			float[] pixArray = (float[])pixels;
			float[] dest = (float[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			// two values (real, imaginary) per pixel
			for ( int i = 0, len = 2*this.width*this.height; i < len; i++ )
				dest[2*this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			float[] dest = (float[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
					{
						// A masked-out complex pixel has both its real and imaginary parts set to
						// zero.
						dest[2*(this.offset + i)] = (float)0.0;
						dest[2*(this.offset + i) + 1] = (float)0.0;
					}
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class ComplexSlice

	/**
	 * An implementation of ImageSlice that deals with (double-precision) complex data.
	 */
	static class DoubleComplexSlice extends ImageSlice
	{
		public DoubleComplexSlice(final double[] pixels,
					        final ColourMapping colourMapping,
					        final int width,
					        final int height,
					        final int offset,
					        final ComplexMode complexMode,
					        final boolean transparent)
		throws InvalidImageException
		{
			super(pixels,
				  PixelDataType.DOUBLECOMPLEX,
				  width,
				  height,
				  offset,
				  colourMapping,
				  transparent,
				  complexMode);
		}

		public double getValue(final int x, final int y, final ComplexMode complexMode)
		{
			if ( x < 0 ||
				 x >= this.width ||
				 y < 0 ||
				 y >= this.height )
				return 0.0;
			else
			{
				double value = 0.0;

				if ( complexMode.equals(ComplexMode.REAL) )
					return ((double[])this.pixels)[2*(this.offset + y*this.width + x)];
				else if ( complexMode.equals(ComplexMode.IMAGINARY) )
					return ((double[])this.pixels)[2*(this.offset + y*this.width + x) + 1];
				else
				{
					double real = ((double[])this.pixels)[2*(this.offset + y*this.width + x)];
					double imag = ((double[])this.pixels)[2*(this.offset + y*this.width + x) + 1];
					if ( complexMode.equals(ComplexMode.MAGNITUDE) )
						return Math.sqrt(real*real + imag*imag);
					else if ( complexMode.equals(ComplexMode.PHASE) )
						return Math.atan2(imag, real);
				}

				return value;
			}
		} // getValue()

		public double[] getLine(final int axis, final int i, final int min, final int count, final ComplexMode complexMode)
		{
			double[] array = (double[])this.pixels;
			double[] line = new double[count];

			int index;
			switch ( axis )
			{
			case 0:
				index = this.offset + i*this.width + min;
				double value = 0.0;
				for ( int j = index; j < index + line.length; j++ )
				{
					if ( complexMode.equals(ComplexMode.REAL) )
						line[j - index] = array[2*j];
					else if ( complexMode.equals(ComplexMode.IMAGINARY) )
						line[j - index] = array[2*j + 1];
					else
					{
						double real = array[2*j];
						double imag = array[2*j + 1];
						if ( complexMode.equals(ComplexMode.MAGNITUDE) )
							line[j - index] = Math.sqrt(real*real + imag*imag);
						else if ( complexMode.equals(ComplexMode.PHASE) )
							line[j - index] = Math.atan2(imag, real);
					}
				} // for
				break;
			case 1:
				index = this.offset + min*this.width + i;
				for ( int j = 0; j < line.length; j++ )
					{
						if ( complexMode.equals(ComplexMode.REAL) )
							line[j] = array[2*index];
						else if ( complexMode.equals(ComplexMode.IMAGINARY) )
							line[j] = array[2*index + 1];
						else
						{
							double real = array[2*index];
							double imag = array[2*index + 1];
							if ( complexMode.equals(ComplexMode.MAGNITUDE) )
								line[j] = Math.sqrt(real*real + imag*imag);
							else if ( complexMode.equals(ComplexMode.PHASE) )
								line[j] = Math.atan2(imag, real);
						}
						index += this.width;
					} // for
				break;
			}

			return line;
		} // getLine()

		/**
		 * Sets all pixels to the given values.
		 *
		 * @param pixels the pixels to set, cast as a number array.
		 */
		public synchronized void setAllPixels(final Object pixels)
		throws ClassCastException
		{
			double[] pixArray = (double[])pixels;
			double[] dest = (double[])this.pixels;
			int j, k; 
			j = 0; k = 0;
			// two values (real, imaginary) per pixel
			for ( int i = 0, len = 2*this.width*this.height; i < len; i++ )
				dest[2*this.offset + j++] = pixArray[k++];

		} // setAllPixels()

		public synchronized void applyMask()
		{
			double[] dest = (double[])this.pixels;
			if ( this.mask != null )
			{
				int len = this.mask.length;
				for ( int i = 0; i < len; i++ )
					if ( !this.mask[i] )
					{
						dest[2*(this.offset + i)] = 0.0;
						dest[2*(this.offset + i) + 1] = 0.0;
					}
				this.dirty = true;
				this.mask = null;
			}
		} // applyMask()

	} // class DoubleComplexSlice

} // ImageSlice

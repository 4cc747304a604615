package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.InfoStorer;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.PixelDataType;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.Build;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InfoList;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.MonitorWorker;

import java.io.IOException;

import javax.swing.ProgressMonitor;

/**
 * A worker thread for concatenating one or more images into one large one.
 */
class ConcatenatorWorker extends MonitorWorker
{
	/** The frame to show status in (if in GUI mode). */
	protected final ImageOrganiserFrame frame;

	/** The input images. */
	protected final MultiSliceImage[] images;

	/** The output image. */
	protected final MultiSliceImage outputImage;

	/** The data type for the output image pixels. */
	protected final PixelDataType pixelType;

	/**
	 * An AppContext object, for caching the output image.
	 */
	protected final AppContext imageHolder;

	/**
	 * Whether the output image should be closed immediately.
	 */
	protected final boolean closeOutput;

	/** Whether progress is printed to standard output. */
	protected final boolean verbose;

	/**
	 * Constructor: creates an output image with the appropriate dimensions and concatenates the input slices into it.
	 * Note that the input "images" array is not copied, so do not change it after calling this method, or before
	 * this ConcatenatorWorker has finished (it's a worker thread). The input images are closed once their slices have been
	 * copied.
	 * <p>
	 * This method receives the name of the output image to create. The name can also be null.
	 *
	 * @param images                  the images to concatenate.
	 * @param outputImageName         the name for the output image, or null.
	 * @param verbose                 whether progress is printed to standard output.
	 * @throws InvalidArgumentException if the image list is empty or inconsistent.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	ConcatenatorWorker( final MultiSliceImage[] images,
					  final String outputImageName,
					  final boolean verbose )
		throws InvalidArgumentException, CancelledException
	{
		// Without a frame or AppContext the output is always written to a file and closed when
		// done.
		this( images, null, null, outputImageName, true, verbose );
	}

	/**
	 * Constructor: creates an output image with the appropriate dimensions and concatenates the input slices into it.
	 * Note that the input "images" array is not copied, so do not change it after calling this method, or before
	 * this ConcatenatorWorker has finished (it's a worker thread). The input images are closed once their slices have been
	 * copied.
	 *
	 * @param images      the images to concatenate.
	 * @param frame       the frame that is displaying progress, or null if no progress is to be displayed.
	 * @param imgHolder   an AppContext object, into which the output image will be loaded.
	 * @param closeOutput whether the output image should be closed immediately instead of being loaded.
	 * @throws InvalidArgumentException if the image list is empty or inconsistent.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	ConcatenatorWorker( final MultiSliceImage[] images,
					  final ImageOrganiserFrame frame,
					  final AppContext imgHolder,
					  final boolean closeOutput )
		throws InvalidArgumentException, CancelledException
	{
		// No output name is given, so when the output is closed rather than cached, its file is
		// chosen through the frame.
		this( images, frame, imgHolder, null, closeOutput, false );
	}

	/**
	 * Constructor: creates an output image with the appropriate dimensions and concatenates the input slices into it.
	 * Note that the input "images" array is not copied, so do not change it after calling this method, or before
	 * this ConcatenatorWorker has finished (it's a worker thread). The input images are closed once their slices have been
	 * copied.
	 * <p>
	 * This method receives the frame to display progress in, and the name of the output image to create. The name
	 * can also be null.
	 *
	 * @param images         the images to concatenate.
	 * @param frame          the frame that is displaying progress, or null if no progress is to be displayed.
	 * @param imgHolder      an AppContext object, into which the output image will be loaded.
	 * @param outputFileName the name for the output image, or null.
	 * @param closeOutput    whether the output image should be closed immediately instead of being loaded.
	 * @param verbose        whether progress is printed to standard output.
	 * @throws InvalidArgumentException if the image list is empty or inconsistent.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	ConcatenatorWorker( final MultiSliceImage[] images,
					  final ImageOrganiserFrame frame,
					  final AppContext imgHolder,
					  final String outputFileName,
					  final boolean closeOutput,
					  final boolean verbose )
		throws InvalidArgumentException, CancelledException
	{
		// The frame goes to the superclass for progress handling and is also kept here for status
		// messages.
		super( frame );
		this.frame = frame;
		this.imageHolder = imgHolder;
		this.verbose = verbose;

		// The output is created as a file (named or chosen through the frame) whenever it will be
		// closed rather than cached, which also covers a null AppContext; an image that is only
		// cached is created without a file.
		this.outputImage = this.createOutputImage( images, outputFileName, closeOutput || imgHolder == null );
		// A null AppContext forces closing, because the finally block of doInBackground would
		// otherwise call unloadImage on it.
		this.closeOutput = closeOutput || imgHolder == null;

		try
		{
			// The output was made from the first input, and every input matches that input's pixel
			// type, so this one type holds for all slices.
			this.pixelType = this.outputImage.getPixelDataType();
		}
		catch ( final InvalidImageException e )
		{
			throw new InvalidArgumentException( e.getMessage(), e );
		}
		// The audit entries are written once the output exists and before any slice is copied.
		this.outputImage.appendAuditInfo( "Vendor",
												"Sample_Vendor_Co" );
		this.outputImage.appendAuditInfo( "Class that created this image", this.getClass().getName() );
		this.outputImage.appendAuditInfo( "Build version",
												Build.getVersion() );
		final StringBuilder sb;
		// A null suggested name is shown as "<unknown>" so the audit list keeps one entry per
		// input.
		if ( images[ 0 ].getSuggestedFileName() == null )
			sb = new StringBuilder( "<unknown>" );
		else
			sb = new StringBuilder( images[ 0 ].getSuggestedFileName() );

		// For example, inputs named a, unnamed and c give "a,<unknown>,c".
		for ( int i=1; i < images.length; ++i )
			if ( images[i].getSuggestedFileName() == null )
				sb.append( ",<unknown>" );
			else
				sb.append( "," + images[ i ].getSuggestedFileName() );
		this.outputImage.appendAuditInfo( "Input images",
												sb.toString() );
		// The array is stored last, so if any earlier step throws, the worker never holds it.
		this.images = images;
	}

	/**
	 * Creates the output image.
	 *
	 * @param images           input images.
	 * @param outputImageName  the output image name. Can be null.
	 * @param showFileChooser  whether the output image is created as a file, named either by outputImageName or
	 *                         through the frame if no name is given.
	 * @return the newly-created output image.
	 * @throws InvalidArgumentException if the input images are incompatible.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	MultiSliceImage createOutputImage( final MultiSliceImage[] images,
												  final String outputImageName,
												  final boolean showFileChooser )
		throws InvalidArgumentException, CancelledException
	{
		// A null array and an empty array get the same message.
		if ( images == null )
			throw new InvalidArgumentException( "no input images" );

		// check the input image headers match
		final int nImages = images.length;
		final int nCols, nRows;
		final PixelDataType pixelType;
		// An empty array is rejected here, so later code can rely on images[0] existing.
		if ( nImages < 1 )
		{
			// A status is shown only when there is a frame, but the exception is thrown either
			// way.
			if ( this.frame != null )
				this.frame.showStatus( "no input images" );
			throw new InvalidArgumentException( "no input images" );
		}

		try
		{
			// The first image sets the columns, rows and pixel type that every other input must
			// match.
			nCols = images[ 0 ].getNCols();
			nRows = images[ 0 ].getNRows();
			pixelType = images[ 0 ].getPixelDataType();
		}
		catch ( InvalidImageException e )
		{
			if ( this.frame != null )
				this.frame.showStatus( "invalid input image" );
			throw new InvalidArgumentException( "invalid input image 1: " + e.getMessage() );
		}
		// The total is the sum of the slice counts of all inputs, and it sets the output size.
		int nImagesSlices = 0;

		try
		{
			// For example, inputs of 10, 5 and 7 slices make an output of 22 slices.
			nImagesSlices = images[ 0 ].getTotalNSlices();
		}
		catch ( InvalidImageException e )
		{
			if ( this.frame != null )
				this.frame.showStatus( "invalid input image" );
			throw new InvalidArgumentException( "invalid input image 1: " + e.getMessage() );
		}
		// Every input must match the first image's columns, rows and pixel type, because slices
		// are copied unchanged into one output.
		for ( int iImage = 1; iImage < nImages; iImage++ )
		{
			try
			{
				// Messages number inputs from 1, which is why iImage + 1 is used.
				if ( images[ iImage ].getNCols() != nCols )
				{
					if ( this.frame != null )
						this.frame.showStatus( "invalid input image" );
					throw new InvalidArgumentException( "invalid input image " + (iImage + 1) + ": " +
																	" number of columns (" +
																	images[ iImage ].getNCols() +
																	") is different from first image (" +
																	nCols +
																	")" );
				} // nCols differs
				if ( images[ iImage ].getNRows() != nRows )
				{
					if ( this.frame != null )
						this.frame.showStatus( "invalid input image" );
					throw new InvalidArgumentException( "invalid input image " + (iImage + 1) + ": " +
																	" number of rows (" +
																	images[ iImage ].getNRows() +
																	") is different from first image (" +
																	nRows +
																	")" );
				}
				if ( !images[ iImage ].getPixelDataType().equals( pixelType ) )
				{
					if ( this.frame != null )
						this.frame.showStatus( "invalid input image" );
					throw new InvalidArgumentException( "invalid input image " + ( iImage + 1 ) + ": " +
																	" data type (" +
																	images[ iImage ].getPixelDataType().toString() +
																	") is different from first image (" +
																	pixelType.toString() +
																	")" );
				}
				// An input's slices are added only after all three of its checks pass.
				nImagesSlices += images[ iImage ].getTotalNSlices();

			} // try
			catch ( InvalidImageException e )
			{
				if ( this.frame != null )
					this.frame.showStatus( "invalid input image" );
				throw new InvalidArgumentException( "invalid input image " + ( iImage + 1 ) + ": " +
																e.getMessage() );
			}
		} // images loop

		// create the output image
		MultiSliceImage retImage = null;
		try
		{
			// The output is either a file named by the caller, a file chosen through the frame, or
			// an image with no file.
			if ( showFileChooser )
			{
				if ( outputImageName != null )
					retImage = MultiSliceImage.getInstance( outputImageName,
																		 images[ 0 ], nImagesSlices );
				else
					retImage = MultiSliceImage.getInstance( this.frame,
																		 images[ 0 ], nImagesSlices );
			}
			else
				retImage = MultiSliceImage.getInstance( images[ 0 ], nImagesSlices );

			// A null image here means the file chooser was dismissed, which is reported as a
			// cancel.
			if ( retImage == null )
				throw new CancelledException( "cancelled" );

		} // try
		catch ( InvalidImageException e )
		{
			if ( this.frame != null )
				this.frame.showStatus( e.getMessage() );
			throw new InvalidArgumentException( e.getMessage() );
		}
		catch ( IOException e )
		{
			if ( this.frame != null )
				this.frame.showStatus( e.getMessage() );
			throw new InvalidArgumentException( e.getMessage() );
		}
		catch ( OutOfMemoryError e )
		{
			// Running out of memory while creating the output is reported as an invalid argument
			// instead of ending the thread.
			if ( this.frame != null )
				this.frame.showStatus( "out of memory" );
			throw new InvalidArgumentException( "not enough memory for result" );
		}

		return retImage;

	} // createOutputImage method

	/**
	 * Gives the output slice into which an input slice is copied: slices are concatenated in
	 * input order.
	 *
	 * @param iImage       the index of the input image.
	 * @param iSlice       the index of the slice in the input image.
	 * @param iOutputSlice the number of slices copied so far.
	 * @return the index of the output slice.
	 */
	int outputSlice( final int iImage, final int iSlice, final int iOutputSlice )
	{
		// Here this is the running count, which gives consecutive order. An override can place
		// each slice elsewhere while the count still tracks how many have been copied.
		return iOutputSlice;
	}

	/**
	 * Does the actual concatenation.
	 */
	@Override
	public ExitCode doInBackground()
	{
		// The copy runs below normal priority to keep the event thread responsive.
		Thread.currentThread().setPriority( Thread.NORM_PRIORITY - 1 );

		// copy over slices to new image
		int iOutputSlice = 0;
		// These start at the opposite extremes so the first pixel seen sets both. They accumulate
		// across all slices of all inputs, so they give the range of the whole output.
		int minPixVal = Integer.MAX_VALUE;
		int maxPixVal = Integer.MIN_VALUE;
		// The same slice array is passed back to getSlice so it can be reused for each slice
		// instead of reallocated.
		Object slice = null;
		// The info list is not reset per slice, so an input that is not an InfoStorer, or an index
		// with no info, carries the previous slice's list into the output.
		InfoList infoList = null;

		if ( this.frame != null )
		{
			try
			{
				// The monitor's maximum is the output's slice count, matching the count passed to
				// checkCancelled. If that count cannot be read, no monitor is made and the copy
				// goes on.
				this.monitor = new ProgressMonitor( this.frame,
																"Concatenating slices ", "",
																0, this.outputImage.getTotalNSlices() );
			}
			catch ( InvalidImageException e )
			{
			}
		}
		else if ( this.verbose )
			System.out.print( "Concatenating slices " );

		// copy images across to output image
		try
		{
			for ( int iImage = 0; iImage < this.images.length; iImage++ )
			{
				// get images, slice by slice, and write them to output image
				int nSlices;

				try
				{
					// Each input's slice count is read again here, and a failure ends the copy
					// with an image error.
					nSlices = this.images[ iImage ].getTotalNSlices();
				}
				catch ( InvalidImageException e )
				{
					this.errorMessage = "couldn't determine number of slices for input image " +
						(iImage + 1) + ": " + e.getMessage();
					return ExitCode.INVALID_IMAGE_ERROR;
				}

				for ( int iSlice = 0; iSlice < nSlices; iSlice++ )
				{
					try
					{
						// Checking before each slice lets a cancel take effect between slices; the
						// output is then closed in the finally block, since it may be incomplete.
						this.checkCancelled( iOutputSlice );
					}
					catch ( CancelledException e )
					{
						return ExitCode.CANCELLED_BY_USER;
					}

					if ( this.verbose )
						System.out.print( Integer.toString( iOutputSlice + 1 ) + " " );
					try
					{
						// The returned array is kept and passed back on the next call.
						slice = this.images[ iImage ].getSlice( slice, iSlice );
						if ( this.images[ iImage ] instanceof InfoStorer )
							try
							{
								infoList = ((InfoStorer)this.images[ iImage ]).getSliceInfoList( iSlice );
							}
							catch ( IndexOutOfBoundsException e ) {}
					}
					catch ( InvalidImageException e )
					{
						this.errorMessage = "problem getting slice " + (iSlice + 1) +
							" for input image " + (iImage + 1) + ": " + e.getMessage();
						return ExitCode.INVALID_IMAGE_ERROR;
					}

					try
					{
						// work out the min and max pixel values for this slice
						if ( this.pixelType == PixelDataType.BINARY )
						{
							// Binary and colour data are given a fixed range instead of scanning
							// the pixels.
							minPixVal = 0;
							maxPixVal = 1;
						}
						else if ( this.pixelType == PixelDataType.BYTE )
						{
							byte[] data = (byte[])slice;
							for ( int i = 0; i < data.length; i++ )
							{
								// Signed bytes are compared as they are, so the range of BYTE data
								// lies within -128 to 127.
								if ( data[ i ] < minPixVal )
									minPixVal = data[ i ];
								if ( data[ i ] > maxPixVal )
									maxPixVal = data[ i ];
							} // pixels loop
						}
						else if ( this.pixelType == PixelDataType.UBYTE )
						{
							byte[] data = (byte[])slice;
							for ( int i = 0; i < data.length; i++ )
							{
								// The mask reads the byte as unsigned, e.g. byte -1 becomes 255.
								int val = ((int)data[ i ] & 0xFF);
								if ( val < minPixVal )
									minPixVal = val;
								if ( val > maxPixVal )
									maxPixVal = val;
							} // pixels loop
						}
						else if ( this.pixelType == PixelDataType.SHORT )
						{
							short[] data = (short[])slice;
							for ( int i = 0; i < data.length; i++ )
							{
								if ( data[ i ] < minPixVal )
									minPixVal = data[ i ];
								if ( data[ i ] > maxPixVal )
									maxPixVal = data[ i ];
							} // pixels loop
						}
						else if ( this.pixelType == PixelDataType.USHORT )
						{
							short[] data = (short[])slice;
							for ( int i = 0; i < data.length; i++ )
							{
								// The mask reads the short as unsigned, e.g. short -1 becomes
								// 65535.
								int val = ((int)data[ i ] & 0xFFFF);
								if ( val < minPixVal )
									minPixVal = val;
								if ( val > maxPixVal )
									maxPixVal = val;
							} // pixels loop
						}
						else if ( this.pixelType == PixelDataType.INT )
						{
							int[] data = (int[])slice;
							for ( int i = 0; i < data.length; i++ )
							{
								if ( data[ i ] < minPixVal )
									minPixVal = data[ i ];
								if ( data[ i ] > maxPixVal )
									maxPixVal = data[ i ];

							} // pixels loop
						}
						else if ( this.pixelType == PixelDataType.RGB_INTERLACED ||
							       this.pixelType == PixelDataType.RGB_BY_PLANE ||
							       this.pixelType == PixelDataType.COLOURPACKED )
						{
							minPixVal = 0;
							maxPixVal = 255;
						}

						// write the image to this slice
						this.outputImage.putSlice( slice, this.outputSlice( iImage, iSlice, iOutputSlice ) );
						// A failure to store a slice's info list is ignored, so it never stops the
						// copy.
						if ( this.outputImage instanceof InfoStorer )
							try
							{
								((InfoStorer)this.outputImage).setSliceInfoList( infoList, this.outputSlice( iImage, iSlice, iOutputSlice ) );
							}
							catch ( InvalidImageException e ) {}
						// The output index runs on across input boundaries, e.g. inputs of 3 and 4
						// slices fill output slices 0 to 6.
						iOutputSlice++;

					} // try
					catch ( InvalidImageException e )
					{
						// The slice is numbered by its place in the output, counting from 1.
						this.errorMessage = "problem putting slice " + (iOutputSlice + 1) +
							" to output image: " + e.getMessage();
						return ExitCode.INVALID_IMAGE_ERROR;
					}

				} // slice loop

				try
				{
					// Each input is closed as soon as its slices are copied; a failed close is
					// ignored so the concatenation still completes.
					this.images[ iImage ].close();
				}
				catch ( InvalidImageException e )
				{}
				catch ( IOException e )
				{}

			} // images loop

			// set the min and max in the output
			if ( this.verbose )
				System.out.println( "" );
			// Both sentinels still hold only when every input had zero slices or the pixel type
			// matched no branch, so the output's min and max are left as they were.
			if ( minPixVal != Integer.MAX_VALUE && maxPixVal != Integer.MIN_VALUE  )
			{
				try
				{
					// A failure to set the range is ignored, and the output is still closed or
					// cached.
					this.outputImage.setMinMax( minPixVal, maxPixVal );
				}
				catch ( InvalidImageException e )
				{
				}
			}

		} // try
		catch ( OutOfMemoryError e )
		{
			this.errorMessage = "not enough memory";
			// This return still runs the finally block, so the output is closed or cached after
			// running out of memory too.
			return ExitCode.OUT_OF_MEMORY;
		}
		finally	// close the output file, whatever the outcome of the concatenation
		{
			// This block runs on every exit, including error and cancel returns, so the output is
			// always either closed or cached.
			try
			{
				// if it's an UNC image, set up information necessary for block I/O
				if ( this.outputImage instanceof UNCImage )
					try
					{
						// UNC outputs need block parameters set before closing or caching so they
						// can later be read in 3D blocks.
						this.outputImage.set3DBlockParameters();
					}
					catch ( InvalidImageException e )
					{
					}

				// close the output (and possibly cache it)
				if ( this.closeOutput || this.isCancelled() ) // image must be closed immediately
					this.outputImage.close();
				// may not be a complete image
				else  // unload the old image and cache the new one
				{
					// The cached image gets a fixed suggested name, because an uncached output may
					// have no file name.
					this.outputImage.setSuggestedFileName( "Output_From_Concatenator" );
					// The new image is cached only if the holder agrees to release its current
					// one; otherwise the output is left open and not loaded.
					if ( this.imageHolder.unloadImage() )
						this.imageHolder.loadImage( this.outputImage );
				}
			}

			catch ( InvalidImageException e )
			{
				// A close failure only sets the message. It does not change the exit code.
				this.errorMessage = "problem closing output image: " + e.getMessage();
			}
			catch ( IOException e )
			{
				this.errorMessage = "problem closing output image: " + e.getMessage();
			}

		} // finally block

		// NORMAL is returned even when closing the output fails; the failure is reported only
		// through errorMessage.
		return ExitCode.NORMAL;

	} // swingWorker.doInBackground() method

	@Override
	public void done()
	{
		if ( this.frame != null )
		{
			// The worker is removed from the frame before super.done(), and any error is shown
			// afterwards so it replaces the "done" status.
			this.frame.removeActionWorker( this );
			this.frame.showStatus( "concatenation done" );
		}
		// The superclass's done runs between the "done" status and the error report, so an error
		// message shows last.
		super.done();
		if ( this.errorMessage != null && this.frame != null )
		{
			this.frame.showStatus( this.errorMessage );
			this.frame.showError( this.errorMessage );
		}

	} // done() method


} // class ConcatenatorWorker

package com.velsavia.apps.organise;

import com.velsavia.display.AppContext;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;

/**
 * A worker thread for interleaving the slices of two or more images into one: the output holds
 * slice 1 of each input in turn, then slice 2 of each, and so on. The inputs must have the same
 * number of slices as well as the same columns, rows and pixel type.
 */
class InterleaverWorker extends ConcatenatorWorker
{
	/**
	 * Creates the worker for the command line.
	 *
	 * @param images          the images to interleave.
	 * @param outputImageName the name for the output image, or null.
	 * @param verbose         whether progress is printed to standard output.
	 * @throws InvalidArgumentException if the image list is empty or inconsistent.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	InterleaverWorker( final MultiSliceImage[] images,
					   final String outputImageName,
					   final boolean verbose )
		throws InvalidArgumentException, CancelledException
	{
		// On the command line there is no frame or viewer, so closeOutput is true: the output is
		// closed, not loaded.
		super( images, null, null, outputImageName, true, verbose );
	}

	/**
	 * Creates the worker for a window.
	 *
	 * @param images      the images to interleave.
	 * @param frame       the frame that is displaying progress.
	 * @param imgHolder   the viewer into which the output image is loaded, or null.
	 * @param closeOutput whether the output image is closed instead of being loaded.
	 * @throws InvalidArgumentException if the image list is empty or inconsistent.
	 * @throws CancelledException       if the output image creation is cancelled.
	 */
	InterleaverWorker( final MultiSliceImage[] images,
					   final ImageOrganiserFrame frame,
					   final AppContext imgHolder,
					   final boolean closeOutput )
		throws InvalidArgumentException, CancelledException
	{
		// No output name is passed and nothing is printed; progress goes to the frame instead.
		super( images, frame, imgHolder, null, closeOutput, false );
	}

	/**
	 * Checks that all inputs have the same number of slices, then creates the output image as
	 * the concatenator does.
	 */
	@Override
	MultiSliceImage createOutputImage( final MultiSliceImage[] images,
									   final String outputImageName,
									   final boolean showFileChooser )
		throws InvalidArgumentException, CancelledException
	{
		// With one image there is nothing to compare; null and empty lists are left to the
		// concatenator's checks.
		if ( images != null && images.length > 1 )
		{
			try
			{
				// Equal slice counts are needed because outputSlice spreads the inputs evenly:
				// with 3 inputs of 4 slices the output indices 0 to 11 are each filled once, and
				// unequal counts would leave gaps or overlaps.
				final int nSlices = images[ 0 ].getTotalNSlices();
				for ( int iImage = 1; iImage < images.length; iImage++ )
					if ( images[ iImage ].getTotalNSlices() != nSlices )
						throw new InvalidArgumentException( "invalid input image " + ( iImage + 1 ) +
							": number of slices (" + images[ iImage ].getTotalNSlices() +
							") is different from first image (" + nSlices + ")" );
			}
			catch ( InvalidImageException e )
			{
				// Reading the slice count can fail for a bad image; it is rethrown as an argument
				// error, the type callers already handle.
				throw new InvalidArgumentException( "invalid input image: " + e.getMessage() );
			}
		}
		return super.createOutputImage( images, outputImageName, showFileChooser );
	}

	/**
	 * Gives the output slice of an input slice: slice s of input i goes to s * nImages + i.
	 */
	@Override
	int outputSlice( final int iImage, final int iSlice, final int iOutputSlice )
	{
		// Indices are from 0: with 3 inputs, slice 2 of input 1 goes to 2 * 3 + 1 = 7. The running
		// output index is not needed here.
		return iSlice * this.images.length + iImage;
	}
}

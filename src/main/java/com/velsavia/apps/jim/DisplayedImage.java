package com.velsavia.apps.jim;

import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.LoadableImage;
import com.velsavia.loadableimage.LoadedImage;
import com.velsavia.util.CancelledException;
import com.velsavia.util.MessageShower;

/**
 * The image shown in a viewer: a {@link LoadedImage} that also remembers the row and column that
 * the orthogonal views cut through.
 */
final class DisplayedImage extends LoadedImage
{
    /**
     * The row the orthogonal views cut through, or -1.
     */
    private int selectedRow = -1;

    /**
     * The column the orthogonal views cut through, or -1.
     */
    private int selectedColumn = -1;

    /**
     * Makes the displayed image from a loaded one.
     *
     * @param image      the image.
     * @param dispatcher where warnings go; may be null.
     * @throws InvalidImageException if the image is corrupt.
     * @throws CancelledException    if the load was cancelled.
     */
    DisplayedImage(final LoadableImage image, final MessageShower dispatcher)
        throws InvalidImageException, CancelledException
    {
        super(image, dispatcher);
    }

    /**
     * Sets the row the orthogonal views cut through.
     *
     * @param row the row.
     */
    void setSelectedRow(final int row)
    {
        this.selectedRow = row;
    }

    /**
     * Gets the row the orthogonal views cut through.
     *
     * @return the row, or -1.
     */
    int getSelectedRow()
    {
        return this.selectedRow;
    }

    /**
     * Sets the column the orthogonal views cut through.
     *
     * @param column the column.
     */
    void setSelectedColumn(final int column)
    {
        this.selectedColumn = column;
    }

    /**
     * Gets the column the orthogonal views cut through.
     *
     * @return the column, or -1.
     */
    int getSelectedColumn()
    {
        return this.selectedColumn;
    }
} // class DisplayedImage

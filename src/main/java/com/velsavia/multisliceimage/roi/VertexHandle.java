package com.velsavia.multisliceimage.roi;

/**
 * A handle on one vertex of an ROI whose outline is being edited.
 */
public class VertexHandle extends Handle
{
    /** The index of the outline (polygon) that holds the vertex. */
    private final int polygonIndex;
    /** The index of the vertex in its outline. */
    private final int vertexIndex;

    /**
     * Constructor.
     *
     * @param x            the X position of the vertex in displayed-image pixels.
     * @param y            the Y position of the vertex in displayed-image pixels.
     * @param size         the width and height of the handle.
     * @param polygonIndex the index of the outline that holds the vertex.
     * @param vertexIndex  the index of the vertex in its outline.
     */
    public VertexHandle(int x, int y, int size, int polygonIndex, int vertexIndex)
    {
        // (0, 0) is no step in either direction: the handle sits on the vertex itself.
        super(x, y, size, 0, 0);
        // The two indices are what an edit uses to find the vertex to move.
        this.polygonIndex = polygonIndex;
        this.vertexIndex = vertexIndex;
    }

    /** @return the index of the outline that holds the vertex. */
    public int getPolygonIndex()
    {
        return this.polygonIndex;
    }

    /** @return the index of the vertex in its outline. */
    public int getVertexIndex()
    {
        return this.vertexIndex;
    }
}

package com.velsavia.multisliceimage.roi;

import java.awt.geom.Point2D;

/**
 * An ROI whose outline is a list of vertices that the user can move, delete and insert.
 * Vertices are found by the index of their outline and their index in it, as held by a
 * {@link VertexHandle}.
 */
public interface EditableOutlineROI
{
    /**
     * Gets a handle on each vertex, placed where the ROI was last drawn.
     *
     * @return the vertex handles; empty if the ROI has not been drawn.
     */
    Handle[] getVertexHandles();

    /**
     * Gets all the vertices.
     *
     * @return the vertices, in mm.
     */
    Point2D[] getVertices();

    /**
     * Moves a vertex.
     *
     * @param handle the handle on the vertex.
     * @param x      the new X coordinate in mm.
     * @param y      the new Y coordinate in mm.
     */
    void moveVertex(VertexHandle handle, double x, double y);

    /**
     * Deletes a vertex, if enough remain.
     *
     * @param handle the handle on the vertex.
     * @return true if the vertex was deleted.
     */
    boolean deleteVertex(VertexHandle handle);

    /**
     * Inserts a vertex half-way along each of the two edges that meet at a vertex.
     *
     * @param handle the handle on the vertex.
     */
    void insertTwoVertices(VertexHandle handle);
}

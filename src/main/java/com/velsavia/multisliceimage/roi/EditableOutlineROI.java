package com.velsavia.multisliceimage.roi;

import java.awt.geom.Point2D;

/**
 * An ROI whose outline is a list of vertices that the user can move, delete and insert.
 * A vertex is found by the index of its outline and its index in the outline, as held by a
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
     * Deletes the vertex under a handle, if enough vertices remain.
     *
     * @param handle the handle; only a {@link VertexHandle} names a vertex.
     * @return true if the vertex was deleted.
     */
    boolean deleteVertex(Handle handle);

    /**
     * Inserts a vertex half-way along each of the edges that meet at the vertex under a handle.
     *
     * @param handle the handle; only a {@link VertexHandle} names a vertex.
     * @return true if vertices were inserted.
     */
    boolean insertTwoVertices(Handle handle);
}

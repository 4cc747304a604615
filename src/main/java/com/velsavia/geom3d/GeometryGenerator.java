package com.velsavia.geom3d;

import com.velsavia.util.CancellableThread;
import com.velsavia.util.CancelledException;

import java.util.List;

import javax.media.j3d.Geometry;
import javax.vecmath.Point3f;

/**
 * A source of Java 3D geometry that the 3-D canvas shows: an iso-surface, orthogonal planes, ROI
 * outlines or a VRML model. The geometry lies in a box of the field of view centred on the origin.
 */
public interface GeometryGenerator
{
	/**
	 * Makes the geometry, leaving out the part that is cut away.
	 * @param cutOutPoint the point on the cut-out planes.
	 * @param cutOutType what is cut away.
	 * @param flag a flag that cancels the work when set, or null.
	 * @return the geometry.
	 * @throws CancelledException if the flag was set.
	 */
	List<Geometry> getGeometry(Point3f cutOutPoint, CutOutType cutOutType, CancellableThread.Flag flag)
		throws CancelledException;

	/**
	 * @return the field of view along x, in mm.
	 */
	float getFoVX();

	/**
	 * @return the field of view along y, in mm.
	 */
	float getFoVY();

	/**
	 * @return the field of view along z, in mm.
	 */
	float getFoVZ();

	/**
	 * @return the handedness of the coordinate system of the geometry.
	 */
	CoordinateHandedness getCoordinateHandedness();
}

package com.velsavia.apps.diffusion;

import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.multisliceimage.VolumeInterpolator;
import com.velsavia.util.CancelledException;

import javax.vecmath.Point3f;

/**
 * A class to hold information about a point on a tract.
 */
class TrackPoint extends Tensor
{
   /**
    * The location of this point.
    */
   private final Point3f position;

   /**
    * Construct a TrackPoint.
    *
    * @param position the 3D position to set for this TrackPoint.
    * @param tensor   the tensor to associate with this TrackPoint.
    */
   TrackPoint(Point3f position, Tensor tensor)
   {
      super(tensor);
      // The position is copied, so later changes to the caller's Point3f do not move this point.
      this.position = new Point3f(position);
   }

   /**
    * Construct a TrackPoint.
    *
    * @param position the position to set for this TrackPoint.
    * @param dxx      the xx component of the tensor.
    * @param dxy      the xy component of the tensor.
    * @param dxz      the xz component of the tensor.
    * @param dyy      the yy component of the tensor.
    * @param dyz      the yz component of the tensor.
    * @param dzz      the zz component of the tensor.
    */
   TrackPoint(Point3f position, float dxx, float dxy, float dxz, float dyy, float dyz, float dzz)
   {
      super(dxx, dxy, dxz, dyy, dyz, dzz);
      this.position = new Point3f(position);
   }

   /**
    * Construct a TrackPoint.
    *
    * @param positionCoords the coordinates of the position of the TrackPoint.
    * @param dxx            the xx component of the tensor.
    * @param dxy            the xy component of the tensor.
    * @param dxz            the xz component of the tensor.
    * @param dyy            the yy component of the tensor.
    * @param dyz            the yz component of the tensor.
    * @param dzz            the zz component of the tensor.
    */
   TrackPoint(float[] positionCoords, float dxx, float dxy, float dxz, float dyy, float dyz, float dzz)
   {
      super(dxx, dxy, dxz, dyy, dyz, dzz);
      // Point3f reads elements 0 to 2, so positionCoords needs at least three entries. A shorter
      // array throws ArrayIndexOutOfBoundsException.
      this.position = new Point3f(positionCoords);
   }

   /**
    * Construct a TrackPoint by determining the value of a tensor field at a 3D position.
    *
    * @param position      the position to set for this TrackPoint.
    * @param interpolators the interpolators for the tensor field.
    * @param flipX         flag passed on to the tensor construction.
    * @param flipY         flag passed on to the tensor construction.
    * @param flipZ         flag passed on to the tensor construction.
    * @throws MultiSliceImageException if there is a problem reading the values.
    * @throws CancelledException       if cancelled.
    */
   TrackPoint(Point3f position,
              VolumeInterpolator[] interpolators,
              boolean flipX,
              boolean flipY,
              boolean flipZ)
      throws MultiSliceImageException,
             CancelledException
   {
      // This delegates through a float array so both position forms share the interpolating
      // constructor.
      this(new float[]{position.x, position.y, position.z}, interpolators, flipX, flipY, flipZ);
   }

   /**
    * Construct a TrackPoint by determining the value of a tensor field at a set of coordinates.
    *
    * @param positionCoords the coordinates of the position of the TrackPoint.
    * @param interpolators  the interpolators for the tensor field.
    * @param flipX          flag passed on to the tensor construction.
    * @param flipY          flag passed on to the tensor construction.
    * @param flipZ          flag passed on to the tensor construction.
    * @throws MultiSliceImageException if there is a problem reading the values.
    * @throws CancelledException       if cancelled.
    */
   TrackPoint(float[] positionCoords,
              VolumeInterpolator[] interpolators,
              boolean flipX,
              boolean flipY,
              boolean flipZ)
      throws MultiSliceImageException,
             CancelledException
   {
      super(positionCoords,
            interpolators,
            flipX,
            flipY,
            flipZ);
      // The flip flags affect only the tensor passed to super. The stored position is the
      // coordinates exactly as given.
      this.position = new Point3f(positionCoords);
   }

   /**
    * Gets the position of this TrackPoint.
    *
    * @return the 3D position.
    */
   public Point3f getPosition()
   {
      // This returns the internal Point3f, not a copy, so a caller that changes it moves this
      // TrackPoint.
      return this.position;
   }

   /**
    * Gets the x-position of the TrackPoint.
    *
    * @return the x position.
    */
   public float getX()
   {
      return this.position.x;
   }

   /**
    * Gets the y-position of the TrackPoint.
    *
    * @return the y position.
    */
   public float getY()
   {
      return this.position.y;
   }

   /**
    * Gets the z-position of the TrackPoint.
    *
    * @return the z position.
    */
   public float getZ()
   {
      return this.position.z;
   }

   /**
    * Returns a String representation of the TrackPoint.
    *
    * @return the position followed by the tensor's string representation.
    */
   @Override
   public String toString()
   {
      // For example, a point at (1, 2, 3) gives "r=(1.0, 2.0, 3.0) " followed by the tensor's own
      // text.
      return "r=" + this.position + " " + super.toString();
   }
}

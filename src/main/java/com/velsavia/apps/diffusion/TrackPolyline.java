package com.velsavia.apps.diffusion;

import com.velsavia.multisliceimage.ColourMapping;
import com.velsavia.multisliceimage.roi.ROI;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.media.j3d.Geometry;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.QuadArray;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Point3i;
import javax.vecmath.Vector3f;

/**
 * A set of points for tracking a particular fibre tract, plus extra information
 * about where the tracking started.
 * <p>
 * A TrackPolyline knows how to represent itself as a 3D polyline or a set of
 * Quads suitable for visualisation by Java 3D using a Shape3D.
 */
class TrackPolyline extends ArrayList
{
   /**
    * The length of the polyline, in mm.
    */
   private double length = 0.0;

   /**
    * The name of the seed region(s) for the first direction.
    */
   private String firstDirectionName;

   /**
    * The name of the seed region(s) for the second direction.
    */
   private String secondDirectionName;

   /**
    * The number of sides for a polyline represented as a tube.
    */
   private static final int SIDES = 6;

   /**
    * A table of precomputed sines.
    */
   private final static float[] SIN_TABLE = new float[SIDES];

   /**
    * A table of precomputed cosines.
    */
   private final static float[] COS_TABLE = new float[SIDES];

   /**
    * Angles are multiples of 2*pi/SIDES, 60 degrees for six sides. Changing SIDES alone resizes
    * the tables and every tube.
    */
   static
   {
      for (int i = 0; i < SIDES; i++)
      {
         // do all the trig stuff up-front for speed
         double angle = 2.0 * Math.PI * i / SIDES;

         SIN_TABLE[i] = (float) Math.sin(angle);
         COS_TABLE[i] = (float) Math.cos(angle);
      }
   }

   /**
    * Clear the polyline.
    */
   @Override
   public void clear()
   {
      super.clear();
      this.length = 0.0;
   }

   /**
    * Append a TrackPoint to the polyline.
    *
    * @param tp the TrackPoint to add
    * @return the result of adding to the list
    */
   public boolean addPoint(TrackPoint tp)
   {
      // The running length is kept up to date here so getLength() never has to walk the list; the
      // first point adds no length because it has no predecessor.
      int num = this.size();
      if (num > 0)
      {
         TrackPoint lastTrackPoint = (TrackPoint) this.get(num - 1);
         this.length += lastTrackPoint.getPosition().distance(tp.getPosition());
      }
      return super.add(tp);
   }

   /**
    * Insert a TrackPoint at a particular position on the polyline.
    *
    * @param pos the position to insert at.
    * @param tp  the TrackPoint to add.
    */
   public void insertPoint(int pos, TrackPoint tp)
   {
      int num = this.size();
      if (num > 0)
      {
         if (pos == 0)
         { // adding at the start
            TrackPoint firstTrackPoint = (TrackPoint) this.get(0);
            this.length += firstTrackPoint.getPosition().distance(tp.getPosition());
         } else if (pos == num)
         { // add at the end
            // Delegating to addPoint already appends the point and adds its segment, so the final
            // super.add below must not run a second time for this case.
            this.addPoint(tp);
            return;
         } else
         { // add mid-way
            // A mid-way insert replaces one segment by two: the old before-to-after distance is
            // removed and both new distances are added. For points at 0 and 2 with 1 inserted,
            // length changes by -2 + 1 + 1 = 0.
            TrackPoint beforeTrackPoint = (TrackPoint) this.get(pos - 1);
            TrackPoint afterTrackPoint = (TrackPoint) this.get(pos);
            this.length -= beforeTrackPoint.getPosition().distance(afterTrackPoint.getPosition());
            this.length += beforeTrackPoint.getPosition().distance(tp.getPosition());
            this.length += afterTrackPoint.getPosition().distance(tp.getPosition());
         }
      }
      super.add(pos, tp);
   }

   /**
    * Return the length of the polyline, in mm.
    *
    * @return the length of the polyline.
    */
   synchronized float getLength()
   {
      return (float) this.length;
   }

   /**
    * Return the mean trace along the polyline, weighted by the length of the segments.
    *
    * @return the weighted mean trace.
    */
   float getMeanTrace()
   {
      return this.weightedMeanB();
   }

   /**
    * Return the mean FA along the polyline, weighted by the length of the segments.
    *
    * @return the weighted mean FA.
    */
   float getMeanFA()
   {
      return this.weightedMeanFA();
   }

   /**
    * Return the mean RA along the polyline, weighted by the length of the segments (the
    * trapezoidal scheme of weightedMeanB); a single point gives its own RA.
    *
    * @return the weighted mean RA, 0 for an empty polyline.
    */
   synchronized float getMeanRA()
   {
      int n = this.size();
      if (n == 0)
         return 0.0f;
      if (n == 1)
         return ((TrackPoint) this.get(0)).getRA();
      double sum = 0.0, sumLen = 0.0;
      for (int i = 0; i < n - 1; i++)
      {
         TrackPoint p0 = (TrackPoint) this.get(i), p1 = (TrackPoint) this.get(i + 1);
         double len = p0.getPosition().distance(p1.getPosition());
         sum += 0.5 * (p0.getRA() + p1.getRA()) * len;
         sumLen += len;
      }
      return sumLen == 0.0 ? ((TrackPoint) this.get(0)).getRA() : (float) (sum / sumLen);
   }

   /**
    * Return the polyline mean B value, weighted by the length of the polyline segments.
    *
    * @return the weighted mean B value.
    */
   synchronized float weightedMeanB()
   {
      // Each segment contributes the average of its two end values times its length, so the result
      // is a trapezoidal mean along the track. With B values 1 and 3 over a 2 mm segment, sumB is
      // 4 and sumLen is 2, giving 2. An empty polyline gives 0 and a single point gives its own
      // value.
      int numPoints = this.size();
      if (numPoints > 0)
      {
         double sumB = 0.0;
         double sumLen = 0.0;
         Point3f startPos = ((TrackPoint) this.get(0)).getPosition();
         float startB = ((TrackPoint) this.get(0)).getB();
         if (numPoints > 1)
         {
            Point3f endPos;
            float segLen;
            float endB;
            for (int i = 0; i < numPoints - 1; i++)
            {
               endPos = ((TrackPoint) this.get(i + 1)).getPosition();
               segLen = startPos.distance(endPos);
               sumLen += segLen;
               endB = ((TrackPoint) this.get(i + 1)).getB();
               sumB += (startB + endB) / 2.0F * segLen;
               startB = endB;
               startPos = endPos;
            }
            // If all points coincide, sumLen is zero and this divides zero by zero.
            return (float) (sumB / sumLen);
         } else
            return startB;
      } else
         return 0.0f;
   }

   /**
    * Return the polyline mean fractional anisotropy, weighted by the length of the polyline segments.
    *
    * @return the weighted mean fractional anisotropy.
    */
   synchronized float weightedMeanFA()
   {
      // Same length-weighted trapezoidal scheme as weightedMeanB, applied to FA values.
      int numPoints = this.size();
      if (numPoints > 0)
      {
         double sumFA = 0.0;
         double sumLen = 0.0;
         Point3f startPos = ((TrackPoint) this.get(0)).getPosition();
         float startFA = ((TrackPoint) this.get(0)).getFA();
         if (numPoints > 1)
         {
            Point3f endPos;
            float segLen;
            float endFA;
            for (int i = 0; i < numPoints - 1; i++)
            {
               endPos = ((TrackPoint) this.get(i + 1)).getPosition();
               segLen = startPos.distance(endPos);
               sumLen += segLen;
               endFA = ((TrackPoint) this.get(i + 1)).getFA();
               sumFA += (startFA + endFA) / 2.0F * segLen;
               startFA = endFA;
               startPos = endPos;
            }
            return (float) (sumFA / sumLen);
         } else
            return startFA;
      } else
         return 0.0f;
   }

   /**
    * Return the polyline mean M0 value, weighted by the length of the polyline segments.
    *
    * @return the weighted mean M0 value.
    */
   synchronized float weightedMeanM0()
   {
      // Same length-weighted trapezoidal scheme as weightedMeanB, applied to M0 values.
      int numPoints = this.size();
      if (numPoints > 0)
      {
         double sumM0 = 0.0;
         double sumLen = 0.0;
         Point3f startPos = ((TrackPoint) this.get(0)).getPosition();
         float startM0 = ((TrackPoint) this.get(0)).getM0();
         if (numPoints > 1)
         {
            Point3f endPos;
            float segLen;
            float endM0;
            for (int i = 0; i < numPoints - 1; i++)
            {
               endPos = ((TrackPoint) this.get(i + 1)).getPosition();
               segLen = startPos.distance(endPos);
               sumLen += segLen;
               endM0 = ((TrackPoint) this.get(i + 1)).getM0();
               sumM0 += (startM0 + endM0) / 2.0F * segLen;
               startM0 = endM0;
               startPos = endPos;
            }
            return (float) (sumM0 / sumLen);
         } else
            return startM0;
      } else
         return 0.0f;
   }

   /**
    * Returns the maximum spread of the polyline in the x direction.
    *
    * @return the maximum spread in the x direction (in mm).
    */
   synchronized float extentX()
   {
      // The extent is twice the largest absolute coordinate, so it measures spread about the
      // origin rather than the span between the minimum and maximum. Points at x = 1 and x = 3
      // give 6, not 2. An empty polyline gives 0.
      int numPoints = this.size();
      float maxX = 0.0f;
      Point3f pos;
      for (int i = 0; i < numPoints; i++)
      {
         pos = ((TrackPoint) this.get(i)).getPosition();
         if (Math.abs(pos.x) > maxX)
            maxX = Math.abs(pos.x);
      }
      return 2.0f * maxX;
   }

   /**
    * Returns the maximum spread of the polyline in the y direction.
    *
    * @return the maximum spread in the y direction (in mm).
    */
   synchronized float extentY()
   {
      int numPoints = this.size();
      float maxY = 0.0f;
      Point3f pos;
      for (int i = 0; i < numPoints; i++)
      {
         pos = ((TrackPoint) this.get(i)).getPosition();
         if (Math.abs(pos.y) > maxY)
            maxY = Math.abs(pos.y);
      }
      return 2.0f * maxY;
   }

   /**
    * Returns the maximum spread of the polyline in the z direction.
    *
    * @return the maximum spread in the z direction (in mm).
    */
   synchronized float extentZ()
   {
      int numPoints = this.size();
      float maxZ = 0.0f;
      Point3f pos;
      for (int i = 0; i < numPoints; i++)
      {
         pos = ((TrackPoint) this.get(i)).getPosition();
         if (Math.abs(pos.z) > maxZ)
            maxZ = Math.abs(pos.z);
      }
      return 2.0f * maxZ;
   }

   /**
    * Returns the name of the seed region(s) in the specified direction.
    *
    * @param direction the tracking direction (0 for the first, 1 for the second)
    * @return the name of the region(s)
    */
   String getDirectionName(int direction)
   {
      switch (direction)
      {
         case 0:
            return this.firstDirectionName;
         case 1:
            return this.secondDirectionName;
         default:
            assert false : "unknown tracking direction: " + direction;
            return null;
      }
   }

   /**
    * Sets the name of the seed region(s) in the specified direction.
    *
    * @param direction the tracking direction (0 for the first, 1 for the second)
    * @param name      the name of the region(s)
    */
   void setDirectionName(int direction, String name)
   {
      switch (direction)
      {
         case 0:
            this.firstDirectionName = name;
            break;
         case 1:
            this.secondDirectionName = name;
            break;
         default:
            assert false : "unknown tracking direction: " + direction;
            break;
      }
   }

   /**
    * Determines whether the polyline passes through any voxel in a set of tracking voxels.
    *
    * @param trackingVoxels the set of tracking voxels.
    * @param numX           the number of voxels in the x direction.
    * @param numY           the number of voxels in the y direction.
    * @param numZ           the number of voxels in the z direction.
    * @param xVoxelSize     the size of a voxel in the x direction (in mm).
    * @param yVoxelSize     the size of a voxel in the y direction (in mm).
    * @param zVoxelSize     the size of a voxel in the z direction (in mm).
    * @return true if the polyline passes through at least one tracking voxel.
    */
   boolean intersectsVoxels(TreeSet trackingVoxels,
                            int numX,
                            int numY,
                            int numZ,
                            float xVoxelSize,
                            float yVoxelSize,
                            float zVoxelSize)
   {
      // set up a Point3i that we can use to determine which voxel a point lies in.
      Point3i voxelPos = new Point3i();
      int xVoxPos, yVoxPos, zVoxPos;

      // The same Point3i is reused for every lookup, so the TreeSet must compare by value for
      // contains() to match stored voxels.
      Iterator trackPointIt = this.iterator();
      while (trackPointIt.hasNext())
      {
         TrackPoint tp = (TrackPoint) trackPointIt.next();
         // here we find out which voxel the tract point lies in
         xVoxPos = (int) ROI.mmPosToPix(tp.getX(), xVoxelSize, numX);
         yVoxPos = (int) ROI.mmPosToPix(tp.getY(), yVoxelSize, numY);
         zVoxPos = (int) ROI.mmPosToPix(tp.getZ(), zVoxelSize, numZ);
         // set voxelPos with those indexes
         voxelPos.set(xVoxPos, yVoxPos, zVoxPos);
         if (trackingVoxels.contains(voxelPos))
            return true;
      }

      return false;
   }

   /**
    * Builds a Geometry from the polyline object using the specified colour mapping.
    * <p>
    * If the width parameter is zero, the polyline is represented as a line. Otherwise,
    * it is represented as a Tube with the specified width (in mm). The polyline is first
    * simplified so that the tube is built from fewer facets.
    *
    * @param drawColour    the colour to use for builing the geometry, or null
    *                      if colours taken from <code>colourMapping</code> are to be used instead.
    * @param colourMapping the Colour mapping to use for drawing the
    *                      tract, or null if the supplied <code>drawColour</code> is to be used instead.
    *                      Under the mapping, the streamline colour will vary with
    *                      fractional anisotropy.
    * @param width         the width of the tube to draw, or zero for a simple line. Units in mm.
    * @return an appropriate Geometry object.
    */
   public synchronized Geometry toGeometry(Color drawColour,
                                           ColourMapping colourMapping,
                                           float width)
   {
      // Both branches simplify with width / 20, so a zero width simplifies with zero offset and
      // removes only points that lie exactly on the line.
      if (width == 0.0f)
         return this.simplify(width / 20.0f).buildLines(drawColour, colourMapping);
      else
         return this.simplify(width / 20.0f).buildTube(drawColour, colourMapping, width);
   }

   /**
    * Build a "simpler" version of the polyline. This method uses a cross product to
    * determine whether a given polyline can be built from fewer points, without changing its shape.
    *
    * @param maxOffset the maximum distance that the midpoint can lie from the straight line
    *                  joining the endpoints, in order for the midpoint to be superfluous and
    *                  to be left out of the polyline.
    * @return the resulting simplified polyline (i.e. with fewer points, but otherwise basically the
    * same shape).
    */
   private TrackPolyline simplify(float maxOffset)
   {
      int numPoints = this.size();
      if (numPoints < 3)
         return this;

      TrackPolyline simpleStreamline = new TrackPolyline();
      Vector3f diff = new Vector3f();
      Vector3f middleDiff = new Vector3f();
      Vector3f cross = new Vector3f();

      TrackPoint trackPoint0;
      TrackPoint trackPoint1;
      TrackPoint trackPoint2;
      Point3f pos0, pos1;
      simpleStreamline.addPoint((TrackPoint) this.get(0));
      int i;
      // Points are taken in overlapping triples stepping by two. Each triple's end point is always
      // kept, and its middle point is kept only when its distance from the chord exceeds
      // maxOffset. That distance is |chord x middle| / |chord|.
      for (i = 0; i < numPoints - 2; i += 2)
      {
         trackPoint0 = (TrackPoint) this.get(i);
         trackPoint1 = (TrackPoint) this.get(i + 1);
         trackPoint2 = (TrackPoint) this.get(i + 2);
         pos0 = trackPoint0.getPosition();
         pos1 = trackPoint1.getPosition();
         diff.set(trackPoint2.getPosition());
         diff.sub(pos0);
         middleDiff.set(pos1);
         middleDiff.sub(pos0);
         cross.cross(diff, middleDiff);
         // If the first and third points coincide, the chord length is zero and this ratio is not
         // finite.
         if ((cross.length() / diff.length()) > maxOffset)
         {
            simpleStreamline.addPoint(trackPoint1);
         }
         simpleStreamline.addPoint(trackPoint2);
      }

      // With an even number of points the loop stops one short, so the final point must be
      // appended here or the polyline would be truncated.
      if (i == numPoints - 2) // we still have the last point
         simpleStreamline.addPoint((TrackPoint) this.get(numPoints - 1));

      // The method recurses until a pass removes nothing, so several collinear points can collapse
      // in repeated halvings.
      if (simpleStreamline.size() < this.size())
         return simpleStreamline.simplify(maxOffset);
      else
         return simpleStreamline;
   }

   /**
    * Resamples the polyline so that the distance between adjacent polyline points is equal to the
    * specified interval, using linear interpolation. This changes the length of the polyline.
    *
    * @param interval the specified interval between points (mm).
    */
   void resample(float interval)
   {
      // get(0) below throws on an empty polyline, so callers must supply at least one point.
      int numPoints = this.size();

      TrackPolyline resampledPolyline = new TrackPolyline();
      TrackPoint prevPoint = (TrackPoint) this.get(0);
      TrackPoint nextPoint;
      Point3f between = new Point3f();
      float distBetweenPoints;
      float distBetweenPointsSoFar = 0.0f;
      float prevWeighting = 0.0f;

      resampledPolyline.addPoint(prevPoint);

      // start with the 2nd point, and loop over all points
      int i = 1;
      while (i < numPoints)
      {
         nextPoint = (TrackPoint) this.get(i);

         // calculate the distance between prev and next points
         Point3f prevPos = prevPoint.getPosition();
         Point3f nextPos = nextPoint.getPosition();
         distBetweenPoints = prevPos.distance(nextPos);

         // check if the interval lies between prevPoint and nextPoint:
         if (distBetweenPointsSoFar + distBetweenPoints < interval)
         {
            // not yet...
            distBetweenPointsSoFar += distBetweenPoints;
            // move along
            prevPoint = nextPoint;
            i++;
         } else
         { // distance between prev point and the next interval lies between
            // prev and next point
            // interpolate a new point along, a fraction of the way between
            // prev and next
            prevWeighting = (interval - distBetweenPointsSoFar) / distBetweenPoints;

            between.interpolate(prevPos, nextPos, prevWeighting);

            // All tensor parameters, b0, FA and intensity are linearly interpolated with the same
            // weighting as the position.
            float b = (nextPoint.getBParameter() - prevPoint.getBParameter()) * prevWeighting + prevPoint.getBParameter();
            float c = (nextPoint.getCParameter() - prevPoint.getCParameter()) * prevWeighting + prevPoint.getCParameter();
            float d = (nextPoint.getDParameter() - prevPoint.getDParameter()) * prevWeighting + prevPoint.getDParameter();
            float b0 = (nextPoint.getB0() - prevPoint.getB0()) * prevWeighting + prevPoint.getB0();
            float fa = (nextPoint.getFAParameter() - prevPoint.getFAParameter()) * prevWeighting + prevPoint.getFAParameter();
            float intensity = (nextPoint.getIntensity() - prevPoint.getIntensity()) * prevWeighting + prevPoint.getIntensity();

            TrackPoint betweenTrackPoint = new TrackPoint(between, b, c, d, b0, fa, intensity);
            resampledPolyline.addPoint(betweenTrackPoint);

            // carry on, now measuring from the interpolated point
            distBetweenPointsSoFar = 0.0f;
            // Because the interpolated point becomes the new start and i is not advanced, a long
            // segment yields several points spaced by interval.
            prevPoint = betweenTrackPoint;
            // i is not advanced, as nextPoint is used again
         }
      }
      // prevWeighting holds only the last interpolation's fraction. The original end point is
      // added unless that interpolation landed exactly on it.
      if (prevWeighting < 1.0f && numPoints > 1) // don't forget to append last point
         resampledPolyline.addPoint((TrackPoint) this.get(numPoints - 1));
      // Clearing and re-adding through addPoint recomputes the length for the resampled points.
      this.clear();
      for (Object aResampledPolyline : resampledPolyline)
         this.addPoint((TrackPoint) aResampledPolyline);
   }

   /**
    * Builds a Geometry representing the polyline, using a LineArray.
    *
    * @param drawColour    the colour to use for builing the geometry, or null
    *                      if colours taken from <code>colourMapping</code> are to be used instead.
    * @param colourMapping the Colour mapping to use for drawing the
    *                      tract, or null if the supplied <code>drawColour</code> is to be used instead.
    *                      Under the mapping, the streamline colour will vary with
    *                      the FA value of each point.
    * @return an appropriate Geometry object.
    */
   private Geometry buildLines(Color drawColour, ColourMapping colourMapping)
   {
      int numPoints = this.size();
      int numSegments = numPoints - 1;
      LineArray lineArray = null;

      if (numPoints > 1)
      {
         int i;

         lineArray = new LineArray(numSegments * 2,
                                   GeometryArray.COORDINATES |
                                       GeometryArray.COLOR_3);
         // Capability bits are passed as the raw number 3.
         lineArray.setCapability(3);

         for (i = 0; i < numSegments; i++)
         {
            TrackPoint trackPoint0 = (TrackPoint) this.get(i);
            lineArray.setCoordinate(2 * i, trackPoint0.getPosition());

            TrackPoint trackPoint1 = (TrackPoint) this.get(i + 1);
            lineArray.setCoordinate(2 * i + 1, trackPoint1.getPosition());
         }
         Color3f colour = new Color3f();
         if (drawColour != null)
         { // we are just going to use the specified colour
            colour.set(drawColour);
            for (i = 0; i < numSegments; i++)
            {
               lineArray.setColor(2 * i, colour);
               lineArray.setColor(2 * i + 1, colour);
            }
         } else
         { // we are going to make the colour depend on the FA value
            // This branch dereferences colourMapping, so drawColour and colourMapping must not
            // both be null.
            int nSlots = colourMapping.getNSlots();
            short bSlot;
            for (i = 0; i < numSegments; i++)
            {
               TrackPoint trackPoint0 = (TrackPoint) this.get(i);
               // FA is mapped onto colour-map slots by scaling to nSlots - 1 and clamping. With
               // 256 slots, FA 0.5 gives slot 128.
               bSlot = (short) (Math.round(trackPoint0.getFA() * (nSlots - 1)));
               if (bSlot >= nSlots)
                  bSlot = (short) (nSlots - 1);
               if (bSlot < 0)
                  bSlot = 0;
               colour.set(colourMapping.getColour(bSlot));
               lineArray.setColor(2 * i, colour);

               TrackPoint trackPoint1 = (TrackPoint) this.get(i + 1);
               bSlot = (short) (Math.round(trackPoint1.getFA() * (nSlots - 1)));
               if (bSlot >= nSlots)
                  bSlot = (short) (nSlots - 1);
               if (bSlot < 0)
                  bSlot = 0;
               colour.set(colourMapping.getColour(bSlot));
               lineArray.setColor(2 * i + 1, colour);
            }
         }
      } // end of if(numPoints > 1)
      return lineArray;
   }

   /**
    * Builds a Geometry Java3D Tube object representing the polyline.
    *
    * @param drawColour    the colour to use for builing the geometry, or null
    *                      if colours taken from <code>colourMapping</code> are to be used instead.
    * @param colourMapping the Colour mapping to use for drawing the
    *                      tract, or null if the supplied <code>drawColour</code> is to be used instead.
    *                      Under the mapping, the streamline colour will vary with
    *                      the FA value of each point.
    * @param width         the width of the tube to draw, in mm.
    * @return an appropriate Geometry object.
    */
   private Geometry buildTube(Color drawColour, ColourMapping colourMapping, float width)
   {
      int numPoints = this.size();
      int numSegments = numPoints - 1;
      QuadArray tubeArray = null;

      if (numPoints > 1)
      {
         // Each segment needs SIDES quads of 4 vertices. With 6 sides and 10 segments, that is 240
         // vertices.
         tubeArray = new QuadArray(numSegments * SIDES * 4,
                                   GeometryArray.COORDINATES |
                                       GeometryArray.COLOR_3 |
                                       GeometryArray.NORMALS);
         tubeArray.setCapability(3);

         Point3f[] prevRingCoords = new Point3f[SIDES];
         Point3f[] ringCoords = new Point3f[SIDES];
         for (int j = 0; j < SIDES; j++)
         {
            prevRingCoords[j] = new Point3f();
            ringCoords[j] = new Point3f();
         }
         Vector3f prevDirection = new Vector3f();
         Vector3f direction = new Vector3f();
         Vector3f bisector = new Vector3f();
         Vector3f normal = new Vector3f();
         Color3f prevColour = new Color3f();
         Color3f colour = new Color3f();

         int nSlots = 0;

         if (drawColour != null)
         { // we are just going to use the specified colour
            prevColour.set(drawColour);
            colour.set(drawColour);
         } else if (colourMapping != null)
         { // we are going to make the colour depend on the FA value
            nSlots = colourMapping.getNSlots();
         }

         for (int segment = 0; segment < numSegments; segment++)
         {
            TrackPoint prevTrackPoint = (TrackPoint) this.get(segment);
            TrackPoint thisTrackPoint = (TrackPoint) this.get(segment + 1);
            Point3f prevPos = prevTrackPoint.getPosition();
            Point3f thisPos = thisTrackPoint.getPosition();

            direction.set(thisPos);
            direction.sub(prevPos);
            // Here prevDirection actually holds the direction of the next segment. The ring is
            // oriented by the bisector of this segment and the next one, and the last segment
            // reuses its own direction.
            if (segment < numSegments - 1)
            {
               TrackPoint nextTrackPoint = (TrackPoint) this.get(segment + 2);
               prevDirection.set(nextTrackPoint.getPosition());
               prevDirection.sub(thisPos);
            } else
               prevDirection.set(direction);
            direction.normalize();
            prevDirection.normalize();
            bisector.set(direction);
            bisector.add(prevDirection);

            if (segment == 0)
            {
               // The first ring has no predecessor, so it is seeded from a fixed perpendicular;
               // later rings are derived from the previous ring.
               computeRing(prevPos, prevPos, bisector, width, prevRingCoords, null);
            }
            // The tube is only correct if prevRingCoords already holds the ring at prevPos; the
            // copy at the end of the loop keeps that true.
            computeRing(thisPos, prevPos, bisector, width, ringCoords, prevRingCoords);

            if (colourMapping != null)
            {
               short bSlot = (short) (Math.round(((TrackPoint) this.get(segment)).getFA() * (nSlots - 1)));
               if (bSlot >= nSlots)
                  bSlot = (short) (nSlots - 1);
               if (bSlot < 0)
                  bSlot = 0;
               prevColour.set(colourMapping.getColour(bSlot));

               bSlot = (short) (Math.round(((TrackPoint) this.get(segment + 1)).getFA() * (nSlots - 1)));
               if (bSlot >= nSlots)
                  bSlot = (short) (nSlots - 1);
               if (bSlot < 0)
                  bSlot = 0;
               colour.set(colourMapping.getColour(bSlot));
            }

            // now build a long polygon each side of the tube
            for (int side = 0; side < SIDES; side++)
            {
               tubeArray.setCoordinate(segment * SIDES * 4 + side * 4, prevRingCoords[side]);
               tubeArray.setCoordinate(segment * SIDES * 4 + side * 4 + 1, ringCoords[side]);
               if (side < SIDES - 1)
               {
                  tubeArray.setCoordinate(segment * SIDES * 4 + side * 4 + 2, ringCoords[side + 1]);
                  tubeArray.setCoordinate(segment * SIDES * 4 + side * 4 + 3, prevRingCoords[side + 1]);
               } else // final side
               {
                  tubeArray.setCoordinate(segment * SIDES * 4 + side * 4 + 2, ringCoords[0]);
                  tubeArray.setCoordinate(segment * SIDES * 4 + side * 4 + 3, prevRingCoords[0]);
               }

               normal.set(prevRingCoords[side]);
               normal.sub(prevPos);
               normal.normalize();
               tubeArray.setNormal(segment * SIDES * 4 + side * 4, normal);

               normal.set(ringCoords[side]);
               normal.sub(thisPos);
               normal.normalize();
               tubeArray.setNormal(segment * SIDES * 4 + side * 4 + 1, normal);

               if (side < SIDES - 1)
                  normal.set(ringCoords[side + 1]);
               else // final side
                  normal.set(ringCoords[0]);
               normal.sub(thisPos);
               normal.normalize();
               tubeArray.setNormal(segment * SIDES * 4 + side * 4 + 2, normal);

               if (side < SIDES - 1)
                  normal.set(prevRingCoords[side + 1]);
               else // final side
                  normal.set(prevRingCoords[0]);
               normal.sub(prevPos);
               normal.normalize();
               tubeArray.setNormal(segment * SIDES * 4 + side * 4 + 3, normal);

               tubeArray.setColor(segment * SIDES * 4 + side * 4, prevColour);
               tubeArray.setColor(segment * SIDES * 4 + side * 4 + 1, colour);
               tubeArray.setColor(segment * SIDES * 4 + side * 4 + 2, colour);
               tubeArray.setColor(segment * SIDES * 4 + side * 4 + 3, prevColour);
            }
            // Values are copied, not references swapped, because both arrays are reused for every
            // segment.
            for (int side = 0; side < prevRingCoords.length; side++)
               prevRingCoords[side].set(ringCoords[side]);
         }// end of for(segment...
      } // end of if(numPoints>1)
      return tubeArray;
   }

   /**
    * Computes the coordinates for a single cross-sectional ring following a previous cross-section, using
    * the current SIDES value.
    * <p>
    * It is used in construction of the tube.
    *
    * @param centre     the centre of the current cross sectional ring to be calculated.
    * @param prevCentre the centre of the previous cross sectional ring.
    * @param bisector   the sum of the unit vectors in the direction
    *                   from <code>prevCentre</code> to <code>centre</code>, and in the direction
    *                   from <code>centre</code> to the next centre (not passed as an argument).
    * @param width      the desired diameter of the cylinder, or twice the radius.
    * @param ring       the array to place the new coordinates in.
    * @param prevRing   the array containing coordinates in the previous slice, or null for the first ring.
    */
   private static void computeRing(Point3f centre,
                                   Point3f prevCentre,
                                   Vector3f bisector,
                                   float width,
                                   Point3f[] ring,
                                   Point3f[] prevRing)
   {
      Vector3f u = new Vector3f(bisector);
      u.normalize();
      Vector3f v = new Vector3f();

      if (prevRing == null)
      {
         float yx, yy, yz;

         // For the first ring, v is chosen perpendicular to u in the y-z plane. When u lies along
         // x, the unit y vector is used instead.
         if (u.y == 0.0f && u.z == 0.0f)
         {
            yx = 0.0f;
            yy = 1.0f;
            yz = 0.0f;
         } else
         {
            yx = 0.0f;
            yy = u.z / (float) Math.sqrt(u.y * u.y + u.z * u.z);
            // yz is chosen so that v is perpendicular to u.
            yz = -u.y / (float) Math.sqrt(u.y * u.y + u.z * u.z);
         }
         v.set(yx, yy, yz);
      } else
      {
         // Later rings take the previous ring's first spoke, cross it with the step direction, and
         // cross again with the bisector. This keeps vertex 0 of each ring on the same side, so
         // the quads do not twist.
         Vector3f lastV = new Vector3f(prevRing[0]);
         lastV.sub(prevCentre);
         Vector3f centreDiff = new Vector3f(centre);
         centreDiff.sub(prevCentre);
         Vector3f cross = new Vector3f();
         cross.cross(centreDiff, lastV);
         v.cross(cross, bisector);
         v.normalize();
      }
      v.scale(width / 2.0f); // scale v according to desired width (diameter)

      // rotate v about u by each of the SIDES angles, and offset by the centre
      for (int j = 0; j < SIDES; j++)
      {
         ring[j].x = ring[j].y = ring[j].z = 0.0f;

         // Rodrigues rotation of v about the unit axis u by angle 2*pi*j/SIDES, written out as a
         // rotation matrix times v, then shifted to the centre.
         ring[j].x += (COS_TABLE[j] + (1.0f - COS_TABLE[j]) * u.x * u.x) * v.x;
         ring[j].x += (         (1.0f - COS_TABLE[j]) * u.x * u.y - u.z * SIN_TABLE[j]) * v.y;
         ring[j].x += (         (1.0f - COS_TABLE[j]) * u.x * u.z + u.y * SIN_TABLE[j]) * v.z;
         ring[j].x += centre.x;

         ring[j].y += (         (1.0f - COS_TABLE[j]) * u.x * u.y + u.z * SIN_TABLE[j]) * v.x;
         ring[j].y += (COS_TABLE[j] + (1.0f - COS_TABLE[j]) * u.y * u.y) * v.y;
         ring[j].y += (         (1.0f - COS_TABLE[j]) * u.y * u.z - u.x * SIN_TABLE[j]) * v.z;
         ring[j].y += centre.y;

         ring[j].z += (         (1.0f - COS_TABLE[j]) * u.x * u.z - u.y * SIN_TABLE[j]) * v.x;
         ring[j].z += (         (1.0f - COS_TABLE[j]) * u.y * u.z + u.x * SIN_TABLE[j]) * v.y;
         ring[j].z += (COS_TABLE[j] + (1.0f - COS_TABLE[j]) * u.z * u.z) * v.z;
         ring[j].z += centre.z;
      }
   } // computeRing()


   /**
    * Overloaded add method to add a TrackPoint to the polyline.
    *
    * @param index   specifies the index at which the TrackPoint is to be inserted.
    * @param element the TrackPoint to add.
    */
   @Override
   public void add(int index, Object element)
   {
      // Routing List.add through insertPoint and addPoint keeps the cached length in step with the
      // contents.
      this.insertPoint(index, (TrackPoint) element);
   }

   /**
    * Overloaded add method to add a TrackPoint to the polyline.
    *
    * @param o the TrackPoint to add.
    */
   @Override
   public boolean add(Object o)
   {
      return this.addPoint((TrackPoint) o);
   }

} // end of TrackPolyline class

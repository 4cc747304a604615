/*
 * A small working replacement, written for this project, of the outside library
 * edu.uga.liulab.djVtkBase (no registry serves it): only the members that edu.uga.DICCCOL calls.
 * It reads and writes legacy ASCII VTK POLYDATA files (surfaces, fibres and points), finds ring
 * neighbourhoods on a surface mesh and the fibres that touch a set of surface points.
 */
package edu.uga.liulab.djVtkBase;

/**
 * A point in 3-D.
 */
public class djVtkPoint
{
	/** The coordinates. */
	public float x, y, z;

	/**
	 * Creates a point.
	 *
	 * @param x the x-coordinate.
	 * @param y the y-coordinate.
	 * @param z the z-coordinate.
	 */
	public djVtkPoint(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Gets the distance to another point.
	 *
	 * @param p the other point.
	 * @return the distance.
	 */
	public float distance(djVtkPoint p)
	{
		float dx = p.x - this.x, dy = p.y - this.y, dz = p.z - this.z;
		return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public String toString()
	{
		return this.x + " " + this.y + " " + this.z;
	}
}

package com.velsavia.geom3d;

import com.sun.j3d.utils.behaviors.mouse.MouseRotate;

import javax.vecmath.Vector3d;

/**
 * Rotation of the 3-D scene by dragging with the left mouse button, which can be kept from
 * turning the scene about the x or the y axis: a horizontal drag turns the scene about y and a
 * vertical drag about x.
 */
public class VelsaviaMouseRotate extends MouseRotate
{
	/** The angle in radians turned for each pixel dragged. */
	static final double FACTOR = 0.03;

	/**
	 * Creates the behaviour, free to turn about both axes.
	 */
	public VelsaviaMouseRotate()
	{
		super();
		// The same factor is used for both directions: 0.03 radians per pixel, so a 100-pixel drag
		// turns the scene 3 radians.
		this.setFactor(FACTOR, FACTOR);
	}

	/**
	 * Sets the axes about which the scene may be turned.
	 * @param vector the x component (0 or 1) allows turning about x, the y component about y;
	 *               components between 0 and 1 slow the turning.
	 */
	public void setConstrainedRotate(Vector3d vector)
	{
		// MouseRotate turns about x by the vertical motion times its y factor, and about y by the
		// horizontal motion times its x factor
		this.setFactor(FACTOR * vector.y, FACTOR * vector.x);
	}
}

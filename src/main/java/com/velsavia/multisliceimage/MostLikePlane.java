package com.velsavia.multisliceimage;

import com.velsavia.util.InvalidArgumentException;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.vecmath.Vector3f;

/**
 * The anatomical plane (axial, coronal or sagittal) that an image slice lies closest to.
 */
public enum MostLikePlane
{
	/** Transverse plane: rows along +x (patient left), columns along +y (posterior). */
	AXIAL("axial", new float[][] {{1.0f, 0.0f, 0.0f}, {0.0f, 1.0f, 0.0f}}),
	/** Coronal plane: rows along +x, columns along -z (towards the feet). */
	CORONAL("coronal", new float[][] {{1.0f, 0.0f, 0.0f}, {0.0f, 0.0f, -1.0f}}),
	/** Sagittal plane: rows along +y, columns along -z. */
	SAGITTAL("sagittal", new float[][] {{0.0f, 1.0f, 0.0f}, {0.0f, 0.0f, -1.0f}}),
	/** The plane cannot be found. */
	UNKNOWN("unknown", null);

	/** The lower-case name. */
	private final String name;
	/** The standard DICOM image orientation (patient) of the plane: row and column directions. */
	private final float[][] orientation;

	/**
	 * Creates a plane.
	 * @param name the lower-case name.
	 * @param orientation the row and column direction cosines.
	 */
	MostLikePlane(final String name, final float[][] orientation)
	{
		this.name = name;
		this.orientation = orientation;
	}

	/**
	 * Returns the plane that a slice with the given row and column directions lies closest to.
	 * @param orient the row direction cosines in <code>orient[0]</code>, the column ones in
	 * <code>orient[1]</code>.
	 * @return the plane whose normal is closest to the slice normal, or UNKNOWN if
	 * <code>orient</code> is null or degenerate.
	 */
	public static MostLikePlane getPlane(final float[][] orient)
	{
		if (orient == null || orient.length < 2 || orient[0] == null || orient[1] == null)
		{
			return UNKNOWN;
		}
		// Each row needs at least three elements; Vector3f reads only the first three, so longer
		// rows are cut short.
		return MostLikePlane.getPlane(new Vector3f[] {new Vector3f(orient[0]), new Vector3f(orient[1])});
	}

	/**
	 * Returns the plane that a slice with the given column (i) and row (j) directions lies
	 * closest to.
	 * @param ijk the i and j (and optionally k) direction vectors; only i and j are used.
	 * @return the plane, or UNKNOWN if the directions are parallel or missing.
	 */
	public static MostLikePlane getPlane(final Vector3f[] ijk)
	{
		if (ijk == null || ijk.length < 2 || ijk[0] == null || ijk[1] == null)
		{
			return UNKNOWN;
		}
		Vector3f normal = new Vector3f();
		// The slice normal is i × j. For an axial slice, (1,0,0) × (0,1,0) gives (0,0,1).
		normal.cross(ijk[0], ijk[1]);
		float x = Math.abs(normal.x);
		float y = Math.abs(normal.y);
		float z = Math.abs(normal.z);
		// Parallel or zero-length directions give a zero normal, so no plane can be chosen.
		if (x == 0.0f && y == 0.0f && z == 0.0f)
		{
			return UNKNOWN;
		}
		// Ties favour z, then y: a normal of (1,1,1) gives AXIAL, and (1,1,0) gives CORONAL.
		if (z >= x && z >= y)
		{
			return AXIAL;
		}
		else if (y >= x)
		{
			return CORONAL;
		}
		return SAGITTAL;
	}

	/**
	 * Returns the plane with a name, ignoring case; a unique leading part of a name is enough.
	 * @param name the name, such as "axial" or "c".
	 * @return the plane.
	 * @throws InvalidArgumentException if the name is not that of a plane.
	 */
	public static MostLikePlane getPlane(final String name)
					throws InvalidArgumentException
	{
		if (name != null && name.length() > 0)
		{
			String lower = name.trim().toLowerCase();
			for (MostLikePlane plane : MostLikePlane.values())
			{
				// Names are tried in declaration order and each starts with a different letter, so
				// one letter is enough; "u" gives UNKNOWN rather than an exception.
				if (plane.name.startsWith(lower))
				{
					return plane;
				}
			}
		}
		throw new InvalidArgumentException("unknown plane: \"" + name + "\"");
	}

	/**
	 * Asks the user to choose the plane of an image.
	 * @param parent the component the dialog is shown over.
	 * @return the plane chosen, or AXIAL if the dialog is closed without a choice.
	 */
	public static MostLikePlane selectPlane(final Component parent)
	{
		MostLikePlane[] planes = {AXIAL, CORONAL, SAGITTAL};
		Object choice = JOptionPane.showInputDialog(parent, "Select the scan plane of the image",
			"Select scan plane", JOptionPane.QUESTION_MESSAGE, null, planes, AXIAL);
		// Closing or cancelling the dialog gives null, which falls back to AXIAL; any other result
		// is one of the planes offered.
		return (choice == null) ? AXIAL : (MostLikePlane)choice;
	}

	/**
	 * Returns the standard image orientation (patient) of this plane.
	 * @return a new array of the row direction cosines, the column ones and the slice normal, or
	 * null for UNKNOWN.
	 */
	public float[][] getImageOrientationPatient()
	{
		if (this.orientation == null)
		{
			return null;
		}
		Vector3f normal = new Vector3f();
		// The third row is row × column, e.g. coronal (1,0,0) × (0,0,-1) = (0,1,0), and sagittal
		// gives (-1,0,0).
		normal.cross(new Vector3f(this.orientation[0]), new Vector3f(this.orientation[1]));
		// The clones keep callers from changing the rows shared by every use of the constant.
		return new float[][] {this.orientation[0].clone(), this.orientation[1].clone(), {normal.x, normal.y, normal.z}};
	}

	/**
	 * Returns the lower-case name of the plane.
	 * @return the name.
	 */
	@Override
	public String toString()
	{
		return this.name;
	}
}

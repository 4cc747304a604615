/*
 * Holds fifteen optional parameters of a 3D transform: three translations, three rotations, three
 * scales and six shears. A null field marks a parameter held fixed, and a non-null value marks one
 * the registration may vary. A spec is built from explicit values, from a letter string that frees
 * whole groups, or from fifteen comma-separated numbers, and it can be copied or narrowed with the
 * clear and copy methods. getVariableCount, getValues, getScaledSteps, setValues, getColumnHeaders
 * and formatValues all visit the non-null fields in one fixed order, from translation X through
 * shear ZY, so their arrays and text columns line up element for element. toAffineTransform turns
 * the current values into one AffineTransform3D, using identity values for fixed parameters.
 */
package com.velsavia.apps.register;

import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.util.InvalidArgumentException;

import java.text.DecimalFormat;

import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

/**
 * Specification of allowed degrees of freedom for the iterative registration transformation.
 *
 */
public class TransformSpec
{
    /**
     * Number format used to print the translation parameters.
     */
    private static final DecimalFormat translationFormat = new DecimalFormat("#00.00");

    /**
     * Number format used to print the angle parameters.
     */
    private static final DecimalFormat angleFormat = new DecimalFormat("#000.0");

    /**
     * Number format used to print the scale and shear parameters.
     */
    private static final DecimalFormat scaleFormat = new DecimalFormat("#0.000");

    /**
     * x translation, null for fixed.
     */
    Float translationX = null;
    /**
     * y translation, null for fixed.
     */
    Float translationY = null;
    /**
     * z translation, null for fixed.
     */
    Float translationZ = null;
    /**
     * x rotation, null for fixed.
     */
    Float rotationX = null;
    /**
     * y rotation, null for fixed.
     */
    Float rotationY = null;
    /**
     * z rotation, null for fixed.
     */
    Float rotationZ = null;
    /**
     * x scale, null for fixed.
     */
    Float scaleX = null;
    /**
     * y scale, null for fixed.
     */
    Float scaleY = null;
    /**
     * z scale, null for fixed.
     */
    Float scaleZ = null;
    /**
     * x-y shear, null for fixed.
     */
    Float shearXY = null;
    /**
     * x-z shear, null for fixed.
     */
    Float shearXZ = null;
    /**
     * y-x shear, null for fixed.
     */
    Float shearYX = null;
    /**
     * y-z shear, null for fixed.
     */
    Float shearYZ = null;
    /**
     * z-x shear, null for fixed.
     */
    Float shearZX = null;
    /**
     * z-y shear, null for fixed.
     */
    Float shearZY = null;

    /**
     * Constructor - all fixed values.
     */
    public TransformSpec()
    {
    }

    /**
     * Constructor.
     *
     * @param tX  translation x.
     * @param tY  translation y.
     * @param tZ  translation z.
     * @param rX  rotation x.
     * @param rY  rotation y.
     * @param rZ  rotation z.
     * @param sX  scale x.
     * @param sY  scale y.
     * @param sZ  scale z.
     * @param hXY XY shear.
     * @param hXZ XZ shear.
     * @param hYX YX shear.
     * @param hYZ YZ shear.
     * @param hZX ZX shear.
     * @param hZY ZY shear.
     */
    public TransformSpec(Float tX,
                         Float tY,
                         Float tZ,
                         Float rX,
                         Float rY,
                         Float rZ,
                         Float sX,
                         Float sY,
                         Float sZ,
                         Float hXY,
                         Float hXZ,
                         Float hYX,
                         Float hYZ,
                         Float hZX,
                         Float hZY)
    {
        // A null argument fixes that parameter and a non-null one frees it with that starting
        // value. Unlike the string form, rotations are stored exactly as given, with no
        // degree-to-radian conversion, and toAffineTransform and formatValues treat them as
        // radians.
        this.translationX = tX;
        this.translationY = tY;
        this.translationZ = tZ;
        this.rotationX = rX;
        this.rotationY = rY;
        this.rotationZ = rZ;
        this.scaleX = sX;
        this.scaleY = sY;
        this.scaleZ = sZ;
        this.shearXY = hXY;
        this.shearXZ = hXZ;
        this.shearYX = hYX;
        this.shearYZ = hYZ;
        this.shearZX = hZX;
        this.shearZY = hZY;
    }

    /**
     * Constructor.
     *
     * @param spec transform spec. - either a string of transform type letters [TRSA], or fifteen
     *             comma-separated component values.
     * @throws InvalidArgumentException if the transform spec. was not understood.
     */
    public TransformSpec(String spec)
            throws InvalidArgumentException
    {
        // The first character alone picks the mode. A spec starting with T, R, S or A in either
        // case is read entirely as letters, and anything else goes to the numeric parser below. An
        // empty spec has no first character, so charAt(0) throws StringIndexOutOfBoundsException
        // before any InvalidArgumentException check is reached.
        if ((spec.charAt(0) == 't') || (spec.charAt(0) == 'T') ||
                (spec.charAt(0) == 'r') || (spec.charAt(0) == 'R') ||
                (spec.charAt(0) == 's') || (spec.charAt(0) == 'S') ||
                (spec.charAt(0) == 'a') || (spec.charAt(0) == 'A')) {
            // get the flags specifying which transforms are switched on
            for (int i = 0; i < spec.length(); i++) {
                // Each letter frees a group by giving it its identity value: 0 for translation and
                // rotation, 1 for scale. Letters may repeat or combine in any order, so "TR" and
                // "rt" both free the same six parameters, and "TA" ends the same as "A".
                if ((spec.charAt(i) == 't') || (spec.charAt(i) == 'T')) {
                    // translation
                    translationX = 0.0F;
                    translationY = 0.0F;
                    translationZ = 0.0F;
                } else if ((spec.charAt(i) == 'r') || (spec.charAt(i) == 'R')) {
                    // rotation
                    rotationX = 0.0F;
                    rotationY = 0.0F;
                    rotationZ = 0.0F;
                } else if ((spec.charAt(i) == 's') || (spec.charAt(i) == 'S')) {
                    // scale
                    scaleX = 1.0F;
                    scaleY = 1.0F;
                    scaleZ = 1.0F;
                } else if ((spec.charAt(i) == 'a') || (spec.charAt(i) == 'A')) {
                    // affine
                    translationX = 0.0F;
                    translationY = 0.0F;
                    translationZ = 0.0F;
                    rotationX = 0.0F;
                    rotationY = 0.0F;
                    rotationZ = 0.0F;
                    scaleX = 1.0F;
                    scaleY = 1.0F;
                    scaleZ = 1.0F;
                    // Affine is the only letter that frees the six shears, so it makes all fifteen
                    // parameters variable.
                    shearXY = 0.0F;
                    shearXZ = 0.0F;
                    shearYX = 0.0F;
                    shearYZ = 0.0F;
                    shearZX = 0.0F;
                    shearZY = 0.0F;
                } else {
                    // Any later character outside TRSA rejects the whole spec, so "T1" throws here
                    // even though it began in letter mode. A numeric spec such as "1,2,..." never
                    // reaches this check, because its first character sends it past the letter
                    // branch.
                    throw new InvalidArgumentException("illegal transform type specifier: " +
                            spec.charAt(i) + "; must be one of [TRSA]");
                }
            }
            // Returning here keeps a letter string from also being run through the numeric parser
            // below.
            return;
        }
        // The numeric form is consumed left to right. Each step finds the next comma, parses the
        // text before it, then cuts spec down to the text after it. A field with nothing before
        // its comma (ix == 0) leaves that parameter null, so "1,,..." frees tX and fixes tY.
        int ix;
        // chop up the fifteen component values
        if ((ix = spec.indexOf(',')) < 0) {
            // No comma at all means the string is neither letters nor a list, as with "5" or "x".
            throw new InvalidArgumentException("could not get transform specifier from \"" +
                    spec + '"');
        } else if (ix > 0) {
            try {
                // Translation text is stored as written, with no unit conversion; for "2.5,0,..."
                // tX becomes 2.5.
                this.translationX = Float.valueOf(spec.substring(0, ix));
                // spec is shortened only after a successful parse. If Float.valueOf throws, the
                // catch still sees the unshortened text, so substring(0, ix) there quotes exactly
                // the bad field.
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Tx value from \"" +
                        spec.substring(0, ix) + '"');
            }
        } else {
            // Empty first field: only the leading comma is removed, and translationX keeps its
            // null default and stays fixed.
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            // Running out of commas before the fifteenth field means fewer than fifteen values
            // were given. With only thirteen commas, for example, this error comes from the
            // shearZX step. The same check repeats for every following field except the last.
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                translationY = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Ty value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                translationZ = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Tz value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                // Rotation fields are read in degrees and stored in radians: "90" gives 90 * pi /
                // 180, about 1.5708. formatValues and toString convert back to degrees for
                // display.
                rotationX = Float.parseFloat(spec.substring(0, ix)) * (float) Math.PI / 180.0F;
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Rx value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                rotationY = Float.parseFloat(spec.substring(0, ix)) * (float) Math.PI / 180.0F;
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Ry value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                rotationZ = Float.parseFloat(spec.substring(0, ix)) * (float) Math.PI / 180.0F;
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Rz value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                // Scale and shear fields are stored unconverted, as plain factors; "1.1" gives a
                // scale of 1.1.
                scaleX = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Sx value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                scaleY = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Sy value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                scaleZ = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get sZ value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                shearXY = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Sxy value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                shearXZ = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Sxz value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                shearYX = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Syx value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                this.shearYZ = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Syz value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        if ((ix = spec.indexOf(',')) < 0) {
            throw new InvalidArgumentException("not enough parameters in transform specifier (15 required)");
        } else if (ix > 0) {
            try {
                shearZX = Float.valueOf(spec.substring(0, ix));
                spec = spec.substring(ix + 1, spec.length());
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Szx value from \"" + spec.substring(0, ix) + '"');
            }
        } else {
            spec = spec.substring(1, spec.length());    // just get rid of the ','
        }

        // After fourteen commas have been consumed, the remainder should be the fifteenth field
        // alone. Any comma left means more than fifteen values were supplied.
        if ((ix = spec.indexOf(',')) >= 0) {
            throw new InvalidArgumentException("too many parameters in transform specifier (15 required)");
        } else if (spec.length() > 0) {
            try {
                // The last field has no trailing comma, so the entire remainder must parse as one
                // number.
                shearZY = Float.valueOf(spec);
            } catch (NumberFormatException nfe) {
                throw new InvalidArgumentException("could not get Szy value from \"" + spec + '"');
            }
        }
    }

    /**
     * Copy constructor
     *
     * @param transformSpec the transform spec to copy.
     */
    public TransformSpec(TransformSpec transformSpec)
    {
        // Each non-null value is unboxed and reboxed into this object's field, and null fields
        // keep their null default. The copy therefore has the same set of variable parameters as
        // the source. Later setValues calls on either object do not affect the other, because each
        // assignment replaces a field rather than changing a shared object.
        if (transformSpec.translationX != null)
            this.translationX = transformSpec.translationX.floatValue();
        if (transformSpec.translationY != null)
            this.translationY = transformSpec.translationY.floatValue();
        if (transformSpec.translationZ != null)
            this.translationZ = transformSpec.translationZ.floatValue();
        if (transformSpec.rotationX != null)
            this.rotationX = transformSpec.rotationX.floatValue();
        if (transformSpec.rotationY != null)
            this.rotationY = transformSpec.rotationY.floatValue();
        if (transformSpec.rotationZ != null)
            this.rotationZ = transformSpec.rotationZ.floatValue();
        if (transformSpec.scaleX != null)
            this.scaleX = transformSpec.scaleX.floatValue();
        if (transformSpec.scaleY != null)
            this.scaleY = transformSpec.scaleY.floatValue();
        if (transformSpec.scaleZ != null)
            this.scaleZ = transformSpec.scaleZ.floatValue();
        if (transformSpec.shearXY != null)
            this.shearXY = transformSpec.shearXY.floatValue();
        if (transformSpec.shearXZ != null)
            this.shearXZ = transformSpec.shearXZ.floatValue();
        if (transformSpec.shearYX != null)
            this.shearYX = transformSpec.shearYX.floatValue();
        if (transformSpec.shearYZ != null)
            this.shearYZ = transformSpec.shearYZ.floatValue();
        if (transformSpec.shearZX != null)
            this.shearZX = transformSpec.shearZX.floatValue();
        if (transformSpec.shearZY != null)
            this.shearZY = transformSpec.shearZY.floatValue();
    }

    /**
     * Clear the components that define freedoms orthogonal to the plane (z-translation, x- and y- rotations, etc).
     */
    void clearOutOfPlaneParams()
    {
        // Only the parameters that act within the x-y plane stay free: tX, tY, rZ, sX, sY, shearXY
        // and shearYX. Every out-of-plane one becomes fixed, whatever its current value. Arrays
        // from getValues and getScaledSteps shrink to match, so any array obtained before this
        // call no longer fits setValues.
        this.translationZ = null;
        this.rotationX = null;
        this.rotationY = null;
        this.scaleZ = null;
        this.shearXZ = null;
        this.shearYZ = null;
        this.shearZX = null;
        this.shearZY = null;
    }

    /**
     * Clear all shear parameters.
     */
    void clearShearParams()
    {
        // Fixing all six shears reduces an affine spec to translation, rotation and scale.
        // toAffineTransform then multiplies in an identity shear.
        this.shearXY = null;
        this.shearXZ = null;
        this.shearYX = null;
        this.shearYZ = null;
        this.shearZX = null;
        this.shearZY = null;
    }

    /**
     * Copy the shear parameter values from another transform spec.
     *
     * @param transformSpec the TransformSpec to copy the shear parameter values from.
     */
    void copyShearFrom(TransformSpec transformSpec)
    {
        // The six shear fields are copied exactly, nulls included, so this object's shear freedoms
        // become those of the source. Sharing the Float references causes no coupling, since Float
        // is immutable and setValues replaces fields rather than mutating them.
        this.shearXY = transformSpec.shearXY;
        this.shearXZ = transformSpec.shearXZ;
        this.shearYX = transformSpec.shearYX;
        this.shearYZ = transformSpec.shearYZ;
        this.shearZX = transformSpec.shearZX;
        this.shearZY = transformSpec.shearZY;
    }

    /**
     * Get the search step sizes for the variable parameters.
     *
     * @param xstep x voxel step in mm.
     * @param ystep y voxel step in mm.
     * @param zstep z voxel step in mm.
     * @param nx    number of voxels in the x dimension.
     * @param ny    number of voxels in the y dimension.
     * @param nz    number of voxels in the z dimension.
     * @return float array with one search step for each variable parameter.
     */
    float[] getScaledSteps(float xstep, float ystep, float zstep, int nx, int ny, int nz)
    {
        // The array length comes from getVariableCount, so it matches getValues and setValues.
        // Each branch below must stay in the same field order as theirs. For a spec from "T" with
        // voxel steps 0.5, 0.5 and 2 mm, the result is {0.5, 0.5, 2}.
        final float[] result = new float[this.getVariableCount()];

        int c = 0; // counter to index result elements
        if (this.translationX != null) {
            // Each translation step is one voxel along its own axis, in mm.
            result[c++] = xstep;
        }
        if (this.translationY != null) {
            result[c++] = ystep;
        }
        if (this.translationZ != null) {
            result[c++] = zstep;
        }
        if (this.rotationX != null) {
            // Each rotation step is ten times the voxel size along one axis divided by the image
            // extent (voxel count times voxel size) along another. For xstep = ystep = 1 mm and nx
            // = 100, the z-rotation step is 10 * 1 / 100 = 0.1 radians. A larger image gives a
            // finer angular step.
            result[c++] = 10.0F * ((float) zstep / (float) (ny * ystep));
        }
        if (this.rotationY != null) {
            result[c++] = 10.0F * ((float) zstep / (float) (nx * xstep));
        }
        if (this.rotationZ != null) {
            result[c++] = 10.0F * ((float) ystep / (float) (nx * xstep));
        }
        if (this.scaleX != null) {
            // Each scale step is ten divided by the voxel count on that axis; with nx = 200 the
            // x-scale step is 10 / 200 = 0.05. These are float divisions, so a zero count gives
            // Infinity rather than an exception.
            result[c++] = 10.0F / nx;
        }
        if (this.scaleY != null) {
            result[c++] = 10.0F / ny;
        }
        if (this.scaleZ != null) {
            // With nz = 20 slices the z-scale step is 0.5, far coarser than the in-plane steps of
            // a large image.
            result[c++] = 10.0F / nz;
        }
        if (this.shearXY != null) {
            // Shear steps follow the same ratio pattern as rotations. For shearXY with xstep =
            // ystep = 1 mm and nx = 100, the step is 10 * 1 / 100 = 0.1.
            result[c++] = 10.0F * ((float) ystep / (float) (nx * xstep));
        }
        if (this.shearXZ != null) {
            result[c++] = 10.0F * ((float) zstep / (float) (nx * xstep));
        }
        if (this.shearYX != null) {
            result[c++] = 10.0F * ((float) xstep / (float) (ny * ystep));
        }
        if (this.shearYZ != null) {
            result[c++] = 10.0F * ((float) zstep / (float) (ny * ystep));
        }
        if (this.shearZX != null) {
            result[c++] = 10.0F * ((float) xstep / (float) (nz * zstep));
        }
        if (this.shearZY != null) {
            result[c++] = 10.0F * ((float) ystep / (float) (ny * zstep));
        }

        // c ends equal to result.length, because the branch conditions are the same null tests
        // that getVariableCount counts.
        return result;
    }

    /**
     * Return the current values of the variable parameters in a float array.
     *
     * @return a float array with each element set to the corresponding variable parameter value
     */
    float[] getValues()
    {
        // Elements follow the fixed field order and skip fixed parameters. For a spec from "TR"
        // the result is {tX, tY, tZ, rX, rY, rZ}, with rotations in radians.
        float[] result = new float[this.getVariableCount()];

        int c = 0; // counter to index result elements
        if (this.translationX != null) {
            // Unboxing cannot meet a null here, because each branch runs only when its field is
            // non-null.
            result[c++] = this.translationX;
        }
        if (this.translationY != null) {
            result[c++] = this.translationY;
        }
        if (this.translationZ != null) {
            result[c++] = this.translationZ;
        }
        if (this.rotationX != null) {
            result[c++] = this.rotationX;
        }
        if (this.rotationY != null) {
            result[c++] = this.rotationY;
        }
        if (this.rotationZ != null) {
            result[c++] = this.rotationZ;
        }
        if (this.scaleX != null) {
            result[c++] = this.scaleX;
        }
        if (this.scaleY != null) {
            result[c++] = this.scaleY;
        }
        if (this.scaleZ != null) {
            result[c++] = this.scaleZ;
        }
        if (this.shearXY != null) {
            result[c++] = this.shearXY;
        }
        if (this.shearXZ != null) {
            result[c++] = this.shearXZ;
        }
        if (this.shearYX != null) {
            result[c++] = this.shearYX;
        }
        if (this.shearYZ != null) {
            result[c++] = this.shearYZ;
        }
        if (this.shearZX != null) {
            result[c++] = this.shearZX;
        }
        if (this.shearZY != null) {
            result[c++] = this.shearZY;
        }
        return result;
    }

    /**
     * Update the variable parameters with the given values from a float array.
     *
     * @param variables a float array with each element of which should update a single non-null variable parameter.
     * @throws InvalidArgumentException if the array length is not equal to the number of non-null variables.
     */
    synchronized void setValues(float[] variables)
            throws InvalidArgumentException
    {
        // The length check comes before any write, so a mismatched array leaves every parameter
        // unchanged. The method holds this object's monitor while it writes the fields.
        if (variables.length != this.getVariableCount())
            throw new InvalidArgumentException("number of variables does not match number of variable parameters");
        // Only non-null fields are overwritten, so this method never changes which parameters are
        // variable. Values are taken in the order that getValues and getScaledSteps produce; for a
        // "TR" spec, the fourth element becomes rotationX.
        int c = 0; // counter to index variables elements
        if (this.translationX != null) {
            this.translationX = variables[c++];
        }
        if (this.translationY != null) {
            this.translationY = variables[c++];
        }
        if (this.translationZ != null) {
            this.translationZ = variables[c++];
        }
        if (this.rotationX != null) {
            this.rotationX = variables[c++];
        }
        if (this.rotationY != null) {
            this.rotationY = variables[c++];
        }
        if (this.rotationZ != null) {
            this.rotationZ = variables[c++];
        }
        if (this.scaleX != null) {
            this.scaleX = variables[c++];
        }
        if (this.scaleY != null) {
            this.scaleY = variables[c++];
        }
        if (this.scaleZ != null) {
            this.scaleZ = variables[c++];
        }
        if (this.shearXY != null) {
            this.shearXY = variables[c++];
        }
        if (this.shearXZ != null) {
            this.shearXZ = variables[c++];
        }
        if (this.shearYX != null) {
            this.shearYX = variables[c++];
        }
        if (this.shearYZ != null) {
            this.shearYZ = variables[c++];
        }
        if (this.shearZX != null) {
            this.shearZX = variables[c++];
        }
        if (this.shearZY != null) {
            this.shearZY = variables[c++];
        }
    }

    /**
     * Get the number of variable (not null) parameters.
     *
     * @return the number of variable parameters.
     */
    int getVariableCount()
    {
        // The count ranges from 0 for a fully fixed spec to 15 for one built from "A". It sizes
        // every per-variable array in this class.
        int result = 0;
        if (this.translationX != null) {
            result++;
        }
        if (this.translationY != null) {
            result++;
        }
        if (this.translationZ != null) {
            result++;
        }
        if (this.rotationX != null) {
            result++;
        }
        if (this.rotationY != null) {
            result++;
        }
        if (this.rotationZ != null) {
            result++;
        }
        if (this.scaleX != null) {
            result++;
        }
        if (this.scaleY != null) {
            result++;
        }
        if (this.scaleZ != null) {
            result++;
        }
        if (this.shearXY != null) {
            result++;
        }
        if (this.shearXZ != null) {
            result++;
        }
        if (this.shearYX != null) {
            result++;
        }
        if (this.shearYZ != null) {
            result++;
        }
        if (this.shearZX != null) {
            result++;
        }
        if (this.shearZY != null) {
            result++;
        }
        return result;
    }

    /**
     * Obtain an {@link AffineTransform3D} which represents the current transformation.
     *
     * @return AffineTransform3D representing the current transformation.
     */
    AffineTransform3D toAffineTransform()
    {
        // Fixed translations contribute 0, so a spec that frees only rotations still gets a zero
        // translation vector.
        final float tempTranslationX = this.translationX == null ? 0 : this.translationX;
        final float tempTranslationY = this.translationY == null ? 0 : this.translationY;
        final float tempTranslationZ = this.translationZ == null ? 0 : this.translationZ;
        AffineTransform3D result = new AffineTransform3D();
        // Translation is set on the starting transform, and every later piece is combined into it
        // with mul. The sequence is translation, x rotation, y rotation, z rotation, scale, shear,
        // and changing it changes the resulting matrix.
        result.setTranslation(new Vector3f(tempTranslationX, tempTranslationY, tempTranslationZ));

        // do the rotation
        if (this.rotationX != null) {
            // A fixed rotation is skipped entirely instead of being multiplied in. Each free
            // rotation gets its own fresh transform, using the stored radian angle.
            AffineTransform3D aft = new AffineTransform3D();
            aft.rotX(this.rotationX);
            result.mul(aft);
        }
        if (this.rotationY != null) {
            AffineTransform3D aft = new AffineTransform3D();
            aft.rotY(this.rotationY);
            result.mul(aft);
        }
        if (this.rotationZ != null) {
            AffineTransform3D aft = new AffineTransform3D();
            aft.rotZ(this.rotationZ);
            result.mul(aft);
        }

        // do the scale
        final float tempScaleX = this.scaleX == null ? 1 : this.scaleX;
        final float tempScaleY = this.scaleY == null ? 1 : this.scaleY;
        final float tempScaleZ = this.scaleZ == null ? 1 : this.scaleZ;
        // Fixed scales use 1, so the scale transform is always multiplied in, and it is the
        // identity when all three scales are fixed.
        AffineTransform3D aft = new AffineTransform3D();
        aft.setScale(new Vector3d(tempScaleX, tempScaleY, tempScaleZ));
        result.mul(aft);

        // multiply the shear
        final float tempShearXY = this.shearXY == null ? 0 : this.shearXY;
        final float tempShearXZ = this.shearXZ == null ? 0 : this.shearXZ;
        final float tempShearYX = this.shearYX == null ? 0 : this.shearYX;
        final float tempShearYZ = this.shearYZ == null ? 0 : this.shearYZ;
        final float tempShearZX = this.shearZX == null ? 0 : this.shearZX;
        final float tempShearZY = this.shearZY == null ? 0 : this.shearZY;
        // Fixed shears use 0, so this matrix is the identity when every shear is fixed. The twelve
        // values form three rows of four with ones on the diagonal and zeros in the fourth column.
        // Each shear sits in the row of its first axis and the column of its second, for example
        // shearZY in row z, column y.
        result.mul(new AffineTransform3D(new float[]{
                1, tempShearXY, tempShearXZ, 0,
                tempShearYX, 1, tempShearYZ, 0,
                tempShearZX, tempShearZY, 1, 0
        }));
        // A new transform is built on every call from the current field values, so it reflects any
        // setValues update made before the call.
        return result;
    }

    /**
     * Get a String representing the column headers for the variable parameters.
     *
     * @return column headers for the variable parameters.
     */
    String getColumnHeaders()
    {
        // Each header is seven characters wide, matching the seven-character fields formatValues
        // writes. Only variable parameters get a column, in the same order as the values.
        String result = "";
        if (this.translationX != null)
            result += "     Tx";
        if (this.translationY != null)
            result += "     Ty";
        if (this.translationZ != null)
            result += "     Tz";
        if (this.rotationX != null)
            result += "     Rx";
        if (this.rotationY != null)
            result += "     Ry";
        if (this.rotationZ != null)
            result += "     Rz";
        if (this.scaleX != null)
            result += "     Sx";
        if (this.scaleY != null)
            result += "     Sy";
        if (this.scaleZ != null)
            result += "     Sz";
        // Shear names have three letters, so they take four leading spaces instead of five to keep
        // each column seven characters wide.
        if (this.shearXY != null)
            result += "    Sxy";
        if (this.shearXZ != null)
            result += "    Sxz";
        if (this.shearYX != null)
            result += "    Syx";
        if (this.shearYZ != null)
            result += "    Syz";
        if (this.shearZX != null)
            result += "    Szx";
        if (this.shearZY != null)
            result += "    Szy";
        return result;
    }

    /**
     * Get string representing the current (formatted) values, for output.
     *
     * @return string representing the current values.
     */
    String formatValues()
    {
        // Non-negative values get two leading spaces and negative ones get one, so the minus sign
        // takes the place of a space. For example, 1.5 prints as "  01.50" and -1.5 as " -01.50",
        // both seven characters under "     Tx". Values with more integer digits than the pattern
        // widen their field and shift every later column.
        StringBuilder result = new StringBuilder();
        if (this.translationX != null) {
            result.append(this.translationX < 0.0F ? " " : "  ").append(translationFormat.format(this.translationX));
        }
        if (this.translationY != null) {
            result.append(this.translationY < 0.0F ? " " : "  ").append(translationFormat.format(this.translationY));
        }
        if (this.translationZ != null) {
            result.append(this.translationZ < 0.0F ? " " : "  ").append(translationFormat.format(this.translationZ));
        }
        if (this.rotationX != null) {
            // Rotations are stored in radians and printed in degrees, so 1.5708 prints as "
            // 090.0". The sign test uses the radian value, which has the same sign as the degree
            // value.
            result.append(this.rotationX < 0.0F ? " " : "  ").append(angleFormat.format(this.rotationX * 180.0F / Math.PI));
        }
        if (this.rotationY != null) {
            result.append(this.rotationY < 0.0F ? " " : "  ").append(angleFormat.format(this.rotationY * 180.0F / Math.PI));
        }
        if (this.rotationZ != null) {
            result.append(this.rotationZ < 0.0F ? " " : "  ").append(angleFormat.format(this.rotationZ * 180.0F / Math.PI));
        }
        if (this.scaleX != null) {
            // Scales and shears share the "#0.000" pattern, so a scale of 1 prints as "  1.000".
            result.append(this.scaleX < 0.0F ? " " : "  ").append(scaleFormat.format(this.scaleX));
        }
        if (this.scaleY != null) {
            result.append(this.scaleY < 0.0F ? " " : "  ").append(scaleFormat.format(this.scaleY));
        }
        if (this.scaleZ != null) {
            result.append(this.scaleZ < 0.0F ? " " : "  ").append(scaleFormat.format(this.scaleZ));
        }
        if (this.shearXY != null) {
            result.append(this.shearXY < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearXY));
        }
        if (this.shearXZ != null) {
            result.append(this.shearXZ < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearXZ));
        }
        if (this.shearYX != null) {
            result.append(this.shearYX < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearYX));
        }
        if (this.shearYZ != null) {
            result.append(this.shearYZ < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearYZ));
        }
        if (this.shearZX != null) {
            result.append(this.shearZX < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearZX));
        }
        if (this.shearZY != null) {
            result.append(this.shearZY < 0.0F ? " " : "  ").append(scaleFormat.format(this.shearZY));
        }

        return result.toString();
    }

    /**
     * Return the transformation spec. as a friendly String.
     *
     * @return the transformation spec. as a friendly String.
     */
    @Override
    public String toString()
    {
        // Unlike formatValues, this always lists all fifteen parameters, writing "fixed" for null
        // ones. The text therefore shows which freedoms are on as well as their values, with
        // rotations again in degrees.
        StringBuilder result = new StringBuilder("");
        result.append("tX=");
        if (this.translationX != null) {
            result.append(translationFormat.format(this.translationX));
        } else {
            result.append("fixed");
        }
        result.append(" tY=");
        if (this.translationY != null) {
            result.append(translationFormat.format(this.translationY));
        } else {
            result.append("fixed");
        }
        result.append(" tZ=");
        if (this.translationZ != null) {
            result.append(translationFormat.format(this.translationZ));
        } else {
            result.append("fixed");
        }
        result.append(" rX=");
        if (this.rotationX != null) {
            result.append(angleFormat.format(this.rotationX * 180.0F / Math.PI));
        } else {
            result.append("fixed");
        }
        result.append(" rY=");
        if (this.rotationY != null) {
            result.append(angleFormat.format(this.rotationY * 180.0F / Math.PI));
        } else {
            result.append("fixed");
        }
        result.append(" rZ=");
        if (this.rotationZ != null) {
            result.append(angleFormat.format(this.rotationZ * 180.0F / Math.PI));
        } else {
            result.append("fixed");
        }
        result.append(" sX=");
        if (this.scaleX != null) {
            result.append(scaleFormat.format(this.scaleX));
        } else {
            result.append("fixed");
        }
        result.append(" sY=");
        if (this.scaleY != null) {
            result.append(scaleFormat.format(this.scaleY));
        } else {
            result.append("fixed");
        }
        result.append(" sZ=");
        if (this.scaleZ != null) {
            result.append(scaleFormat.format(this.scaleZ));
        } else {
            result.append("fixed");
        }
        result.append(" sXY=");
        if (this.shearXY != null) {
            result.append(scaleFormat.format(this.shearXY));
        } else {
            result.append("fixed");
        }
        result.append(" sXZ=");
        if (this.shearXZ != null) {
            result.append(scaleFormat.format(this.shearXZ));
        } else {
            result.append("fixed");
        }
        result.append(" sYX=");
        if (this.shearYX != null) {
            result.append(scaleFormat.format(this.shearYX));
        } else {
            result.append("fixed");
        }
        result.append(" sYZ=");
        if (this.shearYZ != null) {
            result.append(scaleFormat.format(this.shearYZ));
        } else {
            result.append("fixed");
        }
        result.append(" sZX=");
        if (this.shearZX != null) {
            result.append(scaleFormat.format(this.shearZX));
        } else {
            result.append("fixed");
        }
        result.append(" sZY=");
        if (this.shearZY != null) {
            result.append(scaleFormat.format(this.shearZY));
        } else {
            result.append("fixed");
        }

        return result.toString();
    }
}

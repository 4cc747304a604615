package com.velsavia.apps.uniformity;

/**
 * The order of the polynomial that models the intensity non-uniformity (bias) field.
 */
public enum PolynomialType
{
    /** First order: terms in x, y and z. */
    LINEAR,
    /** Second order: adds the squares and the cross products. */
    QUADRATIC,
    /** Third order: adds the ten third-order terms. */
    CUBIC
} // enum PolynomialType

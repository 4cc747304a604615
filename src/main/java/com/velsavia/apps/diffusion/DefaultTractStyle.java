/*
 * Supplies a fixed tract style that maps every value to black, reports zero for every numeric
 * property from the bounds through to width, and always reports itself visible.
 */
package com.velsavia.apps.diffusion;

import java.awt.Color;

/**
 * A class to represent a style that is just a single colour (black).
 */
class DefaultTractStyle extends ColourMapping2
{
    @Override
    Color getColour(float value)
    {
        // The value argument is ignored, so every tract value, including NaN or out-of-range
        // input, yields the same colour.
        return Color.black;
    }

    @Override
    float getLowerBound()
    {
        return 0.0F;
    }

    @Override
    float getUpperBound()
    {
        return 0.0F;
    }

    @Override
    float getMinimum()
    {
        return 0.0F;
    }

    @Override
    float getMaximum()
    {
        return 0.0F;
    }

    @Override
    float getOffset()
    {
        return 0.0F;
    }

    @Override
    float getScale()
    {
        return 0.0F;
    }

    @Override
    float getThickness()
    {
        return 0.0F;
    }

    @Override
    float getOpacity()
    {
        return 0.0F;
    }

    @Override
    float getDepth()
    {
        return 0.0F;
    }

    @Override
    float getWidth()
    {
        return 0.0F;
    }

    @Override
    boolean isVisible()
    {
        // This is the only non-zero answer here, so the style stays visible even though its width,
        // thickness and opacity all report zero.
        return true;
    }

}

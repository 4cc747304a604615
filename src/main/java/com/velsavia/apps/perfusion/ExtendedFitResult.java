package com.velsavia.apps.perfusion;

/**
 * The result of fitting a model that also gives the plasma volume fraction vp (extended Tofts,
 * Patlak).
 */
class ExtendedFitResult extends FitResult
{
    /** The plasma volume fraction. */
    private final float vp;

    /**
     * Creates the result.
     *
     * @param model the model fitted.
     * @param kTrans Ktrans (/s).
     * @param ve ve (0 for Patlak).
     * @param mtt ve / Ktrans (s, 0 for Patlak).
     * @param vp vp.
     */
    ExtendedFitResult(AifModel model, float kTrans, float ve, float mtt, float vp)
    {
        super(model, kTrans, ve, mtt);
        this.vp = vp;
    }

    /** @return vp. */
    float getAdditional()
    {
        // vp goes into the maps' additional slot, alongside the values that FitResult gives.
        return this.vp;
    }

    @Override
    String getText()
    {
        // vp is added after the base text, so the Ktrans, ve and ve/Ktrans parts stay as FitResult
        // writes them.
        return super.getText() + ", vp=" + this.vp;
    }
}

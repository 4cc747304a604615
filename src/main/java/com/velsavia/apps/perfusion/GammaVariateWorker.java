package com.velsavia.apps.perfusion;

import com.velsavia.apps.perfusion.Perfusion.AcquisitionType;
import com.velsavia.fit.FitException;
import com.velsavia.fit.MatrixSolver;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.MultiSliceImageException;
import com.velsavia.util.InvalidArgumentException;

/**
 * The DCE-MRI worker: it turns the signals into contrast-agent concentrations, finds the arterial
 * input function as the perfusion worker does, and fits a pharmacokinetic model (Tofts, extended
 * Tofts or Patlak) to each tissue curve, pixel by pixel (Ktrans, ve, ve/Ktrans and vp maps) or to
 * the mean curve of a tumour ROI. The models are fitted by linear least squares to their
 * integrated forms, with the AIF and tissue curves integrated by the trapezoidal rule:
 * <ul>
 * <li>Tofts: C(t) = Ktrans int(Cp) - kep int(C), ve = Ktrans / kep;</li>
 * <li>extended Tofts: C(t) = (Ktrans + kep vp) int(Cp) - kep int(C) + vp Cp(t);</li>
 * <li>Patlak: C(t) = Ktrans int(Cp) + vp Cp(t).</li>
 * </ul>
 */
class GammaVariateWorker extends PerfusionWorker
{
    /** The number of AIF candidate pixels and of AIF pixels of the automatic AIF search. */
    private static final int N_CANDIDATE_PIXELS = 500, N_AUTO_AIF_PIXELS = 20;

    /** An SVD threshold for the parent's checks; no deconvolution is done here. */
    private static final float UNUSED_SVD_THRESHOLD = 20.0f;

    /**
     * Creates the worker for the command line.
     *
     * @param images the images.
     * @param outputBaseName the base name of the maps.
     * @param tumourRoi the tumour ROI file for an analysis of its mean curve, or null for maps.
     * @param tumourM0Roi the tumour ROI file on the M0 image, or null.
     * @param outputAifFile the file to which the AIF is written in an ROI analysis, or null.
     * @param contiguous whether the time points of a slice are contiguous.
     * @param nTimePoints the number of time points.
     * @param nSteadyStates the number of steady-state images.
     * @param timeBetweenImages the time between images, in s.
     * @param contrastArrival the arrival time of the contrast, in s.
     * @param analysisEnd the end of the analysis, in s, or null.
     * @param technique how concentrations are found.
     * @param recoveryTime TR (SR, FLASH) or TI (IR), in ms.
     * @param flipAngle the flip angle, in degrees.
     * @param arterialRelaxivity the relaxivity in blood.
     * @param tissueRelaxivity the relaxivity in tissue.
     * @param arterialHaematocrit the haematocrit of arterial blood.
     * @param m0Image the M0 image, or null.
     * @param threshold the intensity threshold, or null.
     * @param model the model.
     * @param lead the AIF lead (positive) or lag (negative), in images.
     * @param aifRoi the AIF ROI file, or null.
     * @param aifM0Roi the AIF ROI file on the M0 image, or null.
     * @param aifFile the AIF file, or null.
     * @param register whether to register the images first.
     * @param filter whether to filter the images spatially.
     * @param verbose whether to print progress.
     * @param pdfReport whether to write a PDF report of an ROI analysis.
     * @throws InvalidArgumentException if an argument is invalid.
     */
    GammaVariateWorker(MultiSliceImage[] images, String outputBaseName, String tumourRoi, String tumourM0Roi,
                       String outputAifFile, boolean contiguous, int nTimePoints, int nSteadyStates, float timeBetweenImages,
                       float contrastArrival, Float analysisEnd, AcquisitionType technique, float recoveryTime,
                       float flipAngle, float arterialRelaxivity, float tissueRelaxivity, float arterialHaematocrit,
                       MultiSliceImage m0Image, Double threshold, AifModel model, int lead, String aifRoi,
                       String aifM0Roi, String aifFile, boolean register, boolean filter, boolean verbose,
                       boolean pdfReport)
        throws InvalidArgumentException
    {
        // A tumour ROI turns the base name into null, so the command line never asks for maps and
        // an ROI analysis together. A null model falls back to AifModel.DEFAULT.
        super(images, null, tumourRoi != null ? null : outputBaseName, tumourRoi, tumourM0Roi,
              outputAifFile, contiguous, nTimePoints, nSteadyStates, timeBetweenImages, contrastArrival, analysisEnd,
              technique, recoveryTime, flipAngle, arterialRelaxivity, tissueRelaxivity, arterialHaematocrit, 0.0f,
              m0Image, threshold, model == null ? AifModel.DEFAULT : model, lead, aifRoi, aifM0Roi, aifFile,
              N_CANDIDATE_PIXELS, N_AUTO_AIF_PIXELS, false, false, UNUSED_SVD_THRESHOLD, false, register, filter,
              verbose, pdfReport);
        this.analysisTitle = "DCE-MRI";
    }

    /**
     * Creates the worker for the DCE-MRI window.
     *
     * @param window the window, from which the images are taken.
     * @param outputBaseName the base name of the maps, or null for an ROI analysis.
     * @param tumourRoi the tumour ROI file, or null for maps.
     * @param tumourM0Roi the tumour ROI file on the M0 image, or null.
     * @param outputAifFile the file to which the AIF is written, or null.
     * @param contiguous whether the time points of a slice are contiguous.
     * @param nTimePoints the number of time points.
     * @param nSteadyStates the number of steady-state images.
     * @param timeBetweenImages the time between images, in s.
     * @param contrastArrival the arrival time of the contrast, in s.
     * @param analysisEnd the end of the analysis, in s, or null.
     * @param technique how concentrations are found.
     * @param recoveryTime TR (SR, FLASH) or TI (IR), in ms.
     * @param flipAngle the flip angle, in degrees.
     * @param arterialRelaxivity the relaxivity in blood.
     * @param tissueRelaxivity the relaxivity in tissue.
     * @param arterialHaematocrit the haematocrit of arterial blood.
     * @param m0Image the M0 image, or null.
     * @param threshold the intensity threshold, or null.
     * @param model the model.
     * @param lead the AIF lead (positive) or lag (negative), in images.
     * @param aifRoi the AIF ROI file, or null.
     * @param aifM0Roi the AIF ROI file on the M0 image, or null.
     * @param aifFile the AIF file, or null.
     * @param showAif whether to show the AIF.
     * @param register whether to register the images first.
     * @param smooth whether to filter the images spatially.
     * @throws InvalidArgumentException if an argument is invalid.
     */
    GammaVariateWorker(MainWindow window, String outputBaseName, String tumourRoi, String tumourM0Roi,
                       String outputAifFile, boolean contiguous, int nTimePoints, int nSteadyStates,
                       float timeBetweenImages, float contrastArrival, Float analysisEnd, AcquisitionType technique,
                       float recoveryTime, float flipAngle, float arterialRelaxivity, float tissueRelaxivity,
                       float arterialHaematocrit, MultiSliceImage m0Image, Double threshold, AifModel model, int lead,
                       String aifRoi, String aifM0Roi, String aifFile, boolean showAif, boolean register,
                       boolean smooth)
        throws InvalidArgumentException
    {
        // Unlike the command-line form, the base name is passed as given. Verbose output is off,
        // and a PDF report is asked for exactly when a tumour ROI is given.
        super(null, window, outputBaseName, tumourRoi, tumourM0Roi, outputAifFile, contiguous, nTimePoints,
              nSteadyStates, timeBetweenImages, contrastArrival, analysisEnd, technique, recoveryTime, flipAngle,
              arterialRelaxivity, tissueRelaxivity, arterialHaematocrit, 0.0f, m0Image, threshold,
              model == null ? AifModel.DEFAULT : model, lead, aifRoi, aifM0Roi, aifFile, N_CANDIDATE_PIXELS,
              N_AUTO_AIF_PIXELS, showAif, false, UNUSED_SVD_THRESHOLD, false, register, smooth, false,
              tumourRoi != null);
        this.analysisTitle = "DCE-MRI";
    }

    /**
     * Fits the model to a tissue curve.
     *
     * @param concentrations the tissue concentrations from contrast arrival.
     * @param aif the arterial (plasma) concentrations from contrast arrival.
     * @param dt the time between samples, in s.
     * @param model the model.
     * @return the result (an ExtendedFitResult for the models that give vp).
     * @throws ArithmeticException if the fit fails or gives no exchange.
     */
    FitResult fitGammaVariate(float[] concentrations, float[] aif, float dt, AifModel model)
    {
        // Only the overlap of the two curves is fitted; samples past the shorter one are ignored.
        final int n = Math.min(concentrations.length, aif.length);
        final int nParams = model == AifModel.EXTENDED_TOFTS ? 3 : 2;
        // The fit needs more points than parameters: at least 3 for Tofts and Patlak, 4 for
        // extended Tofts. With n equal to nParams the system would be exactly determined.
        if (n <= nParams)
            throw new ArithmeticException("too few time points to fit the " + model + " model");
        float[][] design = new float[n][nParams];
        float[] y = new float[n], sd = new float[n];
        // The running integrals are kept in double so rounding does not build up over long series.
        // Both are zero at the first sample, so row 0 of the design has no integral terms.
        double intAif = 0.0, intTissue = 0.0;
        for (int i = 0; i < n; i++)
        {
            if (i > 0)
            {
                // Trapezoidal step: AIF values 0 and 2 with dt = 5 s add 5 to the integral.
                intAif += 0.5 * (aif[i - 1] + aif[i]) * dt;
                intTissue += 0.5 * (concentrations[i - 1] + concentrations[i]) * dt;
            }
            y[i] = concentrations[i];
            // Unit standard deviations make this an unweighted least-squares fit.
            sd[i] = 1.0f;
            design[i][0] = (float) intAif;
            if (model == AifModel.PATLAK)
                design[i][1] = aif[i];
            else
            {
                // The tissue integral enters with a minus sign, so p[1] comes out as kep itself
                // rather than -kep.
                design[i][1] = (float) -intTissue;
                if (nParams == 3)
                    design[i][2] = aif[i];
            }
        }
        float[] p;
        try
        {
            // p has one entry per design column, in the order the columns are filled above.
            p = MatrixSolver.solve(design, y, sd);
        }
        catch (FitException e)
        {
            throw new ArithmeticException("the " + model + " fit failed: " + e.getMessage());
        }
        switch (model)
        {
            case PATLAK:
                // Patlak has no exchange term, so ve and the third value are reported as 0 and vp
                // is p[1]. No sign check is made here, so a negative Ktrans is returned as found.
                return new ExtendedFitResult(model, p[0], 0.0f, 0.0f, p[1]);
            case EXTENDED_TOFTS:
            {
                // The first coefficient is Ktrans + kep vp, so Ktrans is recovered by subtraction.
                // For example p = {0.3, 0.5, 0.2} gives Ktrans = 0.2, ve = 0.4 and 1/kep = 2.
                float kep = p[1], vp = p[2], kTrans = p[0] - kep * vp;
                // The negated comparisons also reject NaN, which would pass a plain "<= 0" test.
                if (!(kep > 0.0f) || !(kTrans > 0.0f))
                    throw new ArithmeticException("no exchange between plasma and tissue");
                return new ExtendedFitResult(model, kTrans, kTrans / kep, 1.0f / kep, vp);
            }
            default:
            {
                float kTrans = p[0], kep = p[1];
                if (!(kep > 0.0f) || !(kTrans > 0.0f))
                    throw new ArithmeticException("no exchange between plasma and tissue");
                // For example p = {0.1, 0.25} gives ve = 0.4 and 1/kep = 4.
                return new FitResult(model, kTrans, kTrans / kep, 1.0f / kep);
            }
        }
    }

    /**
     * The maps, in the order in which they are put in the slices: ve, Ktrans, ve/Ktrans and vp.
     *
     * @return the suffixes of the output images.
     */
    @Override
    protected String[] getOutputSuffixes()
    {
        // setOutputMetadata sets units by index, so index 1 must stay Ktrans and index 2 the
        // ve/Ktrans map (named "MTT" here). Reordering these breaks the units.
        return new String[]{"Ve", "Ktrans", "MTT", "Vp"};
    }

    /**
     * Records the model and the units of the maps.
     *
     * @param outputImages the output images.
     */
    @Override
    protected void setOutputMetadata(final MultiSliceImage[] outputImages)
    {
        for (MultiSliceImage image : outputImages)
        {
            // Every map records the model and the concentration method, not only the first.
            image.appendAuditInfo("Model", this.model.toString());
            image.appendAuditInfo("Concentration_Method", this.sequenceType.toString());
        }
        try
        {
            // If the Ktrans units are refused, the next line is skipped too and neither map gets
            // units.
            outputImages[1].setRescaleUnits("/min");
            outputImages[2].setRescaleUnits("s");
        }
        catch (MultiSliceImageException e)
        {
            // leave the units unset
        }
    }
}

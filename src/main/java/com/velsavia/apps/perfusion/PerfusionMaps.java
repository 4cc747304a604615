package com.velsavia.apps.perfusion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import javax.swing.JOptionPane;

/**
 * The DSC perfusion values of one curve (CBF, CBV, MTT, TTP and the fit error), with the fitted
 * curve.
 */
class PerfusionMaps implements ResultWriter
{
    /** The values. */
    private final float cbf, cbv, mtt, ttp, rSq;

    /** The fitted tissue curve. */
    private final float[] fit;

    /**
     * Creates the values.
     *
     * @param cbf the cerebral blood flow (ml/100 g/min).
     * @param cbv the cerebral blood volume (fraction).
     * @param mtt the mean transit time (s).
     * @param ttp the time to peak (s).
     * @param rSq the mean squared error of the fit.
     * @param fit the fitted tissue curve.
     */
    PerfusionMaps(float cbf, float cbv, float mtt, float ttp, float rSq, float[] fit)
    {
        this.cbf = cbf;
        this.cbv = cbv;
        this.mtt = mtt;
        this.ttp = ttp;
        this.rSq = rSq;
        // The caller's array is kept, not copied.
        this.fit = fit;
    }

    /** @return the CBF. */
    float getCbf()
    {
        return this.cbf;
    }

    /** @return the CBV. */
    float getCbv()
    {
        return this.cbv;
    }

    /** @return the MTT. */
    float getMtt()
    {
        return this.mtt;
    }

    /** @return the TTP. */
    float getTtp()
    {
        return this.ttp;
    }

    /** @return the fit error. */
    float getRSq()
    {
        return this.rSq;
    }

    @Override
    public void write(PerfusionAnalysis analysis, PerfusionWorker worker, float[] concentrations, float[] aif,
                      boolean writeResults) throws IOException
    {
        // CBV is held as a fraction and shown as a percentage: 0.04 prints as 4.0%.
        String text = "CBF=" + this.cbf + " ml/100g/min, CBV=" + 100.0f * this.cbv + "%, MTT=" + this.mtt +
                      " s, TTP=" + this.ttp + " s, RSq=" + this.rSq;
        // A null window means the command line, so the result goes to standard output only.
        if (analysis == null)
            System.out.println(worker.analysisTitle + ": " + text);
        else
        {
            analysis.showStatus(text);
            JOptionPane.showMessageDialog(analysis, text, worker.analysisTitle + " ROI analysis", JOptionPane.INFORMATION_MESSAGE);
        }
        // The file is named by appending "Results.txt" to the ROI file name. Nothing is written
        // without an ROI file name, even when writeResults is set.
        if (writeResults && worker.roiFileName != null)
        {
            File file = new File(worker.roiFileName + "Results.txt");
            // An existing results file is overwritten. The stream is closed even if a write fails.
            try (PrintStream out = new PrintStream(new FileOutputStream(file)))
            {
                out.println("# " + text);
                out.println("# time(s) tissue AIF fit");
                // There is one row per tissue sample at time i * timeBetweenImages. A shorter AIF
                // or fit is padded with 0 rather than shortening the table.
                for (int i = 0; i < concentrations.length; i++)
                    out.println(i * worker.timeBetweenImages + " " + concentrations[i] + " " +
                                (i < aif.length ? aif[i] : 0.0f) + " " + (i < this.fit.length ? this.fit[i] : 0.0f));
            }
        }
    }
}

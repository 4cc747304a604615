package com.velsavia.apps.perfusion;

import com.lowagie.text.DocumentException;
import com.velsavia.util.ReportGenerator;
import com.velsavia.util.ReportGenerator.ReportType;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.JOptionPane;

/**
 * The result of fitting a pharmacokinetic model to a DCE-MRI tissue curve: the transfer
 * constant Ktrans (/s), the extravascular extracellular volume fraction ve, and their ratio, the
 * mean transit time ve / Ktrans (s).
 */
class FitResult implements ResultWriter
{
    /** The values. */
    private final float kTrans, ve, mtt;

    /** The model fitted. */
    private final AifModel model;

    /**
     * Creates the result.
     *
     * @param model the model fitted.
     * @param kTrans Ktrans (/s).
     * @param ve ve (fraction).
     * @param mtt ve / Ktrans (s).
     */
    FitResult(AifModel model, float kTrans, float ve, float mtt)
    {
        this.model = model;
        this.kTrans = kTrans;
        this.ve = ve;
        this.mtt = mtt;
    }

    /** @return Ktrans, per s (the flow slot of the maps). */
    float getCbf()
    {
        // Ktrans is kept in /s here; only getText converts it to /min.
        return this.kTrans;
    }

    /** @return ve (the volume slot of the maps). */
    float getCbv()
    {
        return this.ve;
    }

    /** @return ve / Ktrans, in s. */
    float getMtt()
    {
        return this.mtt;
    }

    /**
     * Gets the text of the result.
     *
     * @return the text.
     */
    String getText()
    {
        // Ktrans is held in /s and shown in /min; e.g. 0.002 /s shows as 0.12 /min.
        return this.model + ": Ktrans=" + 60.0f * this.kTrans + " /min, ve=" + this.ve + ", ve/Ktrans=" + this.mtt + " s";
    }

    @Override
    public void write(PerfusionAnalysis analysis, PerfusionWorker worker, float[] concentrations, float[] aif,
                      boolean writeResults) throws IOException
    {
        String text = this.getText();
        // A null analysis means there is no window, so the result goes to standard output instead
        // of a dialog.
        if (analysis == null)
            System.out.println(worker.analysisTitle + ": " + text);
        else
        {
            analysis.showStatus(text);
            JOptionPane.showMessageDialog(analysis, text, worker.analysisTitle + " ROI analysis", JOptionPane.INFORMATION_MESSAGE);
        }
        // A report needs both writeResults and a tumour ROI file, since it is named after that
        // file.
        if (!writeResults || worker.roiFileName == null)
            return;
        // a PDF report beside the tumour ROI file
        File file = new File(worker.roiFileName + ".pdf");
        try
        {
            ReportGenerator report = ReportGenerator.getInstance(ReportType.PDF, worker.analysisTitle, file);
            report.addParagraph("Tumour ROI: " + worker.roiFileName);
            report.addParagraph(text);
            // There are three columns with one row per tumour sample. E.g. with 2.5 s between
            // images, the times are 0, 2.5, 5.0 and so on.
            double[][] columns = new double[3][concentrations.length];
            for (int i = 0; i < concentrations.length; i++)
            {
                columns[0][i] = i * worker.timeBetweenImages;
                columns[1][i] = concentrations[i];
                // An AIF shorter than the tumour curve is padded with 0.
                columns[2][i] = i < aif.length ? aif[i] : 0.0;
            }
            report.addTable("Concentrations (mM)", new String[]{"Time (s)", "Tumour", "AIF"}, columns, new DecimalFormat("0.0000"));
            report.generateReport();
        }
        catch (DocumentException e)
        {
            // PDF errors are rethrown as IOException, the only checked exception write declares.
            throw new IOException("could not write report " + file + ": " + e.getMessage(), e);
        }
    }
}

package com.velsavia.apps.perfusion;

import java.io.IOException;

/**
 * The result of the analysis of an ROI's mean curve, which reports itself.
 */
interface ResultWriter
{
    /**
     * Reports the result: on standard output from the command line, in a message in the
     * analysis window, and, if asked for, in a file beside the ROI file.
     *
     * @param analysis the analysis window, or null on the command line.
     * @param worker the worker that found the result.
     * @param concentrations the tissue concentrations.
     * @param aif the arterial input function.
     * @param writeResults whether to write the result to a file.
     * @throws IOException if the file cannot be written.
     */
    void write(PerfusionAnalysis analysis, PerfusionWorker worker, float[] concentrations, float[] aif,
               boolean writeResults) throws IOException;
}

/*
 * Runs the self-test main methods of ROI and ROIStreamTokenizer with standard output captured,
 * then looks for each one's pass message in the text. The helper swaps System.out for an in-memory
 * stream and, in a finally block, restores it and sets Startup.GCP_PROPERTY to "false", so later
 * tests get the real output even if a main throws.
 */
package com.velsavia.multisliceimage.roi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.platform.Startup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The self-test mains of ROI and ROIStreamTokenizer. Each exits the JVM with a failure code if
 * a check fails, and returns normally when all pass.
 */
class SelfTestMainsTest
{
    private static String run(Runnable main)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        try
        {
            // Autoflush pushes each println through to the buffer, so the text is complete when it
            // is decoded below without closing this stream.
            System.setOut(new PrintStream(captured, true));
            main.run();
        }
        finally
        {
            System.setOut(out);
            System.setProperty(Startup.GCP_PROPERTY, "false");
        }
        return new String(captured.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    void roiMainPasses()
    {
        String output = run(() -> ROI.main(new String[0]));
        assertTrue(output.contains("ROI: PASSED"), output);
    }

    @Test
    void tokenizerMainPasses()
    {
        String output = run(() -> ROIStreamTokenizer.main(new String[0]));
        assertTrue(output.contains("ROIStreamTokenizer: PASSED."), output);
        // The tokenizer's self-test also reads back a curved line ROI and prints its slice and
        // length; this checks that printed line exactly.
        assertTrue(output.contains("Read ROI CurvedLine ROI: slice 2; Length=175.20089"), output);
    }
}

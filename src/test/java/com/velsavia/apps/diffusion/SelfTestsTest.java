package com.velsavia.apps.diffusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.MainRunner;
import java.io.File;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The self-tests of the diffusion enums and of the gradient specification (each exits the
 * program on failure, so a failure ends the run), and PhaseEncodeDirection's main.
 */
class SelfTestsTest
{
	@TempDir
	File dir;

	@Test
	void selfTestsPass() throws Exception
	{
		// There is nothing to assert for these four, since a failure exits instead of returning.
		Accuracy.runTests(new String[0]);
		BValueUnits.runSelfTest(new String[0]);
		SliceCorrectionOrder.runSelfTest(new String[0]);
		GradientSpec.selfTest(new String[0]);
		MainRunner run = new MainRunner(this.dir, PhaseEncodeDirection.class);
		// The output of the run serves as the failure message.
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains(PhaseEncodeDirection.VERTICAL.toString()), run.output);
	}
}

/*
 * Runs the image model's self-test programs in child processes through MainRunner and checks each
 * exit code and printed verdict. All runs share one temporary working directory. TestSuite runs
 * first because the images it leaves there are opened by the NIFTIImage, StructuringElement and
 * MultiSliceImage runs that follow, so the order of runs is required.
 */
package com.velsavia.multisliceimage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.Analyze.ANZPixFormat;
import com.velsavia.multisliceimage.Analyze.InfoExtendedData;
import com.velsavia.multisliceimage.Analyze.NIFTIImage;
import com.velsavia.multisliceimage.Analyze.NIFTIIntent;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the self-test programs of the image model, each in its own process and directory.
 */
class SelfTestMainsTest
{
	@TempDir
	File dir;

	@Test
	void theSelfTestMainsPass() throws Exception
	{
		// Must come first. It writes ShortImage, LongImage and UnsignedShortImage.hdr into the
		// directory for the later runs.
		MainRunner run = new MainRunner(this.dir, TestSuite.class);
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains("TestSuite: *** ALL TESTS PASSED ***"), run.output);

		for (Class main : new Class[] {NIFTIIntent.class, ANZPixFormat.class, InfoExtendedData.class, VolumeInterpolator.class})
		{
			run = new MainRunner(this.dir, main);
			assertEquals(0, run.exitCode, main.getSimpleName() + ": " + run.output);
			// Needs PASSED to appear anywhere in the output and FAILED nowhere, since these mains
			// print no fixed summary line.
			assertTrue(run.output.contains("PASSED") && !run.output.contains("FAILED"), main.getSimpleName() + ": " + run.output);
		}

		// the images TestSuite left behind are opened by NIFTIImage and opened by StructuringElement
		run = new MainRunner(this.dir, NIFTIImage.class, "UnsignedShortImage.hdr", "LongImage");
		assertEquals(0, run.exitCode, run.output);
		assertTrue(run.output.contains("Testing opening LongImage: opened OK."), run.output);
		run = new MainRunner(this.dir, StructuringElement.class, "ShortImage");
		assertEquals(0, run.exitCode, run.output);
		// StructuringElement is expected to save its result as openedShortImage in the working
		// directory.
		assertTrue(new File(this.dir, "openedShortImage").exists(), run.output);
		run = new MainRunner(this.dir, MultiSliceImage.class, "ShortImage");
		assertEquals(0, run.exitCode, run.output);
		// File.length is 0 for a file that does not exist, so this check also fails when no GIF
		// was written.
		assertTrue(new File(this.dir, "ShortImage.gif").length() > 0, run.output);
	}
}

package com.velsavia.apps.jim;

import static com.velsavia.apps.jim.ViewerTestSupport.runProgram;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jim started as its user starts it, in its own process, before the licence and at it: help and
 * bad arguments are answered first, then without a licence Jim refuses and names this computer.
 * Jim draws its cursors when its class loads, so even its help needs a display: the process gets
 * the display of the tests (which MainRunner, being headless, would not give it).
 */
class JimProgramTest
{
	@TempDir
	Path dir;

	/** The exit code of the last run. */
	private int exitCode;

	/** The standard output and error of the last run, together. */
	private String output;

	@BeforeEach
	void needsADisplay()
	{
		// The test is skipped, not failed, where no display is set.
		org.junit.jupiter.api.Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "no display");
	}

	/**
	 * Runs Jim with its home in the test's directory, so that no licence file is found there, and
	 * the licence in text mode, so that a refusal is printed rather than shown in a dialog.
	 */
	private void jim(final String... args) throws Exception
	{
		// The program runs in its own process, so its exit code and output are those its user
		// would see.
		final ViewerTestSupport.Run run = runProgram(this.dir, Jim.class, args);
		this.exitCode = run.exitCode;
		this.output = run.output;
	}

	@Test
	void withoutALicenceJimRefusesWithThisComputersHostId() throws Exception
	{
		this.jim("image.unc");
		assertEquals(ExitCode.NO_LICENSE.getCode(), this.exitCode, this.output);
		assertTrue(this.output.contains("License denied for Jim"), this.output);
		final List<String> ids = Startup.getHostIds();
		assertFalse(ids.isEmpty());
		// The refusal quotes the first host id of this computer.
		assertTrue(this.output.contains("\"" + ids.get(0) + "\""), "host id " + ids.get(0) + " in " + this.output);
	}

	@Test
	void helpAndBadArgumentsAreAnsweredBeforeTheLicence() throws Exception
	{
		this.jim("--help");
		assertEquals(ExitCode.HELP_REQUESTED.getCode(), this.exitCode, this.output);
		assertTrue(this.output.contains("usage: Jim [options] [imageName]"), this.output);
		// The help lists every option, including the slave-window geometry options.
		assertTrue(this.output.contains("--slave-geometry9"), this.output);
		// Help is answered before the licence is asked for.
		assertFalse(this.output.contains("License denied"), "the licence was not asked for");
		this.jim("--no-such-option");
		assertEquals(ExitCode.UNRECOGNIZED_ARGUMENT.getCode(), this.exitCode, this.output);
		assertTrue(this.output.contains("Unrecognized option: --no-such-option"), this.output);
		// at most one image
		this.jim("one.unc", "two.unc");
		assertEquals(ExitCode.INVALID_ARGUMENT.getCode(), this.exitCode, this.output);
		// A geometry that can't be parsed is refused as an invalid argument, again before the
		// licence.
		this.jim("-G", "huge");
		assertEquals(ExitCode.INVALID_ARGUMENT.getCode(), this.exitCode, this.output);
		assertTrue(this.output.contains("invalid slave window geometry"), this.output);
		assertFalse(this.output.contains("License denied"), "the licence was not asked for");
	}
}

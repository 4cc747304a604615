package com.velsavia.multisliceimage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a program's main in a separate Java process, as its user would, for tests of programs
 * that end with System.exit.
 */
public final class MainRunner
{
	/** The exit code of the last run. */
	public final int exitCode;
	/** The standard output and error of the run, together. */
	public final String output;

	/**
	 * Runs a main class.
	 * @param directory the working directory.
	 * @param mainClass the class.
	 * @param args the arguments.
	 * @throws Exception if the process cannot be run or takes more than two minutes.
	 */
	public MainRunner(final File directory, final Class mainClass, final String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList(
			new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
			"-cp", System.getProperty("java.class.path"), mainClass.getName()));
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(directory).redirectErrorStream(true).start();
		byte[] out = process.getInputStream().readAllBytes();
		if (!process.waitFor(120, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			throw new IllegalStateException(mainClass.getName() + " did not finish");
		}
		this.exitCode = process.exitValue();
		this.output = new String(out, StandardCharsets.UTF_8);
	}
}

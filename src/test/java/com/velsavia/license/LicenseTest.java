/*
 * Checks that License.obtain refuses to start, returning null, when the licence file is absent or
 * its key does not match, and that the printed refusal says why and names this computer's host id.
 * Before each test, user.home is pointed at a fresh temporary directory and System.out is swapped
 * for an in-memory buffer so the message can be searched. After each test, the stream and home
 * directory are put back and the licence-file property is cleared.
 */
package com.velsavia.license;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.platform.Startup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The licence check refuses a start without a valid licence and says why.
 */
class LicenseTest
{
	/**
	 * JUnit makes a new directory for each test. It serves both as the home directory and as the
	 * place where the licence file is looked for or written.
	 */
	@TempDir
	Path dir;

	/**
	 * JUnit builds a new test instance for each method, so every test starts with an empty buffer
	 * holding only its own output.
	 */
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream oldOut;
	private String oldHome;

	@BeforeEach
	void setUp()
	{
		System.setProperty("TextMode", "true");
		// The real home directory is saved before user.home is redirected, so tearDown can restore
		// it.
		this.oldHome = System.getProperty("user.home");
		System.setProperty("user.home", this.dir.toString());
		this.oldOut = System.out;
		// Autoflush is on, so every println reaches the buffer before the assertions read it.
		System.setOut(new PrintStream(this.out, true));
	}

	@AfterEach
	void tearDown()
	{
		System.setOut(this.oldOut);
		System.setProperty("user.home", this.oldHome);
		// Cleared so no later test inherits a path into a temporary directory that has already
		// been deleted.
		System.clearProperty(License.FILENAME_PROPERTY);
	}

	/** Checks that the refusal names this computer's host id (or says it could not find one). */
	private void assertNamesHostId(String message)
	{
		try
		{
			// Only the first host id has to appear in the message. When no id can be found,
			// getHostIds throws IOException and the refusal must carry the fallback text instead.
			List<String> ids = Startup.getHostIds();
			assertTrue(message.contains(ids.get(0)), message);
		}
		catch (IOException e)
		{
			assertTrue(message.contains("Could not determine this computer's Host ID"), message);
		}
	}

	@Test
	void refusesWithoutLicenseFile()
	{
		System.setProperty(License.FILENAME_PROPERTY, this.dir.resolve("license.txt").toString());
		assertNull(License.obtain("Jim", "1"));
		String message = this.out.toString();
		assertTrue(message.contains("No license was found"), message);
		assertTrue(message.contains("file not found"), message);
		assertNamesHostId(message);
	}

	@Test
	void refusesLicenseLineWithWrongKey()
		throws IOException
	{
		// Fallback id, used when this computer reports none. The line then cannot match anyway,
		// and the test still checks that the refusal quotes the key.
		String hostId = "001122334455";
		try
		{
			// Normalised the way License compares ids, so the host id matches and only the key can
			// make the line invalid.
			hostId = License.normalizeHostId(Startup.getHostIds().get(0));
		}
		catch (IOException e)
		{
			// no adapter: the line cannot match this computer anyway
		}
		Path file = this.dir.resolve("license.txt");
		// A hash of unrelated text, so it does not equal the key computed from this line's own
		// fields.
		String key = Hash.hash("not the licensed fields");
		// Feature and version match the obtain call below and the expiry is far ahead, so the key
		// is the only thing wrong with the line.
		Files.writeString(file, "FEATURE Jim 1 31-Dec-2099 " + key + " HOSTID " + hostId + " ISSUER test\n");
		System.setProperty(License.FILENAME_PROPERTY, file.toString());
		assertNull(License.obtain("Jim", "1"));
		String message = this.out.toString();
		assertNamesHostId(message);
		assertTrue(message.contains("license key " + key + " is invalid"), message);
	}
}

package com.velsavia.platform;

/**
 * The exit codes of the suite's programs, returned to the operating system by
 * {@code System.exit} and returned by the background workers.
 */
public enum ExitCode
{
	/** normal termination */
	NORMAL(0),
	/** the user asked for help */
	HELP_REQUESTED(1),
	/** a unit test failed */
	UNIT_TEST_FAIL(2),
	/** an argument was invalid */
	INVALID_ARGUMENT(3),
	/** an argument was not recognised */
	UNRECOGNIZED_ARGUMENT(4),
	/** too few arguments were given */
	NOT_ENOUGH_ARGUMENTS(5),
	/** too many arguments were given */
	TOO_MANY_ARGUMENTS(6),
	/** a required argument was missing */
	MISSING_ARGUMENT(7),
	/** arguments conflict with each other */
	CONFLICTING_ARGUMENTS(8),
	/** a system property had an invalid value */
	INVALID_PROPERTY_VALUE(9),
	/** the user cancelled the operation */
	CANCELLED_BY_USER(10),
	/** an internal (programming) error */
	INTERNAL_ERROR(11),
	/** an error of no specific kind */
	NON_SPECIFIC_ERROR(12),
	/** an image was invalid */
	INVALID_IMAGE_ERROR(13),
	/** an image could not be opened */
	IMAGE_OPEN_ERROR(14),
	/** an image could not be created */
	IMAGE_CREATE_ERROR(15),
	/** an image could not be written */
	IMAGE_WRITE_ERROR(16),
	/** an input/output error */
	IO_ERROR(17),
	/** the program ran out of memory */
	OUT_OF_MEMORY(18),
	/** a numerical error */
	NUMERICAL_ERROR(19),
	/** an error with a region of interest */
	ROI_ERROR(20),
	/** no licence could be obtained */
	NO_LICENSE(21),
	/** not enough resources (e.g. threads, disk) */
	INSUFFICIENT_RESOURCES(22),
	/** a host name could not be resolved */
	UNKNOWN_HOST(23);

	/** the numeric code passed to the operating system */
	private final int code;

	/**
	 * Creates an exit code.
	 * @param code the numeric code.
	 */
	ExitCode(int code)
	{
		// The number is what the operating system and calling scripts see. Changing a constant's
		// number changes what those callers receive.
		this.code = code;
	}

	/**
	 * Gets the numeric code, for {@code System.exit}.
	 * @return the numeric code.
	 */
	public int getCode()
	{
		return this.code;
	}

	/**
	 * Gets the numeric code (the name the ROI code uses).
	 * @return the numeric code.
	 */
	public int getStatus()
	{
		// This gives the same number as getCode.
		return this.code;
	}
}

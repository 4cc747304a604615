package com.velsavia.apps.fuzzy;

/**
 * The MS lesion finder's name for the fuzzy connector: the MS lesion finder runs its fuzzy
 * connection under this name.
 */
public class MSLesion extends FuzzyConnector
{
	/** The name of the program. */
	static final String PROGRAM_NAME = "MSLesion";

	/**
	 * Gets the name of the program, used in messages.
	 *
	 * @return the name.
	 */
	@Override
	public String getName()
	{
		// This override changes the name in FuzzyConnector.run's messages. The static PROGRAM_NAME
		// hides the parent's field and does not replace it.
		return PROGRAM_NAME;
	}
}

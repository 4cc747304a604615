package com.velsavia.apps.particle;

/**
 * Thrown when a particle label, or a further run of pixels in a row, is not found: it ends the
 * searches of the particle labelling.
 */
class LabelNotFoundException extends Exception
{
	/**
	 * Creates the exception.
	 *
	 * @param message what was not found.
	 */
	LabelNotFoundException(final String message)
	{
		// recountLabels uses this exception to end its search once no greater label is left.
		super(message);
	}
}

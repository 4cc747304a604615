package com.velsavia.apps.register;

/**
 * Signals that a registration could not be performed.
 */
public class RegistrationException extends Exception
{
  /**
   * Creates an exception with a message.
   *
   * @param message the description of the failure.
   */
  public RegistrationException(final String message)
  {
    // Keeps only the message, and no cause is chained.
    super(message);
  }
} // class RegistrationException

package com.velsavia.e.header;

/**
 * A header field holds a value that is not one of its codes, or not a sensible value.
 */
public class InvalidCodeException extends Exception
{
    /**
     * Creates the exception with a message.
     *
     * @param message the detail message.
     */
    public InvalidCodeException(final String message)
    {
        // This is a checked exception, so every header reader must declare or handle a bad field
        // value.
        super(message);
    }
} // class InvalidCodeException

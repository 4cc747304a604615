package com.velsavia.util;

import java.awt.Component;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Class to obtain the operator ID.
 */
public abstract class OperatorID
{
	/**
	 * Our user ID.
	 */
	private static String operatorID = null;
	
	/**
	 * Gets the operator ID.
	 * Only the first call to this method will prompt the user for their ID.
	 * Subsequent calls will return the original value.  
	 * Calls <code>getOperatorID((Component)null)</code>.
	 * @return The operator ID as a String.
	 */
	public static String getOperatorID()
	{
		return getOperatorID((Component)null);
	}

	/**
	 * Gets the operator ID.
	 * Only the first call to this method will prompt the user for their ID.
	 * Subsequent calls will return the original value.  
	 * @param parentComponent The parent component of the panel asking for id.
	 * @return The operator ID as a String.
	 */
	public static String getOperatorID(Component parentComponent)
	{
		if (operatorID == null)
		{
			// The result is cached in a static field, so the prompt appears at most once per
			// successful lookup. A system user name of "unknown" or "" is treated as absent.
			operatorID = System.getProperty("user.name");
			if (operatorID == null || 
				operatorID.compareToIgnoreCase("unknown") == 0 ||
				operatorID.compareToIgnoreCase("") == 0)
			{
				try
				{
					// If the user cancels, this returns null. The ID stays unset and the next call
					// prompts again.
					operatorID = JOptionPane.showInputDialog(parentComponent, 
						"Please enter your User ID:", 
						"User Identification", 
						JOptionPane.QUESTION_MESSAGE);
				}
				catch (InternalError ie)
				{
					// no dialog could be shown, so try the STDIN
					System.out.print("Please enter your operator ID and press <Return>: ");
					try
					{
						byte[] bstring = new byte[512];
						int nBytesRead = System.in.read(bstring);
						// The bytes read, up to 512 and including any line terminator, become the
						// ID, decoded with the platform charset.
						operatorID = new String(bstring, 0, nBytesRead);
					}
					catch (IOException ioe)
					{
						// This fallback is not cached, so a later call tries again.
						return "unknown";
					}
				}
			} // if ID could not be got from property
		} // if

		return operatorID;
		
	} // getOperatorID()
				
} // class OperatorID

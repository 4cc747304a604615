package com.velsavia.apps.uniformity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the uniformity correction parameters written by the UniformityWorker: lines starting with
 * '#' are comments, then "Order=" the polynomial type, "Odd-even=" true or false, and
 * "Parameters=" the values, each in square brackets.
 */
public class UniformityParameters
{
    /**
     * The polynomial order.
     */
    private PolynomialType order = null;

    /**
     * Whether odd-even slice correction is applied.
     */
    private Boolean oddEvenCorrection = null;

    /**
     * The correction parameters.
     */
    private float[] parameters = null;

    /**
     * Reads the parameters from a stream, which is closed afterwards.
     *
     * @param in the stream.
     * @throws ParseException if the contents are not valid or cannot be read.
     */
    public UniformityParameters(final InputStream in)
        throws ParseException
    {
        // The try-with-resources closes the reader, and with it the stream, whether parsing ends
        // normally or throws.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8")))
        {
            String line;
            // Blank and '#' lines are counted too, so the numbers in the messages match the file.
            int lineNumber = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNumber++;
                line = line.trim();
                // The line is trimmed first, so an indented '#' line is also a comment.
                if (line.length() == 0 || line.startsWith("#"))
                    continue;
                // Only the first '=' splits the line; any later '=' stays in the value.
                final int equals = line.indexOf('=');
                if (equals < 0)
                    throw new ParseException("no '=' on line " + lineNumber + ": " + line, 0);
                final String key = line.substring(0, equals).trim();
                final String value = line.substring(equals + 1).trim();
                if (key.equals("Order"))
                {
                    try
                    {
                        // The name is upper-cased, so "cubic" and "Cubic" both give CUBIC.
                        this.order = PolynomialType.valueOf(value.toUpperCase());
                    }
                    catch (IllegalArgumentException e)
                    {
                        throw new ParseException("unknown order \"" + value + "\" on line " + lineNumber, equals + 1);
                    }
                }
                else if (key.equals("Odd-even"))
                {
                    // Boolean.valueOf turns anything but "true" into false, so the text is checked
                    // first.
                    if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
                        throw new ParseException("bad odd-even setting \"" + value + "\" on line " + lineNumber, equals + 1);
                    this.oddEvenCorrection = Boolean.valueOf(value);
                }
                else if (key.equals("Parameters"))
                    this.parameters = parseValues(value, lineNumber);
                else
                    throw new ParseException("unknown key \"" + key + "\" on line " + lineNumber, 0);
            }
        }
        catch (IOException e)
        {
            throw new ParseException("could not read the parameters: " + e.getMessage(), 0);
        }
        // A key given twice keeps its last value. A missing key is only detected here, after the
        // whole stream has been read.
        if (this.order == null || this.oddEvenCorrection == null || this.parameters == null)
            throw new ParseException("the Order, Odd-even and Parameters settings must all be present", 0);
    }

    /**
     * Parses a list of values, each in square brackets, e.g. "[1.0E-2][-3.5E-1]".
     *
     * @param text the list.
     * @param lineNumber the line number, for messages.
     * @return the values.
     * @throws ParseException if the list is not valid.
     */
    private static float[] parseValues(final String text, final int lineNumber)
        throws ParseException
    {
        final List<Float> values = new ArrayList<Float>();
        int position = 0;
        // The values must follow each other directly. In "[1] [2]" the space after the first ']'
        // is not '[' and fails.
        while (position < text.length())
        {
            final int close = text.indexOf(']', position);
            // The search for ']' starts at the current '[', so an unclosed "[1.0" fails here.
            if (text.charAt(position) != '[' || close < 0)
                throw new ParseException("bad parameter list on line " + lineNumber + ": " + text, position);
            try
            {
                // The text inside the brackets is trimmed; an empty "[]" fails to parse as a
                // float.
                values.add(Float.valueOf(text.substring(position + 1, close).trim()));
            }
            catch (NumberFormatException e)
            {
                throw new ParseException("bad parameter value on line " + lineNumber + ": " + text, position);
            }
            position = close + 1;
        }
        // Empty text gives an empty array, which still counts as the Parameters being present.
        final float[] result = new float[values.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.get(i);
        return result;
    }

    /**
     * Returns the polynomial order.
     * @return the order.
     */
    public PolynomialType getOrder() { return this.order; }

    /**
     * Returns whether odd-even slice correction is applied.
     * @return true if it is.
     */
    public boolean getOddEvenCorrection() { return this.oddEvenCorrection.booleanValue(); }

    /**
     * Returns the correction parameters.
     * @return the parameters.
     */
    public float[] getParameters() { return this.parameters; }
} // class UniformityParameters

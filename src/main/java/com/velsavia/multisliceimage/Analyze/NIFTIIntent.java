package com.velsavia.multisliceimage.Analyze;

import com.velsavia.io.Input;
import com.velsavia.io.Output;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;

/**
 * NIFTI Intents.
 * <p>
 * These describe what the data represents, e.g. a statistical quantity.
 */
public enum NIFTIIntent
{
   /**
    * No intent/statistical quantity is stored in the data.
    */
   NONE((short) 0, "none"),

   /**
    * A correlation statistic is stored.
    */
   CORREL((short) 2, "Correlation statistic"),

   /**
    * T-statistic.
    */
   TTEST((short) 3, "T-statistic"),

   /**
    * F-statistic.
    */
   FTEST((short) 4, "F-statistic"),

   /**
    * Z-score.
    */
   ZSCORE((short) 5, "Z-score"),

   /**
    * Chi-squared distribution.
    */
   CHISQ((short) 6, "Chi-squared distribution"),

   /**
    * Beta distribution.
    */
   BETA((short) 7, "Beta distribution"),

   /**
    * Binomial distribution.
    */
   BINOM((short) 8, "Binomial distribution"),

   /**
    * Gamma distribution.
    */
   GAMMA((short) 9, "Gamma distribution"),

   /**
    * Poisson distribution.
    */
   POISSON((short) 10, "Poisson distribution"),

   /**
    * Normal distribution.
    */
   NORMAL((short) 11, "Normal distribution"),

   /**
    * Noncentral F-statistic.
    */
   FTEST_NONC((short) 12, "F-statistic noncentral"),

   /**
    * Noncentral chi-squared distribution.
    */
   CHISQ_NONC((short) 13, "Chi-squared noncentral"),

   /**
    * Logistic distribution.
    */
   LOGISTIC((short) 14, "Logistic distribution"),

   /**
    * Laplace distribution.
    */
   LAPLACE((short) 15, "Laplace distribution"),

   /**
    * Uniform distribution.
    */
   UNIFORM((short) 16, "Uniform distribution"),

   /**
    * Noncentral T-statistic.
    */
   TTEST_NONC((short) 17, "T-statistic noncentral"),

   /**
    * Weibull distribution.
    */
   WEIBULL((short) 18, "Weibull distribution"),

   /**
    * Chi distribution.
    */
   CHI((short) 19, "Chi distribution"),

   /**
    * Inverse Gaussian distribution.
    */
   INVGAUSS((short) 20, "Inverse Gaussian distribution"),

   /**
    * Extreme value distribution.
    */
   EXTVAL((short) 21, "Extreme Value distribution"),

   /**
    * p-value
    */
   PVAL((short) 22, "p-value"),

   /**
    * estimate
    */
   ESTIMATE((short) 1001, "Estimate"),
   /**
    * Codes from 1001 upward are outside the CORREL to PVAL range, so isStatistic() is false for
    * them.
    */
   LABEL((short) 1002, "Label index"),
   NEURONAME((short) 1003, "NeuroNames index"),
   GENMATRIX((short) 1004, "General matrix"),
   SYMMATRIX((short) 1005, "Symmetric matrix"),
   DISPVECT((short) 1006, "Displacement vector"),
   VECTOR((short) 1007, "Vector"),
   POINTSET((short) 1008, "Pointset"),
   TRIANGLE((short) 1009, "Triangle"),
   QUATERNION((short) 1010, "Quaternion");

   /**
    * The first statistical code value.
    */
   private static final short FIRST_STATISTIC = CORREL.code;

   /**
    * The last statistical code value.
    */
   private static final short LAST_STATISTIC = PVAL.code;

   /**
    * The short code which represents this enumerated type.
    */
   private short code;

   /**
    * Intent description.
    */
   private String description;

   /**
    * Construct a NIFTIIntent.
    *
    * @param code        the short code which represents this enumerated type.
    * @param description the intent description.
    */
   NIFTIIntent(final short code,
               final String description)
   {
      this.code = code;
      this.description = description;
   }

   /**
    * Gets the NIFTIIntent corresponding to a given code.
    *
    * @param code the NIFTI enumerated type code.
    * @return the NIFTIIntent corresponding to the given code; {@code NONE} if the given
    * code does not match any known NIFTIIntent.
    */
   static NIFTIIntent getIntent(final short code)
   {
      // A linear scan over at most a few dozen constants; an unknown code quietly maps to NONE
      // instead of failing.
      for (NIFTIIntent intent : NIFTIIntent.values())
      {
         if (code == intent.code)
            return intent;
      }

      return NIFTIIntent.NONE;
   }

   /**
    * Reads a NIFTIIntent from an InputStream.
    *
    * @param is the InputStream to read from.
    * @param bo the byte order to read with.
    * @return the NIFTIIntent read.
    * @throws IOException if an error occurred reading from the InputStream.
    */
   static NIFTIIntent getIntent(InputStream is,
                                final ByteOrder bo)
         throws IOException
   {
      // The intent is a 2-byte short in the requested byte order; an unrecognised value read here
      // becomes NONE.
      return getIntent(Input.Short(is, bo));
   }

   /**
    * Reads a NIFTIIntent from a RandomAccessFile.
    *
    * @param raf the RandomAccessFile to read from.
    * @param bo  the byte order to read with.
    * @return the NIFTIIntent read.
    * @throws IOException if an error occurred reading from the RandomAccessFile.
    */
   static NIFTIIntent getIntent(RandomAccessFile raf,
                                final ByteOrder bo)
         throws IOException
   {
      return getIntent(Input.Short(raf, bo));
   }

   /**
    * Writes a NIFTIIntent to an OutputStream.
    *
    * @param os the OutputStream to write to.
    * @param bo the byte order to write with.
    * @throws IOException if an error occurred writing to the OutputStream.
    */
   void write(OutputStream os,
              final ByteOrder bo)
         throws IOException
   {
      // Writes the 2-byte code in the requested byte order, which getIntent() reads back; NONE
      // writes 0.
      Output.Short(this.code, os, bo);
   }

   /**
    * Writes a NIFTIIntent to a RandomAccessFile.
    *
    * @param raf the RandomAccessFile to write to.
    * @param bo  the byte order to write with.
    * @throws IOException if an error occurred writing to the RandomAccessFile.
    */
   void write(RandomAccessFile raf,
              final ByteOrder bo)
         throws IOException
   {
      Output.Short(this.code, raf, bo);
   }

   /**
    * Is this a statistical quantity intent code?
    */
   public boolean isStatistic()
   {
      // An inclusive range test on the raw code: ESTIMATE and later give false, and so does NONE
      // (0).
      return this.code >= NIFTIIntent.FIRST_STATISTIC && this.code <= NIFTIIntent.LAST_STATISTIC;
   }

   /**
    * Representation of this object as a String.
    */
   @Override
   public String toString()
   {
      return description;
   }

   /**
    * Test routine.
    *
    * @param argv the command-line arguments, ignored.
    */
   public static void main(String argv[])
   {
      System.out.println("Testing " + NIFTIIntent.class.getName());

      System.out.println(NIFTIIntent.class.getSimpleName() + " enumerated types are:");
      for (NIFTIIntent intent : NIFTIIntent.values())
      {
         System.out.println(intent.name() + ": code=" + intent.code + " " + intent.toString());
      }

      System.out.println(NIFTIIntent.class.getSimpleName() + ": PASSED");

   } // main()
}

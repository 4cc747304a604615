package com.velsavia.fit;

import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.ParseException;
import com.velsavia.expression.Variable;
import com.velsavia.platform.ExitCode;

import java.util.LinkedList;
import java.util.List;

/**
 * The Marquardt Chi-Squared minimisation algorithm is implemented as the Marquardt object. This is specified as:
 * <p>
 * Given a function and set of x, y and standard deviation (error) data,
 * this minimises the sum of the weighted square differences between data and function value by varying a set
 * of specified variables.
 * <p>
 * The X error is assumed negligible.
 */
public class Marquardt
{

   // Class variables.
   
   /**
    * The maximum number of iterations.
    */
   public static final int MAX_ITERATIONS = 500;
   
   /**
    * The default standard deviation used for weighting.
    */
   public static final float DEFAULT_SD = 1.0f;
   
   /*
    * Initial lambda value.
    */
   private static final double INITIAL_LAMBDA = 0.001;

   // Instance variables.

   /**
    * Number of parameters to fit.
    */
   int numParams;

   /**
    * Chi-Squared value (used to assess probability of model being a good fit).
    */
   float chiSquared = -1.0f;

   /**
    * gradient vector of Chi-Squared wrt parameters.
    */
   float[] gradient = null;

   /**
    * increment to decrease Chi-Squared to minimum: found by invverting out covariance matrix..
    */
   float[] step = null;

   /**
    * inverse of covariance matrix.
    */
   float[][] alpha;

   /**
    * The covariance matrix for the parameter fit.
    */
   float[][] covariance = (float[][]) null;

   /**
    * Values of parameters at start of iteration.
    */
   double[] oldParams = null;

   /**
    * New values of parameters after trial iteration.
    */
   double[] newParams = null;

   /**
    * Marquardt non-linear parameter.
    */
   double lambda;

   /**
    * The function to be fitted, defined in terms of an expression parser expression.
    * The function must be expressible as a function of the independant variable only - ie
    * it must return y=f(x), where x is the independant variable and is contained in the independantVar
    * object, and the parameters are the fixed variables varied as part of the fit.
    */
   Expression function;
   
   /**
    * The list of fixed variables varied as part of the independantVar fit in the expression parser.
    */
   Variable[] variables;
   
   /**
    * The derivatives of the function wrt each of the free parameters: these are found
    * automatically from the function object if derivatives can be computed, otherwise they are
    * evaluated numerically.
    */
   Expression[] derivatives;

   /**
    * The independant variable.
    */
   Variable independentVar;
   
   /**
    * The x data values.
    */
   float[] xData;
   
   /**
    * The y data values.
    */
   float[] yData;
   /**
    * The standard deviation values of the y data values (used for weighting).
    */
   float[] sdData;
   
   /**
    * Desired fractional precision of the fit parameters.
    */
   float[] precision;
   
   /**
    * Used to change effective weight of fit.
    */
   float scale;

   /*
   ----------------------------- methods -----------------------------------
    */

   /**
    * Test routine.
    */
   public static void main(String[] args)
   {
      // set up y = a*x*x + b*x + c
      // expect an exact fit!
      final int numData = 4;
      final int numParams = 3;
      final float[] xData = new float[numData],
                    yData = new float[numData],
                    sdData = new float[numData],
                    precision = new float[numParams];

      xData[0] = 0.0f;
      xData[1] = 0.5f;
      xData[2] = 1.0f;
      xData[3] = 2.0f;

      yData[0] = 0.0f;
      yData[1] = 0.25f;
      yData[2] = 1.00f;
      yData[3] = 4.00f;

      for (int i = 0; i < numData; i++)
         sdData[i] = Marquardt.DEFAULT_SD;

      for (int j = 0; j < numParams; j++)
         precision[j] = 1.0e-10f;

      // set up the expression parser
      final ExpressionParser parser = new ExpressionParser();
      final List<Variable> variables = new LinkedList<Variable>();
      variables.add(new Variable("x", 0.0));
      variables.add(new Variable("a", 11.0));
      variables.add(new Variable("b", -10.0));
      variables.add(new Variable("c", 10.0));
      try
      {
         parser.setVariables(variables);
      }
      catch (IllegalArgumentException e)
      {
         System.err.print("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }

      final Variable xVariable = variables.get(0);
      final Variable[] fitVariables = new Variable[variables.size() - 1];
      for (int i = 1; i < variables.size(); i++)
         fitVariables[i - 1] = variables.get(i);

      // evaluate simplified function
      Expression function = null;
      try
      {
         function = parser.parse("a*x*x + b*x + c").simplify();
      }
      catch (ParseException e)
      {
         System.err.print("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
      /* test differentiation */
      System.out.println("Fitting expression: " + function.toString());
      System.out.println("Derivatives are: ");
      for (int i = 0; i < fitVariables.length; i++)
         System.out.println("    " + function.differentiate(fitVariables[i]).simplify().toString());

      Marquardt marquardt = null;
      try
      {
         marquardt = new Marquardt(xData,
                                   yData,
                                   sdData,
                                   precision,
                                   function,
                                   fitVariables,
                                   xVariable,
                                   DEFAULT_SD);
      }
      catch (IllegalArgumentException e)
      {
         System.err.println("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }

      try
      {
         marquardt.performFit(200);
         for (int i = 0; i < fitVariables.length; i++)
            System.out.println("Variable " + fitVariables[i].toString() + " fit value = " +
                               fitVariables[i].getValue());
      }
      catch (MaxIterationsException e)
      {
         System.err.println("Marquardt.main(): " + e.getMessage() + ".");
      }

      // test fit to function M0*exp-(x/T2), only 2 parameters
      final int numParams2 = 2;

      xData[0] = 0.0f;
      xData[1] = 0.5f;
      xData[2] = 1.0f;
      xData[3] = 1.5f;

      yData[0] = 10.0f;
      yData[1] = 5.0f;
      yData[2] = 2.5f;
      yData[3] = 1.25f;

      final float[] precision2 = new float[numParams2];
      for (int j = 0; j < numParams2; j++)
         precision2[j] = 1.0e-10f;

      // set up the expression parser
      final List<Variable> variables2 = new LinkedList<Variable>();
      variables2.add(new Variable("x", 0.0));
      variables2.add(new Variable("M0", 1.0));
      variables2.add(new Variable("T2", 1.0));
      try
      {
         parser.setVariables(variables2);
      }
      catch (IllegalArgumentException e)
      {
         System.err.println("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }

      final Variable xVariable2 = variables2.get(0);
      final Variable[] fitVariables2 = new Variable[variables2.size() - 1];
      for (int i = 1; i < variables2.size(); i++)
         fitVariables2[i - 1] = variables2.get(i);

      // evaluate simplified function
      Expression function2 = null;
      try
      {
         function2 = parser.parse("M0*exp(-x/T2)").simplify();
      }
      catch (ParseException e)
      {
         System.err.print("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
      /* test differentiation */
      System.out.println("Fitting expression: " + function2.toString());
      System.out.println("Derivatives are: ");
      for (int i = 0; i < fitVariables2.length; i++)
         System.out.println("    " + function2.differentiate(fitVariables2[i]).simplify().toString());

      Marquardt marquardt2 = null;
      try
      {
         marquardt2 = new Marquardt(xData,
                                    yData,
                                    sdData,
                                    precision2,
                                    function2,
                                    fitVariables2,
                                    xVariable2,
                                    DEFAULT_SD);
      }
      catch (IllegalArgumentException e)
      {
         System.err.print("Marquardt.main(): ERROR: ");
         e.printStackTrace();
         System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
      }
      try
      {
         marquardt2.performFit(200);
         for (int i = 0; i < fitVariables2.length; i++)
            System.out.println("Variable " + fitVariables2[i].toString() + " fit value = " +
                               fitVariables2[i].getValue());
      }
      catch (MaxIterationsException e)
      {
         System.err.print("Marquardt.main(): ERROR: ");
         e.printStackTrace();
      }


   } // main()

   /**
    * Constructor.
    * <p>
    * The independant variable, x, should be a Variable object, and should occur in the expression
    * to be fitted.
    * @param xData              array of x-axis values for the data to be fitted; the independent variable
    * @param yData              array of y-axis values for the data to be fitted
    * @param sdData             array of standard deviation values for the data points or null if all are equal
    * @param precision          array of desired fractional precision for the fit parameters
    * @param function           the function to fit, expressed as an Expression parser expression
    * @param variables          the list of variables varied as part of the independantVar fit
    * @param independentVar     the Variable corresponding to the independant variable
    * @param scale              used to change effective weight of fit (should default to DEFAULT_SD)
    * @exception IllegalArgumentException bad argument
    */
   public Marquardt(float[] xData, float[] yData, float[] sdData, float[] precision,
                    Expression function, Variable[] variables, Variable independantVar,
                    float scale)
          throws IllegalArgumentException
   {
      this.xData = xData;
      this.yData = yData;
      this.sdData = sdData;
      this.precision = precision;
      this.numParams = variables.length;
      this.function = function;
      this.variables = variables;
      this.independentVar = independantVar;
      this.scale = scale;

      // allocate memory
      this.gradient = new float[this.numParams];
      this.step = new float[this.numParams];
      this.oldParams = new double[this.numParams];
      this.newParams = new double[this.numParams];
      this.alpha = new float[this.numParams][this.numParams];
      this.covariance = new float[this.numParams][this.numParams];

      // check that specified number of parameters is reasonable
      if (this.xData == null)
         throw new IllegalArgumentException("x data values have not been set");
      if (this.yData == null)
         throw new IllegalArgumentException("y data values have not been set");
      if (this.xData.length != this.yData.length)
         throw new IllegalArgumentException("x and y data arrays are of different lengths");

      if (this.numParams > this.xData.length)
         throw new IllegalArgumentException("number of fit variables (" + this.numParams +
                                            ") is greater than the number of data values (" +
                                            this.xData.length + "). This is ill-conditioned.");

      if (this.numParams != this.precision.length)
         throw new IllegalArgumentException("number of precision values does not match number of fit variables");

      // check that the standard deviations are sensible
      if (this.sdData == null)
      {
         this.sdData = new float[this.xData.length];
         for (int i = 0; i < this.sdData.length; i++)
            this.sdData[i] = 1.0f;
      }
      for (int i = 0; i < this.sdData.length; i++)
         if (this.sdData[i] <= 0.0f)
            throw new IllegalArgumentException("non-positive standard deviation value");

      if (this.sdData.length != this.xData.length)
         throw new IllegalArgumentException("number of sd values does not match number of data values");

      // find the partial derivatives of the function if they can be found
      this.derivatives = new Expression[this.numParams];
      for (int j = 0; j < numParams; j++)
      {
         if (this.function.isDifferentiable())
         {
            this.derivatives[j] = this.function.differentiate(this.variables[j]);
            if (this.derivatives[j] != null)
               this.derivatives[j] = this.derivatives[j].simplify();
         }
         else
            this.derivatives[j] = null;

      } // for numParams
   } // constructor

   /**
    * Sets the y-values of each data point.
    * <p>
    * Note that the x data point values must already have been specified in the
    * constructor.
    * @param yData    array of y data values; the dependent variable.
    * @exception IllegalArgumentException if the array is null or inconsistent with other arrays
    */
   public void setYData(float[] yData)
          throws IllegalArgumentException
   {

      if (yData == null)
         throw new IllegalArgumentException("null y-values array");

      if (this.xData == null)
         throw new IllegalArgumentException("null x-values array");

      if (this.xData.length != yData.length)
         throw new IllegalArgumentException("y-values array length (" + yData.length +
                                            ") is not the same as the x-values array length (" +
                                            this.xData.length + ")");
      // store it
      this.yData = yData;

      // allocate memory
      this.gradient = new float[this.numParams];
      this.step = new float[this.numParams];

      this.oldParams = new double[this.numParams];
      this.newParams = new double[this.numParams];
      this.alpha = new float[this.numParams][this.numParams];
      this.covariance = new float[this.numParams][this.numParams];

   } // setYData()

   /**
    * Instructs the Marquardt algorithm to fit the parameters.
    * This method seeks to minimise Chi-squared wrt the fit
    * parameters specified in the constructor. When the fit is
    * complete, the fit parameters are the values of the respective
    * free parameters.
    * <p>
    * Note that an iterative procedure is used with a maximum of MAX_ITERATIONS iterations.
    * Use performFit(int) to allow a different number of iterations. If the procedure fails
    * to converge within this number of iterations, an exception is thrown.
    * @return the covariance matrix, i.e. the estimated fractional 1 sigma error in the parameter
    *            estimates squared.
    * @exception MaxIterationsException   the number of allowed iterations (MAX_ITERATIONS) has been exceeded.
    */
   public float[][] fit()
          throws MaxIterationsException
   {
      return this.performFit(Marquardt.MAX_ITERATIONS);

   }  // fit()

   /**
    * Instructs the Marquardt algorithm to fit the parameters.
    * This method seeks to minimise Chi-squared wrt the fit
    * parameters specified in the constructor. When the fit is
    * complete, the fit parameters are the values of the respective
    * free parameters.
    * @param maxIterations the maximum number of iterations allowed before
    * an exception is thrown.
    * @return the covariance matrix, i.e. the estimated fractional 1 sigma error in the parameter
    * estimates squared.
    * @exception MaxIterationsException  if the number of allowed iterations (maxIterations)
    *            has been exceeded.
    */
   public float[][] performFit(int maxIterations)
          throws MaxIterationsException
   {
      // Lambda restarts at the same small value on every call, so a second fit after setYData does
      // not inherit the damping left by the previous fit. It must be non-zero, because the loop
      // below stops as soon as lambda is zero.
      this.lambda = INITIAL_LAMBDA; // initial overrelaxation constant, non-zero

      // compute initial Chi-Squared
      this.chiSquared = computeChiSquared(this.xData, this.yData, this.sdData,
                                          this.alpha, this.gradient,
                                          this.function, this.variables,
                                          this.precision, this.independentVar,
                                          this.derivatives);

      // start main iteration loop
      boolean converged = false;
      float oldChiSquared = this.chiSquared;
      double[] oldVars = new double[this.numParams];
      for (int i = 0; i < this.numParams; i++)
         oldVars[i] = this.variables[i].getValue();
      int iterations = 0;
      // The loop runs while chi-squared has not dropped, or while the relative change exceeds 1e-6
      // and chi-squared is above 1e-10, because && binds tighter than ||. On the first pass the
      // two values are equal, so the loop always enters. It also stops once the parameters
      // converge or lambda reaches zero or Float.MAX_VALUE.
      while (((this.chiSquared >= oldChiSquared) ||
                (Math.abs((double) (oldChiSquared - this.chiSquared) / this.chiSquared) > 1.0e-6) && (this.chiSquared > 1.0e-10)) &&
                !converged &&
                (this.lambda != 0) && (this.lambda < Float.MAX_VALUE))
      {

         // This is recorded before the step, so a rejected step leaves chiSquared equal to
         // oldChiSquared. The first clause of the loop condition then keeps the loop going.
         oldChiSquared = this.chiSquared;

         if (this.tryLambdaStep())
         { // an improvement has occurred
            // check whether all parameters have changed -by less that their required precision. If so the procedure has converged
            converged = true;
            for (int i = 0; i < this.numParams; i++)
            {
               // Precision is compared against the absolute change in each parameter, not a
               // fractional one. For example, a parameter moving from 2.0 to 2.0000001 with
               // precision 1e-10 has not converged.
               if ((float) Math.abs(this.variables[i].getValue() - oldVars[i]) > this.precision[i])
                  converged = false;
               // oldVars is updated on every accepted step, so convergence compares consecutive
               // accepted steps and not the starting values.
               oldVars[i] = this.variables[i].getValue();
            }
         }
         else
            converged = false; // try again

         iterations++;
         // Iterations include rejected steps, so repeated lambda increases also use up the budget.
         // The exception fires on pass maxIterations + 1.
         if (iterations > maxIterations)
            throw new MaxIterationsException(maxIterations);

      }  // main while loop

      // now set the lambda to zero and compute final coefficients
      lambda = 0;

      // compute the covariance matrix
      this.tryLambdaStep();

      // The same array is reused by later fits, so callers who keep the result will see it
      // overwritten.
      return this.covariance;

   } // performFit(int)

   /**
    * Returns the Chi-Squared value found by the last fit.
    * @return the Chi-squared value.
    * @exception FitException if no fit has been performed yet.
    */
   public float getChiSquared()
          throws FitException
   {
      // chiSquared starts at -1 and any computed value is a sum of squares, which is never
      // negative. A negative value therefore can only mean no fit has run.
      if (this.chiSquared < 0.0f)
         throw new FitException("Marquardt has not yet performed a fit");
      return this.chiSquared;
     
   } // getChiSquared()

   /**
    *
    * Finds the Chi-Squared function for a step to the new values of the free parameters.
    * This may lead to a decrease or increase in the Chi-squared.
    * @return true if a step occurred, otherwise false.
    */
   private boolean tryLambdaStep()
   {
      // try increment for new parameters
      for (int i = 0; i < this.numParams; i++)
      {
         for (int j = 0; j < this.numParams; j++)
            this.covariance[i][j] = this.alpha[i][j];

         // The Marquardt damping scales only the diagonal by 1 + lambda. A large lambda pushes the
         // solve towards a short steepest-descent step, and zero gives the plain Gauss-Newton
         // step.
         covariance[i][i] = alpha[i][i] * (float) (1.0d + lambda);
         // Dividing by scale shrinks or grows the whole trial step.
         this.step[i] = this.gradient[i] / this.scale;
      }

      try
      {
         // MatrixSolver.solve overwrites step with the solution and covariance with the matrix it
         // solves.
         MatrixSolver.solve(this.covariance, this.step);
      }
      catch (FitException e)
      { // cannot invert covariance matrix therefore increase lambda and reject
         // A singular matrix is treated like a failed step: the damping rises tenfold and the
         // parameters stay as they are.
         lambda *= 10.0;
         return false;
      }

      // This is the final covariance pass only. The parameters and chi-squared must stay at the
      // fitted values.
      if (lambda == 0.0)
         return false;

      for (int i = 0; i < this.numParams; i++)
      {
         this.oldParams[i] = this.variables[i].getValue();
         this.variables[i].setValue(this.oldParams[i] + this.step[i]);
         this.newParams[i] = this.variables[i].getValue();
      }

      final float oldChiSquared = this.chiSquared;
      // The trial step's curvature and gradient are written into covariance and step. They are
      // copied to alpha and gradient only if the step is accepted, so a rejected step does not
      // touch the accepted state.
      this.chiSquared = computeChiSquared(this.xData, this.yData, this.sdData,
                                          this.covariance, this.step,
                                          this.function, this.variables,
                                          this.precision, this.independentVar,
                                          this.derivatives);

      // reset old parameters
      for (int i = 0; i < this.numParams; i++)
         this.variables[i].setValue(this.oldParams[i]);

      if (this.chiSquared < oldChiSquared)
      { // it has improved
         // An improvement relaxes the damping tenfold. For example, 0.001 becomes 0.0001.
         this.lambda *= 0.1f;
         for (int i = 0; i < this.numParams; i++)
         {
            for (int j = 0; j < this.numParams; j++)
               this.alpha[i][j] = this.covariance[i][j];

            this.gradient[i] = this.step[i];
            this.variables[i].setValue(this.newParams[i]);
         } // accept new parameters

         // return saying we were successful
         return true;

      }
      else
      { // it has got worse
         this.lambda *= 10.0;
         // Restoring chiSquared keeps it equal to oldChiSquared, so the loop's first clause keeps
         // iterating.
         this.chiSquared = oldChiSquared;
         // return saying we were not successful
         return false;
      }

   } // tryLambdaStep()

   /**
    * Sums up Chi-Squared and other parameters derived from the weighted mean square deviation.
    * @param xData               the x data values
    * @param yData               the y data values
    * @param sdData              the standard deviations of the y data values
    * @param alpha               curvature 'matrix', output
    * @param gradient            the calculated gradient wrt the fit parameters
    * @param function expression parser function to be varied to fit the data
    * @param variables           the list of variables to be fitted
    * @param precision           array of desired fractional precision for the fit parameters, also used as
    *                            the step for numerical derivatives
    * @param independentVar      the independant variable in the function: the one which is set to the xData values
    * @param derivatives         the partial derivatives of the function wrt each parameter being varied in the fit,
    *                            or null if these are not available
    * @return Chi-Squared.
    */
   private static float computeChiSquared(float[] xData, float[] yData, float[] sdData,
                                          float[][] alpha, float[] gradient,
                                          Expression function, Variable[] variables, float[] precision,
                                          Variable independentVar, Expression[] derivatives)
   {

      float chiSquared = 0.0f;

      final int numData = xData.length;
      final int numParams = variables.length;
      // These are the partial derivatives of the model at one data point, one per parameter,
      // reused for every point.
      final float[] yDiff = new float[numParams];

      for (int i = 0; i < numParams; i++)
      {
         // Only the lower triangle and diagonal are accumulated. The upper half is filled in by
         // copying after the data loop.
         for (int k = 0; k <= i; k++)
            alpha[i][k] = 0.0f;
         gradient[i] = 0.0f;
      }

      for (int j = 0; j < numData; j++)
      {
         // This sets shared state: the function reads x through independentVar, so evaluate must
         // follow this call.
         independentVar.setValue(xData[j]); // set x to current x data value
         final double yCalc = function.evaluate(); // calculated y value
         // This is the weight 1/sd². For example, sd = 0.5 gives a weight of 4.
         final float sigBySqr = 1.0f / (sdData[j] * sdData[j]);
         final float yDiffTot = (float) (yData[j] - yCalc);

         // differentiate wrt variables
         for (int i = 0; i < numParams; i++)
         {
            if (derivatives[i] != null)
               yDiff[i] = (float) derivatives[i].evaluate();
            else
            {
               // no derivative available, use stored expression and find numerically
               final double currentVal = variables[i].getValue();
               // This is a forward difference with the parameter's precision as the step. For
               // example, precision 1e-10 in float arithmetic can give a poor or zero derivative.
               variables[i].setValue(currentVal + precision[i]);

               yDiff[i] = (float) ((function.evaluate() - yCalc) / precision[i]);

               // The parameter must be restored before the next derivative, or later partials and
               // the next point's yCalc would use a shifted value.
               variables[i].setValue(currentVal);     // set variable back to stored value
            } // else
         } // for parameters

         // compute lower triangle of alpha
         for (int i = 0; i < numParams; i++)
         {
            final float sigBySqrByYDiff = sigBySqr * yDiff[i];
            for (int k = 0; k <= i; k++)
               alpha[i][k] += sigBySqrByYDiff * yDiff[k];
            // and the gradient vector
            gradient[i] += yDiffTot * sigBySqrByYDiff;
         } // for parameters

         // and Chi-squared
         chiSquared += yDiffTot * yDiffTot * sigBySqr;
      } // for data values

      // flip alpha matrix over for symmetry
      for (int i = 1; i < numParams; i++)
         for (int k = 0; k < i; k++)
            alpha[k][i] = alpha[i][k];

      // determine normalised Chi_Squared
      chiSquared /= (float) numData;

      return chiSquared;

   } // computeChiSquared()

}

package com.velsavia.fit;

import com.velsavia.util.CancelledException;
import com.velsavia.util.InvalidArgumentException;

/**
 * The Linear Minimisation algorithm is implemented as the LinMin object. This 
 * is used in minimising a general function by linearizing the fit parameters 
 * and then finding the minimum value of the function along a line through this vector space.
 * By repetitive use of this method, the minimum of the function can be found in a many-dimensional 
 * parameter space.
 * <p>
 * The algorithm finds the minimum of the parameters along the specified 
 * line by locating the parameter set within the set that minimises the
 * supplied objective within the set.
 */
public class LinMin
{

   /*
   ----------------------------- methods -----------------------------------
    */
   /**
    * Forms an objective function along the specified line, and then
    * locates the minimum value of the parameters along this line.
    * @param point reference to coordinate vector of function parameters:
    *              this is the starting point for the line minimisation.
    * @param direction reference to direction of line in parameter space:
    *               this is the direction that is being searched in a line minimisation
    * @param dirXstep  initial length chosen for next step along direction
    * @param tolerance tolerance on the parameter values at the minimum
    * @param objective function to be minimised.
    * @return minimum value of the function in the supplied direction from the supplied point.
    * @exception InvalidArgumentException  if an argument is invalid.
    * @exception FitException              if the minimisation cannot be performed.
    * @exception CancelledException        if task has been cancelled from another thread.
    */
   static float lineMinimise(float[] point, float[] direction, float dirXstep, float tolerance,
                             Evaluator objective)
          throws InvalidArgumentException, FitException, CancelledException
   {
      // make local versions of point and direction
      int numParams = point.length;

      // Copies of point and direction are kept so that the 1-D objective can vary them without
      // altering the caller's arrays until the minimum is known.
      float[] locPoint = new float[numParams],
              locDir = new float[numParams];

      // the objective holds the local arrays, which are filled after it is made
      ParamObjective objective1D = new ParamObjective(locPoint, locDir, objective);

      for (int i = 0; i < numParams; i++)
      {
         locPoint[i] = point[i];
         locDir[i] = direction[i];
      }

      // set up x0=0 as being at the current point
      float x0 = 0.0f;

      // set up x1 a step along the direction objective
      float x1 = dirXstep;

      // bracket the minimum in this range
      final float[] brackets;
      // Bracketing starts from the current point (0) and one trial step (dirXstep) along the
      // direction. It returns three abscissae with the middle one lowest.
      brackets = BracketSearch.bracket(x0, x1, objective1D);
      float brackMinus = brackets[0];
      float brack0 = brackets[1];
      float brackPlus = brackets[2];

      // find the minimum by golden section search
      final float[] xLoc = new float[1];
      // xLoc receives the abscissa of the minimum, and the return value is the objective there.
      float minSecObjective = GoldenSection.search(brackMinus, brack0, brackPlus,
                                                   objective1D, tolerance, xLoc);
      float x = xLoc[0];

      // return the minimum value of the chi squared (versus the objective)
      // and move the parameters and the direction to the minimum along the line

      for (int i = 0; i < numParams; i++)
      {
         // The caller's direction is rescaled to the actual displacement taken, and point is moved
         // to the minimum. Both arrays are changed in place.
         direction[i] *= x;
         point[i] += direction[i];
      }

      return minSecObjective;

   } // lineMinimise()

   /**
    * Test method.
    */
   public static void main(String[] args)
   {
      // objective function is y = ax**2 + bx + c
      float a = 0.951f;
      float b = 0.25f;
      float c = -6.1256f;

      System.out.println("Testing LinMin by findind minumim of function: y = " + a + "*x*x + " + b + "*x + " + c);
      Quadratic objFn = new Quadratic(a, b, c);

      // find the minimum of this parameterised by one independant variable x
      float[] params = new float[1], dir = new float[1];
      params[0] = 1.0f;
      dir[0] = 1.0f;

      // search for this minimum with a line minimisation
      try
      {
         // The minimum of a*x*x + b*x + c lies at -b/(2a). For example, -0.25/(2*0.951) is about
         // -0.1314, so params[0] should move from 1 to about that value.
         LinMin.lineMinimise(params, dir, 1.0f, 1.0e-06f, objFn);
         System.out.println("LinMin gives minimum  at x=" + params[0]);
         System.out.println("Analytical minimum is at x=" + -b / 2.0f / a);
      }
      catch (InvalidArgumentException e)
      {
         System.err.println("Minimisation failed: " + e.getMessage());
      }
      catch (FitException e)
      {
         System.err.println("Minimisation failed: " + e.getMessage());
      }
      catch (CancelledException e)
      {
         System.err.println("Minimisation failed: " + e.getMessage());
      }

   } // main()

} // LinMin class

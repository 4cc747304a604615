/*
 * Runs the fitting code on cases with known answers. Marquardt fits noise-free decay through a
 * compiled expression, and MarquardtFitter fits a hand-written FitModel with its own gradient.
 * Optimiser and Minimizer minimise a Rosenbrock-type function, lineMinimise searches a quadratic,
 * and MatrixSolver inverts a matrix. Each result is checked against the values that made the data,
 * and each too-small iteration limit against the exception it throws.
 */
package com.velsavia.fit;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.expression.Expression;
import com.velsavia.expression.ExpressionParser;
import com.velsavia.expression.Variable;
import com.velsavia.util.InvalidArgumentException;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The fitting engines: Marquardt convergence and its iteration limit, Powell minimisation and
 * matrix inversion.
 */
class FitTest
{
	@Test
	void marquardtFitsADecay() throws Exception
	{
		Variable x = new Variable("x", 0.0), m0 = new Variable("M0", 50.0), t2 = new Variable("T2", 10.0);
		ExpressionParser parser = new ExpressionParser();
		parser.setVariables(Arrays.asList(x, m0, t2));
		Expression f = parser.parse("M0*exp(-x/T2)").compile();
		float[] xs = {10, 20, 40, 80}, ys = new float[4];
		for (int i = 0; i < 4; i++)
			ys[i] = (float)(1000.0 * Math.exp(-xs[i] / 45.0));
		Marquardt marquardt = new Marquardt(xs, ys, null, new float[] {1e-6f, 1e-6f}, f,
											new Variable[] {m0, t2}, x, Marquardt.DEFAULT_SD);
		marquardt.performFit(200);
		assertEquals(1000.0, m0.getValue(), 0.1);
		assertEquals(45.0, t2.getValue(), 0.01);
		assertEquals(0.0, marquardt.getChiSquared(), 1e-3);

		// Resetting to the start guesses puts the second fit far from the answer, where a single
		// iteration is too few to converge.
		m0.setValue(50.0);
		t2.setValue(10.0);
		assertThrows(MaxIterationsException.class, () -> marquardt.performFit(1));
	}

	@Test
	void marquardtFitterFitsAModelWithItsOwnGradient() throws Exception
	{
		// y = a * exp(-b * x_i), the model holding the x values and taking the point index last
		final float[] xs = {0, 1, 2, 3, 4};
		FitModel model = new FitModel()
		{
			public int getParameterCount() { return 3; }

			public float evaluate(float[] p) { return (float)(p[0] * Math.exp(-p[1] * xs[(int) p[2]])); }

			public void computeGradient(float[] p, float[] gradient, float[] flags, float value)
			{
				gradient[0] = (float) Math.exp(-p[1] * xs[(int) p[2]]);
				// The derivative of a*exp(-b*x) with respect to b is -x times the model value, so
				// the value passed in is reused instead of being recomputed.
				gradient[1] = -value * xs[(int) p[2]];
			}
		};
		float[] ys = new float[xs.length];
		for (int i = 0; i < xs.length; i++)
			ys[i] = (float)(7.0 * Math.exp(-0.3 * xs[i]));
		float[] params = {1.0f, 1.0f};
		// The x array is all zeros; the model takes its x values from xs by the point index
		// instead.
		MarquardtFitter fitter = new MarquardtFitter(new float[xs.length][1], ys, null, model, params, new float[] {1e-5f, 1e-6f});
		// Asking for chi-squared before any fit has run throws FitException.
		assertThrows(FitException.class, fitter::getChiSquare);
		fitter.fit(1000);
		assertEquals(7.0f, params[0], 1e-3f);
		assertEquals(0.3f, params[1], 1e-4f);
		assertEquals(0.0f, fitter.getChiSquare(), 1e-6f);
	}

	@Test
	void optimiserMinimisesAndStopsAtItsLimit() throws Exception
	{
		Evaluator rosenbrock = new Evaluator()
		{
			public float evaluate(float[] p)
			{
				// This is (1-a)^2 + 10(b-a^2)^2, which is zero only at (1, 1), the point every
				// search below must reach.
				return (1 - p[0]) * (1 - p[0]) + 10 * (p[1] - p[0] * p[0]) * (p[1] - p[0] * p[0]);
			}

			public int getNumberOfParameters()
			{
				return 2;
			}
		};
		float[] min = new Optimiser(rosenbrock, new float[] {-1, 2}, new float[] {0.5f, 0.5f}, 1e-7f, 500, null, false).optimise();
		assertArrayEquals(new float[] {1, 1}, min, 1e-2f);
		// A tolerance of 1e-9 with only 2 iterations cannot be met, so the limit is hit.
		assertThrows(MaxIterationsException.class,
					 () -> new Optimiser(rosenbrock, new float[] {-1, 2}, new float[] {0.5f, 0.5f}, 1e-9f, 2, null, false).optimise());
		// the Minimizer searches from the lower end of each range, and may leave it
		assertArrayEquals(new float[] {1, 1}, new Minimizer(rosenbrock, new float[] {0, 0}, new float[] {0.5f, 2}, 1e-7f, 500, null, false).minimize(), 1e-2f);
		assertThrows(FitException.class,
					 () -> new Minimizer(rosenbrock, new float[] {-2, -2}, new float[] {2, 2}, 1e-9f, 2, null, false).minimize());
	}

	@Test
	void lineMinimisationFindsTheVertex() throws Exception
	{
		float[] point = {1.0f}, direction = {1.0f};
		// lineMinimise moves point in place along the direction, from x=1 to the minimum expected
		// at x=2.
		LinMin.lineMinimise(point, direction, 1.0f, 1e-6f, new Quadratic(2.0f, -8.0f, 1.0f));
		assertEquals(2.0f, point[0], 1e-3f);
	}

	@Test
	void invertGivesTheInverseAndRejectsSingularMatrices() throws Exception
	{
		float[][] m = {{4, 7}, {2, 6}};
		float[][] inverse = MatrixSolver.invert(m);
		// For [[4,7],[2,6]] the determinant is 24-14 = 10, so the inverse is [[6,-7],[-2,4]]
		// divided by 10.
		assertArrayEquals(new float[] {0.6f, -0.7f}, inverse[0], 1e-6f);
		assertArrayEquals(new float[] {-0.2f, 0.4f}, inverse[1], 1e-6f);
		// invert leaves its input matrix unchanged.
		assertArrayEquals(new float[] {4, 7}, m[0]);
		// The second row is twice the first, so the determinant is 0 and the matrix is refused.
		assertThrows(InvalidArgumentException.class, () -> MatrixSolver.invert(new float[][] {{1, 2}, {2, 4}}));
	}
}

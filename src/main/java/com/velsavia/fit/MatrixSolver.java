package com.velsavia.fit;

import com.velsavia.platform.ExitCode;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Twiddler;

import java.io.PrintStream;

/**
 * Utility class to solve matrix equations of the form y = A.x for x.
 * <p>
 * The equation is solved as x = (At.W.A)^-1 At.W.y, where W is a diagonal matrix of weights.
 * A Gauss-Jordan algorithm is used for inverting the square matrix.
 */
public abstract class MatrixSolver
{
	/**
	 * The maximum number of iterations.
	 */
	private static final int MAX_ITERATIONS = 100;
	
	/**
	 * Solve b = a.x for x.
	 * @param a  an nxn matrix. Note that these values will be overwritten.
	 * @param b  an n-long vector. On entry, this contains the b vector.
	 *           On exit, this contains the x vector.
	 * @throws FitException if a and b are not of consistent dimension
	 * @throws FitException if the matrix a is singular
	 */
	public static void
	solve(float[][] a,
		  float[] b)
		throws FitException
	{
		// create a matrix from b vector
		float[][] bx = new float[b.length][1];
		// b is copied into an n x 1 matrix for gaussJordan, and a comes back holding its inverse.
		for (int i = 0; i < b.length; i++)
			bx[i][0] = b[i];

		MatrixSolver.gaussJordan(a, bx);

		// copy result to b
		for (int i = 0; i < b.length; i++)
			b[i] = bx[i][0];

	} // solve()


	/**
	 * Solve b = a.x for x, using Gauss-Jordan elimination with full pivoting.
	 * @param a an nxn matrix. The values <em>will</em> be overwritten.
	 * @param b An n x m matrix. On entry, this contains the right hand side
	 *          (the b in b = A.x) On exit, this contains the x matrix.
	 * @throws FitException if a non-square matrix is supplied
	 * @throws FitException if a and b are not of consistent dimension
	 * @throws FitException if a is singular
	 */
	public static void
	gaussJordan(float[][] a,  // an n x n matrix
				float[][] b)  // an n x m matrix
		throws FitException
	{
		int pivotRow = 0;
		int pivotCol = 0;

		// On return, a holds its own inverse and b the solutions, one column per right-hand side.
		int n = a.length;
		if (n != a[0].length)
			throw new FitException("a matrix is non-square (" + n + " x " + a[0].length + ")");

		if (n != b.length)
			throw new FitException("a and b matrices are of incompatible dimensions");

		int m = b[0].length;  // number of right hand sides
		// normally, m == 1, but we allow multiple vectors to solve at once

		int[] icol = new int[n];
		int[] irow = new int[n];
		int[]  ipiv = new int[n];

		// ipiv[c] counts how often column c has been the pivot column; each must be used exactly
		// once.
		for (int j = 0; j < n; j++) // initialize
			ipiv[j] = 0;

		for (int i = 0; i < n; i++) // main loop over equations
		{
			float big = 0.0F;

			// Full pivoting picks the largest-magnitude entry among unused rows and columns. Row j
			// counts as used once column j has pivoted, because that pivot was swapped into row j.
			for (int j = 0; j < n; j++) // search for a pivot element
			{
				if (ipiv[j] != 1)
				{
					for (int k = 0; k < n; k++)
					{
						if (ipiv[k] == 0)
						{
							// With >= and big starting at zero, an all-zero remaining block still
							// yields a pivot, which the zero test below then rejects.
							if (StrictMath.abs(a[j][k]) >= big)
							{
								big = StrictMath.abs(a[j][k]);
								pivotRow = j;
								pivotCol = k;
							}
						}
						else
						{
							// A column pivoted twice means no independent pivot was left.
							if (ipiv[k] > 1)
								throw new FitException("singular matrix in Gauss-Jordan");
						}
					} // for k <= n
				}
			} // for j <= n
			++ipiv[pivotCol];
			// We now have the pivot element, so we interchange rows, if needed, to put
			// the pivot element on the diagonal. The column interchanges are only recorded:
			// irow[i] is the row of the i'th pivot element, and icol[i] is its column.
			if (pivotRow != pivotCol)
			{
				for (int l = 0; l < n; l++)
				{
					float tmp = a[pivotRow][l];
					a[pivotRow][l] = a[pivotCol][l];
					a[pivotCol][l] = tmp;
				}
				for (int l = 0; l < m; l++)
				{
					float tmp = b[pivotRow][l];
					b[pivotRow][l] = b[pivotCol][l];
					b[pivotCol][l] = tmp;
				}
			}
			irow[i] = pivotRow;
			icol[i] = pivotCol;
			// Only an exact zero is rejected; a tiny pivot passes and produces very large values.
			if (a[pivotCol][pivotCol] == 0.0)
				throw new FitException("singular matrix in Gauss-Jordan");
			float pivinv = 1.0F / a[pivotCol][pivotCol];
			// Setting the diagonal to 1 before scaling leaves pivinv in its place, which is the
			// matching entry of the inverse built in a.
			a[pivotCol][pivotCol] = 1.0F;
			// Next we divide the pivot row by the pivot element.
			for (int l = 0; l < n; l++)
				a[pivotCol][l] = a[pivotCol][l] * pivinv;
			for (int l = 0; l < m; l++)
				b[pivotCol][l] = b[pivotCol][l] * pivinv;
			// Next, we reduce the rows except for the pivot one.
			for (int ll = 0; ll < n; ll++)
			{
				if (ll != pivotCol)
				{
					float dum = a[ll][pivotCol];
					// Likewise this entry ends as -dum * pivinv, the inverse's entry, after the
					// subtraction below.
					a[ll][pivotCol] = 0.0F;
					for (int l = 0; l < n; l++)
					{
						a[ll][l] = (a[ll][l] - a[pivotCol][l] * dum);
					}
					for (int l = 0; l < m; l++)
					{
						b[ll][l] = (b[ll][l] - b[pivotCol][l] * dum);
					}
				}
			}
		}
		// This is the end of the main loop over columns of the reduction.
		// It only remains to unscramble the solution in view of the
		// column interchanges. We do this by interchanging pairs of columns
		// in the reverse order that the permutation was built up.
		for (int l = n - 1; l >= 0; l--)
		{
			// b needs no unscrambling, because its rows were swapped as the pivots were chosen;
			// only the columns of the inverse in a are permuted.
			if (irow[l] != icol[l])
			{
				for (int k = 0; k < n; k++)
				{
					float tmp = a[k][irow[l]];
					a[k][irow[l]] = a[k][icol[l]];
					a[k][icol[l]] = tmp;
				}
			}
		}
	}



	/**
	 * Solve b = a.x for x.
	 * @param a  an nxn matrix. Note that these values will be overwritten.
	 * @param b  an n-long vector. On entry, this contains the b vector.
	 *           On exit, this contains the x vector.
	 * @throws FitException if a and b are not of consistent dimension
	 * @throws FitException if the matrix a is singular
	 */
	public static void
	solve(double[][] a,
		  double[] b)
		throws FitException
	{
		// create a matrix from b vector
		double[][] bx = new double[b.length][1];
		// As in the float version, a is left holding its inverse.
		for (int i = 0; i < b.length; i++)
			bx[i][0] = b[i];

		MatrixSolver.gaussJordan(a, bx);

		// copy result to b
		for (int i = 0; i < b.length; i++)
			b[i] = bx[i][0];

	} // solve()

	/**
	 * Solve b = a.x for x, using Gauss-Jordan elimination with full pivoting.
	 * @param a an nxn matrix. The values <em>will</em> be overwritten.
	 * @param b An n x m matrix. On entry, this contains the right hand side
	 *          (the b in b = A.x) On exit, this contains the x matrix.
	 * @throws FitException if a non-square matrix is supplied
	 * @throws FitException if a and b are not of consistent dimension
	 * @throws FitException if a is singular
	 */
	public static void
	gaussJordan(double[][] a,  // an n x n matrix
				double[][] b)  // an n x m matrix
		throws FitException
	{
		int pivotRow = 0;
		int pivotCol = 0;

		// Same steps as the float gaussJordan above; the notes there apply here.
		int n = a.length;
		if (n != a[0].length)
			throw new FitException("a matrix is non-square (" + n + " x " + a[0].length + ")");

		if (n != b.length)
			throw new FitException("a and b matrices are of incompatible dimensions");

		int m = b[0].length;  // number of right hand sides
		// normally, m == 1, but we allow multiple vectors to solve at once

		int[] icol = new int[n];
		int[] irow = new int[n];
		int[]  ipiv = new int[n];

		for (int j = 0; j < n; j++) // initialize
			ipiv[j] = 0;

		for (int i = 0; i < n; i++) // main loop over equations
		{
			double big = 0.0;

			for (int j = 0; j < n; j++) // search for a pivot element
			{
				if (ipiv[j] != 1)
				{
					for (int k = 0; k < n; k++)
					{
						if (ipiv[k] == 0)
						{
							if (StrictMath.abs(a[j][k]) >= big)
							{
								big = StrictMath.abs(a[j][k]);
								pivotRow = j;
								pivotCol = k;
							}
						}
						else
						{
							if (ipiv[k] > 1)
								throw new FitException("singular matrix in Gauss-Jordan");
						}
					} // for k <= n
				}
			} // for j <= n
			++ipiv[pivotCol];
			// We now have the pivot element, so we interchange rows, if needed, to put
			// the pivot element on the diagonal. The column interchanges are only recorded:
			// irow[i] is the row of the i'th pivot element, and icol[i] is its column.
			if (pivotRow != pivotCol)
			{
				for (int l = 0; l < n; l++)
				{
					double tmp = a[pivotRow][l];
					a[pivotRow][l] = a[pivotCol][l];
					a[pivotCol][l] = tmp;
				}
				for (int l = 0; l < m; l++)
				{
					double tmp = b[pivotRow][l];
					b[pivotRow][l] = b[pivotCol][l];
					b[pivotCol][l] = tmp;
				}
			}
			irow[i] = pivotRow;
			icol[i] = pivotCol;
			if (a[pivotCol][pivotCol] == 0.0)
				throw new FitException("singular matrix in Gauss-Jordan");
			double pivinv = 1.0 / a[pivotCol][pivotCol];
			a[pivotCol][pivotCol] = 1.0;
			// Next we divide the pivot row by the pivot element.
			for (int l = 0; l < n; l++)
				a[pivotCol][l] = a[pivotCol][l] * pivinv;
			for (int l = 0; l < m; l++)
				b[pivotCol][l] = b[pivotCol][l] * pivinv;
			// Next, we reduce the rows except for the pivot one.
			for (int ll = 0; ll < n; ll++)
			{
				if (ll != pivotCol)
				{
					double dum = a[ll][pivotCol];
					a[ll][pivotCol] = 0.0;
					for (int l = 0; l < n; l++)
					{
						a[ll][l] = (a[ll][l] - a[pivotCol][l] * dum);
					}
					for (int l = 0; l < m; l++)
					{
						b[ll][l] = (b[ll][l] - b[pivotCol][l] * dum);
					}
				}
			}
		}
		// This is the end of the main loop over columns of the reduction.
		// It only remains to unscramble the solution in view of the
		// column interchanges. We do this by interchanging pairs of columns
		// in the reverse order that the permutation was built up.
		for (int l = n - 1; l >= 0; l--)
		{
			if (irow[l] != icol[l])
			{
				for (int k = 0; k < n; k++)
				{
					double tmp = a[k][irow[l]];
					a[k][irow[l]] = a[k][icol[l]];
					a[k][icol[l]] = tmp;
				}
			}
		}
	}
	
	/**
	 * Solve y = A.beta for beta.
	 * This is done by the weighted equation beta = (A^T.W.A)^-1 A^T.W.y, where W holds the inverse
	 * squared standard deviations.
	 * For a decomposition using Singular Value Decomposition, see the svdDecompose() static method of this class.
	 * @param a the matrix of model vectors, one column for each model.
	 * @param y the vector data to be fitted.
	 * @param sd the vector of standard deviations on data to be fitted.
	 * @return the beta coefficients.
	 * @throws FitException if a, y and sd are not of consistent dimension, if the problem is
	 *         under-determined, or if the matrix to be inverted is singular.
	 */
	public static float[]
	solve(float[][] a,
		  float[] y,
		  float[] sd)
		throws FitException
	{
		// check dimensions
		int rows = a.length;
		int cols = a[0].length;
		// Fewer data rows than model columns cannot give a unique fit.
		if (rows < cols)
			throw new FitException("under-determined problem");
		if (rows != y.length)
			throw new FitException("beta matrix (" + rows + "x" + cols + ") and y vector (" + y.length +
								   ") are of incompatible dimensions");
		if (rows != sd.length)
			throw new FitException("beta matrix (" + rows + "x" + cols + ") and sd vector (" + sd.length +
								   ") are of incompatible dimensions");
		
		// the next step is to calculate (A^T.W.A)^-1. Note that A^T.A is (cols x rows) x (rows x cols) = cols x cols.
		float[][] aTa = new float[cols][cols];

		// now step through the matrix, calculating the weighted dot product of the columns
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < cols; j++) {
				for (int k = 0; k < rows; k++) {
					// Row k is weighted by 1/sd[k]^2; with sd of 1 and 2, the second row counts a
					// quarter as much. A zero sd gives infinite or NaN sums here rather than an
					// exception.
					aTa[i][j] = aTa[i][j] + (a[k][i] * a[k][j]) / sd[k] / sd[k];
				}
			}
		}

		// invert aTa in place.
		switch (cols) { // cover most common situations with fast algorithms
			case 1: {
				// A zero sum means the single model column is zero in every row.
				if (aTa[0][0] != 0.0f)
					aTa[0][0] = 1.0f / aTa[0][0];
				else
					throw new FitException("singular matrix");
				break;
			}
			case 2:
				MatrixSolver.invert2x2(aTa);
				break;
			case 3:
				MatrixSolver.invert3x3(aTa);
				break;
			default: {
				// gaussJordan leaves the inverse of aTa in aTa. The all-zero right-hand side only
				// fills its second argument, and its result is not used.
				float[] yTemp = new float[cols];
				MatrixSolver.solve(aTa, yTemp);
			}
		}

		// next, the solution is calculated via beta = (ATWA)^-1 ATW.y.
		// calculate (ATWA)^-1 ATW (a matrix with "cols" rows and "rows" columns).
		float[][] cMatrix = new float[cols][rows];
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				for (int k = 0; k < cols; k++) {
					// aTa now holds the inverse; a[j][k] is A^T[k][j], weighted by row j.
					cMatrix[i][j] = cMatrix[i][j] + aTa[i][k] * a[j][k] / sd[j] / sd[j];
				}
			}
		}

		// calculate C.y, which is a vector of length "cols" rows
		float[] beta = new float[cols];
		// For one column of ones, unit sd and y = [1, 2, 3]: aTa = 3, its inverse is 1/3, every
		// cMatrix entry is 1/3, and beta = 2, the mean. Unequal sd gives the weighted mean.
		for (int i = 0; i < cols; i++) {
			for (int j = 0; j < rows; j++) {
				beta[i] = beta[i] + cMatrix[i][j] * y[j];
			}
		}

		return beta;
	} // solve()


	/**
	 * Calculate the sum of squared residulals for a model A and
	 * fitted data y = A.beta
	 * @param a  the matrix A.
	 * @param y  the data.
	 * @param beta the fitted beta coefficients.
	 * @return the sum of squared residuals.
	 */
	public static float
	sumSquaredResiduals(float[][] a,
						float[] y,
						float[] beta)
	{
		// Unweighted. The width comes from beta, so each row of a needs at least beta.length
		// columns. For a = [[1], [1]], beta = [2] and y = [1, 4], the residuals are 1 and -2,
		// giving 5.
		int rows = a.length;
		int cols = beta.length;
		float ssq = 0.0f;

		// step through the model accumulating SSQ
		for (int row = 0; row < rows; row++) {
			float sum = 0.0f;
			// now calculate one row, which gives sum(y_fitted)
			for (int col = 0; col < cols; col++) {
				sum = sum + a[row][col] * beta[col];
			}
			// subtract the data
			sum = sum - y[row];
			ssq = ssq + sum * sum;
		}

		return ssq;
	} // sumSquaredResiduals()


	/**
	 * Given a matrix a with n rows and m columns, where n &gt;= m, this routine returns the singular value
	 * decomposition (SVD) where:
	 *     A = U.w.V^T
	 * where U is a column orthogonal (n x m) matrix, w is the m length vector of singular values
	 * and V is an orthogonal (m x m) matrix. Note that to save space, the U matrix overwrites A, and this method
	 * returns the decomposition as two objects: the modified a matrix (U) and the (m x m) V matrix.
	 * @param a is an (n x m) matrix, and will be overwritten with the U matrix.
	 * @param w is an m-length vector to receive the calculated singular values (the diagonal of the w matrix).
	 * @param v is an (m x m) square matrix to receive the calculated V matrix (not V^T).
	 *          On input, it must be preallocated.
	 * @throws IllegalArgumentException if a is not of dimension (n  x m) with n &gt;= m.
	 * @throws MaxIterationsException if no convergence is achieved.
	 */
	public static void
	svdDecompose(float[][] a,
					  float[] w,
					  float[][] v)
		throws IllegalArgumentException,
			   MaxIterationsException
	{
		int rows = a.length;
		int cols = a[0].length;
		
		if (rows < cols)
			throw new IllegalArgumentException("cannot decompose a " + rows + "x" + cols +
									" matrix");
		
		if (w.length != cols)
			throw new IllegalArgumentException("vector w is of incorrect length");
		
		if (v.length != cols)
			throw new IllegalArgumentException("matrix v is of incorrect length");
		if (v[0].length != cols)
			throw new IllegalArgumentException("matrix v is of incorrect size");
		
		
		int l = 0;
		int nm = 0;
		float g = 0.0f;
		// anorm ends as the largest |w[i]| + |rv1[i]|. It is the scale for every negligibility
		// test in the diagonalization.
		float anorm = 0.0f;
		float scale = 0.0f;
		
		// w holds the diagonal and rv1 the superdiagonal of the bidiagonal form; rv1[i] couples
		// w[i - 1] and w[i].
		float[] rv1 = new float[cols];
		// Householder reduction to bidiagonal form
		for (int i = 0; i < cols; i++) {
			l = i + 1;
			rv1[i] = scale * g;
			g = 0.0f;
			float s = 0.0f;
			scale = 0.0f;
			if (i < rows) {
				for (int k = i; k < rows; k++) {
					// Scaling the column by its absolute sum before squaring keeps s from
					// overflowing or underflowing; the scale is multiplied back in afterwards. An
					// all-zero column part makes no reflection and leaves w[i] zero.
					scale = scale + StrictMath.abs(a[k][i]);
				}
				if (scale != 0.0) {
					for (int k = i; k < rows; k++) {
						a[k][i] = a[k][i] / scale;
						s = s + a[k][i] * a[k][i];
					}
					float f = a[i][i];
					// g takes the sign opposite to f, so f - g adds magnitudes and never cancels.
					g = -sign((float)StrictMath.sqrt(s), f);
					float h = f * g - s;
					a[i][i] = f - g;
					for (int j = l; j < cols; j++) {
						s = 0.0f;
						for (int k = i; k < rows; k++) {
							s = s + a[k][i] * a[k][j];
						}
						f = s / h;
						for (int k = i; k < rows; k++) {
							a[k][j] = a[k][j] + f * a[k][i];
						}
					}
					for (int k = i; k < rows; k++) {
						a[k][i] = scale * a[k][i];
					}
				}
			}
			// rv1[i] was set at the top of this pass from the previous row reflection's scale * g.
			// Both are zero on the first pass, so rv1[0] is zero.
			w[i] = scale * g;
			g = 0.0f;
			s = 0.0f;
			scale = 0.0f;
			// The row reflection clears row i to the right of the superdiagonal; the last column
			// has nothing to clear.
			if (i < rows && i != cols - 1) {
				for (int k = l; k < cols; k++) {
					scale = scale + StrictMath.abs(a[i][k]);
				}
				if (scale != 0.0) {
					for (int k = l; k < cols; k++) {
						a[i][k] = a[i][k] / scale;
						s = s + a[i][k] * a[i][k];
					}
					float f = a[i][l];
					g = -sign((float)StrictMath.sqrt(s), f);
					float h = f * g - s;
					a[i][l] = f - g;
					for (int k = l; k < cols; k++) {
						// rv1 serves as scratch for the reflection vector here. Each entry gets
						// its superdiagonal value at the top of a later pass before it is read as
						// such.
						rv1[k] = a[i][k] / h;
					}
					for (int j = l; j < rows; j++) {
						s = 0.0f;
						for (int k = l; k < cols; k++) {
							s = s + a[j][k] * a[i][k];
						}
						for (int k = l; k < cols; k++) {
							a[j][k] = a[j][k] + s * rv1[k];
						}
					}
					for (int k = l; k < cols; k++) {
						a[i][k] = a[i][k] * scale;
					}
				}
			}
			anorm = max(anorm, StrictMath.abs(w[i]) + StrictMath.abs(rv1[i]));
		}
		// Accumulation of right-hand transformations.
		for (int i = cols - 1; i >= 0; i--) {
			// Next excecise conditional skips calculation if in last row.
			if (i < cols - 1) {
				// g and l are carried over from the pass for i + 1 (g = rv1[i + 1], l = i + 1), or
				// from the reduction loop on the first pass.
				if (g != 0.0f) {
					for (int j = 0; j < cols; j++) { // two divisions to avoid possible underflow.
						v[j][i] = (a[i][j] / a[i][l]) / g;
					}
					for (int j = l; j < cols; j++) {
						float s = 0.0f;
						for (int k = l; k < cols; k++) {
							s = s + a[i][k] * v[k][j];
						}
						for (int k = l; k < cols; k++) {
							v[k][j] = v[k][j] + s * v[k][i];
						}
					}
				}
				for (int j = l; j < cols; j++) {
					// Row and column i of V beyond the diagonal are cleared, so V grows as an
					// orthogonal matrix from the identity.
					v[i][j] = v[j][i] = 0.0f;
				}
			}
			v[i][i] = 1.0f;
			g = rv1[i];
			l = i;
		} // for i <= cols - 1
		// rows >= cols is checked on entry, so this always starts at cols - 1.
		for (int i = min(rows - 1, cols - 1); i >= 0; i--) { // accumulate left-hand transformations.
			l = i + 1;
			g = w[i];
			for (int j = l; j < cols; j++) {
				a[i][j] = 0.0f;
			}
			// For a zero singular value, column i of U is zeroed from the diagonal down and gets
			// only the 1 added below.
			if (g != 0.0f) {
				g = 1.0f / g;
				for (int j = l; j < cols; j++) {
					float s = 0.0f;
					for (int k = l; k < rows; k++) {
						s = s + a[k][i] * a[k][j];
					}
					float f = (s / a[i][i]) * g;
					for (int k = i; k < rows; k++) {
						a[k][j] = a[k][j] + f * a[k][i];
					}
				}
				for (int j = i; j < rows; j++) {
					a[j][i] = a[j][i] * g;
				}
			} else {
				for (int j = i; j < rows; j++) {
					a[j][i] = 0.0f;
				}
			}
			// Adds the identity part of the accumulated Householder product on the diagonal.
			++a[i][i];
		}
		// Diagonalization of the bidiagonal form: loop over singular values, and over allowed iterations.
		int its = 0;
		int flag = 0;
		// Each singular value, from the last up, is driven to convergence by shifted QR steps on
		// the bidiagonal block that contains it.
		for (int k = cols - 1; k >= 0; k--) {
			for (its = 1; its <= 1000; its++) { // Test for splitting.
				flag = 1;
				// rv1[0] is always zero when this scan runs: it starts at zero and is reset by
				// rv1[l] = 0 below. So the scan stops at l = 0 before nm = -1 is used to index w.
				for (l = k; l >= 0; l--) {
					nm = l - 1;
					// x + anorm == anorm means x is below float resolution at the scale of the
					// matrix. A negligible rv1[l] splits off the block l..k, which can then be
					// worked on alone.
					if (StrictMath.abs(rv1[l]) + anorm == anorm) {
						flag = 0;
						break;
					}
					// A negligible w[nm] leaves flag at 1, so rv1[l] is removed by the rotations
					// below before the block is iterated.
					if (StrictMath.abs(w[nm]) + anorm == anorm) {
						break;
					}
				}
				if (flag != 0) { // Cancellation of rv1[l],if l > 0;
					float c = 0.0f;
					float s = 1.0f;
					for (int i = l; i <= k; i++) {
						float f = s * rv1[i];
						rv1[i] = c * rv1[i];
						if (StrictMath.abs(f) + anorm == anorm) {
							break;
						}
						g = w[i];
						float h = pythag(f, g);
						w[i] = h;
						h = 1.0f / h;
						c = g * h;
						s = -f * h;
						for (int j = 0; j < rows; j++) {
							float y = a[j][nm];
							float z = a[j][i];
							a[j][nm] = y * c + z * s;
							a[j][i] = z * c - y * s;
						}
					}
				}
				float z = w[k]; // Convergence.
				if (l == k) {
					// Negating w[k] together with column k of V keeps A = U.w.V^T unchanged.
					if (z < 0.0) { // Singular value is made non-negative.
						w[k] = -z;
						for (int j = 0; j < cols; j++) {
							v[j][k] = -v[j][k];
						}
					}
					break;
				}
				if (its == 1000) {
					throw new MaxIterationsException("no convergence after 1000 iterations in Singular Value Decomposition");
				}
				// Shift from bottom 2 x 2 minor
				float x = w[l];
				nm = k - 1;
				float y = w[nm];
				g = rv1[nm];
				float h = rv1[k];
				float f = ((y - z) * (y + z) + (g - h) * (g + h)) / (2.0f * h * y);
				g = pythag(f, 1.0f);
				f = ((x - z) * (x + z) + h * (y / (f + sign(g, f)) - h)) / x;
				// Next QR Transformation
				float c = 1.0f;
				float s = 1.0f;
				// Givens rotations chase the bulge down the block. Each is applied to columns j
				// and i of V, then of U (held in a).
				for (int j = l; j <= nm; j++) {
					int i = j + 1;
					g = rv1[i];
					y = w[i];
					h = s * g;
					g = c * g;
					z = pythag(f, h);
					rv1[j] = z;
					c = f / z;
					s = h / z;
					f = x * c + g * s;
					g = g * c - x * s;
					h = y * s;
					y = y * c;
					for (int jj = 0; jj < cols; jj++) {
						x = v[jj][j];
						z = v[jj][i];
						v[jj][j] = x * c + z * s;
						v[jj][i] = z * c - x * s;
					}
					z = pythag(f, h);
					w[j] = z; // Rotation can be arbitrary if z = zero.
					// With z zero, c and s keep their values from the previous rotation.
					if (z != 0.0) {
						z = 1.0f / z;
						c = f * z;
						s = h * z;
					}
					f = c * g + s * y;
					x = c * y - s * g;
					for (int jj = 0; jj < rows; jj++) {
						y = a[jj][j];
						z = a[jj][i];
						a[jj][j] = y * c + z * s;
						a[jj][i] = z * c - y * s;
					}
				}
				// rv1[l] is zeroed because the block starts at l, and rv1[k] and w[k] take the new
				// values for the next iteration.
				rv1[l] = 0.0f;
				rv1[k] = f;
				w[k] = x;
			}
		}
	}


	/**
	 * Find the eigenvalues and eigenvectors of a symmetric matrix, using the jacobi algorithm.
	 * @param a the symmetric matrix whose eigenvalues are to be found.
	 *          <b>Warning:</b> this matrix will be overwritten.
	 * @param d vector of length n returning the eigenvalues.
	 * @param v matrix (n x n) whose columns contain, on output, the normalized eigenvectors of a.
	 * @return the number of Jacobi rotations.
	 * @throws FitException if the matrix is is non-square or if d and v are not of the correct dimension
	 * @throws MaxIterationsException if no convergence is achieved.
	 */
	public static int
	jacobiEigen(double[][] a,
				double[] d,
				double[][] v)
		throws FitException,
			   MaxIterationsException        
	{
		// d comes out unsorted, and column j of v pairs with d[j]. Only the strict upper triangle
		// of a is changed; its diagonal and lower triangle are never written.
		int j;
		
		int n = a.length;
		if (a[0].length != n)
			throw new FitException("non-square input matrix in jacobi");
		if (d.length != n)
			throw new FitException("invalid Eigen values length in jacobi");
		if (v.length != n)
			throw new FitException("invalid Eigen vectors length in jacobi");
		if (v[0].length != n)
			throw new FitException("invalid Eigen vectors length in jacobi");
		
		double[] b = new double[n];
		double[] z = new double[n];
		
		// V starts as the identity and receives every rotation, so its columns end as the
		// eigenvectors.
		for (int ip = 0; ip < n; ip++) {                     
			for (int iq = 0; iq < n; iq++)
				v[ip][iq] = 0.0;              
			v[ip][ip] = 1.0;                                   
		}
		// b holds the diagonal as of the start of each sweep, and z the changes made during it. d
		// is updated at once as well, so later rotations in the same sweep see current values.
		for (int ip = 0; ip < n; ip++) {
			b[ip] = d[ip] = a[ip][ip];
			z[ip] = 0.0;
		}
		int nRot = 0;
		for (int i = 0; i < 100; i++) {        
			double sm = 0.0; // calculate sum of off diagonal elements   
			for (int ip = 0; ip < n - 1; ip++)              
				for (int iq = ip + 1; iq < n; iq++) 
					sm += Math.abs(a[ip][iq]);
			// The method returns only on an exact zero sum; otherwise it throws after 100 sweeps.
			if (sm == 0.0)
				return nRot;
			double tresh;
			// During the first four sweeps only elements above 0.2 * sm / n^2 are rotated, so the
			// largest go first; for n = 3 and sm = 0.9 that is 0.02. After that, any nonzero
			// element qualifies.
			if (i < 4) 
				tresh = 0.2 * sm / (n * n);
			else
				tresh = 0;                                          
			for (int ip = 0; ip < n - 1; ip++) {           
				for (int iq = ip + 1; iq < n; iq++) {      
					double g = 100.0 * Math.abs(a[ip][iq]);
					// From the sixth sweep on, an element that would not change either diagonal
					// value even when multiplied by 100 is zeroed without a rotation.
					if (i > 4 && (double)(Math.abs(d[ip]) + g) == Math.abs(d[ip])
						&& (double)(Math.abs(d[iq]) + g) == Math.abs(d[iq]))
						a[ip][iq] = 0.0;
					else 
						if (Math.abs(a[ip][iq]) > tresh) {
							double h = d[iq] - d[ip];
							double t;
							// When h dwarfs a[ip][iq], t is taken as a[ip][iq] / h, so theta *
							// theta cannot overflow.
							if ((double)(Math.abs(h) + g) == Math.abs(h))
								t = a[ip][iq] / h;
							else {
								// t is the smaller root of t^2 + 2.theta.t - 1 = 0, which keeps
								// the rotation angle within 45 degrees. Its sign follows theta.
								double theta = 0.5 * h / (a[ip][iq]);
								t = 1.0 / (Math.abs(theta) + java.lang.Math.sqrt(1.0 + theta * theta));
								if (theta < 0.0) 
									t = -t;                       
							}
							double c = 1.0 / java.lang.Math.sqrt(1 + t * t);
							double s = t * c;
							// Since s * tau = 1 - c, rotate() can write c*g - s*h as g - s*(h +
							// g*tau), which loses less to rounding when c is near 1.
							double tau = s / (1.0 + c);
							h = t * a[ip][iq];
							double z1 = z[ip];
							z1 = z1 - h;
							z[ip] = z1;
							double z2 = z[iq];
							z2 = z2 + h;
							z[iq] = z2;
							double d1 = d[ip];
							d1 = d1 - h;
							d[ip] = d1;
							double d2 = d[iq];
							d2 = d2 + h;
							d[iq] = d2;
							// The rotation zeroes this element by construction, so it is set
							// exactly rather than computed.
							a[ip][iq] = 0.0;
							
							
							// Only the upper triangle is touched. The three ranges pick the
							// element above the diagonal for j before ip, between ip and iq, and
							// after iq.
							for (j = 0; j < ip; j++) {
								rotate(a, j, ip, j, iq, s, tau);
							}
							for (j = ip + 1; j <= iq - 1; j++) {
								rotate(a, ip, j, j, iq, s, tau);
							}
							for (j = iq + 1; j < n; j++) {
								rotate(a, ip, j, iq, j, s, tau);
							}
							for (j = 0; j < n; j++) {
								rotate(v, j, ip, j, iq, s, tau);
							}
							++nRot;
						}
				}
			}
			// update d with the accumulated corrections, and reset them.
			for (int ip = 0; ip < n; ip++) { 
				// Rebuilding d from b + z once per sweep keeps rounding from the per-rotation
				// updates from building up.
				double b1 = b[ip];
				b1 += z[ip];
				b[ip] = b1;
				d[ip] = b1;
				z[ip] = 0.0;
			}
		}
		throw new MaxIterationsException("no convergence after " + nRot + " iterations in jacobi");
	} // jacobiEigen()


	/**
	 * Rotate the eigenvector.
	 * @see #jacobiEigen
	 */
	private static void 
	rotate(double[][] a,
		   int i,
		   int j,
		   int k,
		   int l,
		   double s,
		   double tau)
	{
		// Equivalent to g' = c*g - s*h and h' = s*g + c*h, with c = 1 - s*tau.
		double g = a[i][j];
		double h = a[k][l];                                 
		a[i][j] = g - s * (h + g * tau);
		a[k][l] = h + s * (g - h * tau);
	}


	/**
	 *  Compute (a^2 + b^2)^1/2 without destructive underflow or overflow.
	 */
	private static float
	pythag(float a,
		   float b)
	{
		// Dividing the smaller magnitude by the larger keeps ct within [0, 1], so squaring cannot
		// overflow. pythag(3, 4): ct = 0.75, and 4 * sqrt(1.5625) = 5. Both zero returns 0 rather
		// than dividing by zero.
		float at = StrictMath.abs(a);
		float bt = StrictMath.abs(b);
		if (at > bt) {
			float ct = (float)(bt / at);
			return (float)(at * StrictMath.sqrt(1.0 + ct * ct));
		} else {
			if (bt == 0.0) {
				return 0.0f;
			}
			float ct = (float)(at / bt);
			return (float)(bt * StrictMath.sqrt(1.0 + ct * ct));
		}
	}
	
	/**
	 * Change the sign of a.
	 * @return |a| * sign(b)
	 */
	private static float
	sign(float a,
		 float b)
	{
		// -0.0 >= 0.0 is true, so b = -0.0 gives +|a|; a NaN b gives -|a|.
		return b >= 0.0f ? StrictMath.abs(a) : -StrictMath.abs(a);
	}
	
	/**
	 * Find the maximum of two floats.
	 */
	private static float
	max(float a,
		float b)
	{
		// If either argument is NaN, b is returned.
		return (a > b ? a : b);
	}

	/**
	 * Find the minimum of two integers.
	 */
	private static int
	min(int a,
		int b)
	{
		return (a < b ? a : b);
	}
	
	/**
	 * Find the maximum value in an array of int.
	 * @param a the input int array
	 * @return the maximum.
	 */
	public static int
	max(int[] a)
	{
		int len = a.length;
		// An empty array throws ArrayIndexOutOfBoundsException.
		int max = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] > max)
				max = a[i];
		return max;
	} // max() 

	/**
	 * Find the maximum value in an array of long.
	 * @param a the input long array
	 * @return the maximum.
	 */
	public static long
	max(long[] a)
	{
		int len = a.length;
		long max = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] > max)
				max = a[i];
		return max;
	} // max() 

	/**
	 * Find the maximum value in an array of float.
	 * @param a the input float array
	 * @return the maximum.
	 */
	public static float
	max(float[] a)
	{
		int len = a.length;
		// A NaN at index 0 is kept, since no comparison with it is true; NaN entries later on are
		// never chosen.
		float max = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] > max)
				max = a[i];
		return max;
	} // max() 

	/**
	 * Find the maximum value in an array of double.
	 * @param a the input double array
	 * @return the maximum.
	 */
	public static double
	max(double[] a)
	{
		int len = a.length;
		double max = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] > max)
				max = a[i];
		return max;
	} // max() 
	
	/**
	 * Find the minimum value in an array of int.
	 * @param a the input int array.
	 * @return the minimum.
	 */
	public static int
	min(int[] a)
	{
		int len = a.length;
		int min = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] < min)
				min = a[i];
		return min;
	} // min() 

	/**
	 * Find the minimum value in an array of long.
	 * @param a the input long array.
	 * @return the minimum.
	 */
	public static long
	min(long[] a)
	{
		int len = a.length;
		long min = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] < min)
				min = a[i];
		return min;
	} // min() 

	/**
	 * Find the minimum value in an array of float.
	 * @param a the input float array.
	 * @return the minimum.
	 */
	public static float
	min(float[] a)
	{
		int len = a.length;
		float min = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] < min)
				min = a[i];
		return min;
	} // min() 

	/**
	 * Find the minimum value in an array of double.
	 * @param a the input double array.
	 * @return the minimum.
	 */
	public static double
	min(double[] a)
	{
		int len = a.length;
		double min = a[0];
		for (int i = 1; i < len; i++)
			if (a[i] < min)
				min = a[i];
		return min;
	} // min() 
	
	/**
	 * Calculates the transpose of a matrix.
	 * @param matrix the matrix.
	 * @return the transposed matrix.
	 */
	public static float[][]
	transpose(float[][] matrix)
	{
		int rows = matrix.length;
		// The width comes from row 0; a shorter later row throws.
		int cols = matrix[0].length;
		float[][] transMatrix = new float[cols][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				transMatrix[j][i] = matrix[i][j];
		
		return transMatrix;
	} // transpose()
	
	/**
	 * Calculates the transpose of a matrix.
	 * @param matrix the matrix.
	 * @return the transposed matrix.
	 */
	public static double[][]
	transpose(double[][] matrix)
	{
		int rows = matrix.length;
		int cols = matrix[0].length;
		double[][] transMatrix = new double[cols][rows];
		
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++)
				transMatrix[j][i] = matrix[i][j];
		
		return transMatrix;
	} // transpose()
	
	/**
	 * Print a vector.
	 * @param v vector to be printed.
	 * @param name the name of the vector to be printed.
	 * @param ps PrintStream to print to.
	 */
	public static void
	print(float[] v,
		  String name,
		  PrintStream ps)
	{
		ps.println(name + " = ");
		ps.print("[");
	
		int len = v.length;
		for (int i = 0; i < len; i++)
			ps.print(" " + v[i] + " ");
		
		ps.println("]");
	} // print() 
	

	/**
	 * Print a matrix.
	 * @param a matrix to be printed.
	 * @param name the name of the matrix to be printed.
	 * @param ps PrintStream to print to.
	 */
	public static void
	print(float[][] a,
		  String name,
		  PrintStream ps)
	{
		ps.println(name + " = ");
		ps.print("[");
	
		int rows = a.length;
		int cols = a[0].length;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++)
				ps.print(" " + a[i][j] + " ");
			ps.println("]");
		}
	} // print() 
	
	/**
	 * Print a vector.
	 * @param v vector to be printed.
	 * @param name the name of the vector to be printed.
	 * @param ps PrintStream to print to.
	 */
	public static void
	print(double[] v,
		  String name,
		  PrintStream ps)
	{
		ps.println(name + " = ");
		ps.print("[");
	
		int len = v.length;
		for (int i = 0; i < len; i++)
			ps.print(" " + v[i] + " ");
		
		ps.println("]");
	} // print() 
	
	/**
	 * Print a matrix.
	 * @param a matrix to be printed.
	 * @param name the name of the matrix to be printed.
	 * @param ps PrintStream to print to.
	 */
	public static void
	print(double[][] a,
		  String name,
		  PrintStream ps)
	{
		ps.println(name + " = ");
		ps.print("[");
	
		int rows = a.length;
		int cols = a[0].length;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++)
				ps.print(" " + a[i][j] + " ");
			ps.println("]");
		}
	} // print() 
	
	/**
	 * Add the second matrix to the first.
	 * @param a the first matrix, which receives the sum.
	 * @param b the second matrix.
	 * @return the result.
	 * @throws IllegalArgumentException if the matrices are of different sizes.
	 */
	public static float[][]
	add(float[][] a,
		float[][] b)
		throws IllegalArgumentException
	{
		int aRows = a.length;
		int aCols = a[0].length;
		int bRows = b.length;
		int bCols = b[0].length;
		
		if (aRows != bRows)
			throw new IllegalArgumentException("cannot add a " + aRows + "x" + aCols +
											   " matrix to a " + bRows + "x" + bCols + " matrix");
		if (aCols != bCols)
			throw new IllegalArgumentException("cannot add a " + aRows + "x" + aCols +
											   " matrix to a " + bRows + "x" + bCols + " matrix");
		
		// a is changed in place and the same array is returned, so every holder of a sees the sum.
		for (int i = 0; i < aRows; i++)
			for (int j = 0; j < aCols; j++)
				a[i][j] += b[i][j];
		
		return a;
		
	} // add()
	
	/**
	 * Calculate the scalar product of two vectors.
	 * @param a the first vector.
	 * @param b the second vector.
	 * @return the scalar product.
	 * @throws IllegalArgumentException if the vectors are incompatibly sized.
	 */
	public static float
	dot(float[] a,
		float[] b)
		throws IllegalArgumentException
	{
		int aLen = a.length;
		int bLen = b.length;

		if (aLen != bLen)
			throw new IllegalArgumentException("cannot multiply the transpose of a vector of length " +aLen +
											   " by a vector of length " + bLen);

		float scalarProduct = 0.0f;
		for (int i = 0; i < aLen; i++)
			scalarProduct = scalarProduct + a[i] * b[i];

		return scalarProduct;
	} // dot()


	/**
	 * Multiply a matrix by a vector.
	 * @param matrix the matrix.
	 * @param vector the vector.
	 * @return the result.
	 * @throws IllegalArgumentException if the matrices are incompatibly sized.
	 */
	public static float[]
	multiply(float[][] matrix,
			 float[] vector)
		throws IllegalArgumentException
	{
		int matRows = matrix.length;
		int matCols = matrix[0].length;
		int vecLen = vector.length;

		if (matCols != vecLen)
			throw new IllegalArgumentException("cannot multiply a " + matRows + "x" + matCols + " matrix by a " +
											   "vector of length " + vecLen);
		float[] result = new float[matRows];
		for (int i = 0; i < matRows; i++) {
			for (int j = 0; j < matCols; j++) {
				result[i] = result[i] + matrix[i][j] * vector[j];
			}
		}

		return result;
	}

	/**
	 * Multiply a matrix by a matrix.
	 * @param a the first matrix.
	 * @param b the second matrix.
	 * @return the result.
	 * @throws IllegalArgumentException if the matrices are incompatibly sized for multiplication.
	 */
	public static float[][]
	multiply(float[][] a,
		float[][] b)
		throws IllegalArgumentException
	{
		int aRows = a.length;
		int aCols = a[0].length;
		int bRows = b.length;
		int bCols = b[0].length;
		
		if (aCols != bRows)
			throw new IllegalArgumentException("cannot multiply a " + aRows + "x" + aCols +
											   " matrix by a " + bRows + "x" + bCols + " matrix");

		// The result is a new array, and the inputs are left unchanged.
		float[][] result = new float[aRows][bCols];
		for (int i = 0; i < aRows; i++)
			for (int j = 0; j < bCols; j++)
				for (int k = 0; k < aCols; k++)
					result[i][j] = result[i][j] + a[i][k] * b[k][j];

		return result;
	} // multiply()
	
	/**
	 * Multiply a matrix by a vector.
	 * @param matrix the matrix.
	 * @param vector the vector.
	 * @return the result.
	 * @throws IllegalArgumentException if the matrices are incompatibly sized.
	 */
	public static double[]
	multiply(double[][] matrix,
			 double[] vector)
		throws IllegalArgumentException
	{
		int matRows = matrix.length;
		int matCols = matrix[0].length;
		int vecLen = vector.length;

		if (matCols != vecLen)
			throw new IllegalArgumentException("cannot multiply a " + matRows + "x" + matCols + " matrix by a " +
											   "vector of length " + vecLen);
		double[] result = new double[matRows];
		for (int i = 0; i < matRows; i++) {
			for (int j = 0; j < matCols; j++) {
				result[i] = result[i] + matrix[i][j] * vector[j];
			}
		}

		return result;
	}

	/**
	 * Multiply a matrix by a matrix.
	 * @param a the first matrix.
	 * @param b the second matrix.
	 * @return the result.
	 * @throws IllegalArgumentException if the matrices are incompatibly sized for multiplication.
	 */
	public static double[][]
	multiply(double[][] a,
		double[][] b)
		throws IllegalArgumentException
	{
		int aRows = a.length;
		int aCols = a[0].length;
		int bRows = b.length;
		int bCols = b[0].length;
		
		if (aCols != bRows)
			throw new IllegalArgumentException("cannot multiply a " + aRows + "x" + aCols +
											   " matrix by a " + bRows + "x" + bCols + " matrix");

		double[][] result = new double[aRows][bCols];
		for (int i = 0; i < aRows; i++)
			for (int j = 0; j < bCols; j++)
				for (int k = 0; k < aCols; k++)
					result[i][j] = result[i][j] + a[i][k] * b[k][j];

		return result;
	} // multiply()
	

	/**
	 * Perform an in-place inversion of a 2x2 matrix.
	 * @param m the 2x2 matrix to be inverted. This will be overwritten.
	 * @return the determinant.
	 * @throws IllegalArgumentException if m is not 2x2.
	 * @throws FitException if m is singular.
	 */
	public static double
	invert2x2(float[][] m)
		throws IllegalArgumentException,
			FitException
	{
		if (m.length != 2)
			throw new IllegalArgumentException("matrix for inversion is not 2x2");
		if (m[0].length != 2)
			throw new IllegalArgumentException("matrix for inversion is not 2x2");
		
		// calculate the determinant
		double det = m[0][0] * m[1][1] - m[0][1] * m[1][0];
		if (det == 0.0)
			throw new FitException("singular matrix");
		
		// The old m[0][0] is saved because m[1][1] needs it after the overwrite. For [[4, 7], [2,
		// 6]], det = 10 and the result is [[0.6, -0.7], [-0.2, 0.4]].
		float a = m[0][0];
		m[0][0] = (float)(m[1][1] / det);
		m[1][1] = (float)(a / det);
		m[1][0] = (float)(m[1][0] / (-det));
		m[0][1] = (float)(m[0][1] / (-det));
		
		return det;
		
	} // invert2x2()
	
	/**
	 * Perform an in-place inversion of a 2x2 matrix.
	 * @param m the 2x2 matrix to be inverted. This will be overwritten.
	 * @return the determinant.
	 * @throws IllegalArgumentException if m is not 2x2.
	 * @throws FitException if m is singular.
	 */
	public static double
	invert2x2(double[][] m)
		throws IllegalArgumentException,
			FitException
	{
		if (m.length != 2)
			throw new IllegalArgumentException("matrix for inversion is not 2x2");
		if (m[0].length != 2)
			throw new IllegalArgumentException("matrix for inversion is not 2x2");
		
		// calculate the determinant
		double det = m[0][0] * m[1][1] - m[0][1] * m[1][0];
		if (det == 0.0)
			throw new FitException("singular matrix");
		
		// Same order as the float version: the old m[0][0] is saved before it is overwritten.
		double a = m[0][0];
		m[0][0] = m[1][1] / det;
		m[1][1] = a / det;
		m[1][0] /= (-det);
		m[0][1] /= (-det);
		
		return det;
		
	} // invert2x2()
	
	/**
	 * Perform an in-place inversion of a 3x3 matrix.
	 * @param matrix the 3x3 matrix of floats to be inverted.
	 *               This matrix will be overwritten.
	 * @return the determinant.
	 * @throws FitException if the the input matrix is singular.
	 */
	public static double
	invert3x3(float[][] matrix)
		throws FitException
	{
		// The matrix is of the form:
		//
		// [ m00 m01 m02]
		// [ m10 m11 m12]
		// [ m20 m21 m22]
		//

		double m00 = matrix[0][0];
		// All nine entries are read first, because each result needs up to four of the original
		// values.
		double m01 = matrix[0][1];
		double m02 = matrix[0][2];
		double m10 = matrix[1][0];
		double m11 = matrix[1][1];
		double m12 = matrix[1][2];
		double m20 = matrix[2][0];
		double m21 = matrix[2][1];
		double m22 = matrix[2][2];

		// calculate the determinant
		double det = (m00 * m11 * m22) - (m00 * m21 * m12) -
					 (m10 * m01 * m22) + (m10 * m21 * m02) +
					 (m20 * m01 * m12) - (m20 * m11 * m02);

		if (det == 0.0) {
			throw new FitException("singular matrix " + formatMatrix(matrix));
		}

		// calculate elements of transpose of the cofactor matrix
		matrix[0][0] = (float)((m11 * m22 - m21 * m12) / det);
		matrix[0][1] = (float)((-m01 * m22 + m21 * m02) / det);
		matrix[0][2] = (float)((m01 * m12 - m11 * m02) / det);

		matrix[1][0] = (float)((-m10 * m22 + m20 * m12) / det);
		matrix[1][1] = (float)((m00 * m22 - m20 * m02) / det);
		matrix[1][2] = (float)((-m00 * m12 + m10 * m02) / det);

		matrix[2][0] = (float)((m10 * m21 - m20 * m11) / det);
		matrix[2][1] = (float)((-m00 * m21 + m20 * m01) / det);
		matrix[2][2] = (float)((m00 * m11 - m10 * m01) / det);

		return det;
	} // invert3x3()

	/**
	 * Find the determinant of a matrix.
	 * The matrix is put into upper triangular form, and the determinant is the product
	 * of the values on the diagonal, with the sign changed for each row swap.
	 * Warning:  The input matrix passed in to this method will
	 *           be transformed into an upper triangular matrix!!
	 * @param a the input matrix.
	 * @return the determinant of the input matrix.
	 * @throws FitException if the matrix is non-square.
	 */
	public static float
	determinant(float[][] a)
		throws FitException
	{
		float startSum = 0.0f;
		float endSum = 0.0f;

		int rows = a.length;
		
		if (a[0].length != rows)
			throw new FitException("non-square matrix");
		
		int count = 1;
		// prod holds the sign: each row swap negates it, and it becomes 0 when no later row gives
		// a nonzero pivot.
		int prod = 1;
		for (int i = 0; i < rows - 1; i++) {
			for (int j = i + 1; j < rows; j++) {
				int swapOffset = 1;
				// swap in later rows while the pivot element is zero
				while (a[i][i] == 0.0f) {
				    if ((i + swapOffset) >= rows) {
					    prod = 0;
					    break;		    
				    }
				    for (int loop = 0; loop < rows; loop++) {
					    float temp = a[i][loop];
					    a[i][loop] = a[i + swapOffset][loop];
					    a[i + swapOffset][loop] = temp;			
					}
				    swapOffset++;
				    prod = -1 * prod;
				}
	            if (a[i][i] != 0.0f) {
					float factor = -1.0f * a[j][i] / a[i][i];
					for (int k = i; k < rows; k++) {
						a[j][k] = factor * a[i][k] + a[j][k];					
					}
				}
			}
		}
		float det = 1.0f;
	    for (int i = 0; i < rows; i++) {
			det *= a[i][i];
		}
	    return det * prod;
	} // determinant()

	/**
	 * Static method to calculate infinity norm of an input matrix.
	 * @param a the input matrix.
	 * @return the norm.
	 */
	static float
	infinityNorm(float[][] a)
	{
		// Largest absolute row sum; for [[1, -2], [3, 4]] it is max(3, 7) = 7.
		float norm = 0.0f;
		int aRows = a.length;
		int aCols = a[0].length;

		float normTest = 0.0f;

		for (int i = 0; i < aRows; i++)
		{
			normTest = 0.0f;
			for (int j = 0; j < aCols; j++)
			{
				normTest += Math.abs(a[i][j]);
			}
			if (normTest > norm)
			{
				norm = normTest;
			}
		}
		return norm;
	} // infinityNorm()

	/**
	 * Static method to calculate 1-norm of an input matrix.
	 * @param a the input matrix.
	 * @return the norm.
	 */
	static float
	oneNorm(float[][] a)
	{
		// Largest absolute column sum; for [[1, -2], [3, 4]] it is max(4, 6) = 6.
		float norm = 0.0f;
		int aRows = a.length;
		int aCols = a[0].length;

		float normTest = 0.0f;

		for (int i = 0; i < aCols; i++)
		{
			normTest = 0.0f;
			for (int j = 0; j < aRows; j++)
			{
				normTest += Math.abs(a[j][i]);
			}
			if (normTest > norm)
			{
				norm = normTest;
			}
		}
		return norm;
	} // oneNorm()


	/**
	 * Inverts a square matrix, leaving the input unchanged.
	 * @param m the matrix.
	 * @return a new matrix holding the inverse.
	 * @throws InvalidArgumentException if the matrix is non-square or singular.
	 */
	public static float[][]
	invert(float[][] m)
		throws InvalidArgumentException
	{
		float[][] inverse = new float[m.length][];
		for (int i = 0; i < m.length; i++)
			inverse[i] = m[i].clone();
		try {
			// gaussJordan leaves the inverse in its first argument
			MatrixSolver.gaussJordan(inverse, new float[m.length][1]);
		}
		catch (FitException e) {
			throw new InvalidArgumentException("cannot invert matrix " + formatMatrix(m) + ": " + e.getMessage());
		}
		return inverse;
	} // invert()

	/**
	 * Utility method to make a vector into a printable string, with values separated by commas.
	 */
	public static String
	formatVector(float[] v)
	{
		// An empty vector gives "[]".
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < v.length; i++) {
			sb.append(Float.toString(v[i]));
			if (i != v.length - 1)
				sb.append(",");
		}
		sb.append("]");
		return sb.toString();
	}


	/**
	 * Utility method to make a matrix into a printable string, with values separated by commas.
	 */
	public static String
	formatMatrix(float[][] m)
	{
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < m.length; i++) {
			// Rows follow each other with no separator, as in [[1.0,2.0][3.0,4.0]].
			sb.append("[");
			for (int j = 0; j < m[0].length; j++) {
				sb.append(Float.toString(m[i][j]));
				if (j != m[0].length - 1)
					sb.append(",");
			}
			sb.append("]");
		}
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Test the Singular Value Decomposition, the jacobi algorithm and 2x2 inversion.
	 * @param args unused.
	 */
	public static void
	main(String[] args)
	{
		System.out.println("Testing MatrixUtils.SVDecomp:");
		int rows = 640;
		int cols = 38;
		float[][] a = new float[rows][cols];
		// aCopy is kept because svdDecompose overwrites a with U.
		float[][] aCopy= new float[rows][cols];
		float[] w = new float[cols];
		float[][] v = new float[cols][cols];
		for (int i = 0; i < rows; i++)
			for (int j = 0; j < cols; j++) {
				a[i][j] = (float)(Math.random() - 0.5);
				aCopy[i][j] = a[i][j];
			}
		try {
			svdDecompose(a, w, v);
			// check that v is orthonormal.
			float[][] vT = MatrixSolver.transpose(v);
			float[][] vTv = MatrixSolver.multiply(vT, v);
			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < cols; j++) {
					if (i == j) {
						if (Math.abs(vTv[i][j] - 1.0) > 0.00001) {
							System.out.println("FAILED: vTv[" + i + "][" + j + "] = " + vTv[i][j]);
							System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
						}
					}
					else if (Math.abs(vTv[i][j]) > 0.00001) {
						System.out.println("FAILED: vTv[" + i + "][" + j + "] = " + vTv[i][j]);
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
				}
			}
			// check that u (held in a) is column orthonormal
			float[][] uTu = MatrixSolver.multiply(MatrixSolver.transpose(a), a);
			for (int i = 0; i < cols; i++) {
				for (int j = 0; j < cols; j++) {
					if (i == j) {
						if (Math.abs(uTu[i][j] - 1.0) > 0.00001) {
							System.out.println("FAILED: uTu[" + i + "][" + j + "] = " + uTu[i][j]);
							System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
						}
					}
					else if (Math.abs(uTu[i][j]) > 0.00001) {
						System.out.println("FAILED: uTu[" + i + "][" + j + "] = " + uTu[i][j]);
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
				}
			}
			// transform w to a diagonal matrix
			float[][] wMatrix = new float[cols][cols];
			for (int i = 0; i < cols; i++) {
				wMatrix[i][i] = w[i];
			}
			// check that the decomposition works: a = U.w.V^T
			float[][] newA = MatrixSolver.multiply(a, MatrixSolver.multiply(wMatrix, vT));
			// check results
			for (int i = 0; i < rows; i++) {
				for (int j = 0; j < cols; j++) {
					if (Math.abs(newA[i][j] - aCopy[i][j]) > 0.00001) {
						System.out.println("FAILED: u.w.vT[" + i + "][" + j + "] = " + newA[i][j] +
										   "; a[" + i + "][" + j + "] = " + aCopy[i][j]);
						System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
					}
				}
			}
		}
		catch (java.lang.IllegalArgumentException e) {
			System.err.println("FAILED: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		catch (MaxIterationsException e) {
			System.err.println("FAILED: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		System.out.println("PASSED");
		
		// run a random test jacobi algorithms, and compare results
		System.out.print("Testing MatrixUtils.jacobi ");
		Twiddler twiddler = new Twiddler();
		for (int i = 1; i < 100; i++) {
			twiddler.twiddle();
			// generate a random i x i symmetric matrix
			double[][] k = new double[i][i];
			// kRef is needed because jacobiEigen destroys the off-diagonal of k.
			double[][] kRef = new double[i][i]; // unmodified copy
			for (int j = 0; j < i; j++)
				for (int l = j; l < i; l++) {
					k[j][l] = (float)(2.0 * Math.random() - 1.0);
					k[l][j] = k[j][l];
					kRef[j][l] = k[j][l];
					kRef[l][j] = k[l][j];
				}
			double[] eigValues = new double[i];
			double[][] eigVectors = new double[i][i];
			try {
				jacobiEigen(k, eigValues, eigVectors);
				// test against reference
				for (int j = 0; j < i; j++) {
					double[] rVec = new double[i];
					for (int l = 0; l < i; l++)
						rVec[l] = eigVectors[l][j];
					// Checks K.v = lambda.v for each eigenpair, using column j of eigVectors.
					double[] tVec = multiply(kRef, rVec);
					for (int l = 0; l < i; l++)
						if (Math.abs(tVec[l] - eigValues[j] * rVec[l]) > 0.00001) {
							System.err.println("FAILED: " + tVec[l] + " != " + eigValues[j] * rVec[l]);
							System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
						}
				}
			}
			catch (FitException e) {
				System.err.println("FAILED: NumericalException " + e.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
			catch (MaxIterationsException e) {
				System.err.println("FAILED: ConvergenceException " + e.getMessage());
				System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
			}
		}
		twiddler.done();
		System.out.println("PASSED");
		
		System.out.println("Testing MatrixUtils.invert2x2:");
		float[][] k2 = new float[][] { {(float)Math.random(), (float)Math.random()},
									   {(float)Math.random(), (float)Math.random()} };
		float[][] kRef2 = new float[][] { {k2[0][0], k2[0][1]},
									   {k2[1][0], k2[1][1]} };
		double det = 0.0;
		try {
			det = invert2x2(k2);
		} 
		catch (FitException e) {
			System.err.println("FAILED: " + e.getMessage());
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		
		float[][] ident = multiply(kRef2, k2);
		// The tolerance scales as 1e-6 / |det|, so a near-singular random draw is allowed a larger
		// error.
		if ((Math.abs(ident[0][0] - 1.0f) > Math.abs(0.000001 / det)) ||
			(Math.abs(ident[1][1] - 1.0f) > Math.abs(0.000001 / det)) ||
			(Math.abs(ident[0][1]) > Math.abs(0.000001 / det)) ||
			(Math.abs(ident[1][0]) > Math.abs(0.000001 / det))
			) {
			System.err.println("FAILED: inversion failed: identity matrix = [[" +
							   ident[0][0] + "," + ident[0][1] +
							   "][" +
							   ident[1][0] + "," + ident[1][1] +
							   "]]"
							   );
			System.exit(ExitCode.UNIT_TEST_FAIL.getCode());
		}
		System.out.println("PASSED");
		
	} // main()


}

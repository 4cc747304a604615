package com.velsavia.apps.diffusion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velsavia.util.InvalidArgumentException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

/**
 * The rules the diffusion fit rests on: the anisotropy of a tensor, no fit from fewer than seven
 * positive signals, and the errors of a gradient file.
 */
class TensorRulesTest
{
	/** Six non-collinear directions and a b = 0 reference. */
	private static final float[][] DIRECTIONS = {{0, 0, 0}, {1, 0, 0}, {0, 1, 0}, {0, 0, 1},
		{0.7071f, 0.7071f, 0}, {0.7071f, 0, 0.7071f}, {0, 0.7071f, 0.7071f}, {0.577f, 0.577f, 0.577f}};

	/** The signals of a tensor with eigenvalues l1 along y and l2 across it, M0 1000, b 1000. */
	private static float[] signals(float[][] b, float l1, float l2)
	{
		float[] s = new float[b.length];
		for (int i = 0; i < b.length; i++)
			s[i] = (float) (1000.0 * Math.exp(-(l2 * (b[i][0] + b[i][3] + b[i][5]) + (l1 - l2) * b[i][3])));
		return s;
	}

	@Test
	void anisotropyOfIsotropicAndLinearTensors()
	{
		Tensor isotropic = new Tensor(0.7e-3f, 0, 0, 0.7e-3f, 0, 0.7e-3f);
		assertEquals(0.0f, isotropic.getFA(), 1e-6f);
		assertEquals(0.0f, isotropic.getRA(), 1e-6f);
		// The trace is the sum of the diagonal, 3 * 0.7e-3.
		assertEquals(2.1e-3f, isotropic.getTrace(), 1e-9f);
		// eigenvalues 1.7, 0.3, 0.3 (x 1e-3): FA = sqrt(1.5 * 1.30667 / 3.07) = 0.79902
		Tensor prolate = new Tensor(1.7e-3f, 0, 0, 0.3e-3f, 0, 0.3e-3f);
		assertEquals(0.79902f, prolate.getFA(), 1e-4f);
		// RA = sqrt(1.30667 / 3) / 0.76667 = 0.86082, using the same squared deviations about the
		// mean.
		assertEquals(0.86082f, prolate.getRA(), 1e-4f);
		// a zero tensor (no signal) has no anisotropy
		assertEquals(0.0f, new Tensor(0, 0, 0, 0, 0, 0).getFA(), 0.0f);
	}

	@Test
	void fewerThanSevenPositiveSignalsGiveNoFit() throws Exception
	{
		// Eight rows, the b = 0 reference included. Zeroing two signals leaves six positive ones.
		float[][] b = new GradientSpec(DIRECTIONS, null, 1000f).getBMatrices();
		float[] few = signals(b, 1.7e-3f, 0.3e-3f);
		few[3] = 0.0f;
		few[4] = 0.0f;
		// The absence of a fit shows as a zero trace.
		assertEquals(0.0f, new Tensor(Tensor.linearBasis(b), few).getTrace(), 0.0f);
	}

	@Test
	void gradientFileErrors() throws Exception
	{
		// gradient vectors without a b-value give no b-matrices
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GradientSpec(DIRECTIONS, null, null).writeXml(out);
		// ISO-8859-1 is used both ways so the bytes survive the round trip one to one.
		String xml = out.toString(StandardCharsets.ISO_8859_1);
		GradientSpec noB = new GradientSpec(new ByteArrayInputStream(xml.getBytes(StandardCharsets.ISO_8859_1)));
		assertEquals(8, noB.getGradVectors().length);
		// The lack of b-matrices shows only when they are asked for, not on loading.
		assertThrows(IOException.class, noB::getBMatrices);
		// a component that is not a number
		String bad = xml.replaceFirst("Gx=\"[^\"]*\"", "Gx=\"one\"");
		assertThrows(IOException.class, () -> new GradientSpec(new ByteArrayInputStream(bad.getBytes(StandardCharsets.ISO_8859_1))));
		// not XML at all
		assertThrows(IOException.class, () -> new GradientSpec(new ByteArrayInputStream("1 0 0\n".getBytes(StandardCharsets.ISO_8859_1))));
		// vectors and b-matrices of different counts
		assertThrows(InvalidArgumentException.class, () -> new GradientSpec(DIRECTIONS, new float[3][6], 1000f));
	}
}

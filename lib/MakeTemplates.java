import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Writes lib/mslesion-templates.jar, the MS lesion finder's templates in their plainest working
 * form, with the project's own UNC writer: "PD", a head phantom (brain 800 in an ellipsoid,
 * scalp 300 around it); "Prob", a uniform lesion prior (16384, a probability of one half) in the
 * brain; "Correl", a uniform correlation length of 100 mm in the head (floats). All are 48 x 48 x
 * 24 voxels of 4 x 4 x 6 mm. Run after building:
 * <pre>java -cp target/classes lib/MakeTemplates.java lib/mslesion-templates.jar</pre>
 */
public class MakeTemplates
{
	/**
	 * Makes one template.
	 *
	 * @param kind 0 for PD, 1 for Prob, 2 for Correl.
	 * @return the image.
	 * @throws Exception if the image cannot be made.
	 */
	static UNCImage image(final int kind) throws Exception
	{
		// The dimensions go to UNCImage slowest first, as {nz, ny, nx}; Correl needs REAL pixels
		// because its values are floats, while PD and Prob fit in shorts.
		final int nx = 48, ny = 48, nz = 24;
		UNCImage image = new UNCImage(kind == 2 ? UNCPixFormat.REAL : UNCPixFormat.GREY, 3, new int[] {nz, ny, nx});
		for (int z = 0; z < nz; z++)
		{
			short[] s = new short[nx * ny];
			float[] f = new float[nx * ny];
			for (int y = 0; y < ny; y++)
				for (int x = 0; x < nx; x++)
				{
					// Each voxel is scaled into a unit ellipsoid centred on the grid, with 23.5 =
					// (48 - 1) / 2 and 11.5 = (24 - 1) / 2. The semi-axes are 18, 21 and 10
					// voxels, which is 72, 84 and 60 mm.
					double ex = (x - 23.5) / 18.0, ey = (y - 23.5) / 21.0, ez = (z - 11.5) / 10.0;
					double r = Math.sqrt(ex * ex + ey * ey + ez * ez);
					boolean brain = r <= 0.85, head = r <= 1.0;
					if (kind == 0)
						s[y * nx + x] = (short)(brain ? 800 : head ? 300 : 0);
					else if (kind == 1)
						s[y * nx + x] = (short)(brain ? 16384 : 0);
					else
						f[y * nx + x] = head ? 100.0f : 0.0f;
				}
			// Only the array that matches the pixel format is filled and stored; the other one
			// stays all zero.
			image.putSlice(kind == 2 ? f : s, z);
		}
		image.setPixelXSize(4.0f);
		image.setPixelYSize(4.0f);
		image.setPixelZSize(6.0f);
		return image;
	}

	/**
	 * Writes the jar.
	 *
	 * @param args the path of the jar.
	 * @throws Exception if it cannot be written.
	 */
	public static void main(final String[] args) throws Exception
	{
		String[] names = {"PD", "Prob", "Correl"};
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(args[0])))
		{
			// Each entry name must sit at the index that image(k) reads: PD 0, Prob 1, Correl 2.
			for (int k = 0; k < names.length; k++)
			{
				jar.putNextEntry(new JarEntry(names[k]));
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(bytes);
				image(k).write(dos);
				// Flushed before toByteArray so no byte the writer holds back is left out of the
				// entry.
				dos.flush();
				jar.write(bytes.toByteArray());
				jar.closeEntry();
			}
		}
	}
}

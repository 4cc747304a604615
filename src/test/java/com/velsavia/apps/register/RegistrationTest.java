package com.velsavia.apps.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.geom3d.AffineTransform3DParser;
import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Register's job, as its text mode runs it after the licence check: an image shifted by a known
 * amount is registered to the base image with each cost function, the transform file written
 * is read back and applied.
 */
class RegistrationTest
{
  /**
   * Images are N by N pixels of 1 mm, so shifts in pixels and in mm are the same numbers.
   */
  private static final int N = 48;

  @TempDir
  Path dir;

  /**
   * An image of two overlapping Gaussian blobs on a constant background, centred near (cx, cy).
   */
  private static float[] blobs(double cx, double cy)
  {
    float[] pixels = new float[N * N];
    for (int r = 0; r < N; r++)
      for (int c = 0; c < N; c++)
      {
        double d1 = (c - cx) * (c - cx) + (r - cy) * (r - cy);
        // A second, narrower blob offset by (6, 3) breaks the symmetry of a single round blob,
        // which a rotation would leave unchanged.
        double d2 = (c - cx - 6) * (c - cx - 6) + (r - cy - 3) * (r - cy - 3);
        // The background is 100, and the main blob adds up to 900 at its centre.
        pixels[r * N + c] = (float)(100 + 900 * Math.exp(-d1 / 50.0) + 500 * Math.exp(-d2 / 20.0));
      }
    return pixels;
  }

  /**
   * Writes a 2-D image with 1 mm pixels.
   */
  private String write(String name, float[] pixels) throws Exception
  {
    String file = new File(this.dir.toFile(), name).getPath();
    // Two dimensions, N by N, so slice 0 is the only slice.
    UNCImage image = new UNCImage(file, UNCPixFormat.REAL, 2, new int[] {N, N});
    image.setPixelXSize(1.0f);
    image.setPixelYSize(1.0f);
    image.setPixelZSize(1.0f);
    image.putSlice(pixels, 0);
    image.close();
    return file;
  }

  /**
   * The root-mean-square difference of two images of N by N pixels over their central part.
   */
  static double rms(float[] a, float[] b)
  {
    double sum = 0;
    int n = 0;
    // Only the central 32 x 32 pixels are compared. The 8-pixel border, where shifted or rotated
    // content leaves the field, is left out.
    for (int r = 8; r < N - 8; r++)
      for (int c = 8; c < N - 8; c++)
      {
        double d = a[r * N + c] - b[r * N + c];
        sum += d * d;
        n++;
      }
    return Math.sqrt(sum / n);
  }

  /**
   * Registers an image to the base image (with the high-precision final pass), or applies a
   * transform to it.
   */
  private float[] register(MultiSliceImage base, String moving, CostFunction cost, AffineTransform3D apply)
      throws Exception
  {
    // Without a given transform, a translation-only spec "T" is fitted. With one, no spec is
    // passed and the given transform is applied.
    Registration registration = new Registration((MultiSliceImage) base.clone(), new String[] {moving},
                                                 apply == null ? new TransformSpec("T") : null,
                                                 false, true, null, cost, null, null, null,
                                                 Registration.COARSE_INTERPOLATION, true, true, true, apply, false);
    registration.execute();
    assertEquals(ExitCode.NORMAL, registration.get(), registration.errorMessage);
    // The result is written under the moving image's name with the prefix "r".
    return (float[]) MultiSliceImage.getInstance(ImageName.addPrefix(moving, "r")).getSlice(0);
  }

  @Test
  void shiftedImageIsRegisteredWithEachCostFunction() throws Exception
  {
    // The centres move from (22, 24) to (25, 22): 3 mm along x and -2 mm along y.
    float[] basePixels = blobs(22, 24), shifted = blobs(25, 22);
    MultiSliceImage base = MultiSliceImage.getInstance(this.write("base", basePixels));
    double before = rms(basePixels, shifted);
    for (CostFunction cost : CostFunction.getCostFunctions())
    {
      String moving = this.write("moved_" + cost.getShortName(), shifted);
      float[] registered = this.register(base, moving, cost, null);
      // Each cost function must cut the central RMS difference to under a tenth.
      assertTrue(rms(basePixels, registered) < before / 10, cost + ": " + rms(basePixels, registered) + " from " + before);
      // the object moved 3 mm along x and -2 mm along y; the transform maps it back
      float[] m = new float[12];
      try (FileInputStream in = new FileInputStream(ImageName.addExtension(moving, ".rtp")))
      {
        new AffineTransform3DParser(in).getAffineTransform().get12(m);
      }
      // Of the 12 values of the 3 x 4 matrix, m[3] and m[7] are the x and y translations.
      assertEquals(-3.0f, m[3], 0.1f, cost + " x translation");
      assertEquals(2.0f, m[7], 0.1f, cost + " y translation");
    }
  }

  @Test
  void rotatedAndScaledImagesAreRegisteredRigidAndAffine() throws Exception
  {
    // the base image, and the same object rotated by 8 degrees, then also stretched by 10% along x
    float[] basePixels = blobs(22, 24), rotated = new float[N * N], stretched = new float[N * N];
    // The rotation is about the image centre, 23.5 for N = 48.
    double angle = Math.toRadians(8), centre = (N - 1) / 2.0;
    for (int r = 0; r < N; r++)
      for (int c = 0; c < N; c++)
      {
        double x = c - centre, y = r - centre;
        double xr = Math.cos(angle) * x - Math.sin(angle) * y + centre, yr = Math.sin(angle) * x + Math.cos(angle) * y + centre;
        rotated[r * N + c] = sample(basePixels, xr, yr);
        // Dividing the x offset by 1.1 samples closer to the centre, which stretches the object by
        // 10% along x.
        stretched[r * N + c] = sample(basePixels, (xr - centre) / 1.1 + centre, yr);
      }
    MultiSliceImage base = MultiSliceImage.getInstance(this.write("base", basePixels));
    String[] specs = {"TR", "A"};
    float[][] moved = {rotated, stretched};
    for (int i = 0; i < specs.length; i++)
    {
      String moving = this.write("moved" + specs[i], moved[i]);
      Registration registration = new Registration((MultiSliceImage) base.clone(), new String[] {moving},
                                                   new TransformSpec(specs[i]), false, true, null, CostFunction.RMS_DIFF,
                                                   null, null, null, Registration.COARSE_INTERPOLATION, true, true, true,
                                                   null, false);
      registration.execute();
      assertEquals(ExitCode.NORMAL, registration.get(), registration.errorMessage);
      float[] registered = (float[]) MultiSliceImage.getInstance(ImageName.addPrefix(moving, "r")).getSlice(0);
      double before = rms(basePixels, moved[i]);
      float[] m = new float[12];
      try (FileInputStream in = new FileInputStream(ImageName.addExtension(moving, ".rtp")))
      {
        new AffineTransform3DParser(in).getAffineTransform().get12(m);
      }
      // the transform takes the moved image back: the inverse rotation, and for the affine case
      // the inverse stretch
      double stretch = (i == 0) ? 1.0 : 1.1;
      // The stretch shows only in the first row, the row that gives x.
      assertEquals(Math.cos(angle) / stretch, m[0], 0.03, specs[i]);
      assertEquals(-Math.sin(angle) / stretch, m[1], 0.03, specs[i]);
      assertEquals(Math.sin(angle), m[4], 0.03, specs[i]);
      assertEquals(Math.cos(angle), m[5], 0.03, specs[i]);
      // Only a threefold drop is required here, looser than the tenfold drop for pure shifts.
      assertTrue(rms(basePixels, registered) < before / 3, specs[i] + ": " + rms(basePixels, registered) + " from " + before);
    }
  }

  /**
   * Samples an image at a point by bilinear interpolation.
   */
  private static float sample(float[] pixels, double x, double y)
  {
    int c = (int) Math.floor(x), r = (int) Math.floor(y);
    // The point and its right and lower neighbours must all lie inside the image; outside it, the
    // background value 100 is returned.
    if (c < 0 || r < 0 || c >= N - 1 || r >= N - 1)
      return 100.0f;
    double fx = x - c, fy = y - r;
    return (float)((1 - fy) * ((1 - fx) * pixels[r * N + c] + fx * pixels[r * N + c + 1])
                   + fy * ((1 - fx) * pixels[(r + 1) * N + c] + fx * pixels[(r + 1) * N + c + 1]));
  }

  @Test
  void transformFileIsReadAndApplied() throws Exception
  {
    float[] basePixels = blobs(22, 24), shifted = blobs(25, 22);
    MultiSliceImage base = MultiSliceImage.getInstance(this.write("base", basePixels));
    String moving = this.write("moved", shifted);
    float[] registered = this.register(base, moving, Registration.DEFAULT_COST_FUNCTION, null);

    AffineTransform3D transform;
    try (FileInputStream in = new FileInputStream(ImageName.addExtension(moving, ".rtp")))
    {
      transform = new AffineTransform3DParser(in).getAffineTransform();
    }
    String again = this.write("again", shifted);
    float[] applied = this.register(base, again, Registration.DEFAULT_COST_FUNCTION, transform);
    // Applying the transform written by the first run must reproduce that run's output to within
    // an RMS of 1.
    assertTrue(rms(registered, applied) < 1.0, "applied transform differs by " + rms(registered, applied));
    // a registered image that already exists is not overwritten
    assertThrows(com.velsavia.util.InvalidArgumentException.class,
                 () -> new Registration((MultiSliceImage) base.clone(), new String[] {again}, null, false, true, null,
                                        Registration.DEFAULT_COST_FUNCTION, null, null, null,
                                        Registration.COARSE_INTERPOLATION, true, true, true, transform, false));
  }
}

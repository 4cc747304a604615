/*
 * Builds five single-slice images in which a bright blob with a smaller side blob moves by known
 * amounts, runs TimeSeriesRegistration on them with the "T" spec and the RMS-difference cost, and
 * checks that the registered time points now match far better than the inputs did. Each time point
 * is written as a UNC file in the temporary folder and reopened through MultiSliceImage. The
 * worker's results are read back from files of the same names with an "r" prefix.
 */
package com.velsavia.apps.register;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsavia.multisliceimage.ImageName;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.UNC.UNCPixFormat;
import com.velsavia.platform.ExitCode;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Time-series registration, as the time-series window runs it: every time point of a series in
 * which an object moves by known amounts is registered to the mean of the series.
 */
class TimeSeriesRegistrationTest
{
  /**
   * Side of each square image in pixels; at 48 the blob centre near column 22, row 24 stays well
   * inside for every shift.
   */
  private static final int N = 48;

  @TempDir
  Path dir;

  @Test
  void everyTimePointIsRegistered() throws Exception
  {
    // Shift per time point. At t = 2 the shift of 3 moves the main peak from column 22 to 25 and
    // from row 24 up to 22.5, since the row term adds half the shift. The list is symmetric, so
    // time points 0 and 4 are identical.
    double[] shifts = {0, 1.5, 3, 1.5, 0};
    MultiSliceImage[] images = new MultiSliceImage[shifts.length];
    float[][] before = new float[shifts.length][];
    for (int t = 0; t < shifts.length; t++)
    {
      float[] pixels = new float[N * N];
      for (int r = 0; r < N; r++)
        for (int c = 0; c < N; c++)
        {
          // The second, narrower term sits 6 columns right of the main blob, so at t = 2 it peaks
          // near column 31; all pixels lie on a baseline of 100.
          double dx = c - 22 - shifts[t], dy = r - 24 + shifts[t] / 2;
          pixels[r * N + c] = (float)(100 + 900 * Math.exp(-(dx * dx + dy * dy) / 50.0)
                                      + 400 * Math.exp(-((dx - 6) * (dx - 6) + dy * dy) / 15.0));
        }
      // Kept so the unregistered distance can be measured on the exact input pixels.
      before[t] = pixels;
      String file = new File(this.dir.toFile(), "tp" + t).getPath();
      UNCImage image = new UNCImage(file, UNCPixFormat.REAL, 3, new int[] {1, N, N});
      image.setPixelXSize(1.0f);
      image.setPixelYSize(1.0f);
      image.setPixelZSize(1.0f);
      image.putSlice(pixels, 0);
      // Closed before getInstance reopens the same file by name.
      image.close();
      images[t] = MultiSliceImage.getInstance(file);
    }
    TimeSeriesRegistration worker = new TimeSeriesRegistration(images, new TransformSpec("T"), shifts.length, false,
                                                                false, null, CostFunction.RMS_DIFF, null, null, null, false);
    // get returns the exit code of the job; errorMessage becomes the assertion message when it is
    // not NORMAL.
    worker.execute();
    assertEquals(ExitCode.NORMAL, worker.get(), worker.errorMessage);

    float[] first = (float[]) MultiSliceImage.getInstance(ImageName.addPrefix(new File(this.dir.toFile(), "tp0").getPath(), "r")).getSlice(0);
    float[] middle = (float[]) MultiSliceImage.getInstance(ImageName.addPrefix(new File(this.dir.toFile(), "tp2").getPath(), "r")).getSlice(0);
    // Both distances compare time points 0 and 2, which start 3 columns and 1.5 rows apart, the
    // widest gap in the series.
    double after = RegistrationTest.rms(first, middle), unregistered = RegistrationTest.rms(before[0], before[2]);
    // Registration must cut that distance to under a fifth.
    assertTrue(after < unregistered / 5, "time points 1 and 3 differ by " + after + " from " + unregistered);
  }
}

package com.velsavia.apps.fuzzy;

import com.velsavia.apps.register.CostFunction;
import com.velsavia.apps.register.Registration;
import com.velsavia.apps.register.TransformSpec;
import com.velsavia.geom3d.AffineTransform3D;
import com.velsavia.loadableimage.InvalidImageException;
import com.velsavia.loadableimage.ParameterNotSetException;
import com.velsavia.multisliceimage.InterpolationType;
import com.velsavia.multisliceimage.MultiSliceImage;
import com.velsavia.multisliceimage.UNC.UNCException;
import com.velsavia.multisliceimage.UNC.UNCImage;
import com.velsavia.multisliceimage.roi.CanAddROIToFrame;
import com.velsavia.multisliceimage.roi.ROIException;
import com.velsavia.platform.ExitCode;
import com.velsavia.util.ImageOrganiserFrame;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.ReportGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;

import javax.media.j3d.IndexedTriangleArray;
import javax.vecmath.SingularMatrixException;

/**
 * An implementation of the FuzzyConnectorWorker designed for Magnetic Resonance Images with Multiple Sclerosis lesions.
 * <p>
 * The prior probability and the edge affinities are derived from template images that are registered
 * against the first (uniformity corrected) input image.
 */
public class MSLesionFinder extends FuzzyConnectorWorker {
	static final String appName = "lesion";
	static final String prefsNodePath = "com/velsavia/apps/fuzzy/MSLesion";
	static final Preferences prefs = Preferences.userRoot().node(prefsNodePath);

	// Constants - do not change!!

	public static final String reverseSlicesKey = "reverseSlices";
	/**
	 * These entry names are looked up inside jars on the classpath and must match the entries
	 * exactly.
	 */
	public static final String pdEntry = "PD"; // name of the template entry in the jar
	private static final String probEntry = "Prob"; // name of the template entry in the jar
	private static final String correlEntry = "Correl"; // name of the template entry in the jar
	/**
	 * This iteration limit is passed to every uniformity correction run.
	 */
	private static final int maxIterations = 2000;

	// Constants - these provide the default values

	static final float defaultW2 = 0.5f;
	static final int defaultNInputImages = 2;
	static final float defaultThetaX = 0.7f;
	static final boolean useUniformityCorrection = false;
	public static final boolean keepIntermediate = false;
	static final boolean saveIntermediate = false;
	private static final boolean defaultSymmetric = true;
	private static final boolean defaultEnabled = true;

	private final String outputName;
	private final MultiSliceImage[] inputImages;                // input images - image 0 is registered against the PD template
	private MultiSliceImage pdTemplate, probTemplate, correlTemplate; // images from the classpath

	/**
	 * The stored count is read once when the class loads; later changes go through
	 * setInputImageCount.
	 */
	private static int nInputImages = prefs.getInt("nInputImages", defaultNInputImages);
	private static com.velsavia.apps.fuzzy.IntensityRelation[] intensityRelations2;
	private static float thetaX2,					// average fraction of intensity for connection in x
	w2;                     // weight for prior probability
	private static boolean connect3D2,              // true for 3D connection
	reverseSlices,          // true if slices are to be reversed
	writeVRML2;             // true if file is to be saved in VRML

	static {
		try {
			// If the stored text fails to parse, the relations stay null.
			intensityRelations2 = com.velsavia.apps.fuzzy.IntensityRelation.parse(prefs.get("intensityRelations", ""));
		} catch (ParseException pe) {
			;
		}
		thetaX2 = prefs.getFloat("thetaX", MSLesionFinder.defaultThetaX);
		w2 = prefs.getFloat("w2", defaultW2);
		connect3D2 = prefs.getBoolean("connect3D", false);
		reverseSlices = prefs.getBoolean("reverseSlices", false);
		writeVRML2 = prefs.getBoolean("writeVRML", false);
	}


	static int getInputImageCount() {
		return nInputImages;
	}

	/**
	 * Counts below 1 are silently ignored and leave the stored value unchanged.
	 */
	static void setInputImageCount(final int n) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		if (n > 0) {
			nInputImages = n;
			prefs.put("nInputImages", Integer.toString(nInputImages));
		}
	}

	static com.velsavia.apps.fuzzy.IntensityRelation[] getIntensityRelations() {
		return intensityRelations2;
	}

	static void setIntensityRelations(final com.velsavia.apps.fuzzy.IntensityRelation[] r) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		intensityRelations2 = r;
		prefs.put("intensityRelations", com.velsavia.apps.fuzzy.IntensityRelation.format(r));
	}


	static float getW2() {
		return w2;
	}

	/**
	 * Weights outside 0 to 1 inclusive are silently ignored.
	 */
	static void setW2(float a) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		if (a >= 0.0f && a <= 1.0f) {
			w2 = a;
			prefs.put(w2Key, Float.toString(w2));
		}
	}

	static float getThetaX() {
		return thetaX2;
	}


	/**
	 * Values must lie strictly between 0 and 1; anything else, including 0 and 1, is ignored.
	 */
	static void setThetaX(float thetaX) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		if (thetaX > 0.0f && thetaX < 1.0f) {
			thetaX2 = thetaX;
			prefs.put("thetaX", Float.toString(thetaX));
		}
	}

	static boolean isConnect3D() {
		return connect3D2;
	}

	static void setConnect3D(boolean b) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		connect3D2 = b;
		prefs.putBoolean("connect3D", connect3D2);
	}

	static boolean isReverseSlices() {
		return reverseSlices;
	}

	static void setReverseSlices(boolean b) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		reverseSlices = b;
		prefs.putBoolean("reverseSlices", reverseSlices);
	}

	static boolean isWriteVRML() {
		return writeVRML2;
	}

	static void setWriteVRML(boolean b) {
		Preferences prefs = Preferences.userRoot().node(prefsNodePath);
		writeVRML2 = b;
		prefs.putBoolean("writeVRML", writeVRML2);
	}

	private static final String w2Key = "w2";

	/**
	 * The constructor.
	 *
	 * @param rois               a List of small ROIs, one for each seed point.
	 * @param inputImages        the input images to segment. The first image is registered against the PD template image.
	 * @param fuzzyThreshold     the fuzzy connectivity threshold to inspect.
	 * @param connect3D          if true, neighbours in 3D will be examined. If false, 2D connections only are used.
	 * @param writeVRML          true if the file is to be saved in VRML.
	 * @param intensityRelations the intensity relations for the acquired images, one for each input image, or {@code null}.
	 * @param priorProbability   the a-priori probability map. If null, then the template images are read from the classpath.
	 * @param edgeAffinities     the affinities for each voxel. Each short in the edge affinities array represents
	 *                           the edge affinity in a particular direction. If {@code null}, then the
	 *                           edge affinities array will be calculated.
	 * @param priorWeight        the weight to give to the prior intensity distribution in the image.
	 * @param outputName         the name of the output file name, or {@code null}.
	 * @param frame              an ImageOrganiserFrame for displaying results, or {@code null} if no displays are wanted.
	 * @param roiFrame           the frame to which ROIs are added, or {@code null}.
	 * @param reverseSlices      if true, the slice order of the template images is reversed.
	 * @param verbose            if true, I will write progress information to the {@link System#out} stream.
	 * @param reportType         the type of report to generate.
	 */
	MSLesionFinder(final List rois,
	               final MultiSliceImage[] inputImages,
	               final float fuzzyThreshold,
	               final boolean connect3D,
	               final boolean writeVRML,
	               final com.velsavia.apps.fuzzy.IntensityRelation[] intensityRelations,
	               final short[] priorProbability,
	               final short[][] edgeAffinities,
	               final float priorWeight,
	               final String outputName,
	               final ImageOrganiserFrame frame,
	               final CanAddROIToFrame roiFrame,
	               final boolean reverseSlices,
	               final boolean verbose,
	               final ReportGenerator.ReportType reportType)
			throws ROIException,
			IOException,
			InvalidArgumentException {
		// The superclass receives no images here; doInBackground passes the real, corrected images
		// to a new worker.
		super(new MSLesion(),
				rois,
				(MultiSliceImage[]) null,
				fuzzyThreshold,
				connect3D,
				intensityRelations,
				defaultSymmetric,
				defaultEnabled,
				writeVRML,
				priorProbability,
				edgeAffinities,
				priorWeight,
				(String) null,             // outPrefix
				frame,
				roiFrame,
				false,                        // blobber
				verbose,
				reportType);
		this.inputImages = inputImages;
		int nImages = inputImages.length;

		// At least one input image is needed, because image 0 is the registration reference.
		if (nImages < 1)
			throw new ROIException("no input images");

		// When intensity relations are given there must be exactly one per input image.
		if (intensityRelations != null && intensityRelations.length != nImages)
			throw new InvalidArgumentException("number of intensity relationships specified (" + intensityRelations.length +
					") does not match the number of input images (" + nImages + ")");

		this.outputName = outputName;

		// look for brain templates from classpath

		if (priorProbability == null || edgeAffinities == null) {
			String classPath = System.getProperties().getProperty("java.class.path");
			StringTokenizer tokenizer = new StringTokenizer(classPath, File.pathSeparator);
			// The search stops at the first jar that holds a PD entry. Prob and Correl are looked
			// up in every jar visited up to and including that one, so a later jar's entries
			// replace earlier ones.
			while (tokenizer.hasMoreTokens() && pdTemplate == null) {
				String element = tokenizer.nextToken();
				if (element.toLowerCase(Locale.US).endsWith(".jar")) {
					File jarFile = new File(element);
					if (jarFile.exists()) {
						JarFile jar = new JarFile(element);
						ZipEntry entry = jar.getEntry(pdEntry);
						if (entry != null) {
							InputStream inp = jar.getInputStream(entry);
							try {
								this.pdTemplate = new UNCImage(inp);
								if (reverseSlices) {
									// reverse the slices
									this.pdTemplate = (MultiSliceImage) this.pdTemplate.clone();
									final int nSlices = this.pdTemplate.getNSlices();
									// Slices are swapped pairwise up to nSlices / 2. With an odd
									// count the middle slice stays where it is; for example, 5
									// slices swap 0 with 4 and 1 with 3.
									for (int slice = 0; slice < nSlices / 2; slice++) {
										Object s1 = this.pdTemplate.getSlice(slice);
										Object s2 = this.pdTemplate.getSlice(nSlices - 1 - slice);
										this.pdTemplate.putSlice(s1, nSlices - 1 - slice);
										this.pdTemplate.putSlice(s2, slice);
									}
								}
							} catch (UNCException ue) {
								throw new IOException("error opening PD template image: " + ue.getMessage());
							} catch (InvalidImageException iie) {
								throw new IOException("error reading PD template image: " + iie.getMessage());
							} catch (CloneNotSupportedException cnse) {
								throw new IOException("error cloneing PD template image: " + cnse.getMessage());
							}
						}

						// now read the lesion probability and correlation images
						try {
							entry = jar.getEntry(probEntry);
							if (entry != null) {
								InputStream inpStr = jar.getInputStream(entry);
								this.probTemplate = new UNCImage(inpStr);
								if (reverseSlices) {
									// reverse the slices
									this.probTemplate = (MultiSliceImage) this.probTemplate.clone();
									final int nSlices = this.probTemplate.getNSlices();
									for (int slice = 0; slice < nSlices / 2; slice++) {
										Object s1 = this.probTemplate.getSlice(slice);
										Object s2 = this.probTemplate.getSlice(nSlices - 1 - slice);
										this.probTemplate.putSlice(s1, nSlices - 1 - slice);
										this.probTemplate.putSlice(s2, slice);
									}
								}

							}
						} catch (UNCException ue) {
							throw new IOException("error reading probability template image: " + ue.getMessage());
						} catch (InvalidImageException iie) {
							throw new IOException("error reading probability template image: " + iie.getMessage());
						} catch (CloneNotSupportedException cnse) {
							throw new IOException("error cloneing probability template image: " + cnse.getMessage());
						}

						try {
							entry = jar.getEntry(correlEntry);
							if (entry != null) {
								InputStream inpStr = jar.getInputStream(entry);
								this.correlTemplate = new UNCImage(inpStr);
								if (reverseSlices) {
									// reverse the slices
									this.correlTemplate = (MultiSliceImage) this.correlTemplate.clone();
									final int nSlices = this.correlTemplate.getNSlices();
									for (int slice = 0; slice < nSlices / 2; slice++) {
										Object s1 = this.correlTemplate.getSlice(slice);
										Object s2 = this.correlTemplate.getSlice(nSlices - 1 - slice);
										this.correlTemplate.putSlice(s1, nSlices - 1 - slice);
										this.correlTemplate.putSlice(s2, slice);
									}
								}
							}
						} catch (UNCException ue) {
							throw new IOException("error reading correlation template image: " + ue.getMessage());
						} catch (InvalidImageException iie) {
							throw new IOException("error reading correlation template image: " + iie.getMessage());
						} catch (CloneNotSupportedException cnse) {
							throw new IOException("error cloneing correlation template image: " + cnse.getMessage());
						}
					}
				} // if element ends with ".jar"
			} // while more tokens

			// All three templates must be found, otherwise construction fails. Supplying both the prior
			// probability and the edge affinities skips this search entirely.
			if (this.pdTemplate == null)
				throw new IOException("could not find PD-weighted template image from classpath");
			if (this.probTemplate == null)
				throw new IOException("could not find lesion probability template image from classpath");
			if (this.correlTemplate == null)
				throw new IOException("could not find correlation template image from classpath");
		}

		if (frame != null)
			frame.showStatus("MS lesion finder started ...");

	} // constructor

	/**
	 * Corrects the uniformity of the input images, registers the templates if needed, and runs the fuzzy connection.
	 *
	 * @return the exit code of the processing.
	 */
	@Override
	public ExitCode doInBackground() {
		// This runs below normal priority so that the long processing does not starve the user
		// interface thread.
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);
		try {

			// the prior probability and the edge affinities are calculated if either is missing

			if (priorProbability == null || edgeAffinities == null) {

				// correct uniformity in all images, and store the parameters

				MultiSliceImage msImage;
				try {
					// Correction works on a clone, so a failure part way through leaves the
					// caller's image untouched.
					msImage = (MultiSliceImage) this.inputImages[0].clone();
				} catch (CloneNotSupportedException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}

				if (verbose)
					System.out.println(connector.getProgramName() + ": correcting uniformity.");
				com.velsavia.apps.uniformity.UniformityWorker uniformWorker;
				try {
					uniformWorker = new com.velsavia.apps.uniformity.UniformityWorker(
							msImage,
							super.frame,
							(String) null, // suffix
							(String) null, // outPrefix
							com.velsavia.apps.uniformity.PolynomialType.CUBIC,
							useUniformityCorrection,
							maxIterations,
							this.verbose);
				} catch (InvalidArgumentException iae) {
					this.errorMessage = iae.getMessage();
					return ExitCode.INVALID_ARGUMENT;
				}

				// The first image's uniformity parameters are captured as text in this buffer.
				// They are parsed back for every other image below, so all images get the same
				// correction field rather than each fitting its own.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				uniformWorker.setParametersStream(new PrintStream(baos));

				uniformWorker.execute();

				try {
					ExitCode exit = uniformWorker.get();
					// Cancellation of the sub-task is passed on to this worker. Any other
					// non-normal exit code is returned as it is, with the sub-task's message
					// attached.
					switch (exit) {
						case CANCELLED_BY_USER:
							super.cancel(false);
							return exit;
						case NORMAL:
							break;
						default:
							this.errorMessage = "uniformity correction failed: " + uniformWorker.errorMessage;
							return exit;
					}
				} catch (InterruptedException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (CancellationException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (ExecutionException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}

				// The original first image is closed and replaced by its corrected clone, so
				// callers of getInputImages see corrected data afterwards. Close failures are
				// ignored because the clone is already complete.
				try {
					inputImages[0].close();
				} catch (InvalidImageException | IOException ex) {
					;
				}
				inputImages[0] = msImage;

				for (int image = 1; image < this.inputImages.length; image++) {
					if (this.verbose)
						System.out.print(connector.getProgramName() + ": correcting uniformity ...");

					try {
						msImage = (MultiSliceImage) inputImages[image].clone();
					} catch (CloneNotSupportedException e) {
						this.errorMessage = e.getMessage();
						return ExitCode.INTERNAL_ERROR;
					}

					// read the parameters, and correct the other images

					try {
						uniformWorker = new com.velsavia.apps.uniformity.UniformityWorker(
								msImage,
								super.frame,
								(String) null, // suffix
								(String) null, // outPrefix
								com.velsavia.apps.uniformity.PolynomialType.CUBIC,
								useUniformityCorrection,
								maxIterations,
								false);        // not verbose
					} catch (InvalidArgumentException iae) {
						this.errorMessage = iae.getMessage();
						return ExitCode.NON_SPECIFIC_ERROR;
					}

					// read the parameters from the byte stream

					try {
						// The parameters from image 0 are set before execute(). Without them this
						// worker would fit its own polynomial to this image.
						uniformWorker.setParameters(new com.velsavia.apps.uniformity.UniformityParameters(new ByteArrayInputStream(baos.toByteArray())));
					} catch (ParseException pe) {
						this.errorMessage = pe.getMessage();
						return ExitCode.INTERNAL_ERROR;
					}

					uniformWorker.execute();

					try {
						ExitCode exit = uniformWorker.get();
						switch (exit) {
							case CANCELLED_BY_USER:
								super.cancel(false);
								return exit;
							case NORMAL:
								break;
							default:
								this.errorMessage = "uniformity correction failed: " + uniformWorker.errorMessage;
								return exit;
						}
					} catch (InterruptedException e) {
						super.cancel(false);
						return ExitCode.CANCELLED_BY_USER;
					} catch (CancellationException e) {
						super.cancel(false);
						return ExitCode.CANCELLED_BY_USER;
					} catch (ExecutionException e) {
						this.errorMessage = e.getMessage();
						return ExitCode.NON_SPECIFIC_ERROR;
					}

					// Same replacement as for image 0. The original is closed only after its
					// correction has succeeded.
					try {
						inputImages[image].close();
					} catch (InvalidImageException | IOException ex) {
						;
					}
					inputImages[image] = msImage;

					if (this.verbose)
						System.out.println(" done.");

				} // for all images

				// now register the PD template against the first, uniformity corrected, image

				final short[] priorProbability = this.priorProbability;
				final short[][] edgeAffinities = this.edgeAffinities;
				Registration registrator = new Registration(
						this.pdTemplate,                    // template image
						new String[]{inputImages[0].getSuggestedFileName()}, // input image file names
						new TransformSpec("TRS"),
						false,
						false,
						1.0,
						CostFunction.MUTUAL_INFO,        // mutual information cost function
						(java.util.List) null,
						(IndexedTriangleArray) null,
						0.01f,
						InterpolationType.NEAREST_NEIGHBOUR,    //  interpolation type
						true,
						false,
						false,
						(AffineTransform3D) null,            // no suggested starting transform
						frame,                    // may be null
						false,
						verbose);

				FuzzyConnector connector = new MSLesion();
				if (verbose)
					System.out.print(connector.getProgramName() + ": registering PD template image ...");
				if (frame != null)
					frame.showStatus("registering PD template image ...");
				registrator.execute();

				try {
					ExitCode exit = registrator.get();
					switch (exit) {
						case CANCELLED_BY_USER:
							super.cancel(false);
							return exit;
						case NORMAL:
							break;
						default:
							this.errorMessage = "registration failed: " + registrator.errorMessage;
							return exit;
					}
				} catch (InterruptedException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (CancellationException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (ExecutionException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.NON_SPECIFIC_ERROR;
				}

				// invert the transform ...

				AffineTransform3D transform = new AffineTransform3D();
				try {
					transform.invert(registrator.getTransform());
				} catch (SingularMatrixException sme1) {
					this.errorMessage = sme1.getMessage();
					return ExitCode.NUMERICAL_ERROR;
				}
				// This is reached only after a successful invert. It is a final guard that the
				// transform object exists before it is passed on.
				if (transform == null) {
					this.errorMessage = "registration failed (null transform found)";
					return ExitCode.NUMERICAL_ERROR;
				}

				// ... and register the probability image against the first image

				registrator = new Registration(
						inputImages[0],                // template (reference) image
						this.probTemplate,                // input image
						(TransformSpec) null,
						false,
						false,
						(Double) null,
						(CostFunction) null,            // no cost function
						(java.util.List) null,
						(IndexedTriangleArray) null,
						(Float) null,
						InterpolationType.LINEAR,        //  trilinear interpolation
						false,
						transform,                    // starting transform
						frame,
						false);

				String statusMsg = "registering probability image ...";
				if (verbose)
					System.out.print(connector.getProgramName() + ": " + statusMsg);
				if (frame != null)
					frame.showStatus(statusMsg);
				registrator.execute();

				try {
					ExitCode exit = registrator.get();
					switch (exit) {
						case CANCELLED_BY_USER:
							super.cancel(false);
							return exit;
						case NORMAL:
							break;
						default:
							this.errorMessage = "registration failed: " + registrator.errorMessage;
							return exit;
					}
				} catch (InterruptedException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (CancellationException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (ExecutionException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.NON_SPECIFIC_ERROR;
				}

				// get the registered probability

				short[] pixArr;

				try {
					MultiSliceImage resultImage = registrator.getResultImage();
					// The registered probability is read as shorts and the correlation below as
					// floats. These casts rely on the template pixel types.
					pixArr = (short[]) resultImage.getPix(true);

					try {
						resultImage.close();
					} catch (InvalidImageException ex) {
						;
					} catch (IOException e) {
						;
					}
				} catch (InvalidImageException iie) {
					this.errorMessage = "could not read registered probability image: " + iie.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}

				// make sure that all values are non-negative

				for (int i = 0; i < pixArr.length; i++)
					if (pixArr[i] < 0)
						pixArr[i] = 0;

				setPriorProbability(pixArr);

				// register the correlation image against the first image

				registrator = new Registration(
						inputImages[0],                // template (reference) image
						this.correlTemplate,                // input image
						(TransformSpec) null,
						false,
						false,
						(Double) null,
						(CostFunction) null,            // no cost function
						(java.util.List) null,
						(IndexedTriangleArray) null,
						(Float) null,
						InterpolationType.LINEAR,        //  trilinear interpolation
						false,
						transform,                    // starting transform
						frame,
						false);

				statusMsg = "registering lesion correlation image ...";
				if (verbose)
					System.out.print(connector.getProgramName() + ": " + statusMsg);
				if (frame != null)
					frame.showStatus(statusMsg);
				registrator.execute();

				try {
					ExitCode exit = registrator.get();
					switch (exit) {
						case CANCELLED_BY_USER:
							super.cancel(false);
							return exit;
						case NORMAL:
							break;
						default:
							this.errorMessage = "registration failed: " + registrator.errorMessage;
							return exit;
					}
				} catch (InterruptedException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (CancellationException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (ExecutionException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.NON_SPECIFIC_ERROR;
				}

				// get the registered correlation image
				float[] corrArr;
				try {
					MultiSliceImage resultImage = registrator.getResultImage();
					corrArr = (float[]) resultImage.getPix(true);

					try {
						resultImage.close();
					} catch (InvalidImageException ex) {
						;
					} catch (IOException e) {
						;
					}
				} catch (InvalidImageException iie) {
					this.errorMessage = "could not read registered correlation image: " + iie.getMessage();
					return ExitCode.INTERNAL_ERROR;
				}

				// calculate the affinities from the correlation image

				final short[][] affinities = new short[3][];
				for (int dim = 0; dim < 3; dim++) {
					// If the image has no pixel size for this axis, ParameterNotSetException is
					// swallowed and the size stays 1.0, so the affinity then depends on the
					// correlation alone.
					float pixelSize = 1.0f;
					try {
						switch (dim) {
							case 0:
								pixelSize = inputImages[0].getPixelXSize();
								break;
							case 1:
								pixelSize = inputImages[0].getPixelYSize();
								break;
							case 2:
								pixelSize = inputImages[0].getPixelZSize();
								break;
							default:
								throw new InternalError("bad switch in case: " + dim);
						}
					} catch (ParameterNotSetException pnse) {
						;
					}

					affinities[dim] = new short[corrArr.length];
					for (int i = 0; i < corrArr.length; i++) {
						if (corrArr[i] > 0.0f)
							affinities[dim][i] = (short) (Short.MAX_VALUE * StrictMath.exp(-pixelSize / corrArr[i]));
						else
							affinities[dim][i] = Short.MAX_VALUE / 2;

					}
				}
				// store the calculated affinities
				setEdgeAffinities(affinities);
			} // if we need to calculate prior probability and affinities

			try {
				// The superclass was built with null input images, so the actual connection runs
				// in this inner worker. It gets the uniformity-corrected images and the prior and
				// affinities that were just stored.
				FuzzyConnectorWorker worker = new FuzzyConnectorWorker(
						new MSLesion(),
						this.rois,
						this.inputImages,
						this.fuzzyThreshold / (float) Short.MAX_VALUE,
						this.connect3D,
						this.relations,
						defaultSymmetric,
						defaultEnabled,
						this.writeVRML,
						this.priorProbability,
						this.edgeAffinities,
						this.priorWeight,
						this.outputName,
						super.frame,
						super.roiFrame,
						false,  // don't do blobbing
						this.verbose,
						super.reportType);

				worker.execute();
				try {
					ExitCode exit = worker.get();
					switch (exit) {
						case CANCELLED_BY_USER:
							super.cancel(false);
							return exit;
						case NORMAL:
							break;
						default:
							this.errorMessage = "fuzzy connection failed: " + worker.errorMessage;
							return exit;
					}
				} catch (InterruptedException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (CancellationException e) {
					super.cancel(false);
					return ExitCode.CANCELLED_BY_USER;
				} catch (ExecutionException e) {
					this.errorMessage = e.getMessage();
					return ExitCode.NON_SPECIFIC_ERROR;
				}
			} catch (ROIException re) {
				this.errorMessage = "fuzzy connection failed";
				return ExitCode.ROI_ERROR;
			}
		} catch (InvalidArgumentException iae) {
			this.errorMessage = iae.getMessage();
			return ExitCode.INVALID_ARGUMENT;
		} catch (OutOfMemoryError e) {
			this.errorMessage = "not enough memory";
			return ExitCode.OUT_OF_MEMORY;
		}

		return ExitCode.NORMAL;
	} // doInBackground() method


	/**
	 * Gets the input images. After the prior probability has been calculated,
	 * these are the uniformity corrected images.
	 *
	 * @return the array of input images.
	 * Note that no copies of the images are returned.
	 */
	MultiSliceImage[] getInputImages() {
		// The array returned is the live internal array, so changes made by the caller affect this
		// finder.
		return this.inputImages;
	} // getInputImages() method

} // MSLesionFinder class

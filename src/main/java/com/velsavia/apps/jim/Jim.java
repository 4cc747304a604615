package com.velsavia.apps.jim;

import com.velsavia.license.License;
import com.velsavia.multisliceimage.roi.ROI;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.CommonOptions;
import com.velsavia.util.InvalidArgumentException;
import com.velsavia.util.Util;
import com.velsavia.util.WindowGeometry;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Toolkit;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.prefs.Preferences;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.UnrecognizedOptionException;

/**
 * The Jim image viewer.
 */

public final class Jim
{
   static final String appName = "Jim";   // the application name

   /**
    * The license for Jim.
    */
   static License license;
   /**
    * The application preferences node path.
    */
   static final String preferencesPath = "/com/velsavia/apps/jim";
   /**
    * Command line option to disable the splash screen.
    */
   static final Option noSplashOption;

   /**
    * OptionBuilder is a static, stateful builder, and create() resets it. Each block must end with
    * create() before the next block starts, or its settings leak into the next option.
    */
   static
   {
      OptionBuilder.hasArg(false);
      OptionBuilder.withLongOpt("no-splash");
      OptionBuilder.withDescription("Suppresses the splash screen on startup.");
      noSplashOption = OptionBuilder.create("n");
   }

   /**
    * The format of a {@link WindowGeometry} argument.
    */
   private static final String geometryFormat = WindowGeometry.getFormat();

   /**
    * Command line option to set the slave window geometry.
    */
   public final static Option slaveGeometryOption;

   /**
    * This block runs after the geometryFormat initializer above, so the description gets the real
    * format rather than null.
    */
   static
   {
      OptionBuilder.hasArg(true);
      OptionBuilder.withDescription("Sets the geometry of slave display 1; format: " + geometryFormat + ".");
      OptionBuilder.withLongOpt("slave-geometry");
      // The type is only a hint to the parser. The value is still read as a string and turned into
      // a WindowGeometry in parseArguments.
      OptionBuilder.withType(new WindowGeometry());
      OptionBuilder.withArgName("geom");
      slaveGeometryOption = OptionBuilder.create("G");
   }

   /**
    * Command line option to launch ROI Toolkit and load an ROI file.
    */
   private static final Option roiOption;

   static
   {
      OptionBuilder.hasArg(true);
      OptionBuilder.withLongOpt("roi");
      OptionBuilder.withType(new String());
      OptionBuilder.withArgName("roiFileName");
      OptionBuilder.withDescription("Launches the ROI Toolkit and loads an ROI file.");
      roiOption = OptionBuilder.create("r");
   }

   /**
    * Command line option to launch a slave display and load an image.
    */
   private static final Option slaveOption;

   static
   {
      OptionBuilder.hasArg(true);
      OptionBuilder.withLongOpt("slave");
      OptionBuilder.withType(new String());
      OptionBuilder.withArgName("imageName");
      OptionBuilder.withDescription("Launches a slave display and loads a second image into the slave display.");
      slaveOption = OptionBuilder.create("s");
   }

   static private final int cursorSize = 9;

   /**
    * Command line options to set the geometries of slave displays 2 and up.
    */
   private final static Option[] slaveGeometryOptions = new Option[8];

   /**
    * Command line options to launch slave displays 2 and up and load images into them.
    */
   private final static Option[] slaveOptions = new Option[8];

   /**
    * The command line options.
    */
   private final static Options options = new Options();

   /**
    * This must come after the blocks that build noSplashOption, roiOption, slaveOption and
    * slaveGeometryOption. Static initializers run in text order, so moving it earlier would add
    * null options.
    */
   static
   {
      // 8 extra displays plus the -s/-G display gives 9, matching the size of slaveGeometries and
      // slaveImageNames.
      for (int i = 0; i < 8; i++)
      {
         OptionBuilder.hasArg(true);
         OptionBuilder.withDescription("Sets the geometry of slave display " + Integer.toString(i + 2) + ".");
         OptionBuilder.withLongOpt("slave-geometry" + Integer.toString(i + 2));
         OptionBuilder.withType(new WindowGeometry());
         OptionBuilder.withArgName("geom");
         slaveGeometryOptions[i] = OptionBuilder.create("G" + Integer.toString(i + 2));

         OptionBuilder.hasArg(true);
         OptionBuilder.withLongOpt("slave" + Integer.toString(i + 2));
         OptionBuilder.withType(new String());
         OptionBuilder.withArgName("imageName");
         OptionBuilder.withDescription("Launches slave display " + Integer.toString(i + 2)
                                             + " and loads an image into this slave display.");

         slaveOptions[i] = OptionBuilder.create("s" + Integer.toString(i + 2));

         options.addOption(slaveGeometryOptions[i]);
         options.addOption(slaveOptions[i]);
      }
      options.addOption(CommonOptions.HELP);
      options.addOption(noSplashOption);
      options.addOption(roiOption);
      options.addOption(slaveOption);
      options.addOption(WindowGeometry.OPTION);
      options.addOption(slaveGeometryOption);
   }

   /**
    * Main window of the application, where images are loaded and displayed.
    */
   static ViewerFrame mainFrame = null;
   /**
    * Regions-of-interest from 2D images for global storage.
    */
   private static List rois = null;

   /**
    * No margin insets - useful for some components.
    */
   public static final Insets noMargin = new Insets(0, 0, 0, 0);

   /**
    * A small margin insets - useful for some components.
    */
   public static final Insets smallMargin = new Insets(2, 2, 2, 2);

   /**
    * The small cross-hair cursor.
    */
   static Cursor crossHairCursor = new Cursor(Cursor.CROSSHAIR_CURSOR);

   /**
    * The cursor size used for small cross-hair cursors.
    */
   private final static int crossHairCursorSize = 9;

   /**
    * The rotation cursor.
    */
   static Cursor rotationCursor = new Cursor(Cursor.DEFAULT_CURSOR);

   /**
    * The rotation cursor size.
    */
   private final static int rotationCursorSize = 19;

   /**
    * If the platform can't give a cursor of at least 9x9, the standard crosshair set above is
    * kept.
    */
   static
   {
      // set up the custom cross-hair cursor

      Dimension bestDim = Toolkit.getDefaultToolkit().getBestCursorSize(crossHairCursorSize, crossHairCursorSize);
      if (bestDim.width >= crossHairCursorSize && bestDim.height >= crossHairCursorSize)
      {
         Image image = new BufferedImage(bestDim.width, bestDim.height, BufferedImage.TYPE_INT_ARGB);
         Graphics g = image.getGraphics();

         g.setColor(new Color(0, 0, 0, 0)); // fully transparent black
         g.fillRect(0, 0, bestDim.width, bestDim.height);

         // The hotspot is the centre pixel: 9 / 2 = 4, so (4, 4).
         Point p = new Point(crossHairCursorSize / 2, crossHairCursorSize / 2);
         g.setColor(new Color(0, 0, 0, 255)); // opaque black
         // The black arms stop one pixel short of the centre on each side. For size 9, the
         // horizontal arms run x 0..3 and 5..8 on row 4, leaving the hotspot pixel clear.
         g.drawLine(0, crossHairCursorSize / 2, crossHairCursorSize / 2 - 1, crossHairCursorSize / 2);
         g.drawLine(crossHairCursorSize / 2 + 1, crossHairCursorSize / 2, crossHairCursorSize - 1, crossHairCursorSize / 2);
         g.drawLine(crossHairCursorSize / 2, 0, crossHairCursorSize / 2, crossHairCursorSize / 2 - 1);
         g.drawLine(crossHairCursorSize / 2, crossHairCursorSize / 2 + 1, crossHairCursorSize / 2, crossHairCursorSize - 1);
         g.setColor(new Color(255, 255, 255, 255)); // opaque white
         // White lines on rows 3 and 5, and on columns 3 and 5, edge the black arms so the cursor
         // shows on both dark and light images. They stop two pixels from the centre (x 0..2 and
         // 6..8) so the centre stays open.
         g.drawLine(0, crossHairCursorSize / 2 - 1, crossHairCursorSize / 2 - 2, crossHairCursorSize / 2 - 1);
         g.drawLine(crossHairCursorSize / 2 + 2, crossHairCursorSize / 2 - 1, crossHairCursorSize - 1, crossHairCursorSize / 2 - 1);
         g.drawLine(0, crossHairCursorSize / 2 + 1, crossHairCursorSize / 2 - 2, crossHairCursorSize / 2 + 1);
         g.drawLine(crossHairCursorSize / 2 + 2, crossHairCursorSize / 2 + 1, crossHairCursorSize - 1, crossHairCursorSize / 2 + 1);
         g.drawLine(crossHairCursorSize / 2 - 1, 0, crossHairCursorSize / 2 - 1, crossHairCursorSize / 2 - 1);
         g.drawLine(crossHairCursorSize / 2 - 1, crossHairCursorSize / 2 + 1, crossHairCursorSize / 2 - 1, crossHairCursorSize - 1);
         g.drawLine(crossHairCursorSize / 2 + 1, 0, crossHairCursorSize / 2 + 1, crossHairCursorSize / 2 - 1);
         g.drawLine(crossHairCursorSize / 2 + 1, crossHairCursorSize / 2 + 1, crossHairCursorSize / 2 + 1, crossHairCursorSize - 1);

         crossHairCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, p, "Small Cross-Hair");
      }

      // set up the rotation cursor

      bestDim = Toolkit.getDefaultToolkit().getBestCursorSize(rotationCursorSize, rotationCursorSize);
      Image image = new BufferedImage(bestDim.width, bestDim.height, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g2d = (Graphics2D) image.getGraphics();

      g2d.setColor(new Color(0, 0, 0, 0)); // fully transparent black
      g2d.fillRect(0, 0, bestDim.width, bestDim.height);

      g2d.setColor(new Color(255, 255, 255, 255)); // opaque white

      // The bounding box is 1..17 for size 19. The arc starts at 180 degrees and sweeps 270
      // degrees anticlockwise, leaving the upper-left quarter open for the arrowheads.
      Arc2D arc = new Arc2D.Float(1.0F, 1.0F, rotationCursorSize - 3.0F, rotationCursorSize - 3.0F, 180.0F, 270.0F, Arc2D.OPEN);
      g2d.draw(arc);
      Polygon a = new Polygon();
      // The arrowhead points are fixed pixel positions at the two open ends of the arc near (8, 1)
      // and (1, 8). They do not scale with rotationCursorSize.
      a.addPoint(8, 2);
      a.addPoint(12, 0);
      a.addPoint(12, 4);
      g2d.draw(a);
      a.reset();
      a.addPoint(2, 8);
      a.addPoint(0, 12);
      a.addPoint(4, 12);
      g2d.draw(a);

      Point p = new Point(bestDim.height / 2, bestDim.height / 2);
      rotationCursor = Toolkit.getDefaultToolkit().createCustomCursor(image, p, "Rotation");

   }

   String imageName = null;
   WindowGeometry windowGeometry = null;
   String roiFileName = null;
   static boolean splashEnabled = true;
   /**
    * Window geometries for the slave displays.
    */
   WindowGeometry[] slaveGeometries = new WindowGeometry[9];
   /**
    * Images for the slave displays.
    */
   String[] slaveImageNames = new String[9];

   /**
    * Launches the Jim image viewer.
    *
    * @param argv command line arguments.
    */
   public static void main(String[] argv)
   {
      Jim jim = new Jim(argv);
   }

   /**
    * Constructor.
    *
    * @param argv command line arguments.
    */
   private Jim(String[] argv)
   {
      // Parsing comes before the licence check, so --help and bad arguments exit without needing a
      // licence.
      Startup.init("Jim");

      this.parseArguments(argv);

      SplashTask splash = null;
      try
      {
         license = License.obtain("Jim", Build.getMajorVersion());
         // Once main has started, System.exit is the only way out.
         if (license == null) // no valid license or other problem
            System.exit(ExitCode.NO_LICENSE.getCode());

         if (splashEnabled)
         {
            splash = new SplashTask();
            splash.execute();
         }

         // will not show if already accepted
         if (!Preferences.userRoot().node(Jim.preferencesPath).getBoolean("disclaimerAcknowledged", false))
         {   // disclaimer has not already been accepted
            // The splash is cancelled before the modal disclaimer is shown, so it can't cover the
            // dialog.
            if (splash != null)
            {
               splash.cancel(false);
               splash = null;
            }
            new DisclaimerDialog((Frame) null);
         }

         // if no image was named on the command line, set the current
         // directory to be the preferred start-up directory if it exists
         if (imageName == null)
         {
            File startupDir = Util.getPreferredStartupDirectory();
            if (startupDir != null && startupDir.exists() && startupDir.isDirectory())
            {  // set the working directory
               // This is done only when no image is named, so a relative image name on the command
               // line still resolves against the directory Jim was started in.
               System.setProperty("user.dir", startupDir.getPath());
            }
         }

         mainFrame = new ViewerFrame(this.windowGeometry);
      }
      finally
      {
         // The finally clause removes the splash even if licensing or frame construction throws.
         // In that case mainFrame is not set, and the exception propagates before the lines below
         // run.
         if (splash != null)
            splash.cancel(false);
         splash = null;
      }
      mainFrame.setVisible(true);
      mainFrame.openImage(this.imageName);

      // hang around until the main image has finished loading
      while (mainFrame.isLoadInProgress())
      {  // we are busy being initialized
         try
         {
            Thread.sleep(100);
         }
         catch (InterruptedException e)
         {
         }
      }

      // OK, time to load an ROIToolkit file if necessary
      if (this.roiFileName != null)
         if (mainFrame.getRoiToolkit() != null)
            mainFrame.showROIToolkitFile(this.roiFileName);

      // Slaves open in index order. A display whose image was not given is skipped, even if a
      // geometry was given for it.
      for (int i = 0; i < 9; i++)
      {
         if (this.slaveImageNames[i] != null)
         {  // make a slave
            MainDisplayFrame slave = new MainDisplayFrame(mainFrame, this.slaveGeometries[i]);
            slave.setVisible(true);
            slave.openImage(this.slaveImageNames[i]);
         }
      }

      // Interrupting this thread ends the wait, and Jim then exits normally.
      while (!mainFrame.finished)
      {  // wait until the main frame is finished
         try
         {
            Thread.sleep(100);
         }
         catch (InterruptedException e)
         {
            mainFrame.finished = true;
         }
      }

      // System.exit ends the JVM even though AWT threads are still alive.
      System.exit(ExitCode.NORMAL.getCode());

   } // Jim()


   /**
    * Gets the ROI list.
    * <p>
    * This is the list of ROIs from the current 2D image.
    */
   static synchronized List getRois()
   {
      // Returns the shared list itself, not a copy. It may be null until setRois or addRoi has
      // run.
      return Jim.rois;
   }


   /**
    * Sets the list of ROIs from a 2D image.
    *
    * @param roiList a list of {@link com.velsavia.multisliceimage.roi.ROI}s.
    */
   static synchronized void setRois(List roiList)
   {
      // sets the global ROI list for the Jim session
      Jim.rois = roiList;
      // The toolbox is refreshed while the class lock is held. mainFrame must already exist, so
      // this must not be called before the constructor creates it.
      mainFrame.refreshRoiToolbox();
   }


   /**
    * Adds a new ROI to the list of ROIs from a 2D image.
    *
    * @param roi the ROI to be added.
    */
   static synchronized void addRoi(ROI roi)
   {
      // adds to the global ROI list for the Jim session
      if (Jim.rois == null)
         Jim.rois = new LinkedList();
      Jim.rois.add(roi);
      mainFrame.refreshRoiToolbox();
   }

   /**
    * Reads any command line arguments.
    *
    * @param argv command line arguments.
    */
   private void parseArguments(String[] argv)
   {
      CommandLineParser parser = new GnuParser();
      CommandLine commandLine = null;
      try
      {  // extract the common arguments
         commandLine = parser.parse(options, argv);

         // Help is checked first, so it exits before any other option is validated.
         if (commandLine.hasOption(CommonOptions.HELP.getOpt()))
         {  // help option - print a message and exit
            CommonOptions.printUsage(appName, options, "[imageName]");
            System.exit(ExitCode.HELP_REQUESTED.getCode());
         }

         if (commandLine.hasOption(Jim.noSplashOption.getOpt()))
            splashEnabled = false;

         if (commandLine.hasOption(WindowGeometry.OPTION.getOpt()))
         {
            try
            {
               // A geometry string that WindowGeometry rejects ends the program with
               // INVALID_ARGUMENT rather than falling back to a default.
               this.windowGeometry = new WindowGeometry(commandLine.getOptionValue(WindowGeometry.OPTION.getOpt()));
            }
            catch (InvalidArgumentException e)
            {
               System.err.println("Jim: ERROR: invalid window geometry: " + e.getMessage());
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
         }

         if (commandLine.hasOption(Jim.slaveGeometryOption.getOpt()))
         {
            try
            {
               String s = commandLine.getOptionValue(Jim.slaveGeometryOption.getOpt());
               if (s != null)
                  this.slaveGeometries[0] = new WindowGeometry(s);
               else
               {
                  System.err.println("Jim: ERROR: missing slave window geometry argument.");
                  System.exit(ExitCode.INVALID_ARGUMENT.getCode());
               }
            }
            catch (InvalidArgumentException e)
            {
               System.err.println("Jim: ERROR: invalid slave window geometry: " + e.getMessage());
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
         }

         if (commandLine.hasOption(Jim.roiOption.getOpt()))
            this.roiFileName = commandLine.getOptionValue(Jim.roiOption.getOpt());

         if (commandLine.hasOption(Jim.slaveOption.getOpt()))
            this.slaveImageNames[0] = commandLine.getOptionValue(slaveOption.getOpt());

         // Option index i maps to array slot i + 1: -G2/-s2 fill slot 1, and -G9/-s9 fill slot 8.
         for (int i = 0; i < 8; i++)
         {
            if (commandLine.hasOption(Jim.slaveGeometryOptions[i].getOpt()))
            {
               try
               {
                  String s = commandLine.getOptionValue(Jim.slaveGeometryOptions[i].getOpt());
                  if (s != null)
                     this.slaveGeometries[i + 1] = new WindowGeometry(s);
                  else
                  {
                     System.err.println("Jim: ERROR: missing slave window geometry argument.");
                     System.exit(ExitCode.INVALID_ARGUMENT.getCode());
                  }
               }
               catch (InvalidArgumentException e)
               {
                  System.err.println("Jim: ERROR: invalid slave window geometry: " + e.getMessage());
                  System.exit(ExitCode.INVALID_ARGUMENT.getCode());
               }
            }
            if (commandLine.hasOption(Jim.slaveOptions[i].getOpt()))
               this.slaveImageNames[i + 1] = commandLine.getOptionValue(slaveOptions[i].getOpt());
         }

         String[] otherArgs = commandLine.getArgs();
         // At most one positional argument is accepted, as the main image name. With none,
         // imageName stays null.
         if (otherArgs != null)
         {
            if (otherArgs.length > 1)
            {  // too many arguments
               CommonOptions.printUsage(appName, options, "[imageName]");
               System.exit(ExitCode.INVALID_ARGUMENT.getCode());
            }
            else if (otherArgs.length == 1)
               this.imageName = otherArgs[0];
         }
      }
      catch (UnrecognizedOptionException e)
      {  // show a usage message
         System.err.println(e.getMessage());
         CommonOptions.printUsage(appName, options, "[imageName]");
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }
      catch (ParseException e2)
      {  // show a usage message for all other parse errors
         System.err.println(e2.getMessage());
         CommonOptions.printUsage(appName, options, "[imageName]");
         System.exit(ExitCode.UNRECOGNIZED_ARGUMENT.getCode());
      }

   } // parseArguments()

} // class Jim

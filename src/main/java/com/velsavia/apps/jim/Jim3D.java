package com.velsavia.apps.jim;

import com.velsavia.geom3d.ImageDisplayFrame3D;
import com.velsavia.license.License;
import com.velsavia.platform.ExitCode;
import com.velsavia.platform.Startup;
import com.velsavia.util.Build;
import com.velsavia.util.Util;

import java.io.File;
import java.util.prefs.Preferences;

/**
 * Jim3D is the 3D version of Jim.
 *
 */
final class Jim3D
{
   static final String appName3D = "Jim3D";   // the application name
   /**
    * The licence is requested under this name, not under the application name.
    */
   private static final String licenseName = "JimTools";  // the license name
	
	
	/**
	 * Launches Jim3D.
	 *
	 * @param argv command line arguments.
	 */
	public static void main(String argv[])
	{
		Startup.init(appName3D);
		
		// Without a licence the program exits before any window is created.
		if (License.obtain(licenseName, Build.getMajorVersion()) == null) // no valid license or other problem
			System.exit(ExitCode.NO_LICENSE.getCode());	
        
        // will not show if already accepted
        if (!Preferences.userRoot().node(Jim.preferencesPath).getBoolean("disclaimerAcknowledged", false))
            new DisclaimerDialog(null);
        
        // look for an absolute path name so we can use it as the current directory
        File startupDir = null;
        // argv[0] may name a directory or a file. For a file, its parent is used. A name with no
        // parent gives null, and the preferred start-up directory is used instead.
        if (argv != null && argv.length > 0)
        {
        	startupDir = new File(argv[0]);
        	if (!startupDir.exists())
        		startupDir = null;
        	else if (!startupDir.isDirectory())
        		startupDir = startupDir.getParentFile();
        }
        
        if (startupDir == null)
        {	startupDir = Util.getPreferredStartupDirectory();
           if (startupDir != null && startupDir.exists() && startupDir.isDirectory())
              System.setProperty("user.dir", startupDir.getPath());
        }
        else
        	System.setProperty("user.dir", startupDir.getPath());
        
        ImageDisplayFrame3D viewer3D = new ImageDisplayFrame3D();
        viewer3D.setVisible(true);  // bring on-screen
        
		// reset the current directory back to the preferred start-up directory
        startupDir = Util.getPreferredStartupDirectory();
        if (startupDir != null && startupDir.exists() && startupDir.isDirectory())
           System.setProperty("user.dir", startupDir.getPath());
        		
		// now just hang around until we are told to quit
		while (!viewer3D.quitMe)
		{
			try
			{  
				Thread.sleep(100);   
			}
			catch (InterruptedException e) {}
		} // hang around

		System.exit(ExitCode.NORMAL.getCode());
		
	} // main()

} // class Jim3D

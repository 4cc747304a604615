package com.velsavia.multisliceimage.Analyze;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file filter for the NIFTI-1 file types (.hdr/.img pairs or
 * .nii singles, optionally gzipped)
 */
public class NIFTIFileFilter extends FileFilter
{
   /**
    * The description of this filter, shown in a file chooser dialog.
    */
   private static final String DESCRIPTION = "NIFTI Images";

   /**
    * Implements abstract method in base class.
    *
    * @return the description String.
    */
   @Override
   public String getDescription()
   {
      return NIFTIFileFilter.DESCRIPTION;
   }

   /**
    * Implements abstract method in base class.
    *
    * @param f the file to test.
    * @return true if file can be accepted by this filter.
    */
   @Override
   public boolean accept(File f)
   {
      // Lower-casing makes the suffix test case-insensitive; directories are always accepted so
      // the chooser can still navigate into them.
      String fileName = f.toString().toLowerCase();
      return (f.isDirectory() ||
              fileName.endsWith(".nii") ||
              fileName.endsWith(".nii.gz") ||
              fileName.endsWith(".hdr") ||
              fileName.endsWith(".hdr.gz"));
   }
}

package com.velsavia.importable;
public class ImportableImageComparator implements java.util.Comparator<ImportableImage>
{
public int compare(ImportableImage a, ImportableImage b) { return 0; }
}

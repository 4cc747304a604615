package com.velsavia.importable;
public class ImportableImageLoader
{
public static ImportableImage load(java.io.File f, com.velsavia.util.MonitorWorker w, boolean b) throws ImportableImageException { return null; }
}

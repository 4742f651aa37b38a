package com.drarator.aurora.filing.filer.guiinfo.conversions;

/**
 * Converts version 1 of the GUI info file into version 14, reusing the
 * conversion of FileConverter_v13_v14.
 */
public class FileConverter_v1_v14 extends FileConverter_v13_v14 { }

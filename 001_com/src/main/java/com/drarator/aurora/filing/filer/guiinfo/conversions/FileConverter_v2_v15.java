package com.drarator.aurora.filing.filer.guiinfo.conversions;

/**
 * Converts version 2 of the GUI info file into version 15, reusing the
 * conversion of FileConverter_v14_v15.
 */
public class FileConverter_v2_v15 extends FileConverter_v14_v15 { }

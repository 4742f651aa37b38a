package com.drarator.aurora.filing.filer.guiinfo.conversions;

/**
 * This class has the same function as FileConverter_v24_v25, for files
 * of version 24L.
 */
public class FileConverter_v24L_v25 extends FileConverter_v24_v25 { }

/*
 * Export action: when ă on the files object returns true, the editor's mappings are written into a
 * new "styles" element and F writes that element to the file from getFile. An IOException is shown
 * in an error dialog under the export title key instead of being thrown.
 */
package com.syvoto.A.B.A;

import java.awt.Component;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the style configurations of the editor to a file the user chooses, in the form that
 * {@link ImportConfigurationsAction} reads back.
 */
class V extends J {

  private final TargetMappings source;

  V( TargetMappings source ) {
    super("ExportConfigurationsAction");
    this.source = source;
  }

  @Override
  void ā(com.syvoto.A.K.B_2 context, Component parent) {
    // Nothing is written unless ă returns true.
    if ( context.ă( parent ) ) {
      try {
        exportConfigurations( source, context.getFile() );
      } catch ( IOException e ) {
        ā( e, "ExportConfigurationsAction.error.title" );
      }
    }
  }

  private static void exportConfigurations( TargetMappings source, File file ) throws IOException {
    com.syvoto.A.X.U config = new com.syvoto.A.X.U( "styles" );
    // The configuration is filled before the file is opened, so a failure in filling it never
    // touches the file.
    source.ā( config );
    // FileOutputStream replaces any existing content. The stream is closed in finally even when
    // writing fails.
    OutputStream out = new BufferedOutputStream( new FileOutputStream( file ) );
    try {
      new F().Ă( config, out );
    } finally {
      out.close();
    }
  }
}

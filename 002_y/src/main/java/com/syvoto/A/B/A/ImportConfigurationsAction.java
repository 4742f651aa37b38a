/*
 * Imports a style configuration from the context's file into the target mappings, but only when
 * context.Ă(parent) returns true; an IOException is reported through ā with the error title key
 * instead of propagating.
 */
package com.syvoto.A.B.A;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class ImportConfigurationsAction extends J {

  private final TargetMappings target;

  ImportConfigurationsAction( TargetMappings target ) {
    super("ImportConfigurationsAction");
    this.target = target;
  }

  @Override
  void ā(com.syvoto.A.K.B_2 context, Component parent) {
    if ( context.Ă( parent ) ) {
      try {
        importConfigurations( target, context.getFile() );
      } catch ( IOException e ) {
        ā( e, "ImportConfigurationsAction.error.title" );
      }
    }
  }

  private static void importConfigurations( TargetMappings target, File file ) throws IOException {
    com.syvoto.A.X.U config = new com.syvoto.A.X.U( "styles" );
    F importer = new F();
    BufferedInputStream in = new BufferedInputStream( new FileInputStream( file ) );
    // A failed read still closes the file and skips target.Ă, so the target is left unchanged.
    try {
      importer.ā( config, in );
    } finally {
      in.close();
    }

    target.Ă( config );
  }
}

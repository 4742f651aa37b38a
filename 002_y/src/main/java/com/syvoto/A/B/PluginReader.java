/*
 * Reads a source at a URL into a new Q result for the info object it was built with, and reports
 * one type name, one extension and a description key derived from that object. The loading method
 * builds the result and sizes a view to the active window. It passes the result's graph to info
 * while an attached listener collects errors. Cleanup of that listener and of the loading mark
 * sits in a finally block, and a captured error is rethrown as an IOException.
 */
package com.syvoto.A.B;

import com.syvoto.A.B.B.G;
import com.syvoto.A.B.J.Q;
import com.syvoto.A.T.E;
import com.syvoto.A.T.F;
import com.syvoto.A.T.J;
import com.syvoto.A.T.O;
import com.syvoto.A.g_2;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import y.B.A.M;
import y.B.l;
import y.D.sA;
import y.J.gA;

public class PluginReader extends O<Q> {

  private final String typeName;
  private final M info;
  private final com.syvoto.A.I_2 resources;

  public PluginReader( @NotNull String typeName, @NotNull M info, @NotNull com.syvoto.A.I_2 resources ) {
    this.typeName = typeName;
    this.info = info;
    this.resources = resources;
  }

  @Override
  public
  @NotNull
  String ā( @NotNull URL url ) {
    // The same name is returned for every URL; the argument is not read.
    return typeName;
  }

  @Override
  @NotNull
  protected List<String> ă() {
    String ext = info.Į().ă();
    // The empty check runs first; "".equals(null) is false, so a null extension still reaches the
    // exception below.
    if ("".equals(ext)) {
      return Collections.singletonList("*");
    }
    if (ext == null) {
      throw new IllegalStateException("Invalid extension for " + info);
    }
    return Collections.singletonList(ext);
  }

  @Override
  @NotNull
  protected String Ą() {
    // The lookup key is the value of info.ċ() with ".description" appended.
    return resources.ā(info.ċ() + ".description");
  }

  @Override
  @NotNull
  public Q ā( int id, @NotNull URL url, @NotNull String workingDir ) throws IOException {
    final Q result = new Q( id, workingDir );
    info.setUrl( url );
    sA data = info.ă();
    if ( data != null ) {
      G.ā( data, info );
    }
    // If data is present and its check fails, the fresh result is returned before any loading
    // mark, view or listener is set up.
    if ( data != null && !data.ā( g_2.ā().Ă() ) ) {
      return result;
    }
    E.ą().setLoading(result);

    final gA graph = result.Ő();
    final y.J.U view = new y.J.U( graph );
    com.syvoto.A.T.B.B_2 window = J.Ą().getActive();
    // A 200 by 200 size is used when no window is active.
    int width = 200;
    int height = 200;
    if ( window != null ) {
      width = window.ĸ().getWidth();
      height = window.ĸ().getHeight();
    }
    view.setBounds( 0, 0, width, height );
    // A one-element array lets the anonymous listener store an error, since captured locals must
    // be effectively final; a later error event overwrites an earlier one.
    final Throwable[] errors = new Throwable[1];

    l listener = new l() {
      @Override
      public void ā( y.B.a event ) {
        // event type 3 carries an error
        if ( event.getType() == 3 ) {
          errors[0] = event.getError();
        }
      }
    };
    info.Ă( listener );
    // The finally block runs even if info.ă throws, so the graph reference, listener and loading
    // mark are always cleared and the listener does not stay attached for later reads.
    try {
      info.ă( graph );
    }
    finally {
      info.setGraph( ( gA ) null );
      info.ā( listener );
      E.ą().setLoading( ( F ) null );
    }
    // This runs after cleanup and before the error check, so it also happens when loading failed.
    graph.ă( view );
    if ( errors[0] != null ) {
      graph.Ą();
      // An IOException is rethrown unchanged, and any other error becomes the cause of a new
      // message-less IOException, so callers only see IOException.
      if ( errors[0] instanceof IOException ) {
        throw (IOException) errors[0];
      } else {
        IOException cause = new IOException();
        cause.initCause( errors[0] );
        throw cause;
      }
    }

    // These steps run only when no error was captured.
    R_2.ā( graph );

    result.ľ();
    result.Ľ();

    return result;
  }

  @Override
  @NotNull
  public com.syvoto.A.T.B.C_2<Q> ā() {
    // A new instance is created on each call.
    return new com.syvoto.A.B.J.O();
  }
}

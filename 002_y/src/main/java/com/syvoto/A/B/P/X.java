/*
 * Writes the editor's graph to the file the user picked, using one y.H.Q format instance both to
 * write the file and to describe the single file type offered.
 */
package com.syvoto.A.B.P;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.syvoto.A.K.AbstractExporter;
import com.syvoto.A.K.K;

/**
 * Exports the graph the editor shows to a file the user chooses, as GraphML with its realizers.
 */
public class X extends AbstractExporter {

  private final com.syvoto.A.B.J.GraphViewBase<?> context;
  /**
   * One instance serves both write and getTypes, so the offered type and the written content come
   * from the same format.
   */
  private final y.H.G format = new y.H.Q();

  public X(@NotNull com.syvoto.A.B.J.GraphViewBase<?> context) {
    this.context = context;
  }

  @Override
  protected void write(@NotNull final File targetFile, @NotNull final K fileType) throws IOException {
    // Closed in finally, so the file handle is released even when writing throws.
    final OutputStream out = new BufferedOutputStream(new FileOutputStream(targetFile));
    try {
      // The graph is fetched at write time, so the export holds what the editor shows when the
      // file is written.
      format.ā(context.ŭ(), out);
    } finally {
      out.close();
    }
  }

  @Override
  protected List<K> getTypes() {
    // Only one type is offered, built from the format's ā() and ă().
    return Collections.singletonList(new K(format.ā(), format.ă()));
  }
}

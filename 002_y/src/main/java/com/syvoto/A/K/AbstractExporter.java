package com.syvoto.A.K;

import com.syvoto.A.Q.e;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A base class for all exporters.
 * Sub classes need to implement {@link #write(java.io.File, K)} and {@link #getTypes()}.
 * There also exists the convenience method {@link #getFileName()} and {@link #getFileType()} that subclasses may override.
 */
public abstract class AbstractExporter implements com.syvoto.A.b.M {

  /**
   * Performs the export.
   * Implements {@link com.syvoto.A.b.M#ā()}.
   * <p/>
   * This method calls {@link #export(String)} with "export" as parameter.
   *
   * @throws IOException If the export fails.
   */
  public void ā() throws IOException {
    // The literal "export" is passed on to the chooser as the action name.
    export("export");
  }

  /**
   * Performs the export.
   * <p>
   * Internally, this method first gets the types, and then queries the {@link C_2} chooser for a single destination file.
   * Once determined, {@link #write(java.io.File, K)} gets called.
   * </p>
   *
   * @param actionName name of the current action
   * @throws IOException If the export fails.
   */
  public void export(@Nullable String actionName) throws IOException {
    final List<K> types = getTypes();
    // A null destination means nothing was chosen, and then nothing is written.
    final C_2.A_2 destination = Importer.getInstance().getChooser()
        .ā(types, "mainFile", actionName, getFileName(), getFileType());
    if (destination != null) {
      writeSelection(destination);
    }
  }

  private void writeSelection(@NotNull C_2.A_2 selection) throws IOException {
    // The matching call in the finally block runs even when write throws, so the two calls always
    // stay paired.
    e.ă().ā();

    try {
      write(selection.ă(), selection.getType());
    } finally {
      e.ă().Ă();
    }
  }

  /**
   * Suggested name for the destination file, {@code null} by default.
   */
  @Nullable
  protected String getFileName() {
    return null;
  }

  /**
   * Preselected file type, {@code null} by default.
   */
  @Nullable
  protected K getFileType() {
    return null;
  }

  /**
   * Write contents to disk.
   *
   * @param targetFile the target file that should be exported to
   * @param fileType   the file type that was chosen via the UI.
   * @throws IOException If writing the exported content to disk fails.
   */
  protected abstract void write(@NotNull final File targetFile, @NotNull final K fileType) throws IOException;

  /**
   * Get the file types supported by this exporter.
   */
  protected abstract List<K> getTypes();

}

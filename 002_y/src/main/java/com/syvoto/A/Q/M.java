package com.syvoto.A.Q;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The palette files of the current user: each palette is kept as a GraphML file named after the
 * palette in the directory <code>palette</code> of the user's settings directory.
 */
public final class M {
  @NonNls
  private static final String EXTENSION = ".graphml";
  @NonNls
  private static final String DIRECTORY = "palette";

  private M() {
  }

  /**
   * Returns the name of the palette that a file of the given name holds: the file name without
   * its extension.
   */
  @NotNull
  public static String ā(@NotNull final String fileName) {
    // With dot > 0, a name such as ".graphml" is kept whole; "a.b.graphml" gives "a.b".
    final int dot = fileName.lastIndexOf('.');
    return dot > 0 ? fileName.substring(0, dot) : fileName;
  }

  /**
   * Stores the given file as the palette of the given name; a palette of that name is replaced.
   *
   * @throws UncheckedIOException if the file cannot be copied
   */
  public static void ā(@NotNull final String name, @NotNull final File file) {
    // The directory lies in the settings directory and is created on first use.
    final File directory = new File(com.syvoto.A.g_2.ā().ĉ(), DIRECTORY);
    try {
      Files.createDirectories(directory.toPath());
      // The file name is the palette name plus EXTENSION, which ā(String) strips off again.
      Files.copy(file.toPath(), new File(directory, name + EXTENSION).toPath(),
          StandardCopyOption.REPLACE_EXISTING);
    } catch (IOException e) {
      // Callers get an unchecked exception, so the signature does not declare IOException.
      throw new UncheckedIOException(e);
    }
  }
}

package com.syvoto.A.T;

import java.io.IOException;
import java.net.URL;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Reads documents of one type from files or URLs.
 *
 * @param <T> the type of the documents read
 */
public interface N<T extends F> {
  /**
   * Returns the name of the document type this service reads from the given URL.
   */
  @NonNls
  @NotNull
  String ā(@NotNull URL url);

  /**
   * Returns the file type this service reads, as offered in file choosers.
   */
  @NotNull
  com.syvoto.A.K.K Ă();

  /**
   * Reads a new document from the given URL.
   *
   * @param id         the number of the new document
   * @param url        where the document is read from
   * @param workingDir the name the document is known by, for example its file name
   * @throws IOException if the document cannot be read
   */
  @NotNull
  T ā(int id, @NotNull URL url, @NotNull String workingDir) throws IOException;

  /**
   * Returns the factory of the editors that show the documents read.
   */
  @NotNull
  com.syvoto.A.T.B.C_2<T> ā();
}

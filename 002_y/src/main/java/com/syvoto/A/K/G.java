/*
 * Turns a location string into a URL, picks an import service by the URL's extension and hands
 * both to Importer. toUrl prefers an existing local file and otherwise parses the string as a URL.
 * A location that fails both, or one that no service fits, ends in a c_2 that carries the
 * location.
 */
package com.syvoto.A.K;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the document at a location, a file path or a URL, with the import service whose file type
 * has the extension of the location. A service whose file type accepts every extension
 * (<code>*</code>) is used when no other one fits.
 */
class G {
  private final String location;

  G(@NotNull String location) {
    this.location = location;
  }

  /**
   * Opens the document.
   *
   * @throws com.syvoto.A.c_2 if the location is no file or URL, or no service reads it
   */
  void ą() {
    final URL url = toUrl();
    final com.syvoto.A.T.N<?> service = findService(Importer.getInstance().extensionOf(url));
    if (service == null) {
      throw new com.syvoto.A.c_2(X.ĉ(), "importing.file.notAccepted", location);
    }
    Importer.getInstance().importUrl(service, url);
  }

  @NotNull
  private URL toUrl() {
    final File file = new File(location);
    try {
      // An existing path wins, so a file whose name looks like a URL is still read as a file.
      return file.exists() ? file.toURI().toURL() : new URL(location);
    } catch (MalformedURLException e) {
      throw new com.syvoto.A.c_2(X.ĉ(), e, "opening.url.failed", location);
    }
  }

  @Nullable
  private static com.syvoto.A.T.N<?> findService(@Nullable String extension) {
    com.syvoto.A.T.N<?> fallback = null;
    // Services are tried in the order Ċ returns them: the first exact match returns at once, and
    // only the first "*" service is kept as the fallback.
    for (com.syvoto.A.T.N<?> service : com.syvoto.A.T.E.ą().Ċ()) {
      for (String candidate : service.Ă().getValues()) {
        if ("*".equals(candidate)) {
          if (fallback == null) {
            fallback = service;
          }
        } else if (extension != null && candidate.toLowerCase(Locale.ENGLISH).equals(extension)) {
          return service;
        }
      }
    }
    return fallback;
  }
}

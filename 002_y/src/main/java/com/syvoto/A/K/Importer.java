/*
 * Opens files through a chooser, imports each one with the service matched to the chosen file
 * type, and records imported documents in a capped history node. openAndImport builds the type
 * list and a type-to-service map from the services listed by com.syvoto.A.T.E, then routes each
 * selected file through an ImportStrategy: the service-backed one goes through importFile and
 * importUrl, while the fallback hands the path to G. importUrl either reimports a document already
 * known for the URL or builds a new one and adds it to history. getInstance returns the instance
 * held by com.syvoto.A.a.M, which owns the chooser and URL provider.
 */
package com.syvoto.A.K;

import com.syvoto.A.I_2;
import com.syvoto.A.T_2;
import com.syvoto.A.X.s;
import com.syvoto.A.c_2;
import com.syvoto.A.t;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Importer {
  /**
   * Chooser key for the main file, the same string AbstractExporter passes when it asks for a
   * destination.
   */
  private static final String MAIN_FILE = "mainFile";


  /**
   * Settings node for this class; trimHistory reads "maximumHistorySize" from it.
   */
  private final com.syvoto.A.Y.E settings = com.syvoto.A.Y.F.Ă().ā(Importer.class);

  private final C_2 chooser = new C_2();
  private final D_2 urlProvider = new D_2();

  @NotNull
  public static Importer getInstance() {
    return com.syvoto.A.a.M.ĩ().ā(Importer.class);
  }

  public C_2 getChooser() {
    return chooser;
  }

  public void openAndImport() {
    final List<K> fileTypes = new ArrayList<K>();
    final List<com.syvoto.A.T.N> services = com.syvoto.A.T.E.ą().Ċ();
    final Map<K, com.syvoto.A.T.N> filterMap = new HashMap<K, com.syvoto.A.T.N>();
    // If two services return equal filters, both stay in fileTypes but the later one replaces the
    // earlier in filterMap.
    for (final com.syvoto.A.T.N<?> service : services) {
      final K importFileFilter = service.Ă();
      fileTypes.add(importFileFilter);
      filterMap.put(importFileFilter, service);
    }

    final C_2.A_2 destination = chooser.ā(fileTypes, true, MAIN_FILE, "open");

    if (destination != null) {
      final File[] files = destination.Ă();
      // A null or empty selection ends the import without any message.
      if (files == null || files.length == 0) {
        return;
      }

      final K fileType = destination.getType();
      final com.syvoto.A.T.N importer = filterMap.get(fileType);
      // accept all if there is no importer
      final ImportStrategy strategy = importer == null ? new AcceptAllStrategy() : new ImporterStrategy(importer);

      // Each file is handled on its own: a missing or rejected file gets an error key, and an
      // Exception thrown while importing is passed to ā of the instance looked up for t, so the
      // loop goes on to the remaining files.
      for (final File f : files) {
        String error = null;
        if (!f.exists()) {
          error = "importing.file.notExists";
        } else if (!strategy.accepts(f)) {
          error = "importing.file.notAccepted";
        } else {
          try {
            strategy.importFile(f);
          } catch (Exception ex) {
            com.syvoto.A.a.M.ĩ().ā(t.class).ā(ex);
          }
        }
        // The message key and the file's absolute path go into a c_2, handed to the same ā as
        // import exceptions.
        if (null != error) {
          com.syvoto.A.a.M.ĩ().ā(t.class).ā(new c_2(X.ĉ(), error, f.getAbsolutePath()));
        }
      }
    }
  }

  /**
   * Searches the node services/import/<type name> and returns the first child whose name equals
   * importerName, as an N; equals is called on the child's name, so a null importerName matches
   * nothing and null is returned.
   */
  public com.syvoto.A.T.N<?> findImporter(final com.syvoto.A.T.C_2 type, final String importerName) {
    final s serviceManager = s.Ă();
    final List<com.syvoto.A.X.X> services = serviceManager.ą("services", "import", type.getName()).Ē();
    for (final com.syvoto.A.X.X service : services) {
      if (service.getName().equals(importerName)) {
        return service.ā(com.syvoto.A.T.N.class);
      }
    }
    return null;
  }

  /**
   * Any IOException reaching this catch, from toURL or a checked one that importUrl rethrows
   * unchanged, is wrapped in c_2 with key "importing.file.failed" and the absolute path.
   */
  public void importFile(@NotNull final com.syvoto.A.T.N<?> service, @NotNull final File file) {
    try {
      final URL url = file.toURI().toURL();
      importUrl(service, url);
    } catch (IOException e) {
      throw new c_2(X.ĉ(), e, "importing.file.failed", file.getAbsolutePath());
    }
  }

  /**
   * When E already maps the URL to a document, reimport takes over; otherwise the service builds
   * an F from the URL and the name in the MIME info, E turns it into a document that J receives,
   * and the F is added to history after its ľ and Ľ calls.
   */
  public void importUrl(@NotNull final com.syvoto.A.T.N<?> service, @NotNull final URL url) {
    try {
      final com.syvoto.A.T.L mimeInfo = new com.syvoto.A.T.L(url, service.ā(url));

      final com.syvoto.A.X.X document = com.syvoto.A.T.E.ą().ā(url);
      if (document != null) {
        // Reopen from URL - close existing document first.
        reimport(document, service, url);
      } else {
        final String fileName = mimeInfo.ă();
        try {
          final com.syvoto.A.T.F microdom = service.ā(com.syvoto.A.T.E.ą().Ĉ(), url, fileName);
          final com.syvoto.A.X.X doc = com.syvoto.A.T.E.ą().ā(microdom, service.ā(), mimeInfo);
          com.syvoto.A.T.J.Ą().ā(doc);
          microdom.ľ();
          microdom.Ľ();
          addToHistory(microdom);
        } catch (final IOException e) {
          throw new c_2(X.ĉ(), e, "importing.file.failed", fileName);
        }
      }
    } catch (Throwable thrown) {
      // checked exceptions of the import service are passed on unchanged
      throw sneakyThrow(thrown);
    }
  }

  /**
   * importUrl is entered again with the same URL, so this recursion ends only if E's lookup at the
   * top of importUrl no longer returns this document after E.ą has received its F.
   */
  private void reimport(final com.syvoto.A.X.X document, final com.syvoto.A.T.N<?> service, final URL url) {
    //close the old document
    close(document);

    //ask if this document should get reloaded
    final int response = askReload();
    // Only 0 reloads; any other answer returns here after close has already run.
    if (response == 0) {
      final com.syvoto.A.T.F microdom = document.ā(com.syvoto.A.T.F.class);
      if (microdom != null) {
        com.syvoto.A.T.E.ą().ą(microdom);
      }
      //reopen the document
      importUrl(service, url);
    }
  }

  /**
   * Title and text come from the "com.syvoto.yfx.io.IoModule" bundle; the int returned by T_2 is
   * what reimport compares with 0.
   */
  private static int askReload() {
    final I_2 rb = com.syvoto.A.M.D_2.ā().Ă("com.syvoto.yfx.io.IoModule");

    final String title = rb.ā("reload.title");
    final String confirmMsg = rb.ā("reload.description");
    final T_2 q = T_2.ā();
    return q.Ă(confirmMsg, title);
  }

  /**
   * Only the first finding from J.ă is passed to J.ā; a document without an F, or whose F has no
   * findings, is left as it is.
   */
  private static void close(final com.syvoto.A.X.X document) {
    final com.syvoto.A.T.F microdom = document.ā(com.syvoto.A.T.F.class);
    if (microdom != null) {
      final List<com.syvoto.A.T.B.B_2> findings = com.syvoto.A.T.J.Ą().ă(microdom);
      if (!findings.isEmpty()) {
        final com.syvoto.A.T.B.B_2 possible = findings.get(0);
        com.syvoto.A.T.J.Ą().ā(possible);
      }
    }
  }

  /**
   * When ă(name) reports an existing child of that name, Ă(name) runs before the new entry is
   * added; trimHistory then applies the size cap.
   */
  public void addHistoryEntry(@NotNull final URL url, @NotNull final String name, @NotNull final com.syvoto.A.T.C_2 type, String hint) {
    final com.syvoto.A.X.X historyEntry = history();
    if (historyEntry.ă(name)) {
      historyEntry.Ă(name);
    }

    final I_2 resourceBundle = com.syvoto.A.T.M.ā().Ă(type);
    // The hint string is wrapped in Hint, the type importDocument later reads with
    // document.ā(Hint.class).
    final com.syvoto.A.a.O docType = hint == null ? com.syvoto.A.a.C_2.ā(name, url, type, resourceBundle)
        : com.syvoto.A.a.C_2.ā(name, url, type, resourceBundle, new Hint(hint));

    final com.syvoto.A.X.U wrapper = new com.syvoto.A.X.U(name, docType);
    historyEntry.Ă(wrapper);
    trimHistory(historyEntry);
  }

  /**
   * Keeps at most max(3, maximumHistorySize) children, the setting defaulting to 10, removing from
   * index 0. Example: 14 children with the default gives 14 - 10 = 4 removals; a setting of 1 is
   * raised to 3. The loop also stops once ē() is false.
   */
  private void trimHistory(final com.syvoto.A.X.X historyEntry) {
    if (!historyEntry.ē()) {
      return;
    }
    final int historySize = Math.max(3, settings.ă("maximumHistorySize", 10));
    int amountToRemove = historyEntry.Ē().size() - historySize;
    while (amountToRemove-- > 0 && historyEntry.ē()) {
      final com.syvoto.A.X.X entry = historyEntry.Ē().get(0);
      historyEntry.ă(entry);
    }
  }

  /**
   * Returns last document from history.
   *
   * @return Document instance, null if no document available
   */
  @Nullable
  public com.syvoto.A.X.X lastDocument() {
    // The last child of the history node is returned; an empty node gives null.
    final List<com.syvoto.A.X.X> documents = history().Ē();
    if (documents.isEmpty()) {
      return null;
    }
    final com.syvoto.A.X.X d = documents.get(documents.size() - 1);
    return d;
  }


  /**
   * The title falls back to the URL's external form; with no URL nothing is added and a warning
   * goes to com.syvoto.A.I.A_2.
   */
  public void addToHistory(@NotNull final com.syvoto.A.T.F microdom) {
    final com.syvoto.A.T.L mimeInfo = com.syvoto.A.T.E.ą().ā(microdom);
    final URL url = mimeInfo.getUrl();
    if (url != null) {
      final String title = mimeInfo.Ą();
      final Importer h = Importer.getInstance();
      h.addHistoryEntry(url, title != null ? title : url.toExternalForm(), microdom.ŀ(), mimeInfo.getTypeName());
      return;
    }
    com.syvoto.A.I.A_2.ā().ā("WARNING: addToHistory failed...");
  }

  /**
   * Returns the history node for input sources.
   *
   * @return The history node.
   */
  @NotNull
  public com.syvoto.A.X.X history() {
    // The node lives at documents/history under s.Ă().
    return s.Ă()
        .ą("documents", "history");
  }

  /**
   * Opens the URL supplied by the URL provider, if there is one.
   */
  public void reopenUrl() {
    // A null URL from the provider does nothing; a c_2 from G is wrapped with key
    // "opening.url.failed" and the URL.
    final URL url = urlProvider.ā();
    if (url == null) return;

    try {
      new G(url.toExternalForm()).ą();
    } catch (final c_2 ex) {
      throw new c_2(X.ĉ(), ex, "opening.url.failed", url);
    }
  }

  /**
   * Returns the last dot-separated part of the given url's file, in lower case.
   *
   * @param url The URL to be investigated.
   * @return The extension, or <code>null</code> if the file yields no parts.
   */
  public String extensionOf(final URL url) {
    // getFile keeps the path and query. Examples: "/dir/report.XML" gives "xml"; "/dir/readme" has
    // no dot and gives "/dir/readme"; "/v1.2/readme" gives "2/readme"; "a." gives "a" because
    // split drops trailing empty strings; "..." splits into nothing, so null is returned.
    String extension = null;
    final String fileName = url.getFile();
    final String[] items = fileName.split("\\.");
    if (items.length >= 1) {
      extension = items[items.length - 1];
      extension = extension.toLowerCase();
    }
    return extension;
  }

  /**
   * Imports the document. If a hint for an importer is provided, this importer is used. Otherwise,
   * the document is opened from its url.
   *
   * @param document the document to be imported.
   * @throws IllegalArgumentException in case no url is found in document
   */
  public void importDocument(final com.syvoto.A.X.X document) {
    // A URL is required; opening and at once closing a stream checks that it can be read, and a
    // failure to open becomes c_2 "importing.file.notExists" with the plain path for file URLs and
    // the external form otherwise. A missing type throws IllegalStateException; a hint selects the
    // importer by name, and a hint with no matching importer gives c_2 "importing.file.failed".
    final URL url = document.ā(URL.class);
    if (url == null) {
      throw new IllegalArgumentException("No url found " + document);
    }

    // check if the import url is valid or not
    final InputStream stream;
    try {
      stream = url.openStream();
    } catch (Exception e) {
      throw new c_2(X.ĉ(), new IOException(), "importing.file.notExists",
          "file".equals(url.getProtocol()) ? url.getPath() : url.toExternalForm());
    }
    try {
      stream.close();
    } catch (Exception ignored) {
    }

    final com.syvoto.A.T.C_2 type = document.ā(com.syvoto.A.T.C_2.class);
    if (type == null) {
      throw new IllegalStateException("No mime type found " + document);
    }

    // check if a hint exists
    final Hint hint = document.ā(Hint.class);
    if (hint != null) {
      com.syvoto.A.T.N<?> importer = findImporter(type, hint.getValue());
      if (importer != null) {
        importUrl(importer, url);
      } else {
        throw new c_2(X.ĉ(), new IOException(), "importing.file.failed",
            "file".equals(url.getProtocol()) ? url.getPath() : url.toExternalForm());
      }
    } else {
      new G(url.toExternalForm()).ą();
    }
  }

  /**
   * The cast to T is erased at runtime, so the Throwable leaves unchanged, checked or not,
   * although importUrl declares no throws clause; the RuntimeException return type only lets
   * callers write throw sneakyThrow(...).
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }


  /**
   * openAndImport calls accepts before importFile and reports a rejected file instead of importing
   * it.
   */
  private interface ImportStrategy {
    public boolean accepts(@NotNull final File f);

    public void importFile(@NotNull final File f) throws IOException;
  }

  /**
   * Used when the chosen type has no service in filterMap; an IOException from getCanonicalPath is
   * caught by openAndImport's Exception handler.
   */
  private static final class AcceptAllStrategy implements ImportStrategy {
    public boolean accepts(@NotNull final File file) {
      return true;
    }

    public void importFile(@NotNull final File file) throws IOException {
      final String fileToImport = file.getCanonicalPath();
      new G(fileToImport).ą();
    }
  }

  /**
   * Non-static so importFile can call the enclosing Importer's importFile; accepts asks the
   * service's own filter K.
   */
  private final class ImporterStrategy implements ImportStrategy {
    @NotNull
    private final com.syvoto.A.T.N<?> importer;

    ImporterStrategy(@NotNull final com.syvoto.A.T.N<?> importer) {
      this.importer = importer;
    }

    public boolean accepts(@NotNull final File f) {
      return importer.Ă().ā(f);
    }

    public void importFile(@NotNull final File f) throws IOException {
      Importer.this.importFile(importer, f);
    }
  }

  /**
   * Holds an importer name that findImporter matches against service names.
   */
  public static class Hint {
    private final String value;

    public Hint(final String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }
}

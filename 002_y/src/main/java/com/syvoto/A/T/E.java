/*
 * Registry of open documents. Each document is keyed to an entry holding its editor factory, its
 * origin and a node that is added under documents/open. That node answers type requests with the
 * document, its origin, URL, type or editor, and the editor is created through the factory the
 * first time it is asked for. Numbers for documents and editors come from one shared counter.
 * Lookups by URL scan the entries.
 */
package com.syvoto.A.T;

import com.syvoto.A.X.X;
import com.syvoto.A.X.s;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The open documents of the application. Each open document has a node below
 * <code>/documents/open</code> in the configuration tree; the node hands out the document, where it
 * comes from and its editor, which is created on first request.
 */
public class E {
  /**
   * Insertion-ordered, so a URL search finds the earliest opened matching document first.
   */
  private final Map<F, A_2> documents = new LinkedHashMap<F, A_2>();
  /**
   * One counter serves both documents and editors, so no number is ever handed to two of them.
   */
  private int nextId = 1;
  /**
   * Cleared by ą when the document being read is closed.
   */
  private F loading;

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static E ą() {
    return com.syvoto.A.a.M.ĩ().ā(E.class);
  }

  /**
   * Sets the document that is being read, or <code>null</code> when reading has ended.
   */
  public synchronized void setLoading(@Nullable F document) {
    loading = document;
  }

  /**
   * Returns a new number for a document or an editor.
   */
  public synchronized int Ĉ() {
    // Post-increment: the first call returns 1, the next 2, and so on; the method is synchronized
    // so two threads never get the same number.
    return nextId++;
  }

  /**
   * Returns the services that read documents, as registered below <code>/services/import</code>,
   * one folder per document type.
   */
  @NotNull
  public List<N> Ċ() {
    final List<N> result = new ArrayList<N>();
    // Two levels are walked, the type folders and then the services inside each folder; a service
    // node that yields no N is skipped.
    for (X typeFolder : s.Ă().ą("services", "import").Ē()) {
      for (X service : typeFolder.Ē()) {
        final N importer = service.ā(N.class);
        if (importer != null) {
          result.add(importer);
        }
      }
    }
    return result;
  }

  /**
   * Returns the node of the open document read from the given URL, or <code>null</code> if there
   * is none.
   */
  @Nullable
  public synchronized X ā(@NotNull URL url) {
    // URLs are matched by their external text, so the same file spelled differently does not
    // match.
    final String location = url.toExternalForm();
    for (A_2 entry : documents.values()) {
      // Documents without an origin, or new ones whose origin has no URL, can never match.
      final URL source = entry.mime == null ? null : entry.mime.getUrl();
      if (source != null && source.toExternalForm().equals(location)) {
        return entry.node;
      }
    }
    return null;
  }

  /**
   * Adds the given document to the open documents.
   *
   * @param document the document
   * @param editors  the factory of its editors
   * @param mime     where the document comes from
   * @return the node of the document
   */
  @NotNull
  public synchronized X ā(@NotNull F document, @NotNull com.syvoto.A.T.B.C_2<?> editors,
                          @NotNull L mime) {
    // The entry builds its node in its constructor; that node is then appended under
    // documents/open.
    final A_2 entry = new A_2(document, editors, mime);
    documents.put(document, entry);
    s.Ă().ą("documents", "open").Ă(entry.node);
    return entry.node;
  }

  /**
   * Removes the given document from the open documents.
   */
  public synchronized void ą(@NotNull F document) {
    // Closing a document that is not open leaves the tree untouched, but the loading mark is still
    // cleared if it points at it.
    final A_2 entry = documents.remove(document);
    if (entry != null) {
      entry.node.ď();
    }
    if (loading == document) {
      loading = null;
    }
  }

  /**
   * Returns where the given document comes from; a document that is not open comes from nowhere.
   */
  @NotNull
  public synchronized L ā(@NotNull F document) {
    final A_2 entry = documents.get(document);
    // For a document that is not open, a fresh origin is built on every call, with no URL and
    // named after the document's type from ŀ.
    return entry != null && entry.mime != null ? entry.mime : new L(null, document.ŀ().getName());
  }

  /**
   * Returns the entry of the given document; for a document that is not open an entry that only
   * knows the document.
   */
  @NotNull
  public synchronized A_2 Ą(@NotNull F document) {
    final A_2 entry = documents.get(document);
    return entry != null ? entry : new A_2(document, null, null);
  }

  /**
   * An open document with the factory of its editors and its origin.
   */
  public final class A_2 {
    private final F document;
    private final com.syvoto.A.T.B.C_2 editors;
    private final L mime;
    private final X node;
    /**
     * Created lazily by editor(), and null until then.
     */
    private com.syvoto.A.T.B.B_2 editor;

    A_2(@NotNull F document, @Nullable com.syvoto.A.T.B.C_2<?> editors, @Nullable L mime) {
      this.document = document;
      this.editors = editors;
      this.mime = mime;
      // The node is created last because the DocumentNode constructor reads mime and document from
      // this entry, and they must already be set.
      this.node = new DocumentNode(this);
    }

    /**
     * Returns the editors that show the document.
     */
    @NotNull
    public List<com.syvoto.A.T.B.B_2> Ă() {
      // This asks J for the open editors of the document; it does not use this entry's own editor
      // field.
      return J.Ą().ă(document);
    }

    /**
     * Returns the editor of the document, creating it on the first call; <code>null</code> if
     * there is no factory.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    synchronized com.syvoto.A.T.B.B_2 editor() {
      // A_2 is an inner class, so Ĉ() draws from the enclosing registry's counter; the editor is
      // made once and reused after that.
      if (editor == null && editors != null) {
        editor = editors.ā(Ĉ(), document);
      }
      return editor;
    }
  }

  /**
   * The node of an open document.
   */
  private static final class DocumentNode extends X {
    private final E.A_2 entry;

    DocumentNode(@NotNull E.A_2 entry) {
      // The node is named after the origin's title, which is the file name or the type name; with
      // no origin, the document's String.valueOf is used.
      super(entry.mime != null ? entry.mime.Ą() : String.valueOf(entry.document));
      this.entry = entry;
    }

    @Override
    public <T> T ā(@NotNull Class<T> type) {
      // Checked first, so a request for any type the document itself implements returns the
      // document, even for L or URL.
      if (type.isInstance(entry.document)) {
        return type.cast(entry.document);
      }
      if (type == L.class) {
        return type.cast(entry.mime);
      }
      if (type == URL.class) {
        return entry.mime == null ? null : type.cast(entry.mime.getUrl());
      }
      if (type == C_2.class) {
        return type.cast(entry.document.ŀ());
      }
      if (type == com.syvoto.A.T.B.B_2.class) {
        // Asking for an editor creates it on first request through the entry's factory.
        return type.cast(entry.editor());
      }
      // Any other type is left to the document to answer.
      return entry.document.ā(type);
    }
  }
}

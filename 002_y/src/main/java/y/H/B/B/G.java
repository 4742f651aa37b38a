/*
 * Collects the reader chosen for one key declaration. The context and the key element are fixed at
 * construction. The handler starts as null and is set at most once by ā(f), so ā() turns true
 * after the first non-null reader, and getHandler keeps returning that reader.
 */
package y.H.B.B;

import org.w3c.dom.Element;

/**
 * The query for the reader of one key declaration, handed to the providers of readers
 * ({@link U}): the first reader handed to it is used, and the providers asked later see that the
 * query is handled.
 */
public class G {
  private final C_2 context;
  private final Element keyDefinition;
  /**
   * Stays null until a non-null reader is handed in, and is never replaced after that.
   */
  private f handler;

  public G(final C_2 context, final Element keyDefinition) {
    this.context = context;
    this.keyDefinition = keyDefinition;
  }

  /** Returns the key declaration (the <code>key</code> element). */
  public Element getKeyDefinition() {
    return keyDefinition;
  }

  /** Returns the read context. */
  public C_2 getContext() {
    return context;
  }

  /** Returns whether a reader has been handed to this query. */
  public boolean ā() {
    return handler != null;
  }

  /** Hands the reader of the key's data to this query; the first one handed is kept. */
  public void ā(final f reader) {
    // A later reader is ignored, so the first provider to answer wins; handing in null leaves the
    // query still open.
    if (handler == null) {
      handler = reader;
    }
  }

  /** Returns the reader handed to this query, or null. */
  public f getHandler() {
    return handler;
  }
}

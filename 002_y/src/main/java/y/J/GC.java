/*
 * Mutable holder for the settings of one render: a view, a world-to-device transform, and the
 * export and printing flags. All of them are unset until their setters are called. Painters read
 * the values back; nothing here checks that the flags agree with each other or with the view.
 */
package y.J;

import java.awt.geom.AffineTransform;

/**
 * The context of one rendering of a graph: the view it is rendered for, the transform from world
 * to device coordinates, and whether the rendering goes to an export or to a printer. It is
 * handed to painters as the value of the rendering hint {@link wB#ę}.
 */
public class GC {
  private U view;
  private AffineTransform transform;
  private boolean export;
  private boolean printing;

  public GC() {
  }

  /** Sets the view the graph is rendered for. */
  public void setView(final U view) {
    this.view = view;
  }

  /** Returns the view the graph is rendered for, or null. */
  public U getView() {
    return view;
  }

  /** Sets the transform from world to device coordinates; a copy is kept. */
  public void ā(final AffineTransform transform) {
    // Copying on the way in, and again on the way out, means that later changes to the caller's
    // transform or to a returned one leave this context unchanged. Null clears the stored
    // transform.
    this.transform = transform == null ? null : new AffineTransform(transform);
  }

  /** Returns a copy of the transform from world to device coordinates, or null. */
  public AffineTransform ă() {
    return transform == null ? null : new AffineTransform(transform);
  }

  /** Sets whether the rendering goes to an exported document. */
  public void setExport(final boolean export) {
    this.export = export;
  }

  public boolean isExport() {
    return export;
  }

  /** Sets whether the rendering goes to a printer. */
  public void setPrinting(final boolean printing) {
    this.printing = printing;
  }

  public boolean isPrinting() {
    return printing;
  }
}

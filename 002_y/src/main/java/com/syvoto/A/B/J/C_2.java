/*
 * Bridges an editor's selection and mouse movement to listeners of type L<Object>. The constructor
 * subscribes to property changes of the GraphSelection and to mouse events of the component
 * view.ņ() returns. A selection change re-reads the single selected node, edge, node label and
 * edge label and fires one event for each value that changed by identity. Every move, drag or
 * press fires the pointer position converted through the view. ƃ detaches these subscriptions, and
 * nothing is fired after it.
 */
package com.syvoto.A.B.J;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import y.A.J;
import y.A.V;
import y.J.SA;
import y.J.U;
import y.J.aB;

/**
 * Tells its listeners which objects an editor currently works on: the single selected node, edge,
 * node label and edge label of the selection, and the last mouse location in the view (in world
 * coordinates). A listener gets an event whenever one of these objects changes; the value is
 * <code>null</code> if there is no longer an object for the type.
 */
public class C_2 {

  private final U view;
  private final com.syvoto.A.B.I.GraphSelection selection;
  private final List<com.syvoto.A.a.L<Object>> listeners = new ArrayList<com.syvoto.A.a.L<Object>>();

  /**
   * Any property change of the selection triggers a full comparison; the event's property name and
   * values are ignored.
   */
  private final PropertyChangeListener selectionHandler = new PropertyChangeListener() {
    public void propertyChange(final PropertyChangeEvent event) {
      publishSelection();
    }
  };

  /**
   * Only moves, drags and presses are handled, so releases, clicks and wheel turns publish no
   * location.
   */
  private final MouseAdapter mouseHandler = new MouseAdapter() {
    @Override
    public void mouseMoved(final MouseEvent e) {
      publishLocation(e);
    }

    @Override
    public void mouseDragged(final MouseEvent e) {
      publishLocation(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
      publishLocation(e);
    }
  };

  /**
   * The last values published for each type; they start null, so the first selection change fires
   * for every non-null value, and repeat notifications with the same objects fire nothing.
   */
  private V node;
  private J edge;
  private aB nodeLabel;
  private SA edgeLabel;
  /**
   * Makes a second call of ƃ do nothing and stops fire after disposal.
   */
  private boolean disposed;

  public C_2(@NotNull final U view, @NotNull final com.syvoto.A.B.I.GraphSelection selection) {
    this.view = view;
    this.selection = selection;
    selection.addPropertyChangeListener(selectionHandler);
    final JComponent canvas = view.ņ();
    canvas.addMouseListener(mouseHandler);
    canvas.addMouseMotionListener(mouseHandler);
  }

  /**
   * Adds a listener; it is told about every later change.
   */
  public void ā(@NotNull final com.syvoto.A.a.L<Object> listener) {
    // Duplicates are allowed, so a listener added twice is told twice until each entry is removed.
    listeners.add(listener);
  }

  /**
   * Removes a listener added with {@link #ā(com.syvoto.A.a.L)}.
   */
  public void Ă(@NotNull final com.syvoto.A.a.L<Object> listener) {
    listeners.remove(listener);
  }

  /**
   * Detaches the dispatcher from the selection and the view and drops all listeners.
   */
  public void ƃ() {
    if (disposed) {
      return;
    }
    disposed = true;
    selection.removePropertyChangeListener(selectionHandler);
    final JComponent canvas = view.ņ();
    canvas.removeMouseListener(mouseHandler);
    canvas.removeMouseMotionListener(mouseHandler);
    listeners.clear();
  }

  private void publishSelection() {
    final V newNode = selection.getSelectedNode();
    // Each type is checked separately, so one selection change can fire up to four events, in the
    // order node, edge, node label, edge label. Example: switching from a selected node to a
    // selected edge fires V with null, then J with the edge.
    if (newNode != node) {
      node = newNode;
      fire(V.class, newNode);
    }
    final J newEdge = selection.getSelectedEdge();
    if (newEdge != edge) {
      edge = newEdge;
      fire(J.class, newEdge);
    }
    final aB newNodeLabel = selection.getSelectedNodeLabel();
    if (newNodeLabel != nodeLabel) {
      nodeLabel = newNodeLabel;
      fire(aB.class, newNodeLabel);
    }
    final SA newEdgeLabel = selection.getSelectedEdgeLabel();
    if (newEdgeLabel != edgeLabel) {
      edgeLabel = newEdgeLabel;
      fire(SA.class, newEdgeLabel);
    }
  }

  private void publishLocation(final MouseEvent e) {
    // x and y are converted separately by view.Ą and view.ă; every event fires, even if the point
    // repeats.
    fire(Point2D.class, new Point2D.Double(view.Ą(e.getX()), view.ă(e.getY())));
  }

  private <T> void fire(@NotNull final Class<T> type, @Nullable final T value) {
    if (disposed) {
      return;
    }
    final com.syvoto.A.a.N<T> event = new com.syvoto.A.a.N<T>(type, value);
    // Listeners are called on a copy, so a listener may add or remove listeners during dispatch
    // without a ConcurrentModificationException; such changes take effect from the next event.
    final List<com.syvoto.A.a.L<Object>> copy = new ArrayList<com.syvoto.A.a.L<Object>>(listeners);
    for (final com.syvoto.A.a.L<Object> listener : copy) {
      listener.ā(event);
    }
  }
}

/*
 * Keeps a row list that mirrors the characteristics of the active editor's graph for one subject
 * class, and serves those rows by index. The list is rebuilt whenever the "activeEditor" property
 * changes or the graph's characteristics report a change. setGraph moves the shared listener from
 * the old graph's characteristics to the new graph's characteristics, copies the rows and fires a
 * table-data-changed event. addCharacteristic and remove change the characteristics directly, and
 * the rows catch up only when the listener is notified.
 */
package com.syvoto.A.Q;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CharacteristicModel<S> extends E {
  protected final Class<S> subjectClass;
  /**
   * Snapshot of the current characteristics, copied in setGraph; ā and remove index into it, so it
   * must be rebuilt after every change to stay aligned.
   */
  protected List<com.syvoto.A.D.I<S>> rows = new ArrayList<com.syvoto.A.D.I<S>>();

  private com.syvoto.A.B.J.G graph;
  /**
   * Held in a field so the same instance that was added to one graph's characteristics can be
   * removed again when the graph changes.
   */
  private final com.syvoto.A.D.B_2.A_2<S> listener;

  public CharacteristicModel(Class<S> subjectClass_) {
    graph = null;
    subjectClass = subjectClass_;
    listener = new com.syvoto.A.D.B_2.A_2<S>() {
      @Override
      public void ā(com.syvoto.A.D.B_2.F<S> event) {
        // Rows are rebuilt first, then Ă runs against the active session.
        refresh();
        Ă();
      }
    };
    refresh();
    com.syvoto.A.T.J.Ą().Ă("activeEditor", new PropertyChangeListener() {
      @Override
      public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        refresh();
      }
    });
  }

  private void refresh() {
    // Stays null when there is no active session or its Ĵ result is not a G, so setGraph(null)
    // empties the model.
    com.syvoto.A.B.J.G graph_ = null;
    com.syvoto.A.T.B.B_2 active = com.syvoto.A.T.J.Ą().getActive();
    if (active != null) {
      com.syvoto.A.T.F graph = active.Ĵ();
      if (graph instanceof com.syvoto.A.B.J.G) {
        graph_ = (com.syvoto.A.B.J.G)graph;
      }
    }
    setGraph(graph_);
  }

  /**
   * Returns the characteristics of the given graph for this model's subject class, or null
   */
  @Nullable
  private com.syvoto.A.D.B_2<S> findCharacteristics(com.syvoto.A.B.J.G graph) {
    if (graph == null) return null;
    com.syvoto.A.D.A_2 provider = graph.ā(com.syvoto.A.D.A_2.class);
    return provider != null ? provider.ā(subjectClass) : null;
  }

  /**
   * Returns the graph for which this model is generated
   */
  public com.syvoto.A.B.J.G getGraph() {
    return this.graph;
  }

  /**
   * Updates this model for the given graph.
   */
  private void setGraph(com.syvoto.A.B.J.G graph) {
    // The listener is moved only when the graph object changes, so setting the same graph again
    // does not register it twice; the rows are rebuilt either way.
    if (this.graph != graph) {
      if (this.graph != null) {
        com.syvoto.A.D.B_2<S> characteristic = findCharacteristics(this.graph);
        if (characteristic != null) {
          characteristic.Ă(listener);
        }
      }
      if (graph != null) {
        com.syvoto.A.D.B_2<S> characteristic = findCharacteristics(graph);
        if (characteristic != null) {
          characteristic.ā(listener);
        }
      }
    }
    this.graph = graph;
    // Cleared first so no stale rows survive; if the graph has no characteristics the model ends
    // up empty.
    rows.clear();
    com.syvoto.A.D.B_2<S> characteristic = findCharacteristics(getGraph());
    if (characteristic != null)
      for (com.syvoto.A.D.I<S> row : characteristic) {
        rows.add(row);
      }
    // fire change event, must be fired in all cases
    fireTableDataChanged();
  }

  @Override
  public int getRowCount() {
    return rows.size();
  }

  @Override
  @Nullable
  public com.syvoto.A.D.I<S> ā(int i) {
    // An index outside 0..size-1 yields null instead of throwing, so remove passes null on to Ą in
    // that case.
    return 0 <= i && i < rows.size() ? rows.get(i) : null;
  }

  /**
   * Does nothing when there is no graph or no characteristics for the subject class.
   */
  public <T> void addCharacteristic(String name, Class<T> type, String label) {
    com.syvoto.A.D.B_2<S> characteristic = findCharacteristics(getGraph());
    if (characteristic != null) {
      characteristic.ā(name, type, com.syvoto.A.D.H.ā(type,label));
    }
  }

  public void remove(int row) {
    com.syvoto.A.D.B_2<S> characteristic = findCharacteristics(getGraph());
    if (characteristic != null) {
      characteristic.Ą(ā(row));
    }
  }

  protected void Ă() {
    // Looks up M on the active session and calls Ć; does nothing if either is missing.
    com.syvoto.A.T.B.B_2 session = com.syvoto.A.T.J.Ą().getActive();
    if (session != null) {
      com.syvoto.A.J.M undoable = session.ā(com.syvoto.A.J.M.class);
      if (undoable != null) {
        undoable.Ć();
      }
    }
  }

  public Class<S> getSubjectClass() {
    return subjectClass;
  }

  /**
   * Detaches the listener from the current graph's characteristics and leaves the model with zero
   * rows.
   */
  public void clearGraph() {
    setGraph(null);
  }
}

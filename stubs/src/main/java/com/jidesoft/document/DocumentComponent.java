/*
 * Stands for DocumentComponent of the commercial JIDE document pane (not on Maven Central; see
 * shared/deps.md, item 11): a document shown as a tab of a document pane. Only the members that
 * this project's code uses, plus what they need.
 */
package com.jidesoft.document;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentComponent {
  private final Component component;
  private final String name;
  private final String title;
  private final boolean allowMoving = true;
  private final List<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();

  public DocumentComponent(Component component, String name, String title) {
    this.component = component;
    this.name = name;
    this.title = title;
  }

  public Component getComponent() {
    return component;
  }

  public String getName() {
    return name;
  }

  public String getTitle() {
    return title;
  }

  /** Returns whether the tab of the document may be moved. */
  public boolean allowMoving() {
    return allowMoving;
  }

  public void addDocumentComponentListener(ActionListener listener) {
    listeners.add(listener);
  }

  /** Tells the listeners about the event of the given id (for example 6004 and 6005 around a move). */
  void a(int id) {
    final ActionEvent event = new ActionEvent(this, id, name);
    for (ActionListener listener : listeners) {
      listener.actionPerformed(event);
    }
  }
}

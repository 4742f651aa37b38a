/*
 * Adapts a GA group as a collapsible row whose name and properties come from that data. Its
 * expanded flag is kept locally and also mirrored into the VA object stored under GA.ʈ, when one
 * is present.
 */
package y.D;

import javax.swing.JComponent;

final class GroupItem extends a implements EA {
  private GA data;
  private boolean expanded;

  public GroupItem(final GA data) {
    this.data = data;
    Object value = data.ā(GA.ʈ);
    if (value instanceof VA) {
      this.expanded = ((VA)value).isExpanded();
    } else {
      // With no VA state stored, a group starts expanded.
      this.expanded = true;
    }

  }

  public JComponent ă() {
    // There is no editor component for a group; calling this always throws.
    throw new UnsupportedOperationException();
  }

  public boolean Ć() {
    return true;
  }

  public boolean Ĉ() {
    return false;
  }

  public boolean ą() {
    return true;
  }

  public String ć() {
    return this.data.getName();
  }

  public Object ă(final String key) {
    return this.data.ā(key);
  }

  public boolean ž() {
    return this.expanded;
  }

  public void Đ(final boolean expanded) {
    this.expanded = expanded;
    // The state object is looked up again on each change, so a VA stored after construction still
    // receives the new flag.
    Object state = this.data.ā(GA.ʈ);
    if (state instanceof VA) {
      ((VA)state).setExpanded(expanded);
    }

  }
}

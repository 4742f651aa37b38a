/*
 * Reacts only to the text property of owners of type y.J.Y; every other label event passes with no
 * effect.
 */
package y.J.A;

import y.J.gA;
import y.J.oB;
import y.J.r;

/**
 * Tells the structure listeners of a graph when the text of a label changes: such a change is
 * announced as a (empty) block of changes ({@link y.A.E#Ğ()}, {@link y.A.E#č()}), so that views of
 * the structure that show or sort by label texts, such as {@link P}, are brought up to date.
 */
public class O implements oB {
  public void ā(final r event) {
    if ("text".equals(event.getPropertyName()) && event.getOwner() instanceof y.J.Y) {
      final gA graph = event.ā();
      // The block is opened and then closed at once with nothing in between, so listeners see one
      // finished change.
      graph.Ğ();
      graph.č();
    }
  }
}

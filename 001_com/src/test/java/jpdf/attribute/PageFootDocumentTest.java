/*
 * Adds a footer document to a standard attribute set and checks that the static lookup returns the
 * very value the footer holds.
 */
package jpdf.attribute;

import static org.junit.Assert.assertSame;

import javax.print.attribute.HashAttributeSet;

import org.junit.Test;

public class PageFootDocumentTest {
  /**
   * A footer document added to an attribute set is stored under its category, the footer
   * interface, and the static lookup finds it there.
   */
  @Test
  public void footerDocumentInTheAttributesIsFound() {
    PageFootDocument footer = new PageFootDocument("Page footer");
    HashAttributeSet attributes = new HashAttributeSet();
    attributes.add(footer);

    // assertSame requires the identical object, so a copy of the value would fail this check.
    assertSame(footer.getValue(), PageFootDocument.getDocument(attributes));
  }
}

package com.syvoto.B.D;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

abstract class D_2 extends n {

  /**
   * Values of these attributes are stored unchanged; all other values go through the shapes
   * converter.
   */
  private static final Set RESERVED_ATTRIBUTES = new HashSet();
  static {
    RESERVED_ATTRIBUTES.add("BaseID");
    RESERVED_ATTRIBUTES.add("Name");
    RESERVED_ATTRIBUTES.add("NameU");
    RESERVED_ATTRIBUTES.add("Prompt");
    RESERVED_ATTRIBUTES.add("UniqueID");
  }

  D_2(String startElement) {
    super(startElement);
  }

  public boolean ā(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    return super.ā(uri, localName, qName, attributes);
  }

  public void ā(String uri, String localName, String qName, String text)
      throws SAXException {
    // Closing the element pops the current shape so the next sibling gets the right parent.
    getContext().ă().ă();
  }

  public void Ă(String uri, String localName, String qName,
      Attributes attributes) throws SAXException {
    final com.syvoto.B.B.C_2.A_2 shapes = getContext().ă();

    // create the specialized x implementation
    final x parent;
    // An empty shape stack means a top-level shape, which gets a null parent.
    if (shapes.Ă()) {
      parent = null;
    } else {
      parent = (x)shapes.Ą();
    }
    final x child = Ă(attributes);
    child.setDocument(this.getContext().ā());

    // The child is pushed before attributes are applied, because ā(Attributes) reads the stack top
    // to find the map to fill.
    shapes.ā(child);

    // apply local attributes onto new shape
    ā(attributes);

    // attach the child to its parent
    child.ā(parent);
    ā(child, parent);
  }

  /**
   * Creates and returns the element implementation that is then bound into the
   * Shapes section. The following attributes are filled into this element.
   */
  protected abstract x Ă(Attributes attributes) throws SAXException;

  protected void ā(Attributes attributes) {
    // Without attributes no map is created or set on the element, so it keeps any map it already
    // had.
    if (attributes.getLength() == 0) {
      // minor optimization
      return;
    }

    final Map myAttributes = new HashMap();
    final x sheet = (x)getContext().ă().Ą();
    sheet.setAttributes(myAttributes);

    // register the new elements' attributes (prompt, name, nameu, etc.)
    final s shapes = s.ā();
    for (int i = 0, iend = attributes.getLength(); i < iend; ++i) {
      String localKey = attributes.getLocalName(i);
      // Key names are normalized through the shapes converter before the reserved check, so the
      // check uses the converted name.
      final String key = shapes.ā(localKey);

      final String valString;
      if (isReserved(key)) {
        valString = attributes.getValue(i);
      } else {
        valString = shapes.ā(attributes.getValue(i));
      }
      myAttributes.put(key, valString);
    }
  }

  /**
   * Called after a new child element has been created and bound. The parent
   * is <code>null</code> if there is no enclosing element.
   *
   * @param child the newly created element
   * @param parent the parent of the child.
   */
  protected abstract void ā(x child, x parent) throws SAXException;

  /**
   * Only FillStyle, LineStyle and TextStyle are read; a value that is not a decimal integer makes
   * Integer.valueOf throw NumberFormatException, and a repeated attribute keeps the last value.
   */
  static void applyStyles(C_2 elem, Attributes atts) {
    for (int i = 0, iend = atts.getLength(); i < iend; ++i) {
      String qN = atts.getLocalName(i);
      String value = atts.getValue(i);
      if ("FillStyle".equals(qN)) {
        elem.setFillStyle(Integer.valueOf(value));
      }
      if ("LineStyle".equals(qN)) {
        elem.setLineStyle(Integer.valueOf(value));
      }
      if ("TextStyle".equals(qN)) {
        elem.setTextStyle(Integer.valueOf(value));
      }
    }
  }

  private static boolean isReserved(String key) {
    return RESERVED_ATTRIBUTES.contains(key);
  }
}

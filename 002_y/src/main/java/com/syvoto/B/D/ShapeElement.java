/*
 * Handles Shape elements by mapping their Type attribute to a code, building a ShapeSection for
 * that code, and attaching each finished shape to a ShapeSection or Master parent.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ShapeElement extends X {

  private static final String SHAPE = "Shape";
  private static final String GROUP = "Group";
  private static final String GUIDE = "Guide";
  private static final String FOREIGN = "Foreign";

  ShapeElement()
  {
    super(SHAPE);
  }

  public boolean ā(String rawQName, String name, String qName, Attributes attrs)
      throws SAXException
  {
    // Type is read only when the superclass accepts the element; a missing or unrecognized Type
    // makes parseType throw a SAXException.
    if (super.ā(rawQName, name, qName, attrs)) {
      int type = parseType(attrs.getValue("", "Type"));
      // guide shapes are not handled
      return 2 != type;
    }
    return false;
  }

  protected C_2 ă(Attributes attrs)
        throws SAXException
  {
    return new ShapeSection(
        parseType(attrs.getValue("", "Type")));
  }

  protected void ā(x child, x parent)
      throws SAXException
  {
    final com.syvoto.B.B.K sShape = (com.syvoto.B.B.K) child;
    // The shape is passed to its own ħ() before being attached, and a parent of any other type is
    // rejected.
    sShape.ħ().Ă(sShape);
    if (parent instanceof ShapeSection) {
      ((ShapeSection)parent).ā((com.syvoto.B.B.K)child);
    }
    else if (parent instanceof Master) {
      ((Master)parent).ă((com.syvoto.B.B.K)child);
    }
    else {
      throw new SAXException("Shape has no matching parent.");
    }
  }

  private static int parseType(String value)
      throws SAXException
  {
    // Codes follow the check order: Shape 0, Group 1, Guide 2, Foreign 3.
    if (SHAPE.equals(value)) {
      return 0;
    }
    if (GROUP.equals(value)) {
      return 1;
    }
    if (GUIDE.equals(value)) {
      return 2;
    }
    if (FOREIGN.equals(value)) {
      return 3;
    }
    throw new SAXException("Unknown value of attribute Type of element Shape.");
  }
}

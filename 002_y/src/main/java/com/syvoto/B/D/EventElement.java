/*
 * Registers the parse handlers for an Event element. One handler, bound to the element's own local
 * name, builds a Z and attaches it to its C_2 parent. Five handlers for the named event cells each
 * store their cell on that Z through a separate setter. The cell handlers cast their parent to Z,
 * so they only work once the element handler has created it as their parent.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class EventElement extends com.syvoto.B.D.SheetBase {

  EventElement()
  {
    super("Event");
  }

  protected void ă()
  {
    ā(new D_2(getLocalName()) {

      protected x Ă(Attributes attrs) {
        return new Z();
      }

      protected void ā(x child, x parent) throws SAXException {
        ((com.syvoto.B.D.C_2)parent).ā((com.syvoto.B.B.e)child);
      }

    });

    ā(new L("TheData", Object.class) {

      protected void ā(k parent) {
        // All five cell handlers pass the same arguments here, Integer 0 plus the context's Ă()
        // result; only the Z setter called in the second ā differs between them.
        ā(parent, Integer.valueOf(0), getContext().Ă());
      }

      protected void ā(x child, x parent) throws SAXException {
        ((Z)parent).ĸ((com.syvoto.B.B.H)child);
      }

    });

    ā(new L("TheText", Object.class) {

      protected void ā(k parent) {
        ā(parent, Integer.valueOf(0), getContext().Ă());
      }

      protected void ā(x child, x parent) throws SAXException {
        ((Z)parent).Ķ((com.syvoto.B.B.H)child);
      }

    });

    ā(new L("EventDblClick", Object.class) {

      protected void ā(k parent) {
        ā(parent, Integer.valueOf(0), getContext().Ă());
      }

      protected void ā(x child, x parent) throws SAXException {
        ((Z)parent).ĵ((com.syvoto.B.B.H)child);
      }

    });

    ā(new L("EventXFMod", Object.class) {

      protected void ā(k parent) {
        ā(parent, Integer.valueOf(0), getContext().Ă());
      }

      protected void ā(x child, x parent) throws SAXException {
        ((Z)parent).ķ((com.syvoto.B.B.H)child);
      }

    });

    ā(new L("EventDrop", Object.class) {

      protected void ā(k parent) {
        ā(parent, Integer.valueOf(0), getContext().Ă());
      }

      protected void ā(x child, x parent) throws SAXException {
        ((Z)parent).Ĺ((com.syvoto.B.B.H)child);
      }

    });

  }

}

/*
 * Registers handlers for a Protection element. The element handler creates a KA and attaches it to
 * its C_2 parent, and the LockAspect handler, typed boolean, stores its cell on that KA.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ProtectionElement extends SheetBase {

  ProtectionElement()
  {
    super("Protection");
  }

  protected void ă()
  {
    ā(new D_2(getLocalName()) {

      protected x Ă(Attributes attrs) {
        return new KA();
      }

      protected void ā(x child, x parent) throws SAXException {
        ((C_2)parent).ā((com.syvoto.B.B.Q)child);
      }

    });

    ā(new L("LockAspect", boolean.class) {

      public void ā(x child, x parent) throws SAXException
      {
        ((KA)parent).setLockAspect((com.syvoto.B.B.H)child);
      }

      protected void ā(k parent) {
        ā(parent, "No Formula", getContext().Ă());
      }

    });

  }

}

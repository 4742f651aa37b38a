/*
 * Registers the SAX parse handlers for the line section of a sheet: one for the section element
 * itself and one for each cell. The element handler builds an E from the element's attributes and
 * attaches it to the enclosing C_2. Each cell handler expects that E as its target, casts the
 * parsed source to H and passes it to its own setter on the E.
 */
package com.syvoto.B.D;

import java.awt.Color;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class LineSection extends SheetBase {
    LineSection() {
        super("Line");
    }

    /**
     * Each ā call adds one handler. The cell handlers pair a cell name with the type its value is
     * read as.
     */
    protected void ă() {
        ā(new D_2(getLocalName()) {
            protected x Ă(final Attributes atts) {
                return new E();
            }

            protected void ā(final x src, final x trg) {
                ((C_2) trg).ā((com.syvoto.B.B.P) src);
            }
        });

        // LineColor is the only cell here read as a Color. Every other cell is read as a primitive
        // double through Double.TYPE.
        ā(new L("LineColor", Color.class) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).Ă((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("LineColorTrans", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).Ą((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("LineCap", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).ć((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("LinePattern", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).ā((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("LineWeight", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).Ĉ((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("Rounding", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).ą((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("BeginArrow", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).Ć((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("BeginArrowSize", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).ă((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("EndArrow", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).ĉ((com.syvoto.B.B.H) src);
            }
        });

        ā(new L("EndArrowSize", Double.TYPE) {
            public void ā(final x src, final x trg) throws SAXException {
                ((E) trg).Ċ((com.syvoto.B.B.H) src);
            }
        });
    }

}

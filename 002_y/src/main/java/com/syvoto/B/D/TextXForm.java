/*
 * Registers the children of the text-transform element. The own-named child builds an F and
 * attaches it to the C_2 container. The TxtWidth and TxtHeight children are seeded with 0.0 and a
 * context value, and are stored on an F through Č and ċ.
 */
package com.syvoto.B.D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class TextXForm
        extends SheetBase
{

    TextXForm()
    {
        super("TextXForm");
    }


    @Override
  protected void
    ă()
    {
        ā(new D_2(getLocalName())
        {
            protected x Ă(final Attributes attributes)
            {

                return new F();
            }


            protected void ā(final x this_, final x that)
                    throws SAXException {

                ((C_2) that).ā((com.syvoto.B.B.a) this_);
            }
        });
        ā(new L("TxtWidth", Object.class)
        {

            @Override
  protected void ā(final k target) {

            ā(target, Double.valueOf(0.0), getContext().Ă());
            }


            // this_ is the parsed cell and that is its container, which must be an F or the cast
            // fails.
            protected void ā(final x this_, final x that)
                    throws SAXException {

                ((F) that).Č((com.syvoto.B.B.H) this_);
            }
        });
        ā(new L("TxtHeight", Object.class)
        {

            @Override
  protected void ā(final k target) {

            ā(target, Double.valueOf(0.0), getContext().Ă());
            }


            protected void ā(final x this_, final x that)
                    throws SAXException {

                ((F) that).ċ((com.syvoto.B.B.H) this_);
            }
        });
    }
}

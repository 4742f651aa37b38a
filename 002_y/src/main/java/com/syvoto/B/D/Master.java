/*
 * Keeps a master's sheet and its single top-level shape, and indexes the shapes registered under
 * it by numeric ID and by NameU for lookup through Ą. A visit brackets its work between calls on
 * visitor.ā().Ą(). It offers the sheet, then the shape, only if the visitor accepts the master. ķ
 * detaches both parts and empties the indexes.
 */
package com.syvoto.B.D;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class Master
        extends x
        implements com.syvoto.B.B.I
{

    static final String NAME = "Master";


    private com.syvoto.B.B.K shape;

    private com.syvoto.B.B.M sheet;

    private boolean inUse;


    /**
     * Both indexes are filled only by Ă(K). A later shape whose ID or NameU is already present
     * replaces the earlier entry under that key.
     */
    private final Map<Integer, com.syvoto.B.B.K> shapesById =
            new HashMap<Integer, com.syvoto.B.B.K>();

    private final Map<String, com.syvoto.B.B.K> shapesByName =
            new HashMap<String, com.syvoto.B.B.K>();


    Master()
    {
        super(NAME);

        inUse = false;
    }


    public void ā(final com.syvoto.B.B.__ visitor)
    {
        try {
            // This call opens the bracket before the accept check, and ă() below closes it, so the
            // pair runs whether or not the visitor accepts this master.
            visitor.ā().Ą().ā(this);

            if (visitor.Ă(this)) {
                ā(visitor, sheet);
                // A missing shape is passed as an empty list, never as a list holding null.
                ā(visitor, (shape != null) ? Collections.singletonList(shape) :
                        Collections.<com.syvoto.B.B.K>emptyList());
                visitor.ā(this);
            }
            visitor.ā().Ą().ă();
        } catch (IllegalArgumentException ex) {
            throw ex;
        }
    }


    void ķ()
    {

        try {
            shapesById.clear();
            shapesByName.clear();

            // Each part is first handed null through x.ā(S), and then the reference is dropped.
            if (shape != null) {
                ((x) shape).ā((com.syvoto.B.B.S) null);
                shape = null;
            }

        } catch (IllegalArgumentException ex) {
            throw ex;
        }

        try {
            if (sheet != null) {
                ((x) sheet).ā((com.syvoto.B.B.S) null);
                sheet = null;
            }

        } catch (IllegalArgumentException ex) {
            throw ex;
        }
        return;
    }


    public Integer
    ĵ()
    {
        // Reads the master's own ID through Ă, the same key that Ă(K) indexes shapes by.
        return Integer.valueOf(Ă("ID"));
    }


    public boolean Ķ()
    {
        return inUse;
    }


    void setInUse(boolean inUse)
    {
        this.inUse = inUse;
    }


    public com.syvoto.B.B.M
    getSheet()
    {

        return sheet;
    }


    public void ā(com.syvoto.B.B.M sheet)
    {

        this.sheet = sheet;
    }


    public com.syvoto.B.B.K ĳ()
    {

        return shape;
    }


    public void ă(com.syvoto.B.B.K shape)
    {

        this.shape = shape;
    }


    public com.syvoto.B.B.J
    Ă()
    {

        return null;
    }


    public void Ă(com.syvoto.B.B.K child)
    {

        shapesById.put(Integer.valueOf(child.Ă("ID")), child);

        shapesByName.put(child.Ă("NameU"), child);
    }


    public com.syvoto.B.B.K Ą(final Integer id)
    {

        try {
            // Unknown keys are reported rather than answered with null: Ą(7) with no shape 7
            // registered throws IllegalArgumentException.
            if (!shapesById.containsKey(id)) {
                throw new IllegalArgumentException("#REF! Shape for key not defined: " + id);

            }

        } catch (IllegalArgumentException ex) {
            throw ex;
        }
        return shapesById.get(id);
    }


    public com.syvoto.B.B.K Ą(final String name)
    {

        try {
            if (!shapesByName.containsKey(name)) {
                throw new IllegalArgumentException("#REF! Shape for name not defined: " + name);

            }

        } catch (IllegalArgumentException ex) {
            throw ex;
        }
        return shapesByName.get(name);
    }
}

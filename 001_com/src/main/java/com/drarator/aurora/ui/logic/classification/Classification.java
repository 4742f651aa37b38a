/*
 * Value object naming a classification, with a match-all flag that ClassificationFilter treats as
 * matching any filter; two shared constants mark the 'no filtering' and 'no category' cases, and
 * the class writes and reads its own fields for serialization.
 */
package com.drarator.aurora.ui.logic.classification;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Classification
        implements Externalizable {

    private static final long serialVersionUID = 8140156363929656936L;

    public static final Classification UNFILTERED = new Classification("Off");
    public static final Classification UNCATEGORIZED = new Classification("Uncategorized");

    private String _name;
    private boolean _matchAll;

    /**
     * Public no-argument constructor required by Externalizable; readExternal then fills the
     * fields.
     */
    public Classification() {
    }

    /**
     * Package-private, so outside this package new named instances come from
     * ClassificationRegistry.addClassification.
     */
    Classification(String classification) {
        _name = classification;
    }

    public void setMatchAll(boolean matchAll) {
        _matchAll = matchAll;
    }

    public boolean isMatchAll() {
        return _matchAll;
    }

    @Override
    public String toString() {
        return _name;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Classification) {
            Classification c = (Classification) o;
            if (_name.equals(c._name) && _matchAll == c._matchAll) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Hashes only the name; this stays consistent with equals because equal instances always share
     * a name.
     */
    @Override
    public int hashCode() {
        return _name.hashCode();
    }

    @Override
    public void writeExternal(ObjectOutput out)
            throws IOException {
        out.writeObject(_name);
        out.writeBoolean(_matchAll);
    }

    /**
     * Reads fields in the same order writeExternal wrote them: name, then flag.
     */
    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        _name = (String) in.readObject();
        _matchAll = in.readBoolean();
    }

}

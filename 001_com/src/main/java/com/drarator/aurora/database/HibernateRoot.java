/*
 * Base for persisted objects with a nullable Long id, which is the only state it writes and reads
 * when externalized.
 */
package com.drarator.aurora.database;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class HibernateRoot implements Externalizable {
    private static final long serialVersionUID = -7323849622419895932L;
    private Long _id;

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Written as an object, so a null id survives the round trip.
        out.writeObject(_id);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        _id = (Long) in.readObject();
    }
}

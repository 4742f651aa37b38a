/*
 * Holds one recorded change (course, old and new value, property, user, type) as a row mapped for
 * Hibernate. Its identifier is stored as a Long but exposed as a BigInteger.
 */
package com.drarator.aurora.util.tracking.io.database;

import java.math.BigInteger;

public class DBChangeObject {
    private Long _id;
    private String _courseId;
    private String _oldVal;
    private String _newVal;
    private String _property;
    private String _user;
    private String _type;

    protected DBChangeObject() {
    }

    public DBChangeObject(String courseId, String oldVal, String newVal, String property, String user, String type) {
        _courseId = courseId;
        _oldVal = oldVal;
        _newVal = newVal;
        _property = property;
        _user = user;
        _type = type;
    }

    /**
     * A null id marks a row not yet saved, which DatabaseManager.batchAddChange uses to choose
     * between save and merge.
     */
    public BigInteger getId() {
        return _id == null ? null : BigInteger.valueOf(_id);
    }

    public void setId(BigInteger id) {
        _id = id == null ? null : id.longValue();
    }
}

package com.drarator.aurora.util.tracking.io.database;

import java.math.BigInteger;

public class DBChangeObject {
    public DBChangeObject(String courseId, String oldVal, String newVal, String property, String user, String type) {
    }

    public BigInteger getId() {
        return BigInteger.ONE;
    }

    public void setId(BigInteger id) { }
}

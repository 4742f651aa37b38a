package com.drarator.aurora.util;

public class VisitorUtils {

    /**
     * Visits every node in a tree, in a pre-order fashion, or top-down
     */
    public static void doPreOrderVisit(Visitor visitor, Visitable root) {
        root.acceptVisitor(visitor);
        for (int ii=0;ii<root.getVisitableCount();ii++) {
            doPreOrderVisit(visitor, root.getVisitable(ii));
        }
    }

    /**
     * Visits every node in a tree, in a post-order fashion, or bottom-up
     */
    public static void doPostOrderVisit(Visitor visitor, Visitable root) {
        for (int ii=0;ii<root.getVisitableCount();ii++) {
            doPostOrderVisit(visitor, root.getVisitable(ii));
        }
        root.acceptVisitor(visitor);
    }

}

/*
 * Stands for the profile node type of com.vladium.utils (Vladimir Roubtsov's JavaWorld article
 * code, not on Maven Central). This replacement is written for the project's ObjectProfilerAccessor:
 * a node of a tree of objects with their estimated memory sizes, which can be traversed and
 * printed.
 */
package com.vladium.utils;

import java.io.PrintStream;
import java.util.List;

/**
 * A node of an object size profile: an object (or a group of objects) with the objects first
 * reached from it as its children.
 */
public interface IObjectProfileNode {

    /**
     * Decides which nodes a traversal visits.
     */
    interface NodeFilter {
        boolean accepts(IObjectProfileNode node);
    }

    /**
     * Is called for each visited node, before and after its children are visited.
     */
    interface NodeVisitor {
        void enter(IObjectProfileNode node);

        void leave(IObjectProfileNode node);
    }

    /**
     * The name of the node: the field or array element it was reached through, or "root".
     */
    String name();

    /**
     * The class name of the object(s) of the node.
     */
    String typeName();

    /**
     * The estimated size in bytes of the object(s) of the node and all its descendants.
     */
    int size();

    /**
     * The number of objects the node stands for.
     */
    int objectCount();

    /**
     * The parent node, or null for the root.
     */
    IObjectProfileNode parent();

    /**
     * The child nodes, largest first.
     */
    List<IObjectProfileNode> children();

    /**
     * The root node of the profile.
     */
    default IObjectProfileNode root() {
        IObjectProfileNode node = this;
        while (node.parent() != null) {
            node = node.parent();
        }
        return node;
    }

    /**
     * The depth of the node; the root has depth 0.
     */
    default int depth() {
        int depth = 0;
        for (IObjectProfileNode node = parent(); node != null; node = node.parent()) {
            depth++;
        }
        return depth;
    }

    /**
     * Visits this node and its descendants depth-first. A node the filter rejects is skipped
     * together with its descendants; a null filter accepts every node.
     */
    default void traverse(NodeFilter filter, NodeVisitor visitor) {
        if (filter != null && !filter.accepts(this)) {
            return;
        }
        visitor.enter(this);
        for (IObjectProfileNode child : children()) {
            child.traverse(filter, visitor);
        }
        visitor.leave(this);
    }

    /**
     * Prints the whole profile below this node, one node per line.
     */
    default void dumpToOutputStream(PrintStream out) {
        java.io.PrintWriter writer = new java.io.PrintWriter(out);
        traverse(null, ObjectProfileVisitors.newDefaultNodePrinter(writer, null, null, true));
        writer.flush();
    }
}

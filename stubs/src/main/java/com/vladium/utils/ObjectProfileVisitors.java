/*
 * Stands for com.vladium.utils.ObjectProfileVisitors (Vladimir Roubtsov's JavaWorld article code,
 * not on Maven Central). Only the default node printer is used by the project.
 */
package com.vladium.utils;

import java.io.PrintWriter;
import java.text.DecimalFormat;

/**
 * Factory of profile node visitors.
 */
public final class ObjectProfileVisitors {

    private ObjectProfileVisitors() {
    }

    /**
     * Creates a visitor printing each node on a line, indented by its depth: its size in bytes,
     * its share of the whole profile, its name and its class.
     *
     * @param out where the lines are printed
     * @param indent the indentation per level, or null for two spaces
     * @param format the format of the share, or null for a percentage with one decimal
     * @param shortClassNames whether the class names are printed without their package
     * @return the visitor
     */
    public static IObjectProfileNode.NodeVisitor newDefaultNodePrinter(PrintWriter out, String indent,
            DecimalFormat format, boolean shortClassNames) {
        final String indentation = (indent != null) ? indent : "  ";
        final DecimalFormat shareFormat = (format != null) ? format : new DecimalFormat("0.0%");
        return new IObjectProfileNode.NodeVisitor() {
            @Override
            public void enter(IObjectProfileNode node) {
                StringBuilder line = new StringBuilder();
                for (int i = node.depth(); i > 0; i--) {
                    line.append(indentation);
                }
                int rootSize = node.root().size();
                String typeName = node.typeName();
                if (shortClassNames) {
                    typeName = typeName.substring(typeName.lastIndexOf('.') + 1);
                }
                line.append(node.size()).append(" (")
                        .append(shareFormat.format(rootSize == 0 ? 0.0 : (double) node.size() / rootSize))
                        .append(") ").append(node.name()).append(" : ").append(typeName);
                out.println(line);
            }

            @Override
            public void leave(IObjectProfileNode node) {
                if (node.parent() == null) {
                    out.flush();
                }
            }
        };
    }
}

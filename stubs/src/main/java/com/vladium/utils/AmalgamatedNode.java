/*
 * Stands for com.vladium.utils.AmalgamatedNode (Vladimir Roubtsov's JavaWorld article code, not
 * on Maven Central). This replacement condenses a profile: sibling nodes reached through the same
 * name with objects of the same class are merged into one node, recursively, so that large
 * collections print as a few lines.
 */
package com.vladium.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A profile node standing for a group of similar nodes.
 */
public final class AmalgamatedNode implements IObjectProfileNode {

    private final AmalgamatedNode parentNode;
    private final String name;
    private final String typeName;
    private final List<IObjectProfileNode> childNodes = new ArrayList<>();
    private int size;
    private int objectCount;

    private AmalgamatedNode(AmalgamatedNode parentNode, String name, String typeName) {
        this.parentNode = parentNode;
        this.name = name;
        this.typeName = typeName;
    }

    /**
     * Produces the condensed profile of the profile below the node.
     *
     * @param node the root of the profile to condense
     * @return the root of the condensed profile
     */
    public static IObjectProfileNode produceAmalgamatedProfile(IObjectProfileNode node) {
        AmalgamatedNode root = new AmalgamatedNode(null, node.name(), node.typeName());
        root.merge(Collections.singletonList(node));
        return root;
    }

    /**
     * Adds the nodes to this group, and groups their children below it.
     */
    private void merge(List<IObjectProfileNode> nodes) {
        Map<String, List<IObjectProfileNode>> groups = new LinkedHashMap<>();
        for (IObjectProfileNode node : nodes) {
            size += node.size();
            objectCount += node.objectCount();
            for (IObjectProfileNode child : node.children()) {
                // Array elements are grouped regardless of their index.
                String childName = child.name().startsWith("[") ? "[]" : child.name();
                groups.computeIfAbsent(childName + " " + child.typeName(), k -> new ArrayList<>()).add(child);
            }
        }
        for (List<IObjectProfileNode> group : groups.values()) {
            IObjectProfileNode first = group.get(0);
            String groupName = first.name().startsWith("[") && group.size() > 1 ? "[]" : first.name();
            AmalgamatedNode child = new AmalgamatedNode(this, groupName, first.typeName());
            child.merge(group);
            childNodes.add(child);
        }
        childNodes.sort((a, b) -> Integer.compare(b.size(), a.size()));
    }

    @Override
    public String name() {
        return objectCount > 1 ? name + " (" + objectCount + " objects)" : name;
    }

    @Override
    public String typeName() {
        return typeName;
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public int objectCount() {
        return objectCount;
    }

    @Override
    public IObjectProfileNode parent() {
        return parentNode;
    }

    @Override
    public List<IObjectProfileNode> children() {
        return Collections.unmodifiableList(childNodes);
    }
}

/*
 * Stands for com.vladium.utils.ObjectProfiler (Vladimir Roubtsov's JavaWorld article code, not on
 * Maven Central). This replacement walks the object graph by reflection and estimates object
 * sizes from the field and array element types, assuming 8-byte references, 16-byte object
 * headers and 8-byte alignment. Fields that Java 17 does not allow to be read (in closed JDK
 * modules) are left out, so such objects count with their own size only: a run opens the JDK
 * packages of the objects it profiles (--add-opens java.base/java.util=ALL-UNNAMED ...; the README).
 */
package com.vladium.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the size profile of an object: a tree whose nodes are the objects reachable from it,
 * each object under the object it was first reached from.
 */
public final class ObjectProfiler {

    private static final int HEADER_SIZE = 16;
    private static final int REFERENCE_SIZE = 8;

    private ObjectProfiler() {
    }

    /**
     * Profiles the object and everything reachable from it. Each object is counted once.
     *
     * @param obj the object to profile
     * @return the root node of the profile
     */
    public static IObjectProfileNode profile(Object obj) {
        Map<Object, Boolean> visited = new IdentityHashMap<>();
        ObjectNode root = new ObjectNode(null, "root", obj);
        visited.put(obj, Boolean.TRUE);

        // The graph is walked with an explicit stack, as object graphs can be deeper than the
        // thread stack allows for recursion.
        List<ObjectNode> stack = new ArrayList<>();
        stack.add(root);
        while (!stack.isEmpty()) {
            ObjectNode node = stack.remove(stack.size() - 1);
            for (Map.Entry<String, Object> reference : references(node.object)) {
                Object target = reference.getValue();
                if (target != null && visited.put(target, Boolean.TRUE) == null) {
                    ObjectNode child = new ObjectNode(node, reference.getKey(), target);
                    node.childNodes.add(child);
                    stack.add(child);
                }
            }
        }
        root.computeSize();
        return root;
    }

    /**
     * The estimated size in bytes of the object itself, without the objects it refers to.
     */
    static int shallowSize(Object obj) {
        Class<?> type = obj.getClass();
        long size;
        if (type.isArray()) {
            size = HEADER_SIZE + (long) Array.getLength(obj) * typeSize(type.getComponentType());
        } else {
            size = HEADER_SIZE;
            for (Class<?> c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        size += typeSize(field.getType());
                    }
                }
            }
        }
        // Objects are aligned to 8 bytes.
        return (int) Math.min(Integer.MAX_VALUE, (size + 7) & ~7L);
    }

    private static int typeSize(Class<?> type) {
        if (type == long.class || type == double.class) {
            return 8;
        }
        if (type == int.class || type == float.class) {
            return 4;
        }
        if (type == short.class || type == char.class) {
            return 2;
        }
        if (type == byte.class || type == boolean.class) {
            return 1;
        }
        return REFERENCE_SIZE;
    }

    /**
     * The objects the object refers to, by field name or array index.
     */
    private static List<Map.Entry<String, Object>> references(Object obj) {
        List<Map.Entry<String, Object>> references = new ArrayList<>();
        Class<?> type = obj.getClass();
        if (type.isArray()) {
            if (!type.getComponentType().isPrimitive()) {
                int length = Array.getLength(obj);
                for (int i = 0; i < length; i++) {
                    references.add(new java.util.AbstractMap.SimpleEntry<>("[" + i + "]", Array.get(obj, i)));
                }
            }
            return references;
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                if (!field.trySetAccessible()) {
                    continue;
                }
                try {
                    references.add(new java.util.AbstractMap.SimpleEntry<>(field.getName(), field.get(obj)));
                } catch (IllegalAccessException e) {
                    // An unreadable field is left out of the profile.
                }
            }
        }
        return references;
    }

    /**
     * A node for one object.
     */
    private static final class ObjectNode implements IObjectProfileNode {
        private final ObjectNode parentNode;
        private final String name;
        private final Object object;
        private final List<IObjectProfileNode> childNodes = new ArrayList<>();
        private int size;

        ObjectNode(ObjectNode parentNode, String name, Object object) {
            this.parentNode = parentNode;
            this.name = name;
            this.object = object;
        }

        /**
         * Computes the sizes of the subtree, children before parents, and sorts the children
         * largest first.
         */
        void computeSize() {
            List<ObjectNode> order = new ArrayList<>();
            List<ObjectNode> stack = new ArrayList<>();
            stack.add(this);
            while (!stack.isEmpty()) {
                ObjectNode node = stack.remove(stack.size() - 1);
                order.add(node);
                for (IObjectProfileNode child : node.childNodes) {
                    stack.add((ObjectNode) child);
                }
            }
            Collections.reverse(order);
            for (ObjectNode node : order) {
                long total = shallowSize(node.object);
                for (IObjectProfileNode child : node.childNodes) {
                    total += child.size();
                }
                node.size = (int) Math.min(Integer.MAX_VALUE, total);
                node.childNodes.sort((a, b) -> Integer.compare(b.size(), a.size()));
            }
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String typeName() {
            return object.getClass().getName();
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public int objectCount() {
            return 1;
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
}

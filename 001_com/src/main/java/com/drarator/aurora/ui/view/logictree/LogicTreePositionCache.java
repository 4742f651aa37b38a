/*
 * Records the column layer of each node and the parent of each child in a tree model, for use in
 * layout and connector drawing. calculateLayers first finds the tree height, then gives each
 * branch its depth and every leaf that height, so all leaves share the last layer.
 */
package com.drarator.aurora.ui.view.logictree;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.TreeModel;

class LogicTreePositionCache {
    private int _maxLayer = 0;
    private final Map<Object, Integer> _layer = new HashMap<>();
    private final Map<Object, Object> _parent = new HashMap<>();

    public LogicTreePositionCache() {
    }

    public void clear() {
        _layer.clear();
        _parent.clear();
        _maxLayer = 0;
    }

    /**
     * Unknown nodes, including null, fall back to layer 0.
     */
    public int lookupLayer(Object node) {
        return _layer.containsKey(node) ? _layer.get(node) : 0;
    }

    /**
     * Returns null for the root or an unknown node, which ends ancestor walks.
     */
    public Object lookupParent(Object node) {
        return _parent.get(node);
    }

    public int getMaxLayer() {
        return _maxLayer;
    }

    /**
     * The height must be known before the walk, because leaves take _maxLayer.
     */
    public void calculateLayers(TreeModel model) {
        clear();
        _maxLayer = maxDepth(model, model.getRoot());
        calculateLayers(model, model.getRoot(), 0);
    }

    /**
     * Counts edges on the longest path down to a leaf: a lone leaf gives 0, and a branch with only
     * leaf children gives 1.
     */
    private int maxDepth(TreeModel model, Object root) {
        if (model.isLeaf(root)) {
            return 0;
        }

        int maxDepth = 0;

        int childCount = model.getChildCount(root);
        for (int i = 0; i < childCount; i++) {
            Object child = model.getChild(root, i);
            maxDepth = Math.max(maxDepth, maxDepth(model, child) + 1);
        }
        return maxDepth;
    }

    private void calculateLayers(TreeModel model, Object root, int layer) {
        if (model.isLeaf(root) == false) {
            _layer.put(root, layer);
            int childCount = model.getChildCount(root);
            for (int i = 0; i < childCount; i++) {
                Object child = model.getChild(root, i);
                _parent.put(child, root);
                calculateLayers(model, child, layer + 1);
            }
        } else {
            _layer.put(root, _maxLayer);
        }
    }
}

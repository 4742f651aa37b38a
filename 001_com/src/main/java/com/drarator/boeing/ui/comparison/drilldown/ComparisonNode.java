/*
 * Models one node of a comparison tree that has a category and five difference flags, which
 * propagate upward by logical OR. addChild merges a child's flags when the child is inserted,
 * while updateFlags recomputes them recursively from the leaves up; both can only raise flags,
 * never clear them. Nodes sort by name, and toString renders category.name.
 */
package com.drarator.boeing.ui.comparison.drilldown;

import java.util.ArrayList;
import java.util.List;

public class ComparisonNode implements Comparable<ComparisonNode> {

    protected String _category;
    protected String _name;

    protected boolean _hasDetailedDifferences = false;
    protected boolean _hasExtraLeft = false;
    protected boolean _hasExtraRight = false;
    protected boolean _hasExtraLeftMoved = false;
    protected boolean _hasExtraRightMoved = false;

    /**
     * Null until the first addChild or setChildren call; updateFlags treats null as a leaf and
     * returns unchanged.
     */
    protected List<ComparisonNode> _children;

    public ComparisonNode(String name) {
        _name = name;
    }

    /**
     * Recurses into each child before merging it, so each subtree is settled first and one call on
     * the root pushes a flag from any depth all the way up. A flag that is already true stays true
     * even when no child has it.
     */
    public void updateFlags() {
        if (_children == null) return;

        for (ComparisonNode child : _children) {
            child.updateFlags();
            _hasDetailedDifferences = _hasDetailedDifferences || child._hasDetailedDifferences;
            _hasExtraLeft = _hasExtraLeft || child._hasExtraLeft;
            _hasExtraRight = _hasExtraRight || child._hasExtraRight;
            _hasExtraLeftMoved = _hasExtraLeftMoved || child._hasExtraLeftMoved;
            _hasExtraRightMoved = _hasExtraRightMoved || child._hasExtraRightMoved;
        }
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        this._category = category;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public boolean isHasDetailedDifferences() {
        return _hasDetailedDifferences;
    }

    public void setHasDetailedDifferences(boolean hasDetailedDifferences) {
        this._hasDetailedDifferences = hasDetailedDifferences;
    }

    public boolean isHasExtraLeft() {
        return _hasExtraLeft;
    }

    public void setHasExtraLeft(boolean hasExtraLeft) {
        this._hasExtraLeft = hasExtraLeft;
    }

    public boolean isHasExtraRight() {
        return _hasExtraRight;
    }

    public void setHasExtraRight(boolean hasExtraRight) {
        this._hasExtraRight = hasExtraRight;
    }

    public boolean isHasExtraLeftMoved() {
        return _hasExtraLeftMoved;
    }

    public void setHasExtraLeftMoved(boolean hasExtraLeftMoved) {
        this._hasExtraLeftMoved = hasExtraLeftMoved;
    }

    public boolean isHasExtraRightMoved() {
        return _hasExtraRightMoved;
    }

    public void setHasExtraRightMoved(boolean hasExtraRightMoved) {
        this._hasExtraRightMoved = hasExtraRightMoved;
    }

    public List<ComparisonNode> getChildren() {
        return _children;
    }

    /**
     * Stores the list without merging its flags; call updateFlags afterwards to bring this node's
     * flags in line with the new children.
     */
    public void setChildren(List<ComparisonNode> children) {
        this._children = children;
    }

    /**
     * Merges only the flags the child has at this moment; flags the child gains later reach this
     * node only through updateFlags. The same child can be added more than once.
     */
    public void addChild(ComparisonNode child) {
        if (_children == null) {
            _children = new ArrayList<>();
        }

        _children.add(child);

        if (child._hasDetailedDifferences) {
            _hasDetailedDifferences = true;
        }

        if (child._hasExtraLeft) {
            _hasExtraLeft = true;
        }

        if (child._hasExtraRight) {
            _hasExtraRight = true;
        }

        if (child._hasExtraLeftMoved) {
            _hasExtraLeftMoved = true;
        }

        if (child._hasExtraRightMoved) {
            _hasExtraRightMoved = true;
        }
    }

    /**
     * Compares by name alone, so nodes with equal names in different categories compare as 0; a
     * null name on either side throws NullPointerException.
     */
    @Override
    public int compareTo(final ComparisonNode o) {
        return _name.compareTo(o._name);
    }

    @Override
    public String toString() {
        return _category + "." + _name;
    }
}

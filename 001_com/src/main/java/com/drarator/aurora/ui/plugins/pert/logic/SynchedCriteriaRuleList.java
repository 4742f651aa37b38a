/*
 * Presents _ruleOne at index 0 followed by the rules of _regularList whose isFiltrationCriteria is
 * false, rebuilding that filtered list from _regularList on every get, indexOf, size, isEmpty,
 * iteration, toArray and toString call, so changes to the backing list show through. Every mutator
 * and several queries throw UnsupportedOperationException. Externalization stores the backing list
 * and the first rule rather than the filtered view, so the filter is reapplied after readExternal.
 */
package com.drarator.aurora.ui.plugins.pert.logic;

import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Read-only list view holding the first rule, followed by the non-filtration rules of the regular list.
 */
public class SynchedCriteriaRuleList implements List<CriteriaRule>, Externalizable {

    private static final long serialVersionUID = -4307573178973888693L;
    /**
     * Held by reference from the constructor, so later changes made by its owner appear in this
     * view.
     */
    private List<CriteriaRule> _regularList;
    private CriteriaRule _ruleOne;

    public SynchedCriteriaRuleList() {
        // required for externalization.
    }

    public SynchedCriteriaRuleList(List<CriteriaRule> regularList, CriteriaRule ruleOne) {
        _regularList = regularList;
        _ruleOne = ruleOne;
    }

    @Override
    public boolean add(CriteriaRule rule) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public void add(int index, CriteriaRule rule) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean addAll(Collection<? extends CriteriaRule> c) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean addAll(int index, Collection<? extends CriteriaRule> c) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean contains(Object o) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean containsAll(Collection<?> c) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public CriteriaRule get(int index) {
        // Index i above 0 maps to filtered position i - 1: get(2) is the second non-filtration
        // rule.
        return index == 0 ? _ruleOne : getFilteredList().get(index - 1);
    }

    @Override
    public int indexOf(Object rule) {
        // Requires _ruleOne to be non-null.
        if (_ruleOne.equals(rule)) {
            return 0;
        }
        final int index = getFilteredList().indexOf(rule);
        // Shifts a found index by one for _ruleOne; not found stays -1.
        return index < 0 ? -1 : index + 1;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when _ruleOne is null and no non-filtration rule remains.
        if (_ruleOne != null) {
            return false;
        }
        if (!getFilteredList().isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public Iterator<CriteriaRule> iterator() {
        return new MyIterator();
    }

    /**
     * Iterates a snapshot taken when the iterator is created, so later changes to the backing list
     * are not seen by it.
     */
    private class MyIterator implements Iterator<CriteriaRule> {

        private final List<CriteriaRule> _myList;
        private int _marker = 0;

        private MyIterator() {
            _myList = new ArrayList<CriteriaRule>();
            // _ruleOne is added even when null, matching size().
            _myList.add(_ruleOne);
            _myList.addAll(getFilteredList());
        }

        @Override
        public boolean hasNext() {
            if (_myList.size() > _marker) {
                return true;
            }
            return false;
        }

        @Override
        public CriteriaRule next() {
            return _myList.get(_marker++);
        }

        @Override
        public void remove() {
            throw new UnsupportedOperationException("Implement if necessary");
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public ListIterator<CriteriaRule> listIterator() {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public ListIterator<CriteriaRule> listIterator(int index) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean remove(Object o) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public CriteriaRule remove(int index) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public boolean retainAll(Collection<?> c) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public CriteriaRule set(int index, CriteriaRule element) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public int size() {
        // Counts _ruleOne as one element whatever its value: five backing rules of which two are
        // filtration criteria give size 4.
        final int size = 1 + getFilteredList().size();
        return size;
    }

    @Override
    public List<CriteriaRule> subList(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public Object[] toArray() {
        // The filtered list is rebuilt below separately from the one size() used; its rules fill
        // slots 1 onward.
        final Object[] array = new Object[size()];
        array[0] = _ruleOne;
        final List<CriteriaRule> list = getFilteredList();
        for (int i = 0; i < list.size(); i++) {
            array[i + 1] = list.get(i);
        }
        return array;
    }

    @Override
    public <T> T[] toArray(T[] a) {
        throw new UnsupportedOperationException("Implement if necessary");
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Reads in the order writeExternal writes: backing list first, then the first rule.
        _regularList = (List<CriteriaRule>) in.readObject();
        _ruleOne = (CriteriaRule) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_regularList);
        out.writeObject(_ruleOne);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // size() and get(i) each rebuild the filtered list, so each element costs a full pass over
        // the backing list.
        for (int i = 0; i < this.size(); i++) {
            sb.append(get(i).toString());
            if (i + 1 < size()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Builds a fresh list on each call, keeping the backing order.
     */
    private List<CriteriaRule> getFilteredList() {
        List<CriteriaRule> list = new ArrayList<CriteriaRule>();
        for (CriteriaRule rule : _regularList) {
            if (!rule.isFiltrationCriteria()) {
                list.add(rule);
            }
        }
        return list;
    }
}

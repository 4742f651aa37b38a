/*
 * Holds an ordered list of child filters joined by one conjunction, and evaluates, prints, copies,
 * simplifies and serializes that tree by recursing into the children. Evaluation skips children
 * that are inactive or uninitialized: AND fails on the first failing child, and OR passes on the
 * first passing one. simplify and removeAllMatchingFilters build new compounds rather than editing
 * this one; they splice in same-conjunction children and collapse results that are empty or have
 * one child. isActive is computed from the children, while the stored _active flag is only set,
 * copied, compared and serialized. readExternal must read fields in the order writeExternal writes
 * them.
 */
package com.drarator.aurora.ui.view.query;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.filedialog.ModelAgnosticSettings;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a set of individual filters that are combined using a single
 * logical operator (AND or OR).
 **/
public class CompoundFilter extends HibernateRoot implements PersistentBasicFilter, ModelAgnosticSettings,
        Externalizable {

    /**
     * Non-compound filters come back unchanged; a compound may come back as a single child or as
     * null when nothing is left after simplifying.
     */
    public static BasicFilter simplify(BasicFilter root) {
        if (root instanceof CompoundFilter)
            return ((CompoundFilter) root).simplify();
        else
            return root;
    }

    /**
     * A leaf or null counts as depth 1, and each compound adds 1 to its deepest child; e.g. AND(a,
     * OR(b, c)) gives OR depth 2 and AND depth 3, and an empty compound gives 1.
     */
    public static int calculateDepth(BasicFilter root) {
        int maxChildDepth = 0;
        if (root instanceof CompoundFilter)
            for (BasicFilter subfilter : ((CompoundFilter) root).getFilters())
                maxChildDepth = Math.max(maxChildDepth, calculateDepth(subfilter));
        return maxChildDepth + 1;
    }

    /**
     * True only for a CompoundFilter whose conjunction is AND; leaves, null and OR compounds give
     * false.
     */
    public static boolean isAndFilter(BasicFilter filter) {
        if (filter instanceof CompoundFilter && ((CompoundFilter) filter)._conjunction == Conjunction.AND)
            return true;
        else
            return false;
    }

    public static boolean isOrFilter(BasicFilter filter) {
        if (filter instanceof CompoundFilter && ((CompoundFilter) filter)._conjunction == Conjunction.OR)
            return true;
        else
            return false;
    }

    public static CompoundFilter newAndFilter() {
        return new CompoundFilter(Conjunction.AND);
    }

    public static CompoundFilter newOrFilter() {
        return new CompoundFilter(Conjunction.OR);
    }

    public static enum Conjunction {
        AND, OR
    }

    private static final long serialVersionUID = -1871044771313660076L;
    private static final Logger LOGGER = LoggerFactory.getLogger(CompoundFilter.class);

    /**
     * Children in evaluation and display order; the list object is final, so the persistence
     * setter and readExternal refill it instead of replacing it.
     */
    private final List<BasicFilter> _filters = Lists.newArrayList();
    /**
     * Set by setActive, the constructors, copy and readExternal, and used by equals and
     * serialization; isActive does not read it.
     */
    private boolean _active;
    /**
     * Null after the no-argument constructor: passesFilter then switches it to OR, readExternal
     * replaces null with AND, and the string methods print "null".
     */
    private Conjunction _conjunction;

    /**
     * Externalizable deserialization needs a public no-argument constructor; this one leaves the
     * conjunction null and _active false until readExternal fills them.
     */
    public CompoundFilter() {
    }

    /**
     * Filters built this way start with _active true.
     */
    public CompoundFilter(Conjunction conjunction) {
        _conjunction = conjunction;
        _active = true;
    }

    @Override
    public BasicFilter newInstance() {
        // Returns a deep copy, so the new instance shares no child filters with this one.
        return copy();
    }

    public Conjunction getConjunction() {
        return _conjunction;
    }

    public void setConjunction(Conjunction conjunction) {
        _conjunction = conjunction;
    }

    /**
     * An empty compound with the same conjunction and _active true, whatever this instance's flag
     * is.
     */
    public CompoundFilter createNew() {
        return new CompoundFilter(_conjunction);
    }

    /**
     * Flips AND to OR and anything else to AND, so a null conjunction gives an AND compound.
     */
    public CompoundFilter createInverse() {
        return new CompoundFilter((_conjunction == Conjunction.AND) ? Conjunction.OR : Conjunction.AND);
    }

    @Override
    public boolean passesFilter(GuiModelElementWrapper element) {
        // Children that are inactive or uninitialized never count, so an AND whose children are
        // all skipped passes, and an OR with no counted child passes as well.
        boolean hasActiveFilter;
        if (_conjunction == Conjunction.AND) {
            // with AND, return false as soon as any subfilter fails
            for (BasicFilter filter : getFilters()) {
                if (filter.isActive() && !filter.isUninitialized()) {
                    if (!filter.passesFilter(element)) {
                        return false;
                    }
                }
            }
            return true;
        }
        else if (_conjunction == Conjunction.OR) {
            // with OR, return true as soon as any subfilter passes, but if none
            // are active, return true anyway
            hasActiveFilter = false;
            for (BasicFilter filter : getFilters()) {
                if (filter.isActive() && !filter.isUninitialized()) {
                    hasActiveFilter = true;
                    if (filter.passesFilter(element))
                        return true;
                }
            }
            // E.g. OR(a inactive, b failing) marks b as counted and returns false, while OR(a
            // inactive) returns true.
            if (hasActiveFilter)
                return false;
            else
                return true;
        }
        else {
            // a missing conjunction is treated as OR
            _conjunction = Conjunction.OR;
            // The OR value is stored on this instance, so the recursive call and every later call
            // take the OR branch directly; the warning goes to standard output, not LOGGER.
            System.out.println("WARNING: incomplete versioning " + toString() + " (set to OR)");
            return passesFilter(element);
        }
    }

    @Override
    public String toString() {
        // Joins children with the verbose conjunction and wraps compound children in parentheses,
        // e.g. "a AND (b OR c)"; the separator goes in only after some text has been written, so a
        // child that prints as an empty string gets no separator before the next one.
        StringBuilder sb = new StringBuilder();
        for (BasicFilter filter : getFilters()) {
            if (sb.length() > 0) {
                sb.append(" ");
                sb.append(getVerboseConjunction());
                sb.append(" ");
            }
            boolean isCompound = (filter instanceof CompoundFilter);
            if (isCompound)
                sb.append("(");
            sb.append(((filter == null) ? "null" : filter.toString()));
            if (isCompound)
                sb.append(")");
        }
        return sb.toString();
    }

    @Override
    public String getUniqueName() {
        // Same layout as toString but with the abbreviated conjunction, e.g. "a & (b | c)".
        StringBuilder sb = new StringBuilder();
        for (BasicFilter filter : getFilters()) {
            if (sb.length() > 0) {
                sb.append(" ");
                sb.append(getAbbreviatedConjunction());
                sb.append(" ");
            }
            boolean isCompound = (filter instanceof CompoundFilter);
            if (isCompound)
                sb.append("(");
            sb.append(filter.getUniqueName());
            if (isCompound)
                sb.append(")");
        }
        return sb.toString();
    }

    public String getVerboseConjunction() {
        if (_conjunction == null)
            return "null";
        switch (_conjunction) {
            case AND:
                return "AND";
            case OR:
                return "OR";
            default:
                // Reached only for an enum constant other than AND and OR.
                throw new IllegalStateException();
        }
    }

    public String getAbbreviatedConjunction() {
        if (_conjunction == null)
            return "null";
        switch (_conjunction) {
            case AND:
                return "&";
            case OR:
                return "|";
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Simplifies compound children first, then splices in the children of any resulting compound
     * with the same conjunction; e.g. AND(a, AND(b, c), OR(d)) becomes AND(a, b, c, d) once OR(d)
     * has collapsed to d. Child objects are reused, not copied, and the new compound has _active
     * true.
     */
    public BasicFilter simplify() {
        CompoundFilter simplified = createNew();
        BasicFilter filter;
        for (BasicFilter collapseFilter : _filters) {
            filter = collapseFilter;
            if (filter instanceof CompoundFilter) {
                filter = ((CompoundFilter) filter).simplify();
            }
            // NotFilter instances are never spliced, even with a matching conjunction; each one
            // stays as a single child.
            if (filter instanceof CompoundFilter && !(filter instanceof NotFilter)
                    && _conjunction == ((CompoundFilter) filter)._conjunction) {
                simplified.addFilters(((CompoundFilter) filter).getFilters());
            }
            else if (filter != null) {
                // Null children, and nested compounds that simplified to null, are dropped here.
                simplified.addFilter(filter);
            }
        }
        // Empty gives null and one child gives that child itself, so callers may get null or a
        // non-compound filter back.
        if (simplified.getFilters().isEmpty())
            return null;
        else if (simplified.getFilters().size() == 1)
            return simplified.getFilters().get(0);
        else
            return simplified;
    }

    @Override
    public boolean isUninitialized() {
        // Uninitialized when every child is, so an empty compound counts as uninitialized and an
        // enclosing passesFilter skips it.
        boolean initialized = false;
        for (BasicFilter filter : _filters) {
            if (!filter.isUninitialized()) {
                initialized = true;
                break;
            }
        }
        return !initialized;
    }

    @Override
    public CompoundFilter copy() {
        // Deep copy: each child is copied through its own copy(), the conjunction comes from
        // createNew, and _active is copied afterwards because createNew sets it to true.
        CompoundFilter copy = createNew();
        for (BasicFilter filter : _filters) {
            copy.addFilter(filter.copy());
        }
        copy._active = _active;
        return copy;
    }

    /**
     * Builds the same deep copy as copy(), but takes the conjunction straight from the model.
     */
    public CompoundFilter(CompoundFilter model) {
        for (BasicFilter filter : model._filters) {
            _filters.add(filter.copy());
        }
        _active = model._active;
        _conjunction = model._conjunction;
    }

    /**
     * Accepts null and repeated filters; simplify later drops nulls and toString prints them as
     * "null".
     */
    public void addFilter(BasicFilter filter) {
        _filters.add(filter);
    }

    public void addFilter(int insertionIndex, BasicFilter filter) {
        _filters.add(insertionIndex, filter);
    }

    public void addFilters(Collection<? extends BasicFilter> filters) {
        _filters.addAll(filters);
    }

    /**
     * Removes the first child that is the same object; an equal but distinct filter is not found
     * and only a warning is logged.
     */
    public void removeFilter(final BasicFilter filter) {
        int index = getFilterIndex(filter);
        if (index != -1)
            _filters.remove(index);
        else
            LOGGER.warn("Could not find child filter {}", filter);
    }

    public int getFilterIndex(final BasicFilter filter) {
        // Matches by reference, so an equal copy of a child gives -1.
        return Iterables.indexOf(_filters, new Predicate<BasicFilter>() {
            @Override
            public boolean apply(BasicFilter input) {
                if (input == filter)
                    return true;
                return false;
            }
        });
    }

    public List<BasicFilter> getFilters() {
        // A read-only view of the live list: later addFilter or removeFilter calls show through
        // it, but callers cannot modify the list through it.
        return Collections.unmodifiableList(_filters);
    }

    @SuppressWarnings("unused")
    private List<BasicFilter> getFiltersForHibernate() {
        // Returns a snapshot, so changes to the returned list do not alter the children.
        return Lists.newArrayList(_filters);
    }

    @SuppressWarnings("unused")
    private void setFiltersForHibernate(final List<BasicFilter> inFilters) {
        // Clears and refills the final list rather than replacing it.
        _filters.clear();
        _filters.addAll(inFilters);
    }

    @Override
    public String getPropName() {
        // A compound with no children reports "none"; otherwise it reports the first child's name,
        // recursing through nested compounds.
        if (_filters.size() == 0) {
            return "none";
        }
        return _filters.get(0).getPropName();
    }

    @Override
    public boolean isActive() {
        // True if any child is active; an empty compound is inactive.
        boolean active = false;
        for (BasicFilter filter : _filters) {
            active = active || filter.isActive();
        }
        return active;
    }

    @Override
    public void setActive(boolean b) {
        // Changes only the stored flag; isActive is computed from the children.
        _active = b;
    }

    @Override
    public void makeReferencesAbstract() {
        // Nested compounds take part too, since CompoundFilter itself implements
        // ModelAgnosticSettings.
        for (BasicFilter filter : _filters) {
            if (filter instanceof ModelAgnosticSettings)
                ((ModelAgnosticSettings) filter).makeReferencesAbstract();
        }
    }

    @Override
    public void makeReferencesConcrete() {
        for (BasicFilter filter : _filters) {
            if (filter instanceof ModelAgnosticSettings)
                ((ModelAgnosticSettings) filter).makeReferencesConcrete();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CompoundFilter) {
            CompoundFilter f = (CompoundFilter) o;
            // Child lists are compared element by element in order, so the same filters in another
            // order are not equal.
            if (_active == f._active && _conjunction == f._conjunction && _filters.equals(f._filters))
                return true;
            else
                return false;
        }
        else
            return false;
    }

    @Override
    public int hashCode() {
        // Uses only the children, in order: hashes 1 then 2 give 0*31+1 = 1, then 1*31+2 = 33.
        // Equal compounds have equal child lists, so they also get equal hashes.
        int h = 0;
        for (BasicFilter filter : _filters) {
            h = h * 31 + filter.hashCode();
        }
        return h;
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Writes the conjunction, then the list, then the flag; readExternal reads them back in
        // that order after the superclass state.
        out.writeObject(_conjunction);
        out.writeObject(_filters);
        out.writeBoolean(_active);
    }


    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        _conjunction = (Conjunction) in.readObject();
        // A missing conjunction becomes AND here, while passesFilter turns one into OR.
        if (_conjunction == null)
            _conjunction = Conjunction.AND;
        // Appends because the list is final; on a freshly built instance the list starts out
        // empty.
        _filters.addAll((Collection<? extends BasicFilter>) in.readObject());
        _active = in.readBoolean();
    }


    @Override
    public void finalizeLoad(FiltrationContext context) {
        // Compound children that are PersistentBasicFilter pass the context on to their own
        // children.
        for (BasicFilter filter : _filters) {
            if (filter instanceof PersistentBasicFilter)
                ((PersistentBasicFilter) filter).finalizeLoad(context);
        }
    }

    /**
     * @param matchPredicate
     *            if true, then the filter is removed
     */
    public static BasicFilter removeAllMatchingFilters(final BasicFilter root,
            final Predicate<BasicFilter> matchPredicate) {
        // The predicate is applied only to non-compound filters. Compounds are rebuilt with the
        // same conjunction, keeping every non-null child result, and are then simplified. E.g.
        // AND(a, OR(b, c)) with b matching gives OR(c), which collapses to c, so the result is
        // AND(a, c).
        if (root instanceof CompoundFilter) {
            CompoundFilter compound = (CompoundFilter) root;
            CompoundFilter filtered = compound.createNew();
            for (BasicFilter subFilter : compound.getFilters()) {
                subFilter = removeAllMatchingFilters(subFilter, matchPredicate);
                if (subFilter != null)
                    filtered.addFilter(subFilter);
            }
            // Simplifying also turns a compound that lost every child into null, so its parent
            // drops it as well.
            return filtered.simplify();
        }
        else {
            if (matchPredicate.apply(root))
                return null;
            else {
                return root;
            }
        }
    }
}

/*
 * Combines backload filters and decides, for each job and line number, whether creates and edits
 * may be attempted. addErrorInformation turns failure messages into filters: it adds a line-number
 * filter to the general list or records an attribute/value pair to skip. shouldTryBackloadCreate
 * and shouldTryBackloadEdits ask every general filter and then the job's own filters, refusing as
 * soon as one refuses. The properties to backload are whatever set setCurrentPropSelection last
 * stored. clearFilters empties the general filters, job filters and skipped attributes together.
 */
package com.drarator.boeing.interfaces.cmad.backload;

import com.google.common.base.Objects;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BackloadFilterManager extends BackloadFilter
{

    public BackloadFilterManager(SchedulingDomainModel dataModel)
    {
        _dataModel = dataModel;
    }

    protected Set<String> _userSelectedProps;

    protected SchedulingDomainModel _dataModel;

    /**
     * Stored as given and returned by getPropertiesToBackload; it is null until this is first
     * called.
     */
    public void setCurrentPropSelection(Set<String> props)
    {
        _userSelectedProps = props;
    }

    protected final List<BackloadFilter> _generalFilters = new LinkedList<>();
    /**
     * Keyed by job ID; a job without an entry has no job-specific filters.
     */
    protected final Map<Identifier, List<BackloadFilter>> _jobSpecificFilters = new HashMap<>();
    /**
     * Pairs are stored with single quotes removed, so lookups in skipAttribute must use unquoted
     * names.
     */
    protected final List<Pair<String, String>> _attsToSkip = new ArrayList<>();

    public void clearFilters()
    {
        _generalFilters.clear();
        _jobSpecificFilters.clear();
        _attsToSkip.clear();
    }

    public Pair<Boolean, String> addErrorInformation(String ipNumber, String error, Integer lineNumber)
    {
        if (error.contains("User does not have \"Create\" permission"))
        {
            LineNumberFilter filter = new LineNumberFilter(lineNumber, false, true);
            _generalFilters.add(filter);
            return new Pair<Boolean, String>(true, "all subsequent creates for " + lineNumber + " were skipped");
        }

        // When no pair can be pulled from the message, the message is printed and still goes on to
        // the next check.
        if (error.contains("Attribute") && error.contains("does not exist"))
        {
            //
            // get the attr/val out of the create
            Pair<String, String> attValToSkip = getProblemAttVal(error);
            if (attValToSkip != null)
            {
                addAttributeToSkip(attValToSkip);
                return new Pair<Boolean, String>(true, "all subsequent attribute backloads for "
                        + attValToSkip.getFirst() + "/" + attValToSkip.getSecond() + " were skipped");
            }
            System.out.println("Could not extract problem attribute from message " + error);
        }

        if (error.contains("not manually maintained"))
        {
            // Unlike the permission case, this filter blocks both creates and updates for the
            // line.
            LineNumberFilter filter = new LineNumberFilter(lineNumber, false, false);
            _generalFilters.add(filter);
            return new Pair<Boolean, String>(true, "all subsequent creates and updates for " + lineNumber
                    + " were skipped");
        }

        return null;
    }

    /**
     * Extracts the space-delimited "attribute/value" token around the first slash of the error message.
     */
    protected Pair<String, String> getProblemAttVal(String error)
    {
        // Example: in "Attribute Color/Red does not exist" the slash is at 15, the preceding space
        // at 9 and the succeeding space at 19, giving (Color, Red). A slash with no space before
        // or after it, such as one near the end of the message, yields null.
        int slashIndex = error.indexOf("/");
        if (slashIndex == -1)
        {
            return null;
        }

        int precedingSpace = error.lastIndexOf(" ", slashIndex);
        int succeedingSpace = error.indexOf(" ", slashIndex);
        if (precedingSpace == -1 || succeedingSpace == -1)
        {
            return null;
        }

        String attribute = error.substring(precedingSpace + 1, slashIndex);
        String value = error.substring(slashIndex + 1, succeedingSpace);
        return new Pair<String, String>(attribute, value);
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.BackloadFilter#shouldTryBackloadCreate(com.drarator.boeing.model.elements.BoeingJob,
     *      java.lang.Integer)
     */
    @Override
    public boolean shouldTryBackloadCreate(BoeingJob job, Integer lineNumber)
    {
        // General filters are asked first. A job with no entry in the job map gets an empty list,
        // which allows everything.
        if (!shouldTryBackloadCreate(_generalFilters, job, lineNumber))
        {
            return false;
        }

        if (!shouldTryBackloadCreate(getJobFilters(job), job, lineNumber))
        {
            return false;
        }

        return true;
    }

    /**
     * An empty list allows the create; the first refusing filter ends the loop.
     */
    public boolean shouldTryBackloadCreate(List<BackloadFilter> filters, BoeingJob job, Integer lineNumber)
    {
        for (BackloadFilter filter : filters)
        {
            if (!(filter.shouldTryBackloadCreate(job, lineNumber)))
            {
                return false;
            }
        }
        return true;

    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.BackloadFilter#shouldTryBackloadEdits(com.drarator.boeing.model.elements.BoeingJob,
     *      java.lang.Integer)
     */
    @Override
    public boolean shouldTryBackloadEdits(BoeingJob job, Integer lineNumber)
    {
        if (!shouldTryBackloadEdits(_generalFilters, job, lineNumber))
        {
            return false;
        }

        if (!shouldTryBackloadEdits(getJobFilters(job), job, lineNumber))
        {
            return false;
        }

        return true;
    }

    public boolean shouldTryBackloadEdits(List<BackloadFilter> filters, BoeingJob job, Integer lineNumber)
    {
        for (BackloadFilter filter : filters)
        {
            if (!(filter.shouldTryBackloadEdits(job, lineNumber)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @see com.drarator.boeing.interfaces.cmad.backload.BackloadFilter#getPropertiesToBackload(com.drarator.boeing.model.elements.BoeingJob,
     *      java.lang.Integer)
     */
    @Override
    public Set<String> getPropertiesToBackload(BoeingJob job, Integer lineNumber)
    {
        // Ignores the job and line number, so every job gets the same user selection.
        return _userSelectedProps;
    }

    protected List<BackloadFilter> getJobFilters(BoeingJob job)
    {
        return getJobFilters(job, false);
    }

    /**
     * When addIfMissing is false, a missing entry yields a new empty list that is not stored, so
     * anything added to it is not kept.
     */
    protected List<BackloadFilter> getJobFilters(BoeingJob job, boolean addIfMissing)
    {
        List<BackloadFilter> filters = _jobSpecificFilters.get(job.getId());
        if (filters == null)
        {
            filters = new ArrayList<>();
            if (addIfMissing)
            {
                _jobSpecificFilters.put(job.getId(), filters);
            }
        }
        return filters;
    }

    public boolean skipAttribute(Pair<String, String> attribute)
    {
        // Matching relies on Pair's equality, since contains compares each stored pair with the
        // argument.
        return _attsToSkip.contains(attribute);
    }

    /**
     * Changes the given pair in place, so a caller holding it sees the unquoted values. Example:
     * ('Color', 'Red') becomes (Color, Red) before being stored. Duplicates are not checked.
     */
    public void addAttributeToSkip(Pair<String, String> attribute)
    {
        String att = attribute.getFirst();
        String val = attribute.getSecond();

        //
        // strip out bad quotes
        att = att.replace("'", "");
        val = val.replace("'", "");

        attribute.setFirst(att);
        attribute.setSecond(val);

        System.out.println("Will skip " + attribute.getFirst() + "/" + attribute.getSecond());
        _attsToSkip.add(attribute);
    }

    /**
     * Decides only for its own line number: on a match it returns the stored allow flag. For any
     * other line it falls back to the base class, which allows.
     */
    protected class LineNumberFilter extends BackloadFilter
    {
        Integer _lineNumber;

        boolean _allowCreates;

        boolean _allowUpdates;

        public LineNumberFilter(Integer lineNumber, boolean allowCreates, boolean allowUpdates)
        {
            _lineNumber = lineNumber;
            _allowCreates = allowCreates;
            _allowUpdates = allowUpdates;
        }

        /**
         * @see com.drarator.boeing.interfaces.cmad.backload.BackloadFilter#shouldTryBackloadCreate(com.drarator.boeing.model.elements.BoeingJob,
         *      java.lang.Integer)
         */
        @Override
        public boolean shouldTryBackloadCreate(BoeingJob job, Integer lineNumber)
        {
            if (lineNumbersMatch(lineNumber))
            {
                return _allowCreates;
            }
            return super.shouldTryBackloadCreate(job, lineNumber);
        }

        /**
         * @see com.drarator.boeing.interfaces.cmad.backload.BackloadFilter#shouldTryBackloadEdits(com.drarator.boeing.model.elements.BoeingJob,
         *      java.lang.Integer)
         */
        @Override
        public boolean shouldTryBackloadEdits(BoeingJob job, Integer lineNumber)
        {
            if (lineNumbersMatch(lineNumber))
            {
                return _allowUpdates;
            }
            return super.shouldTryBackloadEdits(job, lineNumber);
        }

        protected boolean lineNumbersMatch(Integer lineNumber)
        {
            // Guava's Objects.equal treats two nulls as equal, so a filter built with a null line
            // number matches calls that pass null.
            boolean match = Objects.equal(lineNumber, _lineNumber);
            return match;
        }
    }

}

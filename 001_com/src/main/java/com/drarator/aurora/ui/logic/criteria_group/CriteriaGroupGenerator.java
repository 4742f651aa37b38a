/*
 * Turns one property of the flow tree data into a list of groups, each holding display headers and
 * a CriteriaCoordinator of QueryFilters for the elements it selects. Groups come in three kinds:
 * one per distinct value, one per user attribute value, or equal-width ranges for numeric,
 * duration, flow-time and calendar types, where a DivisionStrategy chosen by type name supplies
 * the step, the addition and the outlier test. Range building finds bounds over non-outlier
 * values, walks from the lower bound by the step past the upper bound, and adds separate buckets
 * for values outside those bounds. New group instances come from the supplier given to the
 * constructor.
 */
package com.drarator.aurora.ui.logic.criteria_group;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.trees.SimpleTreeData;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaPropertyHusk;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.FilterLogicHelper;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.PairPropertyHusk;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.ui.view.query.PropertyHusk;
import com.drarator.aurora.ui.view.query.QueryFilter;
import com.drarator.aurora.ui.view.query.QueryRelationDescriptor;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class CriteriaGroupGenerator<T extends CriteriaGroup> {
    private final FilterInfo _filterInfo;
    private final FiltrationContext _filtrationContext;
    /**
     * Called once per group, so it must return a fresh instance each time; createCriteriaGroup
     * fills it.
     */
    private final Supplier<T> _newCriteriaGroupSupplier;
    private final UserAttributeInfoProvider _userAttributeInfoProvider;

    /**
     * Keyed by the type name from TypeMultiplicity.getType(); only types listed here can be
     * bucketed, and stateless strategy instances are shared across the three duration names and
     * the two calendar names.
     */
    private static final Map<String, DivisionStrategy> TYPE_STRATEGY_MAP = new HashMap<>();

    private static final Map<String, String> TYPE_RELATION_MAP;

    static {
        TYPE_STRATEGY_MAP.put("Double", new DoubleDivisionStrategy());
        TYPE_STRATEGY_MAP.put("Integer", new IntegerDivisionStrategy());

        TYPE_STRATEGY_MAP.put("FlowTime", new FlowTimeDivisionStrategy());

        DivisionStrategy durationStrategy = new DurationDivisionStrategy();
        TYPE_STRATEGY_MAP.put("Duration", durationStrategy);
        TYPE_STRATEGY_MAP.put("HourDuration", durationStrategy);
        TYPE_STRATEGY_MAP.put("MinuteDuration", durationStrategy);

        DivisionStrategy dateStrategy = new DateDivisionStrategy();
        TYPE_STRATEGY_MAP.put("SHAICalendar", dateStrategy);
        TYPE_STRATEGY_MAP.put("SHAICalendarEntry", dateStrategy);

        // Properties whose values are compared with a specific relation
        // instead of EQUALS.
        TYPE_RELATION_MAP = new HashMap<>();
        TYPE_RELATION_MAP.put("resource assignments", "ASSIGNMENTS_CONTAIN");
        TYPE_RELATION_MAP.put("resource requirement", "REQUIREMENTS_CONTAIN");
        TYPE_RELATION_MAP.put("constraints", "CONSTRAINTS_INCLUDE");
        TYPE_RELATION_MAP.put("user attributes", "USER_ATTRIBUTES_EQUALS");

    }

    /**
     * User attribute data is read lazily from flowTreeData the first time names are requested.
     */
    public CriteriaGroupGenerator(SimpleTreeData flowTreeData, FiltrationContext context, Supplier<T> newCriteriaGroupSupplier) {
        _filterInfo = new PassiveFilterInfo(flowTreeData, null);
        _filtrationContext = context;
        _newCriteriaGroupSupplier = newCriteriaGroupSupplier;
        _userAttributeInfoProvider = new UserAttributeInfoProvider(flowTreeData);
    }

    /**
     * Uses the same type lookup as buildBucketedValueList, so false here means that method returns
     * an empty list.
     */
    public boolean canBucketProperty(String propertyName) {
        TypeMultiplicity propertyType = FilterLogicHelper.getPropertyType(_filterInfo, _filtrationContext, propertyName);
        return TYPE_STRATEGY_MAP.containsKey(propertyType.getType());
    }

    Collection<String> getPropertyNames() {
        return FilterLogicHelper.getPropertyNames(_filterInfo, _filtrationContext);
    }

    List<String> getUserAttributeNames() {
        return _userAttributeInfoProvider.getNames();
    }


    /**
     * Looked up by exact property name, e.g. 'constraints' gives CONSTRAINTS_INCLUDE while 'flow'
     * gives EQUALS.
     */
    private String getRelationType(String propertyName) {
        if (TYPE_RELATION_MAP.containsKey(propertyName)) {
            return TYPE_RELATION_MAP.get(propertyName);
        } else {
            return "EQUALS";
        }
    }

    /**
     * Builds a single-value group whose one header is the value's text, shown as '<None>' when
     * that text is empty.
     */
    protected T createGroup(String propertyName, PropertyHusk property, String relationType) {
        CriteriaCoordinator criteria = new CriteriaCoordinator();
        String propertyStr = property.toString();
        if ("".equals(propertyStr)) {
            propertyStr = "<None>";
        }
        List<String> headers = Arrays.asList(new String[] { propertyStr });
        QueryFilter filter = new QueryFilter(propertyName, property, relationType, _filtrationContext);
        criteria.addAndFilter(filter);
        // For 'line number' the value filter is not used directly: it becomes the inner criteria
        // of a 'flow' filter with MATCHES_CRITERIA, and that outer criteria replaces it as the
        // group's criteria while the header keeps the inner value.
        if ("line number".equals(propertyName)) {
            CriteriaCoordinator outerCriteria = new CriteriaCoordinator();
            String outerPropertyStr = "flow";
            QueryFilter outerFilter = new QueryFilter(outerPropertyStr,
                                                      new CriteriaPropertyHusk(outerPropertyStr,
                                                                               new TypeMultiplicity("flow",
                                                                                                    TypeMultiplicity.Multiplicity.SINGLE),
                                                                               criteria), "MATCHES_CRITERIA",
                                                      _filtrationContext);
            outerCriteria.addAndFilter(outerFilter);
            criteria = outerCriteria;
        }
        return createCriteriaGroup(headers, criteria);
    }

    /**
     * Builds a range group with the headers lower text, 'to', upper text; the lower filter uses
     * GREATER_THAN_OR_EQUAL_TO when lowerInclusive, else GREATER_THAN, the upper filter likewise,
     * and both are combined with AND.
     */
    protected T createGroup(String propertyName, PropertyHusk lowerBound,
                            PropertyHusk upperBound, boolean lowerInclusive, boolean upperInclusive) {
        CriteriaCoordinator criteria = new CriteriaCoordinator();
        List<String> headers = Arrays.asList(new String[] { lowerBound.toString(), "to", upperBound.toString() });
        QueryFilter lowerFilter = new QueryFilter(propertyName, lowerBound,
                                                  lowerInclusive ? "GREATER_THAN_OR_EQUAL_TO" : "GREATER_THAN",
                                                  _filtrationContext);
        QueryFilter upperFilter = new QueryFilter(propertyName, upperBound,
                                                  upperInclusive ? "LESS_THAN_OR_EQUAL_TO" : "LESS_THAN",
                                                  _filtrationContext);
        criteria.addAndFilter(lowerFilter);
        criteria.addAndFilter(upperFilter);
        return createCriteriaGroup(headers, criteria);
    }

    /**
     * Headers are added in list order before the criteria are set.
     */
    private T createCriteriaGroup(List<String> headers, CriteriaCoordinator criteria) {
        T group = _newCriteriaGroupSupplier.get();
        headers.forEach(group::addHeader);
        group.setCriteria(criteria);
        return group;
    }

    /**
     * One group per husk, in the order FilterLogicHelper returns them; supplementalValues are
     * passed through to that lookup.
     */
    public List<T> buildValueList(String propertyName, List<ElementProperty> supplementalValues) {
        String relationType = getRelationType(propertyName);
        QueryRelationDescriptor relationDesc = _filtrationContext.lookupRelation(relationType);
        Collection<PropertyHusk> propertyHusks = FilterLogicHelper.getPropertyHusks(_filterInfo, _filtrationContext, propertyName, relationDesc, supplementalValues);
        List<T> groups = new ArrayList<>();
        for (PropertyHusk property : propertyHusks) {
            groups.add(createGroup(propertyName, property, relationType));
        }
        return groups;
    }

    /**
     * Returns an empty list when the type has no DivisionStrategy or when no value survives the
     * outlier and null checks, since then both bounds stay null.
     */
    public List<T> buildBucketedValueList(String propertyName, int divisions) {
        String relationType = getRelationType(propertyName);
        QueryRelationDescriptor relationDesc = _filtrationContext.lookupRelation(relationType);
        Collection<PropertyHusk> propertyHusks = FilterLogicHelper.getPropertyHusks(_filterInfo, _filtrationContext, propertyName, relationDesc);
        TypeMultiplicity propertyType = FilterLogicHelper.getPropertyType(_filterInfo, _filtrationContext, propertyName);
        DivisionStrategy divisionStrategy = TYPE_STRATEGY_MAP.get(propertyType.getType());
        if (divisionStrategy != null) {
            Range bounds = findValueBounds(propertyHusks, divisionStrategy);
            if (bounds._lowerBound != null && bounds._upperBound != null) {
                return buildBucketedValueList(propertyName, divisions, propertyHusks, propertyType, divisionStrategy, bounds);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Each value of the named attribute becomes one group filtering 'user attributes' by the pair
     * (name, value) with USER_ATTRIBUTES_EQUALS. The provider's map is only built by
     * getUserAttributeNames, so that must have been called first, and the name must be one it
     * listed, or the value lookup yields null.
     */
    List<T> buildUserAttributeValueList(String userAttrName) {
        List<T> groups = new ArrayList<>();
        _userAttributeInfoProvider.getValues(userAttrName).forEach(userAttrValue -> {
            CriteriaCoordinator criteria = new CriteriaCoordinator();
            List<String> headers = Arrays.asList(new String[] { userAttrValue });
            PropertyHusk propHusk = new PairPropertyHusk("user attributes", new TypeMultiplicity("Pair[String,String]", TypeMultiplicity.Multiplicity.SINGLE), new Pair(userAttrName, userAttrValue));
            QueryFilter filter = new QueryFilter("user attributes", propHusk, "USER_ATTRIBUTES_EQUALS", _filtrationContext);
            criteria.addAndFilter(filter);
            groups.add(createCriteriaGroup(headers, criteria));
        });
        return groups;
    }

    /**
     * Buckets are: lower outliers, equal-width intervals from the lower to the upper bound, then
     * upper outliers. Each bucket includes its lower bound; the last bucket, the lower outlier
     * bucket and any single-valued bucket also include their upper bound.
     */
    protected List<T> buildBucketedValueList(String propertyName, int divisions, Collection<PropertyHusk> propertyHusks,
                                             TypeMultiplicity propertyType, DivisionStrategy divisionStrategy, Range bounds) {
        List<Range> buckets = new ArrayList<>();

        //
        //  Create a group for any lower outliers.
        //
        Range lowerOutlier = getOutlierBucket(propertyHusks, bounds, false);
        // lowerOutlier is kept so the grouping loop below can recognise this bucket by identity
        // and make its upper end inclusive.
        if (lowerOutlier != null) {
            buckets.add(lowerOutlier);
        }
        //
        //  Create the interval groups.
        //
        divisions = Math.min(divisions, propertyHusks.size());
        // A zero-width range gives a step of zero, which yields a single bucket [v, v].
        Object incrementSize = divisionStrategy.getDivisionSize(bounds, divisions);
        // divisions has been capped at the number of husks, e.g. 10 requested over 4 husks becomes
        // 4; it must be positive, since zero makes the integer and calendar strategies divide by
        // zero.
        Object previous = bounds._lowerBound.getValue();
        Object current = divisionStrategy.increment(previous, incrementSize);
        PropertyHusk previousHusk = createValueHusk(propertyName, propertyType, previous);
        PropertyHusk currentHusk = createValueHusk(propertyName, propertyType, current);
        // Worked example, integer values 2, 5, 9, 13 with 3 divisions: the step is 11 / 3 rounded
        // up, 4, giving [2,6), [6,10) and [10,14]; after the third bucket its end 14 is not below
        // 13, so the loop stops. The do-while always adds at least one bucket.
        do {
            buckets.add(new Range(previousHusk, currentHusk));
            previous = current;
            current = divisionStrategy.increment(current, incrementSize);
            previousHusk = currentHusk;
            currentHusk = createValueHusk(propertyName, propertyType, current);
        } while (previousHusk.compareTo(bounds._upperBound) < 0);

        //
        //  Create a group for any upper outliers.
        //
        Range upperOutlier = getOutlierBucket(propertyHusks, bounds, true);
        // Since this bucket, when present, is the last one, the final interval bucket then has an
        // exclusive upper end.
        if (upperOutlier != null) {
            buckets.add(upperOutlier);
        }

        //
        //  Turn all of the buckets into groups.
        //
        List<T> groups = new ArrayList<>();
        int i = 0;
        for (Range bucket : buckets) {
            // A zero-width bucket like [v, v] would match nothing if its upper end were exclusive,
            // which is why equal ends make it inclusive.
            groups.add(createGroup(propertyName, bucket._lowerBound, bucket._upperBound, true,
                                   i == buckets.size() - 1 || bucket == lowerOutlier
                                       || bucket._lowerBound.compareTo(bucket._upperBound) == 0));
            i++;
        }

        return groups;
    }

    /**
     * Turns a raw value produced by a DivisionStrategy into a comparable husk by wrapping it in an
     * ElementProperty with the property's type and multiplicity and asking the property
     * coordinator for its husk.
     */
    protected PropertyHusk createValueHusk(String propertyName, TypeMultiplicity propertyType, Object current) {
        return _filtrationContext.getPropertyCoordinator().getValueHusk(
            new ElementProperty(propertyName, propertyType.getType(), propertyType.isMultiple(), current));
    }

    //
    //  Check all of the values to see if they lie outside of the bounds provided.
    //  If so, then a bucket for the outliers is created.
    //
    private Range getOutlierBucket(Collection<PropertyHusk> propertyHusks, Range bounds, boolean upper) {
        PropertyHusk lowerBound = null;
        PropertyHusk upperBound = null;
        for (PropertyHusk propertyHusk : propertyHusks) {
            if ((!upper && propertyHusk.compareTo(bounds._lowerBound) < 0) ||
                (upper && propertyHusk.compareTo(bounds._upperBound) > 0)) {
                if (lowerBound == null || propertyHusk.compareTo(lowerBound) < 0) {
                    lowerBound = propertyHusk;
                }
                if (upperBound == null || propertyHusk.compareTo(upperBound) > 0) {
                    upperBound = propertyHusk;
                }
            }
        }
        if (lowerBound != null && upperBound != null) {
            return new Range(lowerBound, upperBound);
        } else {
            return null;
        }
    }

    //
    //  Find the value bounds for the range of values that are not determined to be outliers.
    //
    private Range findValueBounds(Collection<PropertyHusk> propertyValues, DivisionStrategy divisionStrategy) {
        PropertyHusk lowerBound = null;
        PropertyHusk upperBound = null;
        for (PropertyHusk propertyValue : propertyValues) {
            // isOutlier runs before the null check, so strategies receive null values and must
            // tolerate them; Duration and FlowTime both do.
            if (!divisionStrategy.isOutlier(propertyValue.getValue()) && propertyValue.getValue() != null) {
                if (lowerBound == null || propertyValue.compareTo(lowerBound) < 0) {
                    lowerBound = propertyValue;
                }
                if (upperBound == null || propertyValue.compareTo(upperBound) > 0) {
                    upperBound = propertyValue;
                }
            }
        }
        return new Range(lowerBound, upperBound);
    }

    /**
     * Builds the user attribute map and sorted name list once, on the first getNames call, and
     * reuses them afterwards without refreshing.
     */
    private static class UserAttributeInfoProvider {
        private final SimpleTreeData _flowTreeData;
        private Map<String, List<String>> _userAttrMap;
        private List<String> _names;

        private UserAttributeInfoProvider(SimpleTreeData flowTreeData) {
            this._flowTreeData = flowTreeData;
        }

        private List<String> getNames() {
            maybeBuildInfo();
            return _names;
        }

        private List<String> getValues(String userAttrName) {
            return _userAttrMap.get(userAttrName);
        }

        private void maybeBuildInfo() {
            if (_userAttrMap != null) {
                return;
            }

            _userAttrMap = GuiUtil.getUserAttributeMap(_flowTreeData);
            _names = new ArrayList<>(_userAttrMap.keySet());
            // A null comparator sorts the names by natural String order.
            _names.sort(null);
        }
    }



    /**
     * Each strategy works on its type's own value class: getDivisionSize returns the step (Double,
     * Integer or milliseconds as a Long), increment adds a step to a value, and isOutlier keeps a
     * value out of the bounds so it can only fall into an outlier bucket.
     */
    public interface DivisionStrategy {
        Object getDivisionSize(Range bounds, int divisions);

        boolean isOutlier(Object value);

        Object increment(Object current, Object increment);
    }

    //
    //  Allows the description of any range between two values.
    //  'upper' is assumed to be larger than 'lower'.
    //
    public static class Range {
        public PropertyHusk _lowerBound;
        public PropertyHusk _upperBound;

        public Range(PropertyHusk lowerBound, PropertyHusk upperBound) {
            _lowerBound = lowerBound;
            _upperBound = upperBound;
        }
    }

    /**
     * Exact division with no rounding, e.g. bounds 0 and 10 with 4 divisions give a step of 2.5
     * and buckets [0,2.5), [2.5,5), [5,7.5), [7.5,10].
     */
    public static class DoubleDivisionStrategy implements DivisionStrategy {
        @Override
        public Object getDivisionSize(Range bounds, int divisions) {
            Double lowerBound = (Double) bounds._lowerBound.getValue();
            Double upperBound = (Double) bounds._upperBound.getValue();
            double range = upperBound - lowerBound;
            return range / divisions;
        }

        @Override
        public Object increment(Object current, Object increment) {
            Double value = (Double) current + (Double) increment;
            return value;
        }

        @Override
        public boolean isOutlier(Object value) {
            return false;
        }
    }

    /**
     * Treats null and negative durations as outliers, so they are kept out of the bounds.
     */
    public static class DurationDivisionStrategy extends DoubleDivisionStrategy {

        @Override
        public boolean isOutlier(Object value) {
            if (value == null || ((Double) value < 0)) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static class IntegerDivisionStrategy implements DivisionStrategy {
        @Override
        public Object getDivisionSize(Range bounds, int divisions) {
            Integer lowerBound = (Integer) bounds._lowerBound.getValue();
            Integer upperBound = (Integer) bounds._upperBound.getValue();
            int range = upperBound - lowerBound;
            // Rounds the step up, e.g. range 10 over 3 divisions gives 3 + 1 = 4, so the steps
            // cover the whole range and the walk reaches the upper bound; a zero range gives a
            // zero step.
            return range / divisions + (range % divisions == 0 ? 0 : 1);
        }

        @Override
        public Object increment(Object current, Object increment) {
            Integer value = (Integer) current + (Integer) increment;
            return value;
        }

        @Override
        public boolean isOutlier(Object value) {
            return false;
        }
    }

    /**
     * Excludes a value of exactly 0 from the bounds; null is not equal to 0 and so returns false
     * here.
     */
    public static class FlowTimeDivisionStrategy extends IntegerDivisionStrategy {
        @Override
        public boolean isOutlier(Object value) {
            return Integer.valueOf(0).equals(value);
        }

    }

    public static class DateDivisionStrategy implements DivisionStrategy {
        @Override
        public Object getDivisionSize(Range bounds, int divisions) {
            ShaiCalendar lowerBound = (ShaiCalendar) bounds._lowerBound.getValue();
            ShaiCalendar upperBound = (ShaiCalendar) bounds._upperBound.getValue();
            long range = upperBound.getTimeInMillis() - lowerBound.getTimeInMillis();
            // Same rounded-up division as the integer strategy, applied to the millisecond span
            // between the two calendars.
            return range / divisions + (range % divisions == 0 ? 0 : 1);
        }

        @Override
        public Object increment(Object current, Object increment) {
            // A new ShaiCalendar is created for each step, so values already held by earlier husks
            // are not changed by this method.
            ShaiCalendar value = new ShaiCalendar();
            value.setTimeInMillis(((Calendar) current).getTimeInMillis() + (Long) increment);
            return value;
        }

        @Override
        public boolean isOutlier(Object value) {
            return false;
        }
    }
}

/*
 * Converts between model element properties and JDBC columns, one writer per mapped column. A
 * caller sets a writer's property name and calls writeValue(statement, column, element), which
 * reads the element property and binds a PreparedStatement parameter. Reading goes the other way:
 * readValue(results, column, slotsChanged) turns a ResultSet column into a value and records it as
 * an AttributeValue in the caller's list. Writers are Externalizable and chain their fields
 * through super.writeExternal/readExternal, so read order must match write order. Complex writers
 * format constraints, compatibilities and resource data from the domain model (CoreFacade) into
 * single text cells.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.CoreElement;
import com.drarator.aurora.model.CoreModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Only a namespace for the nested writer classes; it holds no state of its own.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ColumnMappingInfo {

    // Base of every column writer: T is the Java type of one column value, and _propertyName
    // selects which element property feeds or receives it. As an Externalizable, each concrete
    // subclass needs a public no-argument constructor for deserialization.
    public static abstract class ColumnWriter<T> implements Externalizable{
        private static final long serialVersionUID = 1L;
        
        // field is not private to allow subclasses to directly access it
        protected String _propertyName;

        /**
         * Must be called, or set by a subclass constructor, before writeValue(statement, column,
         * element) or the three-argument readValue, since both look up the property by this name.
         */
        public void setPropertyName(String propertyName) {
            _propertyName = propertyName;
        }

        /**
         * Fetches the element property by _propertyName and hands it to the typed writeValue, so
         * subclasses only deal with values, not elements.
         */
        public void writeValue(PreparedStatement statement, int column, ModelElement element)
                throws SQLException {
            try {
                // The unchecked cast to T is not checked at this point; a mismatch surfaces as a
                // ClassCastException when the typed writeValue uses the value.
                writeValue(statement, column, (T) element.getPropertyValue(_propertyName));
            }
            catch (SQLException e1) {
                throw e1;
            }
            catch (Exception e2) {
                // Any non-SQL exception, for example that ClassCastException, is printed and
                // swallowed, so this call then leaves the parameter unbound; SQLExceptions still
                // propagate to the caller.
                e2.printStackTrace();
            }
        }

        /**
         * Text form used when this writer acts as the helper of a ListColumnWriter; null becomes
         * "" here, e.g. an Integer 5 gives "5".
         */
        public String getStrValue(Object obj) {
            T value = (T) obj;
            if(value == null) return "";
            return value.toString();
        }
        
        /**
         * Binds one non-element value to the given parameter index; implementations decide how
         * null is bound.
         */
        public abstract void writeValue(PreparedStatement statement, int column, T value)
                throws SQLException;


        /**
         * Reads the raw column value through the typed readValue and records it via
         * addOrExpandSlot, so subclasses can change how results are collected without touching the
         * read.
         */
        public AttributeValue readValue(ResultSet results, int column,
                                        List<AttributeValue> slotsChanged) throws SQLException {

            Object result = readValue(results, column);

            return addOrExpandSlot(_propertyName, result, slotsChanged);
        }

        /**
         * Returns null to mean a SQL NULL or no value for this column.
         */
        public abstract T readValue(ResultSet results, int column) throws SQLException;


        /** default behavior is to allow read and write */
        public boolean canWrite() {
            return true;
        }


        public boolean canRead() {
            return true;
        }

        /**
         * UserAttributeColumnWriter overrides this to merge several columns into one shared slot
         * instead of adding one slot per column.
         */
        protected AttributeValue addOrExpandSlot(String propName, Object value,
                                               List<AttributeValue> slotsChanged) {
            // default behavior for single-attribute types is to create a new attributeValue
            AttributeValue attribute = new AttributeValue(propName, value);
            slotsChanged.add(attribute);
            return attribute;
        }

        /**
         * The base serialized form is only the property name; subclasses append their own fields
         * after calling super, and readExternal must read them back in the same order.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            out.writeObject(_propertyName);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            _propertyName = (String) in.readObject();
        }
        
        /**
         * All domain model lookups in the subclasses go through this method, so they share one
         * source for resolving identifiers.
         */
        protected CoreModel getDataModel(){
            return CoreFacade.getDomainModel();
        }
        
    }

    
    
    
    
    /**
     * default ColumnWriter writes a string with the property's toString value
     * 
     */
    public static class GenericColumnWriter extends ColumnWriter<Object> {

        /**
         * Writes toString of any value as text, or binds SQL NULL when the value is null; e.g. 3.5
         * becomes "3.5".
         */
        public void writeValue(PreparedStatement statement, int column, Object value)
                throws SQLException {

            statement.setString(column, (value == null) ? null : value.toString());
        }

        /**
         * Returns null whatever the column holds.
         */
        public Object readValue(ResultSet results, int column) throws SQLException {
            return null;
        }

    }

    // Maps ShaiCalendar properties to SQL TIMESTAMP columns in both directions.
    public static class TimestampColumnWriter extends ColumnWriter<ShaiCalendar> {
        private static final long serialVersionUID = 1L;

        public void writeValue(PreparedStatement statement, int column, ShaiCalendar value)
                throws SQLException {
            
            // The inner getTime() result is converted to epoch milliseconds for the Timestamp
            // constructor; a null calendar binds SQL NULL through setTimestamp.
            Timestamp timestamp = (value == null) ? null : 
                    new Timestamp(value.getTime().getTime());

            statement.setTimestamp(column, timestamp);
        }

        /**
         * A SQL NULL timestamp yields null rather than a calendar.
         */
        public ShaiCalendar readValue(ResultSet results, int column) throws SQLException {
            Timestamp timestamp = results.getTimestamp(column);
            if(timestamp == null) return null;
            return new ShaiCalendar(timestamp);
        }

    }

    // Passes strings straight through; setString and getString carry null as SQL NULL.
    public static class StringColumnWriter extends ColumnWriter<String> {
        private static final long serialVersionUID = 1L;

        public void writeValue(PreparedStatement statement, int column, String value)
                throws SQLException {
            statement.setString(column, value);
        }

        public String readValue(ResultSet results, int column) throws SQLException {
            String result = results.getString(column);
            return result;
        }

    }

    // Integers are bound with setInt, and null becomes an explicit INTEGER-typed NULL because
    // setInt cannot take null.
    public static class IntegerColumnWriter extends ColumnWriter<Integer> {
        private static final long serialVersionUID = 1L;

        public void writeValue(PreparedStatement statement, int column, Integer value)
                throws SQLException {
            if(value != null) statement.setInt(column, value);
            else statement.setNull(column, java.sql.Types.INTEGER);
        }

        public Integer readValue(ResultSet results, int column) throws SQLException {
            // Reads via getObject and Number, so any numeric SQL type is accepted; intValue
            // truncates fractions, e.g. a DECIMAL 7.9 reads as 7.
            Number result = (Number) results.getObject(column);
            if(result == null) return null;
            return result.intValue();
        }

    }

    // Double columns with an optional scale factor: writing multiplies by _convFactor, and reading
    // divides by it.
    public static class DoubleColumnWriter extends ColumnWriter<Double> {
        private static final long serialVersionUID = 1L;
        /**
         * Scale applied on write; the default of 1 leaves values unchanged.
         */
        double _convFactor = 1;


        /**
         * use this when no conversion is needed
         */
        public DoubleColumnWriter() {
            this(1);
        }

        /**
         * e.g. a factor of 60 writes a property value of 2.0 as 120.0.
         */
        public DoubleColumnWriter(double convFactor) {
            _convFactor = convFactor;
        }

        public void writeValue(PreparedStatement statement, int column, Double value)
                throws SQLException {
            
            // Conversion runs before the null check, and getConvertedValue passes null through
            // unchanged.
            value = getConvertedValue(value);
            
            if(value != null)
                statement.setDouble(column, value);
            else statement.setNull(column, java.sql.Types.DOUBLE);
        }
        
        protected Double getConvertedValue(Double value){
            if(value != null) value *= _convFactor;
            return value;
        }

        public Double readValue(ResultSet results, int column) throws SQLException {
            // Autoboxing the primitive means result is never null at this point; the null case is
            // caught by wasNull just below.
            Double result = results.getDouble(column);
            if(results.wasNull()) return null;
            // getDouble yields a primitive, so a SQL null is detected through wasNull; reading
            // divides by the same factor that writing multiplied by, e.g. 120
            // read through a factor of 60 gives 2.0.
            if(result != null) result = result/_convFactor;
            return result;
        }

        /**
         * Appends the factor after the property name, so a deserialized writer keeps its scale.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeDouble(_convFactor);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _convFactor = in.readDouble();
        }
        
    }

    // Scaled double writer for duration properties that leaves zero and negative values unscaled
    // on write.
    public static class DurationColumnWriter extends DoubleColumnWriter {
        private static final long serialVersionUID = 1L;

        public DurationColumnWriter(double convFactor) {
            super(convFactor);
        }


        @Override
        protected Double getConvertedValue(Double value) {
            // non-positive duration values are written without conversion
            if(value == null || value <= 0) return value;
            // Positive values only, e.g. 2.0 with a factor of 60 is written as 120.0, while -1.0
            // is written as -1.0.
            return super.getConvertedValue(value);
        }

    }

    // Factor 1: values are written and read unchanged.
    public static class MinuteDurationColumnWriter extends DurationColumnWriter {
        public MinuteDurationColumnWriter() {
            super(1);
        }
    }

    // Factor 60: a value of 1.5 is written as 90.0, and 90.0 reads back as 1.5.
    public static class HourDurationColumnWriter extends DurationColumnWriter {
        public HourDurationColumnWriter() {
            super(60);
        }
    }

    // Factor 1440: a value of 2.0 is written as 2880.0.
    public static class DaysDurationColumnWriter extends DurationColumnWriter {
        public DaysDurationColumnWriter() {
            super(1440);
        }
    }

    // Stores booleans as the text "true" or "false" rather than a SQL boolean type.
    public static class BooleanColumnWriter extends ColumnWriter<Boolean> {
        private static final long serialVersionUID = 1L;

        public void writeValue(PreparedStatement statement, int column, Boolean value)
                throws SQLException {
            String text = null;
            // null stays null, so setString binds SQL NULL.
            if(value != null) text = (value) ? "true" : "false";
            statement.setString(column, text);
        }

        /**
         * Matching ignores case, so "TRUE" and "False" are both recognised; a SQL NULL yields
         * null.
         */
        public Boolean readValue(ResultSet results, int column) throws SQLException {
            String result = results.getString(column);
            if(result == null) return null;
            if("true".equalsIgnoreCase(result )) return Boolean.TRUE;
            if("false".equalsIgnoreCase(result)) return Boolean.FALSE;
            // Any other text, e.g. "yes", logs a warning with the property name and is read as
            // FALSE.
            System.out.println("WARNING: received unknown value for boolean column "
                    + _propertyName + ": " + result);
            return Boolean.FALSE;
        }

    }

    // Writes an identifier-valued property as a readable string of the element it points to, by
    // default that element's name.
    public static class IdentifierColumnWriter extends ColumnWriter<Identifier> {
        private static final long serialVersionUID = -1277237752398612486L;

        public void writeValue(PreparedStatement statement, int column, Identifier value)
                throws SQLException {
            
            // The identifier is resolved through CoreFacade.getDomainModel().getElement, whereas
            // getStrValue resolves through getDataModel().getCoreElement.
            ModelElement el = (value == null)? null:CoreFacade.getDomainModel().getElement(value);
            String strId = getStringId(el);
            statement.setString(column, strId);
            
        }
        
        @Override
        public String getStrValue(Object obj){
            Identifier id = (Identifier)obj;
            if(id == null)return null;
            CoreModel coreModel = getDataModel();
            return getStringId(coreModel.getCoreElement(id));
        }

        /** allows subclasses to easily write something other than the name such as IP number */
        protected String getStringId(ModelElement val) {
            // A null element, from a null identifier or a failed lookup, writes SQL NULL.
            if(val == null) return null;
            return val.getName();
        }

        @Override
        public Identifier readValue(ResultSet results, int column) throws SQLException {
            return null;
        }

    }
    
    
    // subclasses activity id to IP number
    public static class ActivityIdentifierColumnWriter extends IdentifierColumnWriter{
        private static final long serialVersionUID = 1L;

        /**
         * Writes the element's "IP Number" property instead of its name, both for single values
         * and inside lists.
         */
        protected String getStringId(ModelElement val) {
            if(val == null) return null;
            return (String) val.getPropertyValue("IP Number");
        }
        
    }
    
    
    // Maps one category of an element's "user attributes" list, a list of (category, value) string
    // pairs, to one string column.
    public static class UserAttributeColumnWriter extends StringColumnWriter {
        /**
         * The category this column reads and writes; it is matched against Pair.first.
         */
        String _userAttrCategory;


        /**
         * Leaves both the category and _propertyName null until readExternal fills them.
         */
        public UserAttributeColumnWriter() { // default constructor required for the serialization
        }

        /**
         * Fixes _propertyName to "user attributes" regardless of the category, so every instance
         * reads and writes that same property.
         */
        public UserAttributeColumnWriter(String userAttrCategory) {
            _userAttrCategory = userAttrCategory;
            _propertyName = "user attributes";
        }


        /**
         * Replaces the base lookup: only this column's category value is written, not the whole
         * pair list.
         */
        public void writeValue(PreparedStatement statement, int column, ModelElement element)
                throws SQLException {
            writeValue(statement, column, getUserAttributeValue(element));
        }

        /**
         * propName is not used; all user-attribute columns read into a single shared "user
         * attributes" slot in slotsChanged.
         */
        protected AttributeValue addOrExpandSlot(String propName, Object value,
                                               List<AttributeValue> slotsChanged) {
            AttributeValue userAttributes = null;
            // Looks for a slot already created by another user-attribute column in the same row.
            for(AttributeValue slot : slotsChanged){
                if("user attributes".equals(slot.getAttribute())){
                    userAttributes = slot;
                    break;
                }
            }
            
            // The first user-attribute column read for a row creates the slot with an empty pair
            // list; later columns append to it, e.g. reading categories A and B gives one slot
            // holding [(A, a), (B, b)].
            if(userAttributes == null){
                userAttributes = new AttributeValue("user attributes", new ArrayList<Pair<String, String>>(5));
                slotsChanged.add(userAttributes);
            }

            ((List) userAttributes.getValue()).add(new Pair(_userAttrCategory, (String) value));
            // Returns the shared slot, not a new per-column value.
            return userAttributes;
        }

        /**
         * Appends the category after the property name, matching the order readExternal reads
         * them.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_userAttrCategory);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _userAttrCategory = (String) in.readObject();
        }

        /**
         * A missing user attributes list or a missing category both give null, which writes SQL
         * NULL.
         */
        private String getUserAttributeValue(ModelElement element) {
            List<Pair<String, String>> userAttributes;

            userAttributes = (List<Pair<String, String>>) element.getPropertyValue(_propertyName);
            if(userAttributes != null) {
                for(Pair<String, String> userAttr : userAttributes) {
                    // The first pair whose category matches wins; later duplicates of that
                    // category are ignored.
                    if(userAttr.first.equals(_userAttrCategory)) return userAttr.second;
                }
            }
            return null;
        }
    }

    // Writers whose column holds text derived from other model elements; reading still stores the
    // raw text under the category given to the constructor, through the user-attribute slot.
    public static abstract class ComplexPropertyColumnWriter extends UserAttributeColumnWriter {
        private static final long serialVersionUID = 6873426282827553343L;

        public ComplexPropertyColumnWriter() {
        }

        public ComplexPropertyColumnWriter(String readToAttributeName) {
            super(readToAttributeName);
        }


        /**
         * Writes whatever getFormattedValue builds; a null result binds SQL NULL.
         */
        @Override
        public void writeValue(PreparedStatement statement, int column, ModelElement element)
                throws SQLException {
            writeValue(statement, column, getFormattedValue(element));
        }

        protected abstract String getFormattedValue(ModelElement element);

        /**
         * Comma-joined without spaces, e.g. ["A1", "B2"] gives "A1,B2"; an empty list gives "".
         */
        protected String getListStr(List<String> list) {
            return Joiner.on(",").join(list);
        }

        /**
         * gets the property value of the element, handling null and blank strings
         */
        protected String getIdValue(CoreElement el, String property) {
            // The property must hold a String, otherwise the cast throws.
            String id = (String) el.getPropertyValue(property);
            // null, empty and all-blank values all become the literal "not set", so joined lists
            // have no empty entries.
            if(id == null || "".equals(id.trim())) id = "not set";
            return id;
        }
    }

    // Writes the IP numbers of activities linked to the element by constraints that pass
    // passesConstraintFilter, which subclasses narrow.
    public static abstract class ConstraintWriter extends ComplexPropertyColumnWriter {
        private static final long serialVersionUID = 1L;

        public ConstraintWriter() {}

        public ConstraintWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        /**
         * No qualifying constraint gives null, i.e. SQL NULL, rather than an empty string.
         */
        @Override
        protected String getFormattedValue(ModelElement element) {
            List<Pair<String, CoreElement>> constrainedEls = getConstrainedEls(element);
            if(constrainedEls.size() == 0) return null;

            List<String> constrainedIds = new ArrayList<String>(constrainedEls.size());
            for(Pair<String, CoreElement> constrainedEl : constrainedEls) {
                constrainedIds.add(getValueToWrite(constrainedEl));
            }
            // Entries follow the sorted order from getConstrainedEls, joined by commas, e.g.
            // "A10,A2".
            return getListStr(constrainedIds);
        }

        /** by default write just the IP number */
        protected String getValueToWrite(Pair<String, CoreElement> constrainedEl) {
            // first is the other activity's IP number, or "not set".
            return constrainedEl.first;
        }

        /**
         * gets all activities constrained with this one that pass the filters
         */
        protected List<Pair<String, CoreElement>> getConstrainedEls(ModelElement element) {
            // Walks the element's "constraints" identifiers, resolving each constraint and then
            // the activity at its other end.
            CoreModel dataModel = getDataModel();
            // A null list gives an empty result, which getFormattedValue turns into null.
            List<Identifier> constraintIds = (List<Identifier>) element.getPropertyValue("constraints");

            List<Pair<String, CoreElement>> constrainedEls = new ArrayList<Pair<String, CoreElement>>(
                    constraintIds == null ? 0 : constraintIds.size());
            if(constraintIds == null) return constrainedEls;

            for(Identifier constraintId : constraintIds) {
                CoreElement constraint = dataModel.getElement(constraintId);
                // Identifiers that no longer resolve to a constraint are skipped.
                if(constraint == null) continue;
                Identifier first = (Identifier) constraint.getPropertyValue("first");
                Identifier second = (Identifier) constraint.getPropertyValue("second");

                // The filter sees both ends and the element's own id, so subclasses can choose
                // direction as well as type.
                if(!passesConstraintFilter(element.getId(), first, second, constraint)) continue;

                // The other end is chosen by comparing against the element's id; see getOther.
                Identifier otherId = getOther(element.getId(), first, second);

                CoreElement otherEl = dataModel.getElement(otherId);
                // Constraints whose other activity is missing from the model are skipped.
                if(otherEl == null) continue;

                // The IP number is the first member of the pair, so it is also the key the entries
                // are sorted by through Pair's natural ordering.
                String ipNumber = getIdValue(otherEl, "IP Number");
                constrainedEls.add(new Pair<String, CoreElement>(ipNumber, otherEl));
            }
            // Sorting makes the written text independent of the order of the constraints list.
            Collections.sort(constrainedEls);
            return constrainedEls;

        }

        protected boolean passesConstraintFilter(Identifier currId, Identifier first,
                                                Identifier second, CoreElement constraint) {
            // only temporal constraints pass

            String type = (String) constraint.getPropertyValue("type");
            // A missing type is treated like any other non-matching type and rejected.
            return "temporalConstraintType".equals(type);
        }

        /**
         * If currId equals first the other end is second; in every other case, including when
         * currId matches neither, first is returned.
         */
        protected Identifier getOther(Identifier currId, Identifier first, Identifier second) {
            if(Objects.equal(currId, first)) return second;
            return first;
        }
    }

    // Narrows the temporal constraints to those whose "relation" is exactly "FS".
    public static abstract class FsConstraintWriter extends ConstraintWriter {
        private static final long serialVersionUID = 1L;

        public FsConstraintWriter() {
        }

        public FsConstraintWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected boolean passesConstraintFilter(Identifier currId, Identifier first,
                                                Identifier second, CoreElement constraint) {
            // Each subclass calls super first, so the checks stack: temporal type, then relation,
            // then direction.
            if(!super.passesConstraintFilter(currId, first, second, constraint)) return false;

            String relation = (String) constraint.getPropertyValue("relation");
            if("FS".equals(relation)) return true;
            
            return false;
        }
    }

    // Keeps FS constraints where the element is the second end, so the written IP numbers are
    // those of the first ends.
    public static class PredecessorWriter extends FsConstraintWriter {
        private static final long serialVersionUID = 1L;

        public PredecessorWriter() {
        }

        public PredecessorWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected boolean passesConstraintFilter(Identifier currId, Identifier first,
                                                Identifier second, CoreElement constraint) {
            if(!super.passesConstraintFilter(currId, first, second, constraint)) return false;

            // e.g. for a constraint (first=X, second=Y) written for Y, X is listed; written for X,
            // the constraint is skipped.
            boolean isPredecessorConstraint = Objects.equal(currId, second);
            return isPredecessorConstraint;
        }
    }

    // Same predecessors as PredecessorWriter, but each entry is the predecessor's "job status"
    // instead of its IP number.
    public static class PredecessorJobStatusWriter extends PredecessorWriter {
        private static final long serialVersionUID = 1L;

        public PredecessorJobStatusWriter() {
        }

        public PredecessorJobStatusWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected String getValueToWrite(Pair<String, CoreElement> constrainedEl) {
            // A missing job status is written as "not set", so the entries stay aligned with the
            // IP-sorted predecessors; a non-String value would fail the cast.
            String jobStatus = (String) constrainedEl.second.getPropertyValue("job status");
            if(jobStatus == null) jobStatus = "not set";
            return jobStatus;
        }
    }

    // Keeps FS constraints where the element is the first end, listing the IP numbers of the
    // second ends.
    public static class SuccessorWriter extends FsConstraintWriter {

        private static final long serialVersionUID = 1L;

        public SuccessorWriter() {
        }

        public SuccessorWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected boolean passesConstraintFilter(Identifier currId, Identifier first,
                                                Identifier second, CoreElement constraint) {
            if(!super.passesConstraintFilter(currId, first, second, constraint)) return false;

            // e.g. for (first=X, second=Y) written for X, Y is listed.
            boolean isSuccessorConstraint = Objects.equal(currId, first);
            return isSuccessorConstraint;
        }
    }

    // Keeps temporal constraints whose relation is anything other than "FS", in either direction.
    public static class NonFsConstraintWriter extends ConstraintWriter {
        private static final long serialVersionUID = 1L;

        public NonFsConstraintWriter() {
        }

        public NonFsConstraintWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected boolean passesConstraintFilter(Identifier currId, Identifier first,
                                                Identifier second, CoreElement constraint) {
            if(!super.passesConstraintFilter(currId, first, second, constraint)) return false;

            String relation = (String) constraint.getPropertyValue("relation");
            // A null relation also counts as non-FS and passes.
            if(!"FS".equals(relation)) return true;

            return false;
        }
    }

    // Writes a collection property as one comma-and-space separated string, converting each
    // element with a helper writer's getStrValue.
    public static class ListColumnWriter extends ColumnWriter<Collection<?>> {

        private static final long serialVersionUID = 1L;

        /**
         * The per-element converter; it is serialized along with this writer.
         */
        ColumnWriter<?> _helper;

        public ListColumnWriter() {
        }
        
        /**
         * Takes the property name from the helper, so the helper must already have its property
         * name set.
         */
        public ListColumnWriter(ColumnWriter<?> helper) {
            setPropertyName(helper._propertyName);
            _helper = helper;
        }

        /**
         * A null collection binds SQL NULL; an empty one becomes "".
         */
        public void writeValue(PreparedStatement statement, int column, Collection<?> value)
                throws SQLException {
            if(value != null) {
                List<String> strVals = new ArrayList<String>();
                for(Object val : value) {
                    // Identifier helpers resolve each id to a name or IP number here, and may
                    // return null for a missing id.
                    strVals.add(_helper.getStrValue(val));
                }
                // Null entries become empty strings, e.g. ["A", null, "B"] gives "A, , B".
                String strVal = Joiner.on(", ").useForNull("").join(strVals);
                statement.setString(column, strVal);
            }
            else statement.setString(column, null);
        }

        /**
         * Returns null whatever the column holds.
         */
        public Collection<?> readValue(ResultSet results, int column) throws SQLException {
            return null;
        }
        
        

        /**
         * Serializes the helper as a nested object after the property name, so it must itself be
         * serializable.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_helper);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _helper = (ColumnWriter<?>) in.readObject();
        }

        
    }

    // Writes the "compatible activities" pairs as "IPNumber.flag" entries, e.g.
    // "A12.true,B3.false".
    public static class CompatibleActivityWriter extends ComplexPropertyColumnWriter {
        private static final long serialVersionUID = 5613542061008842715L;

        /** public non-argument constructor required for deserialization */
        public CompatibleActivityWriter() {}

        public CompatibleActivityWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected String getFormattedValue(ModelElement element) {
            // Each pair holds an activity identifier and a boolean; the cast is not checked here.
            List<Pair<Identifier, Boolean>> compatibleActivities = (List<Pair<Identifier, Boolean>>) element.getPropertyValue("compatible activities");

            // A null or empty list writes SQL NULL; if every entry fails to resolve, the result is
            // "" instead.
            if(compatibleActivities == null || compatibleActivities.size() == 0) return null;

            CoreModel dataModel = getDataModel();
            List<String> compatibleIps = new ArrayList<String>(compatibleActivities.size());
            for(Pair<Identifier, Boolean> compat : compatibleActivities) {
                Identifier compatId = compat.first;
                CoreElement compatibleEl = dataModel.getCoreElement(compatId);

                // Unresolvable activities are dropped, so the written list can be shorter than the
                // property list.
                if(compatibleEl == null) continue;

                String ipNumber = getIdValue(compatibleEl, "IP Number");

                // The boolean's toString gives "true", "false" or "null"; entries keep list order
                // and are not sorted.
                compatibleIps.add(ipNumber + "." + compat.second);
            }

            // Uses the inherited comma join with no spaces.
            return getListStr(compatibleIps);

        }
    }

    /**
     * writes the resource assignments (resources or resource sets) for an activity to a single text
     * field
     */
    public static class ResourceAssignmentWriter extends ComplexPropertyColumnWriter {

        /**
         * Reads "resource assignments" and writes each resource's name, plus its quantity when
         * above 1, as one sorted, de-duplicated comma list.
         */
        private static final long serialVersionUID = 1L;

        /**
         * public non-argument constructor required for deserialization
         */
        public ResourceAssignmentWriter() {
        }

        public ResourceAssignmentWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected String getFormattedValue(ModelElement element) {
            CoreModel dataModel = getDataModel();
            List<ResourceAssignment> assignments = (List<ResourceAssignment>) element.getPropertyValue("resource assignments");
            // A missing property writes SQL NULL, whereas an empty or fully unresolvable list
            // writes "".
            if(assignments == null) return null;
            Set<String> assignedResources = new HashSet<String>(); // to avoid duplicates

            for(ResourceAssignment assignment : assignments) {
                Identifier rsrcId = assignment.getResourceId();
                CoreElement rsrc = dataModel.getElement(rsrcId);
                if(rsrc == null) continue;
                String resourceName = getIdValue(rsrc, "name");

                StringBuilder builder = new StringBuilder(resourceName);

                // Quantities of 1 or less, or null, add no suffix; a larger one is appended
                // through append's string conversion, e.g. "Crane (2.0)" if the quantity is a
                // Double of 2.
                if(assignment.getQuantity() != null && assignment.getQuantity() > 1) {
                    builder.append(" (");
                    NumberFormat format = NumberFormat.getNumberInstance();
                    format.setMinimumFractionDigits(0);
                    format.setMaximumFractionDigits(2);
                    builder.append(assignment.getQuantity());
                    builder.append(")");
                }

                // Two assignments that produce the same text collapse into one entry through the
                // set.
                assignedResources.add(builder.toString());
            }
            // Strings sort lexicographically, e.g. "Crane" before "crane" and "Crane (2.0)" after
            // "Crane".
            List<String> sortedAssignments = new ArrayList<String>(assignedResources);
            Collections.sort(sortedAssignments);
            return getListStr(sortedAssignments);

        }

    }

    // Writes the resource requirements of an element as "quantity-name" entries joined by " and ",
    // e.g. "2.0-Crane and all-Welder".
    public static class RsrcRequirementWriter extends ComplexPropertyColumnWriter {
        private static final long serialVersionUID = 1L;

        public RsrcRequirementWriter() {
        }

        public RsrcRequirementWriter(String readToAttributeName) {
            super(readToAttributeName);
        }

        @Override
        protected String getFormattedValue(ModelElement element) {
            // An empty list, meaning no combination or no passing requirement, writes SQL NULL.
            List<Pair<String, Double>> requirements = getRequirements(element);
            if(requirements.size() == 0) return null;

            List<String> requirementStrings = new ArrayList<String>(requirements.size());
            for(Pair<String, Double> constrainedEl : requirements) {
                StringBuilder sb = new StringBuilder();
                Double quantity = constrainedEl.second;
                String name = constrainedEl.first;

                // A quantity of -1 is written as the word "all"; the Double is unboxed for this
                // comparison.
                if(quantity == -1) {
                    sb.append("all");
                }
                else {
                    // The default-locale format shows at least one decimal, e.g. 2 gives "2.0";
                    // separators follow the locale, and the default maximum of three fraction
                    // digits rounds 1.23456 to "1.235".
                    NumberFormat nf = NumberFormat.getInstance();
                    nf.setMinimumFractionDigits(1);
                    sb.append(nf.format(quantity));
                }

                // The quantity comes first, then "-", then the resource or set name.
                sb.append("-");
                sb.append(name);

                requirementStrings.add(sb.toString());
            }

            return getListStr(requirementStrings);
        }

        /**
         * Overrides the comma join so entries read "X and Y".
         */
        protected String getListStr(List<String> list) {
            return Joiner.on(" and ").join(list);
        }

        protected List<Pair<String, Double>> getRequirements(ModelElement element) {

            // The property is a list of ResourceCombination.
            List<ResourceCombination> requirements = (List<ResourceCombination>) element.getPropertyValue("resource requirement");

            if(requirements == null || requirements.size() == 0) return new ArrayList<Pair<String, Double>>(
                    0);

            // Only the first combination is written; any further combinations are ignored.
            return getRequirements(element, requirements.get(0));

        }

        protected List<Pair<String, Double>> getRequirements(ModelElement element,
                                                           ResourceCombination combo) {
            // Resolves each requirement id to a requirement element, then its "resource" id to a
            // resource or resource set.
            CoreModel dataModel = getDataModel();

            List<Pair<String, Double>> requirements = new ArrayList<Pair<String, Double>>(
                    combo.size());
            // The list capacity comes from combo.size(), while the loop runs over
            // combo.getRequirements().
            for(Identifier roeId : combo.getRequirements()) {
                CoreElement roe = dataModel.getElement(roeId);
                if(roe == null) continue;

                // The target may be a resource or a resource set; TypeBasedRsrcRequirementWriter
                // relies on that distinction.
                Identifier rsrcOrSetId = (Identifier) roe.getPropertyValue("resource");
                CoreElement rsrcOrSet = dataModel.getElement(rsrcOrSetId);
                // Unresolvable targets reach the filter as null and are rejected by the default
                // rule.
                if(!passesResourceFilter(rsrcOrSet)) continue;

                Double quantity = (Double) roe.getPropertyValue("quantity");
                String rsrcName = getIdValue(rsrcOrSet, "name");
                requirements.add(new Pair<String, Double>(rsrcName, quantity));
            }

            // Sorted by Pair's natural ordering, whose first member is the name, so output order
            // does not depend on combination order.
            Collections.sort(requirements);

            return requirements;
        }

        /**
         * Subclasses replace this test; a null argument must be rejected because getIdValue
         * dereferences the element.
         */
        protected boolean passesResourceFilter(CoreElement rsrcOrSet) {
            if(rsrcOrSet != null) return true; // by default pass all existing resources

            return false;
        }

    }

    /** this class captures resource requirements constrained to be of a certain type */
    public static class TypeBasedRsrcRequirementWriter extends RsrcRequirementWriter {
        /**
         * Keeps only requirements whose resource, or some resource in the required set, has
         * "resource type" equal to _targetType.
         */
        private static final long serialVersionUID = 1L;
        /**
         * Compared with Objects.equal, so a null target matches resources with no type.
         */
        private String _targetType;

        public TypeBasedRsrcRequirementWriter() {
        }

        /**
         * readToAttributeName is the user-attribute category for reads; type is the resource type
         * to keep.
         */
        public TypeBasedRsrcRequirementWriter(String readToAttributeName, String type) {
            super(readToAttributeName);
            _targetType = type;
        }

        @Override
        protected boolean passesResourceFilter(CoreElement rsrcOrSet) {
            // Also covers unresolved member ids when recursing into a set.
            if(rsrcOrSet == null) return false;

            String elType = rsrcOrSet.getElementType();

            // Dispatches on getElementType; only "resource" and "resource_set" are recognised.
            if("resource".equals(elType)) {
                String rsrcType = (String) rsrcOrSet.getPropertyValue("resource type");

                // e.g. with target "crane", a resource typed "crane" passes and one typed "truck"
                // is rejected.
                if(Objects.equal(rsrcType, _targetType)) return true;

                return false;

            }
            // A set passes as soon as any of its resources passes; this recurses, so a member that
            // is itself a set is checked in the same way.
            if("resource_set".equals(elType)) {
                CoreModel dataModel = getDataModel();
                List<Identifier> resources = (List<Identifier>) rsrcOrSet.getPropertyValue("resources");
                if(resources == null) return false;
                for(Identifier rsrcId : resources) {
                    CoreElement rsrc = dataModel.getElement(rsrcId);
                    // Stops at the first matching member; an empty or null member list rejects the
                    // set.
                    if(passesResourceFilter(rsrc)) return true;
                }

                return false;
            }

            // Any other element type is logged and rejected.
            System.out.println("WARNING: received unexpected type " + elType
                    + " in resource req filter");

            return false;
        }

        /**
         * Appends the target type after the inherited fields, property name and then category,
         * matching the order readExternal uses.
         */
        @Override
        public void writeExternal(ObjectOutput out) throws IOException {
            super.writeExternal(out);
            out.writeObject(_targetType);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
            super.readExternal(in);
            _targetType = (String) in.readObject();
        }

    }
}

/*
 * Wraps a value together with a type name string. create picks the tag from the runtime class of
 * its argument, and each constructor sets the tag for the kind of value it takes. A TypedMapEntry
 * carries a key, a value and a type name. An array of entries becomes a HashMap value whose type
 * string lists each key with its type. Both classes write their fields in a fixed order and read
 * them back in that same order.
 */
package com.drarator.aurora.util;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TypedValue implements Externalizable
{
    public static final long serialVersionUID = -8315089165296763200L;
    /**
     * Shared instance returned by create for null, with a null value and type "Null".
     */
    private static final TypedValue NULL = new TypedValue(null, "Null");
    private String _type;
    private Object _value;
    
    public static class TypedMapEntry implements Externalizable
    {
        private static final long serialVersionUID = 1L;
        private String _key;
        private Object _value;
        private Object _type;
        public TypedMapEntry(String key, Object value, String type)
        {
            _key = key;
            _value = value;
            _type = type;
        }
        public TypedMapEntry() { }
        public Object getType()
        {
            return _type;
        }
        public String getKey()
        {
            return _key;
        }
        public void setValue(Object value)
        {
            _value = value;
        }
        public Object getValue()
        {
            return _value;
        }
        @Override
        public void writeExternal(ObjectOutput out) throws IOException
        {
            // Field order here must match readExternal: key, value, type.
            out.writeObject(_key);
            out.writeObject(_value);
            out.writeObject(_type);
        }

        @Override
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
            _key = (String) in.readObject();
            _value = in.readObject();
            _type = in.readObject();
        }
    }
    
    /**
     * Unmatched classes such as ShaiCalendar, Pair or Map give null, so those need the matching
     * constructor instead.
     */
    public static TypedValue create(Object parameter)
    {
        if (parameter == null)
            return NULL;

        if(parameter instanceof String)
        {
            return new TypedValue((String) parameter);
        }
        if(parameter instanceof Integer)
        {
            return new TypedValue((Integer) parameter);
        }
        if(parameter instanceof Boolean)
        {
            return new TypedValue((Boolean) parameter);
        }
        if(parameter instanceof Double)
        {
            return new TypedValue((Double) parameter);
        }
        if (parameter instanceof List)
        {
            //NOTE: this is assuming that the list is filled with TypedValues
            return new TypedValue((List<TypedValue>) parameter);
        }
        if(parameter instanceof Boolean)
        {
            return new TypedValue((Boolean) parameter);
        }
        if(parameter instanceof Boolean)
        {
            return new TypedValue((Boolean) parameter);
        }
        if(parameter instanceof TypedMapEntry[])
        {
            return new TypedValue((TypedMapEntry[]) parameter);
        }
        
        return null;
    }
    
    public TypedValue() { }
    
    public TypedValue(String s)
    {
        _value = s;
        _type = "String";
    }
    
    public TypedValue(Integer i)
    {
        _value = i;
        _type = "Integer";
    }
    
    public TypedValue(ShaiCalendar d)
    {
        _value = d;
        _type = "Date";
    }
    
    public TypedValue(Boolean b)
    {
        _value = b;
        _type = "Boolean";
    }
    
    public TypedValue(List<TypedValue> l)
    {
        _value = l;
        _type = "Array::TypedValue";
    }
    
    public TypedValue(Double d)
    {
        _value = d;
        _type = "Double";
    }
    
    public TypedValue(Pair<?, ?> pair, String leftType, String rightType)
    {
        _value = pair;
        _type = String.format("Pair(%s, %s)", leftType, rightType);
    }
    
    public TypedValue(Object value, String type)
    {
        _value = value;
        _type = type;
    }
    
    /**
     * Builds both the map and the type string in a single pass over the entries, in array order.
     */
    public TypedValue(TypedMapEntry[] entries)
    {
        Map<String, Object> map = new HashMap<String, Object>();
        StringBuilder sb = new StringBuilder("HashTable(");
        boolean first = true;
        for (TypedMapEntry entry : entries)
        {
            // A repeated key keeps the later value in the map, but both entries are listed in the
            // type string.
            map.put(entry._key, entry._value);
            if(!first)
                sb.append(", ");
            first = false;
            sb.append("\"");
            sb.append(entry._key);
            sb.append("\"::");
            sb.append(entry._type);
        }
        // Entries ("a", Integer) and ("b", String) give HashTable("a"::Integer, "b"::String). An
        // empty array leaves "HashTable(", so a space is added and the result is "HashTable( )".
        char last = sb.charAt(sb.length() - 1);
        if(last == '(' || last == ')')
            sb.append(" ");
        sb.append(")");
        _value = map;
        _type = sb.toString();
    }
    
    public TypedValue(Map<String, Object> map, String type)
    {
        _value = map;
        _type = type;
    }

    /**
     * @return the _type
     */
    public String getType()
    {
        return _type;
    }

    /**
     * @return the _value
     */
    public Object getValue()
    {
        return _value;
    }

    @Override
    public String toString()
    {
        return String.format("[type=%s, value=%s]", _type, _value);
    }
    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // Reads in the order writeExternal writes: type first, then value.
        _type = (String) in.readObject();
        _value = in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_type);
        out.writeObject(_value);
    }
}

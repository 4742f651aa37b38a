/*
 * Serializes a map as its entry count followed by alternating key and value objects, and reads
 * that layout back into a new HashMap. readMap expects exactly the order that writeMap produces.
 */
package com.drarator.aurora.util;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ComplexMapWriter {
	public static void writeMap(Map<?,?> m, ObjectOutput s) throws IOException {
		s.writeInt(m.size());
		Iterator<?> keys=m.keySet().iterator();
		while (keys.hasNext()) {
			Object key=keys.next();
			s.writeObject(key);
			// Each value is cast to Serializable before writing, so a non-null value that is not
			// Serializable throws ClassCastException.
			Serializable value=(Serializable)m.get(key);
			s.writeObject(value);
		}	
	}
	
	public static <T,R> HashMap<T,R> readMap(ObjectInput s) throws IOException, ClassNotFoundException {
		int numEntries=s.readInt();
		// The stored count serves as the initial capacity.
		HashMap<T,R> reconstitutedMap=new HashMap<T,R>(numEntries);
		for (int i=0;i<numEntries;i++) {
			@SuppressWarnings("unchecked")
			T key=(T)s.readObject();
			@SuppressWarnings("unchecked")
			R value=(R)s.readObject();
			reconstitutedMap.put(key,value);
		}
		return reconstitutedMap;
	}
	
	public static String _className="ComplexMapWriter";
}

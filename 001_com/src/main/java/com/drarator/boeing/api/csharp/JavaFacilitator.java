package com.drarator.boeing.api.csharp;

import java.util.List;
import java.util.Map;

/**
 * Due to limitations of Iron Python we need to use Java to deal with some of the
 * housekeeping relating to different collections, etc.  This design means that we don't
 * need to import Java to python code.  We can access all of these functions as they
 * return Java objects... so we can't use their names in the code without importing the
 * java package.  However, need to be sure that all Java stuff is in Java land and not in
 * CSCode.  For example, don't do:
 * mapObj = javaFacDeterminesObjIsAMap(some_obj)
 * for key in mapObj.keys():
 *    ....
 * Instead, do 
 * for key in mapObj.keys():
 *
 */
public class JavaFacilitator {

	/**
	 * Determines if an object is an exception.  If it is the function casts it and returns the
	 * exception; else, it returns null
	 * @param obj
	 * @return
	 */
	public Exception getException(Object obj) {
		// Returns null instead of throwing so script code can test the result directly.
		if (obj instanceof Exception) {
			return (Exception) obj;
		}
		
		return null;
	}

	/**
	 * Returns a list obj; assumes the object is a list.
	 * @param obj
	 * @return
	 */
	public List getList(Object obj) {
		return getList(obj, true);
	}
	
	/**
	 * Returns a list obj only if it checks out; prints a warning if the object is not null
	 * and is not a list
	 * @param obj
	 * @return
	 */
	public List getList(Object obj, boolean complainIfNotList) {
		// Null input returns null silently; only non-null values of the wrong type print a
		// warning.
		if (obj == null) {
			return null;
		}
		if (obj instanceof List){
			return (List) obj;
		}
		if (complainIfNotList) {
			System.out.println("Could not convert unknown type, "+obj.getClass());
		}
		return null;
	}
	
	/**
	 * Returns a map only if the object checks out; assumes the object is a map.
	 * @param obj
	 * @return
	 */
	public Map getMap(Object obj) {
		return getMap(obj, true);
	}
	/**
	 * Returns a map only if the object checks out; prints a warning if the object is not null
	 * and is not a map
	 * @param obj
	 * @return
	 */
	public Map getMap(Object obj, boolean complainIfNotMap) {
		// Same rules as getList: null is silent, the wrong type warns when asked to.
		if (obj == null) {
			return null;
		}
		if (obj instanceof Map){
			return (Map) obj;
		}
		if (complainIfNotMap) {
			System.out.println("Could not convert unknown type, "+obj.getClass());
		}
		return null;
	}
	
	/**
	 * Adds to listObj; if listObj is not a list does nothing.  Does not check toAdd; assumes
	 * toAdd is any object you actually want to add to the list.
	 * @param listObj
	 * @param toAdd
	 */
	public void addToList(Object listObj, Object toAdd) {
		// Goes through the warning form of getList, so a non-list target prints a message and the
		// item is dropped.
		List list = getList(listObj);
		if (list != null) {
			list.add(toAdd);
		}
	}

}

/*
 * Empty public class with no fields or methods.
 */
package com.drarator.boeing.interfaces.cmad.export;

public class ScheduleEditorDataSample {
	
}

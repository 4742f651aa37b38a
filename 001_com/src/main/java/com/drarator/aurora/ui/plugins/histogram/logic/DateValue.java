/*
 * Pairs a date with a numeric value, both fields package-visible.
 */
package com.drarator.aurora.ui.plugins.histogram.logic;

import java.util.Date;

public class DateValue{
	 Date _date;
	 double _value;
	 public DateValue(Date date, double value){
		 _date = date;
		 _value = value;
	 }
}

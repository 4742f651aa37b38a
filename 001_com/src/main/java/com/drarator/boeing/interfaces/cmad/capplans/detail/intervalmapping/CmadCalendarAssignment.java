package com.drarator.boeing.interfaces.cmad.capplans.detail.intervalmapping;

import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.capplans.detail.CmadCapacityInterval;

import java.io.Serializable;
import java.util.List;

/**
 * A class which can be used to model an assignment of a calendar to a set of intervals
 */
public class CmadCalendarAssignment implements Serializable
{
  /**
   * The version number pins the serialized form; change it only when the stored or sent form of
   * the three fields must stop matching older copies.
   */
  private static final long serialVersionUID = 3180124291003676448L;
  
  
  
  //------------------------------------------------
  //Instance data
  //------------------------------------------------
  /** The reference to the calendar */
  protected Identifier _calendar;
  /** A flag indicating if the calendar was user-assigned */
  protected boolean _calendarIsUserAssigned;
  /** The set of intervals which are associated with the calendar */
  protected List<CmadCapacityInterval> _intervals;
}

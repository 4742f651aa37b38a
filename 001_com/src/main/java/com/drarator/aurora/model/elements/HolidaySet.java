/*
 * Keeps plain RoutineException holidays and WorkException entries mixed in one holidays property,
 * and answers date queries by filtering that list by runtime type. Holiday queries skip
 * WorkExceptions, and work-exception queries look only at them. For Hibernate,
 * prepareForHibernateSave splits the list into two cache fields, wrapping each WorkException in a
 * ProxyWorkException, and finalizeHibernateSave clears them. finalizeHibernateLoad merges whatever
 * the caches hold back into the property and then clears them. hibernateReset swaps each
 * WorkException for a clone.
 */
package com.drarator.aurora.model.elements;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.exceptions.ProxyWorkException;
import com.drarator.aurora.model.elements.calendar.exceptions.WorkException;
import com.drarator.aurora.model.elements.properties.HolidaySetPropertyMap;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of holidays and work exceptions shared by calendars.
 */
public class HolidaySet extends ModelElement implements ResetForHibernate, PrepareForHibernate {
  /**
   * Filled by prepareForHibernateSave and set back to null by finalizeHibernateSave and
   * finalizeHibernateLoad, so they are meant to hold data only between those calls.
   */
  List<ProxyWorkException> _cachedWorkExceptions;
  List<RoutineException>    _cachedHolidays;

  /**
   * Fixed so that serialized HolidaySet objects stay compatible across builds.
   */
  static final long serialVersionUID = 5864536818776280599L;

  public HolidaySet() {
  }

  @Override
  protected PropertyMap createPropertyMap() {
    return new HolidaySetPropertyMap();
  }

  @Override
  protected boolean isCorrectType(PropertyMap properties) {
    return (properties instanceof HolidaySetPropertyMap);
  }

   @Override
  protected void addProperties() {
    super.addProperties();
    addProperty("calendars",             "Calendar",                        true);
    addProperty("holidays",              "Holiday",                         true,  10);
    addProperty("description",           "String",                          false, 10);

    // Seeds empty lists so the query methods, which iterate getHolidays without a null check, work
    // on a new set.
    setHolidays(new ArrayList());
    setCalendars(new ArrayList());
  }

  public HolidaySet(boolean createProperties) {
    super(createProperties);
  }


  public HolidaySet(Identifier id) {
    super(id);
  }

  public HolidaySet(Identifier id, ObjectModel om) {
    super(id, om);
  }

  public HolidaySet(Identifier id, PropertyMap propMap) {
    super(id, propMap);
  }

  public List<Identifier> getCalendars() {
    return (List<Identifier>) getPropertyValue("calendars");
  }

  public void setCalendars(List<Identifier> calendars) {
    setProperty("calendars", calendars);
  }

  public String getDescription() {
    return (String) getPropertyValue("description");
  }

  public void setDescription(String description) {
    setProperty("description", description);
  }

  public List<RoutineException> getHolidays() {
    return (List<RoutineException>) getPropertyValue("holidays");
  }

  public void setHolidays(List<RoutineException> holidays) {
    setProperty("holidays", holidays);
  }


  private List<RoutineException> getStrictHolidays() {
    return _cachedHolidays;
  }

  private List<ProxyWorkException> getStrictWorkExceptions() {
    return _cachedWorkExceptions;
  }

  private void setStrictHolidays(List<RoutineException> exceptions) {
    _cachedHolidays = exceptions;
  }

  private void setStrictWorkExceptions(List<ProxyWorkException> exceptions) {
    _cachedWorkExceptions = exceptions;
  }

  /**
   * Builds a new list rather than editing the current one, keeping the original order.
   * WorkExceptions are replaced by clones and other entries keep the same reference. If cloning
   * fails, the stack trace is printed and the original object is kept. A null holidays property
   * leaves everything unchanged.
   */
  public void hibernateReset() {
    List<RoutineException> curHolidays = getHolidays();
    if(curHolidays != null) {
      List<RoutineException> newHolidays = new ArrayList<RoutineException>();
      for(RoutineException exception : curHolidays) {
        if(isWorkException(exception)) {
          try {
            exception = ((WorkException)exception).clone();
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
        }
        newHolidays.add(exception);
      }
      setHolidays(newHolidays);
    }
  }

  /**
   * Matches with isOn. Requires the holidays property to be non-null.
   */
  public boolean isWorkException(ShaiCalendar date) {
    List<RoutineException> holidays = getHolidays();
    for(RoutineException e : holidays) {
      if(isWorkException(e)) {
        if(e.isOn(date)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Returns the first matching WorkException in list order, or null when none is on that date.
   */
  public WorkException getWorkException(ShaiCalendar date) {
    List<RoutineException> holidays = getHolidays();
    for(RoutineException e : holidays) {
      if(isWorkException(e)) {
        if(e.isOn(date)) {
          return (WorkException)e;
        }
      }
    }

    return null;
  }

  /**
   * Uses isObservedOn, not isOn, so it agrees with isHolidayObserved rather than isHoliday.
   */
  public RoutineException getHoliday(ShaiCalendar date) {
    List<RoutineException> holidays = getHolidays();
    for(RoutineException e : holidays) {
      if(!isWorkException(e)) {
        if(e.isObservedOn(date)) {
          return e;
        }
      }
    }

    return null;
  }

  public boolean isHoliday(ShaiCalendar date) {
    List<RoutineException> holidays = getHolidays();
    return isHoliday(date, holidays);
  }

   /**
    * This overload lets a caller test a date against a list other than the stored one.
    */
   public boolean isHoliday(ShaiCalendar date, List<RoutineException>  holidays) {
     for(RoutineException h : holidays) {
      if(!isWorkException(h)) {
        if(h.isOn(date)) {
          return true;
        }
      }
    }

    return false;
  }

  public boolean isHolidayObserved(ShaiCalendar date) {
    List<RoutineException> holidays = getHolidays();
    for(RoutineException h : holidays) {
      if(!isWorkException(h)) {
        if(h.isObservedOn(date)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Uses instanceof, so a null entry is treated as a plain holiday by the callers above.
   */
  private boolean isWorkException(RoutineException exception) {
    return (exception instanceof WorkException);
  }

  /**
   * Fresh lists on each call mean repeated calls do not pile up entries. Order is kept within each
   * group, but the interleaving is lost: [H1, W1, H2] becomes holidays [H1, H2] and proxies
   * [P(W1)].
   */
  public void prepareForHibernateSave() {
    _cachedWorkExceptions = new ArrayList<ProxyWorkException>();
    _cachedHolidays = new ArrayList<RoutineException>();
    final List<RoutineException> holidays = (List<RoutineException>) getPropertyValue("holidays");
    if(holidays != null) {
      for(RoutineException holiday : holidays) {
        if(isWorkException(holiday)) {
          _cachedWorkExceptions.add(new ProxyWorkException((WorkException)holiday));
        } else {
          _cachedHolidays.add(holiday);
        }
      }
    }
  }

  public void finalizeHibernateSave() {
    _cachedWorkExceptions = null;
    _cachedHolidays = null;
  }

  /**
   * Plain holidays come first, then one WorkException rebuilt from each proxy, so the cached [H1,
   * H2] and [P(W1)] reload as [H1, H2, W1']. Null caches count as empty, so the property becomes
   * an empty list if both are null.
   */
  public void finalizeHibernateLoad() {
    List<RoutineException> allHolidays = new ArrayList<RoutineException>();

    if(_cachedHolidays != null) {
      allHolidays.addAll(_cachedHolidays);
    }

    if(_cachedWorkExceptions != null) {
      for(ProxyWorkException workExc : _cachedWorkExceptions) {
        allHolidays.add(workExc.createWorkException());
      }
    }

    setHolidays(allHolidays);
    _cachedHolidays = null;
    _cachedWorkExceptions = null;
  }
}

/*
 * Adapts a HolidaySet model element for the GUI, adding a fixed icon and edit message and
 * answering date queries. Whole-set tests (isHoliday, isHolidayObserved) go straight to the model
 * element. getHoliday and getHolidayName instead scan its holiday list themselves and return the
 * first RoutineException that matches, or null.
 */
package com.drarator.aurora.ui.logic.element;

import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.elements.HolidaySet;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.properties.HolidaySetProperties;
import com.drarator.aurora.ui.view.SchedulingGuiUtil;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

import javax.swing.Icon;

/**
 * Model class for HolidaySets
 */
public class HolidaySetWrapper extends GuiModelElementWrapper implements HolidaySetProperties {

	public HolidaySetWrapper(Identifier uniqueName, PropertyMap properties) {
		this( new HolidaySet(uniqueName,properties) );
	}

	public HolidaySetWrapper(HolidaySet hs)
	{
		// A null button manager makes the inherited getButtons return a new empty list.
		super(hs,null); //no "buttons" for this type
	}

	/**
	 * This is the method we over-ride to tell the GUI what icon if any
	 * to use for this class
	 */

	public Icon getIcon() {
		return SchedulingGuiUtil.HOL_SET_ICON;
	}

	public HolidaySet getModelElement()	 {
		return (HolidaySet)_modelElement;
	}

	public String getEditMessage() {
		return "GuiEditHolidaySet";
	}

	public List<RoutineException> getHolidays() {
		return getModelElement().getHolidays();
	}

	/**
	 * Only a holiday's actual day counts here, so a date that is merely an observed day is not
	 * matched.
	 */
	public RoutineException getHoliday(ShaiCalendar date) {
		for (RoutineException h: getModelElement().getHolidays())
			if (h.isOn(date)) return h;
		return null;
	}

	public boolean isHoliday(ShaiCalendar date) {
		return getModelElement().isHoliday(date);
	}

	public boolean isHolidayObserved(ShaiCalendar date) {
		return getModelElement().isHolidayObserved(date);
	}

	public String getHolidayName(ShaiCalendar date) {
		List<RoutineException> holidays = getHolidays();
		return getHolidayName(date,holidays);
	}

    /**
     * Each holiday is tested for its actual day before its observed day, and the loop stops at the
     * first hit. List order therefore decides which name wins when two holidays touch the same
     * date.
     */
    public String getHolidayName(ShaiCalendar date, List<RoutineException> holidays) {
       for (RoutineException h: holidays) {
            if (h.isOn(date))
                return h.getName();
            if (h.isObservedOn(date))
                return h.getName()+" (Observed)";
       }
        return null;
    }
}

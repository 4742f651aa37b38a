/*
 * Converts a RoutineException to and from an element typed "holiday" that stores only its name.
 * Reading looks that name up among HolidayLoader.getHolidays() instead of building a new object.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.elements.calendar.HolidayLoader;
import com.drarator.aurora.model.elements.calendar.RoutineException;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Maps the holiday name to a static instance of a RoutineException
 */
class HolidayTranslator implements DomTypeTranslator<RoutineException> {

    @Override
    public RoutineException convertElement(Element element) throws ParseException {
        String holidayName = element.getAttribute("name");

        // Linear search with a case-sensitive name match; the first holiday with that name is
        // returned.
        for (RoutineException holiday : HolidayLoader.getHolidays()) {
            if (holiday.getName().equals(holidayName)) {
                return holiday;
            }
        }
        
        // An unknown name is reported on stderr and read as null rather than raising an error.
        System.err.println(String.format("Could not find holiday with name: %s", holidayName));
        
        return null;
    }

    @Override
    public void buildElementFromObject(RoutineException holiday, Element element, Document document) {
        // build the holiday type
        element.setAttribute("type", "holiday");

        // build the holiday name
        element.setAttribute("name", holiday.getName());
    }

}

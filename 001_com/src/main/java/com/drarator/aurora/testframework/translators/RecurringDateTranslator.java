/*
 * Serializes a recurring date as a name attribute plus start_date, end_date, recur_month and
 * recur_year children, each delegated to DomTranslator. Reading fetches those four children by
 * name, casts the results to ShaiCalendar and Boolean and passes them to the RecurringDate
 * constructor.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.ParseException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a Recurring Date object.
 */
class RecurringDateTranslator implements DomTypeTranslator<RecurringDate> {

	public RecurringDate convertElement(Element element) throws ParseException {
		String name = element.getAttribute("name");
		Element startElement = XmlUtility.getFirstChildNamed(element, "start_date");
		// The casts assume each child was written with a type tag that translates to ShaiCalendar
		// or Boolean. Any other tag makes the cast throw ClassCastException.
		ShaiCalendar startDate = (ShaiCalendar) DomTranslator.translateElement(startElement);
		
		Element endElement = XmlUtility.getFirstChildNamed(element, "end_date");
		ShaiCalendar endDate = (ShaiCalendar) DomTranslator.translateElement(endElement);

		Element monthElement = XmlUtility.getFirstChildNamed(element, "recur_month");
		Boolean recurMonth = (Boolean) DomTranslator.translateElement(monthElement);
		
		Element yearElement = XmlUtility.getFirstChildNamed(element, "recur_year");
		Boolean recurYear = (Boolean) DomTranslator.translateElement(yearElement);
		
		// The constructor takes recurYear before recurMonth, the reverse of the order in which
		// they are read and written here, so keep the arguments exactly as shown.
		return new RecurringDate(name, startDate, endDate, recurYear, recurMonth);
	}

	public void buildElementFromObject(RecurringDate recurringDate, Element element, Document document) {
		element.setAttribute("type", "recurring_date");
		element.setAttribute("name", recurringDate.getName());

		Element startDate = document.createElement("start_date");
		element.appendChild(startDate);
		DomTranslator.translateObject(recurringDate.getStartDate(), startDate, document);
		
		Element endDate = document.createElement("end_date");
		element.appendChild(endDate);
		DomTranslator.translateObject(recurringDate.getEndDate(), endDate, document);

		// recur_month is written before recur_year, but the order does not matter for reading,
		// because each child is fetched by name.
		Element recurMonth = document.createElement("recur_month");
		element.appendChild(recurMonth);
		DomTranslator.translateObject(recurringDate.getRecurMonth(), recurMonth, document);
		
		Element recurYear = document.createElement("recur_year");
		element.appendChild(recurYear);
		DomTranslator.translateObject(recurringDate.getRecurYear(), recurYear, document);

	}

}

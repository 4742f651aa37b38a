/*
 * Serializes a weekly routine. Start and end calendars become child elements translated through
 * DomTranslator. Each weekday becomes a daily_routine element whose shift children carry start,
 * hours and name as attributes, formatted by shared Double and Integer string parsers. Reading
 * rebuilds the Routine from start and end, then creates a DailyRoutine for each daily_routine
 * element, registers it for its day and adds its shifts in document order.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.elements.calendar.CalendarException;
import com.drarator.aurora.model.elements.calendar.DailyRoutine;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.ShaiCalendar;

import java.text.ParseException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 
 * Translate between a DOM element and a routine object.
 *
 */
public class RoutineTranslator implements DomTypeTranslator<Routine> {
	
	/**
	 * Both parsers are fetched once, when the class loads. Every call passes a null context,
	 * unlike SimpleTranslator, which supplies itself.
	 */
	protected static final StringParser<Double> DOUBLE_PARSER = ParserFactory.getInstance()
			.getParser(new TypeMultiplicity("Double", false));
	
	protected static final StringParser<Integer> INTEGER_PARSER = ParserFactory.getInstance()
			.getParser(new TypeMultiplicity("Integer", false));	

	public Routine convertElement(Element element) throws ParseException {
		Element startElement = XmlUtility.getFirstChildNamed(element, "start");
		ShaiCalendar start = (ShaiCalendar) DomTranslator.translateElement(startElement);
		
		Element endElement = XmlUtility.getFirstChildNamed(element, "end");
		ShaiCalendar end = (ShaiCalendar) DomTranslator.translateElement(endElement);
		
		Routine routine = new Routine(start, end);
		List<Element> dayElements = XmlUtility.getChildrenNamed(element, "daily_routine");
		for (Element dayElement : dayElements) {
			// The "day" attribute text is parsed with the Integer parser and unboxed into the int
			// weekday the routine is keyed by.
			int dayOfWeek = INTEGER_PARSER.parse(dayElement.getAttribute("day"), null);
			DailyRoutine dailyRoutine = new DailyRoutine();
			// The new DailyRoutine is handed to the routine before any shifts are added to it. The
			// shifts end up in the routine only if it keeps that same object.
			routine.setDailyRoutineForWeekday(dayOfWeek, dailyRoutine);
			List<Element> shiftElements = XmlUtility.getChildrenNamed(dayElement, "shift");
			for (Element shiftElement : shiftElements) {
				Double shiftStart = DOUBLE_PARSER.parse(shiftElement.getAttribute("shift_start"), null);
				Double shiftHours = DOUBLE_PARSER.parse(shiftElement.getAttribute("shift_hours"), null);
				String shiftName = shiftElement.getAttribute("shift_name");
				// A shift that addShift rejects with CalendarException is skipped after its stack
				// trace is printed, so a file with a bad shift still loads, just without that
				// shift.
				try {
					dailyRoutine.addShift(shiftStart, shiftHours, shiftName);
				} catch (CalendarException e) {
					// ignore - just proceed
					e.printStackTrace();
				}
			}
		}
		return routine;		
	}

	public void buildElementFromObject(Routine routine, Element routineElement, Document document) {
		routineElement.setAttribute("type", "routine");
		Element startElement = document.createElement("start");
		routineElement.appendChild(startElement);
		DomTranslator.translateObject(routine.getStart(), startElement, document);
		
		Element endElement = document.createElement("end");
		routineElement.appendChild(endElement);
		DomTranslator.translateObject(routine.getEnd(), endElement, document);
		
		// Days 1 through 7 are written in turn, and each gets a daily_routine element even with no
		// shifts. For example, a routine with shifts only on day 2 still writes seven
		// daily_routine elements, six of them empty.
		for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {
			// getDailyRoutineForWeekday must return a non-null value for every day from 1 to 7,
			// because getNumberShifts is called on the result directly.
			DailyRoutine dailyRoutine = routine.getDailyRoutineForWeekday(dayOfWeek);
			Element dayElement = document.createElement("daily_routine");
			dayElement.setAttribute("day", INTEGER_PARSER.format(dayOfWeek, null));
			routineElement.appendChild(dayElement);
			for (int i = 0; i < dailyRoutine.getNumberShifts(); i++) {
				Element shiftElement = document.createElement("shift");
				dayElement.appendChild(shiftElement);
				// Shift start and hours are formatted with the same Double parser that
				// convertElement uses to read them back.
				String shiftStart = DOUBLE_PARSER.format(dailyRoutine.getShiftStart(i), null);
				String shiftHours = DOUBLE_PARSER.format(dailyRoutine.getShiftHours(i), null);
				String shiftName = dailyRoutine.getShiftName(i);
				shiftElement.setAttribute("shift_start", shiftStart);
				shiftElement.setAttribute("shift_hours", shiftHours);
				shiftElement.setAttribute("shift_name", shiftName);
			}
		}
	}

}

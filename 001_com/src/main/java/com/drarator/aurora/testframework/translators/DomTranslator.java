/*
 * Keeps one registry of DomTypeTranslator objects, reached through static helpers, which the type
 * translators also call recursively for nested values. Reading looks up a translator by an
 * element's "type" attribute. Writing looks one up by the object's runtime class, walking
 * superclasses and then interfaces. Every translator is registered once, by the private
 * constructor of the single instance built at class load.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.elements.ResourceAssignment;
import com.drarator.aurora.model.elements.calendar.Routine;
import com.drarator.aurora.model.elements.calendar.RoutineException;
import com.drarator.aurora.model.elements.calendar.holidays.RecurringDate;
import com.drarator.aurora.testframework.TestFrameworkException;
import com.drarator.aurora.testframework.commands.LoadFileCommand;
import com.drarator.aurora.testframework.commands.MessageCommand;
import com.drarator.aurora.testframework.commands.ScriptCommand;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.TypedValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Singleton class that translates a DOM element into an object based on the element type.
 */
public class DomTranslator {
    /**
     * Runtime class to translator, used when writing objects; tagNameMap maps a "type" attribute
     * value to a translator, used when reading elements.
     */
    private final Map<Class<?>, DomTypeTranslator<?>> classMap = new HashMap<Class<?>, DomTypeTranslator<?>>();
    private final Map<String, DomTypeTranslator<?>> tagNameMap = new HashMap<String, DomTypeTranslator<?>>();
    private static final DomTranslator instance = new DomTranslator();

    private DomTranslator() {
        initTranslators();
    }

    public static DomTranslator instance() {
        return instance;
    }

    /**
     * A null element, or one with a missing or empty "type" attribute, yields null; for example,
     * an empty <value/> reads as null. The cast to T is unchecked, so assigning the result to the
     * wrong type fails with a ClassCastException at the caller.
     */
    public static <T> T translateElement(Element element) throws ParseException {
        if (element == null) {
            return null;
        }

        String type = element.getAttribute("type");
        if ("".equals(type)) {
            return null;
        }

        DomTypeTranslator<Object> translator = instance().getTranslator(type);
        if (translator == null) {
            // A type attribute that has no registered translator is an error rather than null.
            throw new DomTranslatorNotFoundException(type);
        }
        return (T) translator.convertElement(element);
    }

    /**
     * A null object writes nothing, leaving the element without a "type" attribute, which
     * translateElement reads back as null.
     */
    public static void translateObject(Object o, Element element, Document document) {
        if (o == null) {
            return;
        }

        // The translator is chosen by runtime class; for example, an Integer uses the "integer"
        // SimpleTranslator.
        Class<Object> clazz = (Class<Object>) o.getClass();
        DomTypeTranslator<Object> translator = instance().getTranslator(clazz);
        if (translator == null) {
            throw new DomTranslatorNotFoundException(clazz);
        }
        translator.buildElementFromObject(o, element, document);
    }

    /**
     * Each tag must equal the "type" attribute its translator writes, for example "double" in
     * DoubleTranslator, or written output cannot be read back. Calendar is registered twice: the
     * class map keeps the later "calendar_entry" translator for writing, while both tags remain
     * readable.
     */
    private void initTranslators() {
        addTranslator("message", MessageCommand.class, new MessageTranslator());
        addTranslator("load", LoadFileCommand.class, new LoadFileTranslator());
        addTranslator("script", ScriptCommand.class, new ScriptCommandTranslator());
        addSimpleTranslator("string", String.class, new TypeMultiplicity("String", false));
        addSimpleTranslator("boolean", Boolean.class, new TypeMultiplicity("Boolean", false));
        addSimpleTranslator("integer", Integer.class, new TypeMultiplicity("Integer", false));
        addSimpleTranslator("calendar", Calendar.class, new TypeMultiplicity("SHAICalendar", false));
        addSimpleTranslator("calendar_entry", Calendar.class, new TypeMultiplicity("SHAICalendarEntry", false));
        addTranslator("double", Double.class, new DoubleTranslator());
        addTranslator("float", Float.class, new FloatTranslator());
        addTranslator("long", Long.class, new LongTranslator());
        addTranslator("id", Identifier.class, new IdentifierTranslator());
        addTranslator("list", List.class, new ListTranslator());
        addTranslator("map", Map.class, new MapTranslator());
        addTranslator("av", AttributeValue.class, new AttributeValueTranslator());
        addTranslator("pair", Pair.class, new PairTranslator());
        addTranslator("typed_value", TypedValue.class, new TypedValueTranslator());
        addTranslator("property", ElementProperty.class, new ElementPropertyTranslator());
        addTranslator("routine", Routine.class, new RoutineTranslator());
        addTranslator("assignment", ResourceAssignment.class, new ResourceAssignmentTranslator());
        addTranslator("holiday", RoutineException.class, new HolidayTranslator());
        addTranslator("recurring_date", RecurringDate.class, new RecurringDateTranslator());
    }

    public <T> void addSimpleTranslator(String tagName, Class<T> clazz, TypeMultiplicity type) {
        SimpleTranslator<T> translator = new SimpleTranslator<T>(tagName, type);
        addTranslator(tagName, clazz, translator);
    }

    /**
     * A later registration for the same class or tag replaces the earlier one in that map.
     */
    public <T> void addTranslator(String tagName, Class<T> clazz, DomTypeTranslator<T> translator) {
        classMap.put(clazz, translator);
        tagNameMap.put(tagName, translator);
    }

    public <T> DomTypeTranslator<T> getTranslator(String elementType) {
        return (DomTypeTranslator<T>) tagNameMap.get(elementType);
    }

    /**
     * Unlike the tag lookup, a class with no translator anywhere in its hierarchy throws
     * TestFrameworkException instead of returning null.
     */
    public <T> DomTypeTranslator<T> getTranslator(Class<T> clazz) {
        DomTypeTranslator<T> translator = getBestTranslator(clazz);
        if (translator != null) {
            return translator;
        } else {
            throw new TestFrameworkException(String.format("Could not find DOM Translator for class: %s",
                    clazz.getSimpleName()));
        }
    }

    /**
     * Depth-first search: the class itself, then its whole superclass chain, then its interfaces.
     * For an ArrayList, nothing matches ArrayList, AbstractList or their superclasses, so the
     * match is List, reached through AbstractList's interfaces.
     */
    private <T> DomTypeTranslator<T> getBestTranslator(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }

        // try to get the direct translator
        DomTypeTranslator<T> translator = (DomTypeTranslator<T>) classMap.get(clazz);
        if (translator != null) {
            return translator;
        }

        // try to get the superclass
        Class<?> superclass = clazz.getSuperclass();
        translator = getBestTranslator(superclass);
        if (translator != null) {
            return translator;
        }

        // try to get the interfaces
        for (Class<?> iface : clazz.getInterfaces()) {
            translator = getBestTranslator(iface);
            if (translator != null) {
                return translator;
            }
        }

        return null;
    }
}

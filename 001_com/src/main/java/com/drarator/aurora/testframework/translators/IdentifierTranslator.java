/*
 * Converts an Identifier to and from an element typed "id" whose text is either a number or one of
 * the root keys in ROOTS. Root keys are read as AbstractIdentifier objects that keep the key. When
 * writing, a root id is turned back into its key, using either its own descriptor or the GUI data
 * model's global values.
 */
package com.drarator.aurora.testframework.translators;

import com.drarator.aurora.testframework.util.AbstractIdentifier;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Converts an identifier from a DomElement and back.
 */
public class IdentifierTranslator implements DomTypeTranslator<Identifier> {
    
    /**
     * Key names accepted in place of a number; they are also the keys looked up with
     * getGlobalValue when writing.
     */
    private static final Set<String> ROOTS = new HashSet<String>();
    
    static {
        ROOTS.add("rootActivityId");
        ROOTS.add("rootFlowId");
        ROOTS.add("rootCalendarId");
        ROOTS.add("rootResourceId");
        ROOTS.add("rootResourceSetId");
    }
    
    @Override
    public Identifier convertElement(Element element) throws ParseException {
        // convert the id
        try {
            String textContent = element.getTextContent();
            // For example, "rootFlowId" becomes an AbstractIdentifier holding that text, while
            // "42" becomes Identifier(42).
            if (ROOTS.contains(textContent)) {
                return new AbstractIdentifier(textContent);
            } else {
                int id = Integer.valueOf(element.getTextContent());
                return new Identifier(id);                    
            }
        } catch (NumberFormatException nfe) {
            // Non-numeric text such as "abc", or " 42" (Integer.valueOf does not trim), becomes a
            // ParseException at offset 0.
            throw new ParseException(nfe.getMessage(), 0);
        }
    }

    @Override
    public void buildElementFromObject(Identifier id, Element element, Document document) {
        // The text is chosen in order: the AbstractIdentifier descriptor, then a root key whose
        // global value equals the id, then the numeric value.
        String textValue = null;
        if (id instanceof AbstractIdentifier) {
            textValue = ((AbstractIdentifier)id).getTextualDescriptor();
        }
    
        if (textValue == null) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            // HashSet iteration order is unspecified, so if several root keys share the same id,
            // which key is written may vary.
            for (String rootKey : ROOTS) {
                if (id.equals(dataModel.getGlobalValue(rootKey))) {
                    textValue = rootKey;
                    break;
                }
            }
        }
        
        if (textValue == null) {
            textValue = String.valueOf(id.getValue());   
        }
        
        // build the id type
        element.setAttribute("type", "id");

        // build the id
        element.setTextContent(textValue);
    }

}

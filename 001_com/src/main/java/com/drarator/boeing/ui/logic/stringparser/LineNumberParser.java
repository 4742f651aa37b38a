/*
 * Parses a line number as an integer. When the context names an element being edited, the number
 * is checked against that element in the data model with LineNumberEditValidator. A number that
 * fails the check becomes a ParseException whose message the validator builds from the current and
 * new line numbers.
 */
package com.drarator.boeing.ui.logic.stringparser;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ElementStringParserContext;
import com.drarator.aurora.ui.logic.stringparser.IntegerParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.logic.LineNumberEditValidator;

import java.text.ParseException;

public class LineNumberParser extends IntegerParser {
    
    @Override
    public Integer parse(String value, StringParserContext context) throws ParseException
    {
        Integer newLineNumber = super.parse(value, context);
        // Other contexts carry no element id, so they get only the plain integer parsing.
        if (context instanceof ElementStringParserContext)
        {
            // Validate the new line number against the element being edited
            SchedulingGuiDataModel dataModel = getDataModel();
            ElementStringParserContext elementContext = (ElementStringParserContext) context;
            Identifier id = elementContext.getCurrentId();
            GuiModelElementWrapper flow = dataModel.getElement(id);
            LineNumberEditValidator validator = new LineNumberEditValidator(dataModel, flow);
            if (!validator.validateNewLineNumber(newLineNumber))
            {
                Integer currentLineNumber = (Integer) flow.getPropertyValue("line number");
                // The lines of the message are joined with the HTML "<br>" break.
                String errorMessage = validator.createErrorMessage(currentLineNumber, newLineNumber, "<br>");
                throw new ParseException(errorMessage, 0);
            }
            
        }
        return newLineNumber;
    }
}

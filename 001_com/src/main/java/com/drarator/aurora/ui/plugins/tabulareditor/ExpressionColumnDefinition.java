/*
 * Column definition whose cell values are Boolean results of a logical expression. The expression
 * is a CriteriaCoordinator held by an ExpressionPropertyHandler, and the parser is always the
 * non-multiple Boolean parser from ParserFactory. That parser is set in the constructor and set
 * again in reconstitute and after readExternal. Externalization writes the superclass state
 * followed by the coordinator and reads them back in the same order. finalizeLoad passes the
 * editor's query filtration context on to the coordinator.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ExpressionPropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

/**
 * Specialized ColumnDefinition. Handles the logical expression parsed
 * values.
 *
 */
public class ExpressionColumnDefinition extends ColumnDefinition {

   private static final long serialVersionUID = 85969067785365592L;


   public ExpressionColumnDefinition() {
      super();
   }


   public ExpressionColumnDefinition(String columnName,
                                     ExpressionPropertyHandler expressionPropertyHandler,
                                     String category,
                                     boolean enabled) {
      super(
            columnName,
            ParserFactory.getInstance().getParser(new TypeMultiplicity("Boolean", false)),
            expressionPropertyHandler,
            category,
            enabled);
   }


   @Override
   public void reconstitute(Map<String, ColumnDefinition> identifierToColumnMap) {
      // The column map is not used; the only thing restored here is the Boolean parser.
      StringParser<?> booleanParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("Boolean", false));
      setParser(booleanParser);
   }


   /**
    * @return the expressionCriteria
    */
   public CriteriaCoordinator getExpressionCriteria() {
      // The cast relies on the handler being the ExpressionPropertyHandler set by the constructor
      // or by setExpressionCriteria.
      final ExpressionPropertyHandler propertyHandler = (ExpressionPropertyHandler) getPropertyHandler();
      return propertyHandler.getCoordinator();
   }


   /**
    * @param exprCriteria
    *           the CriteriaCoordinator to set
    */
   public void setExpressionCriteria(CriteriaCoordinator exprCriteria) {
      // Replaces the property handler as a whole instead of changing the current one.
      setPropertyHandler(new ExpressionPropertyHandler(exprCriteria));
   }


   @Override
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      super.readExternal(in);
      // Must be read in the same order writeExternal writes: superclass state first, then the
      // coordinator.
      setExpressionCriteria((CriteriaCoordinator) in.readObject());
      // We know how to re-construct this for ourselves
      StringParser<?> booleanParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("Boolean", false));
      // The parser is not part of the written data, so it is rebuilt after reading.
      setParser(booleanParser);
   }


   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      super.writeExternal(out);
      out.writeObject(getExpressionCriteria());
   }


   @Override
   public void finalizeLoad(TabularEditor editor) {
      super.finalizeLoad(editor);
      // Runs after the superclass step so the loaded criteria are tied to this editor's query
      // filtration context.
      getExpressionCriteria().finalizeLoad(editor.getQueryFiltrationContext());
   }
}

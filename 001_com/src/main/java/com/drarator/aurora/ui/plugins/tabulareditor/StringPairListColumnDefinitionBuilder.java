/*
 * Builds column definitions for individual keys of a property holding a list of string pairs. The
 * constructor makes one property handler for the whole pair list and wraps it in a batch
 * coordinator; every column built later gets its own UserAttributePropertyHandler over that shared
 * coordinator for one attribute. All columns use the same string-list parser and pass the string
 * "Properties" and false to ColumnDefinition.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.ui.logic.stringparser.ParserFactory;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.MultiplexPropertyBatchCoordinator;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.UserAttributePropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.Pair;

import java.util.List;

/**
 * @Purpose Provides interface for creating Key,Value column definitions 
 * that are depended on a common parent property index
 */
public class StringPairListColumnDefinitionBuilder
{
   private String _propName;
   private StringParser<List<String>> _stringListParser;
   private MultiplexPropertyBatchCoordinator<List<Pair<String, String>>> _batchCoordinator;

   public StringPairListColumnDefinitionBuilder(TabularEditorModel tabularEditorModel, String propName)
   {
      _propName = propName;
      // One list-of-strings parser, obtained once and shared by every column this builder makes.
      _stringListParser = ParserFactory.getInstance().getParser(new TypeMultiplicity("String", true));
      TabularPropertyHandler<List<Pair<String, String>>> attributesHandler = tabularEditorModel.createDefaultPropertyHandler(propName,
            new TypeMultiplicity("Pair[String,String]", true));
      // All attribute columns from this builder go through this single coordinator over the one
      // pair-list handler.
      _batchCoordinator = new MultiplexPropertyBatchCoordinator<List<Pair<String, String>>>(attributesHandler);
   }

   public ColumnDefinition buildColumnDefinition(String attribute)
   {
      // The column name joins property and attribute with a dot, e.g. "attrs" and "color" give
      // "attrs.color".
      String propertyName = String.format("%s.%s", _propName, attribute);
      UserAttributePropertyHandler singleAttributeHandler = new UserAttributePropertyHandler(_batchCoordinator, attribute);
      return new ColumnDefinition(propertyName, _stringListParser, singleAttributeHandler, "Properties", false);
   }
}

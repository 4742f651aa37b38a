/*
 * Turns a tabular editor's column auto-filters and its basic filter into one criteria rule named
 * "Tabular Editor filters" that has an inclusion transform. build returns null when neither kind
 * of filter is set. Otherwise it passes each auto-filter column to an AutoFilterProcessor. The
 * processor maps the column key to a model property, parses each selected value with that column's
 * parser and builds an OR group of EQUALS clauses. That group is ANDed into the rule. The basic
 * filter, if any, is ANDed after all columns.
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRuleBuilder;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularParserContext;
import com.drarator.aurora.ui.view.query.BasicFilter;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.text.ParseException;
import java.util.List;
import java.util.Map;

public class TabularEditorFiltersAsCriteriaRuleBuilder {

    /**
     * Callers must handle a null result. Example: auto-filters A:{x,y} and B:{z} plus a basic
     * filter F give (A=x OR A=y) AND (B=z) AND F.
     */
    public static CriteriaRule build(TabularEditor tabularEditor, CriteriaModel criteriaModel) {
        Map<String, List<Object>> autoFilters = tabularEditor.getAutoFilters();
        BasicFilter basicFilter = tabularEditor.getBasicFilter();
        if (autoFilters.isEmpty() && basicFilter == null) return null;
        CriteriaRuleBuilder criteriaRuleBuilder =
                CriteriaRule.builder(criteriaModel).setName("Tabular Editor filters").addInclusionTransform();
        // The processor resolves the root element and the translator once in its constructor, and
        // all columns share them.
        AutoFilterProcessor autoFilterProcessor = new AutoFilterProcessor(tabularEditor, criteriaModel, criteriaRuleBuilder);
        // The values of a column are OR-ed EQUALS clauses, and each column is added as an AND clause.
        autoFilters.forEach(autoFilterProcessor::process);
        CriteriaRule rule = criteriaRuleBuilder.get();
        if (basicFilter != null) {
            rule.getCriteriaCoordinator().addAndFilter(basicFilter);
        }
        return rule;
    }

    private static class AutoFilterProcessor {

        private TabularEditor _tabularEditor;
        private CriteriaModel _criteriaModel;
        private CriteriaRuleBuilder _criteriaRuleBuilder;
        /**
         * Root element for the element type of the editor's current configuration; property names
         * are looked up on it.
         */
        private GuiModelElementWrapper _rootElement;
        private TranslationMap _propertyTranslator;

        private AutoFilterProcessor(TabularEditor tabularEditor, CriteriaModel criteriaModel, CriteriaRuleBuilder criteriaRuleBuilder) {
            _tabularEditor = tabularEditor;
            _criteriaModel = criteriaModel;
            _criteriaRuleBuilder = criteriaRuleBuilder;
            String elementType = tabularEditor.getCurrConfiguration().getInternalElementType();
            _rootElement = GuiFacade.getGuiDataModel().getRootElement(elementType);
            _propertyTranslator = GuiFacade.getTerminologyManager().getTranslator();
        }

        private void process(String filterKey, List<Object> filterValues) {
            // Auto-filter keys are column names; getReal gives the property name that the root
            // element is queried with.
            String propertyName = _propertyTranslator.getReal(filterKey);
            // A key that maps to no property on the root element leaves elProp unusable, so each
            // auto-filter column must correspond to a model property.
            ElementProperty elProp = _rootElement.getProperty(propertyName);
            String propertyType = elProp.getType();
            boolean typeAggregate = elProp.isAggregate();
            // One supplier per column, so the column definition and its parser are looked up once
            // and reused for every selected value.
            QueryFilterValueSupplier queryFilterValueSupplier = new QueryFilterValueSupplier(filterKey, _tabularEditor);
            // The column's values are gathered in a rule of their own, as the auto-filter shows a row
            // that holds any one of them.
            CriteriaRuleBuilder anyValueBuilder = CriteriaRule.builder(_criteriaModel);
            filterValues.stream()
                    .map(queryFilterValueSupplier::get)
                    .forEach(filterVal -> anyValueBuilder.addOrFilter(
                            propertyName,
                            propertyType,
                            typeAggregate,
                            "EQUALS",
                            filterVal));
            // Only the OR-combined filter of the temporary builder is taken and ANDed into the
            // main rule; the temporary rule itself is discarded.
            _criteriaRuleBuilder.get().getCriteriaCoordinator().addAndFilter(anyValueBuilder.get().getCriteriaCoordinator().getFilter());
        }

        private class QueryFilterValueSupplier {

            /**
             * Parser of the column definition whose name equals the filter key, so values are
             * converted the same way the column converts its text.
             */
            private StringParser<Object> _parser;
            private TabularParserContext _parserContext;

            private QueryFilterValueSupplier(String filterKey, TabularEditor tabularEditor) {
                TabularEditorModel tableModel = tabularEditor.getPrimaryTableModel();
                _parser = tableModel.getColumnDefinitionFromColumnName(filterKey).getParser();
                _parserContext = tabularEditor.getParserContext();
            }

            // Falls back to the raw filter value when it cannot be parsed
            private Object get(Object filterValue) {
                // The cast requires every auto-filter value to be a String. On a ParseException
                // the trace is printed and the raw string is returned, so the EQUALS clause then
                // compares against the unparsed text.
                try {
                    filterValue = _parser.parse((String)filterValue, _parserContext);
                } catch (ParseException exc) {
                    exc.printStackTrace();
                }
                return filterValue;
            }

        }


    }


}

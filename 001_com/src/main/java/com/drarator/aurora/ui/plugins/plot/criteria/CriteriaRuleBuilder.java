/*
 * Builds a CriteriaRule through chained calls. The constructor creates an unnamed rule bound to
 * the model, and each add call appends a transform or a filter to that same rule and returns the
 * builder. get or addToModel then hands the finished rule out. Every transform goes through the
 * rule's public addTransform, so each one fires the model's rule-change event while the rule is
 * still being built.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.plugins.plot.component.FillPattern;
import com.drarator.aurora.ui.view.query.QueryFilter;

import java.awt.Color;

public class CriteriaRuleBuilder {
   private final CriteriaRule _rule;
   private final CriteriaModel _model;
   /**
    * Package-private, so callers reach it through CriteriaRule.builder; the new rule gets the
    * default group and creator and the current time as its creation date.
    */
   CriteriaRuleBuilder(CriteriaModel model) {
      _model = model;
      _rule = new CriteriaRule(model);
   }
   
   public CriteriaRuleBuilder setName(String name) {
      _rule.setName(name);
      return this;
   }
   
   public CriteriaRuleBuilder addTransform(String transform, Object value) {
      _rule.addTransform(new CriteriaTransform(transform, value));
      return this;
   }
   
   /**
    * Adds two separate transforms, so the rule ends up with a border color entry and a border
    * width entry, the width boxed as an Integer.
    */
   public CriteriaRuleBuilder addBorderTransform(Color color, int width) {
      return addTransform("border color", color).addTransform("border width", width);
   }
   
   public CriteriaRuleBuilder addColorTransform(Color background) {
      return addTransform("fill color", background);
   }
   
   public CriteriaRuleBuilder addColorTransform(Color background, Color foreground) {
      return addColorTransform(background).addTransform("text color", foreground);
   }
   
   public CriteriaRuleBuilder addFillPatternTransform(int tileEdgeLength, FillPattern.Pattern pattern) {
      return addTransform("fill pattern", new FillPattern(tileEdgeLength, pattern));
   }
   
   public CriteriaRuleBuilder addTagTransform(Color color) {
      return addTransform("tag", color);
   }
   public CriteriaRuleBuilder addCenterVerticalLineTransform(Color color) {
      return addTransform("centered vertical line", color);
   }
   public CriteriaRuleBuilder addCompletedXTransform(Color color) {
      return addTransform("completed x", color);
   }
   /**
    * Inclusion and exclusion carry a null value, and either one makes the rule count as a
    * filtration criteria.
    */
   public CriteriaRuleBuilder addInclusionTransform() {
      return addTransform("inclusion", null);
   }
   
   public CriteriaRuleBuilder addExclusionTransform() {
      return addTransform("exclusion", null);
   }
   
   public CriteriaRuleBuilder addOrFilter(String propertyName, String propertyType, boolean typeAggregate, String relationship, Object targetValue) {
      _rule.getCriteriaCoordinator().addOrFilter(createQueryFilter(propertyName, propertyType, typeAggregate, relationship, targetValue));
      return this;
   }
   
   public CriteriaRuleBuilder addAndFilter(String propertyName, String propertyType, boolean typeAggregate, String relationship, Object targetValue) {
      _rule.getCriteriaCoordinator().addAndFilter(createQueryFilter(propertyName, propertyType, typeAggregate, relationship, targetValue));
      return this;
   }
   
   /**
    * The target value is held in the ElementProperty, and the filter takes the model's filtration
    * context at the moment it is built.
    */
   private QueryFilter createQueryFilter(String propertyName, String propertyType, boolean typeAggregate, String relationship, Object targetValue) {
      ElementProperty property = new ElementProperty(propertyName, propertyType, typeAggregate, targetValue);
      QueryFilter query = new QueryFilter(propertyName, property, relationship, _model.getContext());
      return query;
   }
   
   /**
    * Returns the builder's own rule instance, so later builder calls keep changing it.
    */
   public CriteriaRule get() {
      return _rule;
   }

   public void addToModel() {
      _model.addRule(_rule);
   }
}

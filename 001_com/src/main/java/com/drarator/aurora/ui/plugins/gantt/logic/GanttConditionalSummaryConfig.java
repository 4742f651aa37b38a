/*
 * Holds one conditional summary setting for the Gantt plot: criteria paired with a color, plus an
 * optional display name and shape supplier. Only the criteria and color are serialized, and
 * equality and hashing use just those two, so the name and shape supplier must be set again after
 * loading. finalizeLoad then hands a FiltrationContext to the criteria.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.plot.component.PlotElementRectanglePainter;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.awt.Color;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GanttConditionalSummaryConfig implements Externalizable {
   private static final long serialVersionUID = 1L;

   private CriteriaCoordinator _criteria;
   private Color _color;
   /**
    * writeExternal does not write this field or the shape supplier, so both are null after
    * readExternal.
    */
   private transient String _name;
   private transient PlotElementRectanglePainter.ShapeSupplier _shapeSupplier;
   
   public GanttConditionalSummaryConfig() {
   }

   public GanttConditionalSummaryConfig(final CriteriaCoordinator coord, final Color color) {
      _criteria = coord;
      _color = color;
   }

   /**
    * Copies the criteria through CriteriaCoordinator's copy constructor but shares the color; the
    * name and shape supplier are left null.
    */
   public GanttConditionalSummaryConfig(final GanttConditionalSummaryConfig model) {
      _criteria = new CriteriaCoordinator(model._criteria);
      _color = model._color;
   }
   
   public Color getColor() {
      return _color;
   }
   
   public void setColor(final Color color) {
      _color = color;
   }
   
   public CriteriaCoordinator getCriteria() {
      return _criteria;
   }
   
   public void setCriteria(final CriteriaCoordinator criteria) {
      _criteria = criteria;
   }

   public String getName() {
      return _name;
   }

   public void setName(String name) {
      _name = name;
   }

   public PlotElementRectanglePainter.ShapeSupplier getShapeSupplier() {
      return _shapeSupplier;
   }

   public void setShapeSupplier(final PlotElementRectanglePainter.ShapeSupplier shapeSupplier) {
      _shapeSupplier = shapeSupplier;
   }

   /**
    * Requires the exact class, so a subclass instance never compares equal; the name and shape
    * supplier are ignored, which keeps equals consistent with hashCode.
    */
   public boolean equals(final Object o) {
      if (o != null && o.getClass() == GanttConditionalSummaryConfig.class) {
         final GanttConditionalSummaryConfig c = (GanttConditionalSummaryConfig)o;
         if (_criteria.equals(c._criteria) &&
             _color.equals(c._color)) {
            return true;
         }
         else {
            return false;
         }
      }
      else {
         return false;
      }
   }
   
   public int hashCode() {
      return _criteria.hashCode()*31 + _color.hashCode();
   }
   
   /**
    * Falls back to the criteria's text when no name is set.
    */
   public String toString() {
      return _name != null ? _name : _criteria.toString();
   }

   public void writeExternal(final ObjectOutput out) throws IOException {
      out.writeObject(_criteria);
      out.writeObject(_color);
   }

   /**
    * Reads in the same order writeExternal writes.
    */
   public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
      _criteria = (CriteriaCoordinator)in.readObject();
      _color = (Color)in.readObject();
   }

   /**
    * Needs _criteria to be set, for example by readExternal or by a constructor.
    */
   public void finalizeLoad(FiltrationContext context) {
      _criteria.finalizeLoad(context);
   }
}

package com.drarator.boeing.model.elements;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * A class attached to an activity that is doing variable labor. This class is
 * used internally by Aurora.
 *
 * The units here are from ECS.
 */
public class VariableLaborHelper implements Externalizable {

   /**
    * Changing this value makes streams written with the old value unreadable.
    */
   private static final long serialVersionUID = 7393770598613468933L;

   /**
    * Returns <code>true</code> if the activity is in a sweet-spot state (for
    *  variable labor).
    * 
    * @return <code>true</code> if the activity is in a sweet-spot state (for
    *  variable labor)
    * @see #setLockedAtPreferred(boolean)
    */
   public boolean isLockedAtPreferred() {
      return _isLockedAtPreferred;
   }
   
   /**
    * Sets the sweet-spot state for this activity (variable labor).
    * 
    * @param isLockedAtPreferred <code>true</code> if the activity is to be
    *  connected to the pref labor resource to lock it at that range
    * @see #isLockedAtPreferred()
    */
   public void setLockedAtPreferred(boolean isLockedAtPreferred) {
      _isLockedAtPreferred = isLockedAtPreferred;
   }
   
   /**
    * Return the minimal amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @return minimal amount of hours
    */
   public double getVariableMin() {
      return _variableMin;
   }
   
   /**
    * Set the minimal amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @param variableMin minimal amount of hours
    */
   public void setVariableMin(double variableMin) {
      _variableMin = variableMin;
   }
   
   /**
    * Return the preferred amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @return the preferred amount of hours
    */
   public double getVariablePref() {
      return _variablePref;
   }
   
   /**
    * Set the preferred amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @param variablePref the preferred amount of hours
    */
   public void setVariablePref(double variablePref) {
      _variablePref = variablePref;
   }
   
   /**
    * Return the maximal amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @return maximal amount of hours
    */
   public double getVariableMax() {
      return _variableMax;
   }
   
   /**
    * Set the maximal amount of hours to use on a variable labor elasticity
    * curve.
    * 
    * @param variableMax maximal amount of hours
    */
   public void setVariableMax(double variableMax) {
      _variableMax = variableMax;
   }
   
   /**
    * Return the step size.
    * 
    * @return the step size
    */
   public double getStepSize() {
      return _stepSize;
   }
   
   /**
    * Set the step size.
    * 
    * @param stepSize the step size
    */
   public void setStepSize(double stepSize) {
      _stepSize = stepSize;
   }

   // =========================================================================
   // == Externalizable Implementation === Overrides ==========================
   // =========================================================================

   /**
    * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
    */
   public void writeExternal(ObjectOutput out) throws IOException {
      // Primitive writes with a fixed layout: one boolean then four doubles in min, pref, max,
      // step order; readExternal must mirror it.
      out.writeBoolean(_isLockedAtPreferred);
      out.writeDouble(_variableMin);
      out.writeDouble(_variablePref);
      out.writeDouble(_variableMax);
      out.writeDouble(_stepSize);
   }

   /**
    * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
    */
   public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
      // Read order must match writeExternal exactly, or the min, pref, max and step values are
      // swapped.
      _isLockedAtPreferred = in.readBoolean();
      _variableMin = in.readDouble();
      _variablePref = in.readDouble();
      _variableMax = in.readDouble();
      _stepSize = in.readDouble();
   }

   // == Attributes ============================================================
   
   protected boolean _isLockedAtPreferred; // variables for the lockAtPreference button of the DD bar
   
   /**
    * The min, preferred, and max values to use for this activity when rescheduling.
    */
   protected double _variableMin; // these variables are used during re-scheduling if we have variable labor
   /**
    * No setter checks that min <= pref <= max, so the values are stored as given.
    */
   protected double _variablePref;
   protected double _variableMax;
   
   /**
    * No default other than 0.0 is set; a step of zero stays zero until setStepSize is called.
    */
   protected double _stepSize;
}

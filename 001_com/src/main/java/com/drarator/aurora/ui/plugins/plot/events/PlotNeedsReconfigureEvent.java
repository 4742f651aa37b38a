/*
 * Immutable plot-config event that records the attribute and value behind a reconfiguration, and
 * whether only the display or everything must be reconfigured. Two static factories return Guava
 * predicates that select these events by target, so callers can filter event collections. equals
 * and hashCode compare all three fields and tolerate nulls, so two events with the same reason and
 * target count as the same event, for example in a set.
 */
package com.drarator.aurora.ui.plugins.plot.events;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;

/**
 * Signals that the plot needs to be reconfigured, either its display only or entirely.
 */
public class PlotNeedsReconfigureEvent implements PlotConfigEvent
{
  public static enum ReconfigureTarget
  {
    DISPLAY_ONLY,
    ALL
  };
  
  private final String _reasonAttribute;
  private final Object _reasonValue;
  private final ReconfigureTarget _reconfigTarget;
  
  public PlotNeedsReconfigureEvent(String reasonAttribute, Object reasonValue, ReconfigureTarget reconfigWhat)
  {
    _reasonAttribute = reasonAttribute;
    _reasonValue = reasonValue;
    _reconfigTarget = reconfigWhat;
  }
  
  public String getReasonAttribute() {
    return _reasonAttribute;
  }

  public Object getReasonValue() {
    return _reasonValue;
  }

  public ReconfigureTarget getReconfigureTarget() {
    return _reconfigTarget;
  }
  
  /**
   * Each call returns a new anonymous predicate; an event whose target is null fails this
   * predicate and IsReconfigureAll alike.
   */
  public static Predicate<PlotNeedsReconfigureEvent> IsReconfigureDisplayOnly() {
    return new Predicate<PlotNeedsReconfigureEvent>() {
      @Override
      public boolean apply(PlotNeedsReconfigureEvent input) {
        if (input.getReconfigureTarget() == ReconfigureTarget.DISPLAY_ONLY)
          return true;
        else
          return false;
      }
    };
  }

  public static Predicate<PlotNeedsReconfigureEvent> IsReconfigureAll() {
    return new Predicate<PlotNeedsReconfigureEvent>() {
      @Override
      public boolean apply(PlotNeedsReconfigureEvent input) {
        if (input.getReconfigureTarget() == ReconfigureTarget.ALL)
          return true;
        else
          return false;
      }
    };
  }
  
  /**
   * Sums the three field hashes and counts a null as zero, which matches equals because both use
   * the same three fields.
   */
  @Override
  public int hashCode() {
    int code = 0;
    code += (_reasonAttribute == null) ? 0 : _reasonAttribute.hashCode();
    code += (_reasonValue == null) ? 0 : _reasonValue.hashCode();
    code += (_reconfigTarget == null) ? 0 : _reconfigTarget.hashCode();
    
    return code;
  }

  @Override
  public boolean equals(Object obj) {
    // instanceof is false for null, so equals(null) returns false without a separate check.
    if (!(obj instanceof PlotNeedsReconfigureEvent))
      return false;
    
    PlotNeedsReconfigureEvent other = (PlotNeedsReconfigureEvent) obj;
    boolean equal = Objects.equal(_reasonAttribute, other._reasonAttribute) && 
                  Objects.equal(_reasonValue, other._reasonValue) &&
                  Objects.equal(_reconfigTarget, other._reconfigTarget);
    
    return equal;    
  }
}

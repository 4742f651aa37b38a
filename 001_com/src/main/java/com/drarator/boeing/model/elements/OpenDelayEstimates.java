package com.drarator.boeing.model.elements;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Duration;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents the consolidated estimates for all open delays of each delay type.
 * It also contains a flag indicating whether the system estimation mechanism
 * is enabled or disabled. The flag attributes is assumed to represent the
 * status of the repair order with which the given estimates are associated.
 */
public class OpenDelayEstimates implements Externalizable {

   /**
    * Changing this value makes streams written with the old value unreadable.
    */
   private static final long serialVersionUID = 1L;
   
   /**
    * This flag indicates whether the system estimation mechanism for open delays is enabled.
    */
   private boolean _enabled;
   
   /**
    * The consolidated estimates for all open delays of each type.
    */
   private ImmutableMap<String, Duration> _estimates;
   
   /**
    * Creates an 'open delay estimates' instance that represents an status of
    * a repair order with no open delays and enabled estimation mechanism.
    */
   public OpenDelayEstimates() {
      _enabled = true;
      _estimates = ImmutableMap.of();
   }
   
   /**
    * Creates an 'open delay estimates' with the given properties.
    */
   public OpenDelayEstimates(boolean enabled, ImmutableMap<String, Duration> estimates) {
      // The map is stored as given; a null map causes NullPointerException in getDelayTypes,
      // getEstimatedDuration, hashCode and equals.
      _enabled = enabled;
      _estimates = estimates;
   }
   
   public boolean isEnabled() {
      return _enabled;
   }
   
   public Iterable<String> getDelayTypes() {
      return _estimates.keySet();
   }
   
   public Duration getEstimatedDuration(String delayType) {
      // A type with no entry gives Duration.ZERO instead of null, so callers can add results
      // without null checks.
      return MoreObjects.firstNonNull(_estimates.get(delayType), Duration.ZERO);
   }
   
   @Override
   public String toString() {
      return new StringBuilder("OpenDelayEstimates [")
         .append("enabled=").append(_enabled)
         .append(", estimates=").append(_estimates)
         .append("]")
         .toString();
   }
   
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
      result = prime * result + (_enabled ? 1231 : 1237);
      result = prime * result + _estimates.hashCode();
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (obj instanceof OpenDelayEstimates) {
         final OpenDelayEstimates other = (OpenDelayEstimates) obj;
         return (_enabled == other._enabled && _estimates.equals(other._estimates));
      }
      return false;
   }

   // =========================================================================
   // == Externalizable Implementation === overrides ==========================
   // =========================================================================
   
   @Override
   public void writeExternal(ObjectOutput out) throws IOException {
      // The boolean is written as a primitive and the map as an object; readExternal must read
      // them in this order with the matching calls.
      out.writeBoolean(_enabled);
      out.writeObject(_estimates);
   }

   @SuppressWarnings("unchecked")
   @Override
   public void readExternal(ObjectInput in)
         throws IOException, ClassNotFoundException {
      _enabled = in.readBoolean();
      // The map is read back unchecked; a stream holding another type fails only when the map is
      // used.
      _estimates = AuroraUtil.cast(in.readObject());
   }
}

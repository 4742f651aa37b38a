package com.drarator.boeing.model.elements;

import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileimport.GenericModelDataWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for looking up and reading model elements.
 */
public class ElementUtilities {

   /**
    * Hide constructor.
    */
   private ElementUtilities() {
   }

   /**
    * Finds flow with the given control station.
    * 
    * @param controlStation control station name
    * @param elementList model element list for searching
    * @return found flow or null if no flow with the given control station
    */
   public static BoeingFlow findFlow(String controlStation,
      List<ModelElement> elementList) {
      // Only BoeingFlow elements whose "isInstance" property is true are considered; a missing
      // property counts as false.
      for (ModelElement flowElement : elementList) {
         if (flowElement instanceof BoeingFlow) {
            ElementProperty instanceProperty = flowElement.getProperty("isInstance"); //$NON-NLS-1$
            Boolean instance =
               instanceProperty == null ? null : (Boolean) instanceProperty
                  .getValue();
            if (instance != null && instance.booleanValue()) {
               String flowElementCs =
                  ((BoeingFlow) flowElement).getControlStation();
               // The first matching flow in list order wins; a null control station never matches.
               if (flowElementCs != null && flowElementCs.equals(controlStation)) {
                  return (BoeingFlow) flowElement;
               }
            }
         }
      }

      return null;
   }

   /**
    * Finds job with the given IP number.
    * 
    * @param ip IP number
    * @param elementList model element list for searching
    * @return model element with the given IP number
    */
   public static BoeingJob findJob(String ip, List<? extends ModelElement> elementList) {
      for (ModelElement actElement : elementList) {
         if (actElement instanceof BoeingJob) {
            ElementProperty instanceProperty = actElement.getProperty("isInstance"); //$NON-NLS-1$
            Boolean instance =
               instanceProperty == null ? null : (Boolean) instanceProperty.getValue();
            if (instance != null && instance.booleanValue()) {
               String actElementIp = ((BoeingJob) actElement).getIpNumber();
               // Throws NullPointerException if an instance job has a null IP number; a null ip
               // argument matches nothing.
               if (actElementIp.equals(ip)) {
                  return (BoeingJob) actElement;
               }
            }
         }
      }

      return null;
   }

   /**
    * Returns activity with the given IP number.
    * 
    * @param ip IP number
    * @param model model for search
    * @return identifier of activity with the given IP number
    */
   public static Identifier getActivityWithIP(String ip, GenericModelDataWrapper model) {
      // Each entry is cast to Identifier, so the collection must hold only Identifiers; the first
      // match by "IP Number" is returned.
      for (Object activityInstance : model.getAllActivityInstances()) {
         Identifier curActivityInstanceId = (Identifier) activityInstance;
         if (ip != null && ip.equals(model.getProperty(curActivityInstanceId, "IP Number"))) { //$NON-NLS-1$
            return curActivityInstanceId;
         }
      }

      return null;
   }

   /**
    * @param sourceJob source job for extracting actual info
    * @return list of attribute with actual values
    */
   public static List<AttributeValue> extractActuals(BoeingJob sourceJob) {
      // Always seven entries in this fixed order; values are stored as returned, nulls included.
      ArrayList<AttributeValue> actualsList = new ArrayList<AttributeValue>();

      actualsList.add(new AttributeValue("actual start", //$NON-NLS-1$
         sourceJob.getActualStart()));

      actualsList.add(new AttributeValue("actual end", //$NON-NLS-1$
         sourceJob.getActualEnd()));

      actualsList.add(new AttributeValue("actual start set", //$NON-NLS-1$
         sourceJob.getActualStartSet()));

      actualsList.add(new AttributeValue("actual end set", //$NON-NLS-1$
         sourceJob.getActualEndSet()));

      actualsList.add(new AttributeValue("as of time", //$NON-NLS-1$
         sourceJob.getAsOfTime()));

      actualsList.add(new AttributeValue("job status", //$NON-NLS-1$
         sourceJob.getJobStatus()));

      actualsList.add(new AttributeValue("remaining duration", //$NON-NLS-1$
         sourceJob.getRemainingDuration()));

      return actualsList;
   }
}

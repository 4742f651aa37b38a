/*
 * Turns one imported CmadJob into an ordered list of named AttributeValue entries.
 * extractAttributes is the entry point: it and the helper methods it calls append to one shared
 * list in call order, and each entry goes through the three addIfDifferent overloads. For a few
 * decisions the class reads the job's existing model element through CoreFacade: the primary job
 * for segments and the current user attributes for merging. Configured job-status options come
 * from CoreFacade's enumeration configurations, and calendar identifiers come from the map given
 * at construction.
 */
package com.drarator.boeing.filing.fileimport.objextraction;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.MasterCloner;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadDelay;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadERM;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadExclusivitySpecification;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadGeometry;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJob;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobAttribute;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadJobNote;
import com.drarator.boeing.interfaces.cmad.jobimport.CmadLaborDurationInfo;
import com.drarator.boeing.model.elements.DelayInformation;
import com.drarator.boeing.model.elements.properties.BoeingJobProperties;
import com.drarator.boeing.model.elements.properties.IdString;
import com.drarator.boeing.model.exclusivity.Exclusivity;
import com.drarator.boeing.model.exclusivity.ExclusivityRelationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JobAttributeExtractor {
  /**
   * Passed to addNotes as useIdString for IP and shop order notes, so those two are stored as
   * IdString values that keep the note id, while Velocity notes stay plain strings.
   */
  public static final boolean USE_IN_WORK = true;
  /**
   * Maps source calendar numbers to model identifiers; it must be non-null because processCalendar
   * calls get on it for every job.
   */
  protected final Map<Integer, Identifier> _calIdMap;

  public JobAttributeExtractor(Map<Integer, Identifier> calIdMap) {
    _calIdMap = calIdMap;
  }

  /**
   * Entries added with addIfDifferent are kept even when the value is null, so an absent source
   * value is passed on as null, while the AndNotNull variants drop it; the order of calls fixes
   * the order of entries in the returned list.
   */
  public List<AttributeValue> extractAttributes(CmadJob job) {
    ArrayList<AttributeValue> attributes = new ArrayList<AttributeValue>();
    //IP number + model
    addIfDifferentAndNotNull(attributes, "IP Number", job.getJobNumber());
    addIfDifferentAndNotNull(attributes, "originating model", job.getOriginatingModel());
    //CMAD id
    addIfDifferentAndNotNull(attributes, "CMAD ID", job.getJobId());
    addIfDifferent(attributes, "name", job.getJobDescription());
    addIfDifferentAndNotNull(attributes, "sub-assembly", job.getWorkPackageId());
    addIfDifferentAndNotNull(attributes, "job type", job.getJobType());
    addIfDifferent(attributes, "IE work type", job.getIeWorkType());
    addIfDifferent(attributes, "ERM work type", job.getErmWorkType());
    addIfDifferent(attributes, "manufacturing work zone", job.getManuWorkZone());
    addIfDifferent(attributes, "critical milestone", job.getCriticalMilestone());
    addIfDifferentAndNotNull(attributes, "repeatable job", job.getRepeatable());
    boolean isHalo = job.isHalo();
    // isHalo is a primitive boolean, so after boxing this entry is never null and is always added.
    addIfDifferentAndNotNull(attributes, "CMAD context job", isHalo);
    addIfDifferent(attributes, "current CSWLI", job.getCurrentCCPosition());
    addIfDifferent(attributes, "template CSWLI", job.getIePlannedPosition());
    addIfDifferent(attributes, "DELMIA CSWPI", job.getMePlannedPosition());
    Integer flowEsd = job.getFlowEsd();
    Integer flowLed = job.getFlowLed();
    // Flow dates are scaled by 86400, the seconds in a day, so 3 becomes 259200; int arithmetic
    // wraps for values above 24855.
    if (flowEsd != null)
      flowEsd *= 86400;
    if (flowLed != null)
      flowLed *= 86400;
    addIfDifferent(attributes, "flow based early start date", flowEsd);
    addIfDifferent(attributes, "flow based late end date", flowLed);
    addDurationProps(job, attributes);
    addUserAttributes(job, attributes);
    addSchedAttributes(job, attributes);
    addIfDifferent(attributes, "including models", job.getModelInfo());
    addNotes(job.getIpNotes(), "IP notes", attributes, USE_IN_WORK);
    addNotes(job.getSoiNotes(), "shop order notes", attributes, USE_IN_WORK);
    addNotesMultiple(job.getVelocityNotes(), "Velocity notes", attributes);
    addLaborDurInfo(job, attributes);
    addGeometryInfo(job, attributes);
    addDelayInfo(job, attributes);
    addErmInfo(job, attributes);
    // A non-null "primary job" on the existing element marks this job as a segment; no element, or
    // no primary job, makes it independent.
    ModelElement auroraJob = CoreFacade.getDomainModel().getModelElement(job.getAuroraId());
    Identifier primaryJob = auroraJob == null ? null : (Identifier) auroraJob.getPropertyValue("primary job");
    boolean isIndependent = primaryJob == null;
    String status = convertStatus(job.getFullStatus());
    ShaiCalendar actualStart = job.getActualStart();
    ShaiCalendar actualEnd = job.getActualEnd();
    // For a segment, a null or "Available" status is left out of the list, so whatever status the
    // element already has stays in place; any other status, and every status of an independent job
    // (even null), is written.
    if (!isIndependent && (status == null || "Available".equals(status))) {
      System.out.println("Suppressing status " + status + " for " + job.getJobNumber() + " (job is a segment)");
    } else
      addIfDifferent(attributes, "job status", status);    //forced
    // When only an actual end is given, it is also used as the actual start, so end 5 with no
    // start gives start 5 and end 5; segments with no actual start get neither entry.
    if (isIndependent || actualStart != null) {                   //Do not overwrite actuals on segments when no actual start is given
      addIfDifferent(attributes, "actual start", actualStart != null ? actualStart : actualEnd, true);
      addIfDifferent(attributes, "actual end", actualEnd, true);
    }
    ShaiCalendar barchartEntry = job.getBarchartEntryDate();
    addIfDifferentAndNotNull(attributes, "barchart entry date", barchartEntry);
    addIfDifferent(attributes, "open operations", job.getOpenOperations());
    addIfDifferent(attributes, "total operations", job.getTotalOperations());
    addIfDifferent(attributes, "execution system start date", job.getExSysStartDate());
    addIfDifferent(attributes, "execution system end date", job.getExSysEndDate());
    processCalendar(attributes, job.getCalendarId());
    return attributes;
  }

  /**
   * Keeps only the text between the first and second dash, so "20 - Released" becomes "Released"
   * and "A-B-C" becomes "B"; text without a dash is matched whole.
   */
  protected String convertStatus(String status) {
    if (status == null)
      return null;
    String[] components = status.split("-");
    if (components.length > 1) {
      status = components[1].trim();
    }
    String[] knownStatuses = getStatusOptions();
    return convertVelocityStatusToAuroraOptions(status, knownStatuses);
  }

  /**
   * Cancel and complete spellings are handled first; other values are then matched without regard
   * to case, first against the configured options and then against the built-in StatusOptions. The
   * option's own spelling is returned, and "Conversion Error" is returned when nothing matches.
   */
  public String convertVelocityStatusToAuroraOptions(String status, String[] enumStatusOptions) {
    if (status == null)
      return null;
    if ("CANCELLED".equalsIgnoreCase(status) || "Canceled".equals(status))
      return "Canceled";
    else if (status.equalsIgnoreCase("complete") || status.equalsIgnoreCase("completed"))
      return "Complete";
    String match = getMatchingAuroraStatus(status, enumStatusOptions);
    if (match != null)
      return match;
    String[] auroraStatusOptions = BoeingJobProperties.StatusOptions.OPTIONS;
    match = getMatchingAuroraStatus(status, auroraStatusOptions);
    if (match != null)
      return match;
    //else
    System.out.println("Unrecognized job status received: " + status);
    return "Conversion Error";
  }

  /**
   * Returns the first option equal to the status ignoring case, or null for a null option array or
   * no match.
   */
  protected String getMatchingAuroraStatus(String status, String[] auroraStatusOptions) {
    if (auroraStatusOptions == null)
      return null;
    for (String auroraStatus : auroraStatusOptions)
      if (auroraStatus.equalsIgnoreCase(status))
        return auroraStatus;
    return null;
  }

  /**
   * The enumeration string is a semicolon-separated list; when the configurations are absent or
   * return null, the caller still gets a one-element array rather than null.
   */
  protected String[] getStatusOptions() {
    String options = "";
    if (CoreFacade.getEnumerationConfigurations() != null) {
      options = CoreFacade.getEnumerationConfigurations().getEnumerationOptions("JobStatus");
    }
    if (options != null)
      return options.split(";");
    else {
      String[] defaultContent = {""};
      return defaultContent;
    }
  }

  /**
   * Source durations are in minutes. "days duration" is divided by 1440 and the hour values by 60,
   * so 720 minutes gives 0.5 days and 12.0 hours. Without a safe duration, the standard duration
   * is used, then the normal duration, then 60 minutes. The aggressive duration falls back to the
   * standard duration when there is one, otherwise to that same safe value.
   */
  protected void addDurationProps(CmadJob job, List<AttributeValue> attributes) {
    Integer safeDurationMin = job.getSafeDuration();
    Integer durationStd = job.getDurationStandard();
    Integer normalDur = job.getNormalDuration();
    // Normal and standard durations are stored as they arrive, in minutes, only converted to
    // Double.
    if (normalDur != null)
      addIfDifferent(attributes, "normal duration", new Double(normalDur));
    if (durationStd != null)
      addIfDifferent(attributes, "duration standard", new Double(durationStd));
    if (safeDurationMin != null) {
      // Dividing by 60.0 forces floating-point division, so 90 minutes gives 1.5 hours rather than
      // 1.
      addIfDifferentAndNotNull(attributes, "days duration", new Double(safeDurationMin / 60.0 / 24.0));
      addIfDifferentAndNotNull(attributes, "safe duration", new Double(safeDurationMin / 60.0));
    } else {
      if (durationStd == null) {
        //fall back
        durationStd = job.getNormalDuration();
      }
      if (durationStd == null) {
        //safety
        durationStd = 60;
      }
      addIfDifferentAndNotNull(attributes, "days duration", new Double(durationStd / 60.0 / 24.0));
      addIfDifferentAndNotNull(attributes, "safe duration", new Double(durationStd / 60.0));
    }
    Integer aggDurationMin = job.getAggressiveDuration();
    if (aggDurationMin != null)
      addIfDifferentAndNotNull(attributes, "aggressive duration", new Double(aggDurationMin / 60.0));
    else
      addIfDifferentAndNotNull(attributes, "aggressive duration", new Double((durationStd != null ? durationStd : safeDurationMin) / 60.0));
  }


  /**
   * The incoming category/setting pairs are merged into the element's current user attributes:
   * incoming categories are added or replaced, and categories missing from the import are kept.
   */
  protected void addUserAttributes(CmadJob job, List<AttributeValue> attributes) {
    List<CmadJobAttribute> userAttributes = job.getAttributes();
    // Sorts the job's own list in place by CmadJobAttribute's natural order, so getAttributes must
    // not return null.
    Collections.sort(userAttributes);
    List<Pair<String, String>> convertedAttributes = new ArrayList<Pair<String, String>>(userAttributes.size());
    for (CmadJobAttribute attribute : userAttributes) {
      convertedAttributes.add(new Pair<String, String>(attribute.getAttributeCategory(), attribute.getAttributeSetting()));
    }
    //Merge into the existing user attributes instead of replacing them
    Identifier auroraId = job.getAuroraId();
    if (auroraId != null) {
      ModelElement auroraJob = CoreFacade.getDomainModel().getElement(auroraId);
      List<Pair<String, String>> existingAttributes = auroraJob == null ? null : (List<Pair<String, String>>) auroraJob.getPropertyValue("user attributes");
      if (existingAttributes != null && !existingAttributes.isEmpty()) {
        // The current list is cloned so the element's live property value is not changed by the
        // merge before the attribute is applied.
        List<Pair<String, String>> edited = MasterCloner.clone(existingAttributes);
        for (Pair<String, String> inAtt : convertedAttributes) {
          AuroraUtil.addOrReplaceAttribute(edited, inAtt.first, inAtt.second);
        }
        attributes.add(new AttributeValue("user attributes", edited));
        return;
      }
    }
    // Reached when the job has no model element yet or the element has no user attributes, so the
    // converted list is used as it stands.
    addIfDifferentAndNotNull(attributes, "user attributes", convertedAttributes);
  }

  /**
   * Only one note is kept. A note is skipped only when it has a timestamp earlier than the current
   * pick's timestamp, so on equal timestamps the later note wins and a note without a timestamp
   * always replaces the pick. For [t2, t1] with t1 before t2, t2 is kept; an empty list adds
   * nothing.
   */
  protected void addNotes(List<CmadJobNote> notes, String noteProp, List<AttributeValue> attributes, boolean useIdString) {
    if (notes == null)
      return; //do not add null
    CmadJobNote mostRecent = null;
    for (CmadJobNote note : notes) {
      if (mostRecent != null && note.getTimestamp() != null && (note.getTimestamp() == null || note.getTimestamp().before(mostRecent.getTimestamp())))
        continue;
      mostRecent = note;
    }
    if (mostRecent != null) {
      if (useIdString) {
        IdString note = new IdString(mostRecent.getJobNoteId(), mostRecent.getNote());
        addIfDifferentAndNotNull(attributes, noteProp, note);
      } else
        addIfDifferentAndNotNull(attributes, noteProp, mostRecent.getNote());
    }
  }

  /**
   * Keeps every note text in list order; an empty list still produces an entry holding an empty
   * list.
   */
  protected void addNotesMultiple(List<CmadJobNote> notes, String noteProp, List<AttributeValue> attributes) {
    if (notes == null)
      return; //do not add null
    List<String> convertedNotes = new ArrayList<String>(notes.size());
    for (CmadJobNote note : notes) {
      convertedNotes.add(note.getNote());
    }
    addIfDifferentAndNotNull(attributes, noteProp, convertedNotes);
  }

  protected void addSchedAttributes(CmadJob job, List<AttributeValue> attributes) {
    addIfDifferentAndNotNull(attributes, "can break across days", job.getScheduleAcrossDays());
    addIfDifferentAndNotNull(attributes, "can break across shifts", job.getScheduleAcrossShifts());
    addIfDifferentAndNotNull(attributes, "day end offset (minutes)", job.getDayEndOffset());
    addIfDifferentAndNotNull(attributes, "shift end offset (minutes)", job.getShiftEndOffset());
    addIfDifferentAndNotNull(attributes, "schedule method", getSchedMethod(job));
    addIfDifferentAndNotNull(attributes, "interruptible", getInterruptible(job));
    addIfDifferentAndNotNull(attributes, "risk", job.getRisk());
    addIfDifferentAndNotNull(attributes, "require consistent shift", job.getReqConsistentShift());
    // These two go through addIfDifferent, so a null minimum work or trim value is still written
    // as null.
    addIfDifferent(attributes, "minimum work before shift end (minutes)", job.getMinWorkBeforeShiftEnd());
    addIfDifferent(attributes, "roundable max", job.getEndShiftTrim());
    addExclusivityInfo(job, attributes);
  }

  /**
   * Only the first geometry entry is used; its six bounds are written even when individual values
   * are null.
   */
  protected void addGeometryInfo(CmadJob job, List<AttributeValue> attributes) {
    List<CmadGeometry> geometry = job.getGeometryInfo();
    if (geometry == null || geometry.size() == 0)
      return;
    //only import the first entry
    CmadGeometry geometryInfo = geometry.get(0);
    addIfDifferent(attributes, "STA min", geometryInfo.getFromStation());
    addIfDifferent(attributes, "STA max", geometryInfo.getToStation());
    addIfDifferent(attributes, "BL min", geometryInfo.getLeftButtockLine());
    addIfDifferent(attributes, "BL max", geometryInfo.getRightButtockLine());
    addIfDifferent(attributes, "WL min", geometryInfo.getFromWaterline());
    addIfDifferent(attributes, "WL max", geometryInfo.getToWaterline());
  }

  /**
   * Uses the last labor entry; if its minutes are null, neither the median duration nor its notes
   * are written.
   */
  protected void addLaborDurInfo(CmadJob job, List<AttributeValue> attributes) {
    List<CmadLaborDurationInfo> laborDurInfo = job.getLaborDurationInfo();
    if (laborDurInfo == null || laborDurInfo.size() == 0)
      return;
    //only import the last entry
    CmadLaborDurationInfo durInfo = laborDurInfo.get(laborDurInfo.size() - 1);
    Integer minuteDuration = durInfo.getLaborMinutes();
    if (minuteDuration == null)
      return;
    addIfDifferent(attributes, "running median duration", (double) minuteDuration);
    addIfDifferent(attributes, "duration notes", durInfo.getLaborDurationNotes());
  }

  /**
   * A null delay list is treated as empty, so "delays" is always written, possibly as an empty
   * list; null entries are skipped.
   */
  protected void addDelayInfo(CmadJob job, List<AttributeValue> attributes) {
    List<CmadDelay> delays = job.getDelayInfo();
    if (delays == null)
      delays = new ArrayList<CmadDelay>(0);
    List<DelayInformation> convertedDelayList = new ArrayList<DelayInformation>(delays.size());
    for (CmadDelay delay : delays) {
      if (delay == null)
        continue;
      DelayInformation convertedDelay = delay.getDelayInformation();
      convertedDelayList.add(convertedDelay);
    }
    addIfDifferent(attributes, "delays", convertedDelayList);
  }

  /**
   * As with delays, a null list becomes empty, so this entry is written even for jobs without
   * ERMs.
   */
  protected void addErmInfo(CmadJob job, List<AttributeValue> attributes) {
    List<CmadERM> erms = job.getErms();
    if (erms == null)
      erms = new ArrayList<CmadERM>(0);
    List<String> convertedList = new ArrayList<String>(erms.size());
    for (CmadERM erm : erms) {
      convertedList.add(erm.getErm());
    }
    addIfDifferentAndNotNull(attributes, "engineering requirements model", convertedList);
  }

  /**
   * Matching is exact and case-sensitive against the two constants; any other value, or null,
   * gives null and the schedule method is left out.
   */
  protected String getSchedMethod(CmadJob job) {
    String cmadSchedMethod = job.getScheduleMethod();
    if (CMAD_FORE_SCHED.equals(cmadSchedMethod))
      return "forward schedule";
    //else
    if (CMAD_BACK_SCHED.equals(cmadSchedMethod))
      return "backward schedule";
    else
      return null;
  }

  /**
   * Pairs the flag with the minimum segment length in days, so 720 minutes gives 0.5; a null
   * minimum stays null inside the pair, and a null flag yields no pair at all.
   */
  protected Pair<Boolean, Double> getInterruptible(CmadJob job) {
    Boolean interruptible = job.getInterruptible();
    if (interruptible != null) {
      Integer minSegDur = job.getMinSegmentDuration();
      Double minDurDays = minSegDur == null ? null : new Double(minSegDur / 60.0 / 24.0);
      Pair<Boolean, Double> pair = new Pair<Boolean, Double>(interruptible, minDurDays);
      return pair;
    }
    return null;
  }

  protected void addIfDifferentAndNotNull(List<AttributeValue> list, String attName, Object value) {
    addIfDifferent(list, attName, value, false);
  }

  protected void addIfDifferent(List<AttributeValue> list, String attName, Object value) {
    addIfDifferent(list, attName, value, true);
  }

  /**
   * Source values for the schedule method, compared exactly in getSchedMethod.
   */
  protected static final String CMAD_FORE_SCHED = "FORWARD";
  protected static final String CMAD_BACK_SCHED = "BACKWARD";

  /**
   * The only place entries are appended; with permitNulls false a null value is dropped, otherwise
   * it is added as is.
   */
  protected void addIfDifferent(List<AttributeValue> list, String attName, Object value, boolean permitNulls) {
    if (!permitNulls && value == null)
      return;
    list.add(new AttributeValue(attName, value));
  }

  /**
   * "NONE" and null both leave the exclusivity attribute out; an unrecognized type or missing
   * specifications produce null, which is also dropped.
   */
  protected void addExclusivityInfo(CmadJob job, List<AttributeValue> attList) {
    String exclusivity = job.getExclusivity();
    if ("NONE".equals(exclusivity))
      return;
    // The empty list is replaced by getExclusivityValue's result, so it is never written itself.
    List<Exclusivity> val = new ArrayList<Exclusivity>();
    if (exclusivity == null)
      return;
    val = getExclusivityValue(exclusivity, job);
    addIfDifferentAndNotNull(attList, "exclusivity", val);
  }

  /**
   * Universal exclusivity is one entry of type UNIVERSAL with a null second argument; specific
   * exclusivity is built from the job's specifications.
   */
  protected List<Exclusivity> getExclusivityValue(String exclusivityType, CmadJob job) {
    if ("UNIVERSALLY EXCLUSIVE".equals(exclusivityType)) {
      List<Exclusivity> value = new ArrayList<Exclusivity>(1);
      value.add(new Exclusivity(ExclusivityRelationType.UNIVERSAL, null));
      return value;
    }
    if ("SPECIFICALLY EXCLUSIVE".equals(exclusivityType)) {
      return getSpecificExclusivityInfo(job);
    }
    //Error case
    System.out.println("Warning: Could not recognize exclusivity type " + exclusivityType);
    return null;
  }

  /**
   * Each specification is converted by its own interpretSpecification, in list order; a null or
   * empty specification list gives null.
   */
  protected List<Exclusivity> getSpecificExclusivityInfo(CmadJob job) {
    List<CmadExclusivitySpecification> exclusivityDefinition = job.getExclusivitySpecification();
    //This is an error case
    if (exclusivityDefinition == null || exclusivityDefinition.size() == 0) {
      System.out.println("Warning: exclusivity type specific designated for " + job.getJobNumber() + ", but no specifications found");
      return null;
    }
    System.out.println("Creating exclusivities for " + job.getJobNumber());
    List<Exclusivity> interpretedExclusivities = new ArrayList<Exclusivity>(exclusivityDefinition.size());
    for (CmadExclusivitySpecification spec : exclusivityDefinition) {
      Exclusivity exclusivity = spec.interpretSpecification();
      System.out.println("\tAdding exclusivity + " + exclusivity);
      interpretedExclusivities.add(exclusivity);
    }
    return interpretedExclusivities;
  }

  /**
   * A calendar number missing from the map, or a null number, gives null and no calendar entry.
   */
  protected void processCalendar(List<AttributeValue> list, Integer cmadId) {
    addIfDifferentAndNotNull(list, "calendar", _calIdMap.get(cmadId));
  }

  /**
   * Names a subset of the attribute names this class writes: identity, duration, user-attribute
   * and scheduling properties.
   */
  public static final String[] ALL_CMAD_PROPERTIES = new String[]{"IP Number", "name", "sub-assembly", "job type",
          "duration standard", "normal duration", "days duration",
          "safe duration", "aggressive duration", "user attributes",
          "can break across days", "can break across shifts",
          "day end offset (minutes)", "shift end offset (minutes)", "schedule method",
          "interruptible", "risk", "exclusivity"};
}

package com.drarator.boeing.interfaces.cmad.dateimport;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.rules.EditSchedulable;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is a helper class which organizes the setting of the baseline dates on the activities.
 */
public class BaselineSettingHelper
{
  //------------------------------------------------
  //Instance data
  //------------------------------------------------
  /** The domain model */
  protected SchedulingDomainModel _domainModel;
  /** The hash of IP Numbers to activity Ids */
  protected Map<String, Identifier> _jobHash;
  
  
  //------------------------------------------------
  //Constructor
  //------------------------------------------------
  public BaselineSettingHelper(SchedulingDomainModel domainModel)
  {
    _domainModel = domainModel;
  }// BaselineSettingHelper

  
  
  //------------------------------------------------
  //Methods
  //------------------------------------------------
  /**
   * Prime the baseline dates for a set of jobs.
   * @param schedInfo The schedule information for a set of jobs/segments.
   */
  public void setBaselineDates(List<CmadSchedSegment> schedInfo)
  {
    // first, prep the job hash
    prepareJobHash();
    
    // map segments to single instances so we can take the earliest and latest dates.
    // this is typically just a conversion from a list to a hash
    Map<String, CmadSchedSegment> segHash = getUniqueSegments(schedInfo);
    
    // now, assign the baseline dates for the jobs
    for (String ip : segHash.keySet())
    {
      // The IP number lookup is exact, so a segment whose IP number matches no activity is
      // reported and left without baseline dates.
      Identifier id = _jobHash.get(ip);
      if (id == null)
      {
        System.out.println(new StringBuilder("Could not find job ").append(ip).append("; skipping").toString());
        continue;
      }
      // Sends one edit per IP number, using the earliest start and latest end found across all of
      // that job's segments.
      sendEditMessage(id, segHash.get(ip));
    }
  }
  
  
  /**
   * Create a hash of IP Numbers to segments, picking out the needed information from the different sections of the job 
   * @param schedInfo The original list of segments the jobs were sectioned into
   * @return A hash of IP Numbers to specific segment information 
   */
  protected Map<String, CmadSchedSegment> getUniqueSegments(List<CmadSchedSegment> schedInfo)
  {
    Map<String, CmadSchedSegment> segHash = new HashMap<String, CmadSchedSegment>();
    
    // two step process.
    //  1) easy case - segment hasn't been assigned for this ip number yet.  Just assign it
    //  2) hard case - already have a segment for this ip.  Update any dates there
    for (CmadSchedSegment segment : schedInfo)
    {
      // A segment with a null IP number is keyed under null and merged with other null-numbered
      // segments.
      CmadSchedSegment existing = segHash.get(segment.getIpNumber());
      if (existing == null)
      {
        // The first segment seen is stored as it is and changed in place by later merges, so the
        // caller's list objects are altered.
        segHash.put(segment.getIpNumber(), segment);
        continue;
      }
      
      // ok, have an existing segment for the ip
      
      ShaiCalendar existingStart = existing.getStartDate();
      ShaiCalendar segStart = segment.getStartDate();
      // A null date never replaces a known one. For starts of the 5th and 3rd, the merged start
      // becomes the 3rd.
      if (segStart != null && (existingStart == null || segStart.before(existingStart)))
      {
        existing.setStartDate(segStart);
      }
      
      ShaiCalendar existingEnd = existing.getEndDate();
      ShaiCalendar segEnd = segment.getEndDate();
      // For ends of the 8th and 10th, the merged end becomes the 10th. A null end is kept only if
      // every segment's end is null.
      if (segEnd != null && (existingEnd == null || segEnd.after(existingEnd)))
      {
        existing.setEndDate(segEnd);
      }
    }
    return segHash;
  }// getUniqueSegments()
  
  
  
  /**
   * Populate the job hash used to map IP Numbers to activity IDs
   */
  protected void prepareJobHash()
  {
    // Rebuilt on every run so the mapping reflects the activities currently in the model. If two
    // activities share an IP number, the last one seen wins.
    _jobHash = new HashMap<String, Identifier>();
    
    // put in jobs for all activities
    List<ModelElement> activities = _domainModel.getElementsOfType("activity");
    for (ModelElement act : activities)
    {
      String ipNumber = (String)act.getPropertyValue("IP Number");
      if (ipNumber != null)
      {
        _jobHash.put(ipNumber, act.getId());
      }
    }
  }// prepareJobHash()
  
  
  
  /**
   * Assign the baseline dates based on the information in the passed segment.
   * @param id The Id of the job to update
   * @param segment The segment holding the new data
   */
  protected void sendEditMessage(Identifier id, CmadSchedSegment segment)
  {
    ShaiCalendar startDate = segment.getStartDate();
    ShaiCalendar endDate = segment.getEndDate();
    
    // With neither date known there is nothing to change, so no message is sent.
    if (startDate == null && endDate == null)
    {
      return;
    }
    
    // prepare the dates to be set
    List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(2);
    if (startDate != null)
    {
      slotsChanged.add(new AttributeValue("baseline start date", startDate));
    }
    if (endDate != null)
    {
      slotsChanged.add(new AttributeValue("baseline end date", endDate));
    }
    
    // prepare and send the edit message
    
    Map<String, Object> params = new HashMap<String, Object>();
    params.put(EditSchedulable.ID_PROP, id);
    params.put(EditSchedulable.SLOTS_CHANGED_PROP, slotsChanged);
    // Marks the edit as coming from the CMAD import for whoever handles the message.
    params.put(EditSchedulable.EDIT_CONTEXT_PROP, "cmad");
    
    AuroraMessage msg = new AuroraMessage("GuiEditActivity", params);
    MessagingFacade.coreDispatcher().acceptMsg(msg);
  }// sendEditMessage()
}

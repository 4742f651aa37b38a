package com.drarator.boeing.interfaces.cmad.dateimport;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Serializable;

/**
 * A class for holding scheduling data for a particular segment of a job
 */
public class CmadSchedSegment implements Serializable
{
  /**
   * The version number pins the serialized form of the segment fields below.
   */
  private static final long serialVersionUID = 501037920027633651L;

  //------------------------------------------------
  //Instance data
  //------------------------------------------------
  /** The IP Number of the job */
  protected String _ipNumber;
  /** The job description */
  protected String _description;
  /** the job type */
  protected String _jobType;
  /** The number of segments this job starts and stops in */
  protected Integer _segmentCount;
  /** The start date of the segment from CMAD */
  protected ShaiCalendar _startDate;
  /** The end date of the segment */
  protected ShaiCalendar _endDate;
  /** The duration, in minutes, of the segment's length */
  protected Double _minuteDuration;
  
  
  
  
  
  /**
   * Missing dates print as "x", so a segment lacking a start still gives a readable line.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    
    sb.append(_ipNumber).append(" (");
    sb.append(_description).append(") ");
    sb.append("seg=").append(_segmentCount).append("; ");
    sb.append(_startDate == null ? "x" : _startDate.format("MM/dd/yyyy HH:mm")).append(" - ");
    sb.append(_endDate == null ? "x" : _endDate.format("MM/dd/yyyy HH:mm"));
    sb.append(" (").append(_minuteDuration).append(" minutes)");
    
    return sb.toString();
  }// toString()
  
  
  
  
  //------------------------------------------------
  //Accessors
  //------------------------------------------------
  public String getIpNumber()
  {
    return _ipNumber;
  }
  public void setIpNumber(String ipNumber)
  {
    _ipNumber = ipNumber;
  }
  public String getDescription()
  {
    return _description;
  }
  public void setDescription(String description)
  {
    _description = description;
  }
  public String getJobType()
  {
    return _jobType;
  }
  public void setJobType(String jobType)
  {
    _jobType = jobType;
  }
  public Integer getSegmentCount()
  {
    return _segmentCount;
  }
  public void setSegmentCount(Integer segmentCount)
  {
    _segmentCount = segmentCount;
  }
  public ShaiCalendar getStartDate()
  {
    return _startDate;
  }
  public void setStartDate(ShaiCalendar startDate)
  {
    _startDate = startDate;
  }
  public ShaiCalendar getEndDate()
  {
    return _endDate;
  }
  public void setEndDate(ShaiCalendar endDate)
  {
    _endDate = endDate;
  }
  public Double getMinuteDuration()
  {
    return _minuteDuration;
  }
  public void setMinuteDuration(Double minuteDuration)
  {
    _minuteDuration = minuteDuration;
  }
}// class CmadSchedSegment

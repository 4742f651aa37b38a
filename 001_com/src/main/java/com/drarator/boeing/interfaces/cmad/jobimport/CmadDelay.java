/*
 * Holds one job delay and converts it into a DelayInformation model object: it translates the
 * status code, fills a missing end date from the estimated completion date and classifies the
 * delay type from the status description. readExternal and writeExternal move the eight fields in
 * the same fixed order, so changing one without the other breaks round-tripping. toString joins
 * the same fields with tabs.
 */
package com.drarator.boeing.interfaces.cmad.jobimport;

import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.boeing.model.elements.DelayInformation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents a delay of a job.
 */
public class CmadDelay extends CmadJobTableObject
{
    private static final long serialVersionUID = 1645193401106510403L;
    
    public DelayInformation getDelayInformation()
    {
    	DelayInformation ret = new DelayInformation();
    	ret.setDelayNumber(_delayNumber);
    	ret.setStatus(convertStatus(_status));
    	ret.setStatusDescription(_statusDescription);
    	ret.setDescription(_delayDescription);
    	ret.setResponsible(_responsible);
    	ret.setStartDate(_startDate);
    	// An actual end date wins; when it is absent the estimated completion date is used and
    	// flagged as an estimate, e.g. end null and estimate set gives endIsEstimate true, while
    	// with both null the end stays null and the flag is false.
    	ret.setEndDate(_endDate == null ? _estimatedCompleteDate : _endDate);
    	ret.setEndIsEstimate(_endDate == null && _estimatedCompleteDate != null);

    	// The first matching substring in this order decides the type, so a description containing
    	// both EPD and RM is typed EPD; matching is case-sensitive, and a null or unmatched
    	// description keeps "other delay".
    	String delayType = "other delay";
    	if (_statusDescription != null)
    	{
    		if (_statusDescription.contains("EPD"))
    			delayType = "EPD";
    		else if (_statusDescription.contains("eTRAC"))
    			delayType="parts delay";
    		else if (_statusDescription.contains("RM"))
    			delayType = "emergent removal";
    		else if (_statusDescription.contains("PU"))
    			delayType = "pickup";
    		else if (_statusDescription.contains("CO"))
    			delayType = "check order";
    	}
    	ret.setDelayType(delayType);
    	
    	return ret;
    }
    
    /**
     * Only the first character is examined: D or W gives Open, C gives Complete, X gives Canceled;
     * any other code returns the whole status unchanged, and null or empty returns null. For
     * example "Cxyz" yields Complete.
     */
    protected String convertStatus(String status)
    {
        if(status == null || status.length() < 1) { return(null); }
        char statusCode = status.charAt(0);
        String convertedStatus = status;
        switch(statusCode)
        {
            case 'D':
            case 'W':
                return("Open");    
            case 'C': return("Complete");    
            case 'X': return("Canceled");    
        }
        return(convertedStatus);
    }
    
    public String getDelayNumber()
    {
        return _delayNumber;
    }

    public void setDelayNumber(String delayNumber)
    {
        this._delayNumber = delayNumber;
    }

    public String getStatus()
    {
        return _status;
    }

    public void setStatus(String status)
    {
        this._status = status;
    }

    public String getStatusDescription()
    {
        return _statusDescription;
    }

    public void setStatusDescription(String statusDescription)
    {
        this._statusDescription = statusDescription;
    }

    public String getDelayDescription()
    {
        return _delayDescription;
    }

    public void setDelayDescription(String delayDescription)
    {
        this._delayDescription = delayDescription;
    }

    public ShaiCalendar getEstimatedCompleteDate()
    {
        return _estimatedCompleteDate;
    }

    public void setEstimatedCompleteDate(ShaiCalendar estimatedCompleteDate)
    {
        this._estimatedCompleteDate = estimatedCompleteDate;
    }

    public String getResponsible()
    {
        return _responsible;
    }

    public void setResponsible(String responsible)
    {
        this._responsible = responsible;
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
    
    /**
     * Reads the eight fields in the order writeExternal writes them; each cast expects a String or
     * ShaiCalendar at that position in the stream.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _delayNumber = (String)in.readObject();
        _status = (String)in.readObject();
        _statusDescription = (String)in.readObject();
        _delayDescription = (String)in.readObject();
        _estimatedCompleteDate = (ShaiCalendar)in.readObject();
        _responsible = (String)in.readObject();
        _startDate = (ShaiCalendar) in.readObject();
        _endDate = (ShaiCalendar) in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
    	out.writeObject(_delayNumber);
        out.writeObject(_status);
        out.writeObject(_statusDescription);
        out.writeObject(_delayDescription);
        out.writeObject(_estimatedCompleteDate);
        out.writeObject(_responsible);
        out.writeObject(_startDate);
        out.writeObject(_endDate);
    }
    
    /**
     * Fields are tab-separated with a trailing tab, and null fields print as "null".
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append(_delayNumber);
        builder.append("\t");
        builder.append(_status);
        builder.append("\t");
        builder.append(_statusDescription);
        builder.append("\t");
        builder.append(_delayDescription);
        builder.append("\t");
        builder.append(_estimatedCompleteDate);
        builder.append("\t");
        builder.append(_responsible);
        builder.append("\t");
        builder.append(_startDate);
        builder.append("\t");
        builder.append(_endDate);
        builder.append("\t");
        return(builder.toString());
    }
    
    protected String _delayNumber;
    protected String _status;
    protected String _statusDescription;
    protected String _delayDescription;
    /**
     * Used as the delay's end only while _endDate is null.
     */
    protected ShaiCalendar _estimatedCompleteDate;
    protected String _responsible;
    protected ShaiCalendar _startDate;
    protected ShaiCalendar _endDate;
}

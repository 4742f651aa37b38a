/*
 * Carries the settings for exporting a JSS schedule: file name and schedule id, filters on control
 * stations, positions and resource types, a date range, and flags for job segmentation, deletion
 * after completion and sending to CMES or WIP. It implements Externalizable, so writeExternal and
 * readExternal define the stream layout by hand and must handle fields in exactly the same order.
 * readExternal also accepts control stations stored as integers and converts them to strings.
 */
package com.drarator.boeing.interfaces.cmad.jssexport;

import com.drarator.aurora.util.ShaiCalendar;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

public class CmadJssExportDefinition implements Externalizable {
	/**
	 * Deserialization checks this value against the stream, so changing it makes previously
	 * written streams unreadable.
	 */
	private static final long serialVersionUID = 3428787629438035529L;
	
	String _program;
	String _jssFilename;
	Integer _jssSchedId;
	List<String> _controlStations;
	List<String> _positions;
	List<String> _rsrcTypes;
	ShaiCalendar _startDate, _endDate;
	boolean _segmentJobs;
	String _cmesEnvironment;
	String _wipScheduleType;
	boolean _deleteFromJssOnCompletion;
	
	boolean _sendToCmes;
	boolean _sendToWip;
	
	
	
	public String getJssFilename() {
		return _jssFilename;
	}
	public void setJssFilename(String jssFilename) {
		this._jssFilename = jssFilename;
	}
	public String getProgram() {
		return _program;
	}
	public void setProgram(String program) {
		this._program = program;
	}
	public void setJssSchedId(Integer schedId) { 
		_jssSchedId = schedId;
	}
	public Integer getJssSchedId() {
		return _jssSchedId;
	}
	public List<String> getControlStations() {
		return _controlStations;
	}
	
	public void setControlStations(List<String> controlStations) {
		// Logs each new list to standard output before storing it.
		System.out.println("Setting control stations to export to " + controlStations);
		_controlStations = controlStations;
	}
	public List<String> getPositions() {
		return _positions;
	}
	public void setPositions(List<String> positions) {
		this._positions = positions;
	}
	public List<String> getRsrcTypes() {
		return _rsrcTypes;
	}
	public void setRsrcTypes(List<String> rsrcTypes) {
		this._rsrcTypes = rsrcTypes;
	}
	public String getCmesEnvironment() {
		return _cmesEnvironment;
	}
	public void setCmesEnvironment(String cmesEnvironment) {
		this._cmesEnvironment = cmesEnvironment;
	}
	public String getWipScheduleType() {
		return _wipScheduleType;
	}
	public void setWipScheduleType(String wipScheduleType) {
		this._wipScheduleType = wipScheduleType;
	}
	public ShaiCalendar getStartDate() {
		return _startDate;
	}
	public void setStartDate(ShaiCalendar startDate) {
		this._startDate = startDate;
	}
	public ShaiCalendar getEndDate() {
		return _endDate;
	}
	public void setEndDate(ShaiCalendar endDate) {
		this._endDate = endDate;
	}
	public boolean isSegmentJobs() {
		return _segmentJobs;
	}
	public void setSegmentJobs(boolean segmentJobs) {
		this._segmentJobs = segmentJobs;
	}
	public boolean isDeleteFromJssOnCompletion() {
		return _deleteFromJssOnCompletion;
	}
	public void setDeleteFromJssOnCompletion(boolean deleteFromJssOnCompletion) {
		this._deleteFromJssOnCompletion = deleteFromJssOnCompletion;
	}
	public boolean isSendToCmes() {
		return _sendToCmes;
	}
	public void setSendToCmes(boolean sendToCmes) {
		this._sendToCmes = sendToCmes;
	}
	public boolean isSendToWip() {
		return _sendToWip;
	}
	public void setSendToWip(boolean sendToWip) {
		this._sendToWip = sendToWip;
	}
	/**
	 * Fields go out as seven objects, four booleans, then two more objects; any added or reordered
	 * field must change readExternal at the same position, or every later read gets the wrong
	 * value.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_jssFilename);
		out.writeObject(_jssSchedId);
		out.writeObject(_controlStations);
		out.writeObject(_positions);
		out.writeObject(_rsrcTypes);
		out.writeObject(_startDate);
		out.writeObject(_endDate);
		out.writeBoolean(_segmentJobs);
		out.writeBoolean(_deleteFromJssOnCompletion);
		out.writeBoolean(_sendToCmes);
		out.writeBoolean(_sendToWip);
		out.writeObject(_cmesEnvironment);
		out.writeObject(_wipScheduleType);
	}
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_jssFilename = (String)in.readObject();
		_jssSchedId = (Integer)in.readObject();
		// Read as a raw List because the element type depends on which form the stream was written
		// in.
		List controlStations = (List)in.readObject();
		// Older serialized forms stored control stations as integers
		if (controlStations != null && controlStations.size() > 0) {
			// Only the first element decides the conversion; e.g. a stored list [3, 17] becomes
			// ["3", "17"].
			if (controlStations.get(0) instanceof Integer) {
				_controlStations = new ArrayList<String>(controlStations.size());
				for (Integer controlStation : (List<Integer>)controlStations) {
					_controlStations.add(controlStation.toString());
				}
			} else if (controlStations.get(0) instanceof String) {
				// A list of strings is kept as the same list object read from the stream.
				_controlStations = (List<String>)controlStations;
			}
		}
		// When the stored control station list was null, empty or held another element type,
		// _controlStations was left unassigned, which is null on an instance created for
		// deserialization.
		_positions = (List)in.readObject();
		_rsrcTypes = (List)in.readObject();
		_startDate = (ShaiCalendar)in.readObject();
		_endDate = (ShaiCalendar)in.readObject();
		// Booleans are read with readBoolean to match writeBoolean; reading them with readObject
		// would misread the stream from that point on.
		_segmentJobs = in.readBoolean();
		_deleteFromJssOnCompletion = in.readBoolean();
		_sendToCmes = in.readBoolean();
		_sendToWip = in.readBoolean();
		// These two objects are read last because writeExternal writes them after the booleans.
		_cmesEnvironment = (String)in.readObject();
		_wipScheduleType = (String)in.readObject();
	}
}

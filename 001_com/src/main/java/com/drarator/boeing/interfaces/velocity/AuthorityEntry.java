/*
 * Holds one authority record, identified by IP, identifier, file name, control station, line
 * number and model id, with three flags: current, suggested and user-specified. The user-specified
 * flag copies the suggested flag whenever that one is set, and can then be overridden on its own.
 * Equality and hashing use only the six identifying fields, so the flags and position never affect
 * set or map membership.
 */
package com.drarator.boeing.interfaces.velocity;

import com.drarator.aurora.util.identifiers.Identifier;

import java.io.Serializable;
import java.util.Objects;

public class AuthorityEntry  implements Serializable {

	/**
	 * Fixed so that serialized entries stay readable while the class shape is unchanged.
	 */
	private static final long serialVersionUID = 2588294190052803143L;
	private String _ip;
	private Identifier _id;
	private String _filename;
	private String _controlStation;
	private Integer _lineNumber;
	/**
	 * Neither constructor sets this field, so it stays null until setPosition is called.
	 */
	private String _position;
	private String _modelId;
	
	private boolean _currAuthority;
	private boolean _suggestedAuthority;
	private boolean _userSpecAuthority;
	
	
	/**
	 * Leaves every reference field null and every flag false.
	 */
	public AuthorityEntry () {
	}
	
	
	public AuthorityEntry (String ip, Identifier identifier, String filename, String controlStation,
			Integer lineNumber, String modelId, boolean currAuthority, boolean suggestedAuthority) {
		_ip = ip;
		_id = identifier;
		_filename = filename;
		_controlStation = controlStation;
		_lineNumber = lineNumber;
		_modelId = modelId;
		_currAuthority = currAuthority;
		_suggestedAuthority = suggestedAuthority;
		_userSpecAuthority = suggestedAuthority; // default to what is suggested - User can over-ride
	}
	
	public String getIp() {
		return _ip;
	}
	public String getFilename() {
		return _filename;
	}
	public String getControlStation() {
		return _controlStation;
	}
	public Integer getLineNumber() {
		return _lineNumber;
	}
	public String getPosition() {
		return _position;
	}
	public void setPosition(String position) {
		this._position = position;
	}

	public String getModelId() {
		return _modelId;
	}


	public Identifier getIdentifier() {
		return _id;
	}
	public boolean isCurrAuthority() {
		return _currAuthority;
	}
	public void setCurrAuthority(boolean currAuthority) { 
		_currAuthority = currAuthority;
	}


	public boolean isSuggestedAuthority() {
		return _suggestedAuthority;
	}


	/**
	 * Calling this overwrites any user override with the new suggestion.
	 */
	public void setSuggestedAuthority(boolean suggestedAuthority) {
		_suggestedAuthority = suggestedAuthority;;
		_userSpecAuthority = suggestedAuthority; // default to what is suggested
	}


	public boolean isUserSpecAuthority() {
		return _userSpecAuthority;
	}


	public void setUserSpecAuthority(boolean userSpecAuthority) {
		this._userSpecAuthority = userSpecAuthority;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Each key field is compared by calling equals on the other entry's value, so those six
		// values must be non-null or a NullPointerException is thrown.
		if(obj instanceof AuthorityEntry) {
		   if(!((AuthorityEntry)obj).getIp().equals(_ip))
			   return false;
		   else if(!((AuthorityEntry)obj).getIdentifier().equals(_id))
			   return false;
		   else if(!((AuthorityEntry)obj).getControlStation().equals(_controlStation))
			   return false;
		   else if(!((AuthorityEntry)obj).getLineNumber().equals(_lineNumber))
			   return false;
		   else if(!((AuthorityEntry)obj).getFilename().equals(_filename))
			   return false;
		   else if(!((AuthorityEntry)obj).getModelId().equals(_modelId))
			   return false;
		   else
			   return true;
		}
		else
			return false;

	}

	@Override
	public int hashCode() {
		// Hashes the same six fields that equals compares, which keeps the two consistent.
		return Objects.hash(_ip, _id, _controlStation, _lineNumber, _filename, _modelId);
	}
}

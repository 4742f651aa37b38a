package com.drarator.boeing.interfaces.velocity;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.jms.JmsLink;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The object class for the Velocity Interface information. 
 * Holds the info related to the JMS link representing the Velocity interface. 
 */
public class VelocityInterfaceInfo
{
	// ////////////////////////////////////////////////////
	// DATA MEMBERS
	// ////////////////////////////////////////////////////
	
	/**The link used to communicate with the Velocity interface*/
	private JmsLink _link = null;
	
	/**The ID of the VAI*/
	private final int _id;
	
	/**True iff the space for this VAI is considered dirty and needs to be overwritten */
	protected boolean _dirty;
	
	/** Time when the VAI was last accessed */
	protected long _lastAccess;
	
	/**
	 * The list of outgoing messages for this VAI. They will be delivered once the link 
	 * is set.
	 */
	private final List<AuroraMessage> _messageQueue;
	
	// ////////////////////////////////////////////////////
	// CONSTRUCTOR
	// ////////////////////////////////////////////////////
	
	/**
	 * Creates an instance of the VelocityInterfaceInfo class.
	 * @param id the ID of the VAI
	 */
	public VelocityInterfaceInfo(int id)
	{
		// create the message queue
		_messageQueue = new ArrayList<AuroraMessage>();
	
		// save the ID
		_id = id;
		
		// consider this dirty
		_dirty = true;

		// save the current time as the last access time
		markAccess();
	}
	
	// ////////////////////////////////////////////////////
	// METHODS
	// ////////////////////////////////////////////////////

	/**
	 * Gets the ID of the object.
	 * @return the id
	 */
	public int getID()
	{
		// Return the ID
		return _id;
	}
	
	/**
	 * Sets the link for the client and sends any queued messages over it. 
	 * The link can only be set once.
	 * @param link the link to the Velocity interface
	 */
	public synchronized void setLink(JmsLink link)
	{
		// if we already have a link, it's an error
		if(_link != null)
			throw new UnsupportedOperationException("Cannot set the JMSLink more than once");
		
		// save the link
		_link = link;
	
		// send all the messages and remove them
		for(AuroraMessage message : _messageQueue)
			link.sendOutgoingMessage(message);
		
		// clear the old queue; we're done
		_messageQueue.clear();
	}
	
	/**
	 * Sends a message to the appropriate client.
	 * @param message the message to send
	 */
	public synchronized void sendMessage(AuroraMessage message)
	{
		// if the link is not ready yet
		if(_link == null)
			_messageQueue.add(message);
		
		// otherwise, send the message now
		else
			_link.sendOutgoingMessage(message);
	}

	/**
	 * Returns whether the object is marked dirty.
	 * @return whether the object is marked dirty
	 */
	public boolean isDirty()
	{
		// Not synchronized, unlike the link methods, so the dirty flag and access time are not
		// guarded by this object's lock.
		return _dirty;
	}

	/**
	 * Changes whether the object is marked as dirty
	 * @param dirty whether to mark the VAI dirty
	 */
	public void setDirty(boolean dirty)
	{
		// Every change is printed, including when the value is set to the same state it already
		// has.
		System.out.println("Set dirty to " + dirty);
		_dirty = dirty;
	}
	
	/** Marks the current time as the last time the velocity interface was used */
	public void markAccess() {
		// Wall-clock milliseconds, so the stored time moves if the system clock is changed.
		this.setLastAccess(System.currentTimeMillis());
	}
	
	/** @return the last access time */
	public long getLastAccess() {
		return this._lastAccess;	
	}
	
	/**
	 * Sets the last access time
	 * @param time the new access time
	 */
	public void setLastAccess(long time) {
		// The stored value is in epoch milliseconds; the log line only shows it rounded to the
		// minute.
		this._lastAccess = time;
		
		// Each access, including the one made by the constructor, prints a log line.
		System.out.println("Updating last access time for " 
				+ this._id + " to " 
				+ new ShaiCalendar(new Date(_lastAccess)).format("MM/dd/yyyy HH:mm"));
	}

}

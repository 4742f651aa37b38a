/*
 * Subscribes to "GuiProgressBar" messages and, while active, swallows each one unless it carries a
 * true "bypass eater" field.
 */
package com.drarator.aurora.util.progress;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Publisher;
import com.drarator.aurora.messaging.Subscriber;

public class ProgressEater implements Subscriber 
{
	public static final String BYPASS_EATER = "bypass eater";

	protected boolean _isActive = true;

	public ProgressEater(Publisher publisher) 
	{
		publisher.subscribe(this, "GuiProgressBar", 0);
	}
	
	public boolean isActive() 
	{
		return _isActive;
	}
	public void setActive(boolean isActive) 
	{
		this._isActive = isActive;
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) 
	{
		// Returns false only for messages it eats; an inactive eater returns true for all of them.
		if (_isActive && shouldEatMessage(msg))
		{
			return false;
		}
		return true;
	}
	
	protected boolean shouldEatMessage(AuroraMessage msg)
	{
		// A missing field counts as false, so the message is eaten.
		boolean bypassEater = msg.getBooleanField(BYPASS_EATER, false);
		return !(bypassEater);
	}
}

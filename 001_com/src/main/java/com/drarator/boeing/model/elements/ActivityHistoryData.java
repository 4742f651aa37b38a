/*
 * Holds one recorded change for an activity: its IP, starting and proposed CS values, verification
 * flag, origin, description and delete and revert flags. It is written and read by hand as an
 * Externalizable, so the two stream methods must keep exactly the same field order, including an
 * int marker written right after the IP.
 */
package com.drarator.boeing.model.elements;

import com.drarator.boeing.ui.integrations.cmad.tasks.ControlCodeRequest;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ActivityHistoryData implements Externalizable
{	
	/**
	 * Takes its value from ControlCodeRequest when this class is initialised. Because the field is
	 * static and not final, writeExternal writes whatever value it holds at the time of writing.
	 */
	public static int NEW_FILE_VS_SENTINEL = ControlCodeRequest.NEW_FILE_VS_SENTINEL;
	
	/**
	 * Externalizable needs this public no-argument constructor to create the instance before
	 * readExternal fills it.
	 */
	public ActivityHistoryData() {}
	
	public ActivityHistoryData(String ip,
								String initialCS,
								String potentialCS,
								boolean userVerified,
								ActivityCSHistory.ORIGIN origin)
	{
		// The shorter form defaults to an empty description, no deletion flag and revertable set
		// to true.
		this(ip, initialCS, potentialCS, userVerified, origin, "", false, true);
	}
	
	public ActivityHistoryData(String ip,
							   String initialCS,
							   String potentialCS,
							   boolean userVerified,
							   ActivityCSHistory.ORIGIN origin,
							   String description,
							   boolean toDelete,
							   boolean revertable)
	{
		this.ip = ip;
		this.initialCS = initialCS;
		this.potentialCS = potentialCS;
		this.userVerified = userVerified;
		this.conflictOrigin = origin;
		this.description = description;
		this.toDelete = toDelete;
		this.revertable = revertable;
	}
	
	private String ip;
	private String initialCS;
	private String potentialCS;
	private boolean userVerified;
	private ActivityCSHistory.ORIGIN conflictOrigin;
	private String description;
	private boolean toDelete;
	private boolean revertable;
	
	static final long serialVersionUID = 1230858309404009391L;

	public String getIp()
	{
		return ip;
	}
	public void setIp(String ip)
	{
		this.ip = ip;
	}
	public String getInitialCS()
	{
		return initialCS;
	}
	public void setInitialCS(String initialCS)
	{
		this.initialCS = initialCS;
	}
	public String getPotentialCS()
	{
		return potentialCS;
	}
	public void setPotentialCS(String potentialCS)
	{
		this.potentialCS = potentialCS;
	}
	public boolean isUserVerified()
	{
		return userVerified;
	}
	public void setUserVerified(boolean userVerified)
	{
		this.userVerified = userVerified;
	}
	public ActivityCSHistory.ORIGIN getConflictOrigin()
	{
		return conflictOrigin;
	}
	public void setConflictOrigin(ActivityCSHistory.ORIGIN conflictOrigin)
	{
		this.conflictOrigin = conflictOrigin;
	}
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * ActivityCSHistory reads this flag to pick out the VELOCITY entries it reports as deleted.
	 */
	public boolean getToDelete()
	{
		return toDelete;
	}
	
	public void setToDelete(boolean toDelete)
	{
		this.toDelete = toDelete;
	}
	
	public boolean isRevertable()
	{
		return revertable;
	}
	
	public void setRevertable(boolean revertable)
	{
		this.revertable = revertable;
	}

	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(ip);
		// An int is written between ip and initialCS, and readExternal reads it and drops it.
		// Removing it from only one of the two methods would shift every later field.
		out.writeInt(NEW_FILE_VS_SENTINEL);
		out.writeObject(initialCS);
		out.writeObject(potentialCS);
		out.writeBoolean(userVerified);
		out.writeObject(conflictOrigin);
		out.writeObject(description);
		out.writeBoolean(toDelete);
		out.writeBoolean(revertable);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		ip = (String)in.readObject();
		in.readInt();		//Throw this away, just keeping the stream clear!
		initialCS = (String)in.readObject();
		potentialCS = (String)in.readObject();
		userVerified = in.readBoolean();
		// ORIGIN is an enum, so it goes through readObject like the strings, and a null origin
		// comes back as null.
		conflictOrigin = (ActivityCSHistory.ORIGIN)in.readObject();
		description = (String)in.readObject();
		toDelete = in.readBoolean();
		revertable = in.readBoolean();
	}
}

/*
 * Holds a task-import request together with the user name and the name it is stored under; this is
 * the object the settings save and load dialogs work with. It serialises itself through
 * Externalizable, writing its three fields in a fixed order.
 */
package com.drarator.boeing.ui.integrations.cmad.tasks.persistence;

import com.drarator.aurora.database.HibernateRoot;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class PersistentTaskImportRequest extends HibernateRoot implements Externalizable
{

	public static final long serialVersionUID = 7202740563906735357L;
	
	private CmadTaskImportRequest _importDefinition;
	private String _userName;
	private String _name;
	
	/**
	 * Externalizable requires a public no-argument constructor, because it creates the object
	 * first and then calls readExternal.
	 */
	public PersistentTaskImportRequest()
	{
		
	}
	
	public PersistentTaskImportRequest(CmadTaskImportRequest importDefinition, String userName, String name)
	{
		_importDefinition = importDefinition;
		_userName = userName;
		_name = name;
	}
	
	public PersistentTaskImportRequest(PersistentTaskImportRequest origin)
	{
		// Only references are copied, so the original and the copy share one import definition.
		_importDefinition = origin._importDefinition;
		_userName = origin._userName;
		_name = origin._name;
	}

	public CmadTaskImportRequest getImportDefinition()
	{
		return _importDefinition;
	}

	public void setImportDefinition(CmadTaskImportRequest importDefinition) 
	{
		_importDefinition = importDefinition;
	}

	public String getUserName() 
	{
		return _userName;
	}

	public void setUserName(String userName)
	{
		_userName = userName;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String name) 
	{
		_name = name;
	}
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Reads must follow the order used in writeExternal: definition, then user name, then
		// name.
		_importDefinition = (CmadTaskImportRequest) in.readObject();
		_userName = (String) in.readObject();
		_name = (String) in.readObject();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeObject(_importDefinition);
		out.writeObject(_userName);
		out.writeObject(_name);
	}
	
}

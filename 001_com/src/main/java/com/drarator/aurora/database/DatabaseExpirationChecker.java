/*
 * Deletes models in the meta-server database whose expiration date has already passed. Every known
 * model is checked, and each expired one is handed to a deleter that takes a per-model lock and
 * then waits up to five minutes for the database to confirm the delete. The confirmation arrives
 * as a message to the deleter's outgoing-message hook. The deleter stores the result in shared
 * flags, and the thread waiting in performDeletion is woken through the object's monitor.
 */
package com.drarator.aurora.database;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.SingleVMLink;
import com.drarator.aurora.util.ShaiCalendar;

import java.util.List;

/**
 * This class is responsible for deleting models in the meta-server database that
 * have expired, based on their expiration date.
 *
 */
public class DatabaseExpirationChecker
{
	public static final String USERNAME = "metaserver expiration manager";
	/**
	 * Five minutes, expressed in milliseconds, since it is passed to wait.
	 */
	public static final long DELETION_TIMEOUT = 5 * 60 * 1000;
	
	public void removeExpiredDatabaseModels(DatabaseInterfaceImpl database)
	{
		try
		{
			// Nothing is checked against an invalid database.
			if (!database.isValidDb()) 
				return;
			
			ShaiCalendar now = new ShaiCalendar();
			List<ModelInfo> models = database.getKnownModels();
			LockingDatabaseModelDeleter deleter = new LockingDatabaseModelDeleter();
			
			for (ModelInfo model : models)
			{
				ShaiCalendar expirationDate = model.getExpirationDate();
				// Models with no expiration date never expire.
				if (expirationDate != null && expirationDate.before(now))
				{
					deleter.deleteModel(database, model, expirationDate);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * A SingleVMLink for locking a database model before deleting it
	 *
	 */
	protected class LockingDatabaseModelDeleter extends SingleVMLink
	{
		/**
		 * Written by sendOutgoingMessage and read by performDeletion, and always guarded by this
		 * object's monitor.
		 */
		boolean _success, _timedOut;
		long _modelId;
		
		public LockingDatabaseModelDeleter()
		{
			super(false, null);
		}
		
		
		protected void deleteModel(DatabaseInterfaceImpl database, ModelInfo model, ShaiCalendar expirationDate)
		{
			System.out.println("Starting to delete model " + model.getName() + " (expiration date " + expirationDate.format("MM/dd/yyyy HH:mm") + ")");
			// The lock key is the model id with an "ID-" prefix, so model 42 locks "ID-42".
			String lockKey = "ID-" + model.getModelId();
			// The lock is taken as the expiration-manager user, and the model is skipped if it
			// cannot be acquired.
			if (!database.acquireLock(USERNAME, lockKey, true))
			{
				System.out.println("Could not get lock to perform deletion");
				return;
			}
			
			performDeletion(database, model);
			
			if (_success)
				System.out.println("Done deleting model " + model.getName());
			else if (!_success && _timedOut)
				System.out.println("Failed to delete model " + model.getName());
		}
		
		
		protected void performDeletion(DatabaseInterfaceImpl database, ModelInfo model)
		{
			synchronized (this)
			{
				// Both flags are reset before each deletion, so the outcome of an earlier model
				// cannot carry over.
				_success = false;
				_timedOut = true;
				_modelId = model.getModelId();
				database.deleteModel(_modelId, USERNAME, new CommunicationLink.TargetedCommunicationHelper(this));
				// If the reply came back on this same thread during deleteModel, the reentrant
				// synchronized hook has already cleared _timedOut, so there is nothing to wait
				// for.
				if (_timedOut)
				{
					try
					{
						// Waiting releases the monitor, which lets sendOutgoingMessage record the
						// result and call notify.
						wait(DELETION_TIMEOUT);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					
					if (_timedOut)
					{
						System.out.println("Timed out deleting model");
					}
				}
			}
		}
		
		
		@Override
		public synchronized void sendOutgoingMessage(AuroraMessage msg)
		{
			Long id = (Long)msg.getField("id");
			// Replies for any other model id are ignored, so they cannot wake or settle the
			// current deletion.
			if (id != null && id == _modelId)
			{
				_timedOut = false;
				_success = (Boolean)msg.getField("successfulDelete");
				notify();
			}
		}
		
	}
	
}

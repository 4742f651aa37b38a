package com.drarator.aurora.database.settingsexport;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.database.DatabaseInterface;
import com.drarator.aurora.database.HibernateRoot;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@code SettingsDBInterface} defines interactions required with a particular 
 * database table. In particular, What needs to be done to list, load and 
 * delete entities stored in the table. Also, what needs to be done when a new entity 
 * needs to be saved. Configuration also includes the messages to send to the user.
 * 
 * Class expects 2 template values:
 * 
 * <ul>
 * <li>TargetT - type of Hibernate entity to store in the table</li>
 * <li>ContextT - when a new object needs to be saved, both the new object as well as 
 * a context object can be provided. This is the context object class type.</li>
 * </ul> 
 *
 */
public class SettingsDBInterface<TargetT extends HibernateRoot, ContextT> {

    /**
     * Callers get failures back through Refuse messages. Errors are also logged here.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(SettingsDBInterface.class);

    protected Dispatcher _dispatcher; 
    protected DatabaseInterface _dbInterface;
    
    protected final SettingsSaveLoadMessageDefinitions<TargetT, ContextT> _definitions;
    
    public SettingsDBInterface(DatabaseInterface dbi, SettingsSaveLoadMessageDefinitions<TargetT, ContextT> definitions) {
        _dispatcher = MessagingFacade.coreDispatcher();
        _dbInterface = dbi;
        _definitions = definitions;
        // Subscribing from the constructor means requests can arrive as soon as construction ends.
        // The definitions must be non-null by then, or this call fails.
        subscribe();
    }

    protected String getDBLockKey() {
        return _definitions.getDBLockKey();
    }
    
    protected void subscribe(){

        _dispatcher.subscribe( new Subscriber() {
                @Override
                public boolean receiveMsg( AuroraMessage msg) {
                    list();
                    return true;
                }}, "Request" + _definitions.getListMessage());

        _dispatcher.subscribe( new Subscriber() {
            @Override
            public boolean receiveMsg( AuroraMessage msg) {
                // The ID is cast straight from the message, so the field must hold a Long.
                load( ((Long)msg.getField("id")));
                return true;
            }}, "Request" + _definitions.getLoadMessage());

        _dispatcher.subscribe( new Subscriber() {
            @SuppressWarnings("unchecked")
            @Override
            public boolean receiveMsg( AuroraMessage msg) {
                // The username field is read but unused. Save stamps the current session user
                // instead.
                save( ((TargetT) msg.getField(_definitions.getFieldForMessage())),
                        ((String) msg.getField("username")),
                        ((Long) msg.getField("overwrite")));
                return true;
            }}, "Request" + _definitions.getSaveMessage());

        _dispatcher.subscribe( new Subscriber() {
            @Override
            public boolean receiveMsg( AuroraMessage msg) {
                delete( ((Long)msg.getField("id")));
                return true;
            }}, "Request" + _definitions.getRemoveMessage());             
    }
    
    private void list(){
        String query = getListQuery();
        list(query, _definitions.getListMessage());
    }
    
    protected String getListQuery() {
        // The default listing returns every row of the entity type. Subclasses narrow it by
        // overriding.
        return String.format("select name, userName, id from %s", _definitions.getClassType());
    }
    
    private void load(Long id){
        // The ID is formatted into the query text. With %d, a null ID prints as the string "null".
        String query = String.format("from %s where id = %d", _definitions.getClassType(), id);
        load(query, _definitions.getLoadMessage(), _definitions.getFieldForMessage());
    }
    
    @SuppressWarnings("unchecked")
    private void save(TargetT config, String userName, Long overwrite) {
        
        // The entity is copied first, so the user-name stamp and the persisted state do not touch
        // the caller's object.
        TargetT config2 = _definitions.copy(config);
        _definitions.setUserName(CoreFacade.getUsername(), config2);
        save(config2, overwrite, _definitions.getClassType(), _definitions.getSaveMessage());
    }
    
    private void delete(Long id) {
        delete(id, _definitions.getClassType(), _definitions.getRemoveMessage());
    }
    
    
    /**
     * Executes the query provided to the database and sends the result in a message 
     * to the UI. The message sent with the query name is appended with suffix.

     * @param query - query to execute against the database. Expected to return 3 
     * fields per row: name, user name and element ID. This information will 
     * be used to build a brief listing of files matching this query.
     * @param listMsgSuffix - suffix to add to query name to make it into a message 
     * the UI will be listening to.
     */
    protected void list(String query, String listMsgSuffix) {
        Exception ex = null;
        List<?> files = null;
        
        // This is a read-only session (false) that waits up to 20 for the lock. If no session is
        // obtained, a Refuse message is sent instead of throwing.
        Session session = _dbInterface.getDBSession(CoreFacade.getUsername(), getDBLockKey(), false, 
                20);
        if (session == null) {
            ex = new Exception ("Unable to obtain a database session. Likely because someone else has the lock.");
            LOGGER.error("Unexpected exception", ex);
        } else {
            Transaction trx = null;
            try { 
                trx = session.beginTransaction();
                files = session.createQuery( query).list();
                
            } catch ( Exception e) {
                ex = e;
                LOGGER.error("Unexpected exception", e);
            }   
            finally
            {
                try{
                    // The transaction is only read, so it is always rolled back instead of
                    // committed.
                    if (trx!=null) trx.rollback();
                } catch (HibernateException he) {
                    LOGGER.error("Error: Unable to rollback transaction.");
                }
                
                // The lock is released on every path once a session was obtained, including after
                // exceptions.
                _dbInterface.releaseLock(CoreFacade.getUsername(), getDBLockKey(), false);
            }
        }
        final AuroraMessage replyMsg;
        if (ex != null) {
            replyMsg = new AuroraMessage("Refuse" + listMsgSuffix);
            replyMsg.setField("exception", ex);
        } else {
            List<SettingsDBEntityInfo> infos = new ArrayList<SettingsDBEntityInfo>();
            if (files != null) {
                for (Object obj : files) {
                    // Each row must be a three-element array of name, user name and a Long ID,
                    // matching the list queries.
                    Object[] array = (Object[])obj;
                    SettingsDBEntityInfo info = new SettingsDBEntityInfo( (String)array[0], (String)array[1], (Long)array[2]);
                    infos.add( info);
                }
            }
            replyMsg = new AuroraMessage("Accept" + listMsgSuffix);
            replyMsg.setField("list", infos);
        }
        
        _dispatcher.acceptMsg(replyMsg);        
    }


    /**
     * Executes the query provided to the database and sends a copy of the single 
     * resulting entity in a message to the UI. The message name is the suffix 
     * prefixed with "Accept" or "Refuse".

     * @param query - query to execute against the database. Expected to return a 
     * single entity.
     * @param loadMsgSuffix - suffix to add to make it into a message the UI will be 
     * listening to.
     * @param field - message field that holds the loaded entity.
     */
    @SuppressWarnings("unchecked")
    protected void load(String query, String loadMsgSuffix, String field) {
        Exception ex = null;
        TargetT result = null;

        Session session = _dbInterface.getDBSession(CoreFacade.getUsername(), getDBLockKey(), false, 
                20);
        if (session == null) {
            ex = new Exception ("Unable to obtain a database session. Likely because someone else has the lock.");
            LOGGER.error("Unexpected exception", ex);
        } else {
            Transaction trx = null;
            try {                 
                trx = session.beginTransaction();
                // uniqueResult throws if the query matches more than one row. No match gives null,
                // which produces a Refuse with a null exception field.
                result = (TargetT) session.createQuery(query).uniqueResult();
            } catch (Exception e) {
                ex = e;
                LOGGER.error("Unexpected exception", e);
            } finally
            {
                try{
                    if (trx!=null) trx.rollback();
                } catch (HibernateException he) {
                    LOGGER.error("Error: Unable to rollback transaction.");
                }
                _dbInterface.releaseLock(CoreFacade.getUsername(), getDBLockKey(), false);
            }
            
            if (result != null) {
                // The copy is made after the lock is released, so the entity sent to the UI is
                // detached from the closed session.
                result = _definitions.copy(result);
            }
        }
        
        final AuroraMessage replyMsg;
        if ((result != null) && (ex == null)) {
            replyMsg = new AuroraMessage("Accept" + loadMsgSuffix);
            replyMsg.setField(field,result);
        } else {
            replyMsg = new AuroraMessage("Refuse" + loadMsgSuffix);
            replyMsg.setField("exception", ex);
        }

        _dispatcher.acceptMsg(replyMsg);        
    }

    /**
     * Save an object into a database table. Can optionally delete an existing object 
     * from the same table as part of this operation. A final message is sent back 
     * to the UI, notifying it of the success or failure of the operation. The suffix 
     * is appended to this message.
     * 
     * @param obj instance of a HibernateRoot subclass to write to the table.
     * @param overwrite if non-null, entity with this ID will be deleted from the 
     * table before inserting the object provided.
     * @param tableName name of the table that holds these objects.
     * @param saveMsgSuffix the suffix appended to the message sent to the UI if the 
     * save operation was successful.
     */
    protected void save(HibernateRoot obj, Long overwrite, String tableName, String saveMsgSuffix)  {
        Exception ex = null;

        // Writes use a session with the write flag set to true. The lock must be released with the
        // same flag.
        Session session = _dbInterface.getDBSession(CoreFacade.getUsername(), getDBLockKey(), true, 
                20);
        if (session == null) {
            ex = new Exception ("Unable to obtain a database session. Likely because someone else has the lock.");
            LOGGER.error("Unexpected exception", ex);
        } else {
            Transaction trx = null;
            try {                 
                trx = session.beginTransaction();
                if(overwrite != null) {
                    // The delete and the insert share one transaction, so a failed save also keeps
                    // the old entity.
                    Object target = session.createQuery( "from "+tableName+" where id = "+overwrite).uniqueResult();
                    // If no entity has that ID, target is null and the delete throws, so the whole
                    // save is refused.
                    session.delete(target);
                }
                session.save(obj);

                trx.commit();

            } catch (Exception e) {
                ex = e;
                LOGGER.error("Unexpected exception", e);
                try{
                    // Rollback happens only on failure. A failed rollback is logged and does not
                    // replace the original exception.
                    if (trx!=null) trx.rollback();
                } catch (HibernateException he) {
                    LOGGER.error("Error: Unable to rollback transaction.");
                }
            }   
            finally
            {
                _dbInterface.releaseLock(CoreFacade.getUsername(), getDBLockKey(), true);
            }
        }

        final AuroraMessage replyMsg;
        if (ex != null) {
            replyMsg = new AuroraMessage("Refuse" + saveMsgSuffix);
            replyMsg.setField("exception", ex);
        } else {
            replyMsg = new AuroraMessage("Accept"+saveMsgSuffix);
            // The ID is read after commit, so it is the one generated by the save.
            replyMsg.setField("id", obj.getId());
        }

        _dispatcher.acceptMsg(replyMsg);        
    }
    
    protected void delete(Long id, String fromTable, String msgSuffix) {
        Exception ex = null;
        Session session = _dbInterface.getDBSession(CoreFacade.getUsername(), getDBLockKey(), true, 
                20);
        if (session == null) {
            ex = new Exception ("Unable to obtain a database session. Likely because someone else has the lock.");
            LOGGER.error("Unexpected exception", ex);
        } else {
            Transaction trx = null;
            try {                 
                trx = session.beginTransaction();
                // A missing ID makes obj null, and the delete then throws, which produces a Refuse
                // message.
                Object obj = session.createQuery( "from "+fromTable+" where id = "+id).uniqueResult();
                session.delete(obj);

                trx.commit();

            } catch (Exception e) {
                ex = e;
                LOGGER.error("Unexpected exception", e);
                try{
                    if (trx!=null) trx.rollback();
                } catch (HibernateException he) {
                    LOGGER.error("Error: Unable to rollback transaction.");
                }
            }   
            finally
            {
                _dbInterface.releaseLock(CoreFacade.getUsername(), getDBLockKey(), true);
            }
        }

        final AuroraMessage replyMsg;
        if (ex != null) {
            replyMsg = new AuroraMessage("Refuse" + msgSuffix);
            replyMsg.setField("exception", ex);
        } else {
            replyMsg = new AuroraMessage("Accept" + msgSuffix);
        }

        _dispatcher.acceptMsg(replyMsg);        
        
    }
    
}

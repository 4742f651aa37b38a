package com.drarator.aurora.networking.metaserver.database;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A " DatabaseLockNode " is one node in the tree of database locks.
 * 
 * Each node has a part name (" _partName "), returned by " getName() ", and a
 * readable version of it (" _displayName ").
 * 
 * The main functions of " DatabaseLockNode " are to:
 * 	-link a node to its parent and its children
 *  -handle a writing lock
 *  -handle multiple reading locks
 */
public class DatabaseLockNode implements Serializable
{
    private static final long serialVersionUID = 7303147549198211793L;


    /*
     ****************************************
     * Variables
     ****************************************
     */

    protected String _partName;
    protected String _displayName;
    
    protected String _writingUser;
    protected Set<String> _readingUsers;
    
    protected DatabaseLockNode _parent;
    protected Set<DatabaseLockNode> _children;

    
    /*
     ****************************************
     * Initialization
     ****************************************
     */

    public DatabaseLockNode() { }

    public DatabaseLockNode(String partName,
                            String displayName,
                            DatabaseLockNode parent)
    {
        _partName = partName;
        _parent = parent;
        _displayName = displayName;
        
        // LinkedHashSet keeps readers in the order they were added, which is the order
        // getLocksString prints them.
        _readingUsers = new LinkedHashSet<String>();
        // A HashSet of children relies on equals/hashCode on part name, so two children with the
        // same part name cannot both be added.
        _children = new HashSet<DatabaseLockNode>();
    }


    /*
     ****************************************
     * Public Methods
     ****************************************
     */

    protected void setWriter(String writer)
    {
        // Overwrites any existing writer without checking; callers must check availability first.
        _writingUser = writer;
    }
    
    //set the lock to null if it equals the specified username
    protected boolean removeWriter(String writer)
    {
        // A null writer returns true without clearing the current writer.
        if(writer == null)
        {
            //ought to have null anyway so no error
            return true;
        }
        else if(writer.equals(_writingUser))
        {
            _writingUser = null;
            return true;
        }
        //user didn't have authority to remove lock
        return false;
    }
    
    public String getWriter()
    {
        return _writingUser;
    }
    
    public Set<String> getReaders()
    {
        return _readingUsers;
    }
    
    protected void addReader(String reader)
    {
        _readingUsers.add(reader);
    }
    
    protected boolean removeReader(String reader)
    {
        return _readingUsers.remove(reader);
    }
    
    protected void addChild(DatabaseLockNode child)
    {
        _children.add(child);
    }
    
    public DatabaseLockNode getParent()
    {
        return _parent;
    }
    
    public Set<DatabaseLockNode> getChildren()
    {
        return _children;
    }
    
    /**
     * Returns the part name of this node.
     */
    public String getName()
    {
        return _partName;
    }
    
    //returns the readable version of the part name
    public String getDisplayName()
    {
        return _displayName;
    }
    
    @Override
    //compares based on part name
    public boolean equals(Object o)
    {
        boolean ret = false;
        if(o instanceof DatabaseLockNode)
        {
            String otherPartName = ((DatabaseLockNode)o).getName();
            if(_partName == null)
            {
                ret = (otherPartName == null) ? true : false;
            }
            else
            {
                ret = _partName.equals(otherPartName);
            }
        }

        return ret;
    }
    
    @Override
    //just the part name
    public String toString()
    {
        return _partName;
    }
    
    
    /**
     * Returns a readable description of this node: its name, its 
     * parent's and children's names and its locks.
     */
    public String getLongDescription()
    {
        String ret = "";
        
        String parentName;
        if(_parent == null)
        {
            parentName = "null";
        }
        else
        {
            parentName = _parent.getName();
        }
        
        ret = "LockNode " + _partName + "\nParent = " + parentName +
                "\nChildren = " + getChildrenString() + "\n" + getLocksString();
        
        return ret;
    }
    
    /**
     * Provides a user-readable string of the users currently holding locks on 
     * this node.
     */
    public String getLocksString()
    {
        String ret = "";
        String writeString;
        
        if(_writingUser == null)
        {
            writeString = "No user writing";
        }
        else
        {
            writeString = "Writing user: " + _writingUser;
        }
        
        String readString;
        if(_readingUsers == null || _readingUsers.isEmpty())
        {
            readString =  "No users reading";
        }
        else
        {
            //gets rid of the '[' and ']' around the toString of a 
            //collection.
            String baseString = _readingUsers.toString();
            // With readers a and b this gives "Reading users: a, b".
            readString =  "Reading users: " + baseString.substring(1, baseString.length() - 1);
        }
        
        ret = writeString + "\n" + readString + "\n";
        return ret;
    }
    
    //comma-separated names of the children
    protected String getChildrenString()
    {
        StringBuilder sb = new StringBuilder();
        
        boolean first = true;
        for(DatabaseLockNode child : _children)
        {
            if(first)
            {
                first = false;
            }
            else
            {
                sb.append(", ");
            }
            sb.append(child.getName());
        }
        
        return sb.toString();
    }
    
    /**
     * Kept consistent with equals: a null part name hashes to 0, otherwise the part name's hash is
     * used.
     */
    @Override
    public int hashCode()
    {
        if(_partName == null)
        {
            return 0;
        }
        return _partName.hashCode();
    }
    
    
    /*
     **************************************************************************
     * Lock Methods: tests on and involving the locks
     **************************************************************************
     */
    
    public boolean lockAvailable(String username, boolean writeAccess)
    {
        // Any request needs no other writer, and writing also needs no other reader. For example,
        // user u, who is the only reader, may still take the write lock.
        boolean ret = noOneElseWriting(username);
        
        if(writeAccess)
        {
            ret = ret && noOneElseReading(username);
        }
        
        return ret;
    }
    
    protected boolean noOneElseWriting(String username)
    {
        if(_writingUser != null && !(_writingUser.equals(username)))
        {
            return false;
        }
        return true;
    }
    
    protected boolean noOneElseReading(String username)
    {
        // Only a reader set that is empty, or that holds just the given user, counts as "no one
        // else".
        if(!_readingUsers.isEmpty() 
                && !(_readingUsers.size() == 1 && _readingUsers.contains(username)))
        {
            //other people are reading
            return false;
        }
        return true;
    }
    
    public boolean hasLocks()
    {
        if(_writingUser != null || _readingUsers != null && !_readingUsers.isEmpty())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Recurses through the whole subtree and stops at the first node that holds a lock.
     */
    public boolean selfOrDescendentHasLocks()
    {
        if(hasLocks())
        {
            return true;
        }
        else
        {
            //recursively go down the child nodes
            for(DatabaseLockNode child : _children)
            {
                if(child.selfOrDescendentHasLocks())
                {
                    return true;
                }
            }
        }
        return false;
    }
}

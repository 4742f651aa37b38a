/*
 * Keeps a named hierarchy of reader/writer locks, loaded once at construction from a config
 * resource, and grants, checks and releases those locks per user. A lock on a node is granted only
 * when every ancestor and every node in its subtree allows it for that user, as judged by
 * DatabaseLockNode.lockAvailable. A key missing from the tree but shaped "prefix-suffix", where
 * the prefix is an abstract entry, is created on first acquire as a child of that entry's parent.
 * Each node addition and state change is published on the dispatcher as a message carrying the
 * node, and a dump helper replays the whole tree on request.
 */
package com.drarator.aurora.networking.metaserver.database;

import com.drarator.aurora.database.DatabaseHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.communication.MetaServerMessagingHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DatabaseLockTree {
    public static final String NODE_ADDED_MSG = "dbLockGuiNodeAdded";  // message sent when a node is added to the tree
    public static final String NODE_STATE_CHANGED_MSG = "dbLockGuiNodeStateChanged";  // message sent when a node changes state

    /**
     * Set only when addNode receives a null parent name. The config loader rejects a second
     * parentless line, and lazily created nodes always get a parent, so this is assigned at most
     * once.
     */
    protected DatabaseLockNode _root;
    protected Map<String, DatabaseLockNode> _nodeMap;  // holds all the DatabaseLockNodes present in the tree, keyed by name
    /**
     * Abstract entries have no DatabaseLockNode of their own. They exist only here, as name to
     * parent name, so that keys like "ID-17" can be attached under that parent later.
     */
    protected Map<String, String> _abstractParentMap;  // holds the names of the parents of all abstract nodes on the tree, keyed by name
    protected DatabaseHandler _dbHandler;
    protected Dispatcher _dispatcher;



    public DatabaseLockTree(DatabaseHandler handler, Dispatcher dispatcher, MetaServer ms) {
        this("lockHierarchy.txt", handler, dispatcher, ms);
    }


    /**
     * The config name is resolved relative to this class with getResource. An IOException while
     * reading it ends the process with status -1, so a constructed tree always holds the full
     * configured hierarchy.
     */
    public DatabaseLockTree(String configFile, DatabaseHandler handler, Dispatcher dispatcher, MetaServer ms) {
        _nodeMap = new HashMap<String, DatabaseLockNode>();
        _abstractParentMap = new HashMap<String, String>();
        _dbHandler = handler;
        _dispatcher = dispatcher;

        // load config file
        try {
            loadTreeConfig(configFile);
        } catch (IOException e) {
            e.printStackTrace();
            System.exit(-1);
        }

        // With a null MetaServer no dump helper is registered, and the tree can still be used on
        // its own.
        if (ms != null)
            ms.addDataDumpHelper(new DatabaseLockDataDumpHelper());
    }


    /**
     * Availability is checked first, and a node for an unknown key is created only after that
     * check succeeds. For example, if "ID" is abstract with parent "Schedules", then acquiring
     * "ID-42" checks "Schedules" and its ancestors, adds node "ID-42" under "Schedules", sets the
     * writer or adds a reader, and then publishes the state change.
     */
    public synchronized boolean acquireLock(String username, String lockKey, boolean writeAccess) {
        if (lockAvailable(username, lockKey, writeAccess)) {
            DatabaseLockNode node = _nodeMap.get(lockKey);
            if (node == null) {
                // look for appropriate abstract parent
                StringTokenizer tokens = new StringTokenizer(lockKey, "-");
                int numTokens = tokens.countTokens();
                if (numTokens == 2) {
                    String parentName = _abstractParentMap.get(tokens.nextToken());
                    if (parentName == null) {
                        System.err.println("ERROR: Requesting database lock for unknown key: " + lockKey);
                    } else {
                        addNode(lockKey, parentName, false);
                        node = _nodeMap.get(lockKey);
                    }
                } else {
                    System.err.println("ERROR: Requesting database lock for unknown key: " + lockKey);
                }
                

            }
            if (node != null) {
                if (writeAccess) {
                    node.setWriter(username);
                } else {
                    node.addReader(username);
                }
                nodeStateChanged(node);
            }
            return true;
        } else
            return false;
    }



    /**
     * Returns false for an unknown key, or when the node reports that this user held no such lock.
     * A state message is sent only when the return value is true.
     */
    public synchronized boolean releaseLock(String username, String lockKey, boolean writeAccess) {
        boolean ret = true;
        DatabaseLockNode node = _nodeMap.get(lockKey);
        if (node == null) {
            System.err.println("ERROR: Attempting to release lock on unknown key: " + lockKey);
            ret = false;
        } else {
            if (writeAccess)
                ret = node.removeWriter(username);
            else
                ret = node.removeReader(username);
        }
        // ret is false whenever node is null, so nodeStateChanged is never called with null here.
        if (ret)  // only send state change if lock was really removed
            nodeStateChanged(node);
        return ret;
    }


    /**
     * Both removals are evaluated at every node, not short-circuited, so a user holding both a
     * read and a write lock on one node loses both. Returns true if anything was released
     * anywhere.
     */
    public synchronized boolean releaseAllLocks(String username) {
        boolean lockReleased = false;
        for (DatabaseLockNode node : _nodeMap.values()) {
            boolean releasedReader = node.removeReader(username);
            boolean releasedWriter = node.removeWriter(username);
            boolean releasedAtThisNode = (releasedReader || releasedWriter);
            lockReleased = lockReleased || releasedAtThisNode;
            if (releasedAtThisNode)  // only send state change if lock was really removed on this node
                nodeStateChanged(node);
        }

        return lockReleased;
    }


    /**
     * A key that is not yet in the tree would become a childless node, so only its prospective
     * parent chain is checked. A known node is checked from its parent up to the root, and then
     * across itself and every descendant.
     */
    public synchronized boolean lockAvailable(String username, String lockKey, boolean writeAccess) {
        boolean ret = false;
        DatabaseLockNode node = _nodeMap.get(lockKey);
        if (node == null) {
            // look for appropriate abstract parent
            StringTokenizer tokens = new StringTokenizer(lockKey, "-");
            int numTokens = tokens.countTokens();
            if (numTokens == 2) {
                String parentName = _abstractParentMap.get(tokens.nextToken());
                if (parentName == null) {
                    System.err.println("ERROR: Checking database lock availability for unknown key: " + lockKey);
                } else {
                    // The abstract parent name came from the config, where addNode already
                    // required that parent to exist, so this lookup finds a node.
                    ret = checkParentAvailability(username, writeAccess, _nodeMap.get(parentName));
                }
            } else {
                System.err.println("ERROR: Checking database lock availability for unknown key: " + lockKey);
            }
            
        } else {
            ret = checkParentAvailability(username, writeAccess, node.getParent()) &&
                    checkSelfAndChildrenAvailability(username, writeAccess, node);
        }
        return ret;
    }


    /**
     * Depth-first check of the node and its subtree. A null child set marks a leaf.
     */
    protected boolean checkSelfAndChildrenAvailability(String username, boolean writeAccess, DatabaseLockNode node) {
        boolean ret = node.lockAvailable(username, writeAccess);

        Set<DatabaseLockNode> children = node.getChildren();
        if (children == null)
            return ret;
        for (DatabaseLockNode child : children) {
            // Because of the short-circuit in &&, once any node refuses, the remaining children
            // are not visited at all.
            ret = ret && checkSelfAndChildrenAvailability(username, writeAccess, child);
        }
        return ret;
    }



    /**
     * Walks up the parent chain. Reaching null above the root means every ancestor allowed the
     * lock.
     */
    protected boolean checkParentAvailability(String username, boolean writeAccess, DatabaseLockNode node) {
        if (node == null)
            return true;
        else {
            if (node.lockAvailable(username, writeAccess)) {
                return checkParentAvailability(username, writeAccess, node.getParent());
            } else
                return false;
        }

    }


    /**
     * Each non-comment line holds tokens separated by spaces, commas or colons, in the form
     * [abstract] name [parent], and any further tokens are ignored. A parent must appear on an
     * earlier line, because addNode exits when the parent is missing. Example: "abstract ID:
     * Schedules" records ID under Schedules without creating a node.
     */
    protected void loadTreeConfig(String configFile) throws IOException {
        URL url = getClass().getResource(configFile);
        BufferedReader reader = new BufferedReader(new InputStreamReader(url.openConnection().getInputStream()));

        boolean rootRead = false;
        // parse the config file
        for (List<String> line = nextLine(reader); line != null; line = nextLine(reader)) {   //process each line of input
            // first check whether abstract or not
            int index = 0;
            int size = line.size();
            boolean abstractNode = false;
            // nextLine never returns an empty list, so index 0 always exists.
            if (line.get(index).equals("abstract")) {
                abstractNode = true;
                index++;
            }

            // A line consisting only of "abstract" has no name and is skipped.
            if (size > index) {
                // must have at least the name of this node, which should come next
                String newNode = line.get(index);

                // figure out what we should do with this node
                String parent = null;
                // The pre-increment moves index to the parent slot. A parentless line marks the
                // root. A second parentless line exits, and a parentless abstract line exits
                // inside addNode.
                if (size > ++index)
                    parent = line.get(index);
                else if (rootRead) {
                     System.err.println("ERROR: More than one root specified in the database lock hierarchy.");
                     System.exit(-1);
                } else
                    rootRead = true;

                addNode(newNode, parent, abstractNode);                  
            }

        }

    }


    /**
     * Add specified node to the tree with specified node as parent
     * @param newNodeName name of node to add
     * @param parentName name of parent (we expect it to already be in map)
     */
    protected void addNode(String newNodeName, String parentName, boolean abstractNode) {
        boolean makingRoot = false;
        // find parent node (null if none)
        DatabaseLockNode parent;
        if (parentName == null) {
            parent = null;
            makingRoot = true;
        } else {
            parent = _nodeMap.get(parentName);
            if (parent == null) {
                System.err.println("ERROR: Attempting to add DatabaseLockNode " + newNodeName + " to non-existent parent " + parentName);
                System.exit(-1);
            }                
        }

        // Abstract entries create no node and send no message; they only extend the
        // abstract-parent map.
        if (abstractNode) {
            if (makingRoot) {
                System.err.println("ERROR: Attempting to create an abstract root DatabaseLockNode in DatabaseLockTree");
                System.exit(-1);
            } else {
                // add new abstract node to map
                _abstractParentMap.put(newNodeName, parentName);
            }
        } else {
            // add normal (non-abstract) node to tree structure
            DatabaseLockNode node = new DatabaseLockNode(newNodeName, getDisplayName(newNodeName), parent);
            // add node to the appropriate place in the map
            if (makingRoot)
                _root = node;
            else
                parent.addChild(node);

            // add node to map keyed by name
            _nodeMap.put(newNodeName, node);

            // Published only after the node is linked to its parent and stored in the map.
            nodeAdded(node);
        }


    }



    /**
     * Keys of the form "ID-<number>" are shown as the name the database handler returns for that
     * id. For example, "ID-17" calls getNameForId(17). "ID-x" fails to parse and falls back to
     * "ID-x", as does an id with no name. Every other key, or any key when there is no handler, is
     * shown unchanged.
     */
    private String getDisplayName(String newNodeName) {
        if(_dbHandler==null) {
            return newNodeName;
        }
        String[] tokens = newNodeName.split("-");
        String scheduleName;
        if(tokens.length==2 && tokens[0].equals("ID")) {
            try {
                long id = Long.parseLong(tokens[1]);
                scheduleName = _dbHandler.getNameForId(id);
                if(scheduleName==null) {
                    System.out.println("Error getting schedule name for " + newNodeName
                            + ".  The database handler couldn't find a name for that ID");
                    scheduleName = newNodeName;
                }
            } catch (NumberFormatException nfe) {
                System.out.println("Error extracting ID # from " + newNodeName + ".  NumberFormatException.");
                scheduleName = newNodeName;
            }
        } else {
            scheduleName = newNodeName;
        }
        return scheduleName;
    }


    /**
     * Returns the tokens of the next line that has any, skipping lines whose trimmed text starts
     * with "#" and lines made only of separators. Returns null at end of input, and a read error
     * ends the process.
     */
    private List<String> nextLine(BufferedReader reader) {
        List<String> ret = null;
        try {
           boolean needValidLine = true;
           while (needValidLine) {
               String line = reader.readLine();
               if (line == null)
                   break;

               if (!line.trim().startsWith("#")) {
                   StringTokenizer tokens = new StringTokenizer(line, " ,:");
                   if (tokens.hasMoreTokens()) {
                       ret = new ArrayList<String>(tokens.countTokens());
                       while (tokens.hasMoreTokens())
                           ret.add(tokens.nextToken());
                       needValidLine = false;
                   }
               }
           }
        } catch (IOException e) {
            System.err.println(e);
            System.exit(-1);
        }
        return ret;
    }


    public String toString() {
        StringBuilder sb = new StringBuilder("DatabaseLock Tree:\n");

        // Iterates a HashMap, so the node order in the output is unspecified.
        for (DatabaseLockNode node : _nodeMap.values()) {
            sb.append(node.getLongDescription());
            sb.append("\n");
        }

        return sb.toString();
    }


    public DatabaseLockNode getRoot() {
        return _root;
    }


    protected void nodeAdded(DatabaseLockNode node) {
        sendNodeMsg(node, NODE_ADDED_MSG);
    }

    protected void nodeStateChanged(DatabaseLockNode node) {
        sendNodeMsg(node, NODE_STATE_CHANGED_MSG);
    }

    /**
     * With no dispatcher this is a no-op, which lets the tree run without any listeners. The
     * message data holds the node object itself under the key "node".
     */
    protected void sendNodeMsg(DatabaseLockNode node, String msgType) {
        if (_dispatcher == null)
            return;

        Map<String, Object> data = new HashMap<String, Object>();
        data.put("node", node);
        _dispatcher.acceptMsg(new AuroraMessage(msgType, data));
        
    }

    


    /**
     * DataDumpHelper that sends a node-added message for every node in the tree,
     * plus a state-changed message for each node holding locks.
     */
    protected class DatabaseLockDataDumpHelper extends MetaServerMessagingHelper.DataDumpHelper {

        @Override
        public void sendDataDump(Dispatcher dispatcher) {
            // Messages go out through nodeAdded and nodeStateChanged, that is, through the tree's
            // own dispatcher.
            sendDataDump(_root);  // root of the tree
        }

        /**
         * Recursively visit the node and all its descendants and send the associated msgs.
         */
        protected void sendDataDump(DatabaseLockNode node) {
            // Pre-order traversal: a node's added message always goes out before those of its
            // children, and the state message follows only when the node holds locks.
            nodeAdded(node);
            if (node.hasLocks()) {
                nodeStateChanged(node);
            }
            Set<DatabaseLockNode> children = node.getChildren();
            if (children == null)
                return;
            for (DatabaseLockNode child : children) {
                sendDataDump(child);
            }
        }
    }

}

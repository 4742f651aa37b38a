/*
 * Represents a message type as a path of names whose first entry is used as the type's name. The
 * path comes from a static RelationCompiler shared by all instances, which is filled from a URL or
 * one relation at a time. Type checks scan the path, and only the path is serialized.
 */
package com.drarator.aurora.messaging;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuroraMessageType implements Externalizable {
    
    public static final long serialVersionUID = 1138768219L;
    
    public static final String ROOT_MESSAGE = "Message";
    /**
     * Static, so the two registration methods and every instance's lookup use this one object.
     */
    protected static final RelationCompiler PATH_SET = new RelationCompiler();
    protected List<String> _path;

    /**
     * Leaves _path null; Externalizable needs this public no-arg constructor and fills the path
     * afterwards through readExternal.
     */
    public AuroraMessageType() {

    }

    public static void loadMessageTypes(URL msgTypeURL) throws IOException {
        PATH_SET.loadPathURL(msgTypeURL);
    }
    
    /**
     * Registers one relation as a two-element list, with the new type at index 0 and its parent at
     * index 1.
     */
    static public void addMessageType(String messageType, String parentType, Map<String, Object> data) {
        if(messageType == null || parentType == null) {
            throw new RuntimeMessagingException("Message type CANNOT be null");
        }
        List<String> line = new ArrayList<String>(2);
        line.add(0, messageType);
        line.add(1, parentType);
        PATH_SET.addNewPath(line, data);
    }

    static MsgAuditor getAuditor() {
        return PATH_SET.getAuditor();
    }
    
    public AuroraMessageType(String msgClassName) {
        setPath(PATH_SET.extractType(msgClassName));
    }
    
    protected void setPath(List<String> path) {
        _path = path;
    }
    
    public String getName() {
        return _path.get(0);
    }
    
    public List<String> getPath() {
        return _path;
    }
    
    /**
     * Same scan as isOfType, but the argument sits on the right of equals, so a null msgType gives
     * false instead of throwing.
     */
    public boolean hasType(String msgType) {
        for(String type : _path)
            if(type.equals(msgType))
                return true;
        return false;
    }
    
    /**
     * Example: the path [A, B, Message] prints A:--:B:--:Message followed by a newline.
     */
    public void printPath() {
        for (int i = 0; i < _path.size(); i++) {
            String level = _path.get(i);
            System.out.print(level);
            if (i != _path.size() - 1) {
                System.out.print(":--:");
            }
        }
        System.out.println();
    }
    
    public String toString() {
        return getName();
    }

    @SuppressWarnings("unchecked")
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        _path = (List<String>)in.readObject();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_path);
    }
    
    /**
     * A null messageType throws NullPointerException as soon as the path is non-empty.
     */
    public boolean isOfType(String messageType) {
        for(String type : _path) {
            if( messageType.equals(type)) {
                return true;
            }
        }
        return false;
    }
}

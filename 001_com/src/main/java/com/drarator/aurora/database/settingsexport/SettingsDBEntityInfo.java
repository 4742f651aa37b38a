/*
 * Holds one listed settings entry: a name, an owner's user name, and either a database id or a
 * file. Only the name, user name and id are serialized.
 */
package com.drarator.aurora.database.settingsexport;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class SettingsDBEntityInfo implements Externalizable {
    private static final long serialVersionUID = 8007473008926298891L;
    
    private String _name;
    private String _userName;
    private Long _id;
    /**
     * The file is transient and writeExternal does not write it, so a deserialized entry always
     * has a null file.
     */
    private transient File _file;
    
    public SettingsDBEntityInfo() {
        
    }
    
    public SettingsDBEntityInfo(String name, String userName, Long id) {
        _name = name;
        _userName = userName;
        _id = id;
        
        _file = null;
    }
    
    public SettingsDBEntityInfo(String name, String userName, File file) {
        _name = name;
        _userName = userName;
        // An entry backed by a file gets an id of -1 instead of a database row id.
        _id = -1L; 
        
        _file = file;
    }
    
    public Long getId() {
        return _id;
    }
    
    public String getName() {
        return _name;
    }
    
    public String getUserName() {
        return _userName;
    }
    
    public File getFile() {
        return _file;
    }

    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        
        out.writeObject(_name);
        out.writeObject(_userName);
        out.writeObject(_id);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        
        // Reads must follow the order writeExternal writes in: name, then user name, then id.
        _name = (String)in.readObject();
        _userName = (String)in.readObject();
        _id = (Long)in.readObject();
    }
}

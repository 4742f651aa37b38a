/*
 * Holds the host, port, database name, credentials and a delete-contents flag entered in the
 * connection dialog. It is written with Externalizable, so writeExternal and readExternal must
 * keep the same field order. getUrl builds a thin JDBC url from the raw fields.
 */
package com.drarator.boeing.ui.integrations.dbimport;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GenDbConnectionSettingsInput implements Externalizable
{
    /**
     * Externalizable uses the public no-arg constructor and then readExternal, so this constant
     * does not set the field order.
     */
    private static final long serialVersionUID = 1L;

    protected String _host;

    protected String _port;

    protected String _dbName;

    protected String _username;

    protected String _password;

    /**
     * Defaults to true, and stays true when serialized data ends before the flag.
     */
    protected boolean _deleteContents = true;

    public GenDbConnectionSettingsInput()
    {
        // default for serialization
    }

    protected GenDbConnectionSettingsInput(String host, String port, String dbName, String username, String password)
    {
        _host = host;
        _port = port;
        _dbName = dbName;
        _username = username;
        _password = password;
    }

    public boolean isDeleteContents() {
        return _deleteContents;
    }

    public void setDeleteContents(boolean deleteContents) {
        _deleteContents = deleteContents;
    }

    public String getHost()
    {
        return _host;
    }

    public void setHost(String host)
    {
        _host = host;
    }

    public String getPort()
    {
        return _port;
    }

    public void setPort(String port)
    {
        _port = port;
    }

    public String getDbName()
    {
        return _dbName;
    }

    public void setDbName(String dbName)
    {
        _dbName = dbName;
    }

    public String getUsername()
    {
        // username is returned in upper case
        if (_username != null) {
            // Only the getter upper-cases: "admin" is stored as entered and returned as "ADMIN",
            // while getUrl and writeExternal use the stored value.
            return _username.toUpperCase();
        }

        return _username;
    }

    public void setUsername(String username)
    {
        _username = username;
    }

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    public String getUrl()
    {
        // With host h, port 1521, dbName DB, user u and password p, this gives
        // "jdbc:oracle:thin:u/p@h:1521:DB"; a null field is concatenated as the text "null".
        String url = "jdbc:oracle:thin:" + _username + "/" + _password + "@" + _host + ":" + _port + ":" + _dbName;
        return url;
    }


    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_host);
        out.writeObject(_port);
        out.writeObject(_dbName);
        out.writeObject(_username);
        out.writeObject(_password);
        // The boolean is written last, so data that has only the five strings can still be read by
        // readExternal.
        out.writeBoolean(_deleteContents);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        _host = (String) in.readObject();
        _port = (String) in.readObject();
        _dbName = (String) in.readObject();
        _username = (String) in.readObject();
        _password = (String) in.readObject();

        /* the flag may be missing from older data */
        try {
            // If the data ends after the password, readBoolean throws, and the catch keeps the
            // current value of _deleteContents.
            _deleteContents = in.readBoolean();
        }
        catch (Exception e) {
            // keep the default
        }
    }
}

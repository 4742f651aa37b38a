/*
 * Holds the MS SQL connection settings: the inherited host, port, database name, username and
 * password, plus an instance name and an integrated-security flag. writeExternal and readExternal
 * store and restore all seven values by hand, so the two methods must keep the same field order.
 */
package com.drarator.boeing.ui.integrations.mssqlimport;

import com.drarator.boeing.ui.integrations.dbimport.GenDbConnectionSettingsInput;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ConnectionSettingsInput extends GenDbConnectionSettingsInput {


    // Version 1
    private static final long serialVersionUID = 1L;
    /**
     * Package-private so ConnectionSettingsInputView and WorkflowManager code in this package can
     * read it directly as well as through the getter.
     */
    String _sqlServerInstanceName;
    boolean _useIntegratedSecurity;

    
    /**
     * Public no-argument constructor that leaves every field unset; readExternal fills them in
     * afterwards.
     */
    public ConnectionSettingsInput() {
    }

    
    ConnectionSettingsInput(String host, String sqlServerInstanceName, String port,
                            String dbName, boolean useIntegratedSecurity,
                            String username, String password) {
        super(host, port, dbName, username, password);
        _sqlServerInstanceName = sqlServerInstanceName;
        _useIntegratedSecurity = useIntegratedSecurity;
    }

    
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // The write order (host, instance name, port, database, username, password, then the
        // boolean) is the stream format, and readExternal reads in exactly this order.
        out.writeObject(_host);
        out.writeObject(_sqlServerInstanceName);
        out.writeObject(_port);
        out.writeObject(_dbName);
        out.writeObject(_username);
        out.writeObject(_password);
        out.writeBoolean(_useIntegratedSecurity);
    }

    
    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Must mirror writeExternal step for step; swapping two reads would put, for example, the
        // port into the instance-name field without any error.
        _host = (String) in.readObject();
        _sqlServerInstanceName = (String) in.readObject();
        _port = (String) in.readObject();
        _dbName = (String) in.readObject();
        _username = (String) in.readObject();
        _password = (String) in.readObject();
        _useIntegratedSecurity = in.readBoolean();
    }


    public String getSqlServerInstanceName() {
        return _sqlServerInstanceName;
    }

    
    public void setSqlServerInstanceName(String sqlServerInstanceName) {
        _sqlServerInstanceName = sqlServerInstanceName;
    }


    public boolean isUseIntegratedSecurity() {
        return _useIntegratedSecurity;
    }

    
    public void setUseIntegratedSecurity(boolean useIntegratedSecurity) {
        _useIntegratedSecurity = useIntegratedSecurity;
    }
}

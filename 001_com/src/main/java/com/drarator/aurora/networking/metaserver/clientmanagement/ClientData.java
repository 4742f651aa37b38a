/*
 * Serializable record of a connected client's identity: client name, username, detailed name, role
 * id and role record, server name, and an auto-run flag. All accessors are synchronized on the
 * instance except the auto-run pair. equals and hashCode depend only on client name and username,
 * so role or server changes do not alter identity. toString builds a one-line summary for logs.
 */
package com.drarator.aurora.networking.metaserver.clientmanagement;

import com.google.common.base.Objects;
import com.drarator.aurora.networking.userprofile.UserListRecord;

import java.io.Serializable;

public class ClientData implements Serializable {
    private static final long serialVersionUID = -1326118050469515459L;
    private String _clientName;
    private String _userName;
    private String _detailedUserName;
    private String _roleId;
    private UserListRecord _roleInfo;
    private String _serverName;

    /**
     * Unlike the other fields, this flag is read and written without synchronization.
     */
    private boolean _isAutoRun = false;

    public synchronized String getClientName() {
        return _clientName;
    }

    public synchronized void setClientName(String name) {
        _clientName = name;
    }

    public boolean isAutoRun() {
        return _isAutoRun;
    }

    public void setAutoRun(boolean autoRun) {
        _isAutoRun = autoRun;
    }

    public synchronized String getUserName() {
        return _userName;
    }

    public synchronized void setUserName(String userName) {
        _userName = userName;
    }

    public synchronized String getDetailedUserName() {
        return _detailedUserName;
    }

    public synchronized void setDetailedUserName(String userName) {
        _detailedUserName = userName;
    }

    public synchronized String getRichUserName() {
        // For example, detailed name "Ops Lead" and username "u1" give "Ops Lead - u1". A null or
        // empty detailed name gives just "u1".
        if(this._detailedUserName == null || "".equals(this._detailedUserName)) {
            return this.getUserName();
        }
        return this._detailedUserName + " - " + this._userName;
    }

    public synchronized String getRoleId() {
        return _roleId;
    }

    public synchronized void setRoleId(String roleName) { _roleId = roleName; }

    public synchronized UserListRecord getRole() {
        return _roleInfo;
    }

    public synchronized void setRole(UserListRecord role) {
        _roleInfo = role;
    }

    public synchronized String getServerName() {
        return _serverName;
    }

    public synchronized void setServerName(String name) { _serverName = name; }

    @Override
    public int hashCode() {
        // Sums the two hashes, with null counting as 0, matching the two fields that equals
        // compares.
        int code = _clientName == null? 0 : _clientName.hashCode();
        code = code + (_userName == null? 0 : _userName.hashCode());
        return code;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null.
        if(!(obj instanceof ClientData)) return false;

        ClientData c2 = (ClientData)obj;

        if(!Objects.equal(this._clientName, c2._clientName)) return false;
        if(!Objects.equal(this._userName, c2._userName)) return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Client ");
        str.append(this._userName);
        // The role id is shown only when it differs from the username. For example, user "u1" with
        // role "r9" gives "Client u1/r9 ".
        if(!Objects.equal(this._userName, this._roleId)) {
            str.append("/" + this._roleId + " ");
        } else {
            str.append(" ");
        }
        if(this._roleInfo != null) {
            str.append("\"" + this._roleInfo.getDisplayName() + "\"");
        }
        str.append(" (");
        // Drops the "jms/topic.metaServerToClients_" prefix so only the client-specific suffix is
        // printed.
        String prettyUniqueClient = _clientName.replace("jms/topic.metaServerToClients_", "");
        str.append(prettyUniqueClient);
        str.append(") ");
        // Without a role record, "no role" is printed. Otherwise the program name and approval
        // authority are printed.
        if(this._roleInfo == null) {
            str.append("no role");
        } else {
            str.append(this._roleInfo.getProgramName());
            str.append(" ");
            str.append(this._roleInfo.getApprovalAuth());
        }
        return str.toString();
    }
}

package com.drarator.aurora.networking.userprofile;

import com.google.common.base.Objects;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Class containing information related to a user's authority within the application.
 *
 */
public class UserAuthority implements Externalizable
{
	private static final long serialVersionUID = -8729487464462336579L;

	/**
     * Enum representing all approval authority levels available in the application.
     */
    public static enum ApprovalAuthority {

        /**
         * The order of the constants matters: authorityIsAtLeast compares by ordinal, so NONE <
         * EDIT < FULL.
         */
        NONE, EDIT, FULL;

        @Override
        public String toString() {
            switch (this) {
                case FULL:
                    return "Full approval authority";

                case NONE:
                    return "No approval authority";

                case EDIT:
                    return "Edit-only approval authority";

                default:
                    return "Full approval authority";
            }
        }
    }

    /**
     * Enum representing all database access levels available in the application.
     */
    public static enum DbAccessAuthority {
        /**
         * Ordered from least to most access; authorityIsAtLeast relies on this order.
         */
        NONE, LOAD_ONLY, SAVE_OR_LOAD;
        @Override
        public String toString() {
            switch (this) {
                case SAVE_OR_LOAD:
                    return "Full database access";

                case NONE:
                    return "No database access";

                case LOAD_ONLY:
                    return "Load-only database access";

                default:
                    return "Full database access";
            }
        }
    }

    /**
     * Enum representing all user levels available in the application.
     */
    public enum UserLevel {
        /**
         * Ordered from lowest to highest level; reordering changes the results of
         * authorityIsAtLeast.
         */
        AURORA_VIEWER, READ_ONLY, REGULAR_USER, POWER_USER;
        @Override
        public String toString() {
            switch (this) {
                case AURORA_VIEWER:
                    return "Aurora Viewer user";

                case READ_ONLY:
                    return "Read-only user";

                case REGULAR_USER:
                    return "Regular user";

                // POWER_USER and any constant added later fall into this branch.
                default:
                    return "Power user";
            }
        }
    }

    // The user's role.
    private UserLevel _role;

    // The user's approval authorities.
    private ApprovalAuthority _approvalAuthority;

    // The user's database access authorities.
    private DbAccessAuthority _dbAccessAuthority;

    /**
     * Creates a barebones <code>UserAuthority</code> object.
     */
    public UserAuthority() {
        // The defaults are the lowest authorities except for role, which starts at READ_ONLY,
        // above AURORA_VIEWER.
        _role     = UserLevel.READ_ONLY;
        _approvalAuthority = ApprovalAuthority.NONE;
        _dbAccessAuthority = DbAccessAuthority.NONE;
    }

    /**
     * Creates a <code>UserAuthority</code> object that has a copy of the values from a given <code>UserAuthority</code> object.
     * @param basis from which the new <code>UserAuthority</code> will be copied.
     */
    public UserAuthority(UserAuthority basis) {
        _role = basis._role;
        _approvalAuthority = basis._approvalAuthority;
        _dbAccessAuthority = basis._dbAccessAuthority;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {

        // Check parameter type.
        if (!(obj instanceof UserAuthority)) {
            return false;
        }

        final UserAuthority other = (UserAuthority)obj;


        // Compare user levels.
        if (!Objects.equal(this._role, other._role)) {
            return false;
        }

        // Compare approval authorities.
        if (!Objects.equal(this._approvalAuthority, other._approvalAuthority)) {
            return false;
        }

        // Compare db access authorities.
        if (!Objects.equal(this._dbAccessAuthority, other._dbAccessAuthority)) {
            return false;
        }

        return true;
    }

    /**
     * Gets role.
     * @return Role of the user.
     */
    public UserLevel getRole() {
        return _role;
    }

    /**
     * Sets role.
     * @param role Role of the user.
     */
    public void setRole(UserLevel role) {
        _role = role;
    }

    /**
     * Gets approval authority.
     * @return Approval authority of the user.
     */
    public ApprovalAuthority getApprovalAuthority() {
        return _approvalAuthority;
    }

    /**
     * Sets approval authority.
     * @param approvalAuthority Approval authority of the user.
     */
    public void setApprovalAuthority(ApprovalAuthority approvalAuthority) {
        _approvalAuthority = approvalAuthority;
    }

    /**
     * Gets database access authority.
     * @return Database access authority of the user.
     */
    public DbAccessAuthority getDbAccessAuthority() {
        return _dbAccessAuthority;
    }

    /**
     * Sets database access authority.
     * @param dbAccessAuthority Database access authority of the user.
     */
    public void setDbAccessAuthority(DbAccessAuthority dbAccessAuthority) {
        _dbAccessAuthority = dbAccessAuthority;
    }

    /**
     * Performs a to check to see if this authorities are atleast those of a given object
     * @param o -  Model to be crosschecked
     * @return <code>true</code> if this model's authorities are atleast those of the given object.
     */
    public boolean authorityIsAtLeast(UserAuthority o) {
        // A null argument counts as no requirement, so the result is true. Null fields on either
        // side throw from compareTo.
        if (o == null) return true;

        // Each dimension is checked on its own; all three must be at least equal for the result to
        // be true.
        final int roleComparison              = this._role.compareTo(o.getRole());
        final int approvalAuthorityComparison = this._approvalAuthority.compareTo(o.getApprovalAuthority());
        final int dbAccessAuthorityComparison = this._dbAccessAuthority.compareTo(o.getDbAccessAuthority());

        if (roleComparison >= 0 &&
            approvalAuthorityComparison >= 0 &&
            dbAccessAuthorityComparison >= 0) {
            return true;
        }
        return false;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		_role = (UserLevel)in.readObject();
		_approvalAuthority = (ApprovalAuthority)in.readObject();
		_dbAccessAuthority = (DbAccessAuthority)in.readObject();		
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(_role);
		out.writeObject(_approvalAuthority);
		out.writeObject(_dbAccessAuthority);		
	}
	
	/**
	 * A null role throws here; the other fields print as "null".
	 */
	@Override
	public String toString() {
		return _role.toString() + ", " +
		_dbAccessAuthority + ", " +
		_approvalAuthority;		
	}
}

package com.drarator.boeing.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;

/**
 * Special handling for AURORA status changes
 *
 */
public class StatusChangeLogic extends FileInfoChangeLogic
{

    /**
     * Overridden to prevent approving files when the user is not of FULL
     * approval authority.
     */
    @Override
    public LogicCheckResult isChangeValid(String oldStatus, String newStatus)
    {
        // An unchanged status is always accepted, including "approved" for users without FULL
        // authority.
        if (Objects.equal(oldStatus, newStatus))
            return getSuccessResult();

        // Only a FULL approval authority may move a file to "approved"; all other changes go to
        // the base rules.
        if ("approved".equals(newStatus))
        {
            if (!RoleManager.getInstance()
                    .isOfAuthority(UserAuthority.ApprovalAuthority.FULL))
                return new LogicCheckResult(false,
                        "You do not have permission to approve files. "
                                + "\nPlease contact a full approval authority.");
            return getSuccessResult();
        }

        return super.isChangeValid(oldStatus, newStatus);
    }
}

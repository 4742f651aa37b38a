package com.drarator.boeing.ui.logic;

/**
 * Handling for AURORA file type changes
 *
 */
public class TypeChangeLogic extends FileInfoChangeLogic
{

    /**
     * Overridden to use the FileInfoChangeLogic checks unchanged.
     */
    @Override
    public LogicCheckResult isChangeValid(String oldType, String newType)
    {
        // Type changes follow the base FileInfoChangeLogic rules with no extra checks.
        return super.isChangeValid(oldType, newType);
    }
}

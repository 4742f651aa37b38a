/*
 * Shared string constants naming the update and clear conflict messages, in Aur and Domain
 * variants, and two field keys for conflict type and conflict list.
 */
package com.drarator.aurora.ui.view.conflicts;

public interface ConflictMessageConstants {
	public static final String AUR_UPDATE_CONFLICTS_MSG = "AurUpdateConflicts";
	public static final String AUR_CLEAR_CONFLICTS_MSG = "AurClearConflicts";
	public static final String DOMAIN_UPDATE_CONFLICTS_MSG = "DomainUpdateConflicts";
	public static final String DOMAIN_CLEAR_CONFLICTS_MSG = "DomainClearConflicts";

	public static final String CONFLICT_TYPE_FIELD = "conflictType";
	public static final String CONFLICT_LIST_FIELD = "totalConflicts";
}

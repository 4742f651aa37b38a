/*
 * Callback that UserListModel invokes after each record list change or explicit notification.
 */
package com.drarator.aurora.networking.userprofile;

public interface UserListModelListener {
	public void userListModelChanged();
}

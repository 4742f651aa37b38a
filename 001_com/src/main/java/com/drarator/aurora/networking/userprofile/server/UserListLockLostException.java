package com.drarator.aurora.networking.userprofile.server;

/** Exception thrown on the server when it receives a client message and we discover the client no longer has the lock */
public class UserListLockLostException extends Exception {
	private static final long serialVersionUID = -7610191087952349501L;

	/**
	 * UserListAccessManager sends this in a reply's exception field rather than throwing it.
	 */
	public UserListLockLostException() {
		super();
	}
}

package com.drarator.aurora.database.hibernate;

/**
 * An object that may hold values loaded by Hibernate (lazy proxies, session-bound collections)
 * and can replace them with plain ones, so that it can be used after its session is gone.
 */
public interface Dehibernatable {

	/**
	 * Replaces any Hibernate-managed values held by this object with plain copies.
	 */
	public void dehibernate();
}

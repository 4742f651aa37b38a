package com.drarator.aurora.messaging;

/**
 * Intervention consulted by MessageQueryHelper upon reaching a timeout
 */
public interface MessageTimeoutIntervention {

	/**
	 * Returns how long we should keep waiting before really declaring a
	 * timeout. A result of zero or less means we bail immediately.
	 * 
	 * @param timeout
	 *            amount of time we allow before we should bail
	 * @param waitedSoFar
	 *            the amount of time we've waited
	 * @return for how long you want us to wait before we really bail
	 */
	public long howLongToContinueWaiting(long timeout, long waitedSoFar);
}

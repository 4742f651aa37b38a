package com.drarator.aurora.messaging;

/**
 * Process-wide switch read as a plain static, with no synchronization.
 */
public class MessageCopyPolicy {

	/**
	 * If true, we won't bother copying messages so long as their fields are
	 * immutable.
	 * 
	 * This flag is "false" by default, meaning we do try to copy all messages.
	 */
	public static boolean SKIP_AUTO_COPY_IF_MSG_MEM_INDEP = false;
}

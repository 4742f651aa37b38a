/*
 * Command-line tool that prompts for URI, control station and line number, sends
 * unblockAutoRelevelMsg and reports whether a matching reply came.
 */
package com.drarator.boeing.interfaces.velocity.utilities;

public class UnblockAutoUpdateUtility extends CsLnManipUtility {

	public UnblockAutoUpdateUtility() {
		super("UnblockUpdateUtility", "unblockAutoRelevelMsg", "replyUnblockAutoRelevelMsg", "unblocked auto updates");
	}

	public static void main(String[] args) throws Exception {

		UnblockAutoUpdateUtility utility = new UnblockAutoUpdateUtility();
		utility.runUtilityWithUserInput();
	}
}

/*
 * Command-line tool that prompts for URI, control station and line number, sends
 * blockAutoRelevelMsg and reports whether a matching reply came.
 */
package com.drarator.boeing.interfaces.velocity.utilities;

public class BlockAutoUpdateUtility extends CsLnManipUtility {

	public BlockAutoUpdateUtility() {
		super("BlockUpdateUtility", "blockAutoRelevelMsg", "replyBlockAutoRelevelMsg", "blocked auto updates");
	}
	
    public static void main(String[] args) throws Exception {
    	
    	BlockAutoUpdateUtility utility = new BlockAutoUpdateUtility();
    	utility.runUtilityWithUserInput();
    }
}

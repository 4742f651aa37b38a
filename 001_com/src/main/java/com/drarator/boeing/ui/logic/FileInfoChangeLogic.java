/*
 * Lets a subclass veto an edit to a file info value by overriding isChangeValid; this base version
 * accepts every change with one shared success result.
 */
package com.drarator.boeing.ui.logic;

/**
 * allows custom vetoability checks on validity of edit to file info elements
 *
 */
public class FileInfoChangeLogic
{
	public LogicCheckResult isChangeValid(String oldVal, String newVal)
	{
		return getSuccessResult();
	}
	
	protected LogicCheckResult getSuccessResult()
	{
		return _success;
	}
	
	/**
	 * An inner, non-static class, so each result is tied to an enclosing FileInfoChangeLogic
	 * instance.
	 */
	public class LogicCheckResult
	{
		public LogicCheckResult(boolean passedCheck, String message)
		{
			_passedCheck = passedCheck;
			_message = message;
		}
		
		public boolean checkPassed() {return _passedCheck;}
		public String getMessage() {return _message;}
		
		boolean _passedCheck;
		String _message;
	}
	
	/**
	 * One shared instance is returned for every success and is never rebuilt.
	 */
	LogicCheckResult _success = new LogicCheckResult(true, "success");

}

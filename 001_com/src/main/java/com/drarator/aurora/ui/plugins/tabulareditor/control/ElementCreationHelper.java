package com.drarator.aurora.ui.plugins.tabulareditor.control;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;

import javax.swing.JPanel;

/**
 * Defaults for creation helpers: every check passes, one message per element, and no notification
 * messages.
 */
public abstract class ElementCreationHelper implements I_ElementCreationHelper
{
	public static final String START_LARGE_CREATE = "StartLargeCreateMsg";
	public static final String COMPLETE_LARGE_CREATE = "CompleteLargeCreateMsg";
	
	protected final String _elType;
	protected final TabularEditor _tabularEditor;
	
	/**
	 * Creates a new ElementCreationHelper for the given internal element type.
	 * @param elType The internal element type (not a configuration name)
	 * @param tabularEditor
	 */
	public ElementCreationHelper(String elType, TabularEditor tabularEditor)
	{
		_elType = elType;
		_tabularEditor = tabularEditor;
	}
	
	// INHERITED
	public String[] checkCanCreate()
	{
		return null;
	}
	
	// INHERITED
	public String getSingularFormOfElType()
	{
		return GuiFacade.getTerminologyManager().getTranslatedTypeName(_elType);
	}
	
	// INHERITED
	public String getPluralFormOfElType()
	{
		return GuiFacade.getTerminologyManager().getTranslatedTypeName(_elType, true);
	}
	
	// INHERITED
	public void adjustOptionsPanel(JPanel optionsPanel)
	{
		// NO OP
	}
	
	// INHERITED
	public String validateInput(int numInput)
	{
		return null;
	}
	
	// INHERITED
	public void prepareToBuildMessages()
	{
		// NO OP
	}

	// INHERITED
	public boolean sendsSingleBuildMessage()
	{
		return false;
	}

	// INHERITED	
	public AuroraMessage buildMessage()
	{	
		return buildMessage(1);
	}
	
	// INHERITED
	public AuroraMessage buildMessage(int num)
	{
		return null;
	}
	
	// INHERITED
	public AuroraMessage buildStartNotificationMsg(int numToCreate)
	{
		return null;
	}
	
	// INHERITED
	public AuroraMessage buildCompleteNotificationMsg(int numToCreate)
	{
		return null;
	}
}

/*
 * Base for prompts that keep one named string attribute in the current file's model attributes.
 * Construction subscribes the instance to its query message. On each query it shows an option
 * dialog preselected with the stored value or the default, writes the pick into the attribute
 * list, and sends a result message, or a cancel message when the dialog is dismissed. Subclasses
 * supply the messages, attribute name, default, options and dialog texts.
 */
package com.drarator.boeing.ui.integrations.velocity.replace;

import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public abstract class VelocityIntegrationAttributeSetter implements Subscriber {
	 

	
	public VelocityIntegrationAttributeSetter () {
 
		// getQueryMessage runs here before any subclass constructor body, so overrides must not
		// depend on instance fields. The shown subclasses return static constants.
		subscribe();
 
	}
 

	
	protected abstract String getQueryMessage () ;
 

	
	protected abstract String getResultMessage () ;
 

 

	
	private void subscribe () {
 
		GuiMessageHandler dispatcher = GuiFacade.getDispatcher();
 
		dispatcher.subscribeToMessage(getQueryMessage(), this);
 
	}
 

	
	public static final String RESULT_PARAM = "result";
 

	
	public static final String CANCELED_PARAM = "canceled";
 

	
	@Override
	
	public boolean receiveMsg (AuroraMessage msg) {
 
		// Any selection, including an unchanged one, is written and reported. Only a dismissed
		// dialog counts as a cancel.
		String result = queryUserForAttributeSetting();
 
		// A cancel is always reported as "DomainReplyMergeFromDB" with canceled set, whichever
		// subclass received the query, and the method returns true just as on the result path.
		if (result == null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put( CANCELED_PARAM, Boolean.TRUE);
			
GuiFacade.getDispatcher().sendMessage(new AuroraMessage("DomainReplyMergeFromDB", params));
 
		}
 
		else
 
		{

			Map<String, Object> params = new HashMap<String, Object>();
 
			params.put( RESULT_PARAM, result);
 
			GuiFacade.getDispatcher().sendMessage(new AuroraMessage(getResultMessage(), params));
 
		}
 
		return true;
 
	}
 

	
	protected String queryUserForAttributeSetting () {
 
		String currMapping = getAttributeValue(getTargetAttribute());
 
		// currMapping, read through the overridable getAttributeValue, is the option initially
		// selected in the dialog.
		String selectedMapping = (String) JOptionPane.showInputDialog(null,
 
				getQueryText(), getQueryTitle(),
 
				JOptionPane.QUESTION_MESSAGE, null, getOptions(), currMapping );
 
		if (selectedMapping == null) {
 
			return null;
 
		}
 
		System.out.println("setting mapping to " + selectedMapping);
 
		FileInfo fileInfo = GuiFacade.getGuiDataModel().getFileInfo();
 
		List<Pair<String, String>> attributes = fileInfo.getModelAttributes();
 
		// The pick is written before it is returned, so receiveMsg reports a value that is already
		// in the attributes list.
		setValue(attributes, selectedMapping);
 
		return selectedMapping;
 
	}
 

	
	protected String getAttributeValue (String target) {
 
		FileInfo fileInfo = GuiFacade.getGuiDataModel().getFileInfo();
 
		String currMapping = getAttributeValue(fileInfo, target);
 
		// A missing attribute falls back to the subclass default, so the dialog always has a
		// preselection.
		if (currMapping == null) {
 
			currMapping = getDefaultValue();
 
		}
 
		return currMapping;
 
	}
 

	
	public static String getAttributeValue (FileInfo fileInfo, String target) {
 
		List<Pair<String, String>> attributes = fileInfo.getModelAttributes();
 
		String currMapping = getCurrValue(attributes, target);
 
		return currMapping;
 
	}
 

	
	/**
	 * Returns null both when the attribute is absent and when its pair holds a null value.
	 */
	public static String getCurrValue (List<Pair<String, String>> attributes,
 
			String target) {
 
		Pair<String, String> attribute = getAttribute(attributes, target);
 
		if (attribute == null) {
 
			return null;
 
		}
 
		return attribute.getSecond();
 
	}
 

	
	/**
	 * Replaces the value of the first pair named by getTargetAttribute, or appends a new pair when
	 * none exists, so repeated sets through this method add at most one pair.
	 */
	protected void setValue (List<Pair<String, String>> attributes,
 
			String selection) {
 
		if (attributes == null) {
 
			System.out.println("Could not set value " + selection
 
					+ "; attributes are null");
 
			return;
 
		}
 
		Pair<String, String> attribute = getAttribute(attributes, getTargetAttribute());
 
		if (attribute == null) {
 
			attributes.add(new Pair<String, String>(getTargetAttribute(), selection));
 
		}
 
		else
 
		{
 
			attribute.setSecond(selection);
 
		}
 
	}
 

	
	/**
	 * Linear scan that returns the first pair whose name equals target. Null pairs and null names
	 * are skipped, and a null list or no match gives null.
	 */
	public static Pair<String, String> getAttribute (List<Pair<String, String>> attributes, String target) {
 
		if (attributes == null) {
 
			return null;
 
		}
 
		for (Pair<String, String> attribute : attributes) {
 
			if (attribute == null || attribute.getFirst() == null) {
 
				continue;
 
			}
 
			if (attribute.getFirst().equals(target)) {
 
				return attribute;
 
			}
 
		}
 
		return null;
 
	}
 

	
	protected abstract String getTargetAttribute () ;
 

	
	protected abstract String getDefaultValue () ;
 

	
	protected abstract String getQueryTitle () ;
 

	
	protected abstract String getQueryText () ;
 

	
	protected abstract String[] getOptions () ;
 
	
}

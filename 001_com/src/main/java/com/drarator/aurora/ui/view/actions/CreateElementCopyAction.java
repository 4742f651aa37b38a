/*
 * Builds menu actions that ask for a copy of one model element by sending a dispatcher message.
 * Static tables map each supported element type to a message type and to a display name. The
 * constructor reads the display name for the label, and actionPerformed reads the message type and
 * sends the parameters filled in by configureParameters. The static initializer asks GuiFacade for
 * its terminology manager when the class loads, so that manager must be available before this
 * class is first used.
 */
package com.drarator.aurora.ui.view.actions;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.terminology.TerminologyManager;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;

public class CreateElementCopyAction extends AbstractAction {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Lists the types handled here and through addSupportedType; each type also needs an entry in
	 * both maps below.
	 */
	public static List<String> SUPPORTED_ELEMENT_TYPES = Lists.newArrayList(
			"flow", "activity", "resource", "resource_set");

	private static final Map<String, String> MESSAGE_TYPE_MAP = Maps.newHashMap();
	private static final Map<String, String> ELEMENT_TYPE_TRANSLATIONS = Maps.newHashMap();
	
	static {
		MESSAGE_TYPE_MAP.put("flow", "GuiCopyFlow");
		MESSAGE_TYPE_MAP.put("activity", "GuiCopyActivity");
		MESSAGE_TYPE_MAP.put("resource", "GuiCopyResource");
		MESSAGE_TYPE_MAP.put("resource_set", "GuiCopyResourceSet");
		
		// The display names are looked up once, at class load, so later terminology changes do not
		// reach these labels.
		TerminologyManager termMgr = GuiFacade.getTerminologyManager();
		for (String elementType : SUPPORTED_ELEMENT_TYPES) {
			String translation = termMgr.getTranslatedTypeName(elementType, false);
			ELEMENT_TYPE_TRANSLATIONS.put(elementType, translation);
		}
	}
	
	private Identifier _elementId;
	private String _elementType;
	private boolean _isInstance;
	private Identifier _altParent;
	

	public CreateElementCopyAction(Identifier elementId, String elementType, boolean isInstance) {
		this(elementId, elementType, isInstance, null);
	}
	
	public CreateElementCopyAction(Identifier elementId, String elementType, boolean isInstance, Identifier altParent) {
		// The label is fixed at construction, so a type added through addSupportedType must be
		// registered before actions for it are built.
		super("Copy " + ELEMENT_TYPE_TRANSLATIONS.get(elementType));
		_elementId = elementId;
		_elementType = elementType;
		_isInstance = isInstance;
		_altParent = altParent;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Map<String, Object> data = new HashMap<>();
		configureParameters(data);
		// For a type with no mapping this lookup gives null as the message type.
		String messageType = MESSAGE_TYPE_MAP.get(_elementType);
		GuiFacade.getDispatcher().sendMessage(new AuroraMessage(messageType, data));
	}
	
	/**
	 * Subclasses can override this to add or change fields; alt_parent is put even when it is
	 * null.
	 */
	protected void configureParameters(Map<String, Object> data) {
		data.put("orig", _elementId);
		data.put("isInstance", _isInstance);
		data.put("alt_parent", _altParent);
	}
	
	public static boolean isSupportedElementType(String elementType) {
		return SUPPORTED_ELEMENT_TYPES.contains(elementType);
	}
	
	/**
	 * Registers a new type in the list and in both maps in one call, keeping the three tables in
	 * step.
	 */
	public static void addSupportedType(String type, String displayType, String message) {
		SUPPORTED_ELEMENT_TYPES.add(type);
		MESSAGE_TYPE_MAP.put(type, message);
		ELEMENT_TYPE_TRANSLATIONS.put(type, displayType);
	}
}

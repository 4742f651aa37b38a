/*
 * Removes user-attribute columns whose attribute no longer exists. The constructor subscribes to
 * "GlobalValueChanged" messages; when a message's prop field is "user attributes by type", every
 * element type in the current user-attribute directory is walked for both its instance and
 * non-instance configurations. In each configuration, column definitions are dropped when their
 * UserAttributePropertyHandler names an attribute missing from that type's names. _columnMap,
 * _elTypeConfig and _userAttributeNames hold the state of the current pass and are set in that
 * order before removeColumns(boolean) reads them. end unsubscribes.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.drarator.aurora.database.hibernate.HibernateListWrapper;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.elements.properties.UserAttributesByType;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ElementTypeConfiguration;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.UserAttributePropertyHandler;
import com.drarator.aurora.util.UserAttributesCoordinator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class UserAttributeColumnRemover implements Subscriber {

	/**
	 * Both values of isInstance, so each type's instance and non-instance configurations are both
	 * checked.
	 */
	private static final List<Boolean> IS_INSTANCE_OPTIONS = Arrays.asList(true, false);

	private TabularEditor _tabularEditor;
	private Map<String, HibernateListWrapper<ColumnDefinition>> _columnMap;
	private ElementTypeConfiguration _elTypeConfig;
	private Set<String> _userAttributeNames;

	public UserAttributeColumnRemover(TabularEditor tabularEditor) {
		_tabularEditor = tabularEditor;
		GuiFacade.getDispatcher().subscribeToMessage("GlobalValueChanged", this);
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		if ("user attributes by type".equals(msg.getField("prop"))) {
			_columnMap = _tabularEditor.getColumnMap();
			getAttributeInfoByType().forEach(this::removeColumns);
		}
		// Returns true for every message, whether handled or not.
		return true;
	}

	public void end() {
		GuiFacade.getDispatcher().unsubscribeToMessage(this, "GlobalValueChanged");
	}

	private Map<String, UserAttributesByType.UserAttributeDirectory> getAttributeInfoByType() {
		return UserAttributesCoordinator.INSTANCE.getUserAttributesByType().getAttributeInfoByType();
	}

	private void removeColumns(String elType, UserAttributesByType.UserAttributeDirectory userAttrDir) {
		_elTypeConfig = _tabularEditor.getTypeConfiguration(elType);
		_userAttributeNames = userAttrDir.getAttributeNames();
		IS_INSTANCE_OPTIONS.forEach(this::removeColumns);
	}

	private void removeColumns(boolean isInstance) {
		String configName = _elTypeConfig.getConfigurationName(isInstance);
		List<ColumnDefinition> columnDefs = _columnMap.get(configName);
		// Removal changes the list held in the editor's column map itself.
		List<ColumnDefinition> colDefsToRemove = columnDefs.stream().filter(this::shouldRemove)
				.collect(Collectors.toList());
		if (!colDefsToRemove.isEmpty()) {
			columnDefs.removeAll(colDefsToRemove);
			// Configurations that are not on screen are only edited, with no table rebuild.
			if (shouldUpdateTableStructure(isInstance, colDefsToRemove)) {
				_tabularEditor.getPrimaryTableModel().updateTableStructure();
			}
		}
	}

	/**
	 * Columns not backed by a user attribute are always kept.
	 */
	private boolean shouldRemove(ColumnDefinition colDef) {
		TabularPropertyHandler<?> propertyHandler = colDef.getPropertyHandler();
		if (!(propertyHandler instanceof UserAttributePropertyHandler)) {
			return false;
		}
		String userAttrName = ((UserAttributePropertyHandler) propertyHandler).getAttribute();
		return !_userAttributeNames.contains(userAttrName);
	}

	/**
	 * Rebuild only when the change is visible: the configuration is the one shown, its instance
	 * flag matches the editor's, and at least one removed column was enabled.
	 */
	private boolean shouldUpdateTableStructure(boolean isInstance, List<ColumnDefinition> colDefsRemoved) {
		if (_elTypeConfig == _tabularEditor.getCurrentTypeConfiguration() &&
				isInstance == _tabularEditor.getElementIsInstance() &&
				colDefsRemoved.stream().anyMatch(ColumnDefinition::isEnabled)) {
			return true;
		}
		return false;
	}

}

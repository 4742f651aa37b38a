/*
 * Registers one MetaServerUserSettingsLoader for each entry of MESSAGE_DEFNS, passing each the
 * same MetaServer and client link. Constructing the hub is the only step needed: each loader
 * subscribes its own request handlers while it is being built. USER_SETTINGS_DIR names the folder
 * under the runtime config directory that every loader stores its files beneath.
 */
package com.drarator.aurora.networking.metaserver.usersettings;

import com.google.common.collect.Lists;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.ui.logic.persistence.UISessionSaveLoadDefinitions;
import com.drarator.aurora.ui.plugins.gantt.config.GanttConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.component.labels.LabelManagerSaveLoadMessageSettings;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaCoordinatorSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.plugins.plot.criteria.dialogs.CriteriaModelSaveLoadMessageDefintions;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularConfigurationSaveLoadMessageDefinitions;
import com.drarator.aurora.ui.view.filedialog.SettingsSaveLoadMessageDefinitions;
import com.drarator.boeing.ui.integrations.cmad.tasks.persistence.CmadTaskImportSaveLoadMessageDefinitions;

import java.util.List;

public class MetaServerUserSettingsHub {
	public static final String USER_SETTINGS_DIR = "usersettings_store"; 
	/**
	 * One loader is created per element, so adding a definitions object here is all it takes to
	 * serve a new settings type over the client link.
	 */
	public static final SettingsSaveLoadMessageDefinitions<?,?>[] MESSAGE_DEFNS = new SettingsSaveLoadMessageDefinitions<?,?>[] {
		new UISessionSaveLoadDefinitions(),
		new TabularConfigurationSaveLoadMessageDefinitions(),
		new LabelManagerSaveLoadMessageSettings(),
		new GanttConfigurationSaveLoadMessageDefinitions(),
		new CriteriaModelSaveLoadMessageDefintions(),
		new CriteriaCoordinatorSaveLoadMessageDefinitions(),
		new CmadTaskImportSaveLoadMessageDefinitions()
	};
	
	private final CommunicationLink _clientsLink;
	private final MetaServer _metaServer;
	/**
	 * Holds the loaders created by init; the list is filled once and not read again here.
	 */
	private final List<MetaServerUserSettingsLoader<?>> _loaders = Lists.newArrayList();
	
	public MetaServerUserSettingsHub(MetaServer metaServer,CommunicationLink clientsLink) {
		_metaServer = metaServer;
		_clientsLink = clientsLink;
		
		// Runs after both fields are set, because each loader is handed _metaServer and
		// _clientsLink while it is built.
		init();
	}

	private void init() {
		for (final SettingsSaveLoadMessageDefinitions<?, ?> messageDefns : MESSAGE_DEFNS) {
			final MetaServerUserSettingsLoader<?> loader = new MetaServerUserSettingsLoader<>(_metaServer,_clientsLink,messageDefns);
			_loaders.add(loader);
		}
		
	}
}

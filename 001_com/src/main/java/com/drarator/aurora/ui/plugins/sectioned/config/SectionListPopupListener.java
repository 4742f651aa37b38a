/*
 * Shows a popup menu over a JList of section descriptors to add, edit or remove a per-section
 * custom criteria model. The map of custom models is shared with every editor opened here and
 * looked up by descriptor equality, that is by headers. Adding stores a copy of the default model
 * before the editor opens, so the entry exists even if the dialog is canceled. The editor always
 * works on a copy, and the map entry changes only when the editor accepts its changes.
 */
package com.drarator.aurora.ui.plugins.sectioned.config;

import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationPanel;
import com.drarator.aurora.ui.plugins.plot.config.PluginConfigurationView;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.view.DialogManager;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

class SectionListPopupListener implements MouseListener {
	private final SchedulingGuiDataModel _dataModel;
	private final Map<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
	private final CriteriaModel _unmodifiableDefaultModel;
	
	public SectionListPopupListener( SchedulingGuiDataModel dataModel, Map<PlotSectionDescriptor, CriteriaModel> customCriteriaModels, CriteriaModel unmodifiableDefaultModel ) {
		_dataModel = dataModel;
		_customCriteriaModels = customCriteriaModels;
		_unmodifiableDefaultModel = unmodifiableDefaultModel;
	}

	/**
	 * The popup trigger fires on press on some platforms and on release on others, so all three
	 * events are checked.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		tryShowPopup( e );
	}

	@Override
	public void mousePressed(MouseEvent e) {
		tryShowPopup( e );
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		tryShowPopup( e );
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
	
	
	private void tryShowPopup( MouseEvent e ) {
		if ( e.isPopupTrigger() ) {
			JList sectionList = (JList) e.getSource();
			int index = sectionList.locationToIndex(e.getPoint());
			// locationToIndex returns -1 for an empty list; this check skips that case and any
			// index outside the model.
			if ( index >= 0 && index < sectionList.getModel().getSize() ) {
				PlotSectionDescriptor section = (PlotSectionDescriptor) sectionList.getModel().getElementAt(index);
				showPopup( e, section );
			}
		}
	}
	
	private void showPopup( MouseEvent e, final PlotSectionDescriptor section ) {
		final Component parent = (Component) e.getSource();
		JPopupMenu menu = new JPopupMenu();
		// Any descriptor with the same headers finds the same model, so the menu offers Edit and
		// Remove for it.
		final CriteriaModel customCriteriaModel = _customCriteriaModels.get(section);
		if ( customCriteriaModel != null ) {
			JMenuItem edit = new JMenuItem( "Edit Custom Criteria" );
			edit.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					editModel( section, customCriteriaModel, parent );
				}
			});
			JMenuItem remove = new JMenuItem( "Remove Custom Criteria" );
			remove.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					removeModel( section );
				}
			});
			menu.add( edit );
			menu.add( remove );
		} else {
			JMenuItem add = new JMenuItem( "Add Custom Criteria" );
			add.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					addModel( section, parent );
				}
			});
			menu.add(add);
		}
		menu.show( (Component) e.getSource(), e.getX(), e.getY() );
	}
	
	private void addModel( PlotSectionDescriptor section, Component parent ) {
		// Copying keeps edits from changing the shared default model.
		CriteriaModel model = new CriteriaModel(_unmodifiableDefaultModel);
		// Stored before the editor opens, so cancelling leaves this default copy in place rather
		// than no entry.
		_customCriteriaModels.put(section, model);
		editModel( section, model, parent );
	}
	
	/**
	 * One rectangle shared by every editor dialog this class opens, across all instances.
	 */
	private static final Rectangle POSITION_MEMORY = new Rectangle();
	private void editModel( PlotSectionDescriptor section, CriteriaModel model, Component parentComponent ) {
		// The editor changes only this copy; the map gets a new copy when changes are accepted.
		CriteriaModel modelCopy = new CriteriaModel(model);
		SectionCustomCriteriaEditor criteriaEditor = new SectionCustomCriteriaEditor( section, modelCopy, _unmodifiableDefaultModel, _customCriteriaModels, _dataModel );
		criteriaEditor.init( 800, 525 );
		List<PluginConfigurationPanel> configPanels = new ArrayList<PluginConfigurationPanel>();
		configPanels.add( criteriaEditor );
		PluginConfigurationView configView = new PluginConfigurationView( null, configPanels, null );
		
		Window parent = DialogManager.getInstance().requestDialogParent();
		// For headers ["North","Day 1"] the title reads "Per-Section Criteria Editor: North, Day
		// 1".
		configView.showDialog( parent, "Per-Section Criteria Editor: " + Joiner.on(", ").join( section.getHeaders() ), POSITION_MEMORY );
	}
	
	private void removeModel( PlotSectionDescriptor section ) {
		_customCriteriaModels.remove(section);
	}

}

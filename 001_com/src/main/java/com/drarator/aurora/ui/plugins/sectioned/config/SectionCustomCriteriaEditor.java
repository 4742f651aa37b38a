package com.drarator.aurora.ui.plugins.sectioned.config;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaEditor;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;

import java.util.Map;

/**
 * Class that overrides the default criteria so as to assign a custom critieria 
 * model to the provided section.
 */
public class SectionCustomCriteriaEditor extends CriteriaEditor {

	private static final long serialVersionUID = -497090514854071201L;

	private final PlotSectionDescriptor _section;
	private final Map<PlotSectionDescriptor, CriteriaModel> _customCriteriaModels;
	private final CriteriaModel _unmodifiableDefaultModel;
	
	public SectionCustomCriteriaEditor( 
		PlotSectionDescriptor section,
		CriteriaModel model, 
		CriteriaModel unmodifiableDefaultModel,
		Map<PlotSectionDescriptor, CriteriaModel> customCriteriaModels,
		SchedulingGuiDataModel dataModel) {
		
		super(model, dataModel);
		_section = section;
		_customCriteriaModels = customCriteriaModels;
		_unmodifiableDefaultModel = unmodifiableDefaultModel;
		
	}
	
	@Override
	public void acceptChanges( AuroraTab plugin, boolean isOkClick, boolean tabIsSelected ) {
		// Stores a copy of the model under the section key, so later edits in this editor do not
		// reach it until changes are accepted again. Because keys compare by headers, any
		// descriptor with the same headers will find this model.
		_customCriteriaModels.put(_section, new CriteriaModel(getCriteriaModel()));
	}
	
	@Override
	public void cancelChanges( AuroraTab plugin ) {
		// Reverts to the last accepted model. A copy is handed to the editor so that later edits
		// do not change the stored model.
		CriteriaModel currentModel = _customCriteriaModels.get(_section);
		CriteriaModel copyModel;
		if ( currentModel == null ) {
			// this would happen if custom criteria model was just created, and edits were canceled
			copyModel = loadDefaultCriteriaModel();
		} else {
			copyModel = new CriteriaModel( currentModel );
		}
		setCriteriaModel(copyModel);
	}
	
	/**
	 * Override of the default criteria method. In this case, the custom 
	 * criteria model will be copied from the provided un-modified default 
	 * model.
	 */
	@Override
	protected CriteriaModel loadDefaultCriteriaModel() {
		// Copies the shared default each time, so edits never touch the default itself.
		return new CriteriaModel( _unmodifiableDefaultModel );
	}

}

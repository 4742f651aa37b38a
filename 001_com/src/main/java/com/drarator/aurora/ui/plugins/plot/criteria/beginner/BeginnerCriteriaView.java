package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.defaults.DefaultCriteriaProvider;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;

import java.awt.Color;
import java.beans.PropertyChangeListener;

/**
 * The view in which the user can configure a list of rules, each one with a criteria coordinator and
 * transforms/styling that the rule's entities must undergo.
 */
public class BeginnerCriteriaView extends TabbedCriteriaView {

	private static final long serialVersionUID = -6689525234592684264L;
	
	/** The color to set the chart's background to. */
	private Color _defaultBgColor;
	/** The source of the default data model. */
	private UIDefaultsProvider<CriteriaModel> _defaultProvider;

	/**
	 * Creates this view, but does not load the default criteria model until
	 * {@link #loadDefaultCriteriaModel} is called.
	 */
	public BeginnerCriteriaView(CriteriaModel criteriaModel, UIDefaultsProvider<CriteriaModel> defaultProvider,
			Color defaultBgColor, SchedulingGuiDataModel dataModel,
			CriteriaEditorComponentFactory componentFactory) {
		super(criteriaModel, dataModel, componentFactory);
		_defaultBgColor = defaultBgColor;
		_defaultProvider = defaultProvider;
	}

	@Override
	public void init() {
		// call parent implementation first
		super.init();

		// create sub-views
		PropertyChangeListener splitPaneSyncer = new SplitPaneSyncer();
		// The order of this array sets the order of the tabs. All sub-views share one syncer, so
		// their split panes are kept together.
		A_CriteriaSubView[] subViews = {
				new CriteriaSubView_Combined(this, getCriteriaModel(), _defaultBgColor),
				new CriteriaSubView_Filter(this, getCriteriaModel(), _defaultBgColor),
				new CriteriaSubView_Fill(this, getCriteriaModel(), _defaultBgColor),
				new CriteriaSubView_Tag(this, getCriteriaModel(), _defaultBgColor),
				new CriteriaSubView_Border(this, getCriteriaModel(), _defaultBgColor),
				new CriteriaSubView_Font(this, getCriteriaModel(), _defaultBgColor)
		};
		
		// add all sub-views
		for (A_CriteriaSubView subView : subViews) {
			addSubView(subView.getViewName(), subView.getViewIcon(), subView, splitPaneSyncer);
		}
	}

	@Override
	protected CriteriaModel loadDefaultCriteriaModel() {
		// let the provider prepare the default criteria model before it is loaded
		if (_defaultProvider instanceof DefaultCriteriaProvider) {
			((DefaultCriteriaProvider) _defaultProvider).loadDefaultCriteriaModel();
		}
		
		CriteriaModel model = UIDefaultsManager.loadQuietly(_defaultProvider);
		// The loaded model is copied, so edits in this view do not change the provider's instance.
		// A failed load gives an empty model in this view's filtration context.
		return model != null ? new CriteriaModel(model) : new CriteriaModel(getCriteriaModel().getContext());
	}
}

/*
 * Main window for the temporal domain. It extends the scheduling GUI with its own GUI utilities,
 * its own menu bar and a default job display basis. create first runs the base setup, then builds
 * the basis provider and applies any stored basis to the "activity" type in the terminology
 * manager. getDefaultsProviders appends that provider to the inherited list.
 */
package com.drarator.aurora.domain.temporal.gui;

import com.google.common.collect.ImmutableList;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsManager;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsParent;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.terminology.DefaultJobDisplayBasisProvider;

import javax.swing.JMenuBar;

/**
 * Top-level GUI-management class. Manages the display, menus, services, etc.
 */
public class TemporalGui extends SchedulingGui implements UIDefaultsParent
{
    private static final long serialVersionUID = 1520942590334329551L;
    
    /**
     * Set only in create. Call create before getDefaultsProviders, because the ImmutableList
     * builder rejects a null element.
     */
    private DefaultJobDisplayBasisProvider _defaultBasisProvider;

    /**
     * Constructor
     * 
     * @param dataModel data model this gui accesses
     */
    public TemporalGui(SchedulingGuiDataModel dataModel)
    {
        super(dataModel);
    }
    
    @Override
    protected void initGuiUtils() {
        // Built only for its construction; the TemporalGuiUtil instance is not kept.
        new TemporalGuiUtil();
    }    

    /**
     * @see com.drarator.aurora.ui.view.SchedulingGui#createMenuBar(ConfigObject)
     */
    @Override
    public JMenuBar createMenuBar(ConfigObject config)
    {
        // Created lazily once. Later calls return the same bar even if they pass a different
        // config.
        if (_menuBar == null)
            _menuBar = new TemporalMenuBar(getDataModel(), this, config);

        return _menuBar;
    }
    
    /** {@inheritDoc} */
    @Override
    public void create(ConfigObject config) {
        super.create(config);
        _defaultBasisProvider = new DefaultJobDisplayBasisProvider();
        loadDefaultJobDisplayBasis();
    }
    
    private void loadDefaultJobDisplayBasis() {
        String defaultBasis = UIDefaultsManager.loadQuietly(_defaultBasisProvider);
        // A null result leaves the terminology for "activity" unchanged.
        if (defaultBasis != null) {
            GuiFacade.getTerminologyManager().setFunctionForType("activity", defaultBasis);
        }
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<UIDefaultsProvider<?>> getDefaultsProviders() {
        return ImmutableList.<UIDefaultsProvider<?>>builder()
                                    .addAll(super.getDefaultsProviders())
                                    .add(_defaultBasisProvider)
                                    .build();
    }
}

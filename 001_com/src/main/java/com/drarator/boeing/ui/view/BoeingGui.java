/*
 * Main window of this program's scheduling GUI, built on the temporal GUI base and overriding it
 * with program-specific factories and settings. The constructor installs domain definitions, and
 * the remaining overrides supply the editor tab factory, plugin factory, menu bar, context menu
 * builder, global properties and plot decorators. completeInitialization then attaches the
 * feedback tracker, exception display and fever chart date format, and for viewers only a report
 * on import completion. The user id given to the framework is the stored _bemsId, which stays null
 * until setBemsId is called.
 */
package com.drarator.boeing.ui.view;

import com.google.common.collect.Lists;
import com.drarator.aurora.domain.temporal.gui.TemporalGui;
import com.drarator.aurora.exceptionhandling.ExceptionInfoDisplayer;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.persistence.UIStatePacket;
import com.drarator.aurora.ui.logic.trees.TreePanelData;
import com.drarator.aurora.ui.plugins.PluginFactory;
import com.drarator.aurora.ui.plugins.feverchart.FeverChartSettings;
import com.drarator.aurora.ui.plugins.plot.component.PercentCompleteDecorator;
import com.drarator.aurora.ui.plugins.plot.component.PlotElementDecorator;
import com.drarator.aurora.ui.plugins.plot.config.DefaultDefinitions;
import com.drarator.aurora.ui.view.EditorTabFactory;
import com.drarator.aurora.ui.view.globaldisplay.I_GlobalProperty;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.ui.integrations.cmad.persistence.CmadImportStatePacket;
import com.drarator.boeing.ui.logic.TitularFileFeedbackTracker;
import com.drarator.boeing.ui.plugins.BoeingPluginFactory;
import com.drarator.boeing.ui.plugins.plot.config.BoeingDefaultDefinitions;
import com.drarator.boeing.ui.view.actions.ReportMessageDispatchAction;
import com.drarator.boeing.ui.view.constraints.BoeingConstraintViewerFactory;
import com.drarator.boeing.ui.view.globaldisplay.PlannedEndDateProperty;
import com.drarator.boeing.ui.view.globaldisplay.ProjectedEndDateProperty;
import com.drarator.boeing.ui.view.menu.BoeingContextMenuBuilder;
import com.drarator.boeing.ui.view.menu.BoeingMenuBar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;

public class BoeingGui extends TemporalGui
{
  private static final long serialVersionUID = -2544433745914334648L;
  /**
   * Returned as the user id. It is null until setBemsId is called, and nothing else here assigns
   * it.
   */
  protected String          _bemsId;
  
  /**
   * Built lazily on the first getPlotElementDecorators call and reused after that.
   */
  private List<PlotElementDecorator> _plotElementDecorators;
  

  public BoeingGui(SchedulingGuiDataModel dataModel)
  {
    super(dataModel);
    
    // Runs after the base constructor returns. The default plot definitions and the constraint
    // viewer factory are set through static calls, so they take effect beyond this instance and
    // are set again each time a window is constructed.
    initDomainInfo();
  }
  
  @Override
  protected EditorTabFactory createEditorTabFactory()
  {
    return new BoeingEditorTabFactory(_dataModel);
  }
  
  
  @Override
  protected void initGuiPreferences()
  {
    // The base method is not called, so this is the only preference set here, and it overwrites
    // any existing "flow filter" entry.
    _guiPreferences.put("flow filter", TreePanelData.TypeInstanceFilter.INSTANCES);
  }
  
  @Override
  public String getUserId()
  {
    return getBemsId();
  }
  
  
  public String getBemsId()
  {
    return _bemsId;
  }
  
  public void setBemsId(String bemsId)
  {
    _bemsId = bemsId;
  }
  
  
  protected void initDomainInfo()
  {
    DefaultDefinitions.setInstance(createDefaultDefinitions());
    BoeingConstraintViewerFactory.register();
  }
  
  /**
   * Called from the constructor through initDomainInfo, so an override in a subclass runs before
   * that subclass's own fields are initialized.
   */
  protected DefaultDefinitions createDefaultDefinitions()
  {
    return new BoeingDefaultDefinitions();
  }
  
  @Override
  protected PluginFactory createPluginFactory(ConfigObject config)
  {
    return new BoeingPluginFactory(config);
  }
  
  @Override
  public JMenuBar createMenuBar(ConfigObject config)
  {
    // The bar is built once, on the first call. Later calls return the same bar and ignore the
    // config passed in.
    if (_menuBar == null)
      _menuBar = new BoeingMenuBar(getDataModel(), this, config);
    
    return _menuBar;
  }
  
  
  @Override
  protected ContextMenuBuilder createDomainContextMenuBuilder(ConfigObject config)
  {
    return new BoeingContextMenuBuilder();
  }
  
  
  @Override
  protected List<I_GlobalProperty> initializeGlobalProperties()
  {
    // Builds a new list on every call, with the projected end date ahead of the planned end date.
    List<I_GlobalProperty> globalProperties = Lists.newArrayList();
    
    globalProperties.add(new ProjectedEndDateProperty());
    globalProperties.add(new PlannedEndDateProperty());
    
    return globalProperties;
  }
  
  @Override
  public List<PlotElementDecorator> getPlotElementDecorators()
  {
    // Created on the first call with a single percent-complete decorator. The same mutable list is
    // returned afterwards, so changes callers make to it persist.
    if (_plotElementDecorators == null)
    {
      _plotElementDecorators = new ArrayList<>();
      
      _plotElementDecorators.add(new PercentCompleteDecorator());
    }
    return _plotElementDecorators;
  }
  
  
  @Override
  public void completeInitialization()
  {
    // Super runs first so base initialization is complete before the program-specific pieces below
    // are attached.
    super.completeInitialization();
    
    // Initialize the singleton; no reference to it is kept here.
    TitularFileFeedbackTracker.getSingleton();
    
    // init exception info displayer
    new ExceptionInfoDisplayer(GuiFacade.getGui(), GuiFacade.getDispatcher());
    
    // Sets a public field on the shared fever chart settings, so dates render as zero-padded
    // month, zero-padded day and four-digit year, separated by slashes.
    FeverChartSettings.getFeverChartSettings()._dateFormatString = "MM/dd/yyyy";
    
    // Show the project model overview report after an MS Project import, but only for "viewers".
    if (RoleManager.getInstance().isAuroraViewer())
    {
      // The subscription is made only if the viewer check passes at initialization time. The
      // handler runs the "Project Model Overview" report action with a null event and returns
      // true.
      GuiFacade.getDispatcher().subscribeToMessage("ImportFromMSProjectFileComplete", 
                                                   msg -> {
                                                     new ReportMessageDispatchAction("Project Model Overview").actionPerformed(null);
                                                     return true;
                                                   });
    }
  }
  
  
  @Override
  public void initializePrinting()
  {
    super.initializePrinting();
  }
  
  
  @Override
  public List<UIStatePacket> getPersistentSessionStatePackets()
  {
    // The CMAD import state packet is appended after the inherited packets, so the list from super
    // must be modifiable.
    List<UIStatePacket> statePackets = super.getPersistentSessionStatePackets();
    
    // add CMAD import state packet
    statePackets.add(new CmadImportStatePacket());
    
    return statePackets;
  }
}

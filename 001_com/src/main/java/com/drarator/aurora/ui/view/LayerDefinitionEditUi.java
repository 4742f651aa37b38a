/*
 * Lets a user build and reorder a list of layer definitions in a Swing panel, then send that list
 * on through a subclass. The constructor either adopts a FlexHierEditModel or builds one from a
 * copy of the given layers, and registers as its listener. The toolbar actions change the model
 * through its add, remove and move methods. Each change fires a "LAYERS" property change, and
 * propertyChange then rebuilds the JList; list selection events set which buttons are enabled.
 * showFlexHierDialog wraps the panel in an OK/Cancel dialog, and OK runs verifyHierEdits, then the
 * abstract send hook, then updates the local flow tree.
 */
package com.drarator.aurora.ui.view;

import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.LayerDefinition;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager.UserAttributeLayerDefinition;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.trees.FlexibleActivityHierarchy;
import com.drarator.aurora.ui.logic.trees.FlowTreeData;
import com.drarator.aurora.ui.plugins.plot.criteria.beginner.TabbedCriteriaView;
import com.drarator.aurora.ui.plugins.tabulareditor.config.ActivityConfiguration;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.ui.view.query.FiltrationContext;
import com.drarator.aurora.ui.view.query.FiltrationContextFactory;
import com.drarator.aurora.ui.view.query.PropertyExtractor;
import com.drarator.aurora.ui.view.query.PropertyFilterCoordinator;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.terminology.TranslationMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses must supply sendFlexHierUpdate(List) and may override createListRenderer,
 * verifyHierEdits and maybeAutoShowAddLayerDialog. The panel listens to its edit model to refresh
 * the list, and to its own list selection to refresh the button states.
 */
public abstract class LayerDefinitionEditUi extends JPanel implements PropertyChangeListener, ListSelectionListener {
  private static final long serialVersionUID = 1L;
  
  /**
   * Stored for subclasses; the code shown here reads the global data model through GuiFacade
   * instead.
   */
  protected SchedulingGuiDataModel _dataModel;
  
  /**
   * Every structural change goes through this model's change methods, so the list view is notified
   * of each one.
   */
  private FlexHierEditModel _model;
  
  private JButton _removeSelectedLayerButton;
  private JButton _moveSelectedLayerUpButton;
  private JButton _moveSelectedLayerDownButton;
  
  /**
   * Mirrors the model's order; its list model is replaced wholesale by updateLayersList rather
   * than edited in place.
   */
  private JList<IntermediateActivityLayerManager.LayerDefinition> _layersList;
  
  /**
   * Passes no shared model, so a fresh model is built from existingLayers.
   */
  public LayerDefinitionEditUi(SchedulingGuiDataModel dataModel, List<IntermediateActivityLayerManager.LayerDefinition> existingLayers) {
    this(dataModel, null, existingLayers);
  }
  
  public LayerDefinitionEditUi(final SchedulingGuiDataModel dataModel, FlexHierEditModel model, List<IntermediateActivityLayerManager.LayerDefinition> existingLayers) {
    super(new BorderLayout());
    this._dataModel = dataModel;
    // When a model is supplied, existingLayers is ignored entirely.
    if (model != null) {
      this._model = model;
    } else {
      _model = new FlexHierEditModel();
      if (existingLayers == null) {
        existingLayers = new ArrayList<>();
      }
      // Copying into a new ArrayList keeps edits made in the dialog out of the caller's list; a
      // null input becomes an empty list.
      _model.setLayers(new ArrayList<>(existingLayers));
    }
    JToolBar toolBar = new JToolBar();
    toolBar.setFloatable(false);
    Border b = BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.lightGray), toolBar.getBorder());
    toolBar.setBorder(b);
    
    toolBar.add(new ShowAddLayerDialogAction());
    
    _removeSelectedLayerButton = new JButton(new RemoveSelectedLayerAction());
    toolBar.add(_removeSelectedLayerButton);
    
    _moveSelectedLayerUpButton = new JButton(new MoveSelectedLayerUpAction());
    toolBar.add(_moveSelectedLayerUpButton);
    _moveSelectedLayerDownButton = new JButton(new MoveSelectedLayerDownAction());
    toolBar.add(_moveSelectedLayerDownButton);
    
    _layersList = new JList<>();
    _layersList.setCellRenderer(createListRenderer(_layersList));
    _layersList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Runs before the list has a model or a selection, so remove, up and down all start disabled.
    updateToolBarButtons();
    _layersList.addListSelectionListener(this);
    updateLayersList();
    
    add(toolBar, BorderLayout.SOUTH);
    add(new JScrollPane(_layersList));
    
    // Registered only after the list exists, since propertyChange replaces the list's model.
    _model.addPropertyChangeListener(this);
    
    // Called last so the add dialog, when there are no layers yet, is queued only after
    // construction completes.
    maybeAutoShowAddLayerDialog();
  }
  
  /**
   * The default indents each row by its position; the list argument is unused by the default.
   */
  protected ListCellRenderer createListRenderer(final JList<IntermediateActivityLayerManager.LayerDefinition> list) {
    return new LayersListCellRenderer();
  }
  
  /**
   * The model adopts the given list itself, not a copy. The explicit refresh is needed because no
   * change event fires when the new list equals the old one (see changeLayers).
   */
  public void setLayers(List<IntermediateActivityLayerManager.LayerDefinition> layers){
	  _model.setLayers(layers);
	  updateLayersList();
  }
  
  /**
   * Cancel or closing the dialog leaves the model's edits in place but sends nothing.
   */
  public void showFlexHierDialog(Window parent) {
    int result = JOptionPane.showConfirmDialog(parent, LayerDefinitionEditUi.this, "Edit Layers", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    if (result == JOptionPane.OK_OPTION) {
      sendFlexHierUpdate();
    }
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Any model change rebuilds the whole list, whatever the change was; PropertyChangeSupport
    // delivers this synchronously, inside the model call.
    updateLayersList();
  }
  
  @Override
  public void valueChanged(ListSelectionEvent e) {
    // Skips intermediate events during a drag selection and updates the buttons once the selection
    // settles.
    if (!e.getValueIsAdjusting()) {
      updateToolBarButtons();
    }
  }
  
  /**
   * Helper method for updating the enabled states of the relevant tool bar buttons. Typically called in response to
   * model changes or user action.
   */
  private void updateToolBarButtons() {
    // getSelectedIndex gives -1 when nothing is selected, which fails the >= 0 test.
    int selIndex = _layersList.getSelectedIndex();
    boolean aLayerIsSelected = selIndex >= 0;
    
    _removeSelectedLayerButton.setEnabled(aLayerIsSelected); // can remove the selected layer when one is selected
    _moveSelectedLayerUpButton.setEnabled(aLayerIsSelected && selIndex > 0); // can move the selected layer up if one is selected and it's not at the top
    
    // Example: with 3 layers lastIndex is 2, so index 0 enables only down, index 2 only up, and
    // index 1 both. With a single layer lastIndex is 0, so it can be removed but not moved.
    int lastIndex = _model.getLayers().size() - 1;
    _moveSelectedLayerDownButton.setEnabled(aLayerIsSelected && selIndex < lastIndex); // can move the selected layer down if one is selected and it's not at the bottom
  }
 
  /**
   * JList.setModel clears the selection, so callers that want a layer to stay selected must
   * reselect it afterwards, as the actions do.
   */
  private void updateLayersList() {
    DefaultListModel<IntermediateActivityLayerManager.LayerDefinition> listModel = new DefaultListModel<>();
    for (IntermediateActivityLayerManager.LayerDefinition layer : _model.getLayers()) {
      listModel.addElement(layer);
    }
    _layersList.setModel(listModel);
  }
  
  /**
   * invokeLater defers the dialog until the current event handling, including this constructor,
   * has finished. The action then looks up this panel's window ancestor as the dialog parent.
   */
  protected void maybeAutoShowAddLayerDialog() {
    if (_model.getLayers().isEmpty()) {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // The action never reads its event, so null is passed.
          new ShowAddLayerDialogAction().actionPerformed(null);
        }
      });
    }
  }
  
  /**
   * Returns the model's live list, not a copy; changes made through it fire no change events.
   */
  public List<IntermediateActivityLayerManager.LayerDefinition> getCurrDefinition() {
    return _model.getLayers();
  }
  
  /**
   * The subclass can veto with verifyHierEdits before anything is sent. The global flow tree is
   * updated only after the send hook has run, and only when it is a FlexibleActivityHierarchy;
   * other tree types get no local update.
   */
  protected void sendFlexHierUpdate() {
    List<IntermediateActivityLayerManager.LayerDefinition> layerDefinitions = _model.getLayers();
    
    if (!verifyHierEdits(layerDefinitions)) {
      return;
    }
    
    sendFlexHierUpdate(layerDefinitions);
    
    FlowTreeData flowTree = GuiFacade.getGuiDataModel().getFlowTreeData();
    if (flowTree instanceof FlexibleActivityHierarchy) {
      // also apply the new definitions to the local hierarchy
      ((FlexibleActivityHierarchy) flowTree).setLayerDefinitions(layerDefinitions, true);
    }
  }
  
  protected abstract void sendFlexHierUpdate(List<IntermediateActivityLayerManager.LayerDefinition> layerDefinitions);
  
  protected boolean verifyHierEdits(List<IntermediateActivityLayerManager.LayerDefinition> newLayerDefinitions) {
    return true;
  }
  
  /**
   * Example: a user-attribute layer named "site" shows as "site (user attribute)". Plain property
   * layers get their display name from the terminology translator.
   */
  public static String getDisplayText(IntermediateActivityLayerManager.LayerDefinition layerDef) {
    if (layerDef instanceof IntermediateActivityLayerManager.UserAttributeLayerDefinition) {
      return String.format("%s (user attribute)", layerDef.getPropName());
    } else {
      TranslationMap translator = GuiFacade.getTerminologyManager().getTranslator();
      return translator.getDisplay(layerDef.getPropName());
    }
  }
  
  /**
   * Opens a chooser of properties that are not yet layers and inserts the choice.
   */
  private class ShowAddLayerDialogAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    private ShowAddLayerDialogAction() {
      super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
      putValue(SHORT_DESCRIPTION, "Add a layer");
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      Window parent = SwingUtilities.getWindowAncestor(LayerDefinitionEditUi.this);
      // The current layers are passed as the exclusion list, so they are left out of the offered
      // choices.
      LayerSelectionPanel layerSelectionPanel = new LayerSelectionPanel("Select a property to add as a layer:", _model.getLayers());
      int result = JOptionPane.showConfirmDialog(parent, layerSelectionPanel, "Add a Layer", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
      if (result == JOptionPane.OK_OPTION) {
        int selIndex = _layersList.getSelectedIndex();
        // Example: with layers [A, B, C] and B selected at index 1, the new layer goes to index 1,
        // ahead of B. With nothing selected it goes to index 3, the end.
        int index = (selIndex >= 0 ? selIndex : _model.getLayers().size()); // add at end or before selected layer
        IntermediateActivityLayerManager.LayerDefinition layer = layerSelectionPanel.getSelectedLayer();
        // The result is null when the combo held only its disabled placeholder; nothing is added
        // then.
        if (layer != null) {
          _model.addLayer(index, layer);
          // The model change has already rebuilt the list and cleared its selection. Reselecting
          // scrolls to the new layer and refreshes the buttons through valueChanged.
          _layersList.setSelectedValue(layer, true);
        }
      }
    }
  }
  
  private class RemoveSelectedLayerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    private RemoveSelectedLayerAction() {
      super("", TabbedCriteriaView.ICON_LIBRARY.getIcon("minus"));
      putValue(SHORT_DESCRIPTION, "Remove the selected layer");
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      // The button is disabled when nothing is selected, so this normally acts on a real
      // selection.
      _model.removeLayer(_layersList.getSelectedValue());
    }
  }
  
  /**
   * Shared move logic; each subclass only decides the target index.
   */
  private abstract class MoveSelectedLayerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    private MoveSelectedLayerAction(Icon icon) {
      super("", icon);
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      LayerDefinition selLayer = _layersList.getSelectedValue();
      // The list is rebuilt from the model in the same order, so this index matches the list's
      // selected index.
      int currentIndex = _model.getLayers().indexOf(selLayer);
      // Button enabling keeps the goal within range: up is disabled at index 0 and down at the
      // last index.
      int goalIndex = getGoalIndex(currentIndex);
      _model.moveLayer(selLayer, goalIndex);
      // Restores the selection that the rebuild cleared, so repeated clicks keep moving the same
      // layer.
      _layersList.setSelectedValue(selLayer, true);
    }

    protected abstract int getGoalIndex(int currentIndex);
  }
  
  private class MoveSelectedLayerUpAction extends MoveSelectedLayerAction {
    private static final long serialVersionUID = 1L;

    private MoveSelectedLayerUpAction() {
      super(TabbedCriteriaView.ICON_LIBRARY.getIcon("up"));
      putValue(SHORT_DESCRIPTION, "Move the selected layer up");
    }
    
    @Override
    protected int getGoalIndex(int currentIndex) {
      // One step toward the top of the list.
      return currentIndex-1;
    }
  }
  
  private class MoveSelectedLayerDownAction extends MoveSelectedLayerAction {
    private static final long serialVersionUID = 1L;

    private MoveSelectedLayerDownAction() {
      super(TabbedCriteriaView.ICON_LIBRARY.getIcon("down"));
      putValue(SHORT_DESCRIPTION, "Move the selected layer down");
    }
    
    @Override
    protected int getGoalIndex(int currentIndex) {
      // One step toward the bottom of the list.
      return currentIndex+1;
    }
  }
  
  /**
   * Combo-box chooser whose items are two String headers, each followed by its layers; the combo
   * model refuses to select the headers.
   */
  public static class LayerSelectionPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    
    private JComboBox<Object> _comboBox;
    /**
     * Fixed shortlist shown under "Common Properties". The names are also skipped in the "All
     * Properties" section, as both plain properties and user-attribute categories, so no name
     * appears in both sections.
     */
    private List<LayerDefinition> _commonProperties = Arrays.asList(
        new LayerDefinition("sub-assembly"),
        new UserAttributeLayerDefinition("site"),
        new UserAttributeLayerDefinition("facility"),
        new UserAttributeLayerDefinition("commodity"),
        new UserAttributeLayerDefinition("commodity build"),
        new UserAttributeLayerDefinition("control code"),
        new UserAttributeLayerDefinition("work package"),
        new UserAttributeLayerDefinition("IP"),
        new UserAttributeLayerDefinition("work order"),
        new UserAttributeLayerDefinition("operation")
    );
    
    public LayerSelectionPanel(String text, List<IntermediateActivityLayerManager.LayerDefinition> layersToExclude) {
      super(new MigLayout());
      initComboBox(layersToExclude);
      
      add(new JLabel(text));
      add(_comboBox);
    }
    
    /**
     * @return null if the selected item was not a valid selection.
     */
    public IntermediateActivityLayerManager.LayerDefinition getSelectedLayer() {
      // A String selection, such as the placeholder in the disabled combo, gives null.
      Object selItem = _comboBox.getSelectedItem();
      return (selItem instanceof IntermediateActivityLayerManager.LayerDefinition ? (IntermediateActivityLayerManager.LayerDefinition) selItem : null);
    }
    
    private void initComboBox(List<IntermediateActivityLayerManager.LayerDefinition> layersToExclude) {
      List<IntermediateActivityLayerManager.LayerDefinition> selectedLayersCommon = getSelectableLayers_common(layersToExclude);
      List<IntermediateActivityLayerManager.LayerDefinition> selectedLayersOther = getSelectableLayers_other(layersToExclude);
      if (selectedLayersCommon.size() <= 0 && selectedLayersOther.size() <= 0) {
        // DefaultComboBoxModel's constructor selects the first item directly, so the blank
        // placeholder stays selected and getSelectedLayer returns null.
        _comboBox = new JComboBox<>(new LayersComboBoxModel<>(new Object[] {"              "}));
        _comboBox.setEnabled(false);
        _comboBox.setToolTipText("You have selected all of the available properties");
      } else {
        Object[] items = getComboBoxItems(selectedLayersCommon, selectedLayersOther);
        _comboBox = new JComboBox<>(new LayersComboBoxModel<>(items));
        // Needed because the constructor preselects the first item, which is the "Common
        // Properties" header. Example: with no common layers left the items are [Common
        // Properties, All Properties, X, ...] and index 2 is chosen. This branch runs only when
        // some layer exists, so the result is never null here.
        _comboBox.setSelectedIndex(getIndexOfFirstLayer(items));
        _comboBox.setRenderer(new LayersComboBoxCellRenderer());
      }
    }
    
    private List<LayerDefinition> getSelectableLayers_common(List<LayerDefinition> layersToExclude) {
      // The removals work on a copy, so the shared shortlist keeps every entry for later lookups;
      // List.remove(Object) drops the first equal entry.
      List<LayerDefinition> commonPropertiesCopy = Lists.newArrayList(_commonProperties);
      for (LayerDefinition selLayer : layersToExclude) {
        commonPropertiesCopy.remove(selLayer);
      }
      // The result keeps the shortlist's fixed order, unlike the sorted "other" layers.
      List<LayerDefinition> layers = Lists.newArrayList();
      for (LayerDefinition prop : commonPropertiesCopy) {
        layers.add(prop);
      }
      return layers;
    }
    
    private List<LayerDefinition> getSelectableLayers_other(List<LayerDefinition> layersToExclude) {
      Set<String> commonPropertyNames = getCommonPropertyNames();
      List<String> properties = getStringPropertiesForContext(commonPropertyNames);
      List<String> userAttrCategories = getUserAttributeCategories();
      // Exclusion matches both kind and name. A used user-attribute layer removes only its
      // category, and any other used layer removes only the plain property, so a name used as one
      // kind is still offered as the other.
      for (LayerDefinition selLayer : layersToExclude) {
        if (selLayer instanceof UserAttributeLayerDefinition) {
          userAttrCategories.remove(selLayer.getPropName());
        } else {
          properties.remove(selLayer.getPropName());
        }
      }
      
      List<LayerDefinition> layers = Lists.newArrayList();
      for (String propName : properties) {
        layers.add(new LayerDefinition(propName));
      }
      for (String userAttrCategory : userAttrCategories) {
        layers.add(new UserAttributeLayerDefinition(userAttrCategory));
      }
      // Plain properties and user-attribute categories are sorted together as one list.
      Collections.sort(layers, new LayerDisplayTextComparator(this));
      return layers;
    }
    
    /**
     * Combine the given common and remaining layers into the array of items which will become the contents of our
     * combobox.
     * 
     * @param selectedLayersCommon
     *          The common properties which arent selected
     * @param selectedLayersOther
     *          All remaining non-common properties which arent selected
     * @return The array of items which will become the contents of our combobox
     */
    private Object[] getComboBoxItems(List<LayerDefinition> selectedLayersCommon, List<LayerDefinition> selectedLayersOther) {
      List<Object> items = Lists.newArrayList();
      // Both headers are always added, so when the common section is empty the two headers sit
      // next to each other.
      items.add("Common Properties");
      items.addAll(selectedLayersCommon);
      items.add("All Properties");
      items.addAll(selectedLayersOther);

      return (Object[]) Iterables.toArray(items, Object.class);
    }

    /**
     * Locate and return the index of the first layer selectable in the given array of combo box items. Think of that
     * array like so:
     * [ ..., headerA, layer1, layer2, ..., headerB, layer3, layer 4, ...]
     * 
     * @param items
     *          The array of items
     * @return The index of the first layer
     */
    private Integer getIndexOfFirstLayer(Object[] items) {
      Integer indexOfFirstLayer = null;
      // The null check ends the loop at the first layer; the result is null when no item is a
      // LayerDefinition.
      for (int i = 0; i < items.length && indexOfFirstLayer == null; i++) {
        if (items[i] instanceof LayerDefinition) {
          indexOfFirstLayer = i;
        }
      }
      return indexOfFirstLayer;
    }
    
    /**
     * Keeps only the properties whose resolved type is a single-valued "String". A null type, any
     * other type and multi-valued properties are dropped, and names in skipSet are removed before
     * any lookup.
     */
    public static List<String> getStringPropertiesForContext(Set<String> skipSet) {
      List<String> lookupTypes = Lists.newArrayList(new ActivityConfiguration().getConfigurationName(true));
      PropertyMgr propertyMgr = PropertyMgr.getPropertyMgr();
      Collection<String> propertyNames = propertyMgr.getSortedPropertyNames(lookupTypes, true);
      propertyNames.removeAll(skipSet);
      // One filtration context supplies a property extractor for each name, which the type lookup
      // uses.
      FiltrationContext filtrationContext = FiltrationContextFactory.create("QueryFilter");
      PropertyFilterCoordinator propertyFilterCoordinator = filtrationContext.getPropertyCoordinator();
      List<String> properties = Lists.newArrayList();
      for (String propName : propertyNames) {
        PropertyExtractor extractor = propertyFilterCoordinator.getPropertyExtractor(propName);
        TypeMultiplicity type = propertyMgr.getPropertyType(propName, lookupTypes, GuiFacade.getGuiDataModel(),
            extractor);
        if (type == null || !"String".equals(type.getType()) || type.isMultiple())
          continue;
        properties.add(propName);
      }
      return properties;
    }
    
    /**
     * Collects the distinct first components of every activity's "user attributes" pairs, leaving
     * out the common names. The returned order comes from a HashSet, and the caller sorts it
     * later.
     */
    private List<String> getUserAttributeCategories() {
      Set<String> commonPropertyNames = getCommonPropertyNames();
      Set<String> categorySet = Sets.newHashSet();
      for (GuiModelElementWrapper job : GuiFacade.getGuiDataModel().getElementsOfType("activity")) {
        // Activities without user attributes give null and are skipped.
        List<Pair<String, String>> pairs = (List<Pair<String, String>>) job.getPropertyValue("user attributes");
        if (pairs != null) {
          for (Pair<String, String> pair : pairs) {
            // get only the property name
            String prop = pair.getFirst();
            
            // if this is in the set of common properties, skip it
            if (commonPropertyNames.contains(prop)) {
              continue;
            }
            
            categorySet.add(prop);
          }
        }
      }
      return Lists.newArrayList(categorySet);
    }
    
    private Set<String> getCommonPropertyNames() {
      Set<String> commonPropertyNames = new HashSet<String>();
      for (LayerDefinition commonProp : _commonProperties) {
        commonPropertyNames.add(commonProp.getPropName());
      }
      return commonPropertyNames;
    }
  }
  
  /**
   * Keeps DefaultListCellRenderer's colours and selection look and replaces only the text.
   */
  public static class LayersViewCellRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = 1L;
    
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      setText(getText(value, index));
      return this;
    }
    
    /**
     * Returns the text that should be displayed for a cell.
     * 
     * @param value
     *          The value of the cell.
     * @param index
     *          The index of the cell.
     * @return The text that should be displayed for a cell
     */
    protected String getText(Object value, int index) {
      // Assumes a LayerDefinition; the combo renderer handles String headers before reaching this.
      LayerDefinition layerDef = (LayerDefinition) value;
      
      return getDisplayText(layerDef);
    }
  }
  
  public static class LayersListCellRenderer extends LayersViewCellRenderer {
    private static final long serialVersionUID = 1L;
    
    /**
     * Returns the text that should be displayed for a cell.
     * 
     * @param value
     * @param index
     * @return The text that should be displayed for a cell
     */
    @Override
    protected String getText(Object value, int index) {
      // Five spaces per position. Example: row 0 has no indent and row 2 has ten spaces, so each
      // layer appears nested under the one above it.
      return Strings.repeat(" ", index * 5) + super.getText(value, index);
    }
  }
  
  private static class LayersComboBoxCellRenderer extends LayersViewCellRenderer {
    private static final long serialVersionUID = 1L;
    
    /**
     * Returns the text that should be displayed for a cell.
     * 
     * @param value
     * @param index
     * @return The text that should be displayed for a cell
     */
    @Override
    protected String getText(Object value, int index) {
      if (value instanceof String) {
        String header = (String) value;
        // Headers render in bold through Swing HTML, for example "- All Properties -".
        return String.format("<html><b>- %s -</b></html>", header);
      } else {
        return super.getText(value, index);
      }
    }
  }
  
  
  /**
   * Holds the ordered layers and reports each change as the single "LAYERS" property. The
   * accessors are package-private, so only this package can change the layers.
   */
  public static class FlexHierEditModel {
    private static final String LAYERS_PROPERTY = "LAYERS";

    protected FlexHierEditModel() {
    }

    /**
     * After setLayers this may be the caller's own list.
     */
    List<LayerDefinition> _layers = Lists.newArrayList();
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    
    List<IntermediateActivityLayerManager.LayerDefinition> getLayers() {
      return _layers;
    }

    /**
     * Adopts the given list without copying it; null becomes a new empty list.
     */
    void setLayers(final List<IntermediateActivityLayerManager.LayerDefinition> layers) {
      changeLayers(new Runnable() {
        @Override
        public void run() {
          _layers = (layers != null ? layers : new ArrayList<IntermediateActivityLayerManager.LayerDefinition>());
        }
      });
    }

    void addLayer(final int index, final LayerDefinition layer) {
      changeLayers(new Runnable() {
        @Override
        public void run() {
          _layers.add(index, layer);
        }
      });
    }

    void removeLayer(final LayerDefinition layer) {
      changeLayers(new LayerRemoval(this, layer));
    }

    void moveLayer(final LayerDefinition layer, final int newIndex) {
      changeLayers(new LayerMove(this, layer, newIndex));
    }

    void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
      _propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    private void changeLayers(Runnable changeFn) {
      // Snapshot taken before the change. PropertyChangeSupport fires nothing when the old and new
      // values are equal and non-null, so a change that leaves the same sequence (such as a null
      // removal or an equal replacement) notifies no one.
      List<LayerDefinition> oldLayers = Lists.newArrayList(_layers);
      changeFn.run();
      _propertyChangeSupport.firePropertyChange(LAYERS_PROPERTY, oldLayers, _layers);
    }

  }
  
	/**
	 * Combo model that keeps the header Strings from being selected.
	 */
	protected static class LayersComboBoxModel<E> extends DefaultComboBoxModel<E> {
		private static final long serialVersionUID = 1L;

		private LayersComboBoxModel(E[] items) {
			super(items);
		}

		/**
		 * The combobox contains header items. These should not be selectable.
		 */
		@Override
		public void setSelectedItem(Object anObject) {
			// Choosing a header by mouse or keyboard is ignored, so the previously selected layer
			// stays selected.
			if (anObject instanceof String) return;
			
			super.setSelectedItem(anObject);
		}
	}
  
}

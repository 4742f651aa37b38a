/*
 * Lays out a Swing panel that edits one CriteriaRule in place: a name field at the top, and below
 * it a vertical split between the rule's transform list and a filter query panel. Edits go
 * straight into the shared rule object, and the name handler and the criteria listener each call
 * sendChangeEvent so the rule's model learns of every change. init runs from the constructor, so
 * the factory, data model and listener fields must be assigned before that call, as they are.
 */
package com.drarator.aurora.ui.plugins.plot.criteria;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.trees.SimpleElementCollection;
import com.drarator.aurora.ui.view.query.CriteriaChangeListener;
import com.drarator.aurora.ui.view.query.CriteriaCoordinator;
import com.drarator.aurora.ui.view.query.CriteriaCoordinatorEditor;
import com.drarator.aurora.ui.view.query.CriteriaEditorComponentFactory;
import com.drarator.aurora.ui.view.query.FilterInfo;
import com.drarator.aurora.ui.view.query.PassiveFilterInfo;
import com.drarator.aurora.ui.view.query.QueryFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

/**
 * A panel which can edit specifics regarding a single CriteriaRule.
 */
public class CriteriaRuleEditor extends JPanel {
   private static final long serialVersionUID = 8090991396957318392L;

   /**
    * The rule being edited. The object passed to the CriteriaRuleEditor
    * keeps its own reference and is edited in place.
    */
   protected final CriteriaRule _rule;

   private JTextField _nameTextField;

   private CriteriaCoordinatorEditor _queryPanel;

   private final SchedulingGuiDataModel _dataModel;

   private final CriteriaChangeListener _changeListener;

   private JSplitPane _splitPane;

   private final CriteriaEditorComponentFactory _queryViewFactory;

   private CriteriaRuleTransformsEditor _transformPane;

   public CriteriaRuleEditor(CriteriaRule rule, SchedulingGuiDataModel dataModel, CriteriaEditorComponentFactory queryViewFactory) {
      _rule = rule;
      _dataModel = dataModel;
      // Created before init so createQueryPanel can register it with the filter info.
      _changeListener = new RuleCriteriaChangeListener();
      _queryViewFactory = queryViewFactory;
      init();
   }
   
   protected void init() {
      setLayout(new BorderLayout());

      // Create the name editing pane
      JPanel namePanel = new JPanel(new BorderLayout(3, 0));
      namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

      // create the label for the text field
      namePanel.add(new JLabel("Name:"), "West");

      // set initial text from rule, if possible
      String name;
      // A null rule name shows as an empty field.
      name = (_rule.getName() != null) ? _rule.getName() : "";
      
      _nameTextField = new JTextField(name, 25);
      NameTextFieldHandler ntfh = new NameTextFieldHandler();
      _nameTextField.addActionListener(ntfh);
      _nameTextField.addFocusListener(ntfh);
      
      namePanel.add(_nameTextField, BorderLayout.CENTER);
      add(namePanel, BorderLayout.NORTH);
      
      JComponent queryPanel = createQueryPanel();
      
      _transformPane = new CriteriaRuleTransformsEditor(_queryViewFactory);
      _transformPane.setRule(_rule);
      
      JScrollPane transformScroll = new JScrollPane(_transformPane);
      transformScroll.getVerticalScrollBar().setUnitIncrement(10);
      // Scrolling by a block moves by the preferred height of the transforms editor's first child,
      // or by 50 pixels when it has none.
      int componentHeight;
      if (_transformPane.getComponentCount() > 0) {
         componentHeight = _transformPane.getComponent(0).getPreferredSize().height;
      } else {
         componentHeight = 50;
      }
      transformScroll.getVerticalScrollBar().setBlockIncrement(componentHeight);
      
      _splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, transformScroll, queryPanel);
      // The divider starts 75 pixels from the top, and the 0.2 resize weight gives the transform
      // list a fifth of any extra height and the query panel the rest.
      _splitPane.setDividerLocation(75);
      _splitPane.setResizeWeight(0.2);

      add(_splitPane, "Center");
   }   
   
   /**
    * Puts the cursor in the name field with all its text selected, so typing replaces the whole
    * name.
    */
   protected void highlightName() {
      _nameTextField.requestFocus();
      _nameTextField.selectAll();     
   }
   
   protected JComponent createQueryPanel() {
      // The filter preview works over the data model's elements of type "activity", while edits
      // land in the rule's own CriteriaCoordinator.
      FilterInfo filterInfo = new PassiveFilterInfo(new SimpleElementCollection("activity",_dataModel.getElementsOfType("activity")), _rule.getCriteriaCoordinator());
      filterInfo.addCriteriaChangeListener(_changeListener);
      _queryPanel = _queryViewFactory.createQueryPanel(filterInfo, _rule.getContext());
      return _queryPanel;
   }
   
   /**
    * Relies on _queryPanel, which only createQueryPanel, called from init, assigns.
    */
   public void pasteQueryFilter(QueryFilter copy) {
      _queryPanel.pasteQueryFilter(copy, null);
   }
   
   JSplitPane getSplitPane() {
      return _splitPane;
   }
   
   // This class handles updating the CriteriaRule with changes 
   // to filter or location data which appears in _queryPanel
   private class RuleCriteriaChangeListener implements CriteriaChangeListener {      
      public void filterSetNameChanged() { }

      public void criteriaChanged() {
         _rule.sendChangeEvent();
      }

      /**
       * When the query panel swaps in a whole new coordinator, the rule is pointed at it before
       * the change event, so listeners see the new filters.
       */
      public void criteriaReplaced(CriteriaCoordinator newCriteria) {
         _rule.setCriteriaCoordinator(newCriteria);
         _rule.sendChangeEvent();
      }
   }  
   
   // Modifies the name of the rule, if necessary, on action or focus loss
   private class NameTextFieldHandler implements ActionListener, FocusListener {
      public void actionPerformed(ActionEvent e) {
         conditionallyChangeRuleName();
      }
      
      public void focusGained(FocusEvent e) { }
      public void focusLost(FocusEvent e) {
         conditionallyChangeRuleName();
      }    
      private void conditionallyChangeRuleName() {
         // An empty field leaves the old name in place, so the name can't be cleared here, yet the
         // change event still fires on every Enter press and every focus loss.
         if (_nameTextField.getDocument().getLength() > 0) {
            _rule.setName(_nameTextField.getText());
         }
         _rule.sendChangeEvent(); // send event even if no change
      }
   }
}

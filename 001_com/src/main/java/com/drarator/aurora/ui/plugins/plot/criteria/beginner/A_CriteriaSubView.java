/*
 * An abstract Swing panel that lists the rules of a CriteriaModel that a subclass counts as
 * relevant, in a groupable and sortable list, with a subclass-supplied rule editor beside it in a
 * split pane. The panel registers itself as a model listener, and every relevant add, remove,
 * reorder or change event rebuilds the list from the model. That rebuild keeps the selected rule
 * and mutes the selection listener while it runs. Buttons, key bindings and context-menu items act
 * on the selected rules, either through the model or directly on the rules. Moves are translated
 * from list positions to model indices before being handed to the model. Call closing(), or
 * setCriteriaModel() with another model, to detach from the current model.
 */
package com.drarator.aurora.ui.plugins.plot.criteria.beginner;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.primitives.Ints;
import com.drarator.aurora.ui.logic.stringparser.GlobalDateFormat;
import com.drarator.aurora.ui.plugins.plot.PlotGuiUtil;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModel;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaModelListener;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaRule;
import com.drarator.aurora.ui.plugins.plot.criteria.CriteriaTransform;
import com.drarator.aurora.ui.util.Buttons;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.helpers.GroupingJList;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.ui.view.helpers.TextFieldWindow;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The constructor calls initGui, which calls createCriteriaRuleEditor and, through initRuleList,
 * isCriteriaTransformRelevant. Java runs these subclass overrides before the subclass's own field
 * initializers and constructor body, so they must not rely on the subclass's instance fields.
 */
public abstract class A_CriteriaSubView extends JComponent implements CriteriaModelListener {
  private static final long serialVersionUID = -1242867751072046255L;

  /**
   * Group label used when a rule's group is null, both in the tooltip and in GroupNameGroupingFn,
   * so ungrouped rules gather under one heading.
   */
  private static final String DEFAULT_GROUP = "default";
  /**
   * Creator name shown and grouped under when a rule's creator is null.
   */
  private static final String DEFAULT_CREATOR = "system";
  /**
   * Assigned to rules created in this view and to changed rules that have no group.
   * GroupNameGroupingFn sorts this group after every other group.
   */
  private static final String DEFAULT_USER_GROUP = "user-modified";

  // Gui
  private final TabbedCriteriaView _mainView;
  /**
   * Holds only the relevant rules. calcSelectedGroupBounds and the tooltip code treat any element
   * that is not a CriteriaRule as a group boundary, so list indices generally differ from model
   * indices.
   */
  private GroupingJList<CriteriaRule, String> _ruleList;
  private JPanel _listPane;
  private JButton _addButton;
  private JButton _removeButton;
  private JButton _upButton;
  private JButton _downButton;
  private JSplitPane _splitPane;
  /**
   * Shows the rule when exactly one rule is selected, and null otherwise (see
   * RuleListSelectionListener and reinitRuleList).
   */
  private A_CriteriaRuleEditor _ruleEditor;
  private MoveUpAction _moveUpAction;
  private MoveDownAction _moveDownAction;
  private RenameAction _renameAction;
  /**
   * Shows the active sort key, and is hidden while the list is in precedence order.
   */
  private JLabel _sortLabel;

  // Listeners
  private RuleListSelectionListener _ruleListListener;

  // Models
  private CriteriaModel _criteriaModel;

  /**
   * Serves both as the grouping function and as the group-label comparator, so the labels it
   * produces are exactly the ones it knows how to order.
   */
  private static class CreatorGroupingFn implements Function<CriteriaRule, String>, Comparator<String> {
    /**
     * compare recognises the default creator only as this prefix followed by DEFAULT_CREATOR, so
     * apply and compare must use the same prefix.
     */
    private final String PREFIX = "Creator: ";

    @Override
    public String apply(CriteriaRule rule) {
      return PREFIX + (rule.getCreator() == null ? DEFAULT_CREATOR : rule.getCreator());
    }

    @Override
    public int compare(String o1, String o2) {
      // Equal labels return 0 before the special cases run. Otherwise two "Creator: system" labels
      // would each claim to be smaller than the other, breaking the Comparator contract.
      final int directComp = o1.compareTo(o2);
      if (directComp == 0)
        return directComp;
      // Puts the default creator first. For example, "Creator: system" against "Creator: abc"
      // returns -1, although alphabetically it would come second.
      if (o1.equals(PREFIX + DEFAULT_CREATOR))
        return -1;
      if (o2.equals(PREFIX + DEFAULT_CREATOR))
        return 1;
      return directComp; // can't tell which is greater; just sort as alphabetized Strings
    }
  }

  /**
   * Orders group labels with "Group: default" first, "Group: user-modified" last, and all others
   * alphabetically in between.
   */
  private static class GroupNameGroupingFn implements Function<CriteriaRule, String>, Comparator<String> {
    private final String PREFIX = "Group: ";

    @Override
    public String apply(CriteriaRule rule) {
      return PREFIX + (rule.getGroup() == null ? DEFAULT_GROUP : rule.getGroup());
    }

    @Override
    public int compare(String o1, String o2) {
      final int directComp = o1.compareTo(o2);
      if (directComp == 0)
        return directComp;
      // A single test covers both ends: o1 goes first if it is the default group or if o2 is the
      // user-modified group. For example, ("Group: default", "Group: abc") gives -1, and ("Group:
      // abc", "Group: user-modified") gives -1.
      if (o1.equals(PREFIX + DEFAULT_GROUP) || o2.equals(PREFIX + DEFAULT_USER_GROUP))
        return -1;
      if (o2.equals(PREFIX + DEFAULT_GROUP) || o1.equals(PREFIX + DEFAULT_USER_GROUP))
        return 1;
      return directComp; // can't tell which is greater; just sort as alphabetized Strings
    }
  }

  /**
   * The listener is registered before initGui, and initGui then builds the list from this model.
   */
  public A_CriteriaSubView(TabbedCriteriaView mainView, CriteriaModel criteriaModel) {
    _mainView = mainView;
    _criteriaModel = criteriaModel;
    _criteriaModel.addCriteriaModelListener(this);
    initGui();
  }

  public abstract String getViewName();

  public abstract Icon getViewIcon();

  /**
   * Called by RuleListRenderer for every painted cell. The same icon is used for the enabled and
   * the disabled state.
   */
  protected abstract Icon buildIcon(CriteriaRule rule);

  /**
   * Returns true only if the rule ends up as the selected value, compared by identity. A rule this
   * view filters out therefore yields false.
   */
  public boolean selectRule(CriteriaRule ruleToSelect) {
    _ruleList.setSelectedValue(ruleToSelect, true);
    if (_ruleList.getSelectedValue() == ruleToSelect)
      return true;

    return false;
  }

  /**
   * Moves the listener registration to the new model and rebuilds the list from it right away.
   */
  public void setCriteriaModel(CriteriaModel criteriaModel) {
    if (_criteriaModel != null)
      _criteriaModel.removeCriteriaModelListener(this);
    _criteriaModel = criteriaModel;
    if (_criteriaModel != null)
      _criteriaModel.addCriteriaModelListener(this);

    reinitRuleList();
  }

  /**
   * After this call, events from the model no longer rebuild this view.
   */
  public void closing() {
    if (_criteriaModel != null)
      _criteriaModel.removeCriteriaModelListener(this);
  }

  protected TabbedCriteriaView getMainView() {
    return _mainView;
  }

  JSplitPane getSplitPane() {
    return _splitPane;
  }

  /**
   * Buttons and actions are created before buildBottomToolBar adds them. The selection listener
   * exists before initRuleList, because reinitRuleList dereferences it. The final
   * updateButtonEnabledness call sets the initial states for an empty selection: remove and rename
   * are disabled.
   */
  private void initGui() {

    _ruleList = new GroupingJList<CriteriaRule, String>() {
      private static final long serialVersionUID = 1L;

      @Override
      public String getToolTipText(MouseEvent e) {
        // Header rows and empty space return null, which suppresses the tooltip, so tooltips
        // appear only over rule cells.
        int index = _ruleList.locationToIndex(e.getPoint());
        if (index > -1) {
          Object element = _ruleList.getModel().getElementAt(index);
          if (element instanceof CriteriaRule)
            return buildToolTip((CriteriaRule) element);
        }
        return null;
      }
    };
    // No static tooltip text is set on the list, so it must be registered explicitly for
    // ToolTipManager to query getToolTipText(MouseEvent).
    ToolTipManager.sharedInstance().registerComponent(_ruleList);
    _ruleList.setItemCellRenderer(createRuleListRenderer());
    _listPane = new JPanel(new BorderLayout());
    _ruleEditor = createCriteriaRuleEditor();

    _addButton = new JButton(TabbedCriteriaView.ICON_LIBRARY.getIcon("plus"));
    _addButton.setToolTipText("Add a new blank rule");
    _removeButton = new JButton(TabbedCriteriaView.ICON_LIBRARY.getIcon("minus"));
    _removeButton.setToolTipText("Remove selected rule(s)");
    _upButton = new JButton();
    _downButton = new JButton();
    _moveUpAction = new MoveUpAction();
    _moveDownAction = new MoveDownAction();
    _renameAction = new RenameAction();

    _addButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        addNewCriteriaRule();
      }
    });

    _removeButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        removeCriteriaRules();
      }
    });

    // setAction copies the action's properties onto the button, so the icon and tooltip are set
    // afterwards. The button's enabled state then follows the action, which is how
    // updateButtonEnabledness controls it.
    _upButton.setAction(_moveUpAction);
    _upButton.setIcon(TabbedCriteriaView.ICON_LIBRARY.getIcon("up"));
    _upButton.setToolTipText("Move selected rule(s) up (Ctrl-UpArrow)");
    _downButton.setAction(_moveDownAction);
    _downButton.setIcon(TabbedCriteriaView.ICON_LIBRARY.getIcon("down"));
    _downButton.setToolTipText("Move selected rule(s) down (Ctrl-DownArrow)");

    // mouse listener for the context menu
    _ruleList.addMouseListener(new RuleListMouseListener());

    // keys
    _ruleList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "doCopy");
    // Up, down and rename share their Action objects with the buttons and the menu. Swing skips a
    // disabled action in a key binding, so disabling an action also disables its key. Copy and
    // paste bind new action objects from the main view.
    _ruleList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), "doPaste");
    _ruleList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK), "doUp");
    _ruleList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK), "doDown");
    _ruleList.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "doRename");
    _ruleList.getActionMap().put("doCopy", _mainView.new CopyRulesAction());
    _ruleList.getActionMap().put("doPaste", _mainView.new PasteRulesAction());
    _ruleList.getActionMap().put("doUp", _moveUpAction);
    _ruleList.getActionMap().put("doDown", _moveDownAction);
    _ruleList.getActionMap().put("doRename", _renameAction);

    // top toolbar (sorting header)
    JToolBar topToolbar = new JToolBar();
    topToolbar.setFloatable(false);
    // The sort icon is drawn in its disabled look, as decoration beside the sort-key text.
    Icon disabledSortIcon = UIManager.getLookAndFeel().getDisabledIcon(this, PlotGuiUtil.SORT_ICON);
    _sortLabel = new JLabel("", disabledSortIcon, SwingConstants.CENTER);
    _sortLabel.setVisible(false);
    // The drop-down button opens the group-by and sort-by menu built below.
    PopupMenuButton menuButton = new PopupMenuButton(GuiUtil.ARROW_DOWN_MENU, createRuleListMenu());
    topToolbar.add(Box.createGlue());
    topToolbar.add(_sortLabel);
    topToolbar.add(Box.createGlue());
    topToolbar.add(menuButton);

    // bottom toolbar (add/remove and up/down buttons)
    JToolBar bottomToolbar = buildBottomToolBar();

    _listPane.add(topToolbar, BorderLayout.NORTH);
    _listPane.add(new JScrollPane(_ruleList), BorderLayout.CENTER);
    _listPane.add(bottomToolbar, BorderLayout.SOUTH);

    setLayout(new BorderLayout());
    _splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _listPane, _ruleEditor);
    // The list receives a third of any extra width when the split pane is resized.
    _splitPane.setResizeWeight(0.33);
    add(_splitPane);

    _ruleListListener = new RuleListSelectionListener();
    _ruleList.addListSelectionListener(_ruleListListener);
    initRuleList();
    updateButtonEnabledness();
  }

  /**
   * Overridable so that subclasses can add controls. It relies on initGui having created the four
   * buttons first.
   */
  protected JToolBar buildBottomToolBar() {
    JToolBar bottomToolbar = new JToolBar();
    bottomToolbar.setFloatable(false);
    bottomToolbar.add(_addButton);
    bottomToolbar.add(_removeButton);
    bottomToolbar.addSeparator();
    bottomToolbar.add(_upButton);
    bottomToolbar.add(_downButton);

    return bottomToolbar;
  }

  public void handleWindowOpened() {
    // A proportional divider location only takes effect once the split pane has a size, so it is
    // applied here, when the window opens, rather than in initGui.
    _splitPane.setDividerLocation(0.33);
  }

  /**
   * Installed as the item renderer, so it receives only CriteriaRule values and never the group
   * headers.
   */
  protected ListCellRenderer createRuleListRenderer() {
    return new RuleListRenderer();
  }

  /**
   * Builds an HTML tooltip. The name line is left out when the name is null, and the creation date
   * is left out when it is 0. A null creator is shown as DEFAULT_CREATOR and a null group as
   * DEFAULT_GROUP.
   */
  private String buildToolTip(CriteriaRule rule) {
    StringBuilder sb = new StringBuilder();
    sb.append("<html>");
    if (rule.getName() != null) {
      sb.append("<b>Name:</b> ");
      sb.append(rule.getName());
      sb.append("<br>");
    }
    sb.append("<b>Type:</b> ");
    sb.append(rule.getTransformString());
    sb.append("<br>");
    sb.append("<b>Criteria:</b><br>&nbsp;&nbsp;");
    sb.append(rule.getCriteriaCoordinator().toString());
    sb.append("<br>");
    sb.append("<b>Creator:</b> ");
    sb.append(rule.getCreator() == null ? DEFAULT_CREATOR : rule.getCreator());
    sb.append("<br>");
    if (rule.getCreationDate() != 0) {
      sb.append("<b>Creation Date:</b> ");
      sb.append(GlobalDateFormat.getGlobalFormatInstance().format(new Date(rule.getCreationDate())));
      sb.append("<br>");
    }
    sb.append("<b>Group:</b> ");
    sb.append(rule.getGroup() == null ? DEFAULT_GROUP : rule.getGroup());
    sb.append("<br>");
    return sb.toString();
  }

  /**
   * Builds two radio groups. The group-by choices set the same object as both the grouping
   * function and the group-sorting function, and "Ungrouped" clears both. The sort-by choices also
   * call updateButtonEnabledness, because moves are allowed only in precedence order, and they
   * show or hide the sort label.
   */
  private JPopupMenu createRuleListMenu() {
    JPopupMenu menu = new JPopupMenu();

    JRadioButtonMenuItem ungrouped = new JRadioButtonMenuItem(" Ungrouped");
    JRadioButtonMenuItem groupName = new JRadioButtonMenuItem(" Group Name");
    JRadioButtonMenuItem creator = new JRadioButtonMenuItem(" Creator");
    ungrouped.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        _ruleList.setGroupingFn(null);
        _ruleList.setGroupSortingFn(null);
      }
    });
    groupName.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        GroupNameGroupingFn fn = new GroupNameGroupingFn();
        _ruleList.setGroupingFn(fn);
        _ruleList.setGroupSortingFn(fn);
      }
    });
    creator.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        CreatorGroupingFn fn = new CreatorGroupingFn();
        _ruleList.setGroupingFn(fn);
        _ruleList.setGroupSortingFn(fn);
      }
    });

    // group by header
    Buttons.newButtonGroup(ungrouped, groupName, creator);
    JMenuItem header = new JMenuItem("Group By:");
    header.setEnabled(false);
    menu.add(header);
    menu.add(ungrouped);
    menu.add(groupName);
    menu.add(creator);
    ungrouped.setSelected(true);

    JRadioButtonMenuItem unsorted = new JRadioButtonMenuItem(" Precedence Order");
    unsorted.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        _ruleList.setSortingFn(null);
        updateButtonEnabledness();
        _sortLabel.setVisible(false);
      }
    });
    JRadioButtonMenuItem ruleName = new JRadioButtonMenuItem(" Rule Name");
    ruleName.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        _ruleList.setSortingFn(new Comparator<CriteriaRule>() {
          @Override
          public int compare(CriteriaRule o1, CriteriaRule o2) {
            // Rules without a name sort first, and the rest are compared ignoring case. For
            // example, null, "alpha", "Beta" stays in that order.
            if (o1.getName() == null)
              return (o2.getName() == null) ? 0 : -1;
            else if (o2.getName() == null)
              return 1;
            else
              return o1.getName().compareToIgnoreCase(o2.getName());
          }
        });
        updateButtonEnabledness();
        _sortLabel.setVisible(true);
        _sortLabel.setText("Rule Name");
      }
    });
    JRadioButtonMenuItem creationDate = new JRadioButtonMenuItem(" Creation Date");
    creationDate.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        _ruleList.setSortingFn(new Comparator<CriteriaRule>() {
          @Override
          public int compare(CriteriaRule o1, CriteriaRule o2) {
            // An explicit three-way comparison in ascending order. Rules with a creation date of
            // 0, which the tooltip treats as unset, come before all rules with positive dates.
            return (o1.getCreationDate() < o2.getCreationDate()) ? -1
                : ((o1.getCreationDate() == o2.getCreationDate()) ? 0 : 1);
          }
        });
        updateButtonEnabledness();
        _sortLabel.setVisible(true);
        _sortLabel.setText("Creation Date");
      }
    });

    // sort by header
    Buttons.newButtonGroup(unsorted, ruleName, creationDate);
    // The disabled header items label each radio group and cannot be chosen.
    JMenuItem sortHeader = new JMenuItem("Sort By:");
    sortHeader.setEnabled(false);
    menu.addSeparator();
    menu.add(sortHeader);
    menu.add(unsorted);
    menu.add(ruleName);
    menu.add(creationDate);
    unsorted.setSelected(true);

    return menu;
  }

  /**
   * Up is enabled when some selected row has an unselected row above it inside its group, and down
   * likewise for below. For example, with group bounds [3,7] and selection {6,7}, row 6 has a gap
   * above it, so up is enabled. Scanning down from 8, neither 7 nor 6 has a gap, so down is
   * disabled. With an empty selection, both stay disabled.
   */
  private void updateButtonEnabledness() {
    int[] selected = _ruleList.getSelectedIndices();
    boolean upEnabled = false;
    boolean downEnabled = false;
    if (_ruleList.getSortingFn() == null) { // only allow movement if we're viewing in default load-order
      if (areSelectedTasksInSameGroup()) {
        int[] groupBounds = calcSelectedGroupBounds();
        int lowerBound = groupBounds[0];
        int upperBound = groupBounds[1];
        int previous = lowerBound - 1;
        for (int index : selected) {
          if (index > previous + 1) {
            upEnabled = true;
          }
          previous = index;
        }
        previous = upperBound + 1;
        for (int i = selected.length - 1; i >= 0; i--) {
          int index = selected[i];
          if (index < previous - 1) {
            downEnabled = true;
          }
          previous = index;
        }
      }
    }

    // Adding is always possible, even with nothing selected; the new rule then goes at the end of
    // the model.
    _addButton.setEnabled(true);
    _removeButton.setEnabled(selected.length > 0);
    _moveUpAction.setEnabled(upEnabled);
    _moveDownAction.setEnabled(downEnabled);
    _renameAction.setEnabled(selected.length == 1);
  }

  // if they're not in the same group no movement allowed
  private boolean areSelectedTasksInSameGroup() {
    // An empty selection, or no grouping function, counts as a single group. Labels are compared
    // with the null-safe Objects.equal.
    Object[] selectedValues = _ruleList.getSelectedValues();
    if (_ruleList.getGroupingFn() == null || selectedValues.length == 0) {
      return true;
    } else {
      String firstGroup = _ruleList.getGroupingFn().apply((CriteriaRule) selectedValues[0]);
      for (Object selected : _ruleList.getSelectedValues()) {
        String group = _ruleList.getGroupingFn().apply((CriteriaRule) selected);
        if (!Objects.equal(group, firstGroup)) {
          return false;
        }
      }
    }
    return true; // they're all in the same group of the first one
  }

  /**
   * 
   * @return two element array of integers, with the first element holding the
   *         lower bound and the second holding the upper
   */
  private int[] calcSelectedGroupBounds() {
    // Scans outward from the first selected row to the nearest non-rule element in each direction,
    // giving inclusive bounds. For example, in [H, r1, r2, H, r3, r4] with row 4 selected, the
    // upward scan stops at the header at 3, giving a lower bound of 4. The downward scan reaches
    // the end, giving an upper bound of 5. This is valid for a multi-selection only because
    // callers first check that all selected rows share a group.
    final int selected = _ruleList.getSelectedIndex();
    int lowerBound = 0;
    int upperBound = _ruleList.getModel().getSize() - 1; // default is top and bottom of list
    if (selected != -1) {
      for (int i = selected; i >= 0; i--) {
        Object element = _ruleList.getModel().getElementAt(i);
        if (!(element instanceof CriteriaRule)) {
          lowerBound = i + 1;
          break;
        }
      }
      for (int i = selected; i < _ruleList.getModel().getSize(); i++) {
        Object element = _ruleList.getModel().getElementAt(i);
        if (!(element instanceof CriteriaRule)) {
          upperBound = i - 1;
          break;
        }
      }
    }
    return new int[] { lowerBound, upperBound };
  }

  /**
   * Replaces the list contents with the relevant rules in model order.
   */
  private void initRuleList() {
    _ruleList.setElements(getRelevantCriteriaRules());
  }

  void reinitRuleList() {
    // getSelectedValue returns only the first selected rule, so after a rebuild a multi-selection
    // shrinks to that one rule. Callers that need the whole selection re-apply it afterwards.
    final CriteriaRule selected = _ruleList.getSelectedValue();
    // Muted so that the intermediate selection changes during the rebuild do not reach the editor.
    // For that reason, the editor reset and the button update below are done explicitly.
    _ruleListListener._enabled = false; // disable listener
    initRuleList();
    setSelectedCriteriaRules(selected);
    _ruleListListener._enabled = true; // enable listener
    // scroll last selected into view
    int index = _ruleList.getSelectedIndex();
    // If the remembered rule is no longer in the list, nothing is selected and the editor is
    // cleared.
    if (index != -1)
      _ruleList.scrollRectToVisible(_ruleList.getCellBounds(index, index));
    else
      _ruleEditor.setRule(null);

    updateButtonEnabledness();
  }

  /**
   * The minimum index lowerBound + i stops a rule from passing the selected rules above it. For
   * example, with a lower bound of 3 and selection {3,5}, row 3 stays and row 5 moves to 4,
   * leaving {3,4}. The final setSelectedIndices restores the full selection after any rebuild in
   * between has reduced it to one rule.
   */
  private void moveSelectedRulesUp() {
    if (!areSelectedTasksInSameGroup())
      return;

    int lowerBound = calcSelectedGroupBounds()[0];
    int[] selectedIndices = _ruleList.getSelectedIndices();
    int[] goalIndices = new int[selectedIndices.length];
    for (int i = 0; i < selectedIndices.length; i++) {
      int minimumIndex = lowerBound + i;
      int targetIndex = selectedIndices[i];
      int goalIndex = selectedIndices[i] - 1;
      if (goalIndex >= minimumIndex) {
        reorderRules(targetIndex, goalIndex);
        goalIndices[i] = goalIndex;
      } else {
        goalIndices[i] = minimumIndex;
      }
    }
    _ruleList.setSelectedIndices(goalIndices);
  }

  /**
   * Walks the selection from the bottom so that lower rules move first. For example, with an upper
   * bound of 7 and selection {5,7}: row 7's maximum is 7+1-2+1=7, so it stays. Row 5's maximum is
   * 6, so it moves to 6, leaving {6,7}.
   */
  private void moveSelectedRulesDown() {
    if (!areSelectedTasksInSameGroup())
      return;

    int upperBound = calcSelectedGroupBounds()[1];
    int[] selectedIndices = _ruleList.getSelectedIndices();
    int[] goalIndices = new int[selectedIndices.length];
    for (int i = selectedIndices.length - 1; i >= 0; i--) {
      int maximumIndex = upperBound + 1 - selectedIndices.length + i;
      int targetIndex = selectedIndices[i];
      int goalIndex = selectedIndices[i] + 1;
      if (goalIndex <= maximumIndex) {
        reorderRules(targetIndex, goalIndex);
        goalIndices[i] = goalIndex;
      } else {
        goalIndices[i] = maximumIndex;
      }
    }
    _ruleList.setSelectedIndices(goalIndices);
  }

  /**
   * Both rows are translated to model indices by identity, because the list holds only relevant
   * rules and headers. The model receives the distance between them. For example, rules at model
   * indices 10 and 7 give reorderRule(10, -3), so any hidden rules between the two also end up on
   * the other side.
   */
  private void reorderRules(int targetIndex, int goalIndex) {
    CriteriaRule ruleAtTargetIndex = (CriteriaRule) _ruleList.getModel().getElementAt(targetIndex);
    CriteriaRule ruleAtGoalIndex = (CriteriaRule) _ruleList.getModel().getElementAt(goalIndex);
    final int translatedTargetIndex = getModelIndex(ruleAtTargetIndex);
    final int translatedGoalIndex = getModelIndex(ruleAtGoalIndex);
    _criteriaModel.reorderRule(translatedTargetIndex, translatedGoalIndex - translatedTargetIndex);
  }

  /**
   * Inserts the new rule just after the selected rule in the model, or at the end. For example,
   * with a selected rule at model index 4 the new rule goes to 5; with nothing selected in a model
   * of 9 rules it goes to 9. It can only be selected if the list contains it once addRule returns,
   * and rename opens only when exactly one rule is selected.
   */
  private void addNewCriteriaRule() {
    int targetIndex = _criteriaModel.getRules().size();
    CriteriaRule prevSelected = _ruleList.getSelectedValue();
    if (prevSelected != null) {
      int modelIndex = getModelIndex(prevSelected);
      if (modelIndex != -1) // find currently-selected index in model
        targetIndex = modelIndex + 1;
    }
    CriteriaRule newRule = createCriteriaRule();
    _criteriaModel.addRule(newRule, targetIndex);
    // select new rule, and scroll into view
    setSelectedCriteriaRules(newRule);
    int index = _ruleList.getSelectedIndex();
    if (index != -1)
      _ruleList.scrollRectToVisible(_ruleList.getCellBounds(index, index));

    renameSelectedCriteriaRule();
  }

  /**
   * The new rule is put into the user-modified group. It shows up in this view only if the
   * subclass factory gives it a transform that this view counts as relevant.
   */
  protected CriteriaRule createCriteriaRule() {
    CriteriaRule newRule = createCriteriaRule(_criteriaModel);
    newRule.setCreator();
    newRule.setGroup(DEFAULT_USER_GROUP);
    return newRule;
  }

  /**
   * Identity rather than equals, so two rules that compare equal are still told apart. Returns -1
   * when the rule is not in the model.
   */
  private int getModelIndex(final CriteriaRule rule) {
    return Iterables.indexOf(_criteriaModel.getRules(), new Predicate<Object>() {
      @Override
      public boolean apply(Object input) {
        if (input == rule)
          return true;
        return false;
      }
    });
  }

  /**
   * Each selected rule loses only the transforms this view handles. A rule that keeps other
   * transforms stays in the model and is announced as changed; a rule left with none is removed.
   * getSelectedValues is read once, so rebuilds triggered during the loop do not disturb it.
   */
  private void removeCriteriaRules() {
    for (Object selected : _ruleList.getSelectedValues()) {
      CriteriaRule rule = (CriteriaRule) selected;
      // remove all relevant transforms from the rule
      for (CriteriaTransform transform : Lists.newArrayList(rule.getTransforms())) {
        if (isCriteriaTransformRelevant(transform))
          rule.removeTransform(transform);
      }
      // if all transforms removed, delete the rule; otherwise update it
      if (rule.getTransforms().isEmpty())
        _criteriaModel.removeRule((CriteriaRule) selected);
      else
        _criteriaModel.sendRuleChange(rule);
    }
  }

  /**
   * Opens a floating text field over the selected cell. Confirmed text becomes the rule's name,
   * and empty text clears the name so that the cell falls back to the criteria text.
   */
  private void renameSelectedCriteriaRule() {
    if (_ruleList.getSelectedIndices().length != 1)
      return;

    int selectedIndex = _ruleList.getSelectedIndex();
    _ruleList.scrollRectToVisible(_ruleList.getCellBounds(selectedIndex, selectedIndex));
    if (selectedIndex != -1) {
      final CriteriaRule rule = (CriteriaRule) _ruleList.getModel().getElementAt(selectedIndex);
      Window parent = SwingUtilities.getWindowAncestor(A_CriteriaSubView.this);
      TextFieldWindow textWindow = TextFieldWindow.createInstance(parent, new Function<String, Void>() {
        @Override
        public Void apply(String text) {
          // The name is set directly on the rule and the list is repainted, so the cell shows the
          // new name at once.
          rule.setName("".equals(text) ? null : text);
          _ruleList.repaint();
          return null;
        }
      });
      // size and position the window
      JComponent renderer = (JComponent) _ruleList.getCellRenderer().getListCellRendererComponent(_ruleList, rule,
          selectedIndex, false, false);
      // The text field is placed past the renderer's left inset, icon and icon-text gap, so that
      // it covers only the text. For example, an inset of 2, a 16-pixel icon and a gap of 4 give
      // an offset of 22 and a width of the cell width minus 22.
      int xOffset = renderer.getInsets().left;
      JLabel iconLabel = null;
      // Uses the first JLabel carrying an icon that GuiUtil.subcomponents yields for the renderer.
      // Without such a label, only the inset is used as the offset.
      for (Component c : GuiUtil.subcomponents(renderer)) {
        if (!(c instanceof JLabel))
          continue;
        JLabel label = (JLabel) c;
        if (label.getIcon() != null) {
          iconLabel = label;
          break;
        }
      }
      if (iconLabel != null) {
        xOffset += iconLabel.getIcon().getIconWidth();
        if (iconLabel.getText() != null)
          xOffset += iconLabel.getIconTextGap();
      }
      Rectangle bounds = _ruleList.getCellBounds(selectedIndex, selectedIndex);
      Point location = _ruleList.indexToLocation(selectedIndex);
      SwingUtilities.convertPointToScreen(location, _ruleList);
      location.x += xOffset;
      textWindow.setText(rule.getName());
      textWindow.selectAll();
      textWindow.setLocation(location);
      textWindow.setSize(bounds.width - xOffset, bounds.height);
      textWindow.setVisible(true);
    }
  }

  /**
   * A rule is relevant if at least one of its transforms is, so a rule with no transforms is never
   * shown.
   */
  protected boolean isCriteriaRuleRelevant(CriteriaRule rule) {
    for (CriteriaTransform transform : rule.getTransforms()) {
      if (isCriteriaTransformRelevant(transform))
        return true;
    }
    return false;
  }

  protected abstract A_CriteriaRuleEditor createCriteriaRuleEditor();

  protected abstract boolean isCriteriaTransformRelevant(CriteriaTransform transform);

  protected abstract CriteriaRule createCriteriaRule(CriteriaModel model);

  /**
   * Returns a new list in model order on every call.
   */
  public List<CriteriaRule> getRelevantCriteriaRules() {
    List<CriteriaRule> list = new ArrayList<CriteriaRule>();
    for (CriteriaRule rule : _criteriaModel.getRules()) {
      if (isCriteriaRuleRelevant(rule))
        list.add(rule);
    }
    return list;
  }

  /**
   * getSelectedValues returns Object[], so the rules are copied into a typed array.
   */
  public CriteriaRule[] getSelectedCriteriaRules() {
    Object[] selected = _ruleList.getSelectedValues();
    CriteriaRule[] rules = new CriteriaRule[selected.length];
    System.arraycopy(selected, 0, rules, 0, selected.length);
    return rules;
  }

  /**
   * Selects every list row whose element is identical to one of the arguments. Rules missing from
   * the list are ignored, and an argument of null (as reinitRuleList passes when nothing was
   * selected) matches no row, so the selection is cleared.
   */
  public void setSelectedCriteriaRules(CriteriaRule... rules) {
    List<Integer> toSelect = Lists.newArrayList();
    for (int i = 0; i < _ruleList.getModel().getSize(); i++) {
      boolean select = false;
      for (CriteriaRule rule : rules) {
        select |= (rule == _ruleList.getModel().getElementAt(i));
      }
      if (select)
        toSelect.add(i);
    }
    _ruleList.setSelectedIndices(Ints.toArray(toSelect));
  }

  /**
   * A click outside every cell gives a menu containing only Paste. A click on an unselected cell
   * selects that cell, while a click inside the current selection keeps it. The activate and
   * deactivate actions read the selection when they are constructed, so they are created only
   * after this selection update.
   */
  private void showPopup(MouseEvent e) {
    int indexToSelect;
    boolean pasteOnly = false;
    if (((indexToSelect = _ruleList.locationToIndex(e.getPoint())) == -1)
        || (!_ruleList.getCellBounds(indexToSelect, indexToSelect).contains(e.getPoint()))) {
      pasteOnly = true;
    } else {
      if (!_ruleList.isSelectedIndex(indexToSelect))
        _ruleList.setSelectedIndex(indexToSelect);
    }

    JPopupMenu menu = new JPopupMenu();

    final JMenuItem renameItem = new JMenuItem("Rename (F2)");
    renameItem.addActionListener(_renameAction);

    final JMenuItem activateItem = new JMenuItem(new ActivateAction());
    final JMenuItem deactivateItem = new JMenuItem(new DeactivateAction());

    final JMenuItem copyItem = new JMenuItem("Copy (Ctrl-C)");
    copyItem.addActionListener(_mainView.new CopyRulesAction());

    final JMenuItem pasteItem = new JMenuItem("Paste (Ctrl-V)");
    pasteItem.addActionListener(_mainView.new PasteRulesAction());

    JMenuItem dupItem = new JMenuItem("Duplicate");
    dupItem.addActionListener(_mainView.new DuplicateRulesAction());

    JMenuItem changeGroup = new JMenuItem("Change Group");
    changeGroup.addActionListener(new ChangeGroupAction());
    changeGroup.setEnabled(_ruleList.getSelectedIndices().length > 0);

    renameItem.setEnabled(_ruleList.getSelectedIndices().length == 1);

    Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
    // Paste is enabled only when the system clipboard holds data in CriteriaRule's flavor.
    pasteItem.setEnabled(contents != null && contents.isDataFlavorSupported(CriteriaRule.DATA_FLAVOR));

    if (!pasteOnly) {
      menu.add(renameItem);
      // Each of these items is added only when some selected rule can actually be switched, so
      // usually just one of them appears.
      if (activateItem.isEnabled())
        menu.add(activateItem);
      if (deactivateItem.isEnabled())
        menu.add(deactivateItem);
      menu.addSeparator();
      menu.add(copyItem);
    }
    menu.add(pasteItem);
    if (!pasteOnly) {
      menu.add(dupItem);
      // Changing the group is offered only while the list is grouped by group name, where the
      // effect is visible.
      if (_ruleList.getGroupingFn() instanceof GroupNameGroupingFn) {
        menu.addSeparator();
        menu.add(changeGroup);
      }
    }
    menu.show((Component) e.getSource(), e.getX(), e.getY());
  }

  /**
   * Irrelevant rules never appear here, so adding one needs no rebuild.
   */
  @Override
  public void ruleAdded(CriteriaRule rule) {
    if (isCriteriaRuleRelevant(rule))
      reinitRuleList();
  }

  @Override
  public void ruleRemoved(CriteriaRule rule) {
    // only process if the rule is actually in our list
    if (ruleListAlreadyContains(rule)) {
      // Membership in the displayed list decides whether to rebuild, so only removals of shown
      // rules cause one.
      reinitRuleList();
    }
  }

  @Override
  public void ruleReordered(CriteriaRule rule, int oldIndex, int newIndex) {
    if (isCriteriaRuleRelevant(rule))
      reinitRuleList();
  }

  /**
   * Checking both conditions covers a rule that gained its first relevant transform (now relevant)
   * and one that lost its last (still listed), so the first is added and the second dropped.
   */
  @Override
  public void ruleChanged(CriteriaRule rule) {
    if (isCriteriaRuleRelevant(rule) || ruleListAlreadyContains(rule)) {
      // a changed rule without a group is put into the user-modified group
      if (rule.getGroup() == null)
        rule.setGroup(DEFAULT_USER_GROUP);
      // The rule may have been given DEFAULT_USER_GROUP just above, so the rebuild groups it under
      // that label.
      reinitRuleList();
    }
  }

  protected CriteriaModel getCriteriaModel() {
    return _criteriaModel;
  }

  /**
   * Compares by identity, so header elements and rules that are merely equal never match.
   */
  private boolean ruleListAlreadyContains(CriteriaRule rule) {
    for (int i = 0; i < _ruleList.getModel().getSize(); i++) {
      if (_ruleList.getModel().getElementAt(i) == rule)
        return true;
    }
    return false;
  }

  /**
   * Renders a rule as its name, or as its criteria text when it has no name. Deactivated rules are
   * drawn disabled, and because the icon also serves as the disabled icon, they keep their own
   * icon while the text is greyed.
   */
  private class RuleListRenderer extends DefaultListCellRenderer {
    private static final long serialVersionUID = -4334209657208314665L;

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
        boolean cellHasFocus) {
      CriteriaRule rule = (CriteriaRule) value;
      String text = getRuleString(rule);
      // The text string, not the rule, is passed to the superclass, so DefaultListCellRenderer
      // shows it as plain text rather than calling toString on the rule.
      Component c = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
      Icon icon = buildIcon(rule);
      setIcon(icon);
      setDisabledIcon(icon);
      setEnabled(rule.isEnabled());
      return c;
    }

    private String getRuleString(CriteriaRule rule) {
      String ruleName = rule.getName();
      if (ruleName != null) {
        return ruleName;
      } else {
        return rule.getCriteriaCoordinator().toString();
      }
    }

  }

  /**
   * Checks on both press and release, because the popup trigger arrives on press on some platforms
   * and on release on others.
   */
  private class RuleListMouseListener extends MouseAdapter {

    @Override
    public void mousePressed(MouseEvent e) {
      maybeShowPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
      maybeShowPopup(e);
    }

    private void maybeShowPopup(MouseEvent e) {
      if (e.getComponent().isEnabled() && e.isPopupTrigger()) {
        showPopup(e);
      }
    }

  }

  /**
   * Enabled only for a single selection. updateButtonEnabledness sets this state, and it applies
   * to both the F2 binding and the menu.
   */
  private class RenameAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      renameSelectedCriteriaRule();
    }

  }

  /**
   * The same instance backs the up button and Ctrl-Up, so one setEnabled call governs both.
   */
  private class MoveUpAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      moveSelectedRulesUp();
    }

  }

  private class MoveDownAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    @Override
    public void actionPerformed(ActionEvent e) {
      moveSelectedRulesDown();
    }

  }

  /**
   * Decides its state and label once, from the selection at construction. For example, two
   * inactive rules among those selected give "Activate All", and none gives a disabled item.
   */
  private class ActivateAction extends AbstractAction {
    private static final long serialVersionUID = -7761944079678506131L;

    public ActivateAction() {
      int numDeactive = Collections2.filter(Arrays.asList(_ruleList.getSelectedValues()), new Predicate<Object>() {
        @Override
        public boolean apply(Object o) {
          return !((CriteriaRule) o).isEnabled();
        }
      }).size();
      setEnabled(numDeactive > 0);
      putValue(Action.NAME, numDeactive > 1 ? "Activate All" : "Activate");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The indices are saved first and re-applied afterwards, so that if enabling a rule triggers
      // a rebuild, the full selection comes back instead of only the first rule.
      int[] selectedIndices = _ruleList.getSelectedIndices();
      for (Object selected : _ruleList.getSelectedValues()) {
        ((CriteriaRule) selected).setEnabled(true);
      }
      _ruleList.setSelectedIndices(selectedIndices);
    }
  }

  /**
   * The mirror image of ActivateAction, counting the selected rules that are currently active.
   */
  private class DeactivateAction extends AbstractAction {
    private static final long serialVersionUID = -7761944079678506131L;

    public DeactivateAction() {
      int numActive = Collections2.filter(Arrays.asList(_ruleList.getSelectedValues()), new Predicate<Object>() {
        @Override
        public boolean apply(Object o) {
          return ((CriteriaRule) o).isEnabled();
        }
      }).size();
      setEnabled(numActive > 0);
      putValue(Action.NAME, numActive > 1 ? "Deactivate All" : "Deactivate");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      int[] selectedIndices = _ruleList.getSelectedIndices();
      for (Object selected : _ruleList.getSelectedValues()) {
        ((CriteriaRule) selected).setEnabled(false);
      }
      _ruleList.setSelectedIndices(selectedIndices);
    }
  }

  /**
   * Prompts once, prefilled with the first selected rule's group, and applies the answer to every
   * selected rule. Cancelling yields null and changes nothing, while an empty answer is accepted
   * as a group name.
   */
  private class ChangeGroupAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
      CriteriaRule rule = _ruleList.getSelectedValue();
      String newGroupName = JOptionPane.showInputDialog(A_CriteriaSubView.this, "Enter new group name", rule.getGroup());
      for (Object selected : _ruleList.getSelectedValues()) {
        rule = (CriteriaRule) selected;
        if (newGroupName != null) {
          rule.setGroup(newGroupName);
          // Each rule announces its own change, which reaches ruleChanged and rebuilds the list
          // under the new group.
          rule.sendChangeEvent();
        }
      }
    }

  }

  /**
   * Keeps the buttons and the editor in step with user selection changes. reinitRuleList switches
   * _enabled off while it rebuilds the list.
   */
  private class RuleListSelectionListener implements ListSelectionListener {
    public boolean _enabled = true;

    @Override
    public void valueChanged(ListSelectionEvent e) {
      if (!_enabled)
        return;

      updateButtonEnabledness();
      Object[] selected = _ruleList.getSelectedValues();
      // The editor shows a rule only for a single selection. Both an empty selection and a
      // multi-selection clear it.
      if (selected.length == 1)
        _ruleEditor.setRule((CriteriaRule) selected[0]);
      else
        _ruleEditor.setRule(null);
    }

  }

}

/*
 * Lets the user reorder a tabbed pane's tabs by dragging and gives each tab a right-click menu to
 * rename, duplicate, copy into a split display or composite tab, and close tabs. A press records
 * the start tab index and each drag paints a red outline on the tab under the cursor. A release
 * moves the tab if both ends are allowed to move; _startIndex and _currentIndex carry this state
 * across the three events. The popup menu is rebuilt on every trigger, and its copy targets come
 * from a depth-first walk of the main tabs that records the chain of enclosing composite tabs for
 * each target. Copies are made by loading a new plugin from a copy of the tab's state, and
 * afterwards the tabs leading to the target are selected level by level.
 */
package com.drarator.aurora.ui.view.tabs;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.plugins.AuroraTab;
import com.drarator.aurora.ui.plugins.CompositeTab;
import com.drarator.aurora.ui.plugins.plot.component.SplitPlotTab;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;
import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginStatePacket;
import com.drarator.aurora.ui.view.SchedulingGui;
import com.drarator.aurora.ui.view.helpers.TextFieldWindow;
import com.drarator.aurora.util.Callback;
import com.drarator.aurora.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.TabbedPaneUI;

/**
 * Drag state belongs to one pane: _startIndex is -1 when no drag is in progress, and _currentIndex
 * is -1 when no outline is painted.
 */
public class TabControl implements MouseInputListener {
  /**
   * Copies a tab into the top or bottom half of a split display, and creates a new split display
   * first when the path holds none.
   */
  private static class TransferToSplitDisplayAction implements ActionListener {
    private static enum SplitPosition {
      TOP,
      BOTTOM
    }
    
    private final AuroraTab _selected;
    private final SplitDisplayPath _splitDisplayPath;
    private final SplitPosition _splitPosition;
    
    private TransferToSplitDisplayAction(AuroraTab selected, SplitDisplayPath splitDisplayPath, SplitPosition splitPosition) {
      _selected = selected;
      _splitDisplayPath = splitDisplayPath;
      _splitPosition = splitPosition;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      // A null split tab marks the "New" menu entry; the created tab is stored back into the path
      // so that autoSelect below can reach it.
      SplitPlotTab splitTab = _splitDisplayPath._splitTab;
      if (splitTab == null) {
        SchedulingGui gui = GuiFacade.getGui();
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        // The plot is created from the split display's registered title, and the result is cast to
        // SplitPlotTab.
        splitTab = (SplitPlotTab) gui.addNewPlot(SplitPlotTab.METADATA.getString("title"), dataModel);
        _splitDisplayPath._splitTab = splitTab;
      }
      
      AuroraTab tabClone = cloneTab(_selected);
      if (_splitPosition == SplitPosition.TOP) {
        splitTab.setTopTab(tabClone);
      }
      else {
        splitTab.setBottomTab(tabClone);
      }
      
      // Selects every tab on the path, from the main tabs down to the split display, so the copy
      // becomes visible.
      autoSelect(_splitDisplayPath);
    }
  }
  
  private final JTabbedPane _pane;
  private int _startIndex = -1;
  private int _currentIndex = -1;
  /**
   * May be null; CloseAction checks it before calling.
   */
  private final Callback<AuroraTab> _closingCallback;

  public TabControl(JTabbedPane pane, Callback<AuroraTab> closingCallback) {
    _pane = pane;
    _closingCallback = closingCallback;
  }

  /**
   * Tabs that cannot be closed (the main tab) stay fixed, while components that are not AuroraTabs
   * may move. Both the source and the drop target are checked, so a fixed tab can neither be
   * dragged nor displaced by a drop onto it.
   */
  protected boolean isAllowedToMove(int index)
  {
    Component c = _pane.getComponentAt(index);
    if (c instanceof AuroraTab)
    {
      AuroraTab tab = (AuroraTab)c;
      boolean isMainTab = !tab.isAllowedToClose();
      
      return !isMainTab;
    }
    
    return true;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // The popup check runs first because some platforms report the popup trigger on press; in that
    // case no drag start is recorded.
    maybeShowPopup(e);
    
    if (!e.isPopupTrigger())
    {
      JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
      _startIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
      // A press on a fixed tab, or outside every tab, leaves _startIndex at -1, so the following
      // drag and release do nothing.
      if ((_startIndex != -1) && !isAllowedToMove(_startIndex))
        _startIndex = -1;
    }
    
    // Clears any tracked drop target so no stale outline is carried into a new drag.
    _currentIndex = -1;
  }

  
  @Override public void mouseClicked(MouseEvent e) {}


  @Override
  public void mouseReleased(MouseEvent e) {
    maybeShowPopup(e);
    
    JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
    
    if (!e.isPopupTrigger()) {
      // Example: start 3, end 1; tab 3 is removed and reinserted at 1, and the old tabs 1 and 2
      // shift to 2 and 3.
      int endIndex = tabbedPane.indexAtLocation(e.getX(), e.getY());
      
      if ((_startIndex != -1) && (endIndex != -1) && (_startIndex != endIndex) && isAllowedToMove(_startIndex) && isAllowedToMove(endIndex)) {
        moveTab(tabbedPane, _startIndex, endIndex);
        
        // Keeps the moved tab selected at its new position.
        tabbedPane.setSelectedIndex(endIndex);
      }
    }
    
    _startIndex = -1;
    
    // Must run before _currentIndex is reset, because it repaints the bounds of the tab at that
    // index.
    clearRectangle(tabbedPane);
    _currentIndex = -1;
  }


  @Override public void mouseEntered(MouseEvent e) {}


  @Override public void mouseExited(MouseEvent e) {}


  @Override
  public void mouseDragged(MouseEvent e) {
    // Drags are ignored unless the press landed on a movable tab.
    if (_startIndex != -1) {
      JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
      int index = tabbedPane.indexAtLocation(e.getX(), e.getY());
      
      // When the cursor moves to another tab or off all tabs (-1), the old tab is repainted to
      // erase its outline before the new index is tracked.
      if (index != _currentIndex) {
        clearRectangle(tabbedPane);
        
        _currentIndex = index;
      }
      
      // The outline is painted straight through getGraphics, so it is not retained; the next
      // repaint of that area erases it, which is what clearRectangle relies on.
      if ((_currentIndex != -1) && (_currentIndex != _startIndex) && isAllowedToMove(_currentIndex)) {
        drawRectangle(tabbedPane);
      }
    }
  }


  @Override public void mouseMoved(MouseEvent e) {}
  /**
   * The tab's per-tab properties are read first because they are lost with the removed tab.
   * Removing first makes dst an index in the shortened list, so the tab ends up at dst in either
   * direction. Example: src 1, dst 3 in five tabs; after removal four remain, and the insert
   * places it at final index 3.
   */
  protected void moveTab(JTabbedPane pane, int src, int dst) {
    
    Component comp = pane.getComponentAt(src);
    String label = pane.getTitleAt(src);
    Icon icon = pane.getIconAt(src);
    Icon iconDis = pane.getDisabledIconAt(src);
    String tooltip = pane.getToolTipTextAt(src);
    boolean enabled = pane.isEnabledAt(src);
    int keycode = pane.getMnemonicAt(src);
    int mnemonicLoc = pane.getDisplayedMnemonicIndexAt(src);
    Color fg = pane.getForegroundAt(src);
    Color bg = pane.getBackgroundAt(src);
    

    pane.remove(src);
    pane.insertTab(label, icon, comp, tooltip, dst);
    

    // insertTab takes only title, icon, component and tooltip; the remaining properties are
    // reapplied here.
    pane.setDisabledIconAt(dst, iconDis);
    pane.setEnabledAt(dst, enabled);
    pane.setMnemonicAt(dst, keycode);
    pane.setDisplayedMnemonicIndexAt(dst, mnemonicLoc);
    pane.setForegroundAt(dst, fg);
    pane.setBackgroundAt(dst, bg);
  }
  
  /**
   * Repaints only the outlined tab's area, and does nothing when no tab is being tracked.
   */
  private void clearRectangle(JTabbedPane tabbedPane) {
    if (_currentIndex == -1) {
      return;
    }
    
    TabbedPaneUI tpu = tabbedPane.getUI();
    Rectangle rect = tpu.getTabBounds(tabbedPane, _currentIndex);
    tabbedPane.repaint(rect);
  }
  
  private void drawRectangle(JTabbedPane tabbedPane) {
    TabbedPaneUI tpu = tabbedPane.getUI();
    Rectangle rect = tpu.getTabBounds(tabbedPane, _currentIndex);
    Graphics graphics = tabbedPane.getGraphics();
    graphics.setColor(Color.RED);
    // Graphics.drawRect covers width+1 by height+1 pixels, so subtracting one keeps the outline
    // inside the tab bounds.
    graphics.drawRect(rect.x, rect.y, rect.width - 1, rect.height - 1);
  }

  /**
   * Finds the first tab whose bounds contain the point, with edges inclusive, and stops there; a
   * point outside every tab shows nothing. The event coordinates are compared against _pane's own
   * tab bounds.
   */
  protected void maybeShowPopup(MouseEvent e) {
    int tabcount = _pane.getTabCount();
    for (int tabIndex = 0; tabIndex < tabcount; tabIndex++)
    {
      TabbedPaneUI tpu = _pane.getUI();
      Rectangle rect = tpu.getTabBounds(_pane, tabIndex);
      
      int x = e.getX(); int y = e.getY();
      if ((x < rect.x) || (x > rect.x + rect.width) || (y < rect.y) || (y > rect.y + rect.height)) {
        continue;
      }
      if (shouldShowPopup(e, tabIndex)) {
        showPopup(e, tabIndex);
      }
      break;
    }
  }

  /**
   * Overridable hook; by default a menu appears only on the platform popup trigger, which is
   * checked on both press and release.
   */
  protected boolean shouldShowPopup(MouseEvent e, int tabIndex) {
    return e.isPopupTrigger();
  }

  /**
   * Components that are not AuroraTabs get no menu.
   */
  protected final void showPopup(MouseEvent e, int tabIndex) {
    Component component = _pane.getComponentAt(tabIndex);
    if (!(component instanceof AuroraTab)) {
      return;
    }
    
    AuroraTab selected = (AuroraTab)component;
    
    JPopupMenu popupMenu = getPopupMenu(selected);
    popupMenu.show(e.getComponent(), e.getX(), e.getY());
  }
  
  /**
   * Acts only when this control serves the main tab pane; the action's enabled state is computed
   * from the tabs that are closeable right now, and a null event is passed.
   */
  public void closeAllButTheMainTab() {
    if (_pane == GuiFacade.getMainTabs()) {
      Action action = new CloseAllButTheMainTabAction();
      
      if (action.isEnabled()) {
        action.actionPerformed(null);
      }
    }
  }

  /**
   * Built anew on each call so enabled states and copy targets reflect the current tabs. Rename is
   * disabled for the main tab, and the close-all entry appears only on the main pane.
   */
  protected JPopupMenu getPopupMenu(AuroraTab selected) {
    JPopupMenu popupMenu = new JPopupMenu();
    
    JMenuItem renameItem = new JMenuItem(new RenameAction(selected));
    boolean isMainTab = !selected.isAllowedToClose();
    renameItem.setEnabled(!isMainTab);
    popupMenu.add(renameItem);
    
    JMenuItem cloneItem = new JMenuItem("Duplicate");
    cloneItem.addActionListener(new CloneAction(selected));
    popupMenu.add(cloneItem);
    
    // The targets are gathered once; the first list feeds the split display submenu and the second
    // feeds the composite submenu.
    Pair<List<SplitDisplayPath>, List<CompositeTabPath>> paths = getPaths();
    
    addMenuItemForTransferToSplitDisplay(popupMenu, selected, paths.getFirst());
    addMenuItemForTransferToCompositeTab(popupMenu, selected, paths.getSecond());
    
    popupMenu.addSeparator();
    
    JMenuItem closeItem = new JMenuItem(createCloseAction(selected));
    popupMenu.add(closeItem);
    
    if (_pane == GuiFacade.getMainTabs()) {
      popupMenu.add(new CloseAllButTheMainTabAction());
    }
    
    return popupMenu;
  }

  /**
   * Tabs that cannot be copied still show the entry, greyed out, so the menu layout stays the
   * same.
   */
  private void addMenuItemForTransferToSplitDisplay(JPopupMenu popupMenu, AuroraTab selected, List<TabControl.SplitDisplayPath> splitDisplayPaths) {
    boolean canTransfer = selected.canTransferToSplitDisplay();
    String menuText = "Copy to Split Display";
    if (canTransfer) {
      popupMenu.add(getTransferToSplitDisplayMenu(selected, menuText, splitDisplayPaths));
    }
    else {
      // not allowed - only add disabled menu item
      JMenuItem transferItem = new JMenuItem(menuText);
      transferItem.setEnabled(false);
      popupMenu.add(transferItem);
    }
  }

  private JMenu getTransferToSplitDisplayMenu(AuroraTab selected, String menuText, List<TabControl.SplitDisplayPath> splitDisplayPaths) {
    JMenu transferMenu = new JMenu(menuText);
    
    // Add 'New'
    
    JMenuItem transferToNew = new JMenuItem("New");
    // An empty chain and a null split tab tell TransferToSplitDisplayAction to create a new split
    // display; a new display always receives the copy in its top half.
    SplitDisplayPath sdPath = new SplitDisplayPath(new ArrayList<AuroraTab>(), null);
    transferToNew.addActionListener(new TransferToSplitDisplayAction(selected, sdPath, TransferToSplitDisplayAction.SplitPosition.TOP));
    transferMenu.add(transferToNew);
    
    // Each existing split display gets its own submenu with Top and Bottom items, labelled with
    // the title of the tab that currently fills that half.
    if (splitDisplayPaths.size() > 0) {
      transferMenu.addSeparator();
      
      // Add options to transfer to an existing split display - give user option to choose top or bottom
      
      JMenu menu;
      JMenuItem menuItem;
      
      for (SplitDisplayPath splitDisplayPath : splitDisplayPaths) {
        menu = new JMenu(splitDisplayPath.getMenuItemText());
        
        SplitPlotTab splitTab = splitDisplayPath._splitTab;
        
        menuItem = new JMenuItem(getTopBottomMenuItemText(splitTab, true));
        menuItem.addActionListener(new TransferToSplitDisplayAction(selected, splitDisplayPath, TransferToSplitDisplayAction.SplitPosition.TOP));
        menu.add(menuItem);
        
        menuItem = new JMenuItem(getTopBottomMenuItemText(splitTab, false));
        menuItem.addActionListener(new TransferToSplitDisplayAction(selected, splitDisplayPath, TransferToSplitDisplayAction.SplitPosition.BOTTOM));
        menu.add(menuItem);
        
        transferMenu.add(menu);
      }
      
      return transferMenu;
    }
    
    return transferMenu;
  }
  
  /**
   * Walks from the main tabs whichever pane this control serves, so targets anywhere in the window
   * are offered. Top-level targets get an empty chain.
   */
  private Pair<List<SplitDisplayPath>, List<CompositeTabPath>> getPaths() {
    List<SplitDisplayPath> splitDisplayPaths = new ArrayList<>();
    List<CompositeTabPath> compositeTabPaths = new ArrayList<>();
    
    // add split display tabs at level of main tabs
    
    JTabbedPane mainTabs = GuiFacade.getMainTabs();
    // Holds the composite tabs enclosing the tab being visited; each recorded path copies it into
    // an ArrayList, so later pushes and pops do not change recorded paths.
    Stack<AuroraTab> tabList = new Stack<>();
    
    for (int i = 0; i < mainTabs.getTabCount(); ++i) {
      Component tab = mainTabs.getComponentAt(i);
      if (tab instanceof AuroraTab) {
        checkTabForMatches((AuroraTab) tab, splitDisplayPaths, compositeTabPaths, tabList);
      }
    }
    
    return new Pair<>(splitDisplayPaths, compositeTabPaths);
  }
  
  /**
   * Push before visiting the children and pop after, so the stack is the same on return. Example:
   * main tab A is composite, A holds composite B, and B holds split S; then A is recorded with [],
   * B with [A], and S with [A, B].
   */
  private void getPathsRec(List<SplitDisplayPath> splitDisplayPaths, List<CompositeTabPath> compositeTabPaths, Stack<AuroraTab> tabList, CompositeTab compositeTab) {
    tabList.push(compositeTab);
    
    for (AuroraTab tab : compositeTab.getTabList()) {
      checkTabForMatches(tab, splitDisplayPaths, compositeTabPaths, tabList);
    }
    
    tabList.pop();
  }
  
  private void checkTabForMatches(AuroraTab tab, List<SplitDisplayPath> splitDisplayPaths, List<CompositeTabPath> compositeTabPaths, Stack<AuroraTab> tabList) {
    // Split displays are not searched inside; a composite tab is recorded before its children, so
    // parents come before nested tabs in the menu.
    if (tab instanceof SplitPlotTab) {
      splitDisplayPaths.add(getSplitDisplayPath(tabList, (SplitPlotTab) tab));
    }
    else if (tab instanceof CompositeTab) {
      CompositeTab compositeTab = (CompositeTab) tab;
      compositeTabPaths.add(getCompositeTabPath(tabList, compositeTab));
      getPathsRec(splitDisplayPaths, compositeTabPaths, tabList, compositeTab);
    }
  }
  
  private SplitDisplayPath getSplitDisplayPath(Stack<AuroraTab> tabList, SplitPlotTab splitPlotTab) {
    return new SplitDisplayPath(new ArrayList<>(tabList), splitPlotTab);
  }
  
  private CompositeTabPath getCompositeTabPath(Stack<AuroraTab> tabList, CompositeTab compositeTab) {
    return new CompositeTabPath(new ArrayList<>(tabList), compositeTab);
  }
  
  /**
   * Produces "Top (title)" or "Bottom (title)", and uses "empty" when that half holds no tab, e.g.
   * "Bottom (empty)".
   */
  private String getTopBottomMenuItemText(SplitPlotTab splitTab, boolean top) {
    String start = top ? "Top" : "Bottom";
    
    AuroraTab nestedTab = top ? splitTab.getTopTab() : splitTab.getBottomTab();
    String tabName = nestedTab != null ? nestedTab.getTabTitle() : "empty";
    
    return String.format("%s (%s)", start, tabName);
  }
  
  private void addMenuItemForTransferToCompositeTab(JPopupMenu popupMenu, AuroraTab selected, List<CompositeTabPath> compositeTabPaths) {
    boolean canTransfer = selected.canTransferToCompositeTab();
    String menuText = "Copy to Composite Tab";
    if (canTransfer) {
      popupMenu.add(getTransferToCompositeTabMenu(selected, menuText, compositeTabPaths));
    }
    else {
      // not allowed - only add disabled menu item
      JMenuItem transferItem = new JMenuItem(menuText);
      transferItem.setEnabled(false);
      popupMenu.add(transferItem);
    }
  }

  private JMenu getTransferToCompositeTabMenu(AuroraTab selected, String menuText, List<CompositeTabPath> compositeTabPaths) {
    JMenu transferMenu = new JMenu(menuText);
    
    // Add 'New'
    
    JMenuItem transferToNew = new JMenuItem("New");
    // An empty chain with a null composite tab tells TransferToCompositeTabAction to create a new
    // composite tab.
    CompositeTabPath ctPath = new CompositeTabPath(new ArrayList<AuroraTab>(), null);
    transferToNew.addActionListener(new TransferToCompositeTabAction(selected, ctPath));
    transferMenu.add(transferToNew);
    
    if (compositeTabPaths.size() > 0) {
      transferMenu.addSeparator();
      
      // Add options to transfer to an existing composite tab
      
      JMenuItem menuItem;
      for (CompositeTabPath compositeTabPath : compositeTabPaths) {
        menuItem = new JMenuItem(compositeTabPath.getMenuItemText());
        menuItem.addActionListener(new TransferToCompositeTabAction(selected, compositeTabPath));
        transferMenu.add(menuItem);
      }
      
      return transferMenu;
    }
    
    return transferMenu;
  }

  protected Action createCloseAction(AuroraTab selected) {
    return new CloseAction(selected);
  }

  /**
   * Opens a text window over the tab; on submit, both the pane's tab title and the tab's own title
   * are set to the entered text.
   */
  private class RenameAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    private final AuroraTab _selected;
    
    public RenameAction(AuroraTab selected) {
      super("Rename");
      _selected = selected;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      Window frame = SwingUtilities.getWindowAncestor(_pane);
      
      TextFieldWindow win = TextFieldWindow.createInstance(frame, new Function<String, Void>() {
        @Override
        public Void apply(String text) {
          // The index is looked up again when text is submitted rather than captured earlier, so
          // it follows the tab's position at that moment.
          int index = _pane.indexOfComponent(_selected);
          _pane.setTitleAt(index, text);
          _selected.setTabTitle(text);
          
          return null;
        }
      });
      
      // Calculate location for the text field
      
      int index = _pane.indexOfComponent(_selected);
      win.setText(_pane.getTitleAt(index));
      TabbedPaneUI tpu = _pane.getUI();
      Rectangle rect = tpu.getTabBounds(_pane, index);
      // Tab bounds are relative to the pane; the corner is converted to screen coordinates, and
      // the window takes the tab's size so the editor covers the tab title.
      Point p = rect.getLocation();
      
      SwingUtilities.convertPointToScreen(p, _pane);
      
      win.setLocation(p.x, p.y);
      win.setSize(new Dimension(rect.width, rect.height));
      win.selectAll();
      win.setVisible(true);
    }
  }
  
  /**
   * Enabled only for tabs that may close. The callback runs first, then the tab's closing hook,
   * and only then is the tab removed, so both run while the tab is still in the pane.
   */
  public class CloseAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    
    /**
     * Protected so subclasses returned by an overridden createCloseAction can reach the tab.
     */
    protected final AuroraTab _selected;
    
    public CloseAction(AuroraTab selected) {
      super("Close");
      _selected = selected;
      setEnabled(_selected.isAllowedToClose());
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      if (_closingCallback != null) {
        _closingCallback.callback(_selected);
      }
      
      _selected.closing();
      
      _pane.remove(_selected);
    }
  }
  
  /**
   * Enabled only when at least one main tab is closeable.
   */
  private class CloseAllButTheMainTabAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    private CloseAllButTheMainTabAction() {
      super("Close all but the main tab");
      setEnabled(!getCloseableTabs().isEmpty());
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
      // The list is built before any tab is removed, so closing does not shift the indices being
      // walked. Each close goes through createCloseAction, so overridden close behaviour applies.
      for (AuroraTab tab : getCloseableTabs()) {
        Action action = createCloseAction(tab);
        
        action.actionPerformed(evt);
      }
    }
    
    private List<AuroraTab> getCloseableTabs() {
      JTabbedPane mainTabs = GuiFacade.getMainTabs();
      
      List<AuroraTab> tabList = new ArrayList<>();
      
      for (int i = 0; i < mainTabs.getTabCount(); ++i) {
        Component tab = mainTabs.getComponentAt(i);
        if ((tab instanceof AuroraTab) && ((AuroraTab) tab).isAllowedToClose()) {
          tabList.add((AuroraTab) tab);
        }
      }
      
      return tabList;
    }
  }
  
  /**
   * Adds a copy of the tab as a new main tab; a null copy is skipped.
   */
  private class CloneAction implements ActionListener {
    private final AuroraTab _selected;

    private CloneAction(AuroraTab selected) {
      _selected = selected;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
      AuroraTab plugin = cloneTab(_selected);
      if (plugin != null) {
        GuiFacade.getGui().addAuroraTab(plugin, true);
      }
    }
  }

  /**
   * Takes a copy of the tab's built state and loads a new plugin instance from it.
   */
  private static AuroraTab cloneTab(AuroraTab tab) {
    UIPluginState state = tab.buildState().copy();
    return UIPluginStatePacket.loadPlugin(state, false);
  }
  
  /**
   * A chain of enclosing composite tabs plus the target composite tab. The target is not final so
   * a "New" action can fill in the tab it creates. The menu text joins all titles with " - ", e.g.
   * "A - B" for B inside A.
   */
  private class CompositeTabPath {
    private final List<AuroraTab> _tabList;
    private CompositeTab _compositeTab;
    
    private CompositeTabPath(List<AuroraTab> tabList, CompositeTab compositeTab) {
      _tabList = tabList;
      _compositeTab = compositeTab;
    }
    
    private String getMenuItemText() {
      List<String> tabTitles = new ArrayList<>();
      for (AuroraTab tab : _tabList) {
        tabTitles.add(tab.getTabTitle());
      }
      tabTitles.add(_compositeTab.getTabTitle());
      
      return Joiner.on(" - ").join(tabTitles);
    }
  }

  /**
   * Same shape as CompositeTabPath, but its target is a split display; a null target marks the
   * "New" entry.
   */
  private class SplitDisplayPath {
    private final List<AuroraTab> _tabList;
    private SplitPlotTab _splitTab;
    
    private SplitDisplayPath(List<AuroraTab> tabList, SplitPlotTab splitTab) {
      _tabList = tabList;
      _splitTab = splitTab;
    }
    
    private String getMenuItemText() {
      List<String> tabTitles = new ArrayList<>();
      for (AuroraTab tab : _tabList) {
        tabTitles.add(tab.getTabTitle());
      }
      tabTitles.add(_splitTab.getTabTitle());
      
      return Joiner.on(" - ").join(tabTitles);
    }
  }
  
  /**
   * Builds the path from the main tabs to the split display itself.
   */
  private static void autoSelect(SplitDisplayPath splitDisplayPath) {
    List<AuroraTab> tabPath = new ArrayList<>();
    tabPath.addAll(splitDisplayPath._tabList);
    tabPath.add(splitDisplayPath._splitTab);
    
    autoSelect(tabPath);
  }
  
  /**
   * Goes one level further than the split case and ends at the copied tab inside the composite
   * tab.
   */
  private static void autoSelect(CompositeTabPath compositeTabPath, AuroraTab transferredDisplay) {
    List<AuroraTab> tabPath = new ArrayList<>();
    tabPath.addAll(compositeTabPath._tabList);
    tabPath.add(compositeTabPath._compositeTab);
    tabPath.add(transferredDisplay);
    
    autoSelect(tabPath);
  }
  
  /**
   * Selects each tab in the pane of the current level; after a composite tab, the next level is
   * that tab's own pane. Example: [A, B, S] selects A in the main tabs, B in A's pane, and S in
   * B's pane.
   */
  private static void autoSelect(List<AuroraTab> tabPath) {
    JTabbedPane tabbedPane = GuiFacade.getMainTabs();
    for (Iterator<AuroraTab> it = tabPath.iterator(); it.hasNext(); ) {
      AuroraTab tab = it.next();
      tabbedPane.setSelectedComponent(tab);
      
      if (tab instanceof CompositeTab) {
        tabbedPane = ((CompositeTab) tab).getTabPane();
      }
    }
  }

  /**
   * Copies a tab into a composite tab, and creates a new composite tab first when the path holds
   * none.
   */
  private class TransferToCompositeTabAction implements ActionListener {
    private final AuroraTab _selected;
    private final CompositeTabPath _compositeTabPath;
    
    private TransferToCompositeTabAction(AuroraTab selected, CompositeTabPath compositeTabPath) {
      _selected = selected;
      _compositeTabPath = compositeTabPath;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      CompositeTab compositeTab = _compositeTabPath._compositeTab;
      if (compositeTab == null) {
        SchedulingGui gui = GuiFacade.getGui();
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        compositeTab = (CompositeTab) gui.addNewPlot(CompositeTab.METADATA.getString("title"), dataModel);
        // Stored back so autoSelect below includes the created tab in the path.
        _compositeTabPath._compositeTab = compositeTab;
      }
      
      AuroraTab tabClone = cloneTab(_selected);
      compositeTab.addCustomTab(tabClone, true);
      
      autoSelect(_compositeTabPath, tabClone);
    }
  }
}

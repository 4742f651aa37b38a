/*
 * Finds a GUI model element in whichever views are open and offers ways to go to it. The current
 * element sits in one mutable field that every action reads, and the three fixed menu items call
 * back into the tree, plot and dialog methods. Lookups go through the tab selection model: the top
 * active TreeAndEditorPane gives a tree strategy, active FindProvider tabs give plot strategies
 * through PlotFindStrategyManager, and other tree tabs in the main scheduling tab yield extra
 * two-step items. selectElementBestAvailable tries the tree, then plots, then an edit dialog.
 */
package com.drarator.aurora.ui.view.helpers;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.plot.GlobalTabSelectionModel;
import com.drarator.aurora.ui.view.DialogManager;
import com.drarator.aurora.ui.view.MainSchedulingTab;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;
import com.drarator.aurora.ui.view.find.FindProvider;
import com.drarator.aurora.ui.view.find.FindStrategy;
import com.drarator.aurora.ui.view.find.TreeFindStrategy;
import com.drarator.aurora.ui.view.trees.GuiTree;
import com.drarator.aurora.ui.view.trees.TreeAndEditorPane;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

public class NavigableElementHelper
{
    /**
     * Null after the no-argument constructor; setElement must run before any menu action or
     * lookup, since they all dereference it.
     */
    private GuiModelElementWrapper _element;

    /**
     * Built once and reused by every popup; their enabled state is refreshed each time
     * getPopupMenu runs.
     */
    private final JMenuItem _selectInTreeMenuItem;
    private final JMenuItem _selectInPlotMenuItem;
    private final JMenuItem _openInWindowMenuItem;

    public NavigableElementHelper(GuiModelElementWrapper element)
    {
        _element = element;

        _selectInTreeMenuItem = new JMenuItem("Find in Selected Tree");
        _selectInTreeMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectElementInTree();
            }
        });
        _selectInPlotMenuItem = new JMenuItem("Find in Selected Plot");
        _selectInPlotMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                selectElementInPlot();
            }
        });
        _openInWindowMenuItem = new JMenuItem("Open in New Window");
        // The source passed on is the menu item itself, which serves as the anchor for a
        // constraint's edit panel.
        _openInWindowMenuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showElementInPopupDialog((java.awt.Component) e.getSource());
            }
        });
    }

    public NavigableElementHelper()
    {
        this(null);
    }

    public void setElement(GuiModelElementWrapper element)
    {
        _element = element;
    }

    /**
     * Builds a new menu each call with only the targets that exist now: the tree item when a tree
     * tab is active, the plot item when any FindProvider tab is active, the window item always,
     * then a separator and one item per other tree tab holding the element.
     */
    public JPopupMenu getPopupMenu()
    {
        JPopupMenu popupMenu = new JPopupMenu();

        if(getTreeFindStrategyFromCurrentTab() != null)
        {
            popupMenu.add(_selectInTreeMenuItem);
            _selectInTreeMenuItem.setEnabled(elementIsInTree());
        }

        PlotFindStrategyManager manager = new PlotFindStrategyManager();
        // false only checks for a match, without moving any plot selection.
        manager.run(false);
        if(manager._foundPlugin)
        {
            popupMenu.add(_selectInPlotMenuItem);
            _selectInPlotMenuItem.setEnabled(manager._foundElementInPlugin);
        }

        popupMenu.add(_openInWindowMenuItem);

        List<JMenuItem> menuItemList = getTwoStepSelectionMenuItems();

        if(menuItemList.size() > 0)
        {
            popupMenu.addSeparator();
            for(JMenuItem menuItem : menuItemList)
                popupMenu.add(menuItem);
            return popupMenu;
        }

        return popupMenu;
    }

    /**
     * Needs an active tree tab; within this class it is reached from the tree menu item, listed
     * only when one exists, and from selectElementBestAvailable after elementIsInTree succeeded.
     */
    public void selectElementInTree()
    {
        getTreeFindStrategyFromCurrentTab().find(_element.getUniqueName());
    }

    public void selectElementInPlot()
    {
        new PlotFindStrategyManager().run(true);
    }

    /**
     * Returns the first active plot strategy that holds the element, or null when no FindProvider
     * tab is active or none matches; nothing gets selected.
     */
    public FindStrategy getPlotFindStrategyForCurrentTab()
    {
        PlotFindStrategyManager manager = new PlotFindStrategyManager();
        manager.run(false);
        return manager._findStrategy;
    }

    public void showElementInPopupDialog(java.awt.Component comp)
    {
        Window parent = DialogManager.getInstance().requestDialogParent();
        if(_element instanceof ConstraintWrapper)
        {
            ((ConstraintWrapper)_element).showEditPanel(GuiFacade.getGuiDataModel(), comp);
        }
        else
        {
            EditPropertiesAction.showEditPanel(_element, null, GuiFacade.getGuiDataModel(), parent);
        }
    }

    public boolean elementIsInTree()
    {
        TreeFindStrategy tfs = getTreeFindStrategyFromCurrentTab();
        if(tfs != null && tfs.matchExists(_element.getUniqueName())) return true;

        return false;
    }

    private TreeFindStrategy getTreeFindStrategyFromCurrentTab()
    {
        GlobalTabSelectionModel selectionMgr = GuiFacade.getTabSelectionModel();
        TreeAndEditorPane treePane = selectionMgr.getTopActiveTabOfType(TreeAndEditorPane.class, false, true);

        if(treePane != null)
        {
            // The pane's strategy is cast to TreeFindStrategy, so a pane reached here must create
            // that type.
            return (TreeFindStrategy) treePane.createFindStrategy();
        }

        return null;
    }

    /**
     * Order is the active tree first, then plots, and only when neither selects the element, the
     * edit dialog. A plot match whose find reports MATCH_NOT_FOUND counts as not found and also
     * falls through to the dialog.
     */
    public void selectElementBestAvailable(java.awt.Component source)
    {
        if(elementIsInTree())
        {
            selectElementInTree();
        }
        else
        {
            PlotFindStrategyManager manager = new PlotFindStrategyManager();
            manager.run(true);

            if(manager._foundElementInPlugin) return;

            // Couldn't find this anywhere, so just show it in the popup
            showElementInPopupDialog(source);
        }
    }

    /**
     * Holds the results of one pass over active FindProvider tabs; a fresh instance is made per
     * query, so its fields never carry over between calls.
     */
    private class PlotFindStrategyManager
    {
        private boolean _foundPlugin = false;
        private FindStrategy _findStrategy = null;
        private boolean _foundElementInPlugin = false;

        /**
         * With doFind false this only fills the fields; true also asks the matching strategy to
         * select the element. With no provider tabs the fields keep their defaults of false, null
         * and false.
         */
        private void run(boolean doFind)
        {
            Iterable<FindProvider> it = GuiFacade.getTabSelectionModel().getActiveTabsOfType(FindProvider.class, false, true);

            // The iterable is iterated again in getMatchingFindStrategy, so it must support more
            // than one pass.
            _foundPlugin = it.iterator().hasNext();
            if(!_foundPlugin) return;

            Identifier elementId = _element.getUniqueName();
            _findStrategy = getMatchingFindStrategy(it, elementId);
            _foundElementInPlugin = _findStrategy != null;

            if(_foundElementInPlugin && doFind)
            {
                FindStrategy.FindResult result = _findStrategy.find(elementId);
                if(FindStrategy.FindResult.MATCH_NOT_FOUND.equals(result))
                {
                    _foundElementInPlugin = false;
                }
            }

        }

        /**
         * First match wins and providers that create no strategy are skipped; with tabs A (null
         * strategy), B (no match) and C (match), C's strategy is returned.
         */
        private FindStrategy getMatchingFindStrategy(Iterable<FindProvider> it, Identifier elementId)
        {
            for(FindProvider plugin : it)
            {
                FindStrategy findStrategy = plugin.createFindStrategy();
                if(findStrategy == null) continue;

                if(findStrategy.matchExists(elementId)) return findStrategy;
            }

            return null;
        }
    }

    /**
     * Looks at every tab of the main scheduling tab except the selected one and makes an item for
     * each TreeAndEditorPane whose tree holds the element; the list is empty when there is no main
     * tab.
     */
    private List<JMenuItem> getTwoStepSelectionMenuItems()
    {
        List<JMenuItem> menuItems = Lists.newArrayList();

        MainSchedulingTab mainTab = GuiFacade.getTabSelectionModel().getTopActiveTabOfType(MainSchedulingTab.class, false, true);
        if(mainTab != null)
        {
            int selIndex = mainTab.getEditorTabs().getSelectedIndex();

            final JTabbedPane editorTabs = mainTab.getEditorTabs();
            for(int i=0; i<editorTabs.getTabCount(); i++)
            {
                if(i==selIndex) continue;

                Component tabComp =  editorTabs.getComponentAt(i);
                if(tabComp instanceof TreeAndEditorPane)
                {
                    final TreeAndEditorPane treePane = (TreeAndEditorPane) tabComp;
                    // The cast assumes the tree panel always holds a GuiTree.
                    GuiTree tree = (GuiTree) treePane.getTreePanel().getTree();

                    final FindStrategy strategy = new TreeFindStrategy(tree);
                    if(strategy.matchExists(_element.getUniqueName()))
                    {
                        JMenuItem menuItem = buildTwoStepSelectionMenuItem(editorTabs, i, treePane, strategy);
                        menuItems.add(menuItem);
                    }
                }
            }

            return menuItems;
        }

        return menuItems;
    }

    /**
     * Choosing the item switches to that tab first and then selects the element in its tree.
     * _element is read at click time, so it finds whatever element is current then.
     */
    private JMenuItem buildTwoStepSelectionMenuItem(final JTabbedPane editorTabs, int i, final TreeAndEditorPane treePane, final FindStrategy strategy)
    {
        String tabName = editorTabs.getTitleAt(i);

        // A tab titled Tasks, for example, gives "Find in Tasks Tab".
        String menuItemText = String.format("Find in %s Tab", tabName);
        JMenuItem menuItem = new JMenuItem(menuItemText);
        menuItem.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editorTabs.setSelectedComponent(treePane);
                strategy.find(_element.getUniqueName());
            }
        });

        return menuItem;
    }
}

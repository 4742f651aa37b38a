/*
 * Builds check-box toggles for a markup plot's markup/legend panel and its detailed row header.
 * Each toggle appears as a plugin menu item and, where the plot supports the feature, in a toolbar
 * popup. Every item created is kept in a per-feature list, so toggling one copy updates the plot
 * and brings the other copies into step. Callers can enable or disable the markup items and push
 * deselection from outside without the listeners writing back to the plot.
 */
package com.drarator.boeing.ui.plugins.barchart;

import com.google.common.collect.Lists;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.boeing.ui.plugins.barchart.component.MarkupPlot;
import com.drarator.boeing.ui.view.BoeingGuiUtil;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DetailedHeaderMenuComponent extends PluginMenuComponent {

    private final MarkupPlot _display;

    /**
     * Holds every check box made by createMarkupPanelItem, from the menu and the popup alike. When
     * the panel is supported, it holds two items.
     */
    private final List<AbstractButton> _markupPanelItems = Lists.newArrayList();
    private final List<AbstractButton> _detailedHeaderItems = Lists.newArrayList();
    /**
     * Set while setSelectionStatus changes selections, so the item listeners return early and do
     * not write the change back to the display.
     */
    private boolean _isSettingProgrammatically = false;

    public DetailedHeaderMenuComponent(String key, MarkupPlot display) {
        super(key);
        _display = display;
        // These menu items are always created and added to the lists, even when the plot does not
        // support the feature.
        setMenuItems(Arrays.asList(createMarkupPanelItem(), createDetailedRowHeaderItem()));

        // Setup toolbar items.
        JPopupMenu headerPopupMenu = new JPopupMenu();
        headerPopupMenu.setToolTipText("Configure the row header");
        if (display.markupPanelIsSupported()) {
            headerPopupMenu.add(createMarkupPanelItem());
        }
        if (display.detailedRowHeaderIsSupported()) {
            headerPopupMenu.add(createDetailedRowHeaderItem());
        }
        PopupMenuButton detailedHeaderButton = new PopupMenuButton(
                BoeingGuiUtil.DETAILED_ROW_HEADER_ICON, headerPopupMenu);
        setToolBarComponents(Collections.singleton(detailedHeaderButton));
    }

    public void enableShowMarkupPanel() {
        for (AbstractButton item : _markupPanelItems) {
            item.setEnabled(true);
            item.setToolTipText(null);
        }
    }

    /**
     * The tooltip tells why the disabled items are unavailable, and enabling clears it again with
     * null.
     */
    public void disableShowMarkupPanel(String tooltip) {
        for (AbstractButton item : _markupPanelItems) {
            item.setEnabled(false);
            item.setToolTipText(tooltip);
        }
    }

    /**
     * This method only deselects, and a true argument leaves the items as they are. For example,
     * (false, true) unchecks all markup items and leaves the header items untouched.
     */
    public void setSelectionStatus(boolean markupShowing, boolean headerShowing) {
        _isSettingProgrammatically = true;
        if (!markupShowing) {
            for (AbstractButton item : _markupPanelItems) {
                ((JCheckBoxMenuItem)item).setSelected(false);
            }
        }
        if (!headerShowing) {
            for (AbstractButton item : _detailedHeaderItems) {
                ((JCheckBoxMenuItem)item).setSelected(false);
            }
        }
        _isSettingProgrammatically = false;
    }

    private JMenuItem createMarkupPanelItem() {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem("Show Markup/Legend Panel");
        item.setSelected(_display.isShowMarkupPanel());
        item.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (_isSettingProgrammatically) {
                    return;
                }
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    _display.setShowMarkupPanel(true);
                    // Updating the sibling items fires their listeners too. They set the same
                    // value on the display, and the isSelected check in syncSelections stops any
                    // further rounds.
                    syncSelections(_markupPanelItems, true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    _display.setShowMarkupPanel(false);
                    syncSelections(_markupPanelItems, false);
                }
            }
        });
        _markupPanelItems.add(item);
        return item;
    }

    private JMenuItem createDetailedRowHeaderItem() {
        JCheckBoxMenuItem item = new JCheckBoxMenuItem("Show Detailed Row Header");
        item.setSelected(_display.isShowDetailedRowHeader());
        item.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (_isSettingProgrammatically) {
                    return;
                }
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    _display.setShowDetailedRowHeader(true);
                    syncSelections(_detailedHeaderItems, true);
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    _display.setShowDetailedRowHeader(false);
                    syncSelections(_detailedHeaderItems, false);
                }
            }
        });
        _detailedHeaderItems.add(item);
        return item;
    }

    /**
     * Items already in state b are skipped, so each sibling fires at most one extra event.
     */
    private void syncSelections(List<AbstractButton> items, boolean b) {
        for (AbstractButton item : items) {
            if (item.isSelected() != b) {
                item.setSelected(b);
            }
        }
    }

}

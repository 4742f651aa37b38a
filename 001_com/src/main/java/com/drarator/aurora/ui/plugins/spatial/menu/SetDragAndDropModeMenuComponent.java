/*
 * Lets the user pick the spatial plot's drag-and-drop mode from two independent sets of radio
 * items: one inside a menu, and one in a popup behind a toolbar button whose icon shows the
 * current mode. A single routine builds both sets, each in its own ButtonGroup. It records every
 * radio item under its mode in a shared multimap, so a mode usually maps to two buttons. Choosing
 * an item tells the plot display to switch modes, and setDragAndDropModeSelection later checks the
 * matching items and refreshes the toolbar icon. The constructor must create the toolbar button
 * before that method is called, since the method dereferences it.
 */
package com.drarator.aurora.ui.plugins.spatial.menu;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.spatial.component.SpatialPlotDisplay;
import com.drarator.aurora.ui.plugins.spatial.component.icons.SpatialPlotIcons;
import com.drarator.aurora.ui.plugins.spatial.logic.SpatialPlotLogic;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;
import com.drarator.aurora.ui.view.menu.DefaultContextMenuBuilder;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * PluginMenuComponent which sets the mode of drag and drop.
 */
public class SetDragAndDropModeMenuComponent extends PluginMenuComponent {
	
	/**
	 * Maps drag modes to their icons.
	 */
	private static final Map<SpatialPlotLogic.DragAndDropMode, Icon> ICON_MAP = Maps.newHashMap();
	static {
		// A mode with no entry here gets null from get, so its radio item shows only text and the
		// toolbar button gets no icon.
		ICON_MAP.put(SpatialPlotLogic.DragAndDropMode.DRAGGING_OFF, SpatialPlotIcons.DRAGGING_OFF);
		ICON_MAP.put(SpatialPlotLogic.DragAndDropMode.DRAGGING_ON, SpatialPlotIcons.DRAGGING_ON);
		ICON_MAP.put(SpatialPlotLogic.DragAndDropMode.TEMPORAL_DRAG_ONLY, SpatialPlotIcons.TEMPORAL_DRAG_ONLY);
		ICON_MAP.put(SpatialPlotLogic.DragAndDropMode.RESOURCE_DRAG_ONLY, SpatialPlotIcons.RESOURCE_DRAG_ONLY);
		ICON_MAP.put(SpatialPlotLogic.DragAndDropMode.BATCH_MOVE_DEFINITION, SpatialPlotIcons.BATCH_DRAG_ON);

	}
		
	/**
	 * The buttons for each drag and drop mode.
	 */
	private final Multimap<SpatialPlotLogic.DragAndDropMode, AbstractButton> _dndModeToButton = ArrayListMultimap.create();
	
	/**
	 * The button (if it was put in the tool bar).
	 */
	private PopupMenuButton _dndModeButton;

	/**
	 * The menu item.
	 */
	private JMenu _dndModeMenu;
	
	/**
	 * The plot display.
	 */
	private final SpatialPlotDisplay _plotDisplay;
	
	/**
	 * Whether this component supports batch dnd.
	 */
	private boolean _supportBatchDnD = false;
	
	/**
	 * Constructor.
	 * @param key the component key
	 * @param plotDisplay the plot display.
	 * @param supportBatchDnD whether batch dnd is supported.
	 */
	public SetDragAndDropModeMenuComponent(final String key, final SpatialPlotDisplay plotDisplay, boolean supportBatchDnD) {
		super(key);
		_plotDisplay = plotDisplay;
		_supportBatchDnD = supportBatchDnD;

		// The menu set is built first and the toolbar set second; both calls add to
		// _dndModeToButton, so each offered mode ends up with one button per set.
		final JMenuItem menuItem = createMenuItem();
		DefaultContextMenuBuilder.setPermissions(RoleManager.getInstance(), menuItem, true);
		setMenuItems(Collections.singleton(menuItem));

		final JComponent toolbarComponent = createToolBarComponent();
		DefaultContextMenuBuilder.setPermissions(RoleManager.getInstance(), toolbarComponent, true);
        setToolBarComponents(Collections.singleton(toolbarComponent));
	}
	
	/**
	 * A mode with no recorded buttons, such as batch move when batch support is off, leaves every
	 * radio item unchanged but still refreshes the icon.
	 */
	public void setDragAndDropModeSelection(SpatialPlotLogic.DragAndDropMode mode) {
		for(final AbstractButton button : _dndModeToButton.get(mode)) {
			// Selecting a button that was not already selected fires its item listener, which
			// passes the same mode back to the plot display; its ButtonGroup deselects the other
			// items in that set.
			button.setSelected(true);
		}

        // The icon comes from the logic's current mode, not from the argument, so it matches the
        // argument only if the display has already switched.
        final Icon icon = ICON_MAP.get(_plotDisplay.getPlotPanel().getLogic().getDragAndDropMode());
        _dndModeButton.setIcon(icon);
	}
	
	//
	// Private members.
	//

	/**
	 * Creates the gui component for the tool bar.
	 * 
	 * @return the gui component.
	 */
	private JComponent createToolBarComponent() {
		final JPopupMenu menu = new JPopupMenu();
		for (final JMenuItem item : createMenuItems()) {
			menu.add(item);
			DefaultContextMenuBuilder.setPermissions(RoleManager.getInstance(), item, true);
		}
		// The toolbar button starts with the icon of the mode that is active at construction time.
		final Icon icon = ICON_MAP.get(_plotDisplay.getPlotPanel().getLogic().getDragAndDropMode());
		_dndModeButton = new PopupMenuButton(icon, menu);
		_dndModeButton.setToolTipText("Set the drag-and-drop mode");
		return _dndModeButton;
	}

	/**
	 * Creates the menu item.
	 * 
	 * @return the menu item.
	 */
	private JMenuItem createMenuItem() {
		_dndModeMenu = new JMenu("Set Drag and Drop Mode");
		_dndModeMenu.setToolTipText("Set the drag-and-drop mode");
		for (final JMenuItem item : createMenuItems()) {
			_dndModeMenu.add(item);
		}
		return _dndModeMenu;
	}

	/**
	 * Creates the menu items.
	 * 
	 * @return the menu items.
	 */
	private Iterable<JMenuItem> createMenuItems() {
		// A new group on each call keeps the menu set and the toolbar set exclusive separately, so
		// selecting in one set does not uncheck the other set's items.
		final ButtonGroup bg = new ButtonGroup();

        final SpatialPlotLogic.DragAndDropMode currentMode = _plotDisplay.getPlotPanel().getLogic().getDragAndDropMode();
        final List<JMenuItem> items = Lists.newArrayList();
		for(final SpatialPlotLogic.DragAndDropMode mode : SpatialPlotLogic.DragAndDropMode.values()) {
			// Batch Move Definition is only offered when batch dnd is supported
			if (SpatialPlotLogic.DragAndDropMode.BATCH_MOVE_DEFINITION.equals(mode) && !_supportBatchDnD) {
				continue;
			}
			// The label comes from the constant name, for example TEMPORAL_DRAG_ONLY becomes
			// "temporal drag only" and then "Temporal drag only".
			String text = mode.name().toLowerCase().replace('_', ' ');
			text = text.substring(0,1).toUpperCase() + text.substring(1);
			final Icon icon = ICON_MAP.get(mode);
			final JRadioButtonMenuItem item = new JRadioButtonMenuItem(text, icon);
            bg.add(item);
            // The item for the currently active mode starts out checked, and the others start
            // unchecked.
            item.setSelected(currentMode == mode);
            item.addItemListener(new ItemListener() {
                @Override
				public void itemStateChanged(final ItemEvent e) {
                    // DESELECTED events, which the group fires for the item losing its selection,
                    // are ignored, so each switch calls setDragAndDropMode only once.
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        _plotDisplay.setDragAndDropMode(mode);
                    }
                }
            });
            _dndModeToButton.put(mode, item);
            items.add(item);
		}

		return items;
	}
}

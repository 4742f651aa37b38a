/*
 * Offers a halo depth from 0 to 6 both as a "Set Halo" menu and as a toolbar popup button. Each is
 * built from its own set of radio items, and selecting any item passes that depth to the plot
 * display's setMinContextDepth. Every item is recorded by depth, so setHaloSelection can select
 * the matching item in both places and relabel the button.
 */
package com.drarator.aurora.ui.plugins.pert.menu;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.drarator.aurora.ui.plugins.menu.PluginMenuComponent;
import com.drarator.aurora.ui.plugins.pert.component.PertPlotDisplay;
import com.drarator.aurora.ui.view.helpers.PopupMenuButton;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

public class SetHaloMenuComponent extends PluginMenuComponent {

	private static final int[] OPTIONS = {0, 1, 2, 3, 4, 5, 6};
	/**
	 * Each depth maps to two buttons, one in the menu and one in the popup, because
	 * createMenuItems runs once for each.
	 */
	private final Multimap<Integer, AbstractButton> _optionToButton = ArrayListMultimap.create();
	private PopupMenuButton _haloButton;
	private JMenu _haloMenu;

	private final PertPlotDisplay _plotDisplay;
	
	public SetHaloMenuComponent(String key, PertPlotDisplay plotDisplay) {
		super(key);
		_plotDisplay = plotDisplay;

		setMenuItems(Collections.singleton(createMenuItem()));
		
		JComponent toolbarComponent = createToolBarComponent();
		toolbarComponent.setToolTipText("<html>This allows you to see a 'halo' of jobs around the filtered subset of jobs.<br>" +
				"The 'halo' is based on precedence constraints, and will look out by N layers, where N is the selected number.<br>" +
				"If there is no inclusion/exclusion filter, this will have no effect.</html>");
		setToolBarComponents(Collections.singleton(toolbarComponent));
	}
	
	/**
	 * Selecting an item fires its listener, which also calls setMinContextDepth. A depth outside 0
	 * to 6 selects nothing but still changes the label.
	 */
	public void setHaloSelection(int option) {
		for (AbstractButton button : _optionToButton.get(option)) {
			button.setSelected(true);
		}
		_haloButton.setText("Halo: " + option);
	}

	private JComponent createToolBarComponent() {
		JPopupMenu menu = new JPopupMenu();
		for (JMenuItem item : createMenuItems()) {
			menu.add(item);
		}
		_haloButton = new PopupMenuButton("Halo: 0", menu);
		return _haloButton;
	}

	private JMenuItem createMenuItem() {
		_haloMenu = new JMenu("Set Halo");
		for (JMenuItem item : createMenuItems()) {
			_haloMenu.add(item);
		}
		return _haloMenu;
	}
	
	private Iterable<JMenuItem> createMenuItems() {
		// A fresh group per call keeps the menu and the popup as separate exclusive selections.
		ButtonGroup bg = new ButtonGroup();
		
		// get current value, at load
		int currentHalo = _plotDisplay.getPlotPanel().getLogic().getMinContextDepth();
		
		List<JMenuItem> items = Lists.newArrayList();
		for (final int option : OPTIONS) {
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(String.valueOf(option));
			bg.add(item);
			// Preselection happens before the listener is attached, so building the items fires no
			// depth change.
			item.setSelected(currentHalo == option);
			item.addItemListener(new ItemListener() {
				
				@Override
				public void itemStateChanged(ItemEvent e) {
					// Switching items also fires a DESELECTED event for the old one; only SELECTED
					// acts, so each switch sets the depth once.
					if (e.getStateChange() == ItemEvent.SELECTED) {
						_plotDisplay.setMinContextDepth(option);
					}
				}
			});
			
			_optionToButton.put(option, item);
			items.add(item);
		}
		
		return items;
	}
}

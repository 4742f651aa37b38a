/*
 * Turns a selection into a popup menu. The first selected element is the exemplar; elements of
 * other types are split off and listed in a warning. Then every non-null builder, in constructor
 * order, fills one shared ActionMap. Categories are added in enum order with a separator between
 * non-empty sections, Actions get a help wrapper, and every entry is disabled for a viewer role.
 */
package com.drarator.aurora.ui.view.menu;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class ContextMenuFactory {
	private final ContextMenuBuilder[] _builders;

	public ContextMenuFactory(ContextMenuBuilder... builders) {
		_builders = builders;
	}

	public JPopupMenu createPopupMenu(
			Collection<GuiModelElementWrapper> selectedElements,
			PopupMenuContext context) {
		// With a null or empty selection the type stays "" and the builders still run with an
		// empty list.
		String elementType = "";
		List<GuiModelElementWrapper> matches = Lists.newArrayList();
		List<GuiModelElementWrapper> mismatches = Lists.newArrayList();

		if (selectedElements != null && !selectedElements.isEmpty()) {
			GuiModelElementWrapper exemplar = selectedElements.iterator()
					.next();
			elementType = exemplar.getElementType();
			splitByElementType(selectedElements, elementType, matches,
					mismatches);

			// The warning dialog blocks until it is dismissed, and it appears before the menu is
			// built.
			if (!mismatches.isEmpty()) {
				showWarningDialog(exemplar, mismatches);
			}
		}

		ContextMenuBuilder.ActionMap actionMap = new ContextMenuBuilder.ActionMap();
		for (ContextMenuBuilder builder : _builders) {
			if (builder != null) {
				builder.buildContextMenu(elementType, matches, actionMap,
						context);
			}
		}

		JPopupMenu menu = new JPopupMenu();
		boolean first = true;

		for (ContextMenuBuilder.Category category : ContextMenuBuilder.Category.values()) {
			List<Object> actions = actionMap.getActions(category);
			if (actions == null || actions.isEmpty())
				continue;

			// Separators go only between non-empty categories: if only EDIT and REPORT have
			// entries, the menu is EDIT items, one separator, then REPORT items.
			if (!first) {
				menu.add(new JSeparator());
			}
			first = false;

			// Only Action, JMenuItem, JSeparator and JMenu entries are added to the menu.
			for (Object action : actions) {
				Component component = null;
				if (action instanceof Action) {
					component = menu.add(GuiUtil
							.createHelpWrapper((Action) action));
				} else if (action instanceof JMenuItem) {
					component = menu.add((JMenuItem) action);
				} else if (action instanceof JSeparator) {
					component = menu.add((JSeparator) action);
				} else if (action instanceof JMenu) {
					component = menu.add((JMenu) action);
				}
				// Viewers still see every entry, but each one is disabled.
				if (RoleManager.getInstance().isAuroraViewer()
						&& component != null) {
					component.setEnabled(false);
				}
			}
		}

		return menu;
	}

	private void splitByElementType(
			Collection<GuiModelElementWrapper> selectedElements,
			String elementType, Collection<GuiModelElementWrapper> outMatches,
			Collection<GuiModelElementWrapper> outMismatches) {
		for (GuiModelElementWrapper element : selectedElements) {
			// Compares each element's type with the exemplar's type, so the exemplar itself always
			// lands in the matches.
			if (element.getElementType().equals(elementType)) {
				outMatches.add(element);
			} else {
				outMismatches.add(element);
			}
		}
	}

	private void showWarningDialog(GuiModelElementWrapper exemplar,
			Collection<GuiModelElementWrapper> matchNo) {
		String format = "<html>The primary selection is %s. Its type is %s.<br>"
				+ "Only selected elements with the same type will be affected by any menu selections.<br>"
				+ "This means the following elements would be unaffected:<br><br>%s</html>";

		List<String> nameList = Lists.newArrayList();
		for (GuiModelElementWrapper element : matchNo) {
			nameList.add(element.toString());
		}

		String matchNoNames = Joiner.on("<br>").join(nameList);
		String message = String.format(format, exemplar.toString(),
				exemplar.getElementType(), matchNoNames);
		JOptionPane.showMessageDialog(null, message, "",
				JOptionPane.WARNING_MESSAGE);
	}
}

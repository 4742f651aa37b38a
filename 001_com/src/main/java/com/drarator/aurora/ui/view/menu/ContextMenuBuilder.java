/*
 * Contract for contributors to a popup menu. Each builder receives the element type, the matching
 * selected elements and one shared ActionMap, and files actions, items, submenus or components
 * under a Category. ActionMap keeps one insertion-ordered list per category, and its indexed adds
 * insert into that live list.
 */
package com.drarator.aurora.ui.view.menu;

import com.google.common.collect.ArrayListMultimap;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;

import java.util.Collection;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public interface ContextMenuBuilder {
	public void buildContextMenu(String elementType,
			Collection<GuiModelElementWrapper> elements, ActionMap actionMap,
			PopupMenuContext context);

	/**
	 * Declaration order sets the section order in the built popup.
	 */
	enum Category {
		EDIT, UTILITY, DISPLAY, GROUPING, REPORT;
	}

	class ActionMap {
		private final ArrayListMultimap<Category, Object> _map = ArrayListMultimap
				.create();

		/**
		 * Returns the live list that the multimap holds for the category; for an unused category
		 * it is empty, not null.
		 */
		public List<Object> getActions(Category category) {
			return _map.get(category);
		}

		public void add(Category category, Action action) {
			add(category, (Object) action);
		}

		public void add(Category category, JMenuItem menuItem) {
			add(category, (Object) menuItem);
		}

		public void add(Category category, JMenu subMenu) {
			add(category, (Object) subMenu);
		}

		public void add(Category category, int index, Action action) {
			add(category, index, (Object) action);
		}

		public void add(Category category, int index, JMenuItem menuItem) {
			add(category, index, (Object) menuItem);
		}

		public void add(Category category, int index, JMenu subMenu) {
			add(category, index, (Object) subMenu);
		}

		public void add(Category category, JComponent component) {
			add(category, (Object) component);
		}

		public void add(Category category, int index, JComponent component) {
			add(category, index, (Object) component);
		}

		/**
		 * Every public overload funnels here, so only the listed kinds of entry can be stored.
		 */
		private void add(Category category, Object action) {
			_map.put(category, action);
		}

		/**
		 * Inserts into the live per-category list, so the index must lie between 0 and the current
		 * size; 0 also works for an empty category.
		 */
		private void add(Category category, int index, Object action) {
			_map.get(category).add(index, action);
		}
	}
}

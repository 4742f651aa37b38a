/*
 * Rebuilds a SchedulingMenuBar from a MenuLayout. applyMenuLayout detaches the original menus and
 * creates menus in layout order, filling them with the original item components looked up by
 * label. A layout entry that names an already-built menu nests that menu instead, and
 * addOrphanedItems then appends the original items that were not placed. Along the way menus,
 * items and toolbar buttons with the same label are registered with RoleManager authorities. The
 * addedItems set is shared by every step and records the labels already placed, so duplicates are
 * cloned and placed items are not appended again as orphans.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.help.HelpOptionActionTrigger;

import java.awt.Component;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MenuLayoutHelper
{
	public static final boolean VERIFY_LAYOUT = false;
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuLayoutHelper.class);

    public MenuLayoutHelper()
	{
	}

	public void applyMenuLayout(SchedulingMenuBar menuBar, MenuLayout layout,
				List<JMenu> origMenus, List<String> origMenuNames,
				Map<String,Component> origMenuItems, Map<String,List<String>> origMenuItemMap)
	{
		// A null layout leaves the menu bar untouched.
		if (layout==null)
        {
            return;
        }

		Map<String,JMenu> origMenuMap = new HashMap<String,JMenu>();
		for ( JMenu origMenu : origMenus )
		{
			// Originals are keyed by trimmed text, so layout menu names must match the trimmed
			// label.
			origMenuMap.put(origMenu.getText().trim(), origMenu);
			menuBar.remove(origMenu);
		}

		Set<String> addedItems = new HashSet<String>();
		Map<String,JMenu> newMenuBars = new HashMap<String,JMenu>();
		for ( String menuName : layout._menuNames )
		{
			JMenu menu = null;
			if ( layout.keepOriginalMenu(menuName) )
			{
				// A kept original menu is reinserted as is. Its items are not recorded in
				// addedItems and it gets no authority registration here.
				menu = origMenuMap.get(menuName);
				menuBar.add(menu);
				newMenuBars.put(menuName, menu);
				continue;
			}

			menu = new JMenu(menuName);
			menuBar.add(menu);
			newMenuBars.put(menuName, menu);
			// newMenuBars holds only menus built so far, so a menu can nest only menus listed
			// before it in the layout.
			applyLayoutForMenu(menuBar, newMenuBars, layout, menuName, menu, origMenuItems, addedItems);
            // An explicit layout authority wins. Otherwise the menu inherits the threshold
            // RoleManager holds for the original menu of the same name, if there is one.
            UserAuthority requiredAuthority = layout.getRequiredAuthority(menuName);
            if ( requiredAuthority != null )
            {
                setMenuAuthority(menuBar, layout, requiredAuthority, menu);
            }
            else
            {
                JMenu origMenu = origMenuMap.get(menuName);
                if(origMenu != null)
                {
                    UserAuthority origAuthority = RoleManager.getInstance().getAuthorityThreshold(origMenu);

                    if(origAuthority != null)
                    {
                        setMenuAuthority(menuBar, layout, origAuthority, menu);
                    }
                }
            }
		}
		addOrphanedItems(menuBar, origMenuNames, origMenuItemMap, origMenuItems, origMenuMap, newMenuBars, layout,
                addedItems);
        // Reapplies the current user authority after all the registrations above.
        RoleManager.getInstance().setUserAuthority(RoleManager.getInstance().getUserAuthority());
	}

	private void setMenuAuthority(SchedulingMenuBar menuBar, MenuLayout layout, UserAuthority requiredAuthority,
			JMenu menu) 
	{
		// Walks only the popup's direct children and skips separators, since they are not
		// JMenuItems. A per-item authority from the layout overrides the menu's authority. Nested
		// submenus recurse with the item's resolved authority, so their children inherit it.
		for ( Component comp : menu.getPopupMenu().getComponents() )
		{
			if ( comp instanceof JMenuItem )
			{
				JMenuItem menuItem = (JMenuItem)comp;
				String item = menuItem.getText().trim();
				UserAuthority menuItemAuthority = layout.getRequiredMenuItemAuthority(item);
				if ( menuItemAuthority == null )
				{
					menuItemAuthority = requiredAuthority;
				}
				
				RoleManager.getInstance().registerComponent(menuItemAuthority, menuItem);

                if ( comp instanceof JMenu )
				{
					setMenuAuthority(menuBar, layout, menuItemAuthority, (JMenu)menuItem);
				}
				
				// A toolbar button with the same label gets the same authority as the menu item.
				JButton button = menuBar.getToolbarButton(item);
				if ( button != null )
				{
					RoleManager.getInstance().registerWithSameAuthority(button, menuItem);
				}
			}
		}
		
	}

	protected void applyLayoutForMenu(SchedulingMenuBar menuBar, Map<String,JMenu> newMenuBars, MenuLayout layout, String menuName, JMenu menu, Map<String,Component> origMenuItems, Set<String> addedItems)
	{
		List<String> menuLayout = layout.getMenuLayout(menuName);
		for ( String item : menuLayout )
		{
			// "Schedule" is always placed as an item, even when a menu of that name has been
			// built.
			if ( "Schedule".equals(item) || !newMenuBars.containsKey(item) )
			{
				addComponent(menu, item, origMenuItems, addedItems, false);
			}
			else
			{
				moveMenuToSubMenu(menuBar, newMenuBars, menu, item);
			}		
		}
	}

	protected void moveMenuToSubMenu(SchedulingMenuBar menuBar, Map<String, JMenu> newMenuBars, JMenu menu,
			String menuName) 
	{
		JMenu subMenu = newMenuBars.get(menuName);
		menuBar.remove(subMenu);
		// Removed from the map, so later entries cannot move it again. If orphaned items exist
		// under that name, addOrphanedItems creates a fresh top-level menu for them.
		newMenuBars.remove(menuName);
		menu.add(subMenu);
	}

	protected void addComponent(JMenu menu, String item, Map<String,Component> origMenuItems, Set<String> addedItems, boolean isOrphaned)
	{
		if ( MenuLayout.SEPARATOR.equals(item) )
		{
			menu.addSeparator();
		}
		else
		{
			Component menuItemComponent = origMenuItems.get(item);
			if ( menuItemComponent == null )
			{
				// A label with no original component prints this warning to standard output and is
				// left out.
				System.out.println("WARNING: could not locate menu item " + item + " for menu configuration");
			}
			else
			{
				JMenuItem menuItem = (JMenuItem)menuItemComponent;
				Action menuAction = menuItem.getAction(); 
				// A component can have only one parent. A label already placed therefore gets a
				// new JMenuItem that shares the Action, rather than moving the first one.
				if ( addedItems.contains(item) )
				{
					menuItem = new JMenuItem(menuItem.getText());
					menuItem.setAction(menuAction);
				}
				menu.add(menuItem);
				addedItems.add(item);
				// Prefixes the help code with the menu text. Code "X" in menu "File" becomes
				// "File>X". Because the Action is shared, placing the same item later in "Edit"
				// gives "Edit>File>X".
				if(menuAction instanceof HelpOptionActionTrigger)
				{
					String basicCode = ((HelpOptionActionTrigger)menuAction).getHelpLookupCode();
					((HelpOptionActionTrigger)menuAction).setHelpLookupCode(menu.getText()+">"+basicCode );
				}
			}
		}
	}

	protected void addOrphanedItems(SchedulingMenuBar menuBar, List<String> origMenuNames,
			Map<String, List<String>> origMenuItemMap, Map<String, Component> origMenuItems,
			Map<String, JMenu> origMenuMap, Map<String,JMenu> newMenuBars, MenuLayout layout, Set<String> addedItems)
	{
		// Follows the original menu order. origMenuItemMap needs an entry for every name here, or
		// origItems is null.
		for ( String oldMenuName : origMenuNames )
		{
			JMenu newMenu = newMenuBars.get(oldMenuName);
			// When unknown items are not included, no orphans are added at all and the exclusion
			// list is never consulted.
			if ( !layout._includeUnknownItems )
            {
                continue;
            }
			List<String> origItems = origMenuItemMap.get(oldMenuName);
			String prevItem = null;
			// Starts true so that the first orphan appended to a menu that already has items gets
			// a separator before it.
			boolean addSeparator = true; // separate orphaned items from existing menu content
			for ( String item : origItems )
			{
				if ( addedItems.contains(item) )
				{
					continue;
				}

				if ( layout.skipUnknownItem(item) )
				{
					continue;
				}

				// A menu is created only when a surviving orphan needs one. With
				// _excludeUnknownMenus set, each orphan of a menu not in the layout is logged and
				// dropped.
				if ( newMenu == null )
				{
					if ( layout._excludeUnknownMenus )
					{
						LOGGER.info("WARNING: skipping unknown menu " + oldMenuName);
						continue;
					}

					newMenu = new JMenu(oldMenuName);
					JMenu origMenu = origMenuMap.get(oldMenuName);
					if(origMenu != null)
					{
						RoleManager.getInstance().registerWithSameAuthority(newMenu, origMenu);
					}
					menuBar.add(newMenu);
					newMenuBars.put(oldMenuName, newMenu);
				}

				// Drops consecutive duplicates and leading separators. Other separators only set a
				// flag, so runs of separators collapse and trailing ones never appear. For
				// example, A, --, --, B becomes A, separator, B.
				if ( prevItem != null && prevItem.equals(item) )
				{
					// skip repeated items
					continue;
				}
				else if ( prevItem == null )
				{
					// don't add a leading separator
					if ( MenuLayout.SEPARATOR.equals(item) )
						continue;
				}
				else if ( MenuLayout.SEPARATOR.equals(item) )
				{
					addSeparator = true;
					continue;
				}

				if ( addSeparator )
				{
					if ( newMenu.getItemCount() > 0 )
					{
						addComponent(newMenu, MenuLayout.SEPARATOR, origMenuItems, addedItems, true);
					}
					addSeparator = false;
				}

				addComponent(newMenu, item, origMenuItems, addedItems, true);
				JPopupMenu popupMenu = newMenu.getPopupMenu();
				// The last popup child is the component just added, which is either the original
				// item or its clone.
				Component newItem = popupMenu.getComponent(popupMenu.getComponentCount()-1);
				// Authority is chosen in this order: the item's override, then the layout
				// authority of the original menu name, then the same authority as the containing
				// menu.
				UserAuthority menuItemAuthority = layout.getRequiredMenuItemAuthority(item);
				if(menuItemAuthority != null)
				{
					RoleManager.getInstance().registerComponent(menuItemAuthority, newItem);
				}
				else
				{
					UserAuthority requiredAuthority = layout.getRequiredAuthority(oldMenuName);
					if(requiredAuthority != null)
					{
						RoleManager.getInstance().registerComponent(requiredAuthority, newItem);
					}
					else
					{
						RoleManager.getInstance().registerWithSameAuthority(newItem, newMenu);
					}

				}

				JButton button = menuBar.getToolbarButton(item);
				if ( button != null )
				{
					RoleManager.getInstance().registerWithSameAuthority(button, newItem);
				}

				prevItem = item;
			}
		}
	}
}

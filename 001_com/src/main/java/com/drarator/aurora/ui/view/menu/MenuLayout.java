/*
 * Describes a menu bar declaratively so that MenuLayoutHelper can apply it. It holds the menu
 * names in order, each menu's ordered item labels or SEPARATOR entries, labels to exclude, and
 * authority requirements per menu and per item. Subclasses fill it by overriding initLayout, which
 * the constructor calls, and may override keepOriginalMenu. The fields are protected, and the
 * helper in the same package reads some of them directly.
 */
package com.drarator.aurora.ui.view.menu;

import com.drarator.aurora.networking.userprofile.UserAuthority;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuLayout
{
    /**
     * A layout entry equal to this string stands for a separator, not an item label.
     */
    public static final String SEPARATOR = "--";
	protected List<String> _menuNames = new ArrayList<String>();
	protected boolean _excludeUnknownMenus = false;
	protected Map<String,List<String>> _menuContent = new HashMap<String,List<String>>();
	protected Set<String> _itemsToExclude = new HashSet<String>();
	protected boolean _includeUnknownItems = true;
	protected Map<String,UserAuthority> _requiredMenuAuthority = new HashMap<String,UserAuthority>();
	protected Map<String,UserAuthority> _requiredMenuItemAuthority = new HashMap<String,UserAuthority>();
	
	public MenuLayout()
	{
		// Runs inside the base constructor, so an overriding initLayout runs before the subclass's
		// own field initializers.
		initLayout();
	}
	
	protected void initLayout()
	{
	}
	
	public boolean keepOriginalMenu(String menu)
	{
		// With the default false, the helper builds every listed menu afresh from its layout. With
		// true, it reinserts the original menu unchanged.
		return false;
	}
	
	public void addLayoutForMenu(String menu, String[] layout)
	{
		addLayoutForMenu(menu,layout,null);
	}
	
	public void addLayoutForMenu(String menu, String[] layout, UserAuthority authority)
	{
		// Registering the same menu twice appends its name twice, but the content map keeps only
		// the last layout.
		_menuNames.add(menu);
		// Arrays.asList is backed by the caller's array, so later writes to that array show up in
		// the layout.
		_menuContent.put(menu, Arrays.asList(layout));
		if ( authority != null )
		{
			_requiredMenuAuthority.put(menu, authority);
		}
	}
	public void addItemsToExclude(String[] toExclude)
	{
		addItemsToExclude(Arrays.asList(toExclude));
	}
	
	public void addItemsToExclude(Collection<String> toExclude)
	{
		_itemsToExclude.addAll(toExclude);
	}
	
	public List<String> getMenuLayout(String menuName)
	{
		List<String> menuLayout = _menuContent.get(menuName);
		if ( menuLayout == null )
		{
			// An unknown menu yields an empty list rather than null, so callers can iterate
			// without a check.
			return new ArrayList<String>(0);
		}
		return menuLayout;
	}

	/**
	 * Excluded labels are always skipped. Any other label is skipped only when
	 * _includeUnknownItems is false.
	 */
	public boolean skipUnknownItem(String item)
	{
		if ( _itemsToExclude.contains(item) )
		{
			return true;
		}
		return !_includeUnknownItems;
	}
	
	public UserAuthority getRequiredAuthority(String menuName)
	{
		return _requiredMenuAuthority.get(menuName);
	}

	public void setRequiredMenuItemAuthority(String menuItemName, UserAuthority authority)
	{
		_requiredMenuItemAuthority.put(menuItemName, authority);
	}

	public UserAuthority getRequiredMenuItemAuthority(String menuItemName)
	{
		return _requiredMenuItemAuthority.get(menuItemName);
	}
}

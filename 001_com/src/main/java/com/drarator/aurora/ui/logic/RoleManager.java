package com.drarator.aurora.ui.logic;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.ApprovalAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.DbAccessAuthority;
import com.drarator.aurora.networking.userprofile.UserAuthority.UserLevel;
import com.drarator.aurora.ui.view.calendar.CalendarEditPanel;
import com.drarator.aurora.ui.view.dynamicslots.EditorWidget;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.Action;

/**
 * Singleton holding the current user's authority and the registry of authority-gated Actions and
 * Components; every registered item's enabled state is derived from its required authority and its
 * last requested state.
 */
public class RoleManager {
    
    protected static RoleManager _instance;
    
    private UserAuthority _userAuthority;
    
    /**
     * Maps each registered Action or Component to its required authority and the enabled state it
     * would have if authority allowed; keys are compared with equals, so re-registering an item
     * replaces its record.
     */
    public Map<Object,UserLevelRecord> _levelMap;
    
    /**
     * List of programs to which the user has access, such as "787H" and "777G".
     * For development purposes, programs may be faked by list in getAccessiblePrograms().
     */
    private List<String> _accessiblePrograms = new ArrayList<String>();

    /**
     * A category of program having a uniform set of options.
     */
    private String _programCategory;
    
    /** A list of all programs in the current category. */
    private List<String> _allProgramsForCategory = null;
    
    private RoleManager() {
        // By default give the user full access.
        _userAuthority = new UserAuthority();
        _userAuthority.setRole(UserLevel.POWER_USER);
        _userAuthority.setApprovalAuthority(ApprovalAuthority.FULL);
        _userAuthority.setDbAccessAuthority(DbAccessAuthority.SAVE_OR_LOAD);
        _levelMap = new HashMap<Object,UserLevelRecord>();
        _accessiblePrograms = new ArrayList<String>();
    }

    /**
     * Lazily creates the single instance without synchronization, so the first call should happen
     * on one thread (normally the Swing event thread).
     */
    public static RoleManager getInstance() {
        if (_instance == null) {
            _instance = new RoleManager();
        }
        return _instance;
    }

    /**
     * @param authority the minimum authority required to enable this component or action
     * @param comp the Action or Component
     * @return true if the component was enabled
     */
    protected boolean register(UserAuthority authority, Object comp) {
        // The record stores the state the item had before this call (or, if it is currently forced
        // off by an earlier registration, its recorded state), so unregister can restore it and a
        // later authority raise can re-enable it.
        UserLevelRecord old = _levelMap.get(comp);
        boolean enabled = (old != null && !_userAuthority.authorityIsAtLeast(old._requiredAuthority))
                ? old._enabled : isComponentEnabled(comp);
        _levelMap.put(comp, new UserLevelRecord(authority, enabled));
        // Only ever disables; an item the user may use is left in whatever state it already has.
        return setEnabledQuiet(authority, comp);
    }
    
    /**
     * Returns null for an item that was never registered, which callers use to tell "unregistered"
     * apart from any real threshold.
     */
    public UserAuthority getAuthorityThreshold(Object comp) {
        UserLevelRecord userLevelRecord = _levelMap.get(comp);
        if (userLevelRecord == null) {
            return null;
        }
        return userLevelRecord._requiredAuthority;
    }
    
    /**
     * If {@code oldComp} was registered, register {@code newComp} with the same authority
     * settings.  Otherwise don't do anything.
     * @param newComp a component to add to the register
     * @param oldComp a possibly registered component whose authority is copied
     */
    public void registerWithSameAuthority(Object newComp, Object oldComp) {
        UserAuthority authority = getAuthorityThreshold(oldComp);
        if (authority != null) {
            register(authority, newComp);
        }
    }
    
    /**
     * Disables <code>component</code> if the current user's authority is below the
     * level it requires.
     * @param level the level required to enable <code>component</code>
     * @param component Action or Component
     * @return true if the user can enable the action
     */
    public boolean setEnabledQuiet(UserLevel level, Component component) {
        return setEnabledQuiet(level, (Object) component);
    }
    
    public boolean setEnabledQuiet(UserLevel level, Action action) {
        return setEnabledQuiet(level, (Object) action);
    }
    
    /**
     * Builds a threshold from the role alone; approval and database authority keep whatever
     * defaults a new UserAuthority has.
     */
    private boolean setEnabledQuiet(UserLevel level, Object component) {
        UserAuthority requiredAuthority = new UserAuthority();
        requiredAuthority.setRole(level);
        return setEnabledQuiet(requiredAuthority, component);
    }
    
    /**
     * Does not touch the registry, so a caller using the public overloads directly gets no restore
     * on a later authority change.
     */
    private boolean setEnabledQuiet(UserAuthority requiredAuthority, Object component) {
        if (!_userAuthority.authorityIsAtLeast(requiredAuthority)) {
            setComponentEnabled(component, false);
            return false;
        }
        return true;
    }

    /**
     * Returns true if the current user has at least the given level.
     */
    public boolean hasSufficientAuthority(UserLevel level) {
        UserAuthority requiredAuthority = new UserAuthority();
        requiredAuthority.setRole(level);
        if (!_userAuthority.authorityIsAtLeast(requiredAuthority)) {
            return false;
        }
        return true;
    }
    
    /**
     * This is a convenience method to register a JXButton or other action based on
     * only the user level.
     *
     * @param level the lowest user level that should be allowed to enable this action.
     */
    public void registerAction(UserLevel level, Action action) {
        UserAuthority requiredAuthority = new UserAuthority();
        requiredAuthority.setRole(level);
        registerAction(requiredAuthority, action);
    }
    
    /**
     * Registers <code>action</code> to be managed by this RoleManager.
     * 
     * @param authority the lowest authority level that should be allowed to enable this
     *  action.
     */
    public void registerAction(UserAuthority authority, Action action) {
        register(authority, action);
    }
    
    /**
     * This is a convenience method to register a component based on only the user level.
     *
     * @param level the lowest user level that should be allowed to enable this
     *  component.
     */
    public void registerComponent(UserLevel level, Component comp) {
        UserAuthority requiredAuthority = new UserAuthority();
        requiredAuthority.setRole(level);
        registerComponent(requiredAuthority, comp);
    }
    
    /**
     * Registers <code>comp</code> (like JxButtons) to be managed by this RoleManager.
     * This does not actually register an Action
     *
     * @param authority the lowest authority level that should be allowed to enable this
     *  component.
     */
    public void registerComponent(UserAuthority authority, Component comp) {
        register(authority, comp);
    }
    
    /**
     * Unregisters <code>comp</code> (like registered JxButtons) to be managed by this RoleManager.
     */
    protected void unregister(Object comp) {
        // Removing an unregistered item is a no-op and leaves its enabled state unchanged.
        UserLevelRecord rec = _levelMap.remove(comp);

        // Restore the recorded enabled status
        if (rec != null) {
            setComponentEnabled(comp, rec._enabled);
        }
    }
    
    /**
     * Unregisters <code>action</code> (like registered JxButtons) to be managed by this RoleManager.
     */
    public void unregisterAction(Action action) {
        unregister(action);
    }
   
    /**
     * Unregisters <code>comp</code> (like registered JxButtons) to be managed by this RoleManager.
     */
    public void unregisterComponent(Component comp) {
        unregister(comp);
    }
    
    /**
     * Returns <code>true</code> if <code>comp</code> is enabled
     */
    protected boolean isComponentEnabled(Object comp) {
        if (comp instanceof Action) {
           return ((Action) comp).isEnabled();
        }
        // Anything that is not an Action is cast to Component, so registering any other type fails
        // here with ClassCastException before the record is stored.
        return ((Component) comp).isEnabled();
    }
    
    /**
     * Sets <code>comp</code> enabled to <code>enabled</code>
     */
    protected void setComponentEnabled(Object comp, boolean enabled) {
        // Objects that are neither Action nor Component are silently ignored here, unlike
        // isComponentEnabled.
        if (comp instanceof Action) {
            ((Action) comp).setEnabled(enabled);
        }
        else if (comp instanceof Component) {
            ((Component) comp).setEnabled(enabled);
            
            // Editor widgets and calendar edit panels also follow the enabled state
            // with their editable state.
            if (comp instanceof EditorWidget) {
                ((EditorWidget) comp).setEditable(enabled);
            } else if (comp instanceof CalendarEditPanel) {
                ((CalendarEditPanel) comp).setEditable(enabled);
            }
        }
    }
    
    /**
     * Enables or disables the component according to two rules:
     * <li> under no circumstances can it be enabled if it is registered and requires
     * a higher level of authority than the current user
     * <li> otherwise it is set to <code>enabled</code>; the requested state is recorded
     * for registered components
     * @param comp
     * @param enabled
     */
    protected void setConditionallyEnabled(Object comp, boolean enabled) {
        UserLevelRecord rec = _levelMap.get(comp);
        // The authority check applies only to registered items; unregistered ones always take the
        // requested state.
        if ((rec != null) && !_userAuthority.authorityIsAtLeast(rec._requiredAuthority)) {
            setComponentEnabled(comp, false);
        }
        else {
            setComponentEnabled(comp, enabled);
        }
        if (rec != null) {
            // The requested state is kept even when it was overridden to false, so raising
            // authority later restores what the caller asked for.
            rec._enabled = enabled;
        }
    }
    
    /**
     * Enables or disables <code>action</code> according to two rules:
     * <li> under no circumstances can it be enabled if it is registered and requires
     * a higher level of authority than the current user
     * <li> otherwise it is set to <code>enabled</code>
     * @param action
     * @param enabled
     */
    public void setConditionallyEnabled(Action action, boolean enabled) {
        setConditionallyEnabled((Object) action, enabled);
    }
    
    /**
     * Enables or disables <code>comp</code> according to two rules:
     * <li> under no circumstances can it be enabled if it is registered and requires
     * a higher level of authority than the current user
     * <li> otherwise it is set to <code>enabled</code>
     * @param comp
     * @param enabled
     */
    public void setConditionallyEnabled(Component comp, boolean enabled) {
        setConditionallyEnabled((Object) comp, enabled);
    }

    // Public API
    public boolean isOfLevel(UserLevel level) {
    	// Relies on the UserLevel enum declaration order: later constants count as higher levels,
    	// so a user of level N passes every check for levels up to N.
    	if (_userAuthority.getRole().compareTo(level) >= 0) {         
    		return true;
    	}
    	return false;        
    }
    
    public boolean isAuroraViewer() {
        // True only for users below READ_ONLY in the enum order.
        return !isOfLevel(UserLevel.READ_ONLY);
    }
    
    public void setUserLevel(UserLevel level) {
        // The role is changed on the shared UserAuthority object before the loop runs, so every
        // record is re-evaluated against the new role.
        _userAuthority.setRole(level);
        setUserAuthority(_userAuthority);
    }
    
    /**
     * Modifies the enabled status of components that have been registered based on
     * the new user levels provided.
     */
    public void setUserAuthority(UserAuthority newAuthority) {
        // Each registered item gets either its recorded requested state or false; records are not
        // modified here, so lowering and then raising authority restores the previous states.
        for (Entry<Object,UserLevelRecord> entry : _levelMap.entrySet()) {
            Object comp = entry.getKey();
            UserLevelRecord rec = entry.getValue();
            if (newAuthority.authorityIsAtLeast(rec._requiredAuthority)) {
                setComponentEnabled(comp, rec._enabled);
            }
            else {
                setComponentEnabled(comp, false);
            }
        }
        
        // Replaced only after the loop, so setConditionallyEnabled calls made from inside
        // setEnabled listeners during the loop still see the old authority.
        _userAuthority = newAuthority;
    }
    
    public UserAuthority getUserAuthority() {
        return _userAuthority;
    }
    
    public ApprovalAuthority getApprovalAuth() {
    	return _userAuthority.getApprovalAuthority();
    }
    
    public void setApprovalAuth(ApprovalAuthority authority) {
    	// Changes authority without re-evaluating registered items; call setUserAuthority
    	// afterwards if the gating should follow.
    	_userAuthority.setApprovalAuthority(authority);
    }
    
    public boolean isOfAuthority(ApprovalAuthority authority) {
    	// As with isOfLevel, comparison follows the declaration order of ApprovalAuthority.
    	if (_userAuthority.getApprovalAuthority().compareTo(authority) >= 0) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isOfDbAccessAuthority(DbAccessAuthority authority) {
        if (_userAuthority.getDbAccessAuthority().compareTo(authority) >= 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Describes authority associated with a component or action.
     */
    protected class UserLevelRecord {
        protected UserAuthority _requiredAuthority;
        protected boolean _enabled;
        
        protected UserLevelRecord(UserAuthority requiredAuthority, boolean enabled) {
            _requiredAuthority = requiredAuthority;
            _enabled = enabled;
        }
    }

	public List<String> getAllProgramsForCategory() {
		return _allProgramsForCategory;
	}
	
	public void setAllProgramsForCategory(List<String> allProgramsForCategory) {
		_allProgramsForCategory = allProgramsForCategory;
		
	}

	/**
	 * Returns list of all programs available for this user to view.
	 * @return the accessible programs, or a fixed list when debugging with fake CMAD data
	 */
	public List<String> getAccessiblePrograms() {
        // In fake mode a new list is returned each call, so changes to it are not kept and
        // setAccessiblePrograms has no visible effect.
        if (CmadIntegrationManager.FAKE_CMAD_FOR_DEBUGGING) {
            System.out.println("Using fake programs for debugging");
            List<String> programs = new ArrayList<String>(3);
            programs.add("787C");
            programs.add("787E");
            programs.add("777");
            programs.add("747");
            return programs;
        }
        else {
		return _accessiblePrograms;
        }
	}

	/**
	 * @return true if and only if the user has access to at least one 787
	 * program.
	 */
    public boolean has787() {
        List<String> accessiblePrograms = getAccessiblePrograms();
        
        // Kept for safety though setAccessiblePrograms never stores null; the constructor also
        // never leaves the list null.
        if (accessiblePrograms == null) {
            return false;
        }
        
        for (String program : accessiblePrograms) {
            // return true the first time we encounter a program that appears to be a 787
            if (program.startsWith("787")) {
                return true;
            }
        }
        return false;
    }

	public void setAccessiblePrograms(List<String> accessiblePrograms) {
		// a null list is stored as an empty list
		this._accessiblePrograms = (accessiblePrograms==null) ? new ArrayList<String>() : accessiblePrograms;
	}

	public String getProgramCategory() {
		return _programCategory;
	}

	public void setProgramCategory(String programCategory) {
		_programCategory=programCategory;	
	}
	
    public boolean hasDatabaseAccess() {
        // Any value other than NONE counts as having access, regardless of its order in the enum.
        if (_userAuthority.getDbAccessAuthority() != DbAccessAuthority.NONE) {
            return true;
        }
        return false;
    }
	
}

package com.drarator.boeing.ui.view.menu;

import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.view.menu.MenuLayout;
import com.drarator.boeing.ui.view.reports.ConstraintAnalysisReport;

public class BoeingMenuLayout extends MenuLayout {

	protected boolean _isFabrication = false;
	
	public BoeingMenuLayout(boolean isFabrication) {
		super();
		_isFabrication = isFabrication;
		// The layout is built here rather than in initLayout so that _isFabrication is already set
		// when the Fabrication menu is decided; the superclass constructor runs before this field
		// is assigned.
		initLayout2();
	}
	
	/* unused */
	@Override
	protected void initLayout() {
	}

	/**
	 * Initializes the layout object. This object will store information for quick and
	 * effective addition of menu items to the full program menus.
	 */
	protected void initLayout2() {
		_excludeUnknownMenus = true;
		
		// Default inclusion is an empty list
		String[] defaultInclusion = new String[] {};
		
		// Print options
		String[] print = {"Print Preview", "Page Setup", "Print...", "Export Image"};
		
		// The File, Schedule and exclude lists depend on whether the user is an Aurora viewer, so
		// all three must agree; an item removed from the viewer's File list should also be
		// considered for its exclude list.
		String[] fileItems = getFileItems();
		
		String[] edit = {"Undo", "Redo", "--", "Find...", "Replace..."};
		
		// Scheduling items
		String[] schedule = getScheduleItems();
		
		// Utilities
		String[] utils = {"Run Logic Checks",
						  "Find Redundant Constraints",
						  "Run Mass Job Removal",		
						  "--",
						  "Baseline Schedule",
						  "Clear Baseline",
						  "Snapshot Baseline",
						  "Set Stable Schedule",
						  "Clear Stable Schedule",
						  "--",
						  "Analyze Gaps",	
						  "Analyze Gaps (Baseline)",
						  "Compare Gaps (Baseline+Current)",
						  "--",
						  "Clear Container Layers",	
						  "Convert Layers to Project Hierarchy",
						  "--",
						  "Update Line Number",
						  "--",
						  "Generate Calendar from M-Day List",
						  "--",
						  "Bridging Constraints Control",		
						  "Preference Constraints Control",		
						  "--",
						  "Define Position Staggering...",
						  "Clear Position Staggering",
						  "--",
						  "Mark Primary/Assist Requirements",
						  "--",
						  "Translate Model (Days)",
						  "--",
						  "Work Assignments...", 
						  "User Attributes...",
						  "--",
						  "Find Element by ID..."
						  };
		
		String[] ccpm = {"Analyze Progress",
						 "Re-Plan Schedule",
						 "--",
						 "Critical Chain Settings",
						 "Buffer Threshold Settings",
						 "--",
						 "Find Critical Chain",
						 "Find Chain Feeders",
						 "Insert Buffers",
						 "Remove Buffers",
						 "--",
						 "Critical Chain Calculations",
						 "Buffer Incursions",
						 "Feeding Buffer Progress Report",
						 "Task Priorities",
						 "Task Priority Report",
						 "Buffer Consumption"};
		
		// Execution items
		String[] execution = {"Re-Level Schedule",
							  "Analyze Progress",
							  "--",
							  "Set Time Now...",
							  "--",
							  "Set In-Work Pin Policy",
							  "Set Completed Job Priority Value",
							  "Analyze Jobs Behind...",
							  "Open Delay Estimates..."};
		
		// Legacy Analytics
		String[] legacyAnalysis = {"Compress Schedule", 
								   "Multi-Run Analysis",
								   "Analyze Jobs Behind (Project End Violation)"};
		
		// Analytics
		String[] analysis = {"Legacy Analytics",
							 "--", 
							 "Upstream Jobs Report",
							 "Downstream Jobs Report", 
							 "Analyze Downstream Job Counts",
							 "--",
							 "Optimize Resource Usage",
							 "--",
						     "Find Critical Chain",
						     "Analyze Critical Chain for Subset",
						     "Analyze Critical Path for Subset", 
						     "Analyze Critical Chain by Flow",
						     "--",
						     "Analyze Preference Constraints",
						     "--",
						     "Run Monte Carlo Simulation", 
						     "Run Sensitivity Analysis",
						     "--",
						     "Apply Learning Curve",
						     "--",
						     "Define Firing Order",
						     "Run Multi-Line Flow Time Analysis",
						     "Run Rate Readiness Analysis (Serial)",
						     "Run Rate Readiness Analysis (Composite)"};
		
		// View menu items
		String[] view = { "Set Visual Hierarchy", 
						  "--", 
						  "Display Conflict Info",
						  "--",
						  "Job Display Basis",
						  "Date Format",
						  "Display Scale",  
						  "--", 
						  "Snapshot Manager...",
						  "View Change Log",
						  "--",
						  "Set Property Names",
						  "--",
						  "Set View Mode"};
		
		// Displays menu items
		String[] gui = {"Load Session Settings",
				 		"Save Session Settings",
				 		"Import Session Settings from Another File",
				 		"Link Selection Globally", 
				 		"--",
				 		"Tabular Editor",	 
				 		"PERT Chart",
				 		"Gantt Chart", 
				 		"Barchart Plot",
				 		"Spatial Plot",
				 		"Histogram Plot",
				 		"--", 
				 		"Split Display",
				 		"Split Display (Vertical)",
				 		"Composite Tab",
				 		"--", 
				 		"Interactive Plot",
				 		"--",
				 		"Chain Plot",
				 		"Fever Chart",
				 		"Progress Chart",
				 		"--",
				 		"Gantt Chart (Slack Bucketed)",
				 		"Master Schedule",
				 		"Production Readiness Plot",
				 		"--",
				 		"Ergonomic Plot",
				 		"Cumulative Ergo Plot"};
		
		// Reports menu items
		String[] reports = {"All Schedule Reports", 
							"--",
						    "Resource Usage",
						    "Resource Load",
						    "Peak Usage", 
						    ConstraintAnalysisReport.CONSTRAINT_REPORT_NAME,
						    "Constraint/Actuals Analysis Report",
						    "--",
						    "Schedule Progress Report",
						    "Scheduling Summary Report",
		};
		
		// "--" entries in every list mark separator positions, not items.
		String[] help = {"Launch Aurora SharePoint",
						 "What's New", 
						 "Aurora Help",
						 "--", 
						 "About..."};
		
		// Get excluded items
		String[] toExclude = getExcludeItems();
		
		// Set layout attributes
		UserAuthority atLeastRegularUser = new UserAuthority();
		// A UserAuthority with no role set is used as the read-only floor; this one raises the
		// floor to regular user for the editing and analysis menus.
		atLeastRegularUser.setRole(UserAuthority.UserLevel.REGULAR_USER);
		
		UserAuthority atLeastReadOnly = new UserAuthority();
		
		// Aurora Viewer:
		if (RoleManager.getInstance().isAuroraViewer()){
			// This must run before the menus are added, so the per-item authority overrides are in
			// place when the viewer's items are laid out.
			setAuroraViewerExceptions();
		}
		
		// Add menu items
		addLayoutForMenu("Print Options", print);
		
		// Print Options is added before File because the File list names "Print Options" as an
		// entry, which points to this menu.
		addLayoutForMenu("File", fileItems, atLeastReadOnly);
		addLayoutForMenu("Edit", edit, atLeastReadOnly);
		
		// getFabricationItems returns an empty list here, so with this flag set and no override,
		// the Fabrication menu gets no items.
		if (_isFabrication) {
			addLayoutForMenu("Fabrication", getFabricationItems());	
		}

		addLayoutForMenu("Schedule", schedule, atLeastRegularUser);
		addLayoutForMenu("Utilities", utils, atLeastRegularUser);
		
		// Only regular user and above can access these menus
		if (RoleManager.getInstance().isOfLevel(UserAuthority.UserLevel.REGULAR_USER)) {
			// CCPM is left out entirely below regular user, not just gated, so lower roles never
			// see it. The other regular-user menus are still added and rely on the authority check
			// alone.
			addLayoutForMenu("CCPM", ccpm, atLeastRegularUser);	
		}
		addLayoutForMenu("Execution", execution, atLeastRegularUser);
		addLayoutForMenu("Legacy Analytics", legacyAnalysis, atLeastRegularUser);
		addLayoutForMenu("Analytics", analysis, atLeastRegularUser);
		
		addLayoutForMenu("View", view, atLeastReadOnly);
		addLayoutForMenu("Displays", gui, atLeastReadOnly);
		addLayoutForMenu("Reports", reports, atLeastReadOnly);
		addLayoutForMenu("Help", help);
		

		
		// Excluded menu items
		addItemsToExclude(toExclude);
	}
		
	// Various exceptions for aurora viewer - declares things which should always be enabled
	private void setAuroraViewerExceptions(){
		
		// Set exceptions for display options, most of which are content options
		UserAuthority alwaysAvailable = new UserAuthority();
		// These items are lowered to viewer level so they stay enabled even though their menus
		// require read-only or regular-user authority.
		alwaysAvailable.setRole(UserAuthority.UserLevel.AURORA_VIEWER);
		setRequiredMenuItemAuthority("Job Display Basis", alwaysAvailable);
		setRequiredMenuItemAuthority("Date Format", alwaysAvailable);
		setRequiredMenuItemAuthority("Display Scale", alwaysAvailable);
		
		// Set all file exceptions so they're always available
		setRequiredMenuItemAuthority("Open XER", alwaysAvailable);
		setRequiredMenuItemAuthority("Close", alwaysAvailable);
		setRequiredMenuItemAuthority("File Info...", alwaysAvailable);
		setRequiredMenuItemAuthority("Exit", alwaysAvailable);
		
		// Misc:
		setRequiredMenuItemAuthority("Find...", alwaysAvailable);
		// The report name here must match the Reports menu entry exactly; items are matched by
		// their text.
		setRequiredMenuItemAuthority("Constraint/Actuals Analysis Report", alwaysAvailable);
		setRequiredMenuItemAuthority("Project Model Overview", alwaysAvailable);
	}
	
	/**
	 * Gets the file menu items, given the current user's role
	 * @return A list of the strings representing file menu items.
	 */
	private String[] getFileItems()
	{
		/*** Full access to all file menu items: ***/
		
		if (!RoleManager.getInstance().isAuroraViewer())
		{
			// Full list for every role except Aurora viewer. Several entries here, such as "New"
			// and "Import/Export", appear only here, and the viewer exclude list names them as
			// well.
			String[] fileItems = {"New",
								  "Open",
								  "Close",
								  "Reopen...",
				   				  "--",
								  "Save",
								  "Save As...",
								  "Save As - Without Sensitive",
								  "Save For Prod...",
								  "--",
								  "Save for Velocity", 
							      "Save for Export",
							      "--", 
							      "Get Model Context", 
							      "--", 
							      "File Info...", 
							      "Import/Export",
							      "Run Comparison",
								  "--",
							      "Print Options",
							      "--",
								  "Exit"};
			
			return fileItems;
		} 
		
		/*** Reduced file menu access items ***/
		
		// We only want the aurora viewer to have the following items available:
		String[] auroraViewerFileItems = {"Open XER",
									 	  "Close",
									 	  "--",
									 	  "Save",
									 	  "Save As...",
									 	  "Save As - Without Sensitive",
								          "--",
								          "File Info...",
									 	  "--",
									 	  "Print Options",
									 	  "--",
									 	  "Exit"};
		
		return auroraViewerFileItems;
	}

	/**
	 * Gets the scheduling menu items, given the current user's role
	 * @return A list of the strings representing scheduling menu items.
	 */
	private String[] getScheduleItems()
	{
		/*** Full access to all schedule menu items: ***/
		if (!RoleManager.getInstance().isAuroraViewer())
		{
			// Any entry added here that a viewer must not use should also go into the viewer
			// exclude list.
			String[] schedule = {"Schedule",
								 "--",
								 "Generate Safe and Aggressive Durations...",
								 "Set Active Duration",
								 "Set Duration Scaling",
								 "Set Scheduling Mode",
								 "Settings..."};
			return schedule;
		}
		
		/*** Reduced schedule menu access items ***/
		String[] auroraViewerScheduleItems = {"Schedule",
											  "Settings..."};
		
		return auroraViewerScheduleItems;
	}

	/**
	 * Retrieves those menu items (by name) to be excluded
	 * @return list of excluded menu item names
	 */
	private String[] getExcludeItems(){
		// Default exclusion list:
		if (!RoleManager.getInstance().isAuroraViewer()){
			// These names do not appear in any menu list in this class; excluding them still
			// matters because _excludeUnknownMenus is set and they are otherwise unlisted.
			String[] defaultExclude = {"Critical Chain Selection",
					                   "Buffer Length Calculator",		
					                   "Bottleneck Info",
					                   "Hour Summary",
					                   "Jobs Behind"};
			return defaultExclude;
		}
		
		// For Aurora Viewer, exclude almost everything:
		String[] auroraViewerExclude = {"New",
				                  "Reopen...",
				                  "Save For Prod...",
								  "Save for Velocity", 
							      "Save for Export", 
								  "Get Model Context", 
								  "Import/Export",
								  "Run Comparison",
								  "Generate Safe and Aggressive Durations...",
								  "Set Active Duration",
								  "Set Duration Scaling",
								  "Set Scheduling Mode",
								  "Critical Chain Selection",
								  "Buffer Length Calculator",		
								  "Bottleneck Info",
								  "Hour Summary",
								  "Jobs Behind"};
		
		return auroraViewerExclude;
	}
	
	/**
	 * Returns the full list of fabrication menu items; this is used by the fab menu layout.
	 * @return A list of the fabrication menu items.
	 */
	protected String[] getFabricationItems()
	{
		// Subclasses override this to fill the Fabrication menu; the base layout supplies none.
		return new String[] {};
	}
}

/*
 * Puts a program-based access gate in front of the inherited file-load check. In client-server
 * mode, isOkToLoadFile reads the file's info from disk and asks canAccessProgram. That method lets
 * through two fixed admin ids, files with no program, programs the user's role can reach, and, for
 * power users, programs listed for their program category. Any other case shows a denial dialog
 * and blocks the load. The superclass check runs only after this gate passes.
 */
package com.drarator.boeing.ui.logic;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.networking.userprofile.UserAuthority;
import com.drarator.aurora.ui.logic.FileActionHelper;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.FileSaveCoordinator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.RoleManager;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.view.filedialog.FileInfoLoader;
import com.drarator.aurora.ui.view.menu.SchedulingMenuBar;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

public class BoeingFileLoadCoordinator extends FileLoadCoordinatorWithInfo {
	public BoeingFileLoadCoordinator(SchedulingMenuBar parent,
			BoeingFileActionHelper fileHelper, SchedulingGuiDataModel dataModel,
			DatabaseInterfaceDelegator dbInterface,
			FilePermissionValidator permissionValidator,
			FileSaveCoordinator saveCoordinator) {
		super(parent, fileHelper, dataModel, dbInterface,
				permissionValidator, saveCoordinator);
	}

	@Override
	public BoeingFileActionHelper getFileHelper() {
		// The constructor accepts only the narrower helper type, which is what this cast expects.
		return (BoeingFileActionHelper)super.getFileHelper();
	}
	
	// ============== OVERRIDDEN FROM FILE INFO ============================

	@Override
	protected boolean isOkToLoadFile(String filename) {
		boolean isClient = GuiFacade.getIsClientServer();
		
		// In client-server mode, refuse to load a file whose program the user
		// cannot access.
		if (isClient) {
			// Only an all-lower or all-upper .cmp suffix is recognised, so 'plan' becomes
			// 'plan.cmp' but 'plan.Cmp' becomes 'plan.Cmp.cmp'. The superclass check also receives
			// the amended name.
			if (!filename.endsWith(".cmp") && !filename.endsWith(".CMP")) {
				filename = filename + ".cmp";
			}
			FileInfo fileInfo = FileInfoLoader.loadFileInfo(new File(filename));
			// If the loader yields a null file info, canAccessProgram treats it as a file with no
			// program and allows it.
			if (!canAccessProgram(fileInfo)) {
				return false;
			}
		}
		
		return super.isOkToLoadFile(filename);
	}
	
	/**
	 * True only for two fixed user ids: the first is compared exactly and the second ignoring
	 * case. A null id is never an admin.
	 */
	protected boolean isAuroraAdmin() {
		String adminId = GuiFacade.getUserId();
		if (adminId != null) {
			if ("1234567".equals(adminId)) {
				return true;
			}
			if ("AB123C".equalsIgnoreCase(adminId)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries each grant in turn and returns at the first that applies. The denial dialog therefore
	 * appears only when every test fails, and the caller gets false after the user dismisses it.
	 */
	protected boolean canAccessProgram(FileInfo fileInfo) {
		if (isAuroraAdmin()) {
			System.out.println("Aurora admin can access any program");
			return true;
		}
		
		String fileProgram = fileInfo == null ? null : fileInfo.getProgram();
		
		// A file with no program is accessible to everyone
		if (fileProgram == null || "".equals(fileProgram)) {
			return true;
		}
		
		Set<String> programOptions = new HashSet<String>(RoleManager.getInstance().getAccessiblePrograms());
		// The shared check receives its own new set built from the programs the user's role can
		// reach.
		if (FileActionHelper.canAccessProgram(new HashSet<String>(programOptions), fileProgram)) {
			return true;
		}
		
		boolean isPowerUser = false;
		
		if (RoleManager.getInstance().hasSufficientAuthority(UserAuthority.UserLevel.POWER_USER)) {
			isPowerUser = true;
			List<String> allProgramsForCategory = RoleManager.getInstance().getAllProgramsForCategory();
			// When the category has no program list, a power user is let through for any program.
			if (allProgramsForCategory == null) {
				System.out.println("User does not technically have access to " + fileProgram + ", but they are a " +
						"power user, and there is no program information for their program category (" +
						RoleManager.getInstance().getProgramCategory() + "). Permitting.");
				return true;
			}
			
			if (allProgramsForCategory.contains(fileProgram)) {
				System.out.println("User does not technically have access to " + fileProgram + ", but they are a " +
						"power user, and " + fileProgram + " is on the list for " + 
						RoleManager.getInstance().getProgramCategory() + ". Permitting.");
				return true;
			} else {
				System.out.println("User is a power user, but " + 
						fileProgram + " does not belong to " + RoleManager.getInstance().getProgramCategory());
			}
		}
		
		JOptionPane.showMessageDialog(GuiFacade.getMainWindow(), 
				("You do not currently have access to files for program " + fileProgram + ".\n") + 
				(isPowerUser ? "As a power user, you have access to all programs for " + 
				RoleManager.getInstance().getProgramCategory() + ", but " + fileProgram + 
				" is not configured to belong to that category.\n" : "") +
				"File access is now limited by program for data security reasons.\n" + 
				"Please submit a ticket for assistance.");
		return false;
	}
}

package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

/**
 * Maps the class names stored in a version 0 file to the classes of
 * FileConverter_v0_v1, and those to the class names of version 1.
 */
public class Version_v0_v1_NameMap extends NameMap {

	/**
	 * Class names below are built from this, so renaming or moving the converter breaks the
	 * mapping.
	 */
	private static String converter = FileConverter_v0_v1.class.getCanonicalName();
	
	/**
	 * Constructor
	 */
	public Version_v0_v1_NameMap() { }

	/**
	 * Create table depending on name
	 */
	@Override
	protected void initToClassHash() {
		// Superclass entries are set up first so these additions extend them.
		super.initToClassHash();
		
		//the toConv mapping maps each old class name to its converter class
		_toConvMapping.put("com.drarator.scheduling.aurora.server.usermanager.UserListModel",converter + "$UserListModel");
		_toConvMapping.put("com.drarator.scheduling.aurora.server.usermanager.UserListRecord",converter + "$UserListRecord");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.RoleManager$ApprovalAuthority",converter + "$RoleManager$ApprovalAuthority");
		_toConvMapping.put("com.drarator.ogma.userdomain.scheduling.boeing.RoleManager$UserLevel",converter + "$RoleManager$UserLevel");
	}

	/**
	 * Create table depending on name
	 */
	@Override
	protected void initFromClassHash() {
		// Superclass entries come first.
		super.initFromClassHash();
		
		//here we actually need a from mapping, since the conver has actually changed name
		_fromConvMapping.put(converter + "$UserListModel","com.drarator.aurora.networking.userprofile.UserListModel");
		_fromConvMapping.put(converter + "$UserListRecord","com.drarator.aurora.networking.userprofile.UserListRecord");
		_fromConvMapping.put(converter + "$RoleManager$ApprovalAuthority","com.drarator.boeing.RoleManager$ApprovalAuthority");
		_fromConvMapping.put(converter + "$RoleManager$UserLevel","com.drarator.boeing.RoleManager$UserLevel");
	}
}

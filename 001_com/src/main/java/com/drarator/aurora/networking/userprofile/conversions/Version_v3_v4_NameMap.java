/*
 * Translates user-list class names between their regular package names and nested classes of
 * FileConverter_v3_v4, so that data stored under one naming can be read as the other. The to-table
 * sends regular names to converter names, and the from-table sends converter names back. The two
 * tables are not mirror images: the to-table takes RoleManager's nested ApprovalAuthority and
 * UserLevel types, while the from-table returns UserAuthority's nested ApprovalAuthority,
 * DbAccessAuthority and UserLevel types.
 */
package com.drarator.aurora.networking.userprofile.conversions;

import com.drarator.aurora.filing.filer.conversions.NameMap;

public class Version_v3_v4_NameMap extends NameMap {
	/**
	 * The canonical name of the top-level converter is the prefix, and "$" appends the binary name
	 * of a nested class in it.
	 */
	private static String converter = FileConverter_v3_v4.class
			.getCanonicalName();

	@Override
	protected void initToClassHash() {
		// The base entries are loaded first and these are added on top, so a put here replaces any
		// base entry with the same key.
		super.initToClassHash();

		_toConvMapping
				.put("com.drarator.aurora.networking.userprofile.UserListModel",
						converter + "$UserListModel");
		_toConvMapping
				.put("com.drarator.aurora.networking.userprofile.UserListRecord",
						converter + "$UserListRecord");
		_toConvMapping
				.put("com.drarator.aurora.networking.userprofile.UserAuthority",
						converter + "$UserAuthority");
		_toConvMapping.put(
				"com.drarator.aurora.ui.logic.RoleManager$ApprovalAuthority",
				converter + "$RoleManager$ApprovalAuthority");
		_toConvMapping
				.put("com.drarator.aurora.ui.logic.RoleManager$UserLevel",
						converter + "$RoleManager$UserLevel");
	}

	@Override
	protected void initFromClassHash() {
		// As in the to-table, the base mappings come first and are extended or overridden here.
		super.initFromClassHash();

		_fromConvMapping.put(converter + "$UserListModel",
				"com.drarator.aurora.networking.userprofile.UserListModel");
		_fromConvMapping.put(converter + "$UserListRecord",
				"com.drarator.aurora.networking.userprofile.UserListRecord");
		_fromConvMapping.put(converter + "$UserAuthority",
				"com.drarator.aurora.networking.userprofile.UserAuthority");
		_fromConvMapping
				.put(converter + "$UserAuthority$ApprovalAuthority",
						"com.drarator.aurora.networking.userprofile.UserAuthority$ApprovalAuthority");
		_fromConvMapping
				.put(converter + "$UserAuthority$DbAccessAuthority",
						"com.drarator.aurora.networking.userprofile.UserAuthority$DbAccessAuthority");
		_fromConvMapping
				.put(converter + "$UserAuthority$UserLevel",
						"com.drarator.aurora.networking.userprofile.UserAuthority$UserLevel");
	}

	@Override
	public String getConversionName(String regName) {
		// Only delegates, so lookups use the tables filled by the two init methods.
		return super.getConversionName(regName);
	}

	@Override
	public String getRegularName(String convName) {
		return super.getRegularName(convName);
	}
}

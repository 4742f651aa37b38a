/*
 * Supplies the icon that represents each user level, loading three images from an icons folder
 * beside this class when the class is initialized.
 */
package com.drarator.aurora.networking.userprofile.gui;

import com.drarator.aurora.networking.userprofile.UserAuthority;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class UserListGuiUtil {
	public static final Icon EYEGLASSES_ICON = new ImageIcon(UserListGuiUtil.class.getResource("icons/eyeglasses.png"));
	public static final Icon SCREWDRIVER_ICON = new ImageIcon(UserListGuiUtil.class.getResource("icons/screwdriver.png"));
	public static final Icon POWER_DRILL_ICON = new ImageIcon(UserListGuiUtil.class.getResource("icons/power-drill.png"));

	/**
	 * Any other level returns null, and a null level throws NullPointerException at the enum
	 * switch.
	 */
	public static Icon getIcon(UserAuthority.UserLevel level) {
		switch (level) {
			case READ_ONLY:
				return EYEGLASSES_ICON;
			case REGULAR_USER:
				return SCREWDRIVER_ICON;
			case POWER_USER:
				return POWER_DRILL_ICON;
			default:
				return null;
		}
	}
}

package com.drarator.aurora.ui.view.menu;

/**
 * Classes that implement this interface can be used to hold any context information
 * about a popup menu.
 */
public interface PopupMenuContext
{
}

/*
 * Lets a printable component report whether a given rectangle of it is blank.
 */
package com.drarator.aurora.ui.printing;

import java.awt.Rectangle;

public interface BlankPageCheck {
    public boolean isRegionBlank(Rectangle region);
}

/*
 * Base for status bar items: a panel that takes no focus, whose width comes from the value callers
 * set and whose height follows the current font plus insets. `updateUI` takes the border, colors
 * and font from `StatusBarItem.*` UI defaults, and installs the JIDE extension defaults first when
 * the border key is missing.
 */
package com.jidesoft.status;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.NullPanel;
import com.jidesoft.utils.PortingUtils;

import java.awt.Dimension;
import java.awt.FontMetrics;

import javax.swing.LookAndFeel;

public abstract class StatusBarItem extends NullPanel {

    private int preferredWidth;
    public static boolean b;

    public StatusBarItem() {
        PortingUtils.removeFocus(this);
    }

    abstract public String getItemName();

    public void setPreferredWidth(int preferredWidth) {
        this.preferredWidth = preferredWidth;
    }

    public int getPreferredWidth() {
        return preferredWidth;
    }

    private FontMetrics fontMetrics() {
        return getFontMetrics(getFont());
    }

    @Override
    public Dimension getPreferredSize() {
        // Example: a preferred width of 100, insets of 1 on every side and a font height of 16
        // give 102 by 22, the last 4 pixels being fixed vertical padding.
        return new Dimension(getPreferredWidth() + getInsets().left + getInsets().right, fontMetrics().getHeight() +
                        getInsets().top + getInsets().bottom + 4);
    }

    @Override
    public void updateUI() {
        // A missing border key means the extension defaults are absent, so they are installed
        // before `super.updateUI()` and the lookups below.
        if (UIDefaultsLookup.getBorder("StatusBarItem.border") == null) {
            LookAndFeelFactory.installJideExtension();
        }
        super.updateUI();

        LookAndFeel.installBorder(this, "StatusBarItem.border");
        LookAndFeel.installColorsAndFont(this, "StatusBarItem.background", "StatusBarItem.foreground",
                        "StatusBarItem.font");
    }
}

/*
 * Swing action that copies the filter shown in a BasicFilterView to the system clipboard. The view
 * builds the Transferable, and an anonymous ClipboardOwner that ignores loss of ownership is
 * registered with it.
 */
package com.drarator.aurora.ui.view.query.actions;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.query.BasicFilterView;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CopyFilterAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;
    private BasicFilterView _filterView;

    public CopyFilterAction(BasicFilterView filterView)
    {
        this(filterView, true);
    }

    /**
     * With showText false the button shows only the copy icon, so a tooltip carries both the copy
     * hint and how to paste.
     */
    public CopyFilterAction(BasicFilterView filterView, boolean showText)
    {
        super(showText ? "Copy Filter" : "", GuiUtil.COPY_ICON);
        _filterView = filterView;

        if (!showText)
        {
            putValue(AbstractAction.SHORT_DESCRIPTION, "<html>Copy filter to the clipboard"
                            + "<br><br>(To paste a copied filter, right-click<br>on a filter and click 'Paste Filter')</html>");
        }
        // Enablement is decided once, at construction: a view with no filter gives a disabled
        // action, and nothing in this class enables it later.
        setEnabled(filterView.getFilter() != null);
    }

    public void actionPerformed(ActionEvent e)
    {
        Transferable contents = _filterView.createTransferable();
        ClipboardOwner owner = new ClipboardOwner()
        {
            public void lostOwnership(Clipboard aClipboard, Transferable aContents)
            {
                return;
            }
        };
        // The new contents replace whatever the clipboard held; PasteFilterAction is enabled only
        // when the clipboard offers QueryFilter.DATA_FLAVOR.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, owner);
    }
}

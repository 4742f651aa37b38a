/*
 * Maps help lookup codes to HTML and shows the matching HTML in a modal information dialog. The
 * map starts empty until setHelpHtmlMap replaces it. One editor pane is created on first use and
 * reused for every later dialog. Activated links inside it either open an external URL or open
 * another help topic through the context-sensitive launcher.
 */
package com.drarator.aurora.ui.view.help;

import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.ContextSensitiveHelpLauncher;

import java.awt.Component;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

public enum UiComponentHelpManager
{
    INSTANCE;
    
    private Map<String, String> _helpHtmlMap;
    private JEditorPane _htmlDisplay;
    
    private UiComponentHelpManager()
    {
        _helpHtmlMap = new HashMap<String, String>();
    }
    
    public void setHelpHtmlMap(Map<String, String> helpHtmlMap)
    {
        // The given map is stored as is and replaces the current one.
        _helpHtmlMap = helpHtmlMap;
    }
    
    public void showHelpContent(String lookupCode, Component component)
    {
        Window parent = GuiUtil.getParentWindow(component);
        String html = _helpHtmlMap.get(lookupCode);
        if (html == null)
        {
            // An unknown code still opens a dialog, with a message naming the code, and prints a
            // line to the console.
            html = String.format("<html>No help information defined for %s</html>", lookupCode);
            System.out.println("No help defined for " + lookupCode);
        }
        
        if (_htmlDisplay == null)
        {
            createHtmlDisplay();
        }
        
        _htmlDisplay.setText(html);
        String title = "Help for " + lookupCode;
        // Titled "Help for" plus the lookup code.
        JOptionPane.showMessageDialog(parent, _htmlDisplay, title, JOptionPane.INFORMATION_MESSAGE);
    }
    
    private void createHtmlDisplay()
    {
        // HONOR_DISPLAY_PROPERTIES makes the HTML use the pane's font, and clearing opacity lets
        // the dialog background show through.
        _htmlDisplay = new JEditorPane("text/html", null);
        _htmlDisplay.setEditable(false);
        _htmlDisplay.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        _htmlDisplay.setOpaque(false);
        _htmlDisplay.addHyperlinkListener(this::handleHyperlinkEvent);
    }
    
    private void handleHyperlinkEvent(HyperlinkEvent evt)
    {
        if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
            String href = evt.getDescription(); // Should be the element's href attribute
            // The limit of 2 splits only at the first colon: "URL:a:b" gives "URL" and "a:b", and
            // "topic:Scheduling" gives "Scheduling" to the launcher.
            String[] split = href.split(":", 2);
            if (split[0].equals("URL"))
            {
                GuiUtil.launchExternalUrl(split[1]);
            }
            else
            {
                // Anything else names a help topic after the ":" delimiter
                ContextSensitiveHelpLauncher.createContextSensitiveHelpLauncher(split[1]).actionPerformed(null);
            }
        }
    }
}

/*
 * Builds the About dialog's HTML text and adds behaviour to its message pane and button row. The
 * text holds the configured version, or a fixed fallback when none is set, then the limits
 * reported by AuroraViewerLimiter, and a link to the local videos folder only if that folder
 * exists. A hyperlink listener opens that folder for the "#" link and passes any other link to the
 * system browser. An extra button at the front of the button row closes the dialog and starts the
 * XER import listener of the menu bar given to the constructor.
 */
package com.drarator.boeing.ui.view.menu;

import com.google.common.base.MoreObjects;
import com.drarator.aurora.ui.limitations.AuroraViewerLimiter;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.menu.AboutDialog;
import com.drarator.aurora.util.ConfigObject;
import com.dordelio.swingutils.event.EventListenerUtils;
import com.dordelio.swingutils.event.SimpleAction;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public class AboutAuroraViewerDialog extends AboutDialog {
    private static final long serialVersionUID = 1L;

    /**
     * The path is relative, so it resolves against the process working directory, both in the
     * existence check and when the link opens it.
     */
    private static final File VIDEOS_FOLDER = new File("videos");
    
    protected BoeingMenuBar _menuBar;
    
    public AboutAuroraViewerDialog(ConfigObject config, BoeingMenuBar menuBar) {
        super(config);
        _menuBar = menuBar;
        setTitle("About Aurora-Viewer");
    }

    @Override
    protected String getDisplayString(ConfigObject config) {
        StringBuilder sb = new StringBuilder();
        // firstNonNull returns the fallback literal when the config has no "Version" value, so the
        // first line is never "null".
        sb.append((String) MoreObjects.firstNonNull(config.getStringParam("Version"), "Aurora"));
        sb.append("<BR>");
        appendLimitationInformation(sb);
        sb.append("<BR>");
        // The link's href is '#', which the listener in buildMessagePane treats as "open the
        // videos folder" rather than a web address.
        if (VIDEOS_FOLDER.exists()) {
            sb.append("Introductory videos can be found in the 'videos' folder. <a href='#'>Click to open</a>.");
            sb.append("<BR><BR>");
        }
        sb.append("For information about the full Aurora, see <a href='https://www.product-site.example/'>product-site.example</a>");
        sb.append("<BR><BR>");
        sb.append("Please send feedback to: feedback@support.example");
        return sb.toString();
    }

    @Override
    protected JTextPane buildMessagePane(ConfigObject config) {
        JTextPane messagePane = super.buildMessagePane(config);
        
        // "#" opens the local videos folder; any other link is opened in the browser
        EventListenerUtils.addHyperlinkActivatedListener(messagePane, url -> {
            try {
                if ("#".equals(url)) {
                    Desktop.getDesktop().open(VIDEOS_FOLDER);
                } else {
                    Desktop.getDesktop().browse(new URI(url));
                }
            } catch (Exception exc) {
                // Any failure, such as no desktop support, a deleted folder or bad URI syntax, is
                // only printed, and the dialog stays open.
                exc.printStackTrace();
            }
        });
        
        return messagePane;
    }

    /**
     * The size and activity limits appear only when the limiter returns non-null, while max uses
     * and expiration are always listed. The activity count uses the default locale's integer
     * format, so 10000 prints as "10,000" under a US locale.
     */
    protected void appendLimitationInformation(StringBuilder sb) {
        sb.append("<BR>");
        sb.append("Limitations of this version include:");
        
        Integer maxSizeMB = AuroraViewerLimiter.getMaxSizeMB();
        if (maxSizeMB != null) {
            sb.append("<BR>");
            appendIndentation(sb);
            sb.append("Maximum file size: ");
            sb.append(maxSizeMB);
            sb.append(" MB");
        }
        
        Integer maxActivities = AuroraViewerLimiter.getMaxActivities();
        if (maxActivities != null) {
            sb.append("<BR>");
            appendIndentation(sb);
            sb.append("Maximum number of activities: ");
            String maxActivitiesStr = NumberFormat.getIntegerInstance().format(maxActivities);
            sb.append(maxActivitiesStr);
        }
        
        sb.append("<BR>");
        appendIndentation(sb);
        sb.append("Maximum number of uses: ");
        sb.append(AuroraViewerLimiter.getMaxUses());
        
        sb.append("<BR>");
        appendIndentation(sb);
        sb.append("Expiration date: ");
        sb.append(AuroraViewerLimiter.getFormattedExpirationDate());
        
        sb.append("<BR>");
    }

    /**
     * Writes five non-breaking spaces, because HTML would collapse plain spaces into one.
     */
    protected void appendIndentation(StringBuilder sb) {
        for (int i = 0; i < 5; i++) {
            sb.append("&nbsp;");
        }
    }
    
    @Override
    protected JPanel buildButtonPanel() {
        JPanel panel = super.buildButtonPanel();
        
        JButton openXerButton = new JButton(new SimpleAction("Open XER", GuiUtil.OPEN_ICON, this::openXer));
        // Index 0 puts this button ahead of the buttons the base panel already holds.
        panel.add(openXerButton, 0);
        
        return panel;
    }
    
    private void openXer(ActionEvent evt) {
        // The dialog is disposed before the import starts, so it is not left open behind the
        // import flow.
        dispose();
        // PrimaveraXERImportListener is an inner class of the menu bar, so it is created through
        // that instance.
        _menuBar.new PrimaveraXERImportListener().actionPerformed(evt);
    }
}

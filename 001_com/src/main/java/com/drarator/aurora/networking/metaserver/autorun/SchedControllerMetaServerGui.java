/*
 * Meta-server GUI variant that adds the production auto-run control tab to the standard tabs; main
 * starts it as a separate window using the system look and feel.
 */
package com.drarator.aurora.networking.metaserver.autorun;

import com.drarator.aurora.networking.metaserver.gui.MetaServerGui;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class SchedControllerMetaServerGui extends MetaServerGui {

    public static void main(String[] args) {
        try {
            // A failed look-and-feel change is only printed; the window still opens.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        SchedControllerMetaServerGui gui = new SchedControllerMetaServerGui(true);
        gui.setVisible(true);
    }

    public SchedControllerMetaServerGui() {
        super();
    }

    public SchedControllerMetaServerGui(boolean separateFromMs) {
        super(separateFromMs);
    }

    @Override
    protected void addDomainSpecificTabs(JTabbedPane tabs) {
        // The tab shares this GUI's message handler, so it receives the same client and execution
        // messages.
        ExecutionControllerAccessorTab vaaControl = new ExecutionControllerAccessorTab(_messageHandler);

        tabs.addTab("Production Auto-Run Control", vaaControl);
    }
}

/*
 * Meta server window for this domain that adds a "Velocity Interfaces" tab to the base tabs.
 */
package com.drarator.boeing.networking.metaserver;

import com.drarator.aurora.networking.metaserver.gui.MetaServerGui;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class BoeingMetaServerGui extends MetaServerGui {
	
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Run from main, the window is built with separateFromMs set to true, while
		// BoeingMetaServer builds it with false; a failed look-and-feel change only prints a stack
		// trace.
		BoeingMetaServerGui gui = new BoeingMetaServerGui(true);
		gui.setVisible(true);
	}

	public BoeingMetaServerGui() {	
	}
	
	public BoeingMetaServerGui(boolean separateFromMs) {
		super(separateFromMs);
	}
	
	@Override
	protected void addDomainSpecificTabs(JTabbedPane tabs) {
		MetaServerVelocityAccessorTab vaaControl = new MetaServerVelocityAccessorTab(_messageHandler);
		tabs.addTab("Velocity Interfaces", vaaControl);
	}

}

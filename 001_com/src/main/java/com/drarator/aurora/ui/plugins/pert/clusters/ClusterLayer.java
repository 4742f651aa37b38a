/*
 * Transparent, null-layout panel whose children need explicit bounds to appear.
 */
package com.drarator.aurora.ui.plugins.pert.clusters;

import javax.swing.JPanel;

public class ClusterLayer extends JPanel {
	
	private static final long serialVersionUID = 1L;
	
	public ClusterLayer() {
		super(null);
		setOpaque(false);
	}
}

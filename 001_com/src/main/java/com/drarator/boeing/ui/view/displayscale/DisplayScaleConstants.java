/*
 * Icon edge sizes in pixels shared by the scaling classes; 16 is the primary size, and the array
 * lists every size an icon set is looked up for.
 */
package com.drarator.boeing.ui.view.displayscale;

public interface DisplayScaleConstants {
	
	int ICON_EDGE_SIZE_16 = 16;
	
	int ICON_EDGE_SIZE_20 = 20;
	
	int ICON_EDGE_SIZE_24 = 24;
	
	int ICON_EDGE_SIZE_32 = 32;
	
	int PRIMARY_ICON_EDGE_SIZE = ICON_EDGE_SIZE_16;
	
	int[] ALL_ICON_EDGE_SIZES = { ICON_EDGE_SIZE_16, ICON_EDGE_SIZE_20, ICON_EDGE_SIZE_24, ICON_EDGE_SIZE_32 };
}

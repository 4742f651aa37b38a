/*
 * Base for tabs that can be printed or exported. Subclasses supply the component to print and its
 * column header. They also render an image from size hints, with a flag choosing print or export.
 */
package com.drarator.aurora.ui.plugins;

import com.drarator.aurora.ui.printing.PrinterSettingsProvider;

import java.awt.image.BufferedImage;

import javax.swing.JComponent;

public abstract class PrintableAuroraTab extends AuroraTab implements PrinterSettingsProvider {

	private static final long serialVersionUID = 5038055925736436584L;

	public abstract JComponent getPrintableComponent();

	public abstract JComponent getPrintableColumnHeader();

	public abstract BufferedImage getExportableImage(int widthHint, int heightHint, boolean printOrExport);

}

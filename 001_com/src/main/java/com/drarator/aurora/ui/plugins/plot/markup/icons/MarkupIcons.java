/*
 * Loads the markup tool and palette images once, as static constants, when the class is first
 * used.
 */
package com.drarator.aurora.ui.plugins.plot.markup.icons;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class MarkupIcons {

	public static final Icon CURSOR = loadIcon("cursor.png");
	public static final ImageIcon LINE = loadIcon("line.png");
	public static final ImageIcon RECTANGLE = loadIcon("rectangle.png");
	public static final ImageIcon TEXTBOX = loadIcon("textbox.png");
	public static final ImageIcon SMALL_PALETTE = loadIcon("small_palette2.png");
	public static final ImageIcon BRUSH = loadIcon("brush.png");
	public static final ImageIcon BRUSH_MIRROR = loadIcon("brush_mirror.png");
	public static final ImageIcon ANCHOR = loadIcon("anchor6.png");
	public static final ImageIcon SMALL_ANCHOR = loadIcon("small_anchor2.png");
	
	private static ImageIcon loadIcon (String file) { 
		// Class.getResource resolves the name relative to this class's package, so each image file
		// must sit beside the class on the classpath.
		return new ImageIcon(MarkupIcons.class.getResource(file));
	}
}

/*
 * Holds one zoom factor for the legend and applies it to the components registered with it. Legend
 * builders ask for scaled fonts and key sizes when they create components and register those
 * components by role. zoom then stores the new factor and resets, in place, the font or preferred
 * size of the title label and of every registered component. setTitleLabel must be called before
 * zoom.
 */
package com.drarator.aurora.ui.plugins.plot.legend;

import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Manages the current zoom level of the legend, and in a generic way knows to
 * apply the zoom level to all the text/symbols/keys of the legend.
 */
public class PlotLegendZoomManager {

	/**
	 * These are the factors offered in the legend's zoom menu. The menu ticks the entry that is
	 * exactly equal to the current factor, so a factor set from anywhere else ticks none.
	 */
	static final double[] ZOOM_OPTIONS = { 0.5d, 0.6d, 0.7d, 0.8d, 0.9d, 1.0d, 1.1d, 1.2d,
		                                   1.3d, 1.4d, 1.5d, 2.0d, 3.0d, 4.0d, 5.0d };

	/**
	 * Starts at 1.0, so fonts and sizes handed out before any zoom are the base values.
	 */
	private double _scale = 1.0;
	private JLabel _titleLabel;

	// *************** Tracked Components to Zoom on ***********
	private final List<JComponent> _headerComponents = new ArrayList<>();
	/**
	 * Nothing here removes a component, so every component ever tracked keeps receiving font and
	 * size updates.
	 */
	private final List<JComponent> _subheaderComponents = new ArrayList<>();
	private final List<JComponent> _descriptionComponents = new ArrayList<>();
	private final List<JComponent> _keyComponents = new ArrayList<>();
	private final List<JComponent> _constraintKeyComponents = new ArrayList<>();

	public void setTitleLabel(JLabel label) {
		_titleLabel = label;
	}

	public void trackHeaderComponent(JComponent comp) {
		_headerComponents.add(comp);
	}

	public void trackSubheaderComponent(JComponent comp) {
		_subheaderComponents.add(comp);
	}

	public void trackDescriptionComponent(JComponent comp) {
		_descriptionComponents.add(comp);
	}

	public void trackKeyComponent(JComponent comp) {
		_keyComponents.add(comp);
	}

	public void trackConstraintKeyComponent(JComponent comp) {
		_constraintKeyComponents.add(comp);
	}

	public Font getScaledTitleFont() {
		return scaleFont(PlotLegendConstants.TITLE_FONT);
	}

	public Font getScaledHeaderFont() {
		return scaleFont(PlotLegendConstants.HEADER_FONT);
	}

	public Font getScaledSubheaderFont() {
		return scaleFont(PlotLegendConstants.SUBHEADER_FONT);
	}
	
	public Font getScaledDescriptionFont() {
		return scaleFont(PlotLegendConstants.DESC_FONT);
	}
	
	public Dimension getScaledKeySize() {
		return scaleSize(PlotLegendConstants.KEY_SIZE);
	}	

	public Dimension getScaledConstraintKeySize() {
		return scaleSize(PlotLegendConstants.CONSTRAINT_KEY_SIZE);
	}	
	
	/**
	 * Each font is derived from a fixed base constant, not from the component's current font, so
	 * repeated zooms never compound.
	 */
	public void zoom(double scale) {
		_scale = scale;
		
		// Update title label
		_titleLabel.setFont(getScaledTitleFont());
		
		// Update headers
		Font headerFont = getScaledHeaderFont();
		for (JComponent headerComp : _headerComponents)
			headerComp.setFont(headerFont);
		
		// Update subheaders
		Font subheaderFont = getScaledSubheaderFont();
		for (JComponent subheaderComp : _subheaderComponents)
			subheaderComp.setFont(subheaderFont);
		
		// Update descriptions
		Font descriptionFont = getScaledDescriptionFont();
		for (JComponent descComp : _descriptionComponents)
			descComp.setFont(descriptionFont);
		
		// Update key visuals
		Dimension keySize = getScaledKeySize(); 
		// Key components get a new preferred size instead of a font, with one shared Dimension
		// instance per role.
		for (JComponent keyComp : _keyComponents)
			keyComp.setPreferredSize(keySize);
		
		// Update constraint key visuals
		Dimension constraintKeySize = getScaledConstraintKeySize(); 
		for (JComponent keyComp : _constraintKeyComponents)
			keyComp.setPreferredSize(constraintKeySize);
		
	}
	
	public double getCurrentZoomLevel() {
		return _scale;
	}

	private Font scaleFont(Font font) {
		// Multiplies the base point size by the factor as a float; for example, a 12-point font at
		// 1.5 becomes 18 points.
		return font.deriveFont(font.getSize2D() * Double.valueOf(_scale).floatValue());			
	}
	
	private Dimension scaleSize(Dimension size) {
		// Each side is rounded to the nearest pixel; for example, 15 at 1.5 gives 22.5, which
		// rounds to 23.
		int width = (int)Math.round(size.width * _scale);
		int height = (int)Math.round(size.height * _scale);
		return new Dimension(width, height);
	}


}

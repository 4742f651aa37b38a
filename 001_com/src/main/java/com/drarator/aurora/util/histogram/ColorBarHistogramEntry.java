/*
 * A histogram entry that also carries a list of colored bars, each pairing a quantity with a
 * color. Equality covers the base entry and the bars in their current order, so two entries with
 * the same bars in a different order are unequal.
 */
package com.drarator.aurora.util.histogram;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColorBarHistogramEntry extends HistogramEntry {
	private final List<ColorBar> _colorBars = new ArrayList<ColorBar>();
	
	public ColorBarHistogramEntry(double quantity) {
		super(quantity);
	}
		
	public void addColorBar(double quantity, Color color) {
		_colorBars.add(new ColorBar(quantity, color));
	}	
	/**
	 * Returns the field itself, so changes the caller makes to the list alter this entry.
	 */
	public List<ColorBar> getColorBars() {
		return _colorBars;
	}
	
	public void sortBars(Comparator<ColorBar> criteria) {
		Collections.sort(_colorBars, criteria);
	}
	
	public static class ColorBar {
		private final double _quantity;
		private final Color _color;
		
		public ColorBar(double quantity, Color color) {
			_quantity = quantity;
			_color = color;			
		}
		
		public double getQuantity() {
			return _quantity;
		}
		
		public Color getColor() {
			return _color;
		}
		
		@Override
		public boolean equals(Object other) {
			if(other instanceof ColorBar) {
				ColorBar cb = (ColorBar) other;
				// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike
				// ==.
				if(Double.compare(_quantity, cb._quantity) == 0 &&
				   Objects.equal(_color, cb._color)) {
					return true;
				}
				return false;
			}
			return false;
		}
		
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(getClass())
					.add("quantity", _quantity)
					.add("color", _color)
					.toString();
		}
	}
	
	@Override
	public boolean equals(Object other) {
		// The bar lists compare element by element, so red then blue is not equal to blue then
		// red.
		if(super.equals(other) &&
		   other instanceof ColorBarHistogramEntry &&
		   _colorBars.equals(((ColorBarHistogramEntry)other)._colorBars)) {
			return true;
		}
		return false;
	}	
	
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
				.add("quantity", getQuantity())
				.add("colorBars", getColorBars())
				.toString();
	}
}

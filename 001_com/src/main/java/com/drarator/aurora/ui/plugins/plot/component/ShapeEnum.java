/*
 * Holds unit-square vertex lists for triangle and diamond markers. getPolygon scales each
 * coordinate, rounds it to an integer and adds the offset. For example, TRIANGLE at scaling 10
 * with offset (5,5) gives (5,15), (10,5) and (15,15).
 */
package com.drarator.aurora.ui.plugins.plot.component;

import com.google.common.collect.Lists;
import com.drarator.aurora.util.Pair;

import java.awt.Polygon;
import java.util.List;

public enum ShapeEnum
{
	TRIANGLE (Lists.newArrayList(Pair.of(0.0, 1.0), Pair.of(0.5, 0.0), Pair.of(1.0, 1.0))),
	DIAMOND  (Lists.newArrayList(Pair.of(0.0, 0.5), Pair.of(0.5, 0.0), Pair.of(1.0, 0.5), Pair.of(0.5, 1.0)));
	
	private final List<Pair<Double, Double>> coords;
	
	private ShapeEnum(List<Pair<Double, Double>> coords)
	{
		this.coords = coords;
	}

	public Polygon getPolygon(double scaling)
	{
		return getPolygon(scaling, 0, 0);
	}

	public Polygon getPolygon(double scaling, int xOffset, int yOffset)
	{
		int[] xArray = (coords.stream().mapToInt(coord -> (int) Math.round(coord.first * scaling) + xOffset)).toArray();
		int[] yArray = (coords.stream().mapToInt(coord -> (int) Math.round(coord.second * scaling) + yOffset)).toArray();
		return new Polygon(xArray, yArray, coords.size());
	}
}

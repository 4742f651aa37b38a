/*
 * Holds one precise scale as a single temporal x-axis scale; two instances are equal when their
 * xscale values are equal, both null included.
 */
package com.drarator.aurora.ui.plugins.plot.zooming;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.plugins.plot.logic.TemporalScale;

public class TemporalPreciseScale implements PlotPreciseScale
{
	public TemporalScale xscale;
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof TemporalPreciseScale){
			TemporalPreciseScale t = (TemporalPreciseScale)o;
			return Objects.equal(xscale, t.xscale);
		}
		return false;
	}
}

/*
 * Holds the Gantt-specific summary settings on top of the section configuration: whether full and
 * conditional summaries are shown, the conditional summary configs, the cascade mode, the
 * summarized display mode and whether summaries are split into blocks. Instances are copied
 * through the copy constructor, compared field by field in equals, and persisted through
 * writeExternal and readExternal, which must read fields in the order they were written. After
 * loading, finalizeLoad passes the filtration context down to every conditional summary config.
 */
package com.drarator.aurora.ui.plugins.gantt.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionConfiguration;
import com.drarator.aurora.ui.view.query.FiltrationContext;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

public class GanttConfiguration extends PlotSectionConfiguration
{
	private static final long serialVersionUID = -8934890340893453783L;

	/**
	 * Modes for cascading summaries; OFF is the default, and readExternal maps a stored boolean
	 * onto either OFF or EACH_BLOCK_NEAREST_ELEMENT.
	 */
	public static enum CascadeSummaries
	{
		/**
		 * The cascading behavior is disabled.
		 */
		OFF,
		
		EACH_BLOCK_NEAREST_ELEMENT,
		
		ALL_BLOCKS_IN_ONE_STRIPE
	}
	
	public boolean isShowFullSummary() {
		return _showFullSummary;
	}

	public void setShowFullSummary(boolean showFullSummary) {
		this._showFullSummary = showFullSummary;
	}
	
	
	public boolean isShowConditionalSummaries() {
		return _showConditionalSummaries;
	}

	public void setShowConditionalSummaries(boolean showConditionalSummaries) {
		this._showConditionalSummaries = showConditionalSummaries;
	}

	public List<GanttConditionalSummaryConfig> getConditionalSummaries() {
		return _conditionalSummaries;
	}

	public void setConditionalSummaries(
			List<GanttConditionalSummaryConfig> conditionalSummaries) {
		this._conditionalSummaries = conditionalSummaries;
	}
	

	public CascadeSummaries getCascadeSummaries() {
		return _cascadeSummaries;
	}

	public void setCascadeSummaries(CascadeSummaries cascadeSummaries) {
		this._cascadeSummaries = cascadeSummaries;
	}

	public SummarizedJobDisplayMode getSummarizedDisplayMode() {
		return _summarizedDisplayMode;
	}

	public void setSummarizedDisplayMode(
			SummarizedJobDisplayMode summarizedDisplayMode) {
		this._summarizedDisplayMode = summarizedDisplayMode;
	}

	public boolean isDivideSummariesIntoBlocks() {
		return _divideSummariesIntoBlocks;
	}

	public void setDivideSummariesIntoBlocks(boolean divideSummariesIntoBlocks) {
		this._divideSummariesIntoBlocks = divideSummariesIntoBlocks;
	}

	private boolean _showFullSummary = false;
	
	private boolean _showConditionalSummaries= false;
	/**
	 * Left null until set or loaded; finalizeLoad treats null as no conditional summaries.
	 */
	private List<GanttConditionalSummaryConfig> _conditionalSummaries;
	private CascadeSummaries _cascadeSummaries = CascadeSummaries.OFF;

	private SummarizedJobDisplayMode _summarizedDisplayMode;
	
	/**
	 * Defaults to true, and keeps that value when readExternal finds no trailing boolean for it.
	 */
	private boolean _divideSummariesIntoBlocks = true;
	
	public GanttConfiguration()
	{		
	}
	
	/**
	 * Copy constructor.
	 * @param model
	 */
	public GanttConfiguration(GanttConfiguration model)
	{
		super(model);
		this._showFullSummary = model._showFullSummary;
		this._showConditionalSummaries = model._showConditionalSummaries;
		this._conditionalSummaries = model._conditionalSummaries;
		this._cascadeSummaries = model._cascadeSummaries;
		this._summarizedDisplayMode = model._summarizedDisplayMode;
		this._divideSummariesIntoBlocks = model._divideSummariesIntoBlocks;
	}	

	@Override
	public boolean equals(Object o)
	{
		// The superclass check runs first, so section-level differences already make the result
		// false before any Gantt field is compared.
		if(!super.equals(o) || !(o instanceof GanttConfiguration)) return false;
		GanttConfiguration g = (GanttConfiguration) o;
		
		// Guava's Objects.equal treats two nulls as equal, so a null list or display mode on both
		// sides still counts as a match.
		if(
				Objects.equal(this._showFullSummary,g._showFullSummary) && 
				Objects.equal(this._showConditionalSummaries, g._showConditionalSummaries) &&
				Objects.equal(this._conditionalSummaries, g._conditionalSummaries) &&
				Objects.equal(this._cascadeSummaries,g._cascadeSummaries) &&
				Objects.equal(this._summarizedDisplayMode,g._summarizedDisplayMode) &&
				Objects.equal(this._divideSummariesIntoBlocks,g._divideSummariesIntoBlocks)
		) return true;		
		return false;
	}
	
	@Override
	public void readExternal(ObjectInput oi) throws IOException,
			ClassNotFoundException 
	{
		super.readExternal(oi);
		this._showFullSummary = oi.readBoolean();
		this._showConditionalSummaries = oi.readBoolean();
		// If a third boolean can be read, the three values shift: the second boolean becomes
		// showFullSummary and the third becomes showConditionalSummaries; any exception here is
		// ignored and the first two reads stand.
		try
		{
			boolean temp = oi.readBoolean();
			this._showFullSummary = this._showConditionalSummaries;
			this._showConditionalSummaries = temp;
		}catch(Exception e)
		{}
		this._conditionalSummaries = (List<GanttConditionalSummaryConfig>)oi.readObject();
		// Null marks the cascade mode as not yet read, which the check after the display mode
		// relies on.
		_cascadeSummaries = null;
		try
		{
			boolean cascadeSummaries = oi.readBoolean();
			// A stored true becomes EACH_BLOCK_NEAREST_ELEMENT and false becomes OFF; if this read
			// throws, the mode stays null.
			_cascadeSummaries = cascadeSummaries ? CascadeSummaries.EACH_BLOCK_NEAREST_ELEMENT : CascadeSummaries.OFF;
		}
		catch(Exception e) {}
		
		this._summarizedDisplayMode = (SummarizedJobDisplayMode)oi.readObject();
		// Only when no boolean form was found is the cascade mode read as an enum object, after
		// the display mode, matching the order writeExternal uses.
		if(_cascadeSummaries == null) this._cascadeSummaries = (CascadeSummaries)oi.readObject();
		try
		{
			this._divideSummariesIntoBlocks = oi.readBoolean();
		}
		catch(Exception e) {}		
	}

	/**
	 * Writes fields in the order readExternal expects: two booleans, the summary list, the display
	 * mode, the cascade enum as an object, then the block flag.
	 */
	@Override
	public void writeExternal(ObjectOutput oo) throws IOException {
		super.writeExternal(oo);
		oo.writeBoolean(this._showFullSummary);
		oo.writeBoolean(this._showConditionalSummaries);
		oo.writeObject(this._conditionalSummaries);
		oo.writeObject(this._summarizedDisplayMode);
		oo.writeObject(this._cascadeSummaries);
		oo.writeBoolean(this._divideSummariesIntoBlocks);
	}

	@Override
	public void finalizeLoad(FiltrationContext context)
	{
		super.finalizeLoad(context);
		// A null list means nothing to finalize, while an empty list simply skips the loop.
		if(_conditionalSummaries == null) return;
		for(GanttConditionalSummaryConfig condConfig : _conditionalSummaries)
		{
			condConfig.finalizeLoad(context);
		}
	}

}

/*
 * Base for row helpers that place summary rows above source rows. Subclasses supply getSummaryIds.
 * For each source id, initRowTranslationForIdentifier maps the id to those summary ids, creates
 * one summary element per distinct summary id, adds the source element to it and, by default, also
 * maps the id to itself. Every summary element receives the summarizers set up in the constructor.
 * A flag, cleared by reset, reports whether any summary row exists.
 */
package com.drarator.aurora.ui.plugins.tabulareditor.rows;

import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.RowInterpretationHelper;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

public abstract class SummaryRowManipulationHelper extends RowManipulationHelper
{
    /**
     * When true, the source row is listed after its summary rows; when false, only the summary
     * rows represent the source id.
     */
    protected boolean _includeRawElement = true;
    /**
     * Set when a summary element is created and cleared by reset, so it reflects only the current
     * row update.
     */
    protected boolean _hasSummaryRows = false;
    List<RowInterpretationHelper.PropertySummarizer<?>> _summarizers = new ArrayList<RowInterpretationHelper.PropertySummarizer<?>>();
    
    public SummaryRowManipulationHelper(SchedulingGuiDataModel dataModel)
    {
        super(dataModel);
        // Runs after the field initializers, so the summarizer list already exists. An override in
        // a subclass runs before that subclass's own fields are assigned.
        initSummarizers();
    }
    
    protected void initSummarizers()
    {
        _summarizers.add(new RowInterpretationHelper.ComparablePropertySummarizer("start date"));
        _summarizers.add(new RowInterpretationHelper.ComparablePropertySummarizer("end date",true));
    }

    /**
     * Clear the internal data structures for each element, since the next row
     * update operation is starting i.e. we don't want to keep the state
     * between different elements.
     */
    @Override
    public void reset()
    {
        super.reset();
        this._hasSummaryRows = false;
    }

    @Override
    public boolean isHierarchyOrganization()
    {
        return _hasSummaryRows;
    }

    @Override
    public <T> List<T> getHierarchyKey(GuiModelElementWrapper el)
    {
        // Uses the last summary id, which for layer-based subclasses is the deepest one; returns
        // null when the element has no summary rows.
        List<RowInterpretationHelper.SummaryRowIdentifier> summaryId = getSummaryIds(el.getId());
        if(summaryId==null || summaryId.isEmpty())
        {
            return null;
        }
        RowInterpretationHelper.SummaryRowIdentifier leafSummary = summaryId.get(summaryId.size()-1);
        return leafSummary.getHierarchyKey();
    }
    
    @Override
    public void initRowTranslationForIdentifier(Identifier id) 
    {
        GuiModelElementWrapper el = _dataModel.getElement(id);
        // A null list leaves the id untranslated, so getIdentifierPerRow returns the id alone.
        List<RowInterpretationHelper.SummaryRowIdentifier> summaryIds = this.getSummaryIds(id);
        if(summaryIds != null)
        {
            for(RowInterpretationHelper.SummaryRowIdentifier summaryId : summaryIds)
            {
                this._idRowTranslation.put(id, summaryId);
                
                // Looking up first lets source ids with equal summary ids share one element, and
                // each of them adds itself to it. This sharing is why the base class rebuilds
                // every translation when one source id is removed.
                RowInterpretationHelper.ManipulatedRowElement manipulatedElement = _fakeRowLookupMap.get(summaryId);
                if(manipulatedElement == null)
                {
                    manipulatedElement = new RowInterpretationHelper.SummaryRowElement(summaryId, _summarizers);
                    _fakeRowLookupMap.put(summaryId,manipulatedElement);
                    _hasSummaryRows = true;
                }
                // A source id whose element is missing still gets its translation but adds nothing
                // to the summary.
                if(manipulatedElement instanceof RowInterpretationHelper.SummaryRowElement && el != null)
                {
                    ((RowInterpretationHelper.SummaryRowElement)manipulatedElement).addElementToSummary(el);
                }
            }
            if(_includeRawElement)
            {
                _idRowTranslation.put(id, id);
            }
        } 
    }
    
    
    
    /**
     * Returns null by default, so without an override this helper creates no summary rows and
     * changes no rows.
     */
    public List<RowInterpretationHelper.SummaryRowIdentifier> getSummaryIds(Identifier inId)
    {
        return null;
    }
}

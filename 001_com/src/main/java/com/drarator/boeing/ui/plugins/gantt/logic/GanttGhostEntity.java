/*
 * Plot entity with no backing model element, since null is passed to the parent constructor, whose
 * start and end dates come from a GhostCompatibleEntityData instead. It builds one ghost element
 * per section, keeps a lazily created map of extra named values that callers attach after
 * construction, and names itself with an identifier drawn from a counter shared by all ghosts.
 */
package com.drarator.boeing.ui.plugins.gantt.logic;

import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotEntity;
import com.drarator.aurora.ui.plugins.gantt.logic.GanttPlotLogic;
import com.drarator.aurora.ui.plugins.sectioned.config.PlotSectionDescriptor;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.ui.plugins.gantt.component.GanttGhostElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Encapsules a GanttGhostElement.
 */
public class GanttGhostEntity extends GanttPlotEntity {
    /**
     * Set once per instance from the shared counter, so two ghosts never share a unique name while
     * the counter does not wrap.
     */
    private final GhostIdentifier _ghostId;
    private GhostCompatibleEntityData _data;
    /**
     * Stays null until the first setSupplementalProperty call, so entities that never receive
     * extra values hold no map.
     */
    private Map<String, Object> _supplementalProperties;

    public GanttGhostEntity(GhostCompatibleEntityData data, GanttPlotLogic plotLogic) {
        super(null, plotLogic);
        this._data = data;
        _ghostId = new GhostIdentifier();
    }

    public void setSupplementalProperty(String propName, Object val) {
        if (_supplementalProperties == null) {
            _supplementalProperties = new HashMap<>();
        }
        _supplementalProperties.put(propName, val);
    }

    /**
     * Returns null both when nothing was ever set and when the key is absent or was stored with a
     * null value.
     */
    public Object getSupplementalProperty(String propName) {
        if (_supplementalProperties == null) {
            return null;
        }
        return _supplementalProperties.get(propName);
    }

    @Override
    public Identifier getUniqueName() {
        return _ghostId;
    }

    @Override
    public void createAndAddElements() {
        // With no data no elements are added; otherwise the stripe index is the section's position
        // in getSections, so sections A, B, C give stripes 0, 1, 2.
        if (_data != null) {
            List<? extends PlotSectionDescriptor> sections = getSections();
            for (int stripeIndex = 0; stripeIndex < sections.size(); stripeIndex++) {
                PlotSectionDescriptor section = sections.get(stripeIndex);
                GanttGhostElement ghostElement = new GanttGhostElement(this, section, stripeIndex);
                addElement(ghostElement);
            }
        }
    }

    /**
     * Requires non-null data; both date accessors read straight from the data given at
     * construction.
     */
    public ShaiCalendar getStartDate() {
        return _data.getStartDate();
    }

    public ShaiCalendar getEndDate() {
        return _data.getEndDate();
    }

    public static class GhostIdentifier extends Identifier {
        /**
         * Static, so the count spans every ghost created in the running program and is never
         * reset: the first ghost gets 0, the next 1, and so on.
         */
        private static int _idCounter = 0;

        public GhostIdentifier() {
            super(_idCounter++);
        }
    }
}

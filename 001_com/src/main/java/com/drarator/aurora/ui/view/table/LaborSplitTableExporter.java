/*
 * Exports a table row as several rows, one per unit of labor, when the row's element has labor
 * requirements. exportToRows reads the first resource combination of the element's labor property,
 * and saveSplitInfo breaks each requirement into unit shares held in _divvyReqs. exportSplitRow
 * then exports the same table row once per share, setting _currReq before each pass. While
 * _isSplitActive is set, the overridden getValueAt rewrites the duration and labor columns from
 * _currReq. These fields are shared per-export state, so rows must be exported one at a time.
 */
package com.drarator.aurora.ui.view.table;

import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ResourceRequirementPropertyHandler;
import com.drarator.aurora.ui.view.TimeConverter;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * For exporting rows in a labor split view.
 */
public class LaborSplitTableExporter extends TableExporter {
    protected TabularEditor _client;
    /**
     * Reads the property named Labor through the client's primary table model.
     */
    protected ResourceRequirementPropertyHandler _laborHandler;

    // State used over the course of an export
    protected boolean _isSplitActive = false;
    /**
     * One entry per unit share of labor, rebuilt for each row that is split.
     */
    protected List<ReqInfo> _divvyReqs;
    /**
     * Entry being exported in the current pass; read by getValueAt.
     */
    protected ReqInfo _currReq;
    protected double _totalRequired;

    /**
     * Resource, quantity share and optional partial duration in days for one exported row.
     */
    protected class ReqInfo {
        Identifier _id;
        Double _quantity;
        Double _duration;

        public ReqInfo(Identifier id, Double quantity, Double duration) {
            _id = id;
            _quantity = quantity;
            _duration = duration;
        }

        protected Identifier getFirst() {
            return _id;
        }

        protected Double getSecond() {
            return _quantity;
        }
    }

    public LaborSplitTableExporter(TabularEditor client) {
        _client = client;

        _laborHandler = new ResourceRequirementPropertyHandler(_client.getPrimaryTableModel(), "Labor");
    }

    @Override
    protected List<List<String>> exportToRows(int row, JTable tableModel) {
        // Reset first, so a row that falls back to the plain export is not rewritten with the
        // previous row's split.
        _isSplitActive = false;

        // Get the resource elements required on the row
        GuiModelElementWrapper element = _client.getElementAt(row);
        if (element == null) {
            // A missing element, labor value or first combination falls back to the unchanged
            // superclass export.
            return super.exportToRows(row, tableModel);
        }
        List<ResourceCombination> reqs = _laborHandler.getValue(element);
        if (reqs == null || reqs.size() <= 0) {
            return super.exportToRows(row, tableModel);
        }
        ResourceCombination primaryReqs = reqs.get(0);
        if (primaryReqs == null) {
            return super.exportToRows(row, tableModel);
        }

        // unravel the parent into child resources that we can then export
        saveSplitInfo(primaryReqs);
        // No shares, for example when every quantity is zero, also falls back.
        if (_divvyReqs.isEmpty()) {
            return super.exportToRows(row, tableModel);
        }
        _isSplitActive = true;
        List<List<String>> newRows = exportSplitRow(row, tableModel);
        return newRows;
    }

    protected List<List<String>> exportSplitRow(int row, JTable tableModel) {
        List<List<String>> newRows = new ArrayList<List<String>>();

        for (ReqInfo currReq : _divvyReqs) {
            _currReq = currReq;
            // Exports the same table row each time; only _currReq differs between passes.
            List<String> newRow = exportRow(row, tableModel);
            newRows.add(newRow);
        }

        return newRows;
    }

    protected void saveSplitInfo(ResourceCombination primaryLaborReqs) {
        SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
        _totalRequired = 0;

        // disaggregate the required laborers
        _divvyReqs = new ArrayList<LaborSplitTableExporter.ReqInfo>(primaryLaborReqs.getNumRequirements());

        if (!primaryLaborReqs.hasRequirements()) {
            return;
        }

        for (Identifier roeId : primaryLaborReqs.getRequirements()) {
            ResourceOptionElementWrapper roe = dataModel.getResourceOptionElement(roeId);
            Double quantity = roe.getQuantity();
            // A missing quantity counts as zero and adds no rows.
            if (quantity == null) {
                quantity = 0.0;
            }
            _totalRequired += quantity;

            Identifier requiredRsrc = roe.getResourceOrSet();

            // Partial duration
            Integer offsetStart = (Integer) roe.getPropertyValue("partialDurationStart");
            Integer offsetEnd = (Integer) roe.getPropertyValue("partialDurationEnd");
            Double partialDuration = null;
            if (offsetStart != null && offsetEnd != null) {
                // Offsets are in seconds, and dividing by 86400 gives days, so offsets 0 and 43200
                // give 0.5.
                partialDuration = (offsetEnd - offsetStart) / 86400.0;
            }

            // Disaggregate to 1x
            double remainder = quantity;
            // Each whole unit becomes a share of 1, and the last takes what is left: 2.5 loops for
            // ii 0, 1, 2 and gives 1, 1, 0.5; 3 gives 1, 1, 1; 0.4 gives 0.4.
            for (int ii = 0; ii < quantity; ii++) {
                boolean isLast = ii + 1 >= quantity;
                double currQuant = isLast ? remainder : 1;
                remainder -= currQuant;
                _divvyReqs.add(new ReqInfo(requiredRsrc, currQuant, partialDuration));
            }
        }
    }

    @Override
    protected Object getValueAt(JTable tableModel, int row, int col) {
        // Outside a split, values come straight from the superclass.
        if (!_isSplitActive) {
            return super.getValueAt(tableModel, row, col);
        }

        String columnName = tableModel.getColumnName(col);
        // Names are matched by substring, so any column whose name contains duration or labor is
        // rewritten.
        if (columnName.contains("duration")) {
            // time

            /*
             * Assumes that a worker's day equals the model day: for whatever time workers are required in the
             * model, the worker is taken to work that whole span. This may not hold if the model's time span is
             * defined differently than a typical working day.
             */

            String realDurationStr = (String) super.getValueAt(tableModel, row, col);
            Double realDuration = TimeConverter.convertStringToDouble(realDurationStr);
            // A null conversion result is exported as null.
            if (realDuration == null) {
                return null;
            }

            double durToWrite = realDuration;
            // A fractional share scales the duration, so a share of 0.5 on a duration of 8 writes
            // 4.
            if (_currReq.getSecond() < 1) {
                durToWrite *= _currReq.getSecond();
            }

            // A partial duration, when present, replaces the value computed above and is converted
            // from days to hours, so 0.5 days writes 12.
            if (_currReq._duration != null) {
                durToWrite = _currReq._duration * 24; // days to hours
            }

            // Whole numbers are returned as int so they export without a decimal part: 4.0 becomes
            // 4.
            if (durToWrite - (int) durToWrite == 0) {
                return (int) durToWrite;
            }
            return durToWrite;

        } else if (columnName.contains("labor")) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            Identifier req = _currReq.getFirst();
            // The labor column shows the name property of the required resource or resource set.
            GuiModelElementWrapper el = dataModel.getElement(req);
            return el.getPropertyValue("name");

        } else {
            return super.getValueAt(tableModel, row, col);
        }
    }
}

package com.drarator.boeing.interfaces.cmad.backload;

import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.boeing.model.elements.CmadDeletionInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CmadBackloadDeletionManager
{

    public CmadBackloadDeletionManager(SchedulingDomainModel dataModel)
    {
        super();
        _dataModel = dataModel;
    }

    protected SchedulingDomainModel _dataModel;

    public void sendDeletionsToCmad(Integer lineNumber, List<String> ipProperties, List<String> soiProperties)
    {
        System.out.println("Sending deletions to CMAD");
        // Rebuilt on every call so that the current selections are used.
        initBackloadHash();

        CmadDeletionInfo deletionInfo = (CmadDeletionInfo)_dataModel.getGlobal("CMAD deletion info");
        // Nothing is sent without stored deletion info or a line number.
        if (deletionInfo == null || lineNumber == null)
        {
            return;
        }

        CmadBackloadManager._mgr.initBackloadResult("All Jobs", 0, "Deletions", false, lineNumber);
        if (ipProperties.contains("Predecessors") || ipProperties.contains("Successors"))
        {
            _constraintDeleter.performDeletion(Integer.valueOf(0), deletionInfo.getConstraintDeletionInfo());
        }
        if (lineNumber != null && lineNumber != 0)
        {
            if (soiProperties.contains("Predecessors") || soiProperties.contains("Successors"))
            {
                _constraintDeleter.performDeletion(lineNumber, deletionInfo.getConstraintDeletionInfo());
            }
        }
        // In legacy mode, resource-requirement deletions are skipped unless the deleter reports
        // legacy compatibility; the constraint deletions above have already run.
        if (!(_rsrcReqDeleter.isLegacyCompatible()) && CmadBackloadManager._mgr.isLegacy())
        {
            return;
        }
        _rsrcReqDeleter.setBackloadProps(ipProperties);
        if (ipProperties.contains("Labor Required") || ipProperties.contains("Zones Required")
                || ipProperties.contains("Equipment Required"))
        {
            _rsrcReqDeleter.performDeletion(Integer.valueOf(0), deletionInfo.getRsrcReqDeletionInfo());
        }
        if (lineNumber != null && lineNumber != 0)
        {
            if (soiProperties.contains("Labor Required") || soiProperties.contains("Zones Required")
                    || soiProperties.contains("Equipment Required"))
            {
                _rsrcReqDeleter.performDeletion(lineNumber, deletionInfo.getRsrcReqDeletionInfo());
            }
        }
    }

    protected CmadConstraintDeletionBackload _constraintDeleter = new CmadConstraintDeletionBackload(this);
    protected CmadRsrcReqDeletionBackload _rsrcReqDeleter = new CmadRsrcReqDeletionBackload(this);

    protected Map<Integer, Boolean> _backloadHash;

    protected void initBackloadHash()
    {
        // Only activities with a CMAD ID of 0 or more enter the map. A stored null counts as not
        // selected in isSelectedForBackload.
        _backloadHash = new HashMap<>();
        List<ModelElement> activities = _dataModel.getElementsOfType("activity");
        for (ModelElement act : activities)
        {
            Integer cmadId = (Integer)act.getPropertyValue("CMAD ID");
            if (cmadId != null && cmadId >= 0)
            {
                Boolean backload = (Boolean)act.getPropertyValue("selected for backload");
                _backloadHash.put(cmadId, backload);
            }
        }
    }

    /**
     * Before the map is built, every ID counts as selected. Afterwards, an ID missing from the map
     * or mapped to null counts as not selected.
     */
    protected boolean isSelectedForBackload(Integer id)
    {
        if (_backloadHash == null)
        {
            return true;
        }
        Boolean selected = _backloadHash.get(id);
        if (selected == null)
        {
            return false;
        }
        return selected.booleanValue();
    }
}

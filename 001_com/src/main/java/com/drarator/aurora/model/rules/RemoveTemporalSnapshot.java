/*
 * Deletes a temporal snapshot named in a GUI request. It drops the snapshot from the global list
 * of snapshot names and sends out the updated list. It then walks every model element and rewrites
 * the snapshot map of each activity and resource. Any entry whose key is the removed id, or is not
 * a known snapshot id, is dropped, and each rewrite is announced as a set-value change with both
 * the new and old maps.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceSnapshot;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class RemoveTemporalSnapshot extends SchedulingMessageRule {
    
    private static final boolean REMOVE_ORPHANED_SNAPSHOTS = true;

    public RemoveTemporalSnapshot() {
        super("GuiRemoveTemporalSnapshot");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        String snapshotId = (String) msg.getField("snapshot id");
        List<SnapshotName> snapshots = (List<SnapshotName>) srah.getGlobal("snapshotNames");
        // The id set is filled before the matching name is removed, so it includes the removed id;
        // the removed id is instead excluded by the key comparison in removeSnapshot.
        Set<String> allSnapshotIds = Sets.newHashSet();
        for (Iterator<SnapshotName> iterator = snapshots.iterator(); iterator.hasNext();) {
            SnapshotName next = iterator.next();
            allSnapshotIds.add(next.getUniqueId());
            if (next.getUniqueId().equals(snapshotId)) {
                // Removal goes through the iterator, so the list can be changed while it is being
                // walked.
                iterator.remove();
            }
        }
        
        AuroraMessage updateMessage = new AuroraMessage("UpdateSnapshotList");
        updateMessage.setField("snapshot names", snapshots);
        srah.sendAuroraMessage(updateMessage);
        
        // Only activities and resources keep snapshot maps; other element types are passed over.
        for(Identifier id : srah.getAllIdentifiers()) {
            ModelElement el = srah.getElement(id);
            if (el instanceof Activity) {
                removeSnapshot(srah, (Activity) el, snapshotId, allSnapshotIds);
            } else if (el instanceof Resource) {
                removeSnapshot(srah, (Resource) el, snapshotId, allSnapshotIds);
            }
        }
    }
    
    /**
     * Builds a fresh map instead of editing the old one, so the old map can still be sent as the
     * previous value. For example, with known ids {s1, s2} and removed id s1, entries {s1, s2, s3}
     * become {s2}: s1 matches the removed id and s3 is not a known id.
     */
    protected void removeSnapshot(SchedulingRuleActionHandler srah, Activity task, String snapshotId, Set<String> allSnapshotIds) throws DomainException {
        Map<String, Snapshot> oldStates = task.getSnapshots();
        if (null == oldStates) {
            return;
        }
        Map<String, Snapshot> newStates = Maps.newHashMap();
        for (Entry<String, Snapshot> entry : oldStates.entrySet()) {
            // Objects.equal makes a null key or a null requested id compare without throwing.
            boolean keepSnapshot = !Objects.equal(entry.getKey(), snapshotId);
            if (keepSnapshot) {
                keepSnapshot &= allSnapshotIds.contains(entry.getKey());
            }
            if (keepSnapshot) {
                newStates.put(entry.getKey(), entry.getValue());
            }
        }
        task.setProperty("snapshots", newStates);
        
        srah.sendDomainSetValue(task.getId(), new AttributeValue("snapshots", newStates), oldStates);
    }

    protected void removeSnapshot(SchedulingRuleActionHandler srah, Resource resource, String snapshotId, Set<String> allSnapshotIds) throws DomainException {
        // Resources store their snapshots as a generic property, so the map is read by name and
        // cast.
        Map<String, ResourceSnapshot> oldStates = (Map<String, ResourceSnapshot>) resource.getPropertyValue("snapshots");
        if (null == oldStates) {
            return;
        }
        Map<String, ResourceSnapshot> newStates = Maps.newHashMap();
        for (Entry<String, ResourceSnapshot> entry : oldStates.entrySet()) {
            boolean keepSnapshot = !Objects.equal(entry.getKey(), snapshotId);
            // This applies the same two tests as the activity version, without the intermediate
            // check.
            keepSnapshot &= allSnapshotIds.contains(entry.getKey());
            if (keepSnapshot) {
                newStates.put(entry.getKey(), entry.getValue());
            }
        }
        resource.setProperty("snapshots", newStates);
        
        srah.sendDomainSetValue(resource.getId(), new AttributeValue("snapshots", newStates), oldStates);
    }
}

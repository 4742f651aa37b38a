/*
 * Reads a saved snapshot from the file named in the message, appends its name to the shared
 * "snapshotNames" global list and sends the updated list out, then attaches the saved per-element
 * snapshot to each activity instance in the model. readFromFile deserializes a snapshot name
 * followed by an identifier-to-snapshot map. fire stops quietly if reading fails. addSnapshot
 * replaces an activity's "snapshots" map with a copy that also holds the new entry, keyed by the
 * snapshot name's unique id.
 */
package com.drarator.aurora.model.rules;

import com.google.common.collect.Maps;
import com.google.common.io.Closer;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportSnapshot extends SchedulingMessageRule {

    private static final Logger LOGGER = LoggerFactory.getLogger(ImportSnapshot.class);

    public ImportSnapshot() {
        super("GuiImportSnapshot");
    }

    @SuppressWarnings("unchecked")
	@Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg ) throws DomainException {
        File file = (File)msg.getField("file");
        Pair<SnapshotName, Map<Identifier,Snapshot>> pair = readFromFile(file);
        // readFromFile has already logged any read or cast failure and returned null, so the list
        // and the activities are left untouched.
        if (pair == null){
            return;
        }
        SnapshotName snapshotName = pair.getFirst();
        Map<Identifier, Snapshot> map = pair.getSecond();
        
        // first tell the gui that the snapshot is already present
        List<SnapshotName> snapshots = (List<SnapshotName>)srah.getGlobal("snapshotNames");
        // The global list is created on the first import and stored, so later imports append to
        // this same list object.
        if (snapshots == null) {
        	snapshots = new ArrayList<SnapshotName>();
        	srah.setGlobal("snapshotNames", snapshots);
        }
        // Names are not checked for duplicates, so importing the same file twice lists the name
        // twice.
        snapshots.add(snapshotName);
        AuroraMessage replyMessage = new AuroraMessage("UpdateSnapshotList");
        replyMessage.setField("snapshot names", snapshots);
        srah.sendAuroraMessage(replyMessage);
        
        for(Identifier id : srah.getAllIdentifiers()){
            ModelElement el = srah.getElement(id);
            // Only activities whose Inheritable getIsInstance is true receive a snapshot; other
            // element types and non-instance activities are skipped.
            if (el.getElementType().equals("activity") && el instanceof Inheritable && ((Inheritable)el).getIsInstance()) {
                Snapshot shot = map.get(id);
                // A missing entry is logged and skipped rather than failing the import, so the
                // remaining activities still get their snapshots.
                if (shot == null){
                    LOGGER.warn("Could not find saved snapshot for activity: " + ((Activity)el).getName());
                }
                else {
                    addSnapshot(srah, (Activity)el, shot, snapshotName);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
	private Pair<SnapshotName, Map<Identifier,Snapshot>> readFromFile(File file) {
        Closer closer = Closer.create();
        try {
            // Registering the stream with the Closer lets the finally block close it even when a
            // readObject call throws.
            ObjectInputStream in = closer.register(new ObjectInputStream(new FileInputStream(file)));
            // The reads must follow the order the file holds: the snapshot name first, then the
            // map.
            SnapshotName snapshotName = (SnapshotName)in.readObject();
            Map<Identifier, Snapshot> map = (Map<Identifier,Snapshot>)AuroraUtil.cast(in.readObject());
            return Pair.of(snapshotName, map);
        }
        catch (Exception e) {
            LOGGER.error("Unexpected exception", e);
        }
        finally {
            try {
                closer.close();
            }
            catch (IOException e) {
                LOGGER.warn("Closing input stream", e);
            }
        }
        return null;
    }

    private void addSnapshot(SchedulingRuleActionHandler srah, Activity task, Snapshot shot, SnapshotName snapshotName) {
        Map<String,Snapshot> oldStates = task.getSnapshots();
        // A new map is filled instead of changing the old one, so oldStates can still be sent as
        // the previous value in the change notice below.
        Map<String,Snapshot> newStates = Maps.newHashMap();
        if (oldStates != null) {
            newStates.putAll(oldStates);
        }
        // An existing entry with the same unique id is overwritten.
        newStates.put(snapshotName.getUniqueId(), shot);
        task.setProperty("snapshots", newStates);
        srah.sendDomainSetValue(task.getId(), new AttributeValue("snapshots", newStates), oldStates);
    }
}

/*
 * Renames a temporal snapshot. It finds the entry in the global snapshot-name list whose unique id
 * matches the request, sets its new name and sends the whole list in an UpdateSnapshotList
 * message. When no entry matches, it logs a warning and sends nothing.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.SnapshotName;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RenameTemporalSnapshot extends SchedulingMessageRule {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(RenameTemporalSnapshot.class);
    
    public RenameTemporalSnapshot() {
        super("GuiRenameTemporalSnapshot");
    }

    @Override
    public void fire(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
        List<SnapshotName> snapshotNames = (List<SnapshotName>) srah.getGlobal("snapshotNames");
        String snapshotId = (String) msg.getField("snapshot id");
        String name = (String) msg.getField("name");
        
        SnapshotName snapshotName = null;
        // A missing global list is handled the same way as an id that is not found.
        if (snapshotNames != null) {
            for (SnapshotName candidateName : snapshotNames) {
                // Objects.equal compares the ids without throwing when either one is null; only
                // the first match is renamed.
                if (Objects.equal(candidateName.getUniqueId(), snapshotId)) {
                    snapshotName = candidateName;
                    break;
                }
            }
        }
        
        if (snapshotName != null) {
            // The entry is renamed in place, so the list sent below already holds the new name.
            snapshotName.setName(name);

            AuroraMessage updateMessage = new AuroraMessage("UpdateSnapshotList");
            updateMessage.setField("snapshot names", snapshotNames);
            srah.sendAuroraMessage(updateMessage);
        } else {
            LOGGER.warn("Could not find snapshot with id: {}", snapshotId);
        }
    }
}

/*
 * Writes one named snapshot of the model to a file. The snapshot's name object is looked up in the
 * global "snapshotNames" list by unique id. The scan then keeps, for each element, its entry for
 * that id in the element's "snapshots" map. Only activity and flow elements that are Inheritable
 * instances are considered. The name and the map are serialized together with Java object
 * serialization.
 */
package com.drarator.aurora.model.rules;

import com.google.common.base.Objects;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.elements.Inheritable;
import com.drarator.aurora.model.elements.Snapshot;
import com.drarator.aurora.model.elements.SnapshotName;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportSnapshot extends SchedulingMessageRule
{
    private static final Logger LOGGER = LoggerFactory.getLogger(ExportSnapshot.class);

    public ExportSnapshot()
    {
        super("GuiExportSnapshot");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void fire(final SchedulingRuleActionHandler srah, final AuroraMessage msg)
    throws DomainException
    {
        final File file = (File) msg.getField("file");
        final String snapshotId = (String) msg.getField("snapshot id");

        final List<SnapshotName> snapshotNames = (List<SnapshotName>) srah.getGlobal("snapshotNames");
        SnapshotName snapshotName = null;

        // A linear search keeps the first name whose unique id equals the requested id. If there
        // is no list or no match, a null name is still written.
        if (snapshotNames != null)
        {
            for (final SnapshotName candidateName : snapshotNames)
            {
                if (Objects.equal(candidateName.getUniqueId(), snapshotId))
                {
                    snapshotName = candidateName;
                    break;
                }
            }
        }

        final Map<Identifier, Snapshot> map = new HashMap<Identifier, Snapshot>();
        for (final Identifier id : srah.getAllIdentifiers())
        {
            final ModelElement el = srah.getElement(id);
            if ((el.getElementType().equals("activity") ||
                 el.getElementType().equals("flow")) &&
                (el instanceof Inheritable) &&
                ((Inheritable) el).getIsInstance())
            {
                // Each element stores its snapshots keyed by snapshot id. Elements without the map
                // or without an entry for this id are left out of the file.
                final Map<String, Snapshot> elSnapshots = (Map<String, Snapshot>) el.getPropertyValue("snapshots");

                if (elSnapshots != null)
                {
                    final Snapshot elSnapshot = elSnapshots.get(snapshotId);

                    if (elSnapshot != null)
                    {
                        map.put(id, elSnapshot);
                    }
                }
            }
        }

        writeToFile(file, snapshotName, map);
    }

    protected void writeToFile(final File file, final SnapshotName name,
                               final Map<Identifier, Snapshot> map)
    {
        try
        {
            // The name is written before the map, so a reader must read the objects in that order.
            // Any exception is only logged, so the rule completes normally even when nothing was
            // written.
            final ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));

            out.writeObject(name);
            out.writeObject(map);
            out.close();
        }
        catch (final Exception e)
        {
            LOGGER.error("Unexpected exception", e);
        }
    }
}

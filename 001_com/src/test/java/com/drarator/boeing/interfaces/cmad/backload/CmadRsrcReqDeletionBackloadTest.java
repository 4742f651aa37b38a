package com.drarator.boeing.interfaces.cmad.backload;

import static org.junit.Assert.assertEquals;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.boeing.model.elements.CmadRsrcReqDeletionInfo;

/**
 * The backload of deleted resource requirements to CMAD: the procedures it calls, recorded by a
 * connection that stands in for CMAD's.
 */
public class CmadRsrcReqDeletionBackloadTest {

	@Test
	public void aRequirementThatFailsToDeleteAsAResourceIsRetriedOnceAsAResourceSet() {
		List<String> calls = new ArrayList<String>();
		new CmadBackloadManager(new Dispatcher(false, CentralExceptionHandler.forServer()), null)._connection =
				new DatabaseConnection(null, false) {
			@Override
			public int sqlUpdate(DatabaseStatement st) throws SQLException {
				String procedure = st.getSql().replaceAll(".*\\.(\\w+)\\(.*", "$1");
				calls.add(procedure);
				// the requirement is a resource set, which CMAD does not delete as a resource
				if (procedure.equals("DeleteJobResource")) {
					throw new SQLException("not a resource");
				}
				return 1;
			}

			@Override
			public void commit() {
			}

			@Override
			public void rollback() {
			}
		};
		new CmadRsrcReqDeletionBackload(new CmadBackloadDeletionManager(null)).performDeletion(7, Arrays.asList(
				new CmadRsrcReqDeletionInfo("J1", "Paint shop", null, 1)));
		// the retry's resource set deletion, then the one that every deletion is sent as
		assertEquals(Arrays.asList("DeleteJobResource", "DeleteJobResourceSet", "DeleteJobResourceSet"), calls);
	}
}

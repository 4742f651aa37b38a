package com.drarator.boeing.interfaces.cmad.resources.tree;

import com.drarator.aurora.util.AuroraUtil;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionModel;
import com.drarator.boeing.filing.fileimport.objextraction.ResourceDefinitionPacket;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseConnectionFactory;
import com.drarator.boeing.interfaces.cmad.CmadDatabaseUtil;
import com.drarator.boeing.interfaces.cmad.CmadIntegrationManager;
import com.dordelio.database.DatabaseConnection;
import com.dordelio.database.DatabaseStatement;
import com.dordelio.database.format.DatabaseResultFormat;
import com.dordelio.database.format.DatabaseResultFormatList;
import com.dordelio.database.format.DatabaseResultFormatRow;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Reads the resource hierarchy CMAD keeps for a program via GetResourceTree and turns it into a
 * resource definition model.
 *  <li>Fields:
 *      <li>ResourceName
 *      <li>ParentResourceName (null for resources directly under the root)
 *      <li>ResourceType
 *      <li>ResourceDescription
 */
public class CmadRsrcTreeAccessor {

	/**
	 * Returns the program's resource tree. Packets are added in the order CMAD returns them; a
	 * parent that has not been seen yet is added as a placeholder by the model and replaced when
	 * its own row arrives. A failed query gives a model holding only the root resource.
	 */
	public ResourceDefinitionModel requestResourceTree(String programName) {
		ResourceDefinitionModel model = new ResourceDefinitionModel();
		// Null means the query failed; it is skipped, which leaves only the root resource.
		List<ResourceDefinitionPacket> packets = requestResourcePackets(programName);
		if (packets != null) {
			for (ResourceDefinitionPacket packet : packets) {
				model.addResourceDefinition(packet);
			}
		}
		// Leaves (resources without children) are the instances.
		model.updateInstanceStatus();
		return model;
	}

	/**
	 * Runs the stored procedure that fills AuroraResourceTreeTemp, then reads that table on the
	 * same connection and commits. Returns null if any step throws.
	 */
	protected List<ResourceDefinitionPacket> requestResourcePackets(String programName) {
		// This stays null unless every step succeeds.
		List<ResourceDefinitionPacket> ret = null;
		DatabaseConnection c = null;
		try {
			c = CmadDatabaseConnectionFactory.getCmadDatabaseConnection();
			c.sqlUpdate(new DatabaseStatement(FUNCTION_CALL, programName));
			ret = AuroraUtil.cast(c.sqlQuery(QUERY_STATEMENT).getObject(RESOURCE_FORMAT));
			// The commit comes after the read so that the procedure's writes and the read form one
			// unit of work.
			c.commit();
		} catch (Exception e) {
			if (c != null) {
				try {
					c.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			CmadIntegrationManager.reportCmadError("querying CMAD for the resource tree", e.toString());
		}
		return ret;
	}

	/**
	 * Maps each row to a packet, in the column order QUERY_STATEMENT selects. A missing parent
	 * name hangs the resource under the root.
	 */
	private static final DatabaseResultFormat RESOURCE_FORMAT = new DatabaseResultFormatList(
			new DatabaseResultFormatRow() {
				@Override
				public <T> T getResultRow(ResultSet resultSet) throws SQLException {
					// The column indexes follow the SELECT order in QUERY_STATEMENT.
					String name = CmadDatabaseUtil.getString(resultSet, 1);
					String parent = CmadDatabaseUtil.getString(resultSet, 2);
					String type = CmadDatabaseUtil.getString(resultSet, 3);
					String description = CmadDatabaseUtil.getString(resultSet, 4);
					if (parent == null) {
						parent = ResourceDefinitionModel.ROOT_RESOURCE_NAME;
					}
					ResourceDefinitionPacket packet = new ResourceDefinitionPacket(name, parent, false);
					// A null type leaves the packet's own default type in place.
					if (type != null) {
						packet.setResourceType(type, true);
					}
					// With no description, the name doubles as the description, so the description
					// is never null.
					packet.setResourceDescription(description == null ? name : description);
					return AuroraUtil.cast(packet);
				}
			});

	/**
	 * The single placeholder takes the program name passed to requestResourceTree.
	 */
	private static final String FUNCTION_CALL = "CALL AuroraPackage.GetResourceTree(?)";

	private static final DatabaseStatement QUERY_STATEMENT = new DatabaseStatement(
			"SELECT ResourceName, ParentResourceName, ResourceType, ResourceDescription FROM AuroraResourceTreeTemp");
}

package com.drarator.boeing.interfaces.velocity;

import com.drarator.aurora.database.CsLnPos;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.boeing.interfaces.velocity.VelocityAuthorityManager.AuthorityResult;
import com.drarator.boeing.model.elements.properties.BoeingActivityPropertyMap;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A helper class used by the VelocityAuthorityManager to actually run queries
 * against the database and process the results.
 */
public class VelocityAuthorityQueryHelper
{
	// /////////////////////////////////////////////////////
	// METHODS
	// /////////////////////////////////////////////////////

	/**
	 * Searches the approved execution models, other than the models being
	 * replaced, for activities on the given line number that are velocity
	 * authorities.
	 * 
	 * @param innerStatement
	 *            the statement used to run the query
	 * @param modelsBeingReplaced
	 *            the set of models being replaced, which are excluded from the search
	 * @param curLocalActLineNum
	 *            the line number to search
	 * @return the authority results found, indexed by their ip
	 */
	protected Map<String, List<AuthorityResult>> runIpAuthorityQuery(
			Statement innerStatement, 
			Set<ModelInfo> modelsBeingReplaced,
			Integer curLocalActLineNum)
	{

		// Start timer
		MarkTracker.markStart("authority query");

		// The exclusion list is built as one "?" placeholder per model so the model ids are bound
		// as parameters rather than spliced into the SQL text; two models give "(?, ?)".
		StringBuilder modelInfosToExclude = new StringBuilder();
		List<String> modelIdsToExclude = new ArrayList<String>();

		// With no models to replace, the list stays "()" and the NOT IN clause is left out of the
		// query entirely.
		if (modelsBeingReplaced != null)
		{
			modelInfosToExclude.append("(");
			boolean first = true;
			for (ModelInfo curr : modelsBeingReplaced)
			{
				if (first)
					first = false;
				else
					modelInfosToExclude.append(", ");

				modelInfosToExclude.append("?");
				modelIdsToExclude.add(String.valueOf(curr.getModelId()));
			}
			modelInfosToExclude.append(")");
		} else
			modelInfosToExclude.append("()");

		// The query to find the information.
		StringBuilder sqlQuery;

		// The result entries of the query, indexed by their ip.
		Map<String, List<AuthorityResult>> resultMap = new HashMap<String, List<AuthorityResult>>();

		PreparedStatement query = null;
		try
		{
			// build the sql query
			sqlQuery = new StringBuilder();
			sqlQuery.append("SELECT model_elements.boolean_properties, model_elements.model_id, model_elements.element_id, boeing_activities.ip_number, boeing_flows.control_station");
			sqlQuery.append(" FROM boeing_activities, activities, boeing_flows, model_elements, model_info");
			sqlQuery.append(" WHERE model_info.file_type = 'execution'");
			sqlQuery.append(" AND model_info.file_status = 'approved'");
			// An empty set also yields "()", so it is treated the same as null and no exclusion is
			// applied.
			if (!modelInfosToExclude.toString().equals("()"))
				sqlQuery.append(" AND boeing_activities.b_activity_mid NOT IN " + modelInfosToExclude.toString());
			sqlQuery.append(" AND boeing_activities.b_activity_mid = model_info.model_info_id");
			sqlQuery.append(" AND activities.activity_id = boeing_activities.b_activity_id");
			sqlQuery.append(" AND activities.activity_mid = boeing_activities.b_activity_mid");
			sqlQuery.append(" AND boeing_flows.b_flow_id = activities.flow_id");
			sqlQuery.append(" AND boeing_flows.b_flow_mid = model_info.model_info_id");
			sqlQuery.append(" AND boeing_flows.line_number = ?");
			sqlQuery.append(" AND model_elements.element_id = boeing_activities.b_activity_id");
			sqlQuery.append(" AND model_elements.model_id = boeing_activities.b_activity_mid");			

			// run the query
			query = innerStatement.getConnection().prepareStatement(sqlQuery.toString());
			// Placeholders are numbered in the order they appear in the SQL: the exclusion ids
			// come first, then the line number. With two excluded models the line number is bound
			// at index 3.
			int paramIndex = 1;
			for (String modelIdToExclude : modelIdsToExclude)
				query.setString(paramIndex++, modelIdToExclude);
			// The line number is bound as a string, so a null line number is sent as the text
			// "null".
			query.setString(paramIndex, String.valueOf(curLocalActLineNum));
			ResultSet result = query.executeQuery();
			while (result.next())
			{
				// get all of the result attributes
				Long booleanSet = result.getLong(1);
				Long modelId = result.getLong(2);
				Integer actId = result.getInt(3);
				String ipNumber = result.getString(4);
				String controlStation = result.getString(5);

				// if the activity is an authority, add it to the map
				if (BooleanPropertyManager.getInstance().getPropertyValue(BoeingActivityPropertyMap.class, "is velocity authority", booleanSet))
				{
					// Create the authority result packet
					AuthorityResult authorityPacket = new AuthorityResult(booleanSet, modelId, actId, ipNumber, controlStation);

					// get the list of entries associated with the ip
					List<AuthorityResult> resultsSoFar = resultMap.get(ipNumber);

					// if the entry does not currently exist, create one
					if (resultsSoFar == null)
					{
						// Each ip can hold several authorities, one per matching approved model,
						// so results are grouped into a list rather than one value per ip.
						resultsSoFar = new ArrayList<AuthorityResult>(20);
						resultMap.put(ipNumber, resultsSoFar);
					}

					// add the results to the list of results
					resultsSoFar.add(authorityPacket);
				}
			}
		} catch (Exception e)
		{
			// Any failure is printed and swallowed, so callers receive whatever results were
			// gathered before the error, possibly an empty map.
			e.printStackTrace();
		} finally
		{
			// Closing the prepared statement also closes its result set; a failure while closing
			// is only printed.
			if (query != null)
			{
				try
				{
					query.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Add elements to the current marker
		MarkTracker.markEndAddToTotal("authority query", "authority query", false);

		// return that map
		return resultMap;

	}

	/**
	 * Runs the position query to determine which activities at the given
	 * position of the target model are authorities and what ips they have.
	 * 
	 * @param innerStatement
	 *            the statement used to run the query
	 * @param target
	 *            the model to search
	 * @param targetPos
	 *            the control station/line number/position
	 * @param resultMap
	 *            the map to place the results, indexed by ip
	 */
	protected void runPositionQuery(
			Statement innerStatement,
			ModelInfo target,
			CsLnPos targetPos,
			Map<String, AuthorityResult> resultMap)
	{
		// Start tracking
		MarkTracker.markStart("position query " + targetPos);

		// Unlike the ip query, this query is limited to a single model and an exact control
		// station, line number and subassembly position.
		PreparedStatement query = null;
		try
		{
			// build the sql query
			StringBuilder sqlQuery = new StringBuilder();
			sqlQuery.append("SELECT model_elements.boolean_properties, model_elements.model_id, model_elements.element_id, boeing_activities.ip_number");
			sqlQuery.append(" FROM boeing_jobs, boeing_activities, activities, boeing_flows, model_elements, model_info");
			sqlQuery.append(" WHERE model_info.model_info_id = ?");
			sqlQuery.append(" AND boeing_activities.b_activity_mid = model_info.model_info_id");
			sqlQuery.append(" AND activities.activity_id = boeing_activities.b_activity_id");
			sqlQuery.append(" AND activities.activity_mid = boeing_activities.b_activity_mid");
			sqlQuery.append(" AND boeing_jobs.b_job_id = boeing_activities.b_activity_id");
			sqlQuery.append(" AND boeing_jobs.b_job_mid = boeing_activities.b_activity_mid");
			sqlQuery.append(" AND boeing_flows.b_flow_id = activities.flow_id");
			sqlQuery.append(" AND boeing_flows.b_flow_mid = model_info.model_info_id");
			sqlQuery.append(" AND boeing_flows.control_station = ?");
			sqlQuery.append(" AND boeing_flows.line_number = ?");
			sqlQuery.append(" AND boeing_jobs.subassembly = ?");
			sqlQuery.append(" AND model_elements.element_id = boeing_activities.b_activity_id");
			sqlQuery.append(" AND model_elements.model_id = boeing_activities.b_activity_mid");
			System.out.println(sqlQuery);
			// run the query
			query = innerStatement.getConnection().prepareStatement(sqlQuery.toString());
			query.setObject(1, target.getModelId());
			query.setObject(2, targetPos.getControlStation());
			query.setObject(3, targetPos.getLineNumber());
			// The position is matched against boeing_jobs.subassembly as a string.
			query.setString(4, String.valueOf(targetPos.getPosition()));
			ResultSet result = query.executeQuery();
			// These counters only feed the summary line printed after the loop.
			int numInPosition = 0;
			int numAuth = 0;
			// process the results
			while (result.next())
			{
				numInPosition++;

				// get all of the result attributes
				Long booleanSet = result.getLong(1);
				Long modelId = result.getLong(2);
				Integer actId = result.getInt(3);
				String ipNumber = result.getString(4);

				// if the activity is an authority, add it to the map
				if (BooleanPropertyManager.getInstance().getPropertyValue(BoeingActivityPropertyMap.class, "is velocity authority", booleanSet))
				{
					// Only one result is kept per ip. If several authorities share an ip at this
					// position, the last row read wins and a warning is printed.
					numAuth++;
					// Create the authority result packet
					AuthorityResult authorityPacket = new AuthorityResult(booleanSet, modelId, actId, ipNumber, targetPos.getControlStation());

					// get the entry already associated with the ip
					AuthorityResult existingResult = resultMap.get(ipNumber);

					// warn if there is already a result for this ip
					if (existingResult != null)
						System.out.println("WARNING: found multiple results for " + targetPos + ", " + ipNumber);

					// store the result for the ip
					resultMap.put(ipNumber, authorityPacket);
				}
			}
			// Rows that are not authorities are counted in numInPosition but never reach the map.
			System.out.println("Checked " + numInPosition + "; found " + numAuth + " authorities");
		} catch (Exception e)
		{
			// Errors are printed and swallowed, leaving resultMap with whatever entries were added
			// before the failure.
			e.printStackTrace();
		} finally
		{
			if (query != null)
			{
				try
				{
					query.close();
				} catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Add elements to the current marker
		MarkTracker.markEndAddToTotal("position query " + targetPos, "position query", true);
	}

	/**
	 * Applies the user's authority choice to the entry in the file being edited
	 * and clears the authority flag of the entry in the other file if its
	 * status differs from the one specified.
	 * 
	 * @param innerStatement
	 *            the statement used to query and update the database
	 * @param thisFileInfo
	 *            the entry in the file being edited
	 * @param otherFileInfo
	 *            the corresponding entry in another file
	 * @throws SQLException
	 *             if a query does not properly execute
	 */
	protected void setVelocityAuthority(
			Statement innerStatement, 
			AuthorityEntry thisFileInfo,
			AuthorityEntry otherFileInfo) throws SQLException
	{
		// if the authority status of this file's entry should change
		if (thisFileInfo.getIdentifier() != null
				&& thisFileInfo.isCurrAuthority() != thisFileInfo.isUserSpecAuthority())
		{
			// the list of changed slots
			List<AttributeValue> slotsChanged = new ArrayList<AttributeValue>(3);

			// add the result to the properties changed
			slotsChanged.add(new AttributeValue("is velocity authority",	thisFileInfo.isUserSpecAuthority()));

			// create the message data map
			HashMap<String, Object> data = new HashMap<String, Object>();

			// add the id
			data.put(EditRule.ID_PROP, thisFileInfo.getIdentifier());

			// add the slot update list
			data.put(EditRule.SLOTS_CHANGED_PROP, slotsChanged);

			// add velocity flag to message
			data.put(EditRule.EDIT_CONTEXT_PROP, "velocity");

			// create the message
			AuroraMessage editActivityMessage = new AuroraMessage("GuiEditActivity", data);

			// This file's change goes out as an edit message rather than a direct write, so it
			// passes through the usual edit handling, tagged with the "velocity" context.
			Dispatcher coreDispatcher = MessagingFacade.coreDispatcher();
			coreDispatcher.acceptMsg(editActivityMessage);
		}

		// if the other file is an authority when it should not be or the other
		// file is not an authority when it
		// should
		if (otherFileInfo.isCurrAuthority() != otherFileInfo.isUserSpecAuthority() && otherFileInfo.getModelId() != null)
		{
			// the identifier of the element to update
			String targetElSql = " WHERE element_id = ?"
			                   + " AND model_id = ?";
			// The other entry is only reached here when its model id is non-null; its identifier
			// is assumed to be non-null as well.
			String elementId = String.valueOf(otherFileInfo.getIdentifier().getValue());
			String modelId = otherFileInfo.getModelId();

			// get the current property set for the target
			StringBuilder sqlQuery = new StringBuilder();
			sqlQuery.append("SELECT boolean_properties");
			sqlQuery.append(" FROM model_elements");
			sqlQuery.append(targetElSql);

			// run the query
			long originalPropertySet = -1;
			// The current flag set is read first so that only the authority bit changes and the
			// other boolean properties are kept.
			PreparedStatement selectQuery = innerStatement.getConnection().prepareStatement(sqlQuery.toString());
			try
			{
				selectQuery.setString(1, elementId);
				selectQuery.setString(2, modelId);
				ResultSet result = selectQuery.executeQuery();

				// extract the value
				if (result.next())
					originalPropertySet = result.getLong(1);
			} finally
			{
				// The statement is closed in finally so it is released even when the select
				// throws; the exception still reaches the caller.
				selectQuery.close();
			}

			// Get the updated version of the property set
			long updatedPropertySet = BooleanPropertyManager.getInstance().updateProperty(BoeingActivityPropertyMap.class, "is velocity authority", originalPropertySet, false);

			// update the value in the database
			sqlQuery = new StringBuilder();
			// The authority bit is always cleared here, even when the mismatch means the user
			// asked for the other entry to be an authority. If no row matched, the update starts
			// from -1.
			sqlQuery.append("UPDATE model_elements");
			sqlQuery.append(" SET boolean_properties = ?");
			sqlQuery.append(targetElSql);
			PreparedStatement updateQuery = innerStatement.getConnection().prepareStatement(sqlQuery.toString());
			try
			{
				// The elements are addressed by element id and model id, both bound as strings and
				// in the same order as in the select.
				updateQuery.setString(1, String.valueOf(updatedPropertySet));
				updateQuery.setString(2, elementId);
				updateQuery.setString(3, modelId);
				updateQuery.executeUpdate();
			} finally
			{
				updateQuery.close();
			}
		}
	}

}

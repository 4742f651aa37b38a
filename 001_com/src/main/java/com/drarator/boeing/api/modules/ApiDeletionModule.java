/*
 * Deletes activities by sending one destroy message with the converted ids and waiting for its
 * completion reply. The reply's delete result holds Identifier ids, and it is rewrapped as a
 * Long-based result when the caller's ids differ from the internal ones. The nested subclasses fix
 * T and set the matching _identifierHelper.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.DestroyElements;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.TypedCommResult;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.List;

public class ApiDeletionModule<T> extends AbstractApiModule
{
	/*******************************************************
	 *		C'tors
	 */

	public ApiDeletionModule(AuroraInterfaceImpl client)
	{
		super(client);
	}

	/***************************************************************
	 ***************************************************************
	 *	ACTION METHODS; DEFINE HOW CALLERS COMMUNICATE WITH THE MODULE
	 */

	// JOB ACTIONS
	public TypedCommResult<DestroyElements.DeleteResult<T>> destroyActivities(List<T> toDelete)
	{
		List<Identifier> auroraIdsToDelete = getAuroraIdentifiers(toDelete);
		// This is true when the first converted id does not equal the first id passed in. Only the
		// first element is compared, and an empty list gives false.
		boolean convertRequired = ((auroraIdsToDelete.size() > 0) && (auroraIdsToDelete.get(0).equals(toDelete.get(0)) == false));

		AuroraMessage destroyMsg = new AuroraMessage("DestroyElementsMsg");
		destroyMsg.setField("delete message", "DestroyActivity");
		destroyMsg.setField("to destroy", auroraIdsToDelete);

		// Waits for "DestroyElementsCompleteMsg", passing 120000l as the wait argument.
		CommResult result = runProcess(destroyMsg, "DestroyElementsCompleteMsg", 120000l);

		if(result.isReplyReceived())
		{
			AuroraMessage replyMsg = (AuroraMessage) result.getResult();
			// The reply carries the outcome under "delete result" and is cast to the
			// Identifier-based DeleteResult.
			DestroyElements.DeleteResult_Identifier deletionResult = (DestroyElements.DeleteResult_Identifier) replyMsg.getField("delete result");

			DestroyElements.DeleteResult<?> outResult = deletionResult;
			// When conversion is required, the result is copied into a DeleteResult_Long;
			// otherwise the Identifier-based result is returned as is.
			if(convertRequired) outResult = new DestroyElements.DeleteResult_Long(deletionResult);

			result.setResult(outResult);
		}

		return new TypedCommResult<>(result);
	}

	/***************************************************************
	 ***************************************************************
	 *	Extensions for Specific return types
	 */
	public static class ApiDeletionModule_Identifier extends ApiDeletionModule<Identifier>
	{
		/**
		 * Fixes T to Identifier, so convertRequired is expected to come out false.
		 */
		public ApiDeletionModule_Identifier(AuroraInterfaceImpl client)
		{
			super(client);

			_identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Identifier();
		}
	}

	/**
	 * Fixes T to Long, so the delete result is returned as DeleteResult_Long.
	 */
	public static class ApiDeletionModule_Long extends ApiDeletionModule<Long>
	{
		public ApiDeletionModule_Long(AuroraInterfaceImpl client)
		{
			super(client);

			_identifierHelper = new Api_IdentifierHelper.Api_IdentifierHelper_Long();
		}
	}
}

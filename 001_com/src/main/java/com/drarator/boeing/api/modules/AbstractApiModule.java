/*
 * Base for the API modules. It holds the networked API given at construction and forwards
 * long-running requests to the shared CommUtilities runner with that API's debug flag. It also
 * converts between external identifiers and internal Identifier objects through the identifier
 * helper.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.CommUtilities;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AbstractApiModule {
	protected final AuroraInterfaceImpl _api;
	protected Api_IdentifierHelper _identifierHelper;
	
	public AbstractApiModule(AuroraInterfaceImpl client) {
		_api = client;
	}
	
	/**
	 * System API
	 */
	public AuroraInterfaceImpl getNetworkedApi() {
		return _api;
	}

	public AuroraInterfaceImpl getApiImpl() {
		return _api;
	}

	/**
	 * useful utilities
	 */
	public CommResult runProcess(AuroraMessage triggerMsg, String completeMsg, long timeout) {
		// Passing null means no notes messages are supplied to the runner.
		return runProcess(triggerMsg, completeMsg, timeout, null);
	}

	public CommResult runProcess(AuroraMessage triggerMsg, String completeMsg, long timeout,
			Map<String, String> notesMessages) {
		// The debug flag is read from the API on every call, so changing it affects later
		// requests.
		return CommUtilities.getInstance()
							.runProcess(triggerMsg, completeMsg, timeout, notesMessages, _api.isDebugMode());
	}

	/**
	 * identifier access
	 */
	
	public <T> Identifier getAuroraIdentifier(T extId) {
		return _identifierHelper.getInIdentifier(extId);
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getExtIdentifier(Identifier auroraId) {
		// The cast to T is unchecked, so a wrong T is not caught here and fails only where the
		// caller uses the value.
		return (T) _identifierHelper.getOutIdentifier(auroraId);
	}
	
	public <T> List<Identifier> getAuroraIdentifiers(Collection<T> extIds) {
		// A null collection gives null rather than an empty list, while an empty collection gives
		// an empty list.
		if (extIds == null) {
			return null;
		}
		
		List<Identifier> auroraIds = extIds.stream()
										   .map(id -> getAuroraIdentifier(id))
										   .collect(Collectors.toList());
		
		return auroraIds;
	}
	
	public <T> List<T> getExtIdentifiers(List<Identifier> auroraIds) {
		if (auroraIds == null) {
			return null;
		}

		List<T> extIds = auroraIds.stream()
				  				  .map(id -> this.<T>getExtIdentifier(id))
				  				  .collect(Collectors.toList());
		return extIds;
	}
}

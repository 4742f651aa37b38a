/*
 * Handles this editor's exchanges with the access manager over a pair of JMS topics, through the
 * ServerCommMediator base. getCommClients creates three helpers, one each for locking, loading and
 * saving. Each helper sends its request and waits for its named reply. getLock, initData and save
 * each drive one helper, so they need getCommClients to have run first, because the helper fields
 * are null until then. A timeout shows an error dialog and exits the process. The load and save
 * timeouts release the lock first, and a "killUserManagers" broadcast closes the client.
 */
package com.drarator.aurora.networking.userprofile.gui;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.interaction.ServerCommMediator;
import com.drarator.aurora.networking.userprofile.ProgramInfo;
import com.drarator.aurora.networking.userprofile.UserListModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class UserListEditorServerCommMediator extends ServerCommMediator {
	UserListEditor _client;

	LockHelper _lockHelper;
	InitDataHelper _initDataHelper;
	SaveHelper _saveHelper;

	public UserListEditorServerCommMediator(UserListEditor client,
			String serverUrl) {
		super(serverUrl, "jms/topic.clientsToAcessManager",
				"jms/topic.acessManagerToClients");
		this._client = client;
	}

	@Override
	protected void takeCommunicationsEstablishedActions() {
		super.takeCommunicationsEstablishedActions();
		// Without this subscription the broadcast would never reach receiveMsg, and the editor
		// could not be shut down remotely.
		_serverLink.subscribe(this, "killUserManagers");
	}

	@Override
	protected List<CommunicationClient> getCommClients() {
		List<CommunicationClient> commClients = super.getCommClients();

		// The helpers are assigned only here, so this is where they come into being.
		_lockHelper = new LockHelper();
		commClients.add(_lockHelper);
		_initDataHelper = new InitDataHelper();
		commClients.add(_initDataHelper);
		_saveHelper = new SaveHelper();
		commClients.add(_saveHelper);

		return commClients;
	}

	public void getLock() {
		sendMessageAndAwaitResponse(_lockHelper);
	}

	public void initData() {
		sendMessageAndAwaitResponse(_initDataHelper);
	}

	/**
	 * An empty change list is stored as null, so only a non-empty list counts as known changes.
	 * For example, with no changes, a save at t=1000 ms is sent, a second call at 1300 is skipped,
	 * and a call at 1600 is sent.
	 */
	public final void save(List<String> changeLog) {
		System.out.println("Saving changes");
		if (changeLog != null) {
			for (String change : changeLog) {
				System.out.println(change);
			}
		}

		_saveHelper._pendingChanges = (changeLog != null && !changeLog
				.isEmpty()) ? changeLog : null;

		if (_saveHelper.shouldSendModel()) {
			sendMessageAndAwaitResponse(_saveHelper);
		} else {
			System.out.println("Skipping unnecessary save");
		}
	}

	public void releaseLock() {
		// Sent without waiting for a reply, unlike the three helper requests.
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("username", _client.createUsername());
		_serverLink.sendOutgoingMessage(new AuroraMessage("releaseLock", data));
	}

	public final void kill() {
		_client.kill();
	}

	@Override
	public boolean receiveMsg(AuroraMessage msg) {
		// Returns false on every path.
		boolean success = false;

		String msgName = msg.getMsgName();
		if ("killUserManagers".equals(msgName)) {
			kill();
		} else {
			super.receiveMsg(msg);
		}

		return success;
	}

	protected class LockHelper extends CommunicationClient {
		protected LockHelper() {
			super();
		}

		@Override
		protected String getSubscriptionMsg() {
			return "replyLock";
		}

		@Override
		protected AuroraMessage getMessageToSend() {
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("username", _client.createUsername());
			AuroraMessage msg = new AuroraMessage("requestLock", data);
			System.out.println("Requesting lock");
			return msg;
		}

		@Override
		protected void handleResponseInternal(AuroraMessage response) {
			// Fields are read from _returnedMsg rather than the response argument. When the lock
			// is granted, nothing happens here, and when it is denied, the current holder's
			// username goes to the client.
			boolean success = (Boolean) _returnedMsg.getField("permission");
			if (!success) {
				String currHolder = (String) _returnedMsg.getField("username");
				_client.reportLockFailure(currHolder);
			}
		}

		@Override
		protected void responseTimedOut() {
			JOptionPane.showMessageDialog(null,
					"Timed out waiting for lock from server.",
					"Timed out", JOptionPane.ERROR_MESSAGE);
			// Exits without releasing, since no lock was granted.
			System.exit(1);
		}
	}

	protected class InitDataHelper extends CommunicationClient {
		protected InitDataHelper() {
			super();
		}

		@Override
		protected String getSubscriptionMsg() {
			return "replyULInitInfo";
		}

		@Override
		protected AuroraMessage getMessageToSend() {
			return new AuroraMessage("requestULInitInfo");
		}

		@Override
		protected void handleResponseInternal(AuroraMessage response) {
			// A null exception field marks a successful load, and only then are the license count,
			// model and program map passed on.
			Exception e = (Exception) _returnedMsg.getField("exception");
			if (e == null) {
				Integer licenseCount = (Integer) _returnedMsg
						.getField("licenseCount");
				UserListModel model = (UserListModel) _returnedMsg
						.getField("model");
				Map<String, List<ProgramInfo>> programs = (Map<String, List<ProgramInfo>>) _returnedMsg
						.getField("programs");
				_client.setData(licenseCount, model, programs);
			} else {
				// A load failure passes true here, whereas a save failure passes false.
				_client.reportException(e, "loading data from the server", true);
			}
		}

		@Override
		protected void responseTimedOut() {
			JOptionPane.showMessageDialog(null,
					"Timed out waiting for data from server.",
					"Timed out", JOptionPane.ERROR_MESSAGE);
			_client.releaseLock();
			System.exit(1);
		}
	}

	protected class SaveHelper extends CommunicationClient {
		protected List<String> _pendingChanges;
		protected long _lastSaveTime;

		protected SaveHelper() {
			super();
		}

		@Override
		protected String getSubscriptionMsg() {
			return "replySaveModel";
		}

		public boolean shouldSendModel() {
			if (_pendingChanges != null && !_pendingChanges.isEmpty()) {
				// we know we made changes. Send whether we were asked to
				// or not.
				return true;
			}

			long currTime = System.currentTimeMillis();
			// Blocks a send within 500 ms of the last one. At _lastSaveTime = 1000, a call at 1499
			// returns false and one at 1500 returns true. The equality test is already covered by
			// the second test.
			if (currTime == _lastSaveTime
					|| currTime < _lastSaveTime + 500) {
				return false;
			}

			return true;
		}

		@Override
		protected AuroraMessage getMessageToSend() {
			// The stamp is taken when the request is built, not when the reply arrives.
			_lastSaveTime = System.currentTimeMillis();
			Map<String, Object> data = new HashMap<String, Object>();

			data.put("model", _client._model);
			data.put("username", _client.createUsername());
			data.put("change info", _pendingChanges);
			// Cleared after going into the map, so a change list is sent only once. The map still
			// holds its reference.
			_pendingChanges = null;

			AuroraMessage msg = new AuroraMessage("saveModel", data);
			return msg;
		}

		@Override
		protected void handleResponseInternal(AuroraMessage response) {
			Exception e = (Exception) _returnedMsg.getField("exception");
			if (e != null) {
				_client.reportException(e, "saving data to the server", false);
			}
		}

		@Override
		protected void responseTimedOut() {
			// Unlike the other two timeout dialogs, this one is parented to the editor window.
			JOptionPane.showMessageDialog(_client,
					"Timed out waiting for server to save data.",
					"Timed out", JOptionPane.ERROR_MESSAGE);
			_client.releaseLock();
			System.exit(1);
		}
	}
}

/*
 * Connects multirun completion messages to result dialogs. The constructor subscribes a
 * CompletionHelper to the completion message and, when a reopen trigger is given, a subscriber
 * that shows the last stored results again. showMultirunResults stores the results and registers
 * the reopen menu entry on the first delivery, then calls the subclass's showResults. It also
 * reports any error text carried by the message.
 */
package com.drarator.aurora.ui.logic.multirun;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;

import javax.swing.JOptionPane;

public abstract class MultirunUiMgr<T> {

	protected String _contextStr;
	protected T _recentResults;
	protected String _reopenTrigger;
	
	public MultirunUiMgr(String completionMsg, String contextStr, String reopenTrigger) {
		super();
		_contextStr = contextStr;

		GuiMessageHandler dispatcher = GuiFacade.getDispatcher();

		new CompletionHelper(dispatcher, completionMsg);
		
		// With a null trigger, no reopen subscription is made and registerReopen is never called.
		if (reopenTrigger != null) {
			_reopenTrigger = reopenTrigger;
			GuiFacade.getDispatcher().subscribeToMessage(_reopenTrigger,
					new Subscriber() {

						@Override
						public boolean receiveMsg(AuroraMessage msg) {
							showResults(_recentResults);
							return true;
						}
					});
		}
	}
	
	/**
	 * A message may carry results, error text, or both; each is handled on its own, and only when
	 * both are missing does it print a console warning.
	 */
	public void showMultirunResults(AuroraMessage msg) {
		T monteCarloResults = msg.getField("results");
		if (monteCarloResults != null) {
			// if reopening is possible, make sure it is
			if (_recentResults == null && _reopenTrigger != null) {				
				registerReopen();
			}
			_recentResults = monteCarloResults;
			showResults(monteCarloResults);
		}
		String error = (String) msg.getField("error info");
		if (error != null) {
			JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
					_contextStr + " terminated prematurely:\n" + error,
					_contextStr +" Run Failed", JOptionPane.WARNING_MESSAGE);
		}
		if (monteCarloResults == null && error == null) {
			System.out.println("WARNING: no valid results received");
		}
	}

	protected void registerReopen() {
		AuroraMessage reopenAdd = new AuroraMessage("RegisterReopenReport");
		reopenAdd.setField("menu text", "Reopen "+_contextStr+" Results");
		reopenAdd.setField("trigger message", _reopenTrigger);
		GuiFacade.getDispatcher().sendMessage(reopenAdd);
	}

	protected abstract void showResults(T results);

	protected class CompletionHelper implements Subscriber {

		/**
		 * Subscribing in the constructor means creating a helper is enough to wire it up.
		 */
		protected CompletionHelper(GuiMessageHandler dispatcher, String completionMsg) {
			dispatcher.subscribeToMessage(completionMsg, this);
		}

		@Override
		public boolean receiveMsg(AuroraMessage msg) {
			// Closes the compound edit before the results dialog opens.
			GuiFacade.getCompoundEditMessagingHub().compoundEditCompleted(msg, true, false);

			showMultirunResults(msg);

			return true;
		}
	}
}

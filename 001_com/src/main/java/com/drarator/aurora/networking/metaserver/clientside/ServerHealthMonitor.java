package com.drarator.aurora.networking.metaserver.clientside;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.CommunicationLink;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.networking.metaserver.MetaServer;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatLostListener;
import com.drarator.aurora.networking.metaserver.heartbeat.HeartbeatReceiver;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.ShaiCalendar;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches two heartbeat streams: the server's (which shuts down the session once the failures
 * reach the termination count) and the metaserver's (which only warns).
 */
public class ServerHealthMonitor {

	private static final Logger LOGGER = LoggerFactory.getLogger(ServerHealthMonitor.class);

	/**
	 * This is the class that handles placing heartbeats to and receiving
	 * heartbeats from the server
	 */
	private final HeartbeatReceiver _heartbeatReceiver;

	/**
	 * This is the class that handles placing heartbeats to and receiving from
	 * the metaserver
	 */
	private HeartbeatReceiver _msHeartbeatReceiver;

	/**
	 * Reacts to heartbeat failures on the server links.
	 */
	private ServerLostNotifier _serverLostNotifier;

	/**
	 * Starts keeping tabs on the server (via the heartbeat and primary links)
	 * and the metaserver (by the metaserver link).
	 * 
	 * @param primaryServerLink
	 * @param hbServerOutLink
	 * @param metaServerLink
	 */
	public ServerHealthMonitor(CommunicationLink primaryServerLink, CommunicationLink hbServerOutLink, CommunicationLink metaServerLink) {
		_heartbeatReceiver = new HeartbeatReceiver(hbServerOutLink, "Message", "serverHeartbeatLostMsg", "h");
		// When both arguments are the same link it is already watched, so it is not added a second
		// time.
		if (primaryServerLink != hbServerOutLink) {
			_heartbeatReceiver.addIncomingLink(primaryServerLink);
		}
		_serverLostNotifier = new ServerLostNotifier();
		_heartbeatReceiver.addListener(_serverLostNotifier);
		// Both receivers use the same pair of timing values.
		_heartbeatReceiver.start(20000L,
				7000L);

		if (metaServerLink != null) {
			_msHeartbeatReceiver = new HeartbeatReceiver(metaServerLink,
					"Message", "msHeartbeatLostMsg", "H");
			_msHeartbeatReceiver.addListener(new MetaServerLostListener());
			_msHeartbeatReceiver.start(20000L,
					7000L);
		}

	}

	public HeartbeatReceiver getServerHeartbeatReceiver() {
		return _heartbeatReceiver;
	}

	public ServerLostNotifier getServerLostNotifier() {
		return _serverLostNotifier;
	}

	/**
	 * Artificially stop monitoring the heartbeats. This is usually so as not to
	 * die when the link suddenly drops during shutdown.
	 * 
	 */
	public void stop() {
		_heartbeatReceiver.stop();
		if (_msHeartbeatReceiver != null)
			_msHeartbeatReceiver.stop();
	}

	/**
	 * Shows a warning dialog on the Swing thread. If the flag is set, this
	 * call blocks until the dialog has been dismissed.
	 * 
	 * @param message
	 * @param wait
	 */
	 private void showWarningDialog(final String message,
	 final boolean wait) {
	 // Dialogs must be shown on the Swing event thread, so the call is wrapped in a Runnable.
	 Runnable runnable = new Runnable() {
	 public void run() {
	 JOptionPane.showMessageDialog(
	 GuiFacade.getMainWindow(),
	 message,
	 "Warning",
	 JOptionPane.WARNING_MESSAGE);
	 }
	 };
	 if (wait) {
		
	 try {
	 // An interrupt is swallowed; the dialog may still appear later.
	 SwingUtilities.invokeAndWait(runnable);
	 } catch (InterruptedException ie) {
	 } catch (InvocationTargetException ie) {
	 LOGGER.error("Unexpected exception", ie);
	 }
	 } else {
	 SwingUtilities.invokeLater(runnable);
	 }
	}

	public class ServerLostNotifier implements HeartbeatLostListener {
		ServerLostListener _serverLostListener;

		protected ServerLostNotifier() {
			System.out
					.println("Constructing server lost listener; will wait "
							+ MetaServer.HB_TROUBLE_WAIT_FOR_WARNING_COUNT
							+ " failures before warning the user; "
							+ MetaServer.HB_TROUBLE_WAIT_FOR_TERMINATE_COUNT
							+ " before terminating");

			

			// Picked once at construction; without a GUI the warning does nothing and only the
			// terminate message is sent.
			_serverLostListener = (GuiFacade.hasGui()) ? new UiStandardShutdownServerLostListener()
					: new StandardShutdownServerLostListener();

		}

		public void setServerLostListener(ServerLostListener serverLostListener) {
			_serverLostListener = serverLostListener;
		}

		/**
		 * Between the warning and the termination thresholds, a warning is
		 * passed on every fourth failure, starting with the first one above
		 * the warning threshold. From the termination threshold on, the loss
		 * of the server is reported.
		 */
		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			System.out.println("Received heartbeat lost notification: "
					+ failureCount + " failures");
			// The upper bound reads a static field that is not final, so changing it at runtime
			// moves the termination threshold.
			if (failureCount > MetaServer.HB_TROUBLE_WAIT_FOR_WARNING_COUNT
					&& failureCount < FAILURE_COUNT_FOR_SUICIDE) {
				
				// With a warning count of W, warnings fire at W+1, W+5, W+9 and so on, below the
				// termination count.
				if ((failureCount - MetaServer.HB_TROUBLE_WAIT_FOR_WARNING_COUNT) % 4 == 1) {

					System.out.println("Reached heartbeat failure warning level");
					_serverLostListener.heartbeatLostWarning(failureCount,
							lastReceived);
				}
			} else if (failureCount >= FAILURE_COUNT_FOR_SUICIDE) {
					System.out
							.println("Contact with server lost; last contact "
									+ lastReceived.standardFormat());
					
					_serverLostListener.heartbeatLost(failureCount,
							lastReceived);
			}
		}

	}

	public static class StandardShutdownServerLostListener implements
			ServerLostListener {

		public void heartbeatLostWarning(int failureCount,
				ShaiCalendar lastReceived) {

		}

		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			System.out
					.println("Sending terminate message based on heartbeat failure");
			AuroraMessage terminateMsg = new AuroraMessage("killMsg");

			// Lets the UI do an emergency save from its own data model before exiting.
			terminateMsg.setField("permit UI-side save", Boolean.TRUE);
			terminateMsg.addContext("ServerHealthMonitor.heartbeatLost", null,
					"sending terminate message because connection to the server has been lost");
			MessagingFacade.uiDispatcher().publishMessageImmediately(
					terminateMsg);
		}
	}

	/**
	 * Standard listener for the GUI. Gives warnings &amp; allows the user to
	 * save etc.
	 */
	public class UiStandardShutdownServerLostListener extends
			StandardShutdownServerLostListener {

		public void heartbeatLostWarning(int failureCount,
				ShaiCalendar lastReceived) {

			if (GuiFacade.hasGui()) {
				System.out.println(". . . Showing dialog");
				showWarningDialog(""
								+ "The connection to the server is experiencing difficulty.\n"
								+ failureCount
								+ " connection attempts have failued; after "
								+ FAILURE_COUNT_FOR_SUICIDE
								+ " failures, Aurora will shut down.\n"
								+ "\n"
								+ "If this occurs, the session will provide an emergency save of your data based on the current UI-side data model.\n"
								+ "If you kill your Aurora session, this will not be possible",
								false);
			} else {
				System.out.println();
			}

			super.heartbeatLostWarning(failureCount, lastReceived);
		}

		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			System.out.print("Reached heartbeat failure termination level");
			if (GuiFacade.hasGui()) {
				System.out.println(". . . Showing dialog");
			} else {
				System.out.println();
			}

			super.heartbeatLost(failureCount, lastReceived);
		}
	}

	public static class UiServerLostListener {

	}

	private class MetaServerLostListener implements HeartbeatLostListener {

		public void heartbeatLost(int failureCount, ShaiCalendar lastReceived) {
			// Eight failures trigger a single warning; the receiver is then stopped so the dialog
			// is not repeated.
			if (failureCount >= 8 && GuiFacade.getMainWindow() != null) {
				showWarningDialog(
						"The connection to the metaserver has been lost.\n"
								+ "You will no longer be able to access the database.",
						false);
				_msHeartbeatReceiver.stop();
			}
		}

	}
	
	/**
	 * Set once from the metaserver's termination count when the class loads; used both to decide
	 * termination and in the warning text.
	 */
	public static int FAILURE_COUNT_FOR_SUICIDE = MetaServer.HB_TROUBLE_WAIT_FOR_TERMINATE_COUNT;

}

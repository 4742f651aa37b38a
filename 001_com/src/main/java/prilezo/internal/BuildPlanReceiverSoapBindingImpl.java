/*
 * Server-side BuildPlanReceiver that acknowledges each incoming build plan. An inner
 * AbstractHelper subclass appends a timestamped record of the plan's control station and line
 * number to its writer and then reports true. That helper names its log file and returns null for
 * its JMS name, helper type and messaging helper.
 */
package prilezo.internal;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.helper.AbstractHelper;

import prilezo.BuildPlanReceiver;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingHelper;
import com.drarator.aurora.networking.jms.JmsLink;

import java.rmi.RemoteException;
import java.util.Date;

/**
 * 
 * Receiver for Aurora build plan messages.
 *
 */
public class BuildPlanReceiverSoapBindingImpl
	implements BuildPlanReceiver {

	BuildPlanListPrinter _bplHelper = new BuildPlanListPrinter();

	public BuildPlanReceiverSoapBindingImpl() {
	}

	@Override
	public Boolean updateBuildPlan(AuroraBuildPlan buildPlan)
			throws RemoteException {
		// The helper's boolean is boxed on return, and the helper returns true on every call.
		return _bplHelper.updateBuildPlan(buildPlan);
	}

	protected class BuildPlanListPrinter extends AbstractHelper {

		public BuildPlanListPrinter() {
		}

		public boolean updateBuildPlan(AuroraBuildPlan buildPlan) {
			// writer comes from AbstractHelper. When it is null nothing is logged, yet the plan is
			// still acknowledged with true.
			if (writer != null)
			{
				writer.println();
				writer.println("-----------------------------------------");
				writer.println("Received (" + (new Date(System.currentTimeMillis())) + "):");
				writer.println("-----------------------------------------");
				writer.println("Control Station = " + buildPlan.getControlStation());
				writer.println("Line Number = " + buildPlan.getLineNumber());
				// The flush after each record lets the log show every plan as soon as it is
				// received.
				writer.flush();
			}
			return true;
		}

		@Override
		protected String getLogFilename() {
			return "buildPlanReceiver.txt";
		}

		@Override
		protected MessagingHelper<AuroraMessage> createMessagingHelper(
				JmsLink link) {
			return null;
		}

		@Override
		protected String getJMSName() {
			return null;
		}

		@Override
		protected String getHelperType() {
			return null;
		}

	}
}

/*
 * Two checks of the build plan code. One opens a local server socket, lets sendBuildPlan post to
 * it and inspects the raw HTTP request that the receiver thread collected. The other formats dates
 * while the default time zone is not UTC and expects them back in UTC.
 */
package PelbeVik.Aurora.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

import PelbeVik.Aurora.Aurora_BuildPlanListRequest;
import PelbeVik.Aurora.Aurora_SOI;
import PelbeVik.Aurora.Aurora_StableJobProperties;

/**
 * sendBuildPlan posts the build plan as a SOAP request to the receiver at its address
 * (localhost:9080); here a socket takes the request and closes.
 */
public class BPRTestTest {

	@Test(timeout = 60000)
	public void sendBuildPlanPostsTheSoapRequest() throws Exception {
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		// The port must be free, or the constructor throws. It is bound before sendBuildPlan runs,
		// so the connection finds a listener, and the try-with-resources closes it after the
		// receiver has finished.
		try (ServerSocket server = new ServerSocket(9080)) {
			Thread receiver = new Thread(() -> {
				try (Socket socket = server.accept()) {
					InputStream in = socket.getInputStream();
					byte[] buffer = new byte[8192];
					// Stops once the closing envelope tag has arrived or the stream ends. The tag
					// is checked before each read, so nothing more is awaited after it. The whole
					// buffer is decoded afresh on each pass.
					for (int n; !received.toString("UTF-8").contains("</soapenv:Envelope>") && (n = in.read(buffer)) > 0;) {
						received.write(buffer, 0, n);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			receiver.start();
			BPRTest test = new BPRTest();
			test.sendBuildPlan(test.constructTestBuildPlanList(new Aurora_BuildPlanListRequest("192", "1", null)));
			// Joining makes everything the receiver wrote into received visible here before it is
			// read, and keeps the server open until then.
			receiver.join();
		}
		String request = new String(received.toByteArray(), StandardCharsets.UTF_8);
		assertTrue(request, request.startsWith("POST /AuroraBuildPlanReceiver/sca/AuroraBuildPlanReceiverExport1 "));
		assertTrue(request, request.contains("sendBuildPlan") && request.contains("192"));
	}

	/** An SOI's dates are sent in UTC, as their 'Z' says, whatever the default time zone. */
	@Test
	public void soiDatesAreSentInUtc() {
		TimeZone defaultZone = TimeZone.getDefault();
		// A zone other than UTC makes any use of the default zone show up as a wrong hour. finally
		// restores the original zone for the tests that follow.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try {
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(1709647629250L); // 2024-03-05 14:07:09.250 UTC
			Aurora_SOI soi = new Aurora_SOI();
			soi.setStartDate(date);
			Aurora_StableJobProperties stableProps = new Aurora_StableJobProperties();
			stableProps.setBaselineStartDate(date);
			assertEquals("2024-03-05T14:07:09.250Z", soi.getStartDate());
			assertEquals("2024-03-05T14:07:09.250Z", stableProps.getBaselineStartDate());
		} finally {
			TimeZone.setDefault(defaultZone);
		}
	}
}

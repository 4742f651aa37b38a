/*
 * Plays the remote peer of JavaScriptSimulatorAPI over a loopback socket. The test listens on a
 * free port and passes host and port through system properties. The API runs on its own thread and
 * connects to that port. Each command is one line, and each answer is a block of lines ending with
 * a line holding only ".". The session checks the opening greeting, an error for a refused action,
 * "next" steps up to the goal, and "quit".
 */
package renbefen.simulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

import renbefen.Samples;
import renbefen.model.HeuristicHff;
import renbefen.model.SuccessorsGenerator;
import renbefen.parser.ProblemParser;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Planner;
import stats.Distribution;

public class JavaScriptSimulatorAPITest {

	/**
	 * Collects one answer block, leaving out the "." that ends it.
	 */
	private static List<String> answer(BufferedReader in) throws Exception {
		List<String> lines = new ArrayList<>();
		for (String l = in.readLine(); !".".equals(l); l = in.readLine()) {
			lines.add(l);
		}
		return lines;
	}

	@Test
	public void jsmodePeerPlaysThePlanToTheGoal() throws Exception {
		Planner.debugLevel = 0;
		// A fixed seed for the shared random source, so the sampled outcomes repeat from run to
		// run.
		Distribution.random = new Random(1);
		ProblemParser p = Samples.rescue();
		JavaScriptSimulatorAPI api = new JavaScriptSimulatorAPI(p.initState, p.world, p.goal, new HeuristicHff(),
				new SuccessorsGenerator(), new NonCondPlanner());
		// Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
		// connection expected.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty(JavaScriptSimulatorAPI.HOST_PROPERTY, "127.0.0.1");
			System.setProperty(JavaScriptSimulatorAPI.PORT_PROPERTY, String.valueOf(server.getLocalPort()));
			// The API runs on its own thread while this one accepts the connection and plays the
			// peer.
			Thread planner = new Thread(() -> {
				try {
					api.run();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			planner.start();
			try (Socket peer = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
				PrintWriter out = new PrintWriter(peer.getOutputStream(), true, StandardCharsets.UTF_8);
				assertEquals("ready rescue-p1", answer(in).get(0));
				out.println("do (drive amb1 base hospital)");
				assertTrue(answer(in).get(0).startsWith("error"));
				List<String> last = null;
				// The loop allows up to 20 steps. Each must answer with a line starting with "done
				// ", and the loop stops once a block contains "goal reached".
				for (int i = 0; i < 20; i++) {
					out.println("next");
					last = answer(in);
					assertTrue(String.valueOf(last), last.get(0).startsWith("done "));
					if (last.contains("goal reached")) {
						break;
					}
				}
				assertTrue(String.valueOf(last), last.contains("goal reached"));
				out.println("quit");
				assertEquals("bye", answer(in).get(0));
			}
			// The wait is bounded at 10 seconds, so a simulator that keeps running does not hang
			// the test.
			planner.join(10000);
		} finally {
			// The properties are cleared even on failure, so other tests do not see them.
			System.clearProperty(JavaScriptSimulatorAPI.HOST_PROPERTY);
			System.clearProperty(JavaScriptSimulatorAPI.PORT_PROPERTY);
		}
	}
}

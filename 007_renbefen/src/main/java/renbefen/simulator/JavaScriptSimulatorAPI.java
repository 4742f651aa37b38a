package renbefen.simulator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import renbefen.model.Action;
import renbefen.model.Goal;
import renbefen.model.ReplaningContext;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.model.World;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;

/**
 * Executes a problem step by step for a simulator: the actions are carried out one at a time,
 * each taking a duration drawn from its distribution, and the planner is called again from the
 * state reached. The same line commands drive it from the console ({@link #launch()}, game mode)
 * and from a JavaScript simulator over TCP ({@link #run()}):
 * <pre>
 * state            the current facts, time and cost
 * actions          the applicable actions
 * do (ACTION ...)  carries out an action
 * plan             plans from the current state
 * next             carries out the next action of the plan (planning first if needed)
 * goal             whether the goal is reached
 * help, quit
 * </pre>
 * Over TCP each answer ends with a line holding a single ".".
 */
public class JavaScriptSimulatorAPI {
	/** System properties giving the simulator's address for {@link #run()}. */
	public static final String HOST_PROPERTY = "renbefen.js.host";
	public static final String PORT_PROPERTY = "renbefen.js.port";
	public static final int DEFAULT_PORT = 8765;

	private final World world;
	private final Goal goal;
	private final AbstractHeuristic heuristic;
	private final SuccessorsGenerator succsgen;
	private final NonCondPlanner planner;

	private State current;
	private Plan plan;
	private int planStep;

	public JavaScriptSimulatorAPI(State initialState, World world, Goal goal, AbstractHeuristic heuristic,
			SuccessorsGenerator succsgen, NonCondPlanner planner) {
		this.world = world;
		this.goal = goal;
		this.heuristic = heuristic;
		this.succsgen = succsgen;
		this.planner = planner;
		// A copy with variance 0: during execution the time reached is known exactly.
		this.current = new State(world, initialState.getFacts());
		this.current.costTotal = initialState.costTotal;
		this.current.initRanVars(initialState.getTimeMean(), 0);
	}

	/** Game mode: the commands are read from the console until "quit" or the end of the input. */
	public void launch() throws IOException {
		PrintWriter out = new PrintWriter(System.out, true);
		out.println("Game mode on " + world.name + ". " + goal);
		out.println("Type 'help' for the commands.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		out.print("> ");
		out.flush();
		String line;
		// Stops on "quit" or "exit", or at the end of the input.
		while ((line = in.readLine()) != null && handle(line, out)) {
			out.print("> ");
			out.flush();
		}
	}

	/**
	 * JS mode: connects to the simulator at the address given by the system properties
	 * {@value #HOST_PROPERTY} (this machine by default) and {@value #PORT_PROPERTY} (default
	 * {@value #DEFAULT_PORT}), then answers its commands until "quit" or the connection closes.
	 */
	public void run() throws IOException {
		String host = System.getProperty(HOST_PROPERTY, "localhost");
		// Falls back to the default when the property is missing or not a number.
		int port = Integer.getInteger(PORT_PROPERTY, DEFAULT_PORT);
		System.out.println("Connecting to the simulator at " + host + ":" + port + " ...");
		try (Socket socket = new Socket(host, port)) {
			// Auto-flush on println sends each answer at once.
			serve(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)),
					new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8));
		}
		System.out.println("Simulator disconnected.");
	}

	/** Answers the commands read from {@code in}, each answer ending with a "." line. */
	public void serve(BufferedReader in, PrintWriter out) throws IOException {
		out.println("ready " + world.name);
		// The greeting ends with "." like every answer.
		out.println(".");
		String line;
		boolean go = true;
		while (go && (line = in.readLine()) != null) {
			go = handle(line, out);
			// The "." also follows the "bye" of quit.
			out.println(".");
		}
	}

	/** Carries out one command; false for "quit". */
	public boolean handle(String line, PrintWriter out) {
		String cmd = line.trim();
		// A blank line gives a single empty word, which hits case "" and prints nothing.
		String word = cmd.split("\\s+")[0].toLowerCase();
		switch (word) {
			case "":
				break;
			case "quit":
			case "exit":
				out.println("bye");
				return false;
			case "help":
				out.println("state | actions | do (ACTION ARGS) | plan | next | goal | quit");
				break;
			case "state":
				out.println(current);
				break;
			case "goal":
				out.println(goal.isSatisfiedBy(current) ? "goal reached" : "goal not reached");
				break;
			case "actions":
				for (Action a : succsgen.applicableActions(current)) {
					out.println(a + " cost " + a.cost + " duration " + a.duration);
				}
				break;
			case "plan":
				replan();
				out.println(plan);
				break;
			case "next":
				// Plans again when there is no plan, when the last one failed, or when it is used
				// up.
				if (plan == null || !plan.isFound() || planStep >= plan.getActions().size()) {
					replan();
				}
				// replan always sets plan, so it is not null here.
				if (!plan.isFound()) {
					out.println(plan);
				} else if (planStep >= plan.getActions().size()) {
					out.println("nothing left to do");
				} else {
					execute(plan.getActions().get(planStep), out);
				}
				break;
			case "do":
				// Drops the two letters of "do". The name is matched against each applicable
				// action's text, ignoring case and collapsing runs of spaces; the last match wins.
				String name = cmd.substring(2).trim();
				Action chosen = null;
				for (Action a : succsgen.applicableActions(current)) {
					if (a.toString().equalsIgnoreCase(name.replaceAll("\\s+", " "))) {
						chosen = a;
					}
				}
				if (chosen == null) {
					out.println("error: " + name + " is not an applicable action");
				} else {
					execute(chosen, out);
				}
				break;
			default:
				out.println("error: unknown command '" + word + "' (try help)");
		}
		return true;
	}

	/** Plans from the current state, keeping the rest of the current plan if it still works. */
	private void replan() {
		// Passes the current plan and step, so the planner can keep the rest of the plan.
		ReplaningContext context = new ReplaningContext(current, plan, planStep);
		plan = planner.generatePlan(world, current, goal, heuristic, succsgen, context);
		// Both a kept rest and a new plan start from the current state, so they begin at index 0.
		planStep = 0;
	}

	/** Carries out {@code a}: its duration is drawn, so the time reached is known exactly. */
	private void execute(Action a, PrintWriter out) {
		double duration = a.duration.sample();
		// The clock advances by the drawn duration, not the mean.
		double time = current.getTimeMean() + duration;
		State next = current.apply(a);
		next.initRanVars(time, 0);
		// The plan's next step is this action only if it was taken from the plan.
		List<Action> steps = plan == null ? null : plan.getActions();
		// Compares by identity: only the Action object taken from the plan advances it.
		if (steps != null && planStep < steps.size() && steps.get(planStep) == a) {
			planStep++;
		} else {
			// Any other action drops the plan; the next "next" plans again.
			plan = null;
			planStep = 0;
		}
		current = next;
		out.println(String.format(java.util.Locale.ROOT, "done %s in %.3f, time %.3f, cost %s", a, duration, time,
				current.costTotal));
		if (goal.isSatisfiedBy(current)) {
			out.println("goal reached");
		}
	}
}

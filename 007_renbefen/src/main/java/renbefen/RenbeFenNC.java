/*
 * Command-line front end of the planner: with no arguments it opens the JavaFX interface,
 * otherwise it reads options, then a domain file and any number of problem files. Each problem is
 * parsed against the single domain, given a heuristic and a freshly configured NonCondPlanner, and
 * then either handed to the JavaScript simulator or planned one or more times while cost and time
 * statistics are collected. Two test switches bypass all of this and exit early. The static run
 * method plans an already parsed problem with fixed settings and can resume from a replanning
 * context.
 */
package renbefen;

import renbefen.fcms.FcmJson;
import renbefen.model.Domain;
import renbefen.model.Goal;
import renbefen.model.HeuristicDefault;
import renbefen.model.HeuristicHadd;
import renbefen.model.HeuristicHff;
import renbefen.model.HeuristicHmax;
import renbefen.model.ReplaningContext;
import renbefen.model.State;
import renbefen.model.SuccessorsGenerator;
import renbefen.model.World;
import renbefen.parser.DomainParser;
import renbefen.parser.ProblemParser;
import renbefen.planner.AbstractHeuristic;
import renbefen.planner.AbstractState;
import renbefen.planner.NonCondPlanner;
import renbefen.planner.Plan;
import renbefen.planner.Planner;
import renbefen.simulator.JavaScriptSimulatorAPI;

import java.io.FileReader;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javafx.application.Application;

import net.sourceforge.jFuzzyLogic.FIS;
import net.sourceforge.jFuzzyLogic.plot.JFuzzyChart;

import stats.Distribution;

import ui.MainRenbeFen;

/**
 * Interface textuelle du generateur de plan (main).
 */
public class RenbeFenNC {

	public static void main(String[] args) throws Exception {
		String domainefilename = null;
		List<String> problems = new LinkedList<>();
		// Upper bound on states the planner may explore; overridden by -maxstates.
		int nbMaxState = 1000000000;
		// -maxPlanningTime takes seconds and is converted to this millisecond value.
		int maxPlanningTime = 600000; //En milisecondes
		// Zero means the planner's own horizon is kept; only a positive value is passed on.
		double maxHorizon = 0;
		double heuristicWeight = 1.0;
		boolean badargument = false;
		boolean outPlan = false;
		boolean outPathStates = false;
		boolean simulatePlan = false;
		boolean gameMode = false;
        boolean jsmode = false;
		boolean testfcm = false;
		boolean testjfuzzy = false;
		String fcmmode = "both";
		double alpha = 0.9;
		int heurNo = 1;
		// Default thread count is the number of processors the JVM reports.
		int nbMaxThreads = Runtime.getRuntime().availableProcessors();
		int debugLevel = 1;
		int nbTimesCallPlanner = 1;

		// Sans argument : lancement de l'interface graphique
		if (args.length == 0) {
			Application.launch(MainRenbeFen.class, new String[0]);
			return;
		}

		int i;
		// Options that take a value read it with args[++i], so the value is consumed here and
		// never treated as a file name.
		for (i = 0; i < args.length; i++) {
			if (args[i].startsWith("-")) {
				if (args[i].equals("-hw")) {
					heuristicWeight = Double.parseDouble(args[++i]);
				} else if (args[i].equalsIgnoreCase("-maxstates")) {
					nbMaxState = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-maxPlanningTime")) {
					// Seconds to milliseconds, e.g. "-maxPlanningTime 30" gives 30000.
					maxPlanningTime = Integer.parseInt(args[++i])*1000;
				} else if (args[i].equalsIgnoreCase("-outplan")) {
					outPlan = true;
				} else if (args[i].equalsIgnoreCase("-simulatePlan")) {
					simulatePlan = true;
				} else if (args[i].equalsIgnoreCase("-gamemode")) {
					gameMode = true;
				} else if (args[i].equalsIgnoreCase("-jsmode")) {
					jsmode = true;
				} else if (args[i].equalsIgnoreCase("-testfcm")) {
					testfcm = true;
				} else if (args[i].equalsIgnoreCase("-testjfuzzy")) {
					testjfuzzy = true;
				} else if (args[i].equalsIgnoreCase("-fcmmode")) {
					fcmmode = args[++i];
				} else if (args[i].equalsIgnoreCase("-alpha")) {
					alpha = Double.parseDouble(args[++i]);
				} else if (args[i].equalsIgnoreCase("-maxHorizon")) {
					maxHorizon = Double.parseDouble(args[++i]);
				} else if (args[i].equalsIgnoreCase("-nbThreads")||args[i].equals("-nbMaxThreads")) {
					nbMaxThreads = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-nbTimesCallPlanner")) {
					nbTimesCallPlanner = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-seed")) {
					// Replaces the shared generator used by Distribution with one seeded from the
					// given integer.
					Distribution.random = new Random(Integer.parseInt(args[++i]));
				} else if (args[i].equalsIgnoreCase("-h")) {
					heurNo = Integer.parseInt(args[++i]);
				} else if (args[i].equalsIgnoreCase("-d")) {
					debugLevel = Integer.parseInt(args[++i]);
				} else {
					System.err.println("Invalid option: "+args[i]);
					badargument = true;
				}
			} else {
				// The first non-option argument is the domain; every later one is a problem, kept
				// in order.
				if (domainefilename == null) {
					domainefilename = args[i];
				} else {
					problems.add(args[i]);
				}
			}
		}

		// FCM test mode treats the domain argument as the FCM file, runs it with one input set to
		// 1.0, prints the paths and exits without parsing any domain.
		if (testfcm) {
			Planner.debugLevel = debugLevel;
			Planner.debugLevel = 3;
			FcmJson fcm = new FcmJson(domainefilename);
			Map<String,Double> params = new HashMap<>();
			params.put("PVA needs perfusion", 1.0);
			fcm.execute(params);
			fcm.printPaths();
			System.exit(0);
		}

		// Fuzzy test mode loads the FCL file from the classpath, sets two inputs, prints the
		// defuzzified output and charts it, then waits for Enter so the chart stays open before
		// exiting.
		if (testjfuzzy) {
			InputStream inputStream = RenbeFenNC.class.getClassLoader().getResourceAsStream("renbefen/fcms/add_victim.fcl");
			FIS fis = FIS.load(inputStream, true);
			fis.setVariable("total_victims",1);
			fis.setVariable("difficulty",8);
			fis.evaluate();
			System.out.println("new_victim : "+fis.getVariable("add_victim").getLatestDefuzzifiedValue());
			JFuzzyChart.get().chart(fis);
			Scanner pauser = new Scanner(System.in);
			System.out.println("pause");
			pauser.nextLine();
			System.exit(0);
		}

		// Checked only after the test modes, so those modes run even with a bad option.
		if (domainefilename == null || badargument) {
			System.out.println("RenbeFenNC [options] domain problem");
			return;
		}
		System.out.print("Loading domain: '" + domainefilename + "' ...");
		FileReader reader = new FileReader(domainefilename);
		DomainParser dparser = new DomainParser(reader);
		Domain domain = dparser.Domain();
		reader.close();
		System.out.println(" Done.");

		// Each problem is parsed against the same Domain object; the parser then exposes the
		// world, initial state and goal.
		for (String problemfilename : problems) {
			System.out.print("Loading problem: '" + problemfilename + "' ...");
			FileReader problemreader = new FileReader(problemfilename);
			ProblemParser pparser = new ProblemParser(problemreader);
			pparser.Problem(domain);
			problemreader.close();
			System.out.println(" Done.");

			World world = pparser.world;
			State initialstate = pparser.initState;
			Goal goal = pparser.goal;

			System.out.println(initialstate);

			SuccessorsGenerator succsgen = new SuccessorsGenerator();

			AbstractHeuristic heur;
			// The default branch has no break and falls into case 0, so an unknown number such as
			// -h 7 prints a warning and then uses HeuristicDefault.
			switch (heurNo) {
				default:
					System.out.println("Warning: Heuristic No " + heurNo + " does not exist!");
				case 0:
					heur = new HeuristicDefault();
					break;
				case 1:
					heur = new HeuristicHmax();
					break;
				case 2:
					heur = new HeuristicHadd();
					break;
				case 3:
					heur = new HeuristicHff();
					break;
			}
			heur.weight = heuristicWeight;

			ArrayList<Double> costs = new ArrayList<Double>();
			double mincost = Double.POSITIVE_INFINITY;
			double maxcost = 0;
			double meancost = 0;
			ArrayList<Double> times = new ArrayList<Double>();
			double mintime = Double.POSITIVE_INFINITY;
			double maxtime = 0;
			double meantime = 0;

			// Random variables of the static model and the initial state are initialised before
			// any planning or simulation uses them.
			world.staticmodel.initRanVars(0, 0);
			initialstate.initRanVars(0, 0);

			// A new planner is built for each problem, so settings and last-run results do not
			// carry over between problems.
			NonCondPlanner planner = new NonCondPlanner();
			planner.nbMaxThreads = nbMaxThreads;
			planner.maxStates = nbMaxState;
			planner.maxPlanningTime = maxPlanningTime;
			planner.alpha = alpha;
			Planner.debugLevel = debugLevel;
			planner.fcmmode = fcmmode;
			if (maxHorizon > 0) {
				planner.maxHorizonPlan = maxHorizon;
			}

			// Both simulator modes replace the planning loop; continue moves on to the next
			// problem without calling generatePlan here.
			if (gameMode) {
				JavaScriptSimulatorAPI js = new JavaScriptSimulatorAPI(initialstate,world,goal,heur,succsgen,planner);
				js.launch();
				continue;
			}

            if(jsmode){
                JavaScriptSimulatorAPI js = new JavaScriptSimulatorAPI(initialstate,world,goal,heur,succsgen,planner);
                js.run();
                continue;
			}
			

			for (int k = 0; k < nbTimesCallPlanner; k++) {
				if (nbTimesCallPlanner > 1) {
					System.out.println("="+(k+1)+"/"+nbTimesCallPlanner);
				}
				// Garbage collection is requested before each run, ahead of the planning time
				// being measured.
				System.gc();
				System.gc();
				System.gc();

				Plan plan = planner.generatePlan(world, initialstate, goal, heur, succsgen, null);
				System.out.println(plan);

				// A run that ends with no final state counts as infinite cost, which then makes
				// the mean cost infinite as well.
				double cost = (planner.lastState == null ? Double.POSITIVE_INFINITY : ((State)planner.lastState).costTotal);
				double time = planner.lastPlanningDuration;
				costs.add(cost);
				times.add(time);
				if (cost > maxcost) {maxcost = cost;}
				if (cost < mincost) {mincost = cost;}
				meancost += cost;
				if (time > maxtime) {maxtime = time;}
				if (time < mintime) {mintime = time;}
				meantime += time;
				
				if (outPlan) {
					String planfilename;
					// Derives the plan file from the problem name: "p01.apl" gives "p01.plan",
					// "p01.txt" gives "p01.txt.plan"; repeated runs overwrite the same file.
					if (problemfilename.endsWith(".apl")) {
						planfilename = problemfilename.substring(0, problemfilename.length()-4);
					} else {
						planfilename = problemfilename;
					}
					planfilename += ".plan";
					PrintWriter outplan = new PrintWriter(planfilename);
					outplan.println(plan);
					outplan.close();
				}
				if (outPathStates) {
					System.out.println("States from Initial State to State which satisfies the Goal :");
					for (AbstractState state : planner.lastPathStates) {
						if (state.getLastAction() != null) {
							System.out.println("-->" + state.getLastAction());
						}
						System.out.println("" + state);
					}
				}
			}
			// Totals are divided only when there were several runs, e.g. costs 10 and 14 give mean
			// 12 with range [10,14].
			if (nbTimesCallPlanner > 1) {
				meancost /= nbTimesCallPlanner;
				meantime /= nbTimesCallPlanner;

				System.out.println("\nCosts: "+costs);
				System.out.println("Times: "+times);
				System.out.println("Mean cost=" + meancost + "   Costs in [" + mincost + "," + maxcost + "]");
				System.out.println("Mean time=" + meantime + "   Times in [" + mintime + "," + maxtime + "]");
			}
		}

	}
	
	/**
	 * Plans a problem that has already been parsed, with the chosen heuristic at weight 1.0, one
	 * thread and a 600000 ms limit. When a replanning context is given, planning starts from its
	 * initial state and the context is passed to the planner; otherwise it starts from the parsed
	 * initial state. Returns the plan after printing it.
	 */
	public static Plan run (ProblemParser pparser, Heuristic heuristicSelected, ReplaningContext replan_context) {
		World world = pparser.world;
		State initialstate = pparser.initState;
		Goal goal = pparser.goal;
		
		System.out.println(initialstate);

		//instantiation du generator of succesors states (et de son cache)
		SuccessorsGenerator succsgen = new SuccessorsGenerator();
		
		AbstractHeuristic heur;
		// Maps each enum constant to its heuristic class; the default branch falls through to
		// HeuristicDefault after a warning.
		switch (heuristicSelected) {
			default :
				System.out.println("Warning: Heuristic No "+heuristicSelected+" does not exist!");
			case Default:
				heur = new HeuristicDefault();
				break;
			case hFF:
				heur = new HeuristicHff();
				break;
			case hAdd:
				heur = new HeuristicHadd();
				break;
			case hMax:
				heur = new HeuristicHmax();
				break;
		}
		heur.weight = 1.0;

		// Same random-variable initialisation as in main, done before the planner reads the model.
		world.staticmodel.initRanVars(0, 0);
		initialstate.initRanVars(0, 0);

		NonCondPlanner planner = new NonCondPlanner();
		planner.nbMaxThreads = 1;
		planner.maxStates = 1410065408;
		planner.maxPlanningTime = 600000;
		Planner.debugLevel = 1;
		planner.fcmmode = "both";

		System.gc();
		System.gc();
		System.gc();

		// The start state comes from the replanning context when there is one, so a partly
		// executed plan can be continued rather than restarted from the problem's initial state.
		Plan plan = planner.generatePlan(world, replan_context != null ? replan_context.getInitState() : initialstate, goal, heur, succsgen, replan_context);
		System.out.println(plan);

		return plan;
	}

	/**
	 * Heuristic choices accepted by run, one per heuristic class it can build.
	 */
	public enum Heuristic {
		Default,
		hAdd,
		hMax,
		hFF
	}

}

/*
 * Loads a fuzzy cognitive map from JSON into two views kept side by side. One is a name-to-concept
 * map carrying the weighted influences that the runner evaluates. The other is a directed graph
 * over the same names, used only for path queries. Loading throws IllegalArgumentException on a
 * repeated name, on a relation naming an undeclared concept, or on a relation into an input
 * concept. The tick counter and the trace text are filled in by the runner, and callers reset them
 * between runs.
 */
package fcm;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.Graph;
import org.jgrapht.GraphPath;
import org.jgrapht.alg.shortestpath.AllDirectedPaths;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A fuzzy cognitive map read from a JSON file (a path, or else a class path resource):
 * <pre>
 * { "concepts": [ { "name": "...", "fancyName": "...", "input": true, "duration": 1 }, ... ],
 *   "relations": [ { "from": "...", "to": "...", "weight": 1.0 }, ... ] }
 * </pre>
 * "fancyName", "input" (false) and "duration" (1 tick) may be left out.
 */
public class CognitiveMap {
	private final String name;
	private final Map<String, Concept> concepts = new LinkedHashMap<>();
	private final Graph<String, DefaultEdge> graph = new DefaultDirectedGraph<>(DefaultEdge.class);
	private int nbTicks;
	/** What the last run did, tick by tick. */
	public String lastExecutionTraces = "";

	public CognitiveMap(String name, String fileName) {
		this.name = name;
		// The map is read as UTF-8 whatever the platform default is. The try closes the stream
		// even when parsing fails, and an I/O failure is rethrown unchecked, so the constructor
		// declares no exception.
		try (Reader reader = new InputStreamReader(open(fileName), StandardCharsets.UTF_8)) {
			load(JsonParser.parseReader(reader).getAsJsonObject());
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read the map " + fileName, e);
		}
	}

	private static InputStream open(String fileName) throws IOException {
		// A file on disk wins over a class path resource with the same name.
		if (Files.exists(Paths.get(fileName))) {
			return new FileInputStream(fileName);
		}
		InputStream in = CognitiveMap.class.getClassLoader().getResourceAsStream(fileName);
		// getResourceAsStream gives null rather than throwing, so the absence becomes an
		// IOException here, which the constructor wraps.
		if (in == null) {
			throw new IOException("no file or resource " + fileName);
		}
		return in;
	}

	private void load(JsonObject json) {
		for (JsonElement e : json.getAsJsonArray("concepts")) {
			JsonObject c = e.getAsJsonObject();
			String n = c.get("name").getAsString();
			// Rejecting repeated names keeps the concept map and the graph's vertex set in step,
			// one entry per name.
			if (concepts.containsKey(n)) {
				throw new IllegalArgumentException("Concept " + n + " is declared twice");
			}
			concepts.put(n, new Concept(n, c.has("fancyName") ? c.get("fancyName").getAsString() : null,
					c.has("input") && c.get("input").getAsBoolean(), c.has("duration") ? c.get("duration").getAsInt() : 1));
			graph.addVertex(n);
		}
		// A map with no relations is allowed. Its concepts then have no influences and no edges,
		// so getAllPaths gives an empty list.
		JsonArray relations = json.has("relations") ? json.getAsJsonArray("relations") : new JsonArray();
		for (JsonElement e : relations) {
			JsonObject r = e.getAsJsonObject();
			Concept from = getExisting(r.get("from").getAsString());
			Concept to = getExisting(r.get("to").getAsString());
			// A relation into an input concept is refused before its influence or edge is
			// recorded; relations loaded before it stay in place.
			if (to.isAnInputConcept()) {
				throw new IllegalArgumentException("Input concept " + to.getName() + " cannot be influenced");
			}
			// The runner reads the weights from this influence list; the graph edge added next
			// carries no weight.
			to.addInfluence(from, r.get("weight").getAsDouble());
			graph.addEdge(from.getName(), to.getName());
		}
	}

	private Concept getExisting(String n) {
		Concept c = concepts.get(n);
		if (c == null) {
			throw new IllegalArgumentException("Unknown concept " + n);
		}
		return c;
	}

	public String getName() {
		return name;
	}

	public Map<String, Concept> getConcepts() {
		return concepts;
	}

	public Concept getConcept(String name) {
		return concepts.get(name);
	}

	/**
	 * Every simple path from a concept nothing acts on to a concept that acts on nothing; a
	 * concept with no edge at all gives no path.
	 */
	public List<GraphPath<String, DefaultEdge>> getAllPaths() {
		Set<String> sources = new HashSet<>();
		Set<String> sinks = new HashSet<>();
		for (String v : graph.vertexSet()) {
			// A source needs no incoming edge and at least one outgoing edge, and a sink the
			// reverse, so isolated concepts fall in neither set. For A→B→C plus A→C, the sources
			// are {A} and the sinks are {C}.
			if (graph.inDegreeOf(v) == 0 && graph.outDegreeOf(v) > 0) {
				sources.add(v);
			}
			if (graph.outDegreeOf(v) == 0 && graph.inDegreeOf(v) > 0) {
				sinks.add(v);
			}
		}
		List<GraphPath<String, DefaultEdge>> res = new ArrayList<>();
		// With no source or no sink there can be no path, so the search is skipped.
		if (sources.isEmpty() || sinks.isEmpty()) {
			return res;
		}
		// The search takes simple paths only and no length bound (null), so no vertex repeats
		// within a path. For the example above it yields A→B→C and A→C.
		for (GraphPath<String, DefaultEdge> p : new AllDirectedPaths<>(graph).getAllPaths(sources, sinks, true, null)) {
			if (!p.getEdgeList().isEmpty()) {
				res.add(p);
			}
		}
		return res;
	}

	/** The number of ticks the last run took. */
	public int getNbTicks() {
		return nbTicks;
	}

	/**
	 * Called by the runner once per tick. Nothing else here resets the count, so resetNbTicks must
	 * run before a new run, or the runner's tick limit also counts the earlier run.
	 */
	public void incNbTicks() {
		nbTicks++;
	}

	public void resetNbTicks() {
		nbTicks = 0;
		// The traces are cleared with the counter so that both describe the same run.
		lastExecutionTraces = "";
	}

	/** How many ticks a change of the concept's value takes, or null for an unknown concept. */
	public Integer getDuration(String concept) {
		Concept c = concepts.get(concept);
		return c == null ? null : c.getDuration();
	}

	@Override
	public String toString() {
		return "CognitiveMap " + name + " " + concepts.values();
	}
}

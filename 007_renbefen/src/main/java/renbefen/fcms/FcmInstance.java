/*
 * Wraps a fuzzy cognitive map so callers can seed concept outputs, run the runner until it
 * converges, and read concept values, names and durations back. Every method here shares the map
 * field, and execute also uses runner, so a subclass must assign map and bind runner to it before
 * execute is called. getAllPaths turns the map's graph paths into the longest runs of chosen
 * concepts.
 */
package renbefen.fcms;

import fcm.CognitiveMap;
import fcm.Concept;
import fcm.utils.SimpleFcmRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.GraphPath;
import org.jgrapht.graph.DefaultEdge;

public abstract class FcmInstance {
    protected CognitiveMap map;
    /**
     * The runner keeps its own map reference, and execute never sets it, so a subclass has to call
     * setMap itself.
     */
    protected SimpleFcmRunner runner = new SimpleFcmRunner(0.1, 50);

    protected List<String> params;

    public CognitiveMap getMap() {
        return map;
    }

    /**
     * Collects, for every path of the map, the sequence of concepts contained in {@code outputs},
     * keeping only the maximal sequences (those that are not a sub-list of another one).
     */
    public Set<List<String>> getAllPaths(Set<String> outputs) {
        // A list stays in this set only while no other stored list contains it as a contiguous
        // run.
        Set<List<String>> all_paths_concept = new HashSet<>();
        List<GraphPath<String, DefaultEdge>> paths = this.map.getAllPaths();
        for (GraphPath<String, DefaultEdge> path : paths) {
            List<String> concept_path = new ArrayList<>();
            // The path's start vertex is the source of its first edge; the loop below then adds
            // each edge target, so every vertex is checked once, in order.
            String first_n = path.getGraph().getEdgeSource(path.getEdgeList().get(0));
            if (outputs.contains(first_n)) {
                concept_path.add(first_n);
            }
            for (DefaultEdge edge : path.getEdgeList()) {
                String n = path.getGraph().getEdgeTarget(edge);
                if (outputs.contains(n)) {
                    concept_path.add(n);
                }
            }
            boolean isASubList = false;
            Set<List<String>> to_remove = new HashSet<>();
            for (List<String> l : all_paths_concept) {
                // Contiguity matters: [A, C] is not a sub-list of [A, B, C], so both would be
                // kept. An empty concept_path is a sub-list of any stored list, so it is dropped.
                if (Collections.indexOfSubList(l, concept_path) != -1) {
                    isASubList = true;
                } else if (Collections.indexOfSubList(concept_path, l) != -1) {
                    // Example: with [A, B] stored and a new [A, B, C], [A, B] is collected here
                    // and removed below, and [A, B, C] is added.
                    to_remove.add(l);
                }
            }
            if (!isASubList) {
                all_paths_concept.add(concept_path);
            }
            // Removal waits until after the loop because removing from the set while iterating it
            // would throw ConcurrentModificationException.
            for (List<String> l : to_remove) {
                all_paths_concept.remove(l);
            }
        }
        return all_paths_concept;
    }

    public FcmInstance(List<String> params) {
        this.params = params;
    }

    public FcmInstance() {

    }

    public String getExecutionLog() {
        return this.map.lastExecutionTraces;
    }

    public void execute(Map<String, Double> params) {

        // Zeroing every concept first stops values from an earlier run leaking in; concepts
        // missing from params start at 0.0.
        for (Concept c : this.map.getConcepts().values()) {
            c.setOutput(0.0);
            c.setInput(0.0);
        }
        this.map.resetNbTicks();

        for (Map.Entry<String, Double> param : params.entrySet()) {
            if (!this.map.getConcepts().containsKey(param.getKey())) {
                // The check runs after the reset, so an unknown key leaves the map zeroed, with
                // only the entries before it seeded.
                throw new UnsupportedOperationException("FCM call with invalid concept: " + param.getKey());
            } else {
                this.map.getConcepts().get(param.getKey()).setOutput(param.getValue());
            }
        }
        this.runner.converge_efcm();
    }

    public Double getConceptValue(String concept) {
        if (this.map.getConcepts().containsKey(concept)) {
            return this.map.getConcepts().get(concept).getOutput();
        } else {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }

    public String getConceptValueFancyName(String concept) {
        if (this.map.getConcepts().containsKey(concept)) {
            return this.map.getConcepts().get(concept).getFancyName();
        } else {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }

    public boolean hasNoPrecondition(String concept) {
        if (this.map.getConcepts().containsKey(concept)) {
            return this.map.getConcepts().get(concept).hasNoPrecondition();
        } else {
            throw new UnsupportedOperationException("Concept: " + concept + " does not exist.");
        }
    }

    public Integer getConceptValueChangeDuration(String concept) {
        // Unlike the getters above, this does no existence check, so an unknown name gets whatever
        // CognitiveMap.getDuration returns.
        return this.map.getDuration(concept);
    }
}

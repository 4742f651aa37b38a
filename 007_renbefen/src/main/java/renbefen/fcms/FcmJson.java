/*
 * Loads a cognitive map from a file and prints the concept chains whose values reached 1.0 or more
 * after a run.
 */
package renbefen.fcms;

import fcm.CognitiveMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class FcmJson extends FcmInstance  {


    public FcmJson(String file_name) {
        super(new ArrayList<>());
        this.map = new CognitiveMap("test", file_name);
        // Binding the runner to the freshly loaded map is what lets the inherited execute work.
        this.runner.setMap(this.map);
    }

    public void printPaths() {
        // Only non-input concepts are tracked, so input concepts never appear in the printed
        // chains.
        Set<String> outputs = this.map.getConcepts().values().stream().filter(c -> !c.isAnInputConcept()).map(c -> c.getName()).collect(Collectors.toSet());
        Set<List<String>> paths = this.getAllPaths(outputs);
        for (List<String> path: paths) {
            StringBuilder s = new StringBuilder();

            for (int i = 0; i < path.size(); i++) {
                String concept = path.get(i);
                // Concepts below 1.0 are left out, and a chain with none left prints nothing;
                // chains come out in HashSet order, which is unspecified.
                if (this.map.getConcept(concept).getOutput() < 1.0) {
                    continue;
                }
                s.append(concept);
                if (i < path.size() - 1) {
                    s.append(" -> ");
                }

            }
            if (!s.toString().isEmpty()) {
                System.out.println(s.toString());
            }
        }
    }
}

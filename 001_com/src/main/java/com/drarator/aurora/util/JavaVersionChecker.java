/*
 * Compares the running JVM's java.version property with lists of tested, problem and old versions,
 * and builds a warning text, or returns null when there is nothing to report. The tested and
 * problem lists merge config entries from JavaVersionTested and JavaVersionBad with the hard-coded
 * ones. Entries of the form "All <prefix>" match any version that starts with that prefix.
 */
package com.drarator.aurora.util;

import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JavaVersionChecker {

    public static final boolean ENFORCE_TESTED_VERSIONS = false;

    private static final List<String> JAVA_VERSIONS_WITH_KNOWN_PROBLEMS = Arrays.asList();

    /**
     * These prefixes match older version strings such as "1.8.0_292"; "11.0.9" starts with none of
     * them.
     */
    private static final List<String> JAVA_VERSIONS_OLD = Arrays.asList("All 1.5", "All 1.6", "All 1.7", "All 1.8", "All 1.9");
    private static final List<String> JAVA_VERSIONS_TO_AVOID = Arrays.asList("All 1.8", "All 1.9");

    private static final List<String> TESTED_JAVA_VERSIONS = Arrays.asList("11.0.9");

    private static final String KNOWN_PROBLEMS_FORMAT =
            "You are running Java version %s; Aurora is known to have some problems with this version of Java.\n" +
            "Please update your Java.\n";

    private static final String UNTESTED_JAVA_FORMAT =
            "You are running Java version %s; this version of Java has not been validated for use with Aurora.\n" +
            "If you encounter any strange behavior, please report it and update your Java.\n";

    /**
     * Tries exact membership first, then prefix rules: "All 1.8" and "All1.8" both become "1.8". A
     * bare "All" becomes an empty prefix and matches every version.
     */
    protected static boolean isJavaVersion(Set<String> targetVersions, String javaVersion){

        // check direct lookup
        if (targetVersions.contains(javaVersion)) {
            return true;
        } else { // check for 'All '
            for (String badVersion : targetVersions) { // "All <prefix>" matches every version starting with the prefix
                if (badVersion.startsWith("All")) {
                    String allTarget = badVersion.replace("All", ""); // account for missing space
                    allTarget = allTarget.trim();
                    if (javaVersion.startsWith(allTarget)) {
                            return true;
                    }
                }
            }
        }
        return false;
    }

    public static String runCheck(ConfigObject config) {

        Set<String> testedVersions = JavaVersionChecker.getTestedVersions(config);
        Set<String> badVersions = JavaVersionChecker.getProblemVersions(config);

        String javaVersion = System.getProperty("java.version");
        if (javaVersion == null){

            return "Your Java version could not be identified. Performance is uncertain.";
        }

        // In the chain below, known problems take precedence over the old-version notice.
        boolean knownProblems = isJavaVersion(badVersions, javaVersion);
        boolean untested = !testedVersions.contains(javaVersion);
        boolean isOld = isJavaVersion(new HashSet<>(JavaVersionChecker.JAVA_VERSIONS_OLD), javaVersion);

        // untested versions are not reported
        untested = false;

        if (knownProblems) {

            return getString(KNOWN_PROBLEMS_FORMAT, javaVersion, testedVersions, badVersions);

        }
        else if(isOld){
            return getString("You are running an older version of Java (%s). We recommend using Java 1.11 or later.\n", javaVersion, testedVersions, badVersions);
        }
        else if (untested) {

            return getString(UNTESTED_JAVA_FORMAT, javaVersion, testedVersions, badVersions);

        } else {
            return null;
        }
    }

    /**
     * The recommended list is the merged tested set in insertion order, with config entries first;
     * the avoid list always shows JAVA_VERSIONS_TO_AVOID, not the problem set passed in.
     */
    protected static String getString(String explanation, String javaVersion, Set<String> testedVersions, Set<String> badVersions){
        List<String> prettyTestedVersions =  new ArrayList<>(testedVersions);

        StringBuilder sb = new StringBuilder();
        sb.append(String.format(explanation, javaVersion));
        sb.append("\nRecommended versions:\n");
        sb.append(Joiner.on("\n").join(prettyTestedVersions));
        sb.append("\n");

        sb.append("\nVersions to avoid:\n");
        sb.append(Joiner.on("\n").join(JAVA_VERSIONS_TO_AVOID));

        return sb.toString();
    }

    protected static Set<String> getTestedVersions(ConfigObject config){
        return getVersions(config, "JavaVersionTested", TESTED_JAVA_VERSIONS);
    }

    protected static Set<String> getProblemVersions(ConfigObject config){
        return getVersions(config, "JavaVersionBad", JAVA_VERSIONS_WITH_KNOWN_PROBLEMS);
    }

    /**
     * LinkedHashSet drops duplicates while keeping config entries ahead of the built-in ones; a
     * missing config key adds nothing.
     */
    protected static Set<String> getVersions(ConfigObject config, String configProp, List<String> hardCodedVersions){
        List<String> versionFromConfig = config.getListParam(configProp);
        // we want mix of in-code and config
        Set<String> versionSet = new LinkedHashSet<>();
        if(versionFromConfig != null) {
            versionSet.addAll(versionFromConfig);
        }

        versionSet.addAll(hardCodedVersions);
        return versionSet;
    }

}

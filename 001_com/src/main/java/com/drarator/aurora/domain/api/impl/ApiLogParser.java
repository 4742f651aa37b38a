package com.drarator.aurora.domain.api.impl;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 *
 * This parser is for parsing the log text file that's generated in the AURORA
 * API (see ApiLogger) and converting it into java code that can be pasted
 * into an existing project.
 *
 */
public class ApiLogParser {


    /**
     * Only lines starting with digits and a space are original API calls; indented auroraResponse
     * lines start with a tab after the timestamp and so fail this check.
     */
    private static final String TIMESTAMP_REGEX = "^\\d+ ";

    private static final boolean OUTPUT_FILE = false;   // Should the output file be written
                                                        // (besides copied to clipboard)?

    
    /**
     * Given a file this program will parse it and copy the result into the clipboard
     */
    public static void main(String[] args) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException, UnsupportedLookAndFeelException {
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());


        // Store the identifiers that this parser knows about
        Set<String> knownVariableNames = new HashSet<String>();

        JFileChooser fileChooser = new JFileChooser("c:\\documents and settings\\jdoe\\desktop\\");
        fileChooser.showOpenDialog(null);
        File selectedFile = fileChooser.getSelectedFile();

        int taskCount = 0;

        BufferedReader br = new BufferedReader(new FileReader(selectedFile));

        PrintWriter pw = null;


        StringBuilder fullText = new StringBuilder();
        String line;

        List<String> lines = new ArrayList<String>();

        // All lines are read first so each line can look at its neighbours when deciding whether
        // to skip.
        for (line = br.readLine(); line != null; line = br.readLine()) {
            lines.add(line);
        }

        for (int j = 0; j < lines.size(); j++) {
            String prevline = j == 0 ? "" : lines.get(j-1);
            line = lines.get(j);
            String nextline = j == lines.size()-1 ? "" : lines.get(j+1);

            // Counted before any filtering, so response lines that mention these names are counted
            // too.
            if (line.contains("createSubtaskInstance") || line.contains("createFlowInstance")) {
                taskCount++;
            }
            // for each method call we want to distill it down to Aurora's api call

            if (!line.matches(TIMESTAMP_REGEX + ".*")) {
                continue;       // this line doesn't have an original call signature, so don't go any further
            }

            if (line.contains("terminate(  )")) {
                continue;
            }


            // remove the time stamps
            line = line.replaceAll(TIMESTAMP_REGEX, "_api.");

            // fill in the load method call
            if (line.contains("start(  )")) {
                // Backslashes are doubled so the path stays valid inside a Java string literal,
                // e.g. C:\a becomes C:\\a.
                String filename = selectedFile.toString().replaceAll("\\\\", "\\\\\\\\");

                if (line.contains("start(  )")) {
                    // The replacement has no "_api." prefix and no trailing semicolon until the
                    // else branch below adds one.
                    line = String.format("loadCustomProfiles(\"%s\")", filename);
                }
            }


            // skip setProperty lines that follow addProperty, createResourceInstance lines followed by
            // createProfiledResourceInstance, and the update methods
            if ((prevline.contains("addProperty") && line.contains("setProperty")) || 
                    (nextline.contains("createProfiledResourceInstance") && line.contains("createResourceInstance")) ||
                    (line.contains("updatedInstance")) || (line.contains("updateSchedulingProgress"))) {
                continue;
            }
            Matcher matcher;

            // transform createProfiledResourceInstance with a null profile into a
            // createCustomProfiledResource call
            matcher = Pattern.compile("_api.createProfiledResourceInstance\\( (.*), null \\)").matcher(line);
            if (matcher.find()) {
                StringBuffer sb = new StringBuffer();
                
                // call the special createCustomProfiledResource method
                matcher.appendReplacement(sb, String.format("createCustomProfiledResource(%s)", matcher.group(1)));

                matcher.appendTail(sb);
                line = sb.toString();
            }

            // A " [ value ]" suffix is the logged return value; only ID returns become variables,
            // and any other return value causes the whole line to be dropped.
            if (line.endsWith(" ]")) {
                int openBracket = line.lastIndexOf(" [ ");
                String returnId = line.substring(openBracket+3, line.length()-2);
                if (!returnId.startsWith("ID")) {
                    continue;
                }
                // Once declared, later uses of this ID refer to the variable instead of a new
                // Identifier.
                knownVariableNames.add(returnId);       // We know about the return id now
                line = line.substring(0, openBracket);
                line = new StringBuilder().append("Identifier ").append(returnId).append(" = ").
                        append(line).append(";").toString();
            } else {
                line += ";";
            }

            // replace all ID's that aren't known variables yet with "new Identifier(...)"
            StringBuffer sb = new StringBuffer();

            // Runs after the declaration is built, so the declared name itself is already known
            // and left unchanged, e.g. unknown ID42 becomes new Identifier(42).
            matcher = Pattern.compile("ID\\d+").matcher(line);
            while (matcher.find()) {
                String match = matcher.group();
                if (!knownVariableNames.contains(match)) {
                    match = new StringBuilder().append("new Identifier(").append(match.substring(2)).append(")").toString();
                }
                matcher.appendReplacement(sb, match);
            }
            matcher.appendTail(sb);
            line = sb.toString();


            // convert Resource Requirements into FlexibleResourceRequirements
            String prefix = "ResourceRequirement[ ";
            String postfix = " ]";
            int rrIndex;
            int endIndex;
            // These blocks must be rewritten before the list step below, which turns every
            // remaining ']' into ')' and would hide their closing " ]".
            for (rrIndex = line.indexOf(prefix); rrIndex != -1; rrIndex = line.indexOf(prefix, endIndex)) {
                endIndex = line.indexOf(postfix, rrIndex);
                String reqs = line.substring(rrIndex + prefix.length(), endIndex);
                String parsedReqs = parseResourceRequirements(reqs);
                line = new StringBuilder().append(line.substring(0, rrIndex)).append(parsedReqs).append(line.substring(endIndex + postfix.length())).toString();
            }


            // Translate Profile objects
            prefix = "Profile[ ";
            postfix = " ]";
            int profileIndex;
            for (profileIndex = line.indexOf(prefix); profileIndex != -1; profileIndex = line.indexOf(prefix, endIndex)) {
                endIndex = line.indexOf(postfix, profileIndex);
                String profile = line.substring(profileIndex + prefix.length(), endIndex);
                String parsedProfile = parseProfile(profile);
                line = new StringBuilder().append(line.substring(0, profileIndex)).append(parsedProfile).append(line.substring(endIndex + postfix.length())).toString();
            }

            // parse date and time
            sb = new StringBuffer();

            // Matches dates written by ApiLogger's yyyy:MM:dd:HH:mm:ss z format, e.g.
            // 2000:01:02:03:04:05 UTC.
            matcher = Pattern.compile("\\d+:\\d+:\\d+:\\d+:\\d+:\\d+ [A-Z]+").matcher(line);
            while (matcher.find()) {
                matcher.appendReplacement(sb, new StringBuilder().append("stringToDate(\"").append(matcher.group()).append("\")").toString());
            }
            matcher.appendTail(sb);
            line = sb.toString();

            // Transform List's into java code
            line = line.replaceAll(", \\[", ", Arrays.asList(");
            // Every remaining ']' is replaced, not only the ones closing lists opened by ", [".
            line = line.replaceAll("\\]", ")");

            // Turn class names such as "class java.lang.Double" into class literals like java.lang.Double.class
            line = line.replaceAll("class java.lang.Double", "java.lang.Double.class");
            line = line.replaceAll("class java.lang.Integer", "java.lang.Integer.class");
            line = line.replaceAll("class java.lang.Boolean", "java.lang.Boolean.class");
            line = line.replaceAll("class java.lang.Long", "java.lang.Long.class");

            if (line.contains("createSubtaskInstance")) {
                // Each ", <digits> " argument is wrapped as a Long, e.g. ", 30 " becomes ", new
                // Long(30)"; the trailing space is consumed.
                Matcher m = Pattern.compile(", \\d+ ").matcher(line);
                sb = new StringBuffer();
                while (m.find()) {
                    m.appendReplacement(sb, new StringBuilder().append(", new Long(").append(m.group().substring(2, m.group().length() - 1)).append(")").toString());
                }

                m.appendTail(sb);
                line = sb.toString();
            }

            // replace any startScheduleAll with a runTestScheduling call
            if (line.contains("startScheduleAll")) {
                // The whole call, arguments included, is replaced.
                line = "runTestScheduling();";
            }

            fullText.append(line);
            fullText.append('\n');
        }

        br.close();

        Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
        StringSelection fullTextClip = new StringSelection(fullText.toString());
        clip.setContents(fullTextClip, fullTextClip);

        System.out.println(new StringBuilder().append(taskCount).append(" Task Instances").toString());
        System.out.println("Copied to clipboard");
    }


    /**
     * Takes in a profile and returns a string that represents it in valid java code
     */
    private static String parseProfile(String profile) {
        List<String> startDates = new ArrayList<String>();
        List<String> shiftQuantities = new ArrayList<String>();
        String endDate = null;

        // Each entry is "start = quantity"; an entry without " = " is taken as the end date, and
        // with none the output contains "null".
        String[] shifts = profile.split(", ");

        for (String shift : shifts) {
            String[] splitShift = shift.split(" = ");
            if (splitShift.length == 2) { // normal shift line
                startDates.add(splitShift[0]);
                shiftQuantities.add(splitShift[1]);
            } else { // assume it's the end date
                if (endDate != null) {
                    System.err.println("Found more than one end date!");
                }
                endDate = splitShift[0];
            }
        }

        StringBuilder sb = new StringBuilder();
        sb.append("new Profile(");
        sb.append(convertList(startDates));
        sb.append(", ");
        sb.append(endDate);
        sb.append(", ");
        sb.append(convertList(shiftQuantities));
        sb.append(")");

        return sb.toString();

    }

    /**
     * Takes in the resource requirements and converts it into java code making
     * a call to new FlexibleResourceRequirement, including minimums, required amounts,
     * comparison types and consumption types
     */
    private static String parseResourceRequirements(String reqs) {
        List<String> ids = new ArrayList<String>();
        List<String> quantities = new ArrayList<String>();

        List<String> consumptions = new ArrayList<String>();
        List<String> comparisons = new ArrayList<String>();
        List<String> requireds = new ArrayList<String>();
        List<String> minimums = new ArrayList<String>();

        String[] reqsSplit = reqs.split(",");

        for (String req : reqsSplit) {
            if (req.isEmpty()) {
                continue;       // a requirement without entries is logged as "ResourceRequirement[  ]"
            }
            // Entries look like "id = quantity;comparison;consumption[;minimum[;required]]";
            // missing optional fields default to -1L, and fewer than four fields throws
            // ArrayIndexOutOfBoundsException.
            String[] reqSplit = req.split("( = )|;");

            ids.add(reqSplit[0]);
            quantities.add(reqSplit[1]);
            comparisons.add("ResourceComparisonType." + reqSplit[2]);
            consumptions.add("ResourceConsumptionType." + reqSplit[3]);
            minimums.add((reqSplit.length > 4 ? reqSplit[4] : "-1") + "L");
            requireds.add((reqSplit.length > 5 ? reqSplit[5] : "-1") + "L");

        }

        // Argument order is ids, quantities, minimums, requireds, comparisons, consumptions, which
        // differs from the order fields appear in the log.
        String newReqs = String.format("new FlexibleResourceRequirement(%s, %s, %s, %s, %s, %s)",
                    convertList(ids), convertList(quantities), convertList(minimums),
                    convertList(requireds), convertList(comparisons), convertList(consumptions));

        return newReqs;
    }

    /**
     * Converts the given list to "Arrays.asList(" form for java code
     */
    private static String convertList(List<String> strings) {
        StringBuilder sb = new StringBuilder();
        sb.append("Arrays.asList(");
        for (int i = 0; i < strings.size(); i++) {
            if (i > 0) sb.append(", ");
            sb.append(strings.get(i));
        }

        sb.append(")");
        return sb.toString();
    }
}

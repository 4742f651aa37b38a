package com.drarator.aurora.engine;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a memory leak report and prints the leaked bytes per source location,
 * followed by the total.
 * 
 */
public class ParseMemoryLeakFile {

    public static void parse(String fileName) {
        try {
            // Captures the file(line) after the last backslash before it, plus the byte count;
            // lines in other formats are skipped.
            Pattern p = Pattern.compile(
                    ".+\\\\(.+\\.(cpp|h)\\(\\d+\\)).+, (\\d+) bytes long.");

            int total = 0;
            try (BufferedReader br = new BufferedReader(
                    new FileReader(fileName))) {

                String line;
                TreeMap<String, Integer> totals = new TreeMap<String, Integer>();
                while ((line = br.readLine()) != null) {
                    Matcher m = p.matcher(line);
                    if (m.matches()) {
                        String key = m.group(1);
                        // Locations whose path contains "test" in any case are left out of both
                        // the per-location sums and the total.
                        if (!key.toLowerCase().contains("test")) {
                            // Summed in int, so totals above about 2.1 billion bytes wrap around.
                            int val = Integer.parseInt(m.group(3));
                            int prevCount = 0;
                            if (totals.containsKey(key)) {
                                prevCount = totals.get(key);
                            }
                            totals.put(key, prevCount + val);
                            total += val;
                        }
                    }
                }

                for (Map.Entry<String, Integer> kvp : totals.entrySet()) {
                    int val = kvp.getValue();
                    // Only locations with at least 1,000,000 leaked bytes are printed, but the
                    // total includes all of them.
                    if (val > SIZE_THRESHOLD) {
                        System.out.println(String.format("%s\t%s",
                                kvp.getKey(),
                                NumberFormat.getInstance().format(val)));
                    }
                }
                System.out.println(String.format("Total\t%s",
                        NumberFormat.getInstance().format(total)));
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Locations with no more than this many leaked bytes are not printed.
     */
    private static int SIZE_THRESHOLD = 999999;

    /**
     * Main method, simply passes args[0] to parse()
     *
     * @param args the name of the file to parse as the first element
     */
    public static void main(String[] args) {
        // Throws ArrayIndexOutOfBoundsException when no file name is given.
        parse(args[0]);
    }
}

package com.drarator.aurora.tests;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * ObjectProfilerAccessor, run as the README says (the lists' package opened to the profiler), measures
 * each list with the array it holds: an object alone, in a list of the default capacity (ten), in a list
 * of capacity one and in a one-element array.
 */
public class ObjectProfilerAccessorTest {

	@Test(timeout = 60000)
	public void measuresTheListsWithTheirArrays() throws Exception {
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// --add-opens lets the profiler read the private fields of the java.util lists. Without
		// it, reflective access into java.base is refused.
		Process accessor = new ProcessBuilder(java, "--add-opens", "java.base/java.util=ALL-UNNAMED", "-cp",
				System.getProperty("java.class.path"), ObjectProfilerAccessor.class.getName()).redirectErrorStream(true).start();
		List<String> sizes = new ArrayList<>();
		try (BufferedReader out = new BufferedReader(new InputStreamReader(accessor.getInputStream(), StandardCharsets.UTF_8))) {
			for (String line = out.readLine(); line != null; line = out.readLine()) {
				// Keeps the four size lines in print order: 144 = 16 + 32 + 96, 72 = 16 + 32 + 24
				// and 40 = 16 + 24.
				if (line.startsWith("obj size = ")) {
					sizes.add(line);
				}
			}
		}
		// 16-byte headers, 8-byte references, 8-byte alignment: Object 16, ArrayList 32, Object[10] 96, Object[1] 24
		assertEquals(Arrays.asList("obj size = 16 bytes", "obj size = 144 bytes", "obj size = 72 bytes", "obj size = 40 bytes"), sizes);
	}
}

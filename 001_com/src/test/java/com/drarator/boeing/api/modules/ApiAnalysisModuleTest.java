package com.drarator.boeing.api.modules;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.ApiJvm;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * The API's causal chain of a job (the jobs that drove its date). The API runs in a JVM of its own
 * (it keeps the application's singletons), started by this class's main.
 */
public class ApiAnalysisModuleTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 180000)
	public void aCausalChainIsAnalysedOncePerRequest() throws Exception {
		File root = dir.getRoot();
		ApiJvm.run(root, ApiAnalysisModuleTest.class);
		assertEquals(Arrays.asList("chain found", "analyses: 1"), Files.readAllLines(new File(root, "chain.txt").toPath()));
	}

	/** The API side: a flow of two jobs; asks for the causal chain of the second and counts the analyses asked for. */
	public static void main(String[] args) {
		ApiJvm.main(aurora -> {
			aurora.getModuleHelper().getImportModule().importFromJSONString(("{'flows':[{'id':'F1','name':'Flow 1',"
					+ "'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':["
					+ "{'id':'T1','name':'Weld','duration':2.0,'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'},"
					+ "{'id':'T2','name':'Paint','duration':1.0,'earlyStart':'2027-01-12T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'}]}]}")
					.replace('\'', '"'));
			AtomicInteger analyses = new AtomicInteger();
			GuiFacade.getDispatcher().subscribeToMessage("AnalyzeCausalChainMsg", msg -> {
				analyses.incrementAndGet();
				return true;
			});
			List<Identifier> chain = aurora.getModuleHelper().getAnalysisModule().getCausalChain(aurora.getIdentifier("activity", "T2"));
			// a request sent twice is handled well within this
			Thread.sleep(3000);
			Files.write(new File("chain.txt").toPath(), Arrays.asList(chain != null ? "chain found" : "no chain",
					"analyses: " + analyses.get()));
		});
	}
}

package com.drarator.aurora.ui.logic;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.ApiJvm;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * The GUI data model announces a new constraint once both its jobs list it: the API's
 * createTemporalConstraint returns on that announcement, and an export read next must find the
 * constraint under both jobs. The API runs in a JVM of its own, started by this class's main.
 */
public class SchedulingGuiDataModelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test(timeout = 180000)
	public void aNewConstraintIsAnnouncedOnceBothItsJobsListIt() throws Exception {
		File root = dir.getRoot();
		ApiJvm.run(root, SchedulingGuiDataModelTest.class);
		assertEquals(Collections.singletonList("listed under Weld: true, under Paint: true"),
				Files.readAllLines(new File(root, "listed.txt").toPath()));
	}

	/** The API side: imports two jobs, then constrains them while listening for the constraint's announcement. */
	public static void main(String[] args) {
		ApiJvm.main(aurora -> {
			aurora.getModuleHelper().getImportModule().importFromJSONString(("{'flows':[{'id':'F1','name':'Flow 1',"
					+ "'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-04T00:00:00Z','tasks':["
					+ "{'id':'T1','name':'Weld','duration':2.0,'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'},"
					+ "{'id':'T2','name':'Paint','duration':1.0,'earlyStart':'2027-01-04T00:00:00Z','lateEnd':'2027-02-01T00:00:00Z'}]}]}")
					.replace('\'', '"'));
			Identifier weld = aurora.getIdentifier("activity", "T1");
			Identifier paint = aurora.getIdentifier("activity", "T2");
			BlockingQueue<String> listed = new LinkedBlockingQueue<String>();
			GuiFacade.getGuiDataModel().getChangeHandler().addDataChangeListener(change -> {
				Object id = change.getNewValue();
				if ("add element".equals(change.getPropertyName()) && id instanceof Identifier
						&& GuiFacade.getGuiDataModel().getElement((Identifier) id) instanceof ConstraintWrapper) {
					listed.add("listed under Weld: " + ((List<?>) aurora.getProperty(weld, "constraints")).contains(id)
							+ ", under Paint: " + ((List<?>) aurora.getProperty(paint, "constraints")).contains(id));
				}
			});
			aurora.createTemporalConstraint(weld, paint, "FS", "LEQ", 0, 1.0);
			Files.write(new File("listed.txt").toPath(), Collections.singletonList(listed.poll(20, TimeUnit.SECONDS)));
		});
	}
}

/*
 * Tests one conversion step: a stream laid out as a saved file, with the version map, a long,
 * FileInfo and ModelInfo, is passed through VersionHandler.tryConversion from the v58/Boeing1 map
 * to the v58/Boeing2 map. The test then checks that the handler reports success and that the
 * output holds the target map, the same long and objects whose fields match the ones written.
 */
package com.drarator.aurora.filing.filer.conversions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.filing.filer.FileInfo;
import com.drarator.aurora.filing.filer.VersionHandler;
import com.drarator.aurora.util.ShaiCalendar;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The file loader converts a model saved at core v58 with Boeing1 in one step, v58/Boeing1 to
 * v58/Boeing2, in which FileConverter_v58_v58 passes the core data through; every saved model
 * holds its FileInfo (the "file info" global property; a ModelInfo for a model that came from the
 * database), which must read back as it was written.
 */
public class FileConverter_v58_v58Test {

	@Test
	public void theBoeingStepKeepsTheFileInfoAndModelInfoOfAV58Model() throws Exception {
		FileInfo info = new FileInfo();
		info.setDescription("line 3 schedule");
		info.updateSaveData("planner", "p1");
		ModelInfo model = new ModelInfo();
		model.setName("line 3");
		model.setModelId(12L);
		// The expiration date is compared later by getTimeInMillis.
		model.setExpirationDate(new ShaiCalendar());
		model.setProgramCategory("wings");
		Map<String, String> from = versions("58", "Boeing1");
		Map<String, String> to = versions("58", "Boeing2");
		ByteArrayOutputStream saved = new ByteArrayOutputStream();
		// The order of the writes is the order the output is read back in.
		try (ObjectOutputStream out = new ObjectOutputStream(saved)) {
			out.writeObject(from);
			// This value is not interpreted; it only has to pass through unchanged.
			out.writeLong(7);
			out.writeObject(info);
			out.writeObject(model);
		}

		// Maps each version key to a conversions package; the map is passed to tryConversion.
		Map<String, String> packages = new HashMap<>();
		packages.put(VersionHandler.DEFAULT_PACKAGE_KEY, "com.drarator.aurora.filing.filer.conversions");
		packages.put("boeing", "com.drarator.boeing.filing.filer.conversions");
		VersionHandler handler = new VersionHandler(new ScaVersionRelations(null), true, packages.get(null));
		ByteArrayOutputStream converted = new ByteArrayOutputStream();
		// VersioningInfo is an inner class of VersionHandler, hence handler.new; it pairs the
		// source and target maps.
		handler.tryConversion(handler.new VersioningInfo(from, to), "sca", new ByteArrayInputStream(saved.toByteArray()),
				converted, packages);
		assertTrue(handler.isVersioningSucceeded());

		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(converted.toByteArray()))) {
			// The converted stream opens with the target map, not the source one.
			assertEquals(to, in.readObject());
			assertEquals(7, in.readLong());
			FileInfo back = (FileInfo) in.readObject();
			assertEquals("line 3 schedule", back.getDescription());
			assertEquals("planner", back.getLastSavedBy());
			assertEquals(info.getLastSavedTime(), back.getLastSavedTime());
			assertEquals(info.getTimeZone(), back.getTimeZone());
			// The attributes are compared through their toString forms.
			assertEquals(info.getModelAttributes().toString(), back.getModelAttributes().toString());
			ModelInfo modelBack = (ModelInfo) in.readObject();
			assertEquals("line 3", modelBack.getName());
			assertEquals(Long.valueOf(12), modelBack.getModelId());
			assertEquals(model.getExpirationDate().getTimeInMillis(), modelBack.getExpirationDate().getTimeInMillis());
			assertEquals("wings", modelBack.getProgramCategory());
		}
	}

	/**
	 * For example, versions("58", "Boeing1") is the default map for core 58 with "boeing" set to
	 * "Boeing1".
	 */
	private static Map<String, String> versions(String core, String boeing) {
		Map<String, String> versions = VersionHandler.createDefaultVersionMap(core);
		versions.put("boeing", boeing);
		return versions;
	}
}

/*
 * Writes an extensions.txt that lists only the Echo class under CLASSES_PARAM, with no jar, and
 * loads that folder with ApiExtensionHelper. It then runs the extension by its class name. Echo
 * returns its argument, so getting "done" back shows the class was found on the test class path,
 * created and called.
 */
package com.drarator.boeing.api.ext;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.drarator.aurora.util.ConfigObject;
import com.drarator.boeing.api.BoeingAuroraApi;

/**
 * An API client runs the extensions that the extensions.txt of its extension folder lists; a list
 * of classes with no jar entry takes them from the client's own class path.
 */
public class ApiExtensionHelperTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Public and static so it can be named by Echo.class.getName() and created without an outer
	 * instance.
	 */
	public static class Echo implements ApiExtension {
		@Override
		public Object performFunction(BoeingAuroraApi api, Object obj) {
			return obj;
		}
	}

	@Test
	public void runsAnExtensionListedWithoutAJar() throws Exception {
		File folder = dir.newFolder("ext");
		// the helper reads <folder>\extensions.txt
		Files.write(new File(folder.getAbsolutePath() + "\\" + ApiExtensionHelper.EXTENSION_CONFIGURATIONS).toPath(),
				Arrays.asList(ApiExtensionHelper.CLASSES_PARAM + "=" + Echo.class.getName()));
		ApiExtensionHelper helper = new ApiExtensionHelper(null, new ConfigObject());
		helper.loadExtensions(folder);
		// The class name given here must match the name written in the listing.
		assertEquals("done", helper.runExtensionByName(Echo.class.getName(), "done"));
	}
}

/*
 * Drives one full run against the standalone API: load schedule_input.json, schedule, block until
 * the listener reports completion, write schedule_output.json, then terminate.
 */
package com.drarator.aurora.domain.api;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;

import java.io.File;
import java.io.IOException;

import org.junit.Test;

public class StandaloneAPIBasicTest {
    @Test
    public void runAuroraInterface() throws InterruptedException {

        final AuroraInterfaceImpl aurora = AuroraInterfaceImpl.getInstance(
                "",
                "runtime\\client\\api.ini",
                BuildType.RELEASE);
        aurora.start();

        StandaloneAPITestUtils.TestAuroraListener listener = new StandaloneAPITestUtils.TestAuroraListener();
        aurora.addListener(listener);
        try {
            aurora.getModuleHelper().getImportModule().importFromJSONFile(new File("schedule_input.json"));
            // Called before schedule so that a completion notice cannot arrive before the latch
            // exists and leave waitForScheduling blocked.
            listener.prepareToWaitForScheduling();
            aurora.getModuleHelper().getSchedulingModule().schedule(true);

            listener.waitForScheduling();
            aurora.getModuleHelper().getImportModule().exportToJSONFile(new File("schedule_output.json"), true);

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Runs after an IOException too, since the catch only prints it.
        aurora.terminate(true);
    }
}

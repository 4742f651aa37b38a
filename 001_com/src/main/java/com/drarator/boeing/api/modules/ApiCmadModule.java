/*
 * Sends job import and backload requests as messages and unpacks the replies into the returned
 * results. importJobsFromCmad validates its inputs only in release mode, sends the request along
 * with a target line number, and puts the import results into the result. Both backload wrappers
 * end in backloadJobsToCmad_AnyProgram and differ only in which line numbers and SOI property
 * lists they pass. Both the import and backload paths give runProcess a map from failure message
 * names to readable note text.
 */
package com.drarator.boeing.api.modules;

import com.google.common.base.Joiner;
import com.drarator.aurora.AuroraLoaderCore;
import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.boeing.interfaces.cmad.backload.results.BackloadResult;
import com.drarator.boeing.interfaces.cmad.jobimport.results.CmadJobImportResults;
import com.drarator.boeing.ui.integrations.cmad.tasks.CmadTaskImportRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiCmadModule extends AbstractApiModule {

    public ApiCmadModule(AuroraInterfaceImpl client) {
        super(client);
    }

    /**
     * Outside release mode the checks are skipped, so a null request or line is sent as is. In
     * release mode the first problem found returns a failure without sending anything: no request,
     * then no line, then any missing properties joined with commas, as in "Missing properties: a,
     * b".
     */
    public CommResult importJobsFromCmad(CmadTaskImportRequest importRequest, Integer targetLine) {
        // Basic error-checking.
        boolean doErrorChecking = true;
        if (!AuroraLoaderCore.isReleaseMode()) doErrorChecking = false;
        if (doErrorChecking) {
            if (importRequest == null)
                return new CommResult("importJobsFromCmad", "No import request supplied");
            if (targetLine == null)
                return new CommResult("importJobsFromCmad", "No target line supplied");
            List<String> missingParameters = importRequest.checkForMissingParamers();
            if (!missingParameters.isEmpty())
                return new CommResult("importJobsFromCmad", "Missing properties: " + Joiner.on(", ").join(missingParameters));
        }

        AuroraMessage importMsg = new AuroraMessage("QueryCmad_JobData");
        importMsg.setField("import definitions", importRequest);
        importMsg.setField("target line number", targetLine);

        // Add some extra notes about failures.
        Map<String, String> notesMessages = new HashMap<>();
        // Maps the connection failure message name to the note text handed to runProcess.
        notesMessages.put("CmadConnFailure", "Could not connect to CMAD to conduct query.");

        // Send the message.
        CommResult result = runProcess(importMsg, "CompleteCmadInfoExtraction", 0, notesMessages);

        // If we have information to display, do so.
        AuroraMessage completionMessage = (AuroraMessage)result.getResult();
        if (completionMessage != null) {
            CmadJobImportResults importResults = (CmadJobImportResults)completionMessage.getField("results");
            result.setResult(importResults);

            // Write the results for posterity.
            if (_api.getApiImpl().isDebugMode())
                if (importResults == null) System.out.println("No results received (import failed)");
                else System.out.println("Imported " + importResults.getTotalImported() + " jobs");

        }

        return result;
    }

    // Legacy
    public CommResult backloadJobsToCmad_Legacy(String bemsId, String program, String model, List<String> ipPropsToBackload) {
        // Passes null for both the line numbers and the SOI property list.
        return backloadJobsToCmad_AnyProgram(bemsId, program, model, null, ipPropsToBackload, null);
    }

    public CommResult backloadJobsToCmad_787(String bemsId, String program, String model, List<Integer> lineNumbers,
                                             List<String> ipPropsToBackload, List<String> soiPropsToBackload) {
        return backloadJobsToCmad_AnyProgram(bemsId, program, model, lineNumbers, ipPropsToBackload, soiPropsToBackload);
    }

    /**
     * Packs every parameter into one trigger message with silent mode on; null lists are sent as
     * null.
     */
    public CommResult backloadJobsToCmad_AnyProgram(String bemsId, String program, String model, List<Integer> lineNumbers,
                                                    List<String> ipPropsToBackload, List<String> soiPropsToBackload) {
        // Create a message to tell the Aurora core to begin backloading.
        AuroraMessage triggerMsg = new AuroraMessage("InitiateCmadBackloadMsg");

        // Set all of the needed parameters
        triggerMsg.setField("BEMS", bemsId);
        triggerMsg.setField("ProgramToBackload", program);
        triggerMsg.setField("ModelToBackload", model);
        triggerMsg.setField("Line Numbers", lineNumbers);
        triggerMsg.setField("IpPropsToBackload", ipPropsToBackload);
        triggerMsg.setField("SoiPropsToBackload", soiPropsToBackload);
        triggerMsg.setField("silent mode", Boolean.TRUE);

        // Add some extra notes about failures.
        Map<String, String> notesEndings = new HashMap<>();
        notesEndings.put("CmadConnFailure", "Could not connect to CMAD to conduct query.");
        // The second note covers a reply saying that no jobs were selected for backload.
        notesEndings.put("NoJobsSelForBackloadMsg", "No jobs selected for backload ('selected for backload')");

        // Trigger the action and hope for an asynchronous reply.
        CommResult result = runProcess(triggerMsg, "ReportCmadBackloadResultsMsg", 0, notesEndings);
        // The result becomes the reply's list of backload results, or null when no reply message
        // arrived.
        AuroraMessage resultMsg = (AuroraMessage)result.getResult();
        List<BackloadResult> detailedResults = (resultMsg == null) ? null : (List<BackloadResult>)resultMsg.getField("BackloadResults");
        result.setResult(detailedResults);

        if (_api.getApiImpl().isDebugMode()) {
            System.out.println(result.toString());
            System.out.println((Object) result.getResult());
        }

        return result;
    }

}

/*
 * Writes a JSON summary of the domain model's instance flows and their activities when the file
 * manager saves the "summary" component. The constructor registers that component as text that
 * skips version management and subscribes a SummaryFileSubscriber. On a save message naming the
 * component, writeToStream wraps each flow whose isInstance is true in a FlowSummary with
 * JobSummary entries. It then writes a pretty-printed ModelSummary with Gson. Load messages are
 * accepted but do nothing, and readFromStream only echoes lines to standard output.
 */
package com.drarator.aurora.filing.filer.summary;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FileSummaryHelper {

    /**
     * Public, static and not final. It is both the registered component name and the value matched
     * against a message's filename field.
     */
    public static String FILE_COMPONENT = "summary";

    public FileSummaryHelper() {
        //summary files skip version management.
        FileManager.addComponentToSkipVersionSet(FILE_COMPONENT);
        FileManager.setComponentType(FILE_COMPONENT, FileManager.ComponentType.TEXT);
        FileManager.registerForFileMsg(new SummaryFileSubscriber(), FILE_COMPONENT, 1, false, FileManager.CORE_FILE_MANAGER);//we'll handle the saving ourselves.
    }

    /**
     * Gson writes field names as declared, so renaming fields of the summary classes changes the
     * JSON keys.
     */
    protected void writeToStream(OutputStream stream) {
        PrintWriter textWriter = new PrintWriter(stream);
        SchedulingDomainModel dataModel = (SchedulingDomainModel) CoreFacade.getDomainModel();
        List<ModelElement> allFlows = dataModel.getElementsOfType("flow");
        List<FlowSummary> summaryFlows = new ArrayList(allFlows.size());
        for (ModelElement flow : allFlows) {
            Boolean isInstance = (Boolean) flow.getPropertyValue("isInstance");
            // A null isInstance counts as false, so flows without that property are left out.
            if (isInstance != null && isInstance) {
                FlowSummary flowSummary = new FlowSummary(flow);
                summaryFlows.add(flowSummary);
                List<Identifier> activities = (List<Identifier>) flow.getPropertyValue("activities");
                List<JobSummary> summaryActs = new ArrayList(activities.size());
                for (Identifier actId : activities) {
                    ModelElement act = dataModel.getElement(actId);
                    // Identifiers with no element in the model are skipped, so ips can be shorter
                    // than the flow's activities list.
                    if (act == null) {
                        continue;
                    }
                    JobSummary summaryAct = new JobSummary(act);
                    summaryActs.add(summaryAct);
                }
                // An instance flow whose activities are all missing gets an empty list, not null.
                flowSummary.ips = summaryActs;
            }
        }
        ModelSummary summary = new ModelSummary();
        // Every summary carries this fixed version string.
        summary.version = "1.0.0";
        summary.projects = summaryFlows;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String json = gson.toJson(summary);
        textWriter.append(json);
        // The PrintWriter buffers its output; closing it flushes the JSON and also closes the
        // caller's stream.
        textWriter.close();
    }

    /**
     * Prints each line read and builds nothing from it.
     */
    protected void readFromStream(InputStream stream) {        
        InputStreamReader streamBridge = new InputStreamReader(stream);
        BufferedReader textReader = new BufferedReader(streamBridge);
        String line = "";
        boolean firstLine = true;
        int numLines = 0;
        try {            
            while ((line = textReader.readLine()) != null) {                
                System.out.println(line);                
            }
        } catch (Exception e) {
            //read errors are ignored.
        }
        // Closing the reader also closes the caller's stream.
        try {
            textReader.close();
            streamBridge.close();
        } catch (Exception e) {
            //close errors are ignored.
        }
    }

    /**
     * Gson skips null fields by default, so lineNumber and controlStation are omitted unless
     * ConfigObject.DOMAIN equals the literal checked below.
     */
    protected static class FlowSummary implements Serializable {

        protected FlowSummary() {

        }

        protected FlowSummary(ModelElement flow) {
            auroraId = flow.getId().getLongValue();
            name = (String) flow.getPropertyValue("name");
            if ("Northwind".equals(ConfigObject.DOMAIN)) {
                controlStation = (String) flow.getPropertyValue("control station");
                lineNumber = (Integer) flow.getPropertyValue("line number");
            }
        }
        protected String name;
        protected long auroraId;
        protected Integer lineNumber;
        protected String controlStation;
        protected List<JobSummary> ips;
    }

    /**
     * Holds an activity's id, its "IP Number" property as number, and its name.
     */
    protected static class JobSummary implements Serializable {

        protected JobSummary() {

        }

        protected JobSummary(ModelElement job) {
            auroraId = job.getId().getLongValue();
            number = (String) job.getPropertyValue("IP Number");
            name = (String) job.getPropertyValue("name");
        }
        protected String number;
        protected String name;
        protected long auroraId;
    }

    protected static class ModelSummary implements Serializable {

        protected String version;
        protected List<FlowSummary> projects;
    }

    /**
     * An inner class so that it can call the helper's writeToStream. It returns true for every
     * message, including loads and other filenames.
     */
    protected class SummaryFileSubscriber implements Subscriber {

        @Override
        public boolean receiveMsg(AuroraMessage msg) {
            String msgName = msg.getMsgName();
            String filename = (String) msg.getField("filename");
            if (msgName.equals(FileManager.FILE_SAVE_MSG)) {
                if (FILE_COMPONENT.equals(filename)) {
                    // Casts the message's stream field to OutputStream; writeToStream closes it
                    // when done.
                    writeToStream((OutputStream) msg.getField("stream"));
                }
            } else if (msgName.equals(FileManager.FILE_LOAD_MSG)) {
                if (FILE_COMPONENT.equals(filename)) {
                    //loading summary files is not handled.
                }
            }
            return true;
        }

    }

}

package com.drarator.aurora.util.terminology;

import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;
import com.drarator.aurora.ui.plugins.plot.function.PlotLabelFunction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Our UIDefaultsProvider implementation for the job display basis function.
 */
public class DefaultJobDisplayBasisProvider implements UIDefaultsProvider<String> {

    @Override
    public String getRelativeFileName() {
        return "job_display_basis";
    }

    @Override
    public String getFallbackFileName() {
        // Built from the runtime directory, for example "/opt/run" gives
        // "/opt/run/default.job_display_basis".
        String runtimeDir = GuiFacade.getGuiDataModel().getRuntimeDirPath();
        return runtimeDir + "/default.job_display_basis";
    }
    
    @Override
    public String getTabTitle() {
    	return "Global";
    }

    @Override  
    /**
     * Reads in the first line of content from the referenced file and
     * returns it as a string.  This is used to define the default basis
     * property for determining a job's displayed name.
     */
    public String read(String fileDescription, InputStream ins) throws IOException, FileConversionException, ClassNotFoundException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
        // Only the first line is used; an empty stream gives null.
        return reader.readLine();
    }

    @Override
    public void write(OutputStream out) throws IOException {
        // activity is the type, but there might not be an activity element
        // so rather than do a lookup based on the resulting element, use
        // activity directly as the type
        PlotLabelFunction function = GuiFacade.getTerminologyManager().getFunctionForType("activity");
    	// The PrintStream is neither flushed nor closed here, so the caller owns the stream and
    	// its flushing.
    	PrintStream ps = new PrintStream(out);
    	ps.println(function.getFunctionName());
    }

}

package com.drarator.aurora.util.terminology;

import com.google.common.collect.Lists;
import com.drarator.aurora.filing.filer.FileConversionException;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.defaults.UIDefaultsProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

/**
 * Rather than asking users to figure out Java properties files, from which
 * they would need to know naming conventions within the code, this provides
 * a default UI-driven version to configurable terminologies.
 */
public class DefaultTerminologyProvider implements UIDefaultsProvider<ConfigurableTermMapping> {

    /**
     * Returns the global title for the file so that it can be grouped with
     * other global properties files.
     * 
     * @return "Global"
     */
    @Override
    public String getTabTitle() {
        return "Global";
    }

    /**
     * Returns the name of the file relative to interface path.
     * 
     * @return "terminology"
     */
    @Override
    public String getRelativeFileName() {
        return "terminology";
    }

    /**
     * This file has no fallback file per se.
     * 
     * @return null
     */
    @Override
    public String getFallbackFileName() {
        return null;
    }

    /**
     * Persists the current configurable mapping in properties format
     * to the provided output stream.
     * 
     * @param out The stream to write to.
     */
    @Override
    public void write(OutputStream out) throws IOException {
        ConfigurableTermMapping mappings = GuiFacade.getTerminologyManager().getConfigurableMappings();
        Properties props = new Properties();
        // Throws NullPointerException if configurable mappings were never set or were built from a
        // null list.
        for (ConfigurationPair pair : mappings.getTerminologyMappings()) {
            // Properties rejects null keys and values, so a pair with a missing internal or
            // external fails here.
            props.put(pair.getInternal(), pair.getExternal());
        }
        props.store(out, "User-configurable terminology mappings. Each pair represents a\n"
                + "translation from Internal: External Representation");
    }

    /**
     * Converts the contents of a properties file to a configurable
     * mapping instance.
     * 
     * @param fileDescription The description of the file we're reading.
     * @param ins The stream to read from.
     * @returns The file contents as a ConfigurableTermMapping.
     */
    @Override
    public ConfigurableTermMapping read(String fileDescription, InputStream ins) throws IOException, FileConversionException, ClassNotFoundException {
        Properties props = new Properties();
        props.load(ins);
        List <ConfigurationPair> pairs = Lists.newArrayList();
        // Properties keeps no order, so the pairs come back in hash order rather than file order.
        for (Object key : props.keySet()) {
            String value = props.getProperty((String)key);
            pairs.add(new ConfigurationPair((String)key, value));
        }
        return new ConfigurableTermMapping(pairs);
    }
}

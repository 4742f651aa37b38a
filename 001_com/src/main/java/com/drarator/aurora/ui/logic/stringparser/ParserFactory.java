package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.view.dynamicslots.TypeFactoryException;
import com.drarator.aurora.ui.view.dynamicslots.TypeMappedFactory;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that gets parsers.
 * Loads mappings from file.
 *
 * @see ObjectParser
 * @see StringParser
 */
public class ParserFactory extends TypeMappedFactory {
    private static final Logger LOGGER = LoggerFactory.getLogger(ParserFactory.class);

    /**
     * This is lazily created with no synchronization. If the mappings file fails to load, it stays
     * null, and every call retries and returns null.
     */
    private static ParserFactory singleton;

    private Set<TypeMultiplicity> undefinedTypes = new HashSet<>();

    protected ParserFactory(URL mappingsURL) throws IOException {
        super(mappingsURL);
    }

    /**
     * Returns the singleton instance of the factory.
     *
     * @return instance
     */
    public static ParserFactory getInstance() {
        // The singleton is built from the parser_mappings.txt resource that sits next to this
        // class.
        if (singleton == null) {
            //get the file path
            URL mappingsUrl = ParserFactory.class.getResource("parser_mappings.txt");

            //create the singleton instance based on the file
            try {
                singleton = new ParserFactory(mappingsUrl);
            } catch (IOException e) {
                LOGGER.error("Unexpected exception", e);
            }
        }
        return singleton;
    }

    /**
     * Allows users to load their own mappings for use in the application
     *
     * @param customMappingsUrl URL of the mappings file
     */
    public void loadCustomParsers(URL customMappingsUrl) {
        try {
            // Custom mappings are loaded into the existing instance; any IOException is logged and
            // not rethrown.
            loadMappings(customMappingsUrl);
        } catch (IOException e) {
            LOGGER.error("Unexpected exception", e);
        }
    }

    /**
     * Gets a parser for the specified type.
     * When a specialized parser class is not found, returns an ObjectParser.
     *
     * @param type specialized object
     * @return parser used by DynamicSlots of this type
     * @see StringParser
     * @see ObjectParser
     */
    @SuppressWarnings("unchecked")
    public <T> StringParser<T> getParser(TypeMultiplicity type) {
        StringParser<T> parser;

        try {
            parser = (StringParser<T>) getInstance(type);
        } catch (TypeFactoryException e) {
            // Warn only once about the lack of the parser class
            if (!undefinedTypes.contains(type)) {
                System.out.println("WARNING: Could not create specialized parser; "
                        + e.getMessage() + " - will use default ObjectParser");
                undefinedTypes.add(type);
            }

            //default
            parser = (StringParser<T>) new ObjectParser();
        }

        // Every parser, including the fallback, gets the type before being returned, because
        // parsers such as PairParser build their children in setType.
        parser.setType(type);
        return parser;
    }
}

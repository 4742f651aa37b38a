package com.drarator.aurora.engine;

import com.drarator.aurora.engine.conversion.AuroraType;
import com.drarator.aurora.engine.conversion.ClassVerifier;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used by the Aurora engine to verify incoming Ogma messages.  It checks their field types and,
 * if required, converts them to the approriate type.  In addition, a message can carry a "type" field,
 * which specifies what property class the settings information is stored in.  It may then be necessary
 * to check if the property settings correspond to the proper type.
 *
 * The definitions of all messages are stored in two separate
 * messages-type and class-property definition files.
 */

public class AuroraMessageConverter {
    /**
     * Logger for all output from this class.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(AuroraMessageConverter.class);

    /**
     * The field in the passed message which contains the type.
     */
    private static final String MSG_CLASS_FIELD = "type";
    /**
     * Map the message name to a map of the names of the message fields and the types of the fields
     */
    private Map<String, Map<String, AuroraType>> _msgDefinitions;
    /**
     * Map property names to property types for each class.
     */
    private Map<String, Map<String, AuroraType>> _classDefinitions;

    /**
     * Construct a new message verifier.
     *
     * @param msgConfigFilename   name of the message definition file.
     * @param classConfigFilename name of the class-property file.
     *
     * @throws EngineException if either of the configuration files cannot be loaded.
     */
    public AuroraMessageConverter(String msgConfigFilename, String classConfigFilename)
            throws EngineException {
        // Message definitions load first; if that fails, class definitions are never read and the
        // constructor throws.
        try {
            loadMessageDefinitions(msgConfigFilename);
            loadClassDefinitions(classConfigFilename);
        } catch(IOException e) {
            // Only the IOException message is kept; its stack trace is not carried into the
            // EngineException.
            throw new EngineException("Unable to create Aurora message converter: " + e.getMessage());
        }
    }

    /**
     * Verifies that a message sent from the application is a valid
     * Ogma/Aurora message.
     * Checks message name to determine if it's valid.
     * Next, it checks the name of the properties and, if necessary,
     * converts the value of the field to match the appropriate category
     * type. The "type" field in the Ogma message is used to determine the
     * category class and any conversions are done accordingly. A null
     * value can be returned to signify that an obviously bad message was sent.
     *
     * @param msg the Ogma message to be sent to the Aurora engine.
     *
     * @return the AuroraMessage with all values locked into the correct types.
     */
    public AuroraMessage ensureValidMessage(AuroraMessage msg)
            throws EngineException {
        Map<String, AuroraType> fields = null;

        // An unknown message name is an error, but unknown fields within a known message are only
        // reported and left unchanged.
        if((fields = _msgDefinitions.get(msg.getMsgName())) == null) {
            throw new EngineException(
                    "Attempting to send invalid Ogma-Aurora message " + msg);
        }
        // The "type" field must hold a String or this cast fails; when it is absent the verifier
        // stays null and is passed as null to each conversion.
        String objClass = (String) msg.getField(MSG_CLASS_FIELD);
        ClassVerifier verifier = null;

        if(objClass != null) {
            // A type with no class definition still yields a verifier, built over a null property
            // map.
            verifier = new ClassVerifier(_classDefinitions.get(objClass));
        }
        LOGGER.trace("verifying message \"{}\" for class \"{}\"", msg.getMsgName(), objClass);
        //now iterate through the fields of the message and ensure that the values are correct
        Iterator<String> keyIt = msg.getKeys();

        while(keyIt.hasNext()) {
            String key = keyIt.next();
            AuroraType fieldType = fields.get(key);

            if(fieldType != null) {
                Object convertedField = fieldType.convertToType(msg.getField(key),
                        verifier);

                // an "attribute" field that cannot be converted makes the whole message invalid
                if((convertedField == null) && "attribute".equals(key)) {
                    return null;
                } else {
                    // Fields are rewritten in place, so the returned message is the same object
                    // that was passed in.
                    msg.setField(key, convertedField);
                }
            } else {
                System.out.println("WARNING: Invalid field '" + key +
                        "' in Ogma-Aurora message '" +
                        msg.getMsgName() + "'" + "; field will be ignored");
            }
        }
        return msg;
    }

    /**
     * Loads in the message definitions.  Does not check for duplicate message definitions.
     *
     * @param configFilename configuration file
     */

    private void loadMessageDefinitions(String configFilename)
            throws IOException, EngineException {
        StreamTokenizer st = createTokenizer(configFilename);

        // Primes the tokenizer so the parsers always start with the current token already read.
        st.nextToken();
        _msgDefinitions = new HashMap<String, Map<String, AuroraType>>();
        // Parsing stops at the first token that is not the word "message", so trailing text after
        // that point is silently ignored.
        while(parseMessage(st)) {
            //do nothing!
        }
    }

    /**
     * Parses a message.  WARNING: Currently allows for duplicate field names.
     */
    private boolean parseMessage(StreamTokenizer st)
            throws IOException, EngineException {
        if(st.ttype == StreamTokenizer.TT_WORD && st.sval.equals("message")) {
            st.nextToken();
            // The name and field names are read from sval without checking token type, so a number
            // in those places gives a null name.
            String msgName = st.sval;

            st.nextToken();

            Map<String, AuroraType> fields = new HashMap<String, AuroraType>();

            // Relies on AuroraType.parseType leaving the tokenizer on the token after the type; a
            // non-word token here has a null sval and throws.
            while(st.sval.equals("field")) {
                st.nextToken();

                String fieldName = st.sval;

                st.nextToken();                               // consume name
                AuroraType fieldType = AuroraType.parseType(st);
                fields.put(fieldName, fieldType);             // add the field to the message
            }

            // A later message with the same name replaces the earlier one entirely.
            _msgDefinitions.put(msgName, fields);     // add the message to the global list
            // Skips the token that ended the field list, whatever it is.
            st.nextToken();                               // consume the end-of-message token

            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads in the class definitions.  Does not check for duplicate  definitions.
     *
     * @param configFilename configuration file.
     */
    private void loadClassDefinitions(String configFilename)
            throws IOException, EngineException {
        StreamTokenizer st = createTokenizer(configFilename);

        st.nextToken();

        // parse all the property definitions
        this._classDefinitions = new HashMap<String, Map<String, AuroraType>>();

        while(parseProperty(st)) {
            //do nothing!
        }
    }

    /**
     * Parses a class-property relationship.  WARNING: Does not check for duplicate class definitions!
     */
    private boolean parseProperty(StreamTokenizer st)
            throws IOException, EngineException {
        // End of file is the only clean stop; each call consumes exactly one class-property line.
        if(st.ttype == StreamTokenizer.TT_EOF) {
            return false;
        }

        if(st.ttype != StreamTokenizer.TT_WORD) {
            throw new EngineException(
                    "Expecting class name in class-property definition " +
                            "file, line " + st.lineno());
        }
        String className = st.sval;

        st.nextToken();

        if(st.ttype != '\"') {
            throw new EngineException(
                    "Property names must begin with \" in class-property " +
                            "definition file, line " + st.lineno());
        }
        String propName = st.sval;

        st.nextToken();

        AuroraType propType = AuroraType.parseType(st);

        // now add the property to the proper class
        Map<String, AuroraType> properties = this._classDefinitions.get(className);

        if(properties == null) {
            // LinkedHashMap keeps each class's properties in file order.
            properties = new LinkedHashMap<String, AuroraType>();
            this._classDefinitions.put(className, properties);
        }
        // A repeated property name for the same class overwrites its earlier type.
        properties.put(propName, propType);

        return true;
    }

    private StreamTokenizer createTokenizer(String filename) {
        StreamTokenizer tokenizer = null;
        InputStream is = FileManager.generalizedGetStream(filename);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        tokenizer = new StreamTokenizer(reader);
        tokenizer.lowerCaseMode(false);
        // Underscore counts as a word character so names like start_of_time stay one token.
        tokenizer.wordChars('_', '_');
        // Text from % to end of line is ignored as a comment.
        tokenizer.commentChar('%');
        tokenizer.quoteChar('"');
        return tokenizer;
    }
}

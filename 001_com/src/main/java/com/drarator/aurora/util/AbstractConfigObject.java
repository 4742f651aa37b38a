/*
 * Reads line-oriented key=value configuration into the _params map and serves typed reads of it.
 * Loading goes from load(filename) or the stream constructor into the private load. That method
 * asks extractChunks to group trimmed lines into ConfigChunk objects, choosing each chunk's type
 * through getChunkForLine. Each chunk then hands over its usable lines: comment, blank and
 * unrecognised lines are dropped, and lines inside encrypted blocks are decrypted. Each remaining
 * line is split at its first '=' and stored as a String, or as a List when the value has commas or
 * the key repeats. The getters, setters and Externalizable methods all share _params.
 */
package com.drarator.aurora.util;

import com.google.common.base.Joiner;
import com.drarator.aurora.filing.filer.FileManager;

import java.io.BufferedReader;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for config-based classes: reading key/value configuration from a
 * stream (with support for encrypted sections) and typed access to the
 * resulting parameters. The params are also written and read through
 * writeExternal/readExternal.
 */
public class AbstractConfigObject implements Externalizable {
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractConfigObject.class);

    private static final long serialVersionUID = -4471160991585114935L;
    /**
     * Values are Strings or Lists from loading, or any object stored through setParam or addParam;
     * a key may also map to null, as a line like "a=" leaves it.
     */
    protected Map<String, Object> _params;

    public AbstractConfigObject() {
        _params = new HashMap<String, Object>();
    }

    /**
     * Copy constructor; the params are copied through MasterCloner
     */
    public AbstractConfigObject(final AbstractConfigObject config) {
        _params = MasterCloner.clone(config._params);
    }

    public AbstractConfigObject(final InputStream ioStream) {
        super();
        _params = new HashMap<String, Object>();
        // Any IOException, including the one load throws when the reader is not ready, is only
        // printed, leaving whatever params were set before it; the reader is closed only when
        // loading completes.
        BufferedReader reader = new BufferedReader(new InputStreamReader(ioStream));
        try {
            load(reader, "supplied ioStream");
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the file with the given name
     * 
     * @param filename
     * @throws IOException
     */
    public void load(final String filename) throws IOException {

        // A missing resource only prints a message and returns with params unchanged. knownKeys is
        // local to each load, so on a second load a key seen earlier is overwritten by a singular
        // value, while a comma list is appended to the earlier value through addParam.
        if (!FileManager.generalizedResourceExists(filename)) {
            System.out.println("Could not find " + filename);
            return;
        }

        InputStream is = FileManager.generalizedGetStream(filename);
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        load(reader, filename);

        reader.close();
    }

    /**
     * Loads the given BufferedReader into the _params which can be accessed
     * from all the getParam functions.
     * 
     * @param filename
     *            - used just for logging if errors are found
     * @throws IOException
     */
    private void load(final BufferedReader reader, final String filename)
            throws IOException {

        // When ready() reports false this throws before any line is read.
        if (!reader.ready())
            throw new IOException("Error opening '" + filename + "'");

        LOGGER.info("Reading config file " + filename);

        List<String> configurations = extractInfoWithEncryptionSupport(reader, filename);

        Set<String> knownKeys = new LinkedHashSet<String>();

        // Process each line
        for (String line : configurations) {
            // Only the first '=' splits, so "url=a=b" gives key "url" and value "a=b"; lines
            // without '=', which decrypted blocks can yield, are ignored.
            int equalIndex = line.indexOf("=");
            if (equalIndex == -1)
                continue;
            String key = line.substring(0, equalIndex).trim();
            String value = line.substring(equalIndex + 1);
            boolean duplicate = false;
            // The second time a key appears, its stored value becomes a List so later values
            // append, e.g. "a=1" then "a=2" gives ["1", "2"].
            if (knownKeys.contains(key)) {
                changeParamToList(key);
                duplicate = true;
            } else {
                knownKeys.add(key);
            }

            // Comma-separated values become a list
            StringTokenizer st = new StringTokenizer(value, ",");
            if (st.countTokens() > 1) {
                while (st.hasMoreTokens()) {
                    addParam(key, nextTokenTrimmed(st));
                }
            } else if (duplicate) {
                addParam(key, nextTokenTrimmed(st));
            } else { // singular value
                setParam(key, nextTokenTrimmed(st));
            }
        }
    }

    /**
     * Returns only the lines each chunk reports through addOfficialConfigurations, in file order:
     * key=value lines as read and decrypted non-comment lines from encrypted blocks, nothing from
     * comment, blank or skipped chunks.
     */
    protected List<String> extractInfoWithEncryptionSupport(final BufferedReader reader, final String filename) throws IOException {
        List<ConfigChunk> chunks = extractChunks(reader, filename);

        List<String> configurations = new LinkedList<String>();

        for (ConfigChunk currChunk : chunks) {
            currChunk.addOfficialConfigurations(configurations);
        }

        return configurations;
    }

    /**
     * Returns every chunk's stored lines unchanged and in file order through ConfigChunk's
     * addDistributionConfigurations, which none of the chunk classes overrides, so comments and
     * blank lines are included; the marker lines of encrypted blocks are absent because those
     * chunks never store them.
     */
    public List<String> encryptChunksAsNeeded(final BufferedReader reader, final String filename) throws IOException {
        List<ConfigChunk> chunks = extractChunks(reader, filename);

        List<String> configurations = new LinkedList<String>();

        for (ConfigChunk currChunk : chunks) {
            currChunk.addDistributionConfigurations(configurations);
        }

        return configurations;
    }

    /**
     * Greedy chunks decide membership through belongsInChunk, while non-greedy ones compare the
     * class of a freshly built chunk for the line, so consecutive key=value lines merge into one
     * KeyValuePair and consecutive unrecognised lines into one SkippedChunk. Lines are trimmed
     * first, so indented markers and comments are still recognised.
     */
    protected List<ConfigChunk> extractChunks(final BufferedReader reader, final String filename) throws IOException {
        List<ConfigChunk> chunks = new ArrayList<ConfigChunk>();

        ConfigChunk chunk = null;
        String line = null;
        // Reading continues until the end of the stream.
        while ((line = reader.readLine()) != null) {
            line = line.trim();

            if (chunk == null) {
                chunk = getChunkForLine(line);
                chunks.add(chunk);
            } else if (chunk._isGreedy) {

                // belongsInChunk can change the chunk's state, as MarkedChunk does on an end line,
                // so it is called exactly once per line and before addLine.
                if (chunk.belongsInChunk(line)) {
                    chunk.addLine(line);
                } else {
                    chunk = getChunkForLine(line);
                    chunks.add(chunk);
                }

            } else {
                ConfigChunk lineChunk = getChunkForLine(line);
                // The exact class match keeps a Whitespace line out of a SkippedChunk although
                // Whitespace extends it; the chunk built only for this test is dropped when the
                // line is merged.
                if (lineChunk.getClass().equals(chunk.getClass())) {
                    chunk.addLine(line);
                } else {
                    chunk = lineChunk;
                    chunks.add(chunk);
                }
            }
        }

        return chunks;
    }

    protected ConfigChunk getChunkForLine(final String line) {
        // Order matters: "#a=b" is a comment and "<encrypted>x=y" opens an encrypted block rather
        // than becoming a key/value line, because these prefixes are tested before the '=' check.
        if (line.startsWith("#")) {
            return new CommentChunk(line);
        } else if (line.startsWith("<encrypted>")) {
            return new EncryptedConfigChunk(line);
        } else if (line.startsWith("values_encrypted")) {
            return new PartiallyEncryptedConfigChunk(line);
        } else if (line.contains("=")) {
            return new KeyValuePair(line);
        } else if (line.trim().length() == 0) {
            return new Whitespace(line);
        } else {
            return new SkippedChunk(line);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Helper classes
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected abstract static class ConfigChunk {
        List<String> _lines;
        boolean _isGreedy;

        public ConfigChunk() {
            super();
            _lines = new LinkedList<String>();
            _isGreedy = true;
        }

        public String toString() {
            return getChunkType() + "\n" + Joiner.on("\n").join(_lines);
        }

        public String getChunkType() {
            return this.getClass().getName();
        }

        public boolean belongsInChunk(final String line) {
            return true;
        }

        public void addLine(final String line) {
            _lines.add(line);
        }

        abstract protected void addOfficialConfigurations(List<String> configuration);

        /**
         * Returns the live list, so a caller's edits change the chunk.
         */
        public List<String> getInterpretedLines() {
            return _lines;
        }

        protected void addDistributionConfigurations(final List<String> configuration) {
            configuration.addAll(_lines);
        }

        public List<String> getLines() {
            return _lines;
        }
    }

    /**
     * Absorbs a run of consecutive '#' lines and contributes none of them to the parsed config.
     */
    protected static class CommentChunk extends ConfigChunk {
        public CommentChunk(final String firstLine) {
            super();
            addLine(firstLine);
        }

        @Override
        public boolean belongsInChunk(final String line) {
            return line.startsWith("#");
        }

        @Override
        protected void addOfficialConfigurations(final List<String> configuration) {
            // skip it
        }
    }

    /**
     * Holds lines with no '=' and no known prefix; being non-greedy, a run of them merges by class
     * comparison, and none reaches the parsed config.
     */
    protected static class SkippedChunk extends ConfigChunk {
        public SkippedChunk(final String firstLine) {
            super();
            addLine(firstLine);
            _isGreedy = false;
        }

        @Override
        protected void addOfficialConfigurations(final List<String> configuration) {
            // skip it
        }
    }

    /**
     * Greedy so that a run of blank lines stays one chunk; like its parent it contributes nothing.
     */
    protected static class Whitespace extends SkippedChunk {
        public Whitespace(final String firstLine) {
            super(firstLine);
            _isGreedy = true;
        }

        public boolean belongsInChunk(final String line) {
            if (line.trim().length() == 0)
                return true;
            else
                return false;
        }
    }

    /**
     * Non-greedy, so consecutive key=value lines join through the class comparison in
     * extractChunks; all of them are passed on unchanged.
     */
    protected static class KeyValuePair extends ConfigChunk {
        public KeyValuePair(final String firstLine) {
            super();
            _lines.add(firstLine);
            _isGreedy = false;
        }

        @Override
        protected void addOfficialConfigurations(final List<String> configuration) {
            configuration.addAll(_lines);
        }

    }

    /**
     * Chunk that keeps collecting lines until (and including) a line that
     * starts with the end marker
     */
    protected abstract static class MarkedChunk extends ConfigChunk {
        boolean _isChunkActive;

        public MarkedChunk() {
            super();
            _isChunkActive = true;
        }

        /**
         * Returning true for the end line lets the chunk claim it, but _isChunkActive is already
         * false by then, so addLine drops it and _lines keeps only the lines between the markers.
         * Without an end line the chunk takes every remaining line of the stream.
         */
        public boolean belongsInChunk(final String line) {
            if (_isChunkActive == false) {
                return false;
            } else if (isEndLine(line)) {
                _isChunkActive = false;
            }

            return true;
        }

        public void addLine(final String line) {
            if (_isChunkActive == false) {
                return;
            }

            super.addLine(line);
        }

        protected boolean isEndLine(final String line) {
            return line.startsWith("<end");
        }
    }

    /**
     * The "<encrypted>" start line is kept in _encryptionDetails, not in _lines, so only the
     * enclosed lines get decrypted.
     */
    public static class EncryptedConfigChunk extends MarkedChunk {
        String _encryptionDetails;

        protected EncryptedConfigChunk(final String startLine) {
            super();
            _encryptionDetails = startLine;
        }

        /**
         * Builds a new list on each call with every line decrypted and trimmed, comment lines
         * included, unlike addOfficialConfigurations.
         */
        public List<String> getInterpretedLines() {
            List<String> interpreted = new ArrayList<String>(_lines.size());
            String decryptedLine;
            for (String line : _lines) {
                decryptedLine = decrypt(line);
                decryptedLine = decryptedLine.trim();
                interpreted.add(decryptedLine);
            }

            return interpreted;
        }

        protected void addOfficialConfigurations(final List<String> configuration) {
            String decryptedLine;
            for (String line : _lines) {
                decryptedLine = decrypt(line);
                decryptedLine = decryptedLine.trim();
                // decrypted comment lines are not configurations
                if (decryptedLine.startsWith("#")) {
                    continue;
                }
                configuration.add(decryptedLine);
            }
        }

        /**
         * If StringEncoderDecoder.decrypt throws, the error is printed and the line is returned as
         * read, so it reaches the config only if it contains '='.
         */
        protected String decrypt(final String line) {
            String decrypted = line;
            try {
                decrypted = StringEncoderDecoder.decrypt(line);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return decrypted;
        }

    }

    /**
     * Started by a line beginning "values_encrypted" and otherwise handled exactly like an
     * encrypted block, ending at a "<end" line.
     */
    protected static class PartiallyEncryptedConfigChunk extends EncryptedConfigChunk {
        protected PartiallyEncryptedConfigChunk(final String startLine) {
            super(startLine);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Parameter access
    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    protected String nextTokenTrimmed(final StringTokenizer st) {
        // Returns null when the tokenizer holds no tokens, which is how empty values end up stored
        // as null.
        if (st.hasMoreTokens())
            return st.nextToken().trim();
        else
            return null;
    }

    /**
     * A List value is joined with ", ", so ["x", "y"] reads as "x, y"; any other non-String value
     * fails the cast.
     */
    public String getStringParam(final String name) {
        Object value = _params.get(name);
        if (value == null)
            return null;
        if (value instanceof List) {
            System.out.println("Interpreting " + value + " as a single String value");
            return Joiner.on(", ").join((List) value);
        }
        return (String) value;
    }

    public Integer getIntegerParam(final String name) {
        Object value = _params.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Integer) {
            return (Integer) value;
        }

        // From here the value must be a String; both the literal text "null" and text that
        // AuroraUtil.isInteger rejects give null.
        String strVal = (String) value;
        if ("null".equals(strVal)) {
            return null;
        }
        if (!AuroraUtil.isInteger((String) value)) {
            System.out.println("Interpreting non-integer value for " + name + ", " + value + ", as null");
            return null;
        }

        return Integer.valueOf((String) value);
    }

    public Long getLongParam(final String name) {
        Object value = _params.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        // Text is not checked first, so non-numeric text throws NumberFormatException.
        return Long.valueOf((String) value);
    }

    public Double getDoubleParam(final String name) {
        Object value = _params.get(name);
        // null and Double values pass through the cast; a String is parsed and throws
        // NumberFormatException on bad text.
        if (value == null || (value instanceof Double)) {
            return (Double) value;
        }
        return Double.parseDouble((String) value);
    }

    public double getDoubleParam(final String name, final double defaultValue) {
        Object value = _params.get(name);
        if (value == null) {
            return defaultValue;
        }
        if (value instanceof Double)
            return (Double) value;

        return Double.parseDouble((String) value);
    }

    public <T> Class<T> getClassParam(final String name, final ClassLoader loader) {
        try {
            Object value = _params.get(name);
            if (value == null) {
                return null;
            }
            // The stored String is a class name loaded through the given loader; the cast is
            // unchecked, so a wrong T shows up only where the caller uses the class. A missing
            // class is logged and gives null.
            return (Class<T>) loader.loadClass((String) value);
        } catch (ClassNotFoundException cnfe) {
            LOGGER.error("Could not find class", cnfe);
        }
        return null;
    }

    public <T> Class<T> getClassParam(final String name) {
        return getClassParam(name, Thread.currentThread().getContextClassLoader());
    }

    public boolean getBooleanParam(final String name) {
        return getBooleanParam(name, false);
    }

    public boolean getBooleanParam(final String name, final boolean def) {
        Object value = _params.get(name);
        if (value == null) {
            return def;
        }

        // A one-element List, such as changeParamToList can leave, is unwrapped;
        // Boolean.parseBoolean then gives true only for "true" in any case, so "yes" or "1" read
        // as false.
        if (value instanceof List && ((List) value).size() == 1) {
            value = ((List) value).get(0);
        }

        if (value instanceof Boolean)
            return (Boolean) value;

        return Boolean.parseBoolean((String) value);
    }

    /**
     * Returns an empty list if not found
     */
    public <T> List<T> getListParam(final String name) {
        // A stored List is returned live, so changes to it write into _params; the empty and
        // singleton lists returned otherwise are immutable.
        Object value = _params.get(name);
        if (value == null) {
            return Collections.emptyList();
        }
        if (value instanceof List) {
            return (List<T>) value;
        }

        return Collections.singletonList((T) value);
    }

    /**
     * Each entry is "key:value" split at its first ':', e.g. "m=x:1, y:2" gives {x=1, y=2};
     * entries without ':' or ending in ':' are skipped, keys are trimmed but values keep spaces
     * after the ':', and a repeated key keeps its last value.
     */
    public Map<String, String> getStringMapParam(final String name) {
        Object value = _params.get(name);
        if (value == null) {
            return Collections.emptyMap();
        }

        Map<String, String> stringMap = new HashMap<String, String>();

        int equalIndex;
        String key, val;

        if (value instanceof List) {
            for (String line : (List<String>) value) {
                equalIndex = line.indexOf(":");
                if (equalIndex == -1 || equalIndex == (line.length() - 1)) {
                    continue;
                }

                key = line.substring(0, equalIndex).trim();
                val = line.substring(equalIndex + 1);
                stringMap.put(key, val);
            }

            return stringMap;
        }

        String line = (String) value;
        equalIndex = line.indexOf(":");
        if (equalIndex == -1 || equalIndex == (line.length() - 1)) {
            return stringMap;
        }

        key = line.substring(0, equalIndex).trim();
        val = line.substring(equalIndex + 1);
        stringMap.put(key, val);

        return stringMap;
    }

    /**
     * Missing, "null" and non-integer values all give Duration.ZERO rather than null.
     */
    public Duration getDayDurationParam(final String name) {
        Integer value = getIntegerParam(name);
        if (value == null) {
            return Duration.ZERO;
        }

        return Duration.days(value.intValue());

    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller, not here.
     */
    public <T> T getParam(final String name) {
        Object value = _params.get(name);
        return (T) value;
    }

    /**
     * Returns the live entry set, so removing entries removes params.
     */
    public Set<Map.Entry<String, Object>> getParams() {
        return _params.entrySet();
    }

    public void setParam(final String name, final Object value) {
        _params.put(name, value);
    }

    /**
     * True also for keys mapped to null, such as one loaded from "a=".
     */
    public boolean hasParam(final String name) {
        return _params.keySet().contains(name);
    }

    public void removeParam(final String name) {
        _params.remove(name);
    }

    /**
     * Appends to an existing List; otherwise any existing value is wrapped first, so "x" plus v
     * gives ["x", v] and an absent key gives [v].
     */
    public void addParam(final String name, final Object value) {
        Object obj = _params.get(name);
        if (obj instanceof List) {
            ((List) obj).add(value);
        } else {
            List<Object> list = new ArrayList<Object>();
            if (obj != null) {
                list.add(obj);
            }

            list.add(value);
            _params.put(name, list);
        }
    }

    /**
     * Forces an object to act as a List if it's currently a single object
     */
    public List<?> changeParamToList(final String name) {
        // An existing List is returned as is; a single value becomes a one-element list, and an
        // absent or null key now maps to an empty list, so hasParam turns true.
        Object obj = _params.get(name);
        List<Object> list = new ArrayList<Object>();

        if (obj != null) {
            if (obj instanceof List) {
                return (List) obj;
            } else {
                list.add(obj);
            }
        }

        _params.put(name, list);
        return list;
    }

    /**
     * A stored null also yields defaultVal.
     */
    protected Object getParamWithDefault(final String paramName, final Object defaultVal) {
        Object ret = getParam(paramName);
        return ret == null ? defaultVal : ret;
    }

    @Override
    public void writeExternal(final ObjectOutput stream) throws IOException {
        // Only the params map is written; readExternal expects exactly this one object.
        stream.writeObject(_params);
    }

    @Override
    public void readExternal(final ObjectInput stream) throws IOException,
            ClassNotFoundException {
        // A ClassNotFoundException is logged rather than thrown, leaving the previous _params in
        // place.
        try {
            _params = (Map<String, Object>) stream.readObject();
        } catch (ClassNotFoundException cnfe) {
            LOGGER.error("Could not find class", cnfe);
        }
    }

    @Override
    public String toString() {
        return "Configurations: " + _params;
    }
}

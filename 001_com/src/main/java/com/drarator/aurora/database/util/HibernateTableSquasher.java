package com.drarator.aurora.database.util;

import com.drarator.aurora.util.DataReader;
import com.drarator.aurora.util.DataWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * This is responsible for guessing how Hibernate will squash objects that are in a class hierarchy, and pre-process a new set of hbn files to
 * have hibernate generate these tables, then we re-map them back to the object
 * 
 * Ironically, in order to squash class hierarchies, one actually EXPANDS the inheritance in order to distribute it out to the leaves of the
 * hierarchy
 * 
 */
public class HibernateTableSquasher {

    /**
     * Expects the hibernate cfg file path and the output file prefix; any other argument count
     * exits quietly.
     */
    public static void main(String[] args) {
        if (args.length != 2) {
            return;
        }
        String cnfFile = args[0];
        String prefix = args[1];
        HibernateTableSquasher squasher = new HibernateTableSquasher();
        squasher.squashHibernateDefinitions(cnfFile, prefix);
    }

    // take the provided hibernate cnf file, load the hbn files for modification, write out any updates, and write out a new hibernate file
    public void squashHibernateDefinitions(String cnfFile, String prefix) {
        _filePrefix = prefix;
        init();
        getHbnTargetFiles(cnfFile);
        loadHbnFiles();
        buildHbnHierarchy();
        squashHbnHierarchy();
        generateHbnFilesForSquashedLeaves();
        writeNewCfgFiles();
    }

    protected void init() {
        _origHbnList = new LinkedList<String>();
        _finalHbnList = new LinkedList<String>();
        _hbnDefinitions = new HashMap<String, HBN_Rep>();
        _cfgContents = new ArrayList<String>();
    }

    // search for lines that have the keyword mapping resource, and then rip off the name between the quotes
    protected void getHbnTargetFiles(String cnfFile) {
        DataReader cnfReader = new DataReader(cnfFile, false, false);
        String line = null;
        boolean commentOn = false;
        while ((line = cnfReader.getNextLine()) != null) {
            String hbnCandidate = convertLineByKey(line, _mappingSyntax);
            // hbn mappings that are commented out are skipped, example:
            // <!--<mapping resource="com/drarator/aurora/auroraMarking/ebm/hibernate/duration/DurationEffort.hbm.xml"/>-->
            // a comment may span multiple lines
            // if we find the opening comment (<!--), we turn on the comment flag, and check for the closing comment (-->) on other lines
            commentOn = commentOn || convertLineByKey(line, "<!--") != null;
            // Mapping lines are removed from _cfgContents so they can be written again from
            // _finalHbnList; every other line, commented-out mappings included, is kept as it is.
            if (!commentOn && hbnCandidate != null) {
                _origHbnList.add(extractNameFromLine(hbnCandidate));
            } else {
                if (line.indexOf("</session-factory>") != -1) {
                    // Records where the closing session-factory line sits, so the new mapping
                    // lines are put in just before it.
                    _headerEndIndex = _cfgContents.size();
                }
                _cfgContents.add(line);
            }

            // if we are in a comment, turn it off at the end of the current line
            if (commentOn) {
                // A comment that opens and closes on the same line ends with that line, so the
                // next line is read as normal.
                commentOn = convertLineByKey(line, "-->") == null;
            }
        }
    }

    // load the HBN_Rep instances for all the read in files
    protected void loadHbnFiles() {
        for (String hbnFile : _origHbnList) {
            HBN_Rep hbnRep = new HBN_Rep(hbnFile);
            hbnRep.loadFile();
            // Definitions are keyed by class name; two files with the same class name leave only
            // the last one loaded.
            _hbnDefinitions.put(hbnRep._className, hbnRep);
        }
    }

    // link the parents of all the elements with each other
    protected void buildHbnHierarchy() {
        for (String className : _hbnDefinitions.keySet()) {
            HBN_Rep definition = _hbnDefinitions.get(className);
            definition.linkWithParent();
        }
    }

    // With the hierarchy linked, now do the logical squashing of the leaf nodes
    protected void squashHbnHierarchy() {
        List<HBN_Rep> currLayer = getHierarchyRoots();
        boolean firstRun = true;
        while (currLayer.size() > 0) {
            // The roots are never squashed or deactivated, so a root with children still gets
            // written. Only nodes two or more levels down are squashed.
            currLayer = runSquashIteration(currLayer, !firstRun);
            firstRun = false;
        }
    }

    // find all the nodes with no parents
    protected List<HBN_Rep> getHierarchyRoots() {
        List<HBN_Rep> roots = new ArrayList<HBN_Rep>();
        for (String className : _hbnDefinitions.keySet()) {
            HBN_Rep definition = _hbnDefinitions.get(className);
            if (definition._parentClassName == null) {
                roots.add(definition);
            }
        }
        return roots;
    }

    // Walk the layer, taking the children as the next layer, and squashing eligible children if deactivate is true, and disable any nodes
    // that have children
    protected List<HBN_Rep> runSquashIteration(List<HBN_Rep> currLayer, boolean deactivate) {
        List<HBN_Rep> nextLayer = new ArrayList<HBN_Rep>();

        for (HBN_Rep currNode : currLayer) {
            for (HBN_Rep child : currNode._children) {
                nextLayer.add(child);
                if (deactivate) {
                    child.trySquash();
                }
            }

            // if we have children, then we deactivate ourselves
            boolean deactivateNode = deactivate && currNode._children.size() > 0;
            // A node with children is dropped from the output because its content has been pushed
            // down into each child.
            currNode._active = !deactivateNode;
        }

        return nextLayer;
    }

    // Walk the hierarchy layer by layer, writing out the modified active nodes and collecting the final hbn list
    protected void generateHbnFilesForSquashedLeaves() {
        List<HBN_Rep> currLayer = getHierarchyRoots();
        while (currLayer.size() > 0) {
            currLayer = runGenerateIteration(currLayer);
        }
    }

    // for active nodes, write the file out, and set its children as the next layer, We do need to add children, regardless of whether the
    // child is active, but don't write them out until we reach them
    protected List<HBN_Rep> runGenerateIteration(List<HBN_Rep> currLayer) {
        List<HBN_Rep> nextLayer = new ArrayList<HBN_Rep>();

        for (HBN_Rep currNode : currLayer) {
            for (HBN_Rep child : currNode._children) {
                nextLayer.add(child);
            }
            if (currNode._active) {
                // Untouched nodes keep their original file path; only squashed nodes get a
                // prefixed copy written.
                String newHbn = currNode._modified ? currNode.writeFile() : currNode._hbnFullFilePath;
                _finalHbnList.add(newHbn);
            }
        }

        return nextLayer;
    }

    // now that we've come up with the final files, we write out the new config
    protected void writeNewCfgFiles() {
        String newFileName = _filePrefix + "_" + _hibernateCFG;
        DataWriter writer = new DataWriter(newFileName);
        // The cfg is rebuilt as all lines before the session-factory end, then the new mappings,
        // then the rest. With no closing tag the index stays 0 and the mappings go first.
        for (int ii = 0; ii < _headerEndIndex; ii++) {
            writer.writeLine(_cfgContents.get(ii), true);
        }
        for (String hbn : _finalHbnList) {
            writer.writeLine("<mapping resource=\"" + hbn + "\"/>", true);
        }
        for (int ii = _headerEndIndex; ii < _cfgContents.size(); ii++) {
            writer.writeLine(_cfgContents.get(ii), true);
        }
        writer.completeWrite();
    }

    /* Properties */
    // if the next line after the reader position contains "key", then return the entire line, otherwise return null
    protected String getNextIfKeyExists(DataReader reader, String key) {
        String line = reader.getNextLine();
        return convertLineByKey(line, key);
    }

    // if the line contains key, simply return the line, otherwise return null
    protected String convertLineByKey(String line, String key) {
        if (line.indexOf(key) != -1) {
            return line;
        }
        return null;
    }

    // extract the name contained within the double quotes (note all hbn files have their key names enclosed in double quotes)
    protected String extractNameFromLine(String line) {
        if (line == null) {
            return null;
        }

        int startIndex = line.indexOf("\"");
        int endIndex = line.lastIndexOf("\"");
        // Takes the text between the first and last double quote, so a line with more than one
        // quoted value gives everything from the first opening quote to the last closing quote.
        String className = line.substring(startIndex + 1, endIndex);
        return className;
    }

    /* HBN Class */
    // in-memory representation of a single hbn mapping file
    protected class HBN_Rep {
        public HBN_Rep(String hbnName) {
            _hbnFullName = hbnName;

            // Ids come from a static counter, so they are unique across every squasher in the same
            // JVM, not per run.
            _id = _currId++;
        }

        /* Loading (objectifying) logic */
        // Traverse the provided hbn file, creating the internal representation
        protected void loadFile() {
            initFilePath();
            DataReader reader = new DataReader(_hbnFullFilePath, false, false);

            // Lines are consumed until the hibernate-mapping tag; every line read, that tag
            // included, is kept as the header and written out again.
            while (!getHeader(reader))
                ;
            while (!getClassName(reader))
                ;

            // get the line right after this, that will determine if there is a table on this line, or if we need to look in the next line
            String line = reader.getNextLine();
            // The line after the class name shows whether this is a subclass; _activeParent starts
            // equal to the real parent and moves up as squashing goes on.
            _parentClassName = convertLineByKey(line, "extends=");
            if (_parentClassName != null) {
                _parentClassName = extractNameFromLine(_parentClassName);
            }
            _activeParent = _parentClassName;

            // a root class takes its table from this line, a subclass without a table searches the next lines,
            // otherwise this line may start the key
            String keyStart = null;
            if (_parentClassName == null && _table == null) {
                _table = convertLineByKey(line, _tableSyntax);
            } else if (_table == null) {
                while (!getTable(reader))
                    ;
            } else {
                // The table was already found on the name line, so this line may already be the
                // key start and is handed to getKey.
                keyStart = line;
            }
            getKey(reader, keyStart);
            while (getGuts(reader))
                ;
            reader.close();
        }

        protected void initFilePath() {
            _hbnFullFilePath = _hbnFullName;
        }

        protected boolean getHeader(DataReader reader) {
            String line = reader.getNextLine();
            _header.add(line);
            if (convertLineByKey(line, tagHibernateMapping) != null) {
                return true;
            }
            return false;
        }

        // get the element name, and if there is a table attribute on this line, then we store that in the _table field and consider it our
        // table name
        protected boolean getClassName(DataReader reader) {
            String nameLine = getNextIfKeyExists(reader, _classSyntax);

            // if this line has the table directive after the name, then take it, and we can skip loading that from the next line
            if (nameLine != null && nameLine.indexOf(_tableSyntax) != -1) {
                int tableIndex = nameLine.indexOf(_tableSyntax);
                // _table keeps everything from "table=" to the end of the line, not only the
                // quoted name.
                _table = nameLine.substring(tableIndex);
                // shorten the name so that it does not contain the table attribute
                nameLine = nameLine.substring(0, tableIndex);
            }
            _className = extractNameFromLine(nameLine);
            if (_className != null) {
                return true;
            }
            return false;
        }

        // if there was not a table on the className line, we grab it here, false return indicates keep looking, true indicates one way or
        // another it should move on
        protected boolean getTable(DataReader reader) {
            _table = getNextIfKeyExists(reader, _tableSyntax);
            if (_table != null) {
                _tableName = getTableName(_table);
            }
            if (_table != null) {
                return true;
            }
            return false;
        }

        // Get all the lines that contain the key field, for now we assume that these lines only have minor variations, and that the id and mid are named id and mid
        // a key starts with <composite-id name, <key> or <id name
        protected void getKey(DataReader reader, String possFirstLine) {
            _key = new ArrayList<String>();
            String firstLine = null;
            String endSentinel = null;
            // if possFirstLine is given, check if it is valid, if not search next lines for the key
            if (possFirstLine == null || !isFirstKeyLine(possFirstLine)) {
                while (firstLine == null) {
                    String currLine = reader.getNextLine();
                    if (currLine == null) {
                        System.out.println("ERROR: no key found");
                        return;
                    }
                    if (isFirstKeyLine(currLine)) {
                        firstLine = currLine;
                    }
                }
            } else {
                firstLine = possFirstLine;
            }

            // The closing tag is chosen by the kind of key opening, e.g. "<id name" ends at
            // "</id>".
            endSentinel = getExpectedKeyEnd(firstLine);
            _key.add(firstLine);
            int columnLine = 0;
            String currLine;
            do {
                currLine = reader.getNextLine();
                if (currLine == null) {
                    System.out.println("ERROR: no key end found");
                    return;
                }
                if (currLine.indexOf("column name") != -1) {
                    // The first "column name" line is taken as the id column and the second as the
                    // mid column; later ones are logged and ignored.
                    if (columnLine == 0) {
                        _keyId = extractNameFromLine(currLine);
                    } else if (columnLine == 1) {
                        _keyMId = extractNameFromLine(currLine);
                    } else {
                        System.out.println("More key lines than expected at line:\n" + currLine);
                    }
                    columnLine++;
                }
                _key.add(currLine);
            } while (currLine.indexOf(endSentinel) == -1);

        }

        // return true if the line is valid key start line
        protected boolean isFirstKeyLine(String line) {
            return line.indexOf("<composite-id name") != -1 || line.indexOf("<key>") != -1 || line.indexOf("<id name") != -1;
        }

        // given the correct key start line, return the accompanying key end
        protected String getExpectedKeyEnd(String firstLine) {
            if (firstLine.indexOf("<composite-id name") != -1) {
                return "</composite-id>";
            }
            if (firstLine.indexOf("<key>") != -1) {
                return "</key>";
            }
            if (firstLine.indexOf("<id name") != -1) {
                return "</id>";
            }
            return null;
        }

        // all lines before the closing joined-subclass or class tag are guts, returns false once the closing line is reached
        protected boolean getGuts(DataReader reader) {
            String line = reader.getNextLine();
            // The first closing class or joined-subclass tag ends the body, so nested subclass
            // elements would cut it short.
            if (line.indexOf("</joined-subclass>") == -1 && line.indexOf("</class>") == -1) {
                _guts.add(line);
                return true;
            }
            _closingLine = line;
            return false;
        }

        /* Hierarchy logic */
        // Connect to the parent of this definition if it has one
        protected void linkWithParent() {
            if (_parentClassName == null) {
                return;
            }

            HBN_Rep parent = _hbnDefinitions.get(_parentClassName);
            if (parent == null) {
                System.out.println("ERROR: could not find HBN_Rep for " + _parentClassName);
                return;
            }
            parent.addChild(this);
        }

        // Add a child node
        protected void addChild(HBN_Rep child) {
            _children.add(child);
        }

        // The squashing is mostly done using the parents of each id, each _activeParent points to the active ancestor of a particular id
        protected HBN_Rep getActiveParent() {
            if (_activeParent == null) {
                return null;
            }
            return _hbnDefinitions.get(_activeParent);
        }

        /*
         * condition the objects have to meet in order to get squashed, specifically this method checks whether the
         * parent needs to be squashed
         */
        protected boolean shouldSquash(HBN_Rep currParent) {
            // A parent is squashed into this node only if the parent itself still has an active
            // ancestor; direct children of a root keep their parent.
            return currParent.hasParent();
        }

        // if you have an activeParent that itself has an active parent, squash and return true
        protected boolean trySquash() {
            // now ask if active parent is eligible for being squashed
            HBN_Rep activeParent = getActiveParent();
            if (activeParent == null) {
                return false;
            }
            if (!shouldSquash(activeParent)) {
                return false;
            }

            // if it is, squash it
            squash(activeParent);
            return true;
        }

        // perform the squash through the entire table
        protected void squash(HBN_Rep activeParent) {
            // iterate over the parent's guts, removing items off the back and adding them at the
            // front while we deal with conversions
            LinkedList<String> parentGuts = new LinkedList<String>();
            int parentGutsSize = activeParent._guts.size();
            String currLast;
            String newGuts;
            // Lines are moved from the back so that addFirst keeps their order: the parent keeps
            // its lines untouched while this node gets converted copies ahead of its own body.
            for (int ii = 0; ii < parentGutsSize; ii++) {
                currLast = activeParent._guts.removeLast();
                newGuts = checkLineForConversions(currLast, activeParent);
                parentGuts.addFirst(currLast);
                _guts.addFirst(newGuts);
            }

            activeParent._guts = parentGuts;
            // squash, now it just points at this attribute
            _activeParent = activeParent._activeParent;
            // we should consider the file for output
            _modified = true;
        }

        // each parent table attribute is renamed with this node's id, and on lines that are not properties the key of the parent is
        // replaced with the key of this node
        protected String checkLineForConversions(String inLine, HBN_Rep activeParent) {
            String replacement = inLine;
            // check the table
            if (inLine.indexOf(_tableSyntax) != -1) {
                String tableName = getTableName(inLine);
                replacement = replacement.replace(getQuotedParam(tableName), getQuotedParam(getNewSubtableName(tableName, activeParent)));
            }
            // check the keys
            if (isValidForSwitching(replacement)) {
                // The key swap is a plain text replace of the quoted parent id and mid with this
                // node's values, on every line that is not a property line.
                replacement = replacement.replace(getQuotedParam(activeParent._keyId), getQuotedParam(_keyId));
                replacement = replacement.replace(getQuotedParam(activeParent._keyMId), getQuotedParam(_keyMId));

            }

            return replacement;
        }

        // returns true if we believe this line is a valid candidate for attribute switching
        protected boolean isValidForSwitching(String candidate) {
            return candidate.indexOf(_propertySyntax) == -1;
        }

        // Get the new subtable name for the parent tables, it is subtable_id, with any trailing id of the parent removed first
        protected String getNewSubtableName(String subtableName, HBN_Rep activeParent) {
            String connString = "_";

            // if we have a trailing number that matches our parent, we remove it
            String checkString = connString + activeParent._id;
            // With a parent id of 3 and own id 7, "ADDR_3" becomes "ADDR_7", while "ADDR" becomes
            // "ADDR_7" as well.
            if (subtableName.endsWith(checkString)) {
                int breakIndex = checkString.length();
                subtableName = subtableName.substring(0, subtableName.length() - breakIndex);
            }

            subtableName = subtableName + connString + _id;
            return subtableName;
        }

        protected String getQuotedParam(String base) {
            return new String("\"") + base + "\"";
        }

        protected String getTableName(String tableLine) {
            String codeText = _tableSyntax;
            int tableIndex = tableLine.indexOf(codeText);
            int startIndex = tableIndex + codeText.length();
            // The name is read from the character after the quote that follows "table=" up to the
            // next quote; e.g. table="USR" gives USR.
            String tableName = tableLine.substring(startIndex + 1, tableLine.indexOf('\"', startIndex + 1));
            return tableName;
        }

        /* Squashing/recording logic */
        // if this node itself has a parent
        protected boolean hasParent() {
            if (_activeParent != null) {
                return true;
            }
            return false;
        }

        // write this class out into a file whose name carries the prefix
        public String writeFile() {
            String outfileName = deriveOutfileName();
            DataWriter writer = new DataWriter(outfileName);

            writeHeader(writer);
            writeGuts(writer);
            writeFooter(writer);

            writer.completeWrite();
            return outfileName;
        }

        // take the path of the orig file, and put the prefix before the orig file name
        protected String deriveOutfileName() {
            File origFile = new File(_hbnFullFilePath);
            String origName = origFile.getName();
            int nameIndex = _hbnFullFilePath.indexOf(origName);
            String origPath = _hbnFullFilePath.substring(0, nameIndex);
            // The prefix goes onto the file name only: "a/b/X.hbm.xml" with prefix "p" becomes
            // "a/b/pX.hbm.xml". The original path must contain its own file name.
            String newFile = origPath + _filePrefix + origName;
            return newFile;
        }

        protected void writeHeader(DataWriter writer) {
            for (String headerLine : _header) {
                writer.writeLine(headerLine, true);
            }
            writer.writeLine(("\t" + _parentClassName) == null ? "<class" : "<joined-subclass", true);
            writer.writeLine("\t\tname=\"" + _className + "\"", true);
            // The extends attribute is written from _activeParent, so it names the nearest
            // unsquashed ancestor.
            writer.writeLine("\t\textends=\"" + _activeParent + "\"", true);
            writer.writeLine(_table, true);
            writer.writeLine("<!-- Auto generated from " + _hbnFullName + " using " + "HibernateTableSquasher; any changes "
                    + "should be made directly to the original hbn files -->", true);
            for (String keyLine : _key) {
                writer.writeLine(keyLine, true);
            }
        }

        protected void writeGuts(DataWriter writer) {
            for (String guts : _guts) {
                writer.writeLine(guts, true);
            }
        }

        protected void writeFooter(DataWriter writer) {
            writer.writeLine(_closingLine, true);
            writer.writeLine("</hibernate-mapping>", true);
        }

        /* OVERRIDES */
        @Override
        public String toString() {
            return _className + " : " + _activeParent;
        }

        String _hbnFullName;
        String _hbnFullFilePath;

        // header lines up to and including the hibernate-mapping tag
        ArrayList<String> _header = new ArrayList<String>();

        String _className;
        String _parentClassName;

        // used to keep track of the polymorphic inheritance, the table shows what type, and the parent shows the inheritance
        String _activeParent;
        String _table;
        String _tableName;
        String _closingLine;

        // key definition lines and the id/mid column names
        ArrayList<String> _key;
        String _keyId;
        String _keyMId;

        LinkedList<String> _guts = new LinkedList<String>();

        // list of children nodes
        ArrayList<HBN_Rep> _children = new ArrayList<HBN_Rep>();
        int _id;
        boolean _modified = false;
        boolean _active = true;

    }

    /* MISC */
    protected static int _currId = 0;

    /* Members */
    protected List<String> _origHbnList;
    protected List<String> _finalHbnList;
    protected HashMap<String, HBN_Rep> _hbnDefinitions;

    protected String _filePrefix;
    protected List<String> _cfgContents;
    protected int _headerEndIndex;

    /* STATIC CONSTANTS */
    protected static String _mappingSyntax = "mapping resource";
    protected static String _tableSyntax = "table=";
    protected static String _classSyntax = "name=";
    protected static String _propertySyntax = "<property name";

    protected static String _hibernateCFG = "hibernate.cfg.xml";

    /* Sentinels */
    protected static String tagHibernateMapping = "<hibernate-mapping";

}

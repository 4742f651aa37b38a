/*
 * Writes the scheduling model's resources and resource sets to a tab-delimited text file when a
 * "GuiExportRsrcFile" message arrives, then sends a "CompleteExportRsrcFile" message carrying the
 * same file name and reference name. exportToFile writes one header row from KEY, then one row for
 * each resource and each resource set that passes its filter. Each row walks the eight KEY columns
 * in order. A boolean mask picks which columns get a value, and the static _writerMap supplies the
 * FieldWriter that turns an element into that column's text. Masked-out columns and columns
 * without a writer are written as empty tokens, so every row has the same column count.
 */
package com.drarator.boeing.filing.fileexport;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Flow;
import com.drarator.aurora.model.elements.Resource;
import com.drarator.aurora.model.elements.ResourceSet;
import com.drarator.aurora.util.DataWriter;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.filing.fileexport.filter.ExportFilter;
import com.drarator.boeing.filing.fileexport.filter.ResourceFilter;
import com.drarator.boeing.filing.fileexport.filter.RsrcSetFilter;

import java.util.HashMap;
import java.util.List;

public class BoeingResourceExporter {
    
    protected static String RESOURCE_OR_COLL = "Resource or Collection";
    protected static String RESOURCE_TYPE_VAL = "RESOURCE";
    protected static String COLLECTION_TYPE_VAL = "Named_Collection";

    protected static String RSRC_NAME = "Resource Name";
    protected static String RSRC_TYPE = "Resource Type";
    protected static String QUANT_1st = "Qty 1st";
    protected static String QUANT_2nd = "Qty 2nd";
    protected static String QUANT_3rd = "Qty 3rd";
    protected static String COLL_NAME = "Collection Name";
    protected static String COLL_CONTENTS = "Collection Contents";
    
    /**
     * Sets the column order of every row; RSRC_KEYS and RSRC_SET_KEYS line up with these entries
     * by position, and _writerMap matches them by string.
     */
    protected static String[] KEY = {RESOURCE_OR_COLL, RSRC_NAME, RSRC_TYPE, 
            QUANT_1st, QUANT_2nd, QUANT_3rd, COLL_NAME, COLL_CONTENTS};
    
    /**
     * Holds one flag per KEY column, so both masks need exactly as many entries as KEY (eight); a
     * resource row fills the type, name, resource type and three quantity columns and leaves the
     * two collection columns blank.
     */
    protected static boolean[] RSRC_KEYS
          = {true, true, true, true,true,true,false,false};
    /**
     * A resource-set row fills only the type column and the two collection columns (name and
     * contents).
     */
    protected static boolean[] RSRC_SET_KEYS
          = {true, false,false,false,false,false,true,true};
    
    public BoeingResourceExporter(Dispatcher subscribeDispatcher, DomainModel domainModel) {
        // The cast means only a SchedulingDomainModel is accepted at run time; any other
        // DomainModel throws ClassCastException here.
        _domainModel = (SchedulingDomainModel)domainModel;
        // The helper is not held in a field; its own constructor registers it with the dispatcher,
        // and that subscription is what triggers exports.
        new MessagingHelper(subscribeDispatcher);
    }

    protected class MessagingHelper implements Subscriber {
        Dispatcher _dispatcher;
        public MessagingHelper(Dispatcher subscribeDispatcher) {
            _dispatcher = subscribeDispatcher;
            subscribe(subscribeDispatcher);
        }

        protected void subscribe(Dispatcher subscribeDispatcher) {
            subscribeDispatcher.subscribe(this, "GuiExportRsrcFile");
        }

        /**
         * The export runs synchronously and only then is the completion message sent, so listeners
         * hear of it after the file is written; a missing reference name falls back to the file
         * name, and the method always returns true.
         */
        public boolean receiveMsg(AuroraMessage msg) {
            // pick up the parameter
            String file = (String)msg.getField("filename");
            String referenceName = (String)msg.getField(FileManager.REFERENCE_NAME);
            
            if(referenceName == null)
                referenceName = file;
            
            // now perform the output 
            exportToFile(file);
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(FileManager.REFERENCE_NAME, referenceName);
            params.put("filename", file);
            AuroraMessage message = new AuroraMessage("CompleteExportRsrcFile", params);
            _dispatcher.acceptMsg(message);
            return true;
          }

          /**
           * returns a string where "\\"'s and "/"'s are replaced with "_"'s
           */
        protected String removeSlashes(String name) {
            if(name == null)
                return name;
            name = name.replace('\\','_');
            name = name.replace('/','_');
            return name;
        }

        /**
         * Builds a per-flow file name: once the extension is forced to "txt", the last four
         * characters are dropped and "_" plus the flow name, with slashes turned into underscores,
         * is appended; for example "out.txt" with flow "A/B" gives "out_A_B.txt".
         */
        protected String getExportFile(String fileName, Flow flow) {
              // make sure extension is correct.
            fileName = FileManager.setExtension(fileName, "txt");
            String choppedName = fileName.substring(0,fileName.length()-4);
                return choppedName+"_"+removeSlashes(flow.getName())+".txt";
            }
                
          }
    public void exportToFile(String filePath) {
        System.out.println("Exporting file to "+filePath);
        
        DataWriter writer = new DataWriter(filePath, "\t");
        
        // export the key
        writeKey(writer);

        List<Resource> resources = _domainModel.getResources();
        List<ResourceSet> rsrcSets = _domainModel.getElementsOfType("resource_set");
        
        // All resources are written before any resource set, each list in the order the model
        // returns it.
        exportElements(writer, resources, RSRC_KEYS, new ResourceFilter());
        exportElements(writer, rsrcSets,  RSRC_SET_KEYS,  new RsrcSetFilter(_domainModel));
        
        writer.completeWrite();
    }
    
    protected void exportElements(DataWriter writer, List<? extends ModelElement> els, 
                boolean[] inclusions, ExportFilter filter) {
        for(ModelElement el : els) {
            if(filter.passesExportFilter(el))
                exportEl(writer, el, inclusions);
        }
    }

    /**
     * Maps a KEY column header to its writer and is filled once in the static initializer, then
     * shared by all instances. All three quantity columns read "quantity", so a resource row
     * repeats the same value three times, and both name columns read "name".
     */
    protected static HashMap<String, FieldWriter> _writerMap;
    static {
        _writerMap = new HashMap<String,FieldWriter>();
        
        _writerMap.put(RESOURCE_OR_COLL, new TypeWriter());
        _writerMap.put(RSRC_NAME, new TargetPropertyWriter("name"));
        _writerMap.put(COLL_NAME, new TargetPropertyWriter("name"));
        _writerMap.put(RSRC_TYPE, new TargetPropertyWriter("resource type"));
        _writerMap.put(QUANT_1st, new TargetPropertyWriter("quantity"));
        _writerMap.put(QUANT_2nd, new TargetPropertyWriter("quantity"));
        _writerMap.put(QUANT_3rd, new TargetPropertyWriter("quantity"));
        _writerMap.put(COLL_CONTENTS, new CollectionWriter());
    }

    SchedulingDomainModel _domainModel;
    
    protected void writeKey(DataWriter writer) {
        writer.writeLine(KEY);
        writer.newLine();
    }
        
    /**
     * Each FieldWriter handles one column: writeInfo emits exactly one token, the string
     * getPropertyString computes from the element and the model.
     */
    protected abstract static class FieldWriter {
        protected void writeInfo(DataWriter writer, ModelElement el, DomainModel domainModel) {
            writer.writeToken(getPropertyString(el, domainModel));
        }
        protected abstract String getPropertyString(ModelElement el, DomainModel domainModel);
    }
    
    protected static class TypeWriter extends FieldWriter {
        /**
         * Maps element type "resource" to RESOURCE_TYPE_VAL and "resource_set" to
         * COLLECTION_TYPE_VAL; any other type prints an error and yields an empty cell instead of
         * stopping the export.
         */
        protected String getPropertyString(ModelElement el, DomainModel domainModel) {
            String elType = el.getElementType();
            if("resource".equals(elType))
                return RESOURCE_TYPE_VAL;
            else if("resource_set".equals(elType))
                return COLLECTION_TYPE_VAL;
            else {
                System.out.println("ResourceExport Error: do not know how to write type "+elType);
                return "";
            }
        }
    }
    
    protected static class CollectionWriter extends FieldWriter {
        /**
         * Joins the names of the resources listed in the element's "resources" property with ", ",
         * skipping ids that do not resolve. Because first is cleared only after an append, a
         * skipped id never leaves a leading or doubled separator; ids A, unresolvable B and C give
         * "nameA, nameC". A null list yields "".
         */
        protected String getPropertyString(ModelElement el, DomainModel domainModel) {
           StringBuilder builder = new StringBuilder("");
        
           List<Identifier> rsrcs = (List<Identifier>)el.getPropertyValue("resources");
            if(rsrcs != null) {
                boolean first = true;
                for(Identifier rsrcId : rsrcs) {
                    ModelElement rsrc = domainModel.getModelElement(rsrcId);
                    if(rsrc == null)
                        continue;
                    if(!first)
                        builder.append(", ");
                    builder.append(_writerHelper.getPropertyString(rsrc, domainModel));
                    first = false;
                }
            }
            return builder.toString();
        }
        
        TargetPropertyWriter _writerHelper = new TargetPropertyWriter("name");
    }
    
    protected abstract static class PropertyWriter extends FieldWriter {
        String _propName;
        public PropertyWriter(String propName) {
            _propName = propName;
        }
        
        /**
         * Treats a property whose value is null the same as an absent one, so callers need only a
         * single null check.
         */
        protected ElementProperty getProperty(ModelElement el, String property) {
           ElementProperty prop = el.getProperty(property);
           if(prop == null || prop.getValue() == null) 
                return null;
            return prop;
        }
    }
    
    protected static class TargetPropertyWriter extends PropertyWriter {
        boolean _filter;
        public TargetPropertyWriter(String propName) {
            this(propName, false);
        }
        public TargetPropertyWriter(String propName, boolean filter) {
            super(propName);
            _filter = filter;
        }
        /**
         * Returns "" when the property is absent or null, otherwise its toString. With the filter
         * flag set, tabs and newlines become spaces and double quotes become single quotes,
         * keeping the value from breaking the tab-delimited layout; the one-argument constructor
         * leaves the flag off.
         */
        protected String getPropertyString(ModelElement el, DomainModel domainModel) {
            ElementProperty prop = getProperty(el, _propName);
            if(prop == null)
                return "";
            String retVal = prop.getValue().toString();
            if(_filter) {
                retVal = retVal.replace('\t', ' ');
                retVal = retVal.replace('\n', ' ');
                retVal = retVal.replace('\"', '\'');
            }
            return retVal;
        }
    }
    

    /**
     * Writes one row: a tab token goes before every column except the first, then either the
     * mapped writer's token or an empty token, so the row always has KEY.length cells in KEY
     * order; index keeps the mask aligned with KEY.
     */
    protected void exportEl(DataWriter writer, ModelElement el, boolean[] inclusions) {
        boolean firstTime = true;
        int index = 0;
        for(String property : KEY) {
            if(firstTime)
                firstTime = false;
            else
                writer.writeToken("\t");

            if(inclusions[index++]) {
                FieldWriter propWriter = _writerMap.get(property);
                if(propWriter != null)
                    propWriter.writeInfo(writer, el, _domainModel);
                else
                    writer.writeToken("");
            }
            else {
                writer.writeToken("");
            }
        }
        writer.newLine();
    }
}

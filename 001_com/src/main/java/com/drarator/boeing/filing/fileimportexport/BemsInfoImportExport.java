/*
 * Writes each resource's "labor by shift" pairs to a tab-separated file, and reads such a file
 * back into the resources. Each exported line holds the resource's unique name from the
 * terminology manager, the pair's first value and its second value, with null values written as
 * empty text. On import the lines are grouped by name in file order, and each resource whose
 * unique name has a group gets one edit message that sets "labor by shift" to that list. Resources
 * without lines are left unchanged, and names that match no resource are ignored.
 */
package com.drarator.boeing.filing.fileimportexport;

import com.google.common.io.Closeables;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.rules.EditRule;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BemsInfoImportExport {
  private final SchedulingGuiDataModel _dataModel;
  private final GuiMessageHandler _dispatcher;

  public BemsInfoImportExport(SchedulingGuiDataModel dataModel,
      GuiMessageHandler dispatcher) {
    _dataModel = dataModel;
    _dispatcher = dispatcher;
  }

  public void exportBemsInfo(File file) throws FileNotFoundException {
    // PrintWriter creates the file or truncates an existing one.
    PrintWriter writer = new PrintWriter(file);
    for (Identifier resourceId : _dataModel.getResourceList()) {
      ResourceWrapper resource = _dataModel.getResource(resourceId);
      // The property is cast to a list of string pairs without a check; resources without the
      // property are skipped.
      List<Pair<String, String>> labor = (List<Pair<String, String>>) resource
          .getPropertyValue("labor by shift");
      if (labor != null) {
        String name = GuiFacade.getTerminologyManager().getUniqueName(resource);
        for (Pair<String, String> pair : labor) {
          // Null entries in the list write no line.
          if (pair != null) {
            writer.print(name);
            writer.print(DELIMITER);
            writer.print(pair.getFirst()==null?"":pair.getFirst());
            writer.print(DELIMITER);
            writer.print(pair.getSecond()==null?"":pair.getSecond());
            writer.println();
          }
        }
      }
    }
    writer.close();
  }

  public void importBemsInfo(File file) throws IOException {
    Map<String, List<Pair<String, String>>> map = new HashMap<String, List<Pair<String, String>>>();
    BufferedReader reader = new BufferedReader(new FileReader(file));
    String line = null;
    while ((line = reader.readLine()) != null) {
      // Only the first three tab-separated fields are used; extra fields are ignored and lines
      // with fewer than three are skipped. Trailing empty fields are kept by split, so an
      // export line with an empty detail is read back with an empty detail.
      String[] split = line.split(DELIMITER, -1);
      // A line such as "name\tid" has only two fields and is reported to stderr, not imported.
      if (split.length < 3) {
    	System.err.println("Malformatted line: "+ line);
        continue;
      }
      String name = split[0];
      String id = split[1];
      String detail = split[2];
      // Lines for the same name build up in one list, so a resource with several exported pairs
      // gets all of them back in order.
      if (!map.containsKey(name)) {
        map.put(name, new ArrayList<Pair<String, String>>());
      }
      map.get(name).add(new Pair<String, String>(id, detail));
    }
    for (Identifier resourceId : _dataModel.getResourceList()) {
      ResourceWrapper resource = _dataModel.getResource(resourceId);
      String name = GuiFacade.getTerminologyManager().getUniqueName(resource);
      List<Pair<String,String>> bemsInfo = map.get(name);
      if (bemsInfo != null) {
        setBemsInfo(resource, bemsInfo);
      }
    }
    // The flag false means an IOException raised while closing is passed on rather than swallowed.
    Closeables.close(reader,false);
  }

  private void setBemsInfo(ResourceWrapper resource,
	List<Pair<String,String>> bemsInfo) {
	  AuroraMessage edit=new AuroraMessage(resource.getEditMessage());
	  edit.setField(EditRule.ID_PROP, resource.getUniqueName());
	  // The edit message carries a single changed slot whose value is the whole imported list.
	  edit.setField(EditRule.SLOTS_CHANGED_PROP, Arrays.asList(new AttributeValue("labor by shift",bemsInfo)));
	  _dispatcher.sendMessage(edit);
  }

  private static final String DELIMITER = "\t";

}

/*
 * Imports template data by matching secondary-model resources of chosen types and creating every
 * match without review. The messaging helper reads "target resource type" from the incoming
 * message and replaces _targetRsrcTypes before the comparison runs. processModel then hands that
 * list to the TemplateMatchableModel, which caches the matches. sendProspectiveDataToGui creates
 * elements from all cached matches, completes the comparison and dispatches a completion message.
 * The overridden factory methods supply the template-specific coordinator, matchable model and
 * messenger.
 */
package com.drarator.boeing.analysis.comparison.template;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.parallel.SecondaryDomainModelManager;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.ModelComparisonManager;
import com.drarator.boeing.analysis.comparison.cmpimport.CmpImportManager;
import com.drarator.boeing.analysis.comparison.cmpimport.CreationCoordinator;
import com.drarator.boeing.analysis.comparison.eltransfer.ElTransferMatchabelModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TemplateImportManager extends CmpImportManager {
  public static final String MERGE_FILES = "MergeFilesMessage";
  public static final String TARGET_TYPE_PARAM = "target resource type";

  /**
   * Resource types to match. Defaults to "Labor" and is replaced by a one-element list on each
   * comparison message.
   */
  protected List<String> _targetRsrcTypes = new ArrayList<String>(1);

  public TemplateImportManager(DomainModel primaryModel, Dispatcher dispatcher) {
    super(primaryModel, dispatcher, MERGE_FILES);
    this._targetRsrcTypes.add("Labor");
  }

  @Override
  protected CreationCoordinator createCreationCoordinator() {
    return new TemplateCreationCoordinator();
  }

  @Override
  protected ElTransferMatchabelModel createMatchableModel() {
    return new TemplateMatchableModel();
  }

  @Override
  protected SecondaryDomainModelManager.SecondaryModelMessagingHelper createMessenger(Dispatcher dispatcher,
      String targetMsg) {
    return new TemplateImportMessagingHelper(dispatcher, targetMsg);
  }

  @Override
  protected void processModel(DomainModel model, ElTransferMatchabelModel matcher) {
    ((TemplateMatchableModel)matcher).setMatchingTypes(this._targetRsrcTypes);
    super.processModel(model, matcher);
  }

  @Override
  protected void sendProspectiveDataToGui() {
    // All matching elements are created directly, without review in the GUI
    List<Identifier> matches = new ArrayList<Identifier>(
        ((TemplateMatchableModel)_secondaryModelMatcher).getMatchingElements());
    // The match set is copied into a list before creation. Afterwards the comparison is completed
    // and "CmpImport_CreationComplete" is dispatched with an empty parameter map.
    createElementsFromSelectedBasis(matches);
    this.completeComparison();
    this._messenger.dispatchMessage("CmpImport_CreationComplete", new HashMap<String, Object>());
  }

  protected class TemplateImportMessagingHelper extends ModelComparisonManager.ComparisonMessagingHelper {

    public TemplateImportMessagingHelper(Dispatcher dispatcher,
        String targetMessage) {
      super(dispatcher, targetMessage);
    }

    @Override
    protected void runComparison(AuroraMessage msg) {
      String targetType = (String)msg.getField(TARGET_TYPE_PARAM);
      // A fresh list is assigned rather than clearing the old one, so a list already handed to the
      // matcher is left unchanged. A missing field gives a list holding null, which matches no
      // resource type.
      TemplateImportManager.this._targetRsrcTypes = new ArrayList<String>(1);
      TemplateImportManager.this._targetRsrcTypes.add(targetType);
      super.runComparison(msg);
    }
  }
}

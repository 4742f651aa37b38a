/*
 * Decides, when a list-valued cell is pasted into, whether the pasted list replaces the cell's old
 * list or is merged with it. apply acts only on pastes onto a non-empty old list. A helper chosen
 * from the column's parser builds the merge candidates, and if there are any, the user picks one
 * of them or overwrite in a dialog. When "apply to all" was ticked, the earlier answer is reused
 * instead of asking again. The choice and that flag persist in _selection and _applyAll until
 * beginPaste clears them, so one paste over many rows can share one answer. Plain lists merge by
 * equality, constraint lists by each constraint's other element, and resource requirement lists
 * can also merge two single combinations into one.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.drarator.aurora.model.elements.ResourceCombination;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.CapacityPlanParser;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ConstraintParser;
import com.drarator.aurora.ui.logic.stringparser.ListParser;
import com.drarator.aurora.ui.logic.stringparser.ResourceRequirementParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.plugins.tabulareditor.copypaste.ReferencedClipboardAdapter;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class ListAugmentOrOverwriteManipulator extends EditManipulatorAdaptor {
  /**
   * Keys stored in _selection and in each AugmentOption. AUGMENT_ALT is produced only by the
   * resource requirement helper.
   */
  public static final String AUGMENT = "AUGMENT";
  public static final String AUGMENT_ALT = "AUGMENT_ALT";
  public static final String OVERWRITE = "OVERWRITE";

  public static class Descriptor implements ColumnManipulatorDescriptor {

    @Override
    public boolean isApplicable(ColumnDefinition column) {
      // The capacity plan check comes first, so it excludes such a parser even if it would also
      // pass the list or requirement test.
      StringParser<?> sp = column.getParser();
      if(sp instanceof CapacityPlanParser) {
        return false;
      }
      else if(sp instanceof ListParser || sp instanceof ResourceRequirementParser) {
        return true;
      }
      return false;
    }

    @Override
    public ColumnManipulator createManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel,
                                               Component parentComponentForDialog) {
      return new ListAugmentOrOverwriteManipulator(column, tabEditorModel, parentComponentForDialog);
    }

    @Override
    public String getKey() {
      return "list augment or overwrite";
    }
  }

  /**
   * Key preselected in the dialog when no earlier choice exists. As a non-final static, it is
   * shared by every instance.
   */
  public static String DEFAULT = AUGMENT;

  //
  // PRIVATE
  //

  private class AugmentOption {
    /**
     * _key is one of the option constants; _list is the merged value returned when this option is
     * chosen.
     */
    private String _key;
    private List<Object> _list;

    private AugmentOption(String key, List<Object> list) {
      _key = key;
      _list = list;
    }
  }

  private class ListAugmentationHelper {

    /**
     * The base helper offers at most one option and returns an empty list when merging would add
     * nothing beyond the new list.
     */
    List<AugmentOption> getAugmentOptions(List<?> oldList, List<?> newList) {
      List<AugmentOption> augmentOptions = Lists.newArrayList();
      List<Object> augmentedList = getAugmentedList(oldList, newList);
      if(augmentedList != null) {
        augmentOptions.add(new AugmentOption(AUGMENT, augmentedList));
      }
      return augmentOptions;
    }

    /**
     * Old items come first, then new ones. For example, old [a,b] and new [b,c] give [a,b,b,c],
     * deduplicated to [a,b,c], which differs from new and is returned. Old [a] and new [a,b]
     * reduce to [a,b], which equals new, so null is returned.
     */
    protected List<Object> getAugmentedList(List<?> oldList, List<?> newList) {
      List<Object> augmentedList = new ArrayList<Object>();
      augmentedList.addAll(oldList);
      augmentedList.addAll(newList);
      eliminateDuplicates(augmentedList);
      return augmentedListIsSameAsNew(augmentedList, newList) ? null : augmentedList;
    }

    protected void eliminateDuplicates(List<Object> augmentedList) {
      // LinkedHashSet keeps the first occurrence of each equal element in its original order, so
      // old items keep their positions.
      Set<Object> set = new LinkedHashSet<Object>(augmentedList);
      augmentedList.clear();
      augmentedList.addAll(set);
    }

    protected boolean augmentedListIsSameAsNew(List<?> augmentedList, List<?> newList) {
      // Compares ignoring order. Sizes must match, and each merged element removes one equal
      // element from a copy of the new list. For example, [b,a] against [a,b] leaves the copy
      // empty, so the result is true.
      if(augmentedList.size() == newList.size()) {
        List<Object> nList = new ArrayList<Object>(newList);
        for(Object obj: augmentedList) {
          nList.remove(obj);
        }
        return nList.isEmpty();
      }
      return false;
    }
  }

  private class ConstraintListAugmentationHelper extends ListAugmentationHelper {

    @Override
    protected void eliminateDuplicates(List<Object> augmentedList) {
      // Keeps the first holder for each other element and drops any later one, even if its
      // constraint differs. Because old items come first, old entries win. Every element must be a
      // ConstraintIdentifierHolder or the cast fails.
      ListIterator<Object> i = augmentedList.listIterator();
      List<Identifier> otherIdList = new ArrayList<Identifier>();
      while(i.hasNext()) {
        ConstraintIdentifierHolder cih = (ConstraintIdentifierHolder) i.next();
        Identifier other = getOtherElement(cih);
        if(otherIdList.contains(other)) {
          i.remove();
        }
        else {
          otherIdList.add(other);
        }
      }
    }

    @Override
    protected boolean augmentedListIsSameAsNew(List<?> augmentedList, List<?> newList) {
      List<Identifier> otherIdList1 = new ArrayList<Identifier>();
      for(Object obj: augmentedList) {
        ConstraintIdentifierHolder cih = (ConstraintIdentifierHolder) obj;
        otherIdList1.add(getOtherElement(cih));
      }
      List<Identifier> otherIdList2 = new ArrayList<Identifier>();
      for(Object obj: newList) {
        ConstraintIdentifierHolder cih = (ConstraintIdentifierHolder) obj;
        otherIdList2.add(getOtherElement(cih));
      }
      // Both lists of other elements are sorted and compared, so order is ignored but the number
      // of repeats still counts.
      Collections.sort(otherIdList1);
      Collections.sort(otherIdList2);
      return otherIdList1.equals(otherIdList2);
    }

    private Identifier getOtherElement(ConstraintIdentifierHolder cih) {
      Identifier constraintId = cih.getConstraintId();
      // A parsed identifier carries its other element directly. Any other identifier is resolved
      // through the model to a ConstraintWrapper and asked for the element on the far side from
      // the owner.
      if(constraintId instanceof ConstraintParser.AbstractConstraintIdentifier) {
        ConstraintParser.AbstractConstraintIdentifier aci = (ConstraintParser.AbstractConstraintIdentifier) cih.getConstraintId();
        return aci.other;
      }
      else {
        ConstraintWrapper constraint = (ConstraintWrapper) _tabEditorModel.getElementById(constraintId);
        return constraint.getOtherElement(cih.getOwnerId());
      }
    }
  }

  private class ResourceReqListAugmentationHelper extends ListAugmentationHelper {
    @Override
    List<AugmentOption> getAugmentOptions(List<?> oldList, List<?> newList) {
      // Before we check for the augment options, convert all
      // requirements to AbstractResourceRequirementIdentifiers
      List<Object> all = Lists.newArrayList(oldList);
      all.addAll(newList);
      for(Object obj: all) {
        // Converts in place every combination in both lists, so old and new requirements are in
        // the same identifier form before the base helper compares them.
        convertRequirements((ResourceCombination) obj);
      }

      List<AugmentOption> augmentOptions = super.getAugmentOptions(oldList, newList);
      List<Object> augmentedListAlt = getAugmentedListAlternative(oldList, newList);
      if(augmentedListAlt != null) {
        // Inserted at index 0 so the combined option is listed first and becomes the fallback
        // initial selection.
        augmentOptions.add(0, new AugmentOption(AUGMENT_ALT, augmentedListAlt));
      }
      return augmentOptions;
    }

    private void convertRequirements(ResourceCombination rc) {
      List<Identifier> converted = Lists.newArrayList();
      SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
      // Requirement order is kept. Already-abstract identifiers are reused, and every other one is
      // rebuilt from the quantity and resource or set of its resource option element.
      for (int i = 0; i < rc.getNumRequirements(); i++) {
        Identifier reqId = rc.getRequirement(i);
        if(reqId instanceof ResourceRequirementParser.AbstractResourceRequirementIdentifier) {
          converted.add(reqId);
        }
        else {
          ResourceOptionElementWrapper roe = dataModel.getResourceOptionElement(reqId);
          ResourceRequirementParser.AbstractResourceRequirementIdentifier arrId =
                  new ResourceRequirementParser.AbstractResourceRequirementIdentifier();
          arrId.quantity = roe.getQuantity();
          arrId.resourceOrSet = roe.getResourceOrSet();
          converted.add(arrId);
        }
      }
      rc.setRequirements(converted);
    }

    private List<Object> getAugmentedListAlternative(List<?> oldList, List<?> newList) {
      if(oldList.size() == 1 && newList.size() == 1) {
        // Only support alternatives for 1 to 1
        ResourceCombination rcOld = (ResourceCombination) oldList.get(0);
        ResourceCombination rcNew = (ResourceCombination) newList.get(0);
        // Starts from a copy of the old combination and appends the new one's requirements that
        // are missing. For example, old {A,B} and new {B,C} give {A,B,C}.
        ResourceCombination rcAugmented = new ResourceCombination(rcOld);
        List<Identifier> rcOldRequirements = rcOld.getRequirements();
        for(Identifier reqId: rcNew.getRequirements()) {
          if(!rcOldRequirements.contains(reqId)) {
            rcAugmented.addRequirement(reqId);
          }
        }
        // Only a gain in requirement count makes this option worth offering. New {B} against old
        // {A,B} adds nothing and yields null.
        if(rcAugmented.getNumRequirements() > rcOld.getNumRequirements()) {
          List<Object> augmentedList = Lists.newArrayList();
          augmentedList.add(rcAugmented);
          return augmentedList;
        }
        else {
          return null;
        }
      }
      else {
        return null;
      }
    }
  }

  public ListAugmentOrOverwriteManipulator(ColumnDefinition column, TabularEditorModel tabEditorModel,
                                           Component parentComponentForDialog) {
    super(column, tabEditorModel, parentComponentForDialog);
  }

  public void beginPaste() {
    // Clears the previous answer so the next paste asks again, starting from DEFAULT.
    _selection = null;
    _applyAll = false;
  }

  /**
   * Editing leaves the stored paste answer untouched.
   */
  public void beginEdit() {
  }

  @Override
  public Object apply(GuiModelElementWrapper el, Object oldValue, Object newValue, boolean paste) {
    // Non-paste edits, pastes onto a null or empty old list and pastes where merging adds nothing
    // all return the new value unchanged.
    if(paste) {
      List<?> oldList = (List<?>) oldValue;
      if(oldList != null && oldList.size() > 0) {
        List<?> newList = (List<?>) newValue;
        // The helper is chosen per call from the column's parser; helpers hold no state between
        // rows.
        ListAugmentationHelper laHelper = getListAugmentationHelper(_column.<Object>getParser());
        List<AugmentOption> augmentOptions = laHelper.getAugmentOptions(oldList, newList);
        if(augmentOptions.size() > 0) {
          // Ask the user
          if(_applyAll && _selection != null) {
            // With apply-to-all ticked and a stored choice, later rows get that choice without a
            // dialog.
            return applyPreviousSelectionToNextRow(oldValue, newValue, augmentOptions);
          }
          else {
            return queryUser(el, newList, augmentOptions);
          }
        }
      }
    }
    return newValue;
  }

  private Object applyPreviousSelectionToNextRow(Object oldValue, Object newValue, List<AugmentOption> augmentOptions) {
    if(OVERWRITE.equals(_selection)) {
      return newValue;
    }
    else {
      // This row may not offer the stored key. For example, AUGMENT_ALT chosen on a one-to-one row
      // is absent on a row with two old combinations, and that row keeps its old value.
      AugmentOption augmentOption = getAugmentOption(augmentOptions, _selection);
      if(augmentOption == null) {
        return oldValue;  // Differing number of options for applicable rows
      }
      else {
        return augmentOption._list;
      }
    }
  }

  private AugmentOption getAugmentOption(List<AugmentOption> augmentOptions, String key) {
    for(AugmentOption augmentOption: augmentOptions) {
      if(augmentOption._key.equals(key)) {
        return augmentOption;
      }
    }
    return null;
  }

  protected List<?> queryUser(GuiModelElementWrapper el, List<?> newList, List<AugmentOption> augmentOptions) {
    // Ask the user
    String question = String.format(
            "For %s in the %s column, would you like to augment the existing list or overwrite it?",
            GuiFacade.getTerminologyManager().getDisplayName(el), _column.getColumnName());
    // The capacity is only a starting size; the list ends with one button per merge option, then
    // overwrite last.
    List<JRadioButton> options = new ArrayList<JRadioButton>(2);
    StringParser<Object> parser = _column.getParser();
    TabularParserContext context = getParserContext(el);

    // Insertion order is kept, so buttons appear in option order and the first key is the first
    // option.
    Map<JRadioButton, AugmentOption> augmentOptionMap = Maps.newLinkedHashMap();
    for(AugmentOption augmentOption: augmentOptions) {
      // Each candidate is formatted by the column parser in this row's context to label its
      // button.
      String augmentedListStr = parser.format(augmentOption._list, context);
      JRadioButton augmentBtn = new JRadioButton(String.format("Augment (%s)", augmentedListStr));
      options.add(augmentBtn);
      augmentOptionMap.put(augmentBtn, augmentOption);
    }
    String overwriteListStr = parser.format(newList, context);
    JRadioButton overwriteBtn = new JRadioButton(String.format("Overwrite (%s)", overwriteListStr));
    options.add(overwriteBtn);

    // Set initial selection
    getInitialSelection(augmentOptionMap, overwriteBtn).setSelected(true);

    // Pop the dialog
    InputPanel inputPanel = new InputPanel(question, options, "Apply to all applicable rows in this column");
    // When the clipboard adapter is silent, no dialog appears. The preselected button then decides
    // the result, and the checkbox is read in its initial state.
    if(!ReferencedClipboardAdapter.SILENT) {
      JOptionPane.showMessageDialog(_parentComponentForDialog, inputPanel, "Augment or Replace", JOptionPane.QUESTION_MESSAGE);
    }
    // Stored for later rows of the same paste.
    _applyAll = inputPanel._applyAllChk.isSelected();

    // Keep the user's selection
    if(overwriteBtn.isSelected()) {
      // The chosen key is kept so the next dialog preselects it and apply-to-all can reuse it.
      _selection = OVERWRITE;
      return newList;
    }
    else {
      AugmentOption selected = getSelectedAugmentOption(augmentOptionMap);
      _selection = selected._key;
      return selected._list;
    }
  }

  private JRadioButton getInitialSelection(Map<JRadioButton, AugmentOption> augmentOptionMap, JRadioButton overwriteBtn) {
    // Writing DEFAULT into the field means the next check passes whenever DEFAULT is non-null.
    if(_selection == null) {
      // No earlier choice: start from the default
      _selection = DEFAULT;
    }
    if(_selection != null) {
      if(OVERWRITE.equals(_selection)) {
        return overwriteBtn;
      }
      else {
        // Finds the button whose option key matches. If none does, for example AUGMENT_ALT stored
        // while this row offers only AUGMENT, the first option is preselected instead.
        for(JRadioButton radioButton: augmentOptionMap.keySet()) {
          AugmentOption augmentOption = augmentOptionMap.get(radioButton);
          if(augmentOption._key.equals(_selection)) {
            return radioButton;
          }
        }
      }
    }

    // Just return the first augment option
    return augmentOptionMap.keySet().iterator().next();
  }

  private AugmentOption getSelectedAugmentOption(Map<JRadioButton, AugmentOption> augmentOptionMap) {
    // Returns the option of the first selected button in map order.
    for(JRadioButton radioButton: augmentOptionMap.keySet()) {
      if(radioButton.isSelected()) {
        return augmentOptionMap.get(radioButton);
      }
    }
    return null;  // Should never happen
  }

  private ListAugmentationHelper getListAugmentationHelper(StringParser<?> parser) {
    // A list parser whose element parser is a ConstraintParser gets the constraint helper, and
    // other list parsers get the plain helper. Any non-list parser gets the resource requirement
    // helper, matching the descriptor, which admits only these two parser kinds.
    if(parser instanceof ListParser) {
      ListParser<?> listParser = AuroraUtil.cast(parser);
      return isConstraints(listParser) ? new ConstraintListAugmentationHelper() : new ListAugmentationHelper();
    }
    else {
      return new ResourceReqListAugmentationHelper();
    }
  }

  private boolean isConstraints(ListParser<?> parser) {
    // Decided by the parser of a single element, not by the list parser itself.
    return parser.getSingleParser() instanceof ConstraintParser;
  }
}

package com.drarator.boeing.ui.comparison.detail;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.GuiMessageHandler;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorModel;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditorPreferences;
import com.drarator.aurora.ui.plugins.tabulareditor.defaults.DefaultTabularEditorPreferencesProvider;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.ConstraintPropertyHandler;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.comparison.detailed.ComparisonObject;
import com.drarator.boeing.analysis.comparison.detailed.DetailedComparisonResults;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.AbstractIdentifier;
import com.drarator.boeing.analysis.comparison.detailed.identifiers.TemporaryConstraint;
import com.drarator.boeing.ui.comparison.detail.propertyhandlers.AbstractConstraintPropertyHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * A comparison editor which does not immediately implement transfers/imports
 * and edits, but rather caches the proposed edits via the current-state table
 * substitution elements.  Then at some later time (when the table is closed),
 * it applies all changes at once.
 */
public class CachingComparisonTableEditor extends ComparisonTableEditor {
   /**
    * Edit messages are only cached here; nothing is sent until closing() calls dispatchMessages(),
    * which sends them after a delay of 10 cycles.
    */
   protected List<AuroraMessage> _editMessages = new LinkedList<AuroraMessage>();
   protected List<AuroraMessage> _deleteMessages = new LinkedList<AuroraMessage>();
   /**
    * Maps a client element to the constraints queued for removal from it.
    * dispatchConstraintDeleteMessages() flattens every set into one list, so keys only group
    * entries and are never sent.
    */
   protected Map<Identifier,Set<Identifier>> _constraintsToRemove
      = new HashMap<Identifier,Set<Identifier>>();
   

  public CachingComparisonTableEditor(DetailedComparisonResults comparisonResults) {
     super(comparisonResults);
  }  
   
   
  /**
   * Creates the client's set lazily on first use. Because it is a HashSet, adding the same
   * constraint twice for one client queues it only once.
   */
  protected void addConstraintToDeletionSet(Identifier client, Identifier constraint) {
     Set<Identifier> clientConstraintsToRemove = _constraintsToRemove.get(client);
     if(clientConstraintsToRemove==null) {
        clientConstraintsToRemove = new HashSet<Identifier>();
        _constraintsToRemove.put(client, clientConstraintsToRemove);
     }
     clientConstraintsToRemove.add(constraint);
  }
  
  
  /**
   * True if anything is queued. hasCreations() always returns false here, so only cached edit or
   * delete messages count. _constraintsToRemove is not checked.
   */
  public boolean hasChanges() {
     if(!hasCreations() 
           && _editMessages.size()<=0 
           && _deleteMessages.size()<=0)
        return false;
     return true;
  }
  
  
  protected boolean hasCreations() {
     return false;
  }
  
  
  /** Creation not yet implemented */
  public boolean canCreateElements() {
     return false;
  }


  /** Transfers all properties from the target comparison element onto the source
    *  element. */
   protected void performTransferAllProperties(Identifier elToEdit) {
     // The substitution element is created before the messages are cached, so the current-state
     // table shows the transferred values even though the model itself is untouched until closing.
     getCurrentStateTableModel().
        createSubstitutionElement(elToEdit, getDerivedProperties(elToEdit, null,null) );
     List<AuroraMessage> editMsgs
        = _comparisonResults.getFullTransferEditMessages(elToEdit);
     _editMessages.addAll(editMsgs);
     // Lays out and repaints the table so the substituted row appears at once.
     invalidate(); validate(); repaint();
   }

   
   /** Transfers a single property from the target comparison element onto
     *  the source element.  Note that the input property handler may not be of
     *  the precise type/class supplied by the table model's getPropertyHandler(),
     *  due to the fact that the caller may need a special handler to restrict
     *  what constraints may be imported.  However, it should still supply the
    *   same possible property values as the proper handler would.
    */
   protected void transferSingleProperty(Identifier elToEdit,
         TabularPropertyHandler<?> propHandler, String propName) {
      // With no source element to edit, the single-property transfer becomes a full transfer of
      // the element.
      if(_dataModel.getElement(elToEdit) == null) //no matching element in source data,
        transferAllProperties(elToEdit); //so transfer all instead (might also create new act)
      else {
         // When propName is absent from the mismatches, getDerivedProperties returns null and that
         // null is what gets passed on as the substitution properties.
         getCurrentStateTableModel().createSubstitutionElement(
            elToEdit, 
            getDerivedProperties(elToEdit, propHandler,propName) );
         List<AuroraMessage> editMsgs
           = _comparisonResults.getSingleTransferEditMessages(elToEdit, propName);
         _editMessages.addAll(editMsgs);
         invalidate(); validate(); repaint();
      }
   }
   
   
   protected void undoTransferSingleProperty(Identifier elToEdit, String propName) {
      // Assumes a substitution element already exists for elToEdit, meaning a transfer was done
      // first. Otherwise existingSub is null when its properties are read.
      GuiModelElementWrapper existingSub
        = getCurrentStateTableModel().getSubstitutionElement(elToEdit);
      PropertyMap uneditedProps = _dataModel.getElement(elToEdit).getProperties();
      // Writes the unedited property back into the substitution element, then drops the matching
      // cached edit message.
      existingSub.getProperties().put( uneditedProps.get(propName) );
      _comparisonResults.undoSingleTransferEditMessage(elToEdit, propName, _editMessages);
   }
   
   
   /** Takes the values of those properties of the target element which are
    *  not the same as those of the paired source element, and uses these
    *  values as the values of the properties on the source element.
    *  @param propName If null, all properties are transferred.  Otherwise,
    *    only the property with this name is supposed to be transferred,
    *    and if the target element lacks this property, then nothing is
    *    transferred and null is returned. */
   protected PropertyMap getDerivedProperties(Identifier elToEdit,
         TabularPropertyHandler<?> propHandler, String propName) {
      // Works on a clone so the mismatched values are never written into the live properties of
      // the data model or of the substitution element.
      PropertyMap currProps = getCurrProperties(elToEdit).clone();
      ComparisonObject cObj = _comparisonResults.getMappedComparison(elToEdit);
      PropertyMap mismatches = cObj.getMismatchedProperties();
      // A null propName means every mismatched property overrides the current one, since
      // addProperties lets the second map win.
      if(propName==null) //full transfer - all mismatched properties are included
        return addProperties(currProps, mismatches);
      else { //only a single property to transfer
        if(mismatches != null && mismatches.get(propName) != null) {
           transferProperty(currProps, propHandler, mismatches.get(propName),cObj);
           return currProps;
         }
        return null; //did not need to transfer this property after all, it was already the same
      }
   }

   
   /** The property type of the troublemaker is either a constraints or 
    *  resource requirements type, or another type which is difficult to
    *  transfer properly as a single whole.
    *  This method relies on isTroublemakerType() to determine if this is
    *  such a type, before calling transferTroublemaker() if so. */
   protected void transferProperty(PropertyMap currProps,
         TabularPropertyHandler<?> propHandler,
         ElementProperty propToTransfer, ComparisonObject cObj) {
      // Constraints and resource requirements are merged rather than replaced outright. Any other
      // property overwrites the current value.
      if(isTroublemakerType(propToTransfer)) //difficult, value is not flat
         transferTroublemaker(currProps, propHandler, propToTransfer,cObj);
      else
         currProps.put( propToTransfer ); //not a troublemaker, simply transfer
   }

   
   /** Tells whether the property is a troublemaker, i.e. a constraints or
    *  resource requirements property, which is difficult to transfer
    *  properly as a single whole. */
   protected boolean isTroublemakerType(ElementProperty propToTransfer) {
      if("constraints".equals(propToTransfer.getName()))
         return true;
      else if("resource requirement".equals(propToTransfer.getName()))
         return true;
      else
         return false;
   }

   
   /** Transfers the value of the troublemaker type of property, which is
    *  different in the source element than in the target element. 
    *  The property type of the troublemaker is either a constraints or 
    *  resource requirements type, or another type which is difficult to
    *  transfer properly as a single whole. <br>
    *  This is "difficult" because it is not a "flat", one-to-one thing
    *  like most properties.  Instead, the constraints of each file might
    *  have a separate ID each, but be the same in many other aspects,
    *  or even just represent the same relationships but involve elements
    *  which just have different indices. */
   protected void transferTroublemaker(PropertyMap currProps,
         TabularPropertyHandler<?> propHandler,
         ElementProperty propToTransfer, ComparisonObject cObj) {
      if("constraints".equals(propToTransfer.getName())) {
         transferConstraints(propHandler,
            currProps.get("constraints"),
            propToTransfer, cObj );
      } else if("resource requirement".equals(propToTransfer.getName()))
         transferRsrcRequirements(currProps.get("resource requirement"),
            propToTransfer);
   }

   
   protected void transferConstraints(TabularPropertyHandler<?> propHanlder,
         ElementProperty currProps,
         ElementProperty constraintsToTransfer, ComparisonObject cObj) {
      // Both values are expected to be lists of identifiers. Each entry to transfer must be a
      // TemporaryConstraint, or the cast further down fails.
      List<Identifier> currConstraints = (List<Identifier>) currProps.getValue();
      List<Identifier> newValue
         = (List<Identifier>) constraintsToTransfer.getValue();
      // Identifies this element on the comparison side, so each constraint's other end can be
      // found by checking which end is not this one.
      Identifier currTarget = cObj.createAbstractIdentifier();
      // The handler must be an AbstractConstraintPropertyHandler. Its inclusion helper filters
      // which constraints get transferred.
      ConstraintPropertyHandler.InclusionHelper inclusionCrit = 
         ((AbstractConstraintPropertyHandler) propHanlder).getInclusionHelper();
      //the handler's inclusion criteria decide which constraints are transferred
      for(Identifier newConstraint: newValue) {
         TemporaryConstraint tempC = (TemporaryConstraint) newConstraint;
         Identifier first = tempC.getOriginalConstraint().getFirstElement();
         Identifier second = tempC.getOriginalConstraint().getSecondElement();
         Identifier other = first.equals(currTarget) ? second : first;
         boolean includeConstraint = inclusionCrit.includeConstraint(currTarget,
            tempC.getOriginalConstraint() );
         if (!includeConstraint)
            continue;
         // The other end is looked up by its match property value, a text id, because identifiers
         // from the comparison file do not match those in the current model.
         String ipNumberOfOther = (String)((AbstractIdentifier)other).getMatchPropertyValue();
         Identifier realOtherId = getTargetIdentifierForTextId(ipNumberOfOther);
         if(realOtherId==null) { //other activity may not exist yet, so offer to create it
            realOtherId = tryCreateMissingElementForConstraint(cObj, ipNumberOfOther);
         }
         
         if(realOtherId==null) {
            continue; //user declined to create the other element
         }
         // The constraint is also put on the other element's substitution, so both ends show it in
         // the table. Resources and elements missing from the model get no substitution, so for
         // them this step is skipped.
         GuiModelElementWrapper otherEl = getOrCreateSubstitutionElement(realOtherId);
         if(otherEl != null) //there may be no other element, e.g. a resource, which gets no substitution
            //add this constraint to the other (existing) element
            ((List<Identifier>)otherEl.getPropertyValue("constraints")).add(tempC);
         transferConstraint(currConstraints, tempC);
      }
   }
   
   
   /** Checks whether the referred-to element exists yet.  If not, asks user
    *  whether to create missing element.  If so, transfers the missing element
    *  to the table, so it can be later transferred by committing changes. */
   protected Identifier tryCreateMissingElementForConstraint(ComparisonObject cObj,
         String ipNumberOfOther) {
      String actTerm = GuiFacade.getTerminologyManager().
         getTranslatedTypeName("activity");
      String capActTerm
      = GuiUtil.capitalizeFirstLetter(actTerm);
      String message = new StringBuilder(String.valueOf(capActTerm))
         .append(" \"").append(ipNumberOfOther)
         .append("\" does not yet exist in current model, ")
         .append("so Aurora cannot create this constraint.\n")
         .append("Would you like to create ")
         .append(ipNumberOfOther).append("?").toString();
      // A modal dialog, so a transfer can stop to ask the user once for every constraint whose
      // other end is missing.
      int result = JOptionPane.showConfirmDialog(_table,
         message,
         new StringBuilder("Create ").append(capActTerm).toString(),
         JOptionPane.YES_NO_OPTION);
      if(result==JOptionPane.YES_OPTION) {
         //create missing element
         Identifier sourceData =
            _comparisonResults.getUnmappedComparisonId(ipNumberOfOther);
         // Queues a full transfer of the missing element. The id returned is the comparison id
         // used to transfer it.
         transferAllProperties(sourceData);
         //return its id so that the caller can continue on
         //with the creation of the constraint
         return sourceData;
      } else
         return null;
   }


   protected GuiModelElementWrapper getOrCreateSubstitutionElement(Identifier realOtherId) {
      GuiModelElementWrapper otherEl = getCurrentStateTableModel().
         getSubstitutionElement(realOtherId);

      // A new substitution starts from a clone of the element's model properties, so any edits
      // made to it later do not reach the model until commit.
      if(otherEl==null) { //other element may not yet have a substitution element, so we create one
         GuiModelElementWrapper realOtherEl = GuiFacade.getGuiDataModel().getElement(realOtherId);
         if(realOtherEl==null)
            return null;
         if(!"resource".equals( realOtherEl.getElementType()) ) //resources get no substitution element
            otherEl = getCurrentStateTableModel().createSubstitutionElement(
               realOtherId, realOtherEl.getProperties().clone());
      }
      return otherEl;
   }
   
   
   /** Add the constraint to the appropriate table entry (cell) for this
    *  property of this source element row, so that it will be available
    *  for transfer when changes are committed */
   protected void transferConstraint(List<Identifier> currConstraints, TemporaryConstraint newC) {
      currConstraints.add(newC);
   }
   
   
   
   /** Pairs each current requirements entry with the transferred entry at
    *  the same position and merges them; if there are no current entries,
    *  the first transferred entry is used.  The result replaces the current
    *  requirements table cell, which will be committed to the target element */
   protected void transferRsrcRequirements(ElementProperty currRsrcReq,
         ElementProperty rsrcReqToTransfer) {
      List<List<Identifier>> currReq = (List<List<Identifier>>)
         currRsrcReq.getValue();
      List<List<Identifier>> transReq = (List<List<Identifier>>)
        rsrcReqToTransfer.getValue();
      List<List<Identifier>> replacementReq
        = new ArrayList<List<Identifier>>(currReq.size());

      // Pairs entries by position. Current entries that have no counterpart at the same index are
      // dropped, and extra transferred entries are ignored. Example: 3 current entries and 2
      // transferred ones give 2 merged entries.
      int counter=0;
      for(List<Identifier> req : currReq) {
         List<Identifier> compReq
            = counter<transReq.size() ? transReq.get(counter++) : null;
         if(compReq!=null)
            replacementReq.add( compareAndTransferIdentifierElements(req, compReq) );
      }
      // When there are no current entries, only the first transferred entry is used, even if more
      // exist.
      if(currReq.size()==0 && transReq.size()>0)
         replacementReq.add(compareAndTransferIdentifierElements(
           new ArrayList<Identifier>(), transReq.get(0)) );
      currRsrcReq.setValue(replacementReq);
   }
   
   
   /** Where an identifier of the source list has an equal counterpart in
    *  the current list, the existing counterpart is used instead of the
    *  "source"-file identifier, so no duplicate is created. */
   protected List<Identifier> compareAndTransferIdentifierElements(List<Identifier> currList,
         List<Identifier> sourceList) {
      // Keeps the order and size of the source list. Only identity is taken from the current list.
      List<Identifier> result = new ArrayList<Identifier>
        (sourceList.size());
      for(Identifier currSrcId : sourceList) {
         Identifier counterpart
            = counterpartInList(currList, currSrcId);
         if(counterpart!=null)
            result.add(counterpart);
         else
            result.add(currSrcId);
      }
      return result;
   }
   
   
   /** Returns the element of the list which is the same as or equal to
    *  the prospective identifier, or null if there is none. */
   protected Identifier counterpartInList(List<Identifier> currList,
         Identifier prospectiveId) {
      for(Identifier curr : currList)
         if(curr==prospectiveId || curr.equals(prospectiveId))
            return curr;
      return null;
   }
   
   
   /** Takes existing substitution element if it exists, otherwise,
    *  takes the corresponding element from the aurora data model */
   protected PropertyMap getCurrProperties(Identifier elToEdit) {
     // Throws if elToEdit is not in the data model, even when a substitution exists, because the
     // model lookup happens first.
     PropertyMap currProps = _dataModel.getElement(elToEdit).getProperties();
     GuiModelElementWrapper existingSub = getCurrentStateTableModel().getSubstitutionElement(elToEdit);
     if(existingSub != null)
        currProps = existingSub.getProperties();
     return currProps;
   }
   
   
   /** Adds the properties from one map into another.  If a property already
    *  exists in the input map, it is overwritten with the equivalent property
    *  from the supplemented map (i.e. the second map wins any conflicts). */
   protected PropertyMap addProperties(PropertyMap mapToSupplement, PropertyMap addlProps) {
     Set<String> additional = addlProps.getPropertySet();
     for(String prop : additional)
        mapToSupplement.put( addlProps.get(prop) );
   
     return mapToSupplement;
   }
   

   /** Creation of a new element has not been fully implemented */
   protected void createElement(Identifier tempId, PropertyMap properties) {
     showCreateElWarning();
   }
   
   
   /** Has not been implemented */
   protected void undoCreateElementInternal(Identifier id) {
     
   }
   
   
   protected void showCreateElWarning() {
     JOptionPane.showMessageDialog(GuiFacade.getMainWindow(),
       "Element creation has not been implemented "
       + " for detailed comparison.\n Apologies for any inconvenience.");
   }
   

   /** Creates and stores a new table model for the current state table */
   protected TabularEditorModel createCurrentStateTableModel() {
      //the current state table gets its own preferences object and defaults provider
      TabularEditorPreferences configuration = new TabularEditorPreferences();
      // The defaults provider shares this context, so defaults it supplies go into the new
      // preferences object and not into the editor's own _config.
      ConfigurationProvider context = new ConfigurationProvider(configuration);
      DefaultTabularEditorPreferencesProvider defaultsProvider
         = new DefaultTabularEditorPreferencesProvider(
         context, _config, this);
      return new CurrentTableModel(_dataModel, context, 
        _comparisonResults, defaultsProvider);
   }
   

   /** 
    * Returns the model of the current state table
    */
   protected CurrentTableModel getCurrentStateTableModel() {
     // The cast is valid only because createCurrentStateTableModel() always builds a
     // CurrentTableModel.
     return (CurrentTableModel) _model;
   }


   protected void deleteElement(Identifier id) {
     // The element is only marked as deleted. The real deletion is a cached message that is sent
     // when the editor closes.
     _comparisonResults.markDeleted(id);
     invalidate(); validate(); repaint();
     addDeleteMessage(id);
   }
   
   
   /** Unmarks the element as deleted and drops its cached delete message */
   protected void undoDeleteElement(Identifier id) {
     _comparisonResults.unmarkDeleted(id);
     invalidate(); validate(); repaint();
     removeDeleteMessage(id);
   }
   
   
   protected void addDeleteMessage(Identifier id) {
      AuroraMessage delMsg = createDeleteMessage(id);
      // A null delete message is not queued, yet the element stays marked as deleted.
      if(delMsg!=null)
         _deleteMessages.add(delMsg);
   }
   
   
   /** Removes the first delete message found for the input element */
   protected void removeDeleteMessage(Identifier id) {
      AuroraMessage target = null;
      for(AuroraMessage msg: _deleteMessages) {
         // Messages are matched by their "name" field, which must hold the target Identifier.
         Identifier delTarget = (Identifier) msg.getField("name");
         if(id.equals(delTarget)) {
            target = msg;
            break;
         }
      }
      if(target==null)
         System.out.println("WARNING: could not find delete message to remove");
      else
         _deleteMessages.remove(target);
   }
   
   
   /** Applies the cached changes by sending the appropriate messages,
    *  before closing the window. */
   public void closing() {
      // Dispatch happens before super.closing(), so the cached changes are sent while the editor
      // is still set up.
      dispatchMessages();
      super.closing();
   }
   
   
   protected void dispatchMessages() {
      // Creates go first, then edits, then deletes. The delete messages wait 20 cycles against 10
      // for edits, so they arrive after the edits they may affect.
      dispatchCreateMessages();
      dispatchEditMessages();
      dispatchDeleteMessages();
   }
   
   
   protected void dispatchCreateMessages() {
      //element creation is not supported, so there is nothing to send
   }
   
   
   protected void dispatchEditMessages() {
      sendMessageWithDelay(_editMessages,10);
   }
   
   
   protected void dispatchDeleteMessages() {
      // The destroy-constraints message goes out immediately, and it is sent even when the list is
      // empty. The element deletions are delayed.
      dispatchConstraintDeleteMessages();
      sendMessageWithDelay(_deleteMessages, 20);
   }
   
   
   protected void dispatchConstraintDeleteMessages() {
      GuiMessageHandler messenger = GuiFacade.getDispatcher();
      List<Identifier> constraintsToDelete = new LinkedList<Identifier>();
      for(Identifier elKey : _constraintsToRemove.keySet()) {
         Set<Identifier> constraintsSet = _constraintsToRemove.get(elKey);
         constraintsToDelete.addAll(constraintsSet);
      }
      Map<String,Object> params = new HashMap<String,Object>();
      params.put("constraints", constraintsToDelete);
      messenger.sendMessage(
         new AuroraMessage("GuiDestroyConstraints", params) );
   }
   
   
   protected void sendMessageWithDelay(List<AuroraMessage> messages, int delay) {
      GuiMessageHandler messenger = GuiFacade.getDispatcher();
      for(AuroraMessage msg : messages) {
         DelayForNCyclesMessage delayedMessage
            = new DelayForNCyclesMessage(msg, delay);
         messenger.sendMessage(delayedMessage);
      }
   }
}

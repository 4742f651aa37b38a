/*
 * Connects the GUI data model to the domain message bus. The constructor creates one anonymous
 * subscriber per domain message name; each takes named fields from the incoming AuroraMessage,
 * casts them to the expected types and passes them to one SchedulingGuiDataModel method or to a
 * GUI-wide singleton. Subscribers register themselves while they are being constructed, so the
 * message handler holds them and this class keeps no references. Three FileSubscriber instances,
 * each wrapped by the handler and registered with FileManager, read or write model state on a
 * stream and then let the base class send completion messages. Two compound subscribers bracket
 * long operations: a start message begins a compound edit, and the matching completion message
 * ends it and may rebuild the trees.
 */
package com.drarator.aurora.ui.logic;

import com.google.common.base.Objects;
import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.model.PropertyMap;
import com.drarator.aurora.model.PropertyMgr;
import com.drarator.aurora.model.propmg.flagset.BooleanPropertyManager;
import com.drarator.aurora.model.rules.SetSchedToSnapshot;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.FlowWrapper;
import com.drarator.aurora.ui.logic.persistence.UISessionState;
import com.drarator.aurora.ui.propertymgmt.ElPropertyConfiguration;
import com.drarator.aurora.ui.view.help.UiComponentHelpManager;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.ConfigObject;
import com.drarator.aurora.util.EnumerationConfigurations;
import com.drarator.aurora.util.MarkTracker;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.aurora.util.preferences.PassivePreferences;
import com.drarator.aurora.util.preferences.SelectedPreferences;

import java.awt.Rectangle;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the model and the debug flag that every inner subscriber reads through the enclosing
 * instance, so building one instance is enough to wire the GUI to the domain messages.
 */
public class GuiDomainSubscriber
{

   private static final Logger LOGGER = LoggerFactory.getLogger(
         GuiDomainSubscriber.class);

   /* ****************************** Fields ************************************************************* */

   protected SchedulingGuiDataModel _dataModel;
   /**
    * Set only through setConfigInfo; the constructor leaves it null.
    */
   protected ConfigObject _configInfo;

   /**
    * Every handler reads this at the moment a message arrives, through the enclosing instance
    * rather than through a copy. Changing it after construction therefore affects all subscribers
    * that are already registered.
    */
   protected boolean _debugIncomingMsgs = false;

   /* ************************* Public Methods *********************************************************** */

   /* *****************************************************************
    Constructor - GuiDomainSubscriber
   ****************************************************************** */

   public GuiDomainSubscriber(SchedulingGuiDataModel dataModel,
         GuiMessageHandler messageHandler)
   {
      // Assigned first because every handler below reaches the model through this field.
      _dataModel = dataModel;

      LOGGER.info("Constructing DomainSubscribers");

      // Each new DomainSubscriber registers itself with the handler in its own constructor, which
      // is why none of these instances is stored. This one passes the four fields of a flow insert
      // unchanged to the model.
      new DomainSubscriber("DomainInsertFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert flow " + msg.getField("uniqueName"));
            }
            _dataModel.insertFlow((Identifier) msg.getField("uniqueName"),
                                  (Identifier) msg.getField("parentUniqueName"),
                                  (PropertyMap) msg.getField("attributes"),
                                  (Boolean) msg.getField("isInstance"));
            return (true);
         }
      };

      new DomainSubscriber("DomainSetValue", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            Identifier id = (Identifier) msg.getField("uniqueName");
            if (_debugIncomingMsgs) {
               System.out.println("MSG: DSV " + id);
            }
            // The cast is unchecked, so an element of the wrong type in changedAttributes would
            // only fail with ClassCastException when the model reads that element.
            @SuppressWarnings("unchecked") List<AttributeValue>
                  changedAttributes = (List<AttributeValue>) msg.
                        getField("changedAttributes");
            _dataModel.setValue(id, changedAttributes);
            return true;
         }
      };

      new DomainSubscriber("DomainRemoveFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            Identifier id = (Identifier) msg.getField("uniqueName");
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove flow " + id);
            }
            // The isInstance flag and the list of activity identifiers arrive with the removal, so
            // the model gets the flow's activities in the same call.
            Boolean instance = (Boolean) msg.getField("isInstance");
            @SuppressWarnings("unchecked") List<Identifier> activities =
                  (List<Identifier>) msg.getField("activities");
            _dataModel.removeFlow(id, instance, activities);
            return (true);
         }
      };

      new DomainSubscriber("DomainAddProperty", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: add prop " + msg.getField("uniqueName"));
            }

            // The whole ElementProperty object is sent for an add. The removal handler below sends
            // only the property's name as a String.
            _dataModel.addProperty((Identifier) msg.getField("uniqueName"),
                                   (ElementProperty) msg.getField("property"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveProperty", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG:remove prop " + msg.getField("uniqueName"));
            }
            _dataModel.removeProperty((Identifier) msg.getField("uniqueName"),
                                      (String) msg.getField("property"));
            return (true);
         }
      };

      new DomainSubscriber("DomainScheduleFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: schedule flow " + msg.getField("uniqueName"));
            }
            _dataModel.scheduleFlow((Identifier) msg.getField("uniqueName"),
                                    (Boolean) msg.getField("schedule"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertActivityInTree", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert activity " + msg.getField("uniqueName"));
            }

            // Places the activity under a parent in the activity tree. The next handler places an
            // activity inside a flow at a position given by index.
            _dataModel.insertActivityInTree((Identifier) msg.getField("uniqueName"),
                                            (Identifier) msg.getField(
                                                  "parentUniqueName"),
                                            (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertActivityInFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert activity in flow " + msg.getField("uniqueName"));
            }

            _dataModel.insertActivityInFlow((Identifier) msg.getField("uniqueName"),
                                            (Identifier) msg.getField("flowName"),
                                            (Integer) msg.getField("index"),
                                            (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRefreshActivityInFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: refresh activity in flow " + msg.getField("uniqueName"));
            }

            // A refresh is a removal from the named flow followed by a reinsertion with the
            // message's index and attributes. Both steps are keyed by the same uniqueName and
            // flowName fields.
            _dataModel.removeActivityFromFlow((Identifier) msg.getField("uniqueName"),
                                              (Identifier) msg.getField("flowName"));
            _dataModel.insertActivityInFlow((Identifier) msg.getField("uniqueName"),
                                            (Identifier) msg.getField("flowName"),
                                            (Integer) msg.getField("index"),
                                            (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("RefreshActivitySelection",
                           messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: refresh act selection");
            }
            // The message carries no fields; it only asks the activity tree and the flow tree to
            // refresh their selection.
            _dataModel.getActivityTreeData().refreshSelection();
            _dataModel.getFlowTreeData().refreshSelection();
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertActivityInFlowAndTree", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert activity in flow and tree " + msg.getField("uniqueName"));
            }

            // Inserts into a flow and into the tree in one call, so the message carries both
            // flowName and parentName. The tree parent is read from parentName here, not from
            // parentUniqueName as in the other inserts.
            _dataModel.insertActivityInFlowAndTree((Identifier) msg.getField("uniqueName"),
                                                   (Identifier) msg.getField("flowName"),
                                                   (Identifier) msg.getField("parentName"),
                                                   (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveActivityFromTree", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove activity from tree " + msg.getField("uniqueName"));
            }

            _dataModel.removeActivityFromTree((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveActivityFromFlow", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove activity from flow " + msg.getField("uniqueName"));
            }

            _dataModel.removeActivityFromFlow((Identifier) msg.getField("uniqueName"),
                                              (Identifier) msg.getField("flowName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertResource", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert resource " + msg.getField("uniqueName"));
            }

            // Resources follow the same pattern as flows: name, parent and attribute map, with no
            // instance flag.
            _dataModel.insertResource((Identifier) msg.getField("uniqueName"),
                                      (Identifier) msg.getField("parentUniqueName"),
                                      (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertConstraintGroup", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert constraint group " + msg.getField("uniqueName"));
            }

            // Constraint groups and their options carry no parent, only a name and an attribute
            // map.
            _dataModel.insertConstraintGroup((Identifier) msg.getField("uniqueName"),
                                             (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveConstraintGroup", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove constraint group " + msg.getField("uniqueName"));
            }

            _dataModel.removeConstraintGroup((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertConstraintGroupOption", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert constraint group option " + msg.getField("uniqueName"));
            }

            _dataModel.insertConstraintGroupOption((Identifier) msg.getField("uniqueName"),
                                                   (PropertyMap) msg.getField("attributes"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveConstraintGroupOption", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove constraint group option " + msg.getField("uniqueName"));
            }

            _dataModel.removeConstraintGroupOption((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveResource", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove resource " + msg.getField("uniqueName"));
            }

            _dataModel.removeResource((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertResourceSet", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert resource set " + msg.getField("uniqueName"));
            }

            // Resource sets, constraints, calendars and holiday sets carry their attribute map
            // under the properties key rather than attributes.
            _dataModel.insertResourceSet((Identifier) msg.getField("uniqueName"),
                                         (PropertyMap) msg.getField("properties"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveResourceSet", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove resource set " + msg.getField("uniqueName"));
            }

            _dataModel.removeResourceSet((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertResourceOptionElement", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert ROE " + msg.getField("element"));
            }

            // whichOption is unboxed with intValue, so the message must carry it. The removal
            // handler below reads the option index from whichList and the element identifier from
            // resourceOptionElement instead of roe.
            _dataModel.insertResourceOptionElement((Identifier) msg.getField("element"),
                                                   ((Integer) msg.getField("whichOption")).intValue(),
                                                   (Identifier) msg.getField("roe"),
                                                   (PropertyMap) msg.getField("properties"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveResourceOptionElement", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove ROE " + msg.getField("element"));
            }

            _dataModel.removeResourceOptionElement((Identifier) msg.getField("element"),
                                                   (Integer) msg.getField("whichList"),
                                                   (Identifier) msg.getField(
                                                         "resourceOptionElement"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertResourceOptionList", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert option list " + msg.getField("element"));
            }

            // Only the owning element is sent; nothing in the message says where the new list
            // goes.
            _dataModel.insertResourceOptionList((Identifier) msg.getField("element"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveResourceOptionList", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove option list " + msg.getField("element"));
            }

            // Removes one option list of the element, selected by the whichOption index.
            _dataModel.removeResourceOptionList((Identifier) msg.getField("element"),
                                                (Integer) msg.getField("whichOption"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertConstraint", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert constraint " + msg.getField("uniqueName"));
            }

            _dataModel.insertConstraint((Identifier) msg.getField("uniqueName"),
                                        (PropertyMap) msg.getField("properties"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertCalendar", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert calendar " + msg.getField("uniqueName"));
            }

            _dataModel.insertCalendar((Identifier) msg.getField("uniqueName"),
                                      (PropertyMap) msg.getField("properties"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveCalendar", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove calendar " + msg.getField("uniqueName"));
            }

            _dataModel.removeCalendar((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertHolidaySet", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert holiday set " + msg.getField("uniqueName"));
            }

            _dataModel.insertHolidaySet((Identifier) msg.getField("uniqueName"),
                                        (PropertyMap) msg.getField("properties"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveHolidaySet", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove holiday set " + msg.getField("uniqueName"));
            }

            _dataModel.removeHolidaySet((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveConstraint", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove constraint " + msg.getField("uniqueName"));
            }

            _dataModel.removeConstraint((Identifier) msg.getField("uniqueName"));
            return (true);
         }
      };

      new DomainSubscriber("DomainUpdateActivityTreeData", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: update act tree data " + msg.getField("uniqueName"));
            }

            // The four tree-update handlers read the moved element from the name field and its new
            // parent from newParent.
            _dataModel.updateActivityTreeData((Identifier) msg.getField("name"),
                                              (Identifier) msg.getField("newParent"));
            return (true);
         }
      };

      new DomainSubscriber("DomainUpdateResourceTreeData", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: update rsrc tree data " + msg.getField("uniqueName"));
            }

            _dataModel.updateResourceTreeData((Identifier) msg.getField("name"),
                                              (Identifier) msg.getField("newParent"));
            return (true);
         }
      };

      new DomainSubscriber("DomainUpdateResourceSetTreeData",
                           messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: update rsrc set tree data " + msg.getField("uniqueName"));
            }

            _dataModel.updateResourceSetTreeData((Identifier) msg.getField("name"),
                                                 (Identifier) msg.getField("newParent"));
            return (true);
         }
      };

      new DomainSubscriber("DomainUpdateFlowTreeData", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: update flow tree data " + msg.getField("uniqueName"));
            }

            _dataModel.updateFlowTreeData((Identifier) msg.getField("name"),
                                          (Identifier) msg.getField("newParent"));
            return (true);
         }
      };

      new DomainSubscriber("DomainInsertCapacityRoutine", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: insert cap routine " + msg.getField("uniqueName"));
            }

            // The literal capacity plan is passed as the third argument. The removal handler
            // passes the same literal, so the two strings must stay the same.
            SchedulingGuiDataModel model = _dataModel;
            Identifier name = (Identifier) msg.getField("uniqueName");
            PropertyMap map = (PropertyMap) msg.getField("attributes");
            String str = "capacity plan";
            model.createCapacityRoutine(name, map, str);
            return (true);
         }
      };

      new DomainSubscriber("DomainRemoveCapacityRoutine", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: remove cap routine " + msg.getField("uniqueName"));
            }

            // Reads the routine identifier from name, while the insert handler reads it from
            // uniqueName.
            _dataModel.removeCapacityRoutine((Identifier) msg.getField("name"),
                                             "capacity plan");
            return (false);
         }
      };

      new DomainSubscriber("DomainInitialize", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: domain initialize " + msg.getField("config"));
            }
            // After the optional override below, the incoming configuration goes to
            // initConfigInfo, so the model sees the client-side runtime path.
            ConfigObject config = (ConfigObject) msg.getField("config");

            // The client-side runtime configuration directory is retained over the incoming one.
            String runtimeConfig = _dataModel.getRuntimeDirPath();
            // Guava's Objects.equal treats two nulls as equal and a null against a value as
            // unequal. The override therefore happens whenever the client has a path and the
            // incoming RuntimeConfigDir is missing or different. Example: client path A and
            // incoming path B give A in the configuration that is passed on.
            if ((runtimeConfig != null) && (!Objects.equal(runtimeConfig,
                  config.getParam("RuntimeConfigDir")))) {
               System.out.println(
                     "Retaining client-side runtime configuration directory " +
                           runtimeConfig);
               config.setParam("RuntimeConfigDir", runtimeConfig);
            }

            _dataModel.initConfigInfo(config);
            return (true);
         }
      };

      new DomainSubscriber("SetBooleanManager", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: set boolean mgr ");
            }
            // Replaces the process-wide BooleanPropertyManager instance with the one sent in the
            // bool mgr field, so anything that reads the static instance afterwards gets the new
            // manager.
            BooleanPropertyManager bpm =
                  (BooleanPropertyManager) msg.getField("bool mgr");
            BooleanPropertyManager.setInstance(bpm);
            return (true);
         }
      };

      new DomainSubscriber(FileManager.START_NEW, messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: start new ");
            }
            // A new session drops the current file info. UI session state is cleared only when
            // GuiFacade has a GUI, so the call is skipped otherwise.
            _dataModel.setFileInfo(null);
            if (GuiFacade.getGui() != null) {
               UISessionState.clearUIState();
            }
            return (true);
         }
      };

      // Kept in a local variable because it is registered a second time below, under
      // RequestDataDumpMsg.
      DomainSubscriber loadSubscriber =
            new DomainSubscriber(FileManager.START_LOAD, messageHandler)
            {
               @Override
               public boolean receiveMsg(AuroraMessage msg)
               {
                  if (_debugIncomingMsgs) {
                     System.out.println("MSG: start load ");
                  }
                  // The loading flag is set for every message this subscriber receives; the resets
                  // of file info and UI state apply only to START_LOAD itself. Example: a
                  // RequestDataDumpMsg sets loading and starts the compound edit but leaves file
                  // info and session state alone.
                  _dataModel.setIsLoading(true);
                  if (
                        FileManager.START_LOAD.equals(msg.getMsgName())) {
                     // File info is cleared only when the load uses the FILE IO strategy; any
                     // other strategy keeps the current file info.
                     if (
                           SelectedPreferences.IoStrategy.FILE.equals(
                           msg.getField("ioStrategy"))) {
                        _dataModel.setFileInfo(null);
                     }
                     if (GuiFacade.getGui() != null) {
                        UISessionState.clearUIState();
                     }
                  }
                  // Starts the compound edit that the complete-load subscriber below ends on
                  // COMPLETE_LOAD or DataDumpCompleteMsg.
                  GuiFacade.getCompoundEditMessagingHub()
                        .compoundEditStarting(msg);
                  return (true);
               }
            };
      // A data dump request runs the same start-of-load path as START_LOAD.
      messageHandler.subscribeToMessage(
            "RequestDataDumpMsg", loadSubscriber);

      DomainSubscriber completeLoadSubscriber =
            new DomainSubscriber(FileManager.COMPLETE_LOAD, messageHandler)
            {
               @Override
               public boolean receiveMsg(AuroraMessage msg)
               {
                  if (_debugIncomingMsgs) {
                     System.out.println("MSG: complete load ");
                  }
                  // Clears the loading flag set by the start-load handler, then completes the
                  // compound edit that was begun there.
                  _dataModel.setIsLoading(false);

                  GuiFacade.getCompoundEditMessagingHub()
                        .compoundEditCompleted(msg);
                  return (true);
               }
            };
      // Pairs with the RequestDataDumpMsg registration above, so a dump is bracketed the same way
      // as a file load.
      messageHandler.subscribeToMessage("DataDumpCompleteMsg",
                                        completeLoadSubscriber);

      // Completes the compound edit once the schedule info has been sent
      new DomainSubscriber("DoneSendingScheduleInfo", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: done updating sched info ");
            }
            // DoneSendingScheduleInfo is also one of the tree-enabling messages, so the compound
            // subscriber below receives it too and calls the three-argument completion with the
            // active check turned off.
            GuiFacade.getCompoundEditMessagingHub().compoundEditCompleted(msg);
            return (true);
         }
      };

      new DomainSubscriber("GlobalValueChanged", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: global val changed " + msg.getField("prop"));
            }

            // The value is passed on without a type; its type depends on the global property named
            // by prop.
            String propName = (String) msg.getField("prop");
            Object value = msg.getField("value");
            _dataModel.setGlobalValue(propName, value);
            return (true);
         }
      };

      new DomainSubscriber("SetEnumerationInformation", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: enumeration initialization ");
            }

            // The enumerations are dropped, with no effect, when no terminology manager exists
            // yet.
            if (
                  GuiFacade.getTerminologyManager() != null
                  ) {
               EnumerationConfigurations config =
                     (EnumerationConfigurations) msg.getField("enumerations");
               GuiFacade.
                     getTerminologyManager().setEnumerationConfigurations(config);
            }

            return (true);
         }
      };

      new DomainSubscriber("SetPropertyInfo", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: set properties ");
            }
            PropertyMgr propMgr = PropertyMgr.getPropertyMgr();

            // The prop param field must hold a non-null map from property name to configuration,
            // because its key set is read below. The cast is unchecked.
            @SuppressWarnings("unchecked")
            Map<String, ElPropertyConfiguration> newConfig =
                  (Map<String, ElPropertyConfiguration>) AuroraUtil.cast(
                        msg.getField("prop param"));
            // The merge flag defaults to false when the message omits it.
            propMgr.setPropertyInfo(newConfig, msg.getBooleanField(
                  "merge", Boolean.FALSE.booleanValue()));

            // Update the associated translation info
            propMgr.updateTranslationInfo(newConfig.keySet(), GuiFacade.
                  getTerminologyManager().getTranslator());

            //update the panels to use the new properties
            GuiFacade.getDispatcher().sendMessage(new AuroraMessage(
                  "GuiResetEditorPanels"));

            // Both panel messages go out only after the property info and translations have been
            // updated: the reset first, the forced reload second.
            GuiFacade.getDispatcher().sendMessage(new AuroraMessage(
                  "GuiForceReloadEditorPanels"));

            return (true);
         }
      };

      new DomainSubscriber("SetUiComponentHelp", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: set UI component help");
            }

            @SuppressWarnings("unchecked")
            Map<String, String> helpHtmlMap =
                  (Map<String, String>) AuroraUtil.cast(
                        msg.getField("helpHtmlMap"));
            // Replaces the help map held by the UiComponentHelpManager singleton with the map from
            // helpHtmlMap.
            UiComponentHelpManager.INSTANCE.setHelpHtmlMap(helpHtmlMap);

            return (true);
         }
      };

      //************** Add  extra Enumerations **********************
      new DomainSubscriber("AugmentEnumerationInformation", messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: augment enumerations ");
            }
            if (
                  GuiFacade.getTerminologyManager() != null
                  ) {
               EnumerationConfigurations config =
                     (EnumerationConfigurations) msg.getField("enumerations");
               // SetEnumerationInformation sets the configuration; this handler adds one under the
               // supplement name. It then tells the editor panels to reset, sending an empty field
               // map.
               String supplement = (String) msg.getField("supplement");
               GuiFacade.getTerminologyManager().
                     addSupplementalEnumerationConfiguration(supplement, config);

               //tell all the panels to check for updated enumerations
               GuiFacade.getDispatcher().sendMessage(
                     new AuroraMessage("GuiResetEditorPanels",
                                       new HashMap<String, Object>()));
            }
            return (true);
         }
      };
      //************************************************************

      new DomainSubscriber("GuiWindowResized",
                           messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: UI window resized ");
            }

            // maximized must be present because it is unboxed in the test below. Bounds are stored
            // only when the window is not maximized, so the last normal-size bounds are kept while
            // the window is maximized.
            Boolean maximized = (Boolean) msg.getField("maximized");
            PassivePreferences preferences = GuiFacade.getUserPreferences().
                  getPassivePreferences();
            preferences.setMaximized(maximized);
            if (!maximized) {
               Rectangle bounds = (Rectangle) msg.getField("bounds");
               preferences.setWindowBounds(bounds);
            }

            return true;
         }
      };

      new DomainSubscriber("DomainChangeActivityFlow",
                           messageHandler)
      {

         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: change activity flow " + msg.getField("actId"));
            }

            Identifier activityId = (Identifier) msg.getField("actId");
            Identifier oldParentId = (Identifier) msg.getField("oldParentId");
            Identifier newParentId = (Identifier) msg.getField("newParentId");

            // Both wrappers are fetched before the tree changes. newParentId must name an existing
            // flow, because its wrapper is dereferenced when the activity's flow is set.
            ActivityWrapper activityWrapper = _dataModel.getActivity(
                  activityId);
            FlowWrapper flowWrapper = _dataModel.getFlow(newParentId);

            // Remove the flow activity from its current flow
            _dataModel.getFlowTreeData().
                  removeFlowActivity(activityId, oldParentId);

            // Add the flow activity to the new flow; null as the 2nd param
            // lets the flow activity be created
            _dataModel.getFlowTreeData().
                  addActivityToFlow(flowWrapper, null, activityWrapper);

            // Set the activity's flow parameter to show that this is now the
            // activity's parent in the flow
            activityWrapper.setFlow(flowWrapper.getUniqueName());

            return (true);

         }
      };

      LOGGER.info("Registering with FileManager");
      // First of three file subscribers. Each one is wrapped by createGuiSubscriptionShell, and
      // FileManager registers the wrapper, not the anonymous object.
      Subscriber fs = new FileSubscriber()
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: file subscriber " + msg.getMsgName());
            }
            // Message names are matched by suffix: any name ending in FILE_LOAD_MSG reads the
            // whole data model from the stream, and any name ending in FILE_SAVE_MSG writes it.
            // Other names only reach the base class.
            if (
                  msg.getMsgName().endsWith(FileManager.FILE_LOAD_MSG)) {
               _dataModel.readExternal((ObjectInputStream) msg.getField(
                     "stream"));
            }
            else if (
                  msg.getMsgName().endsWith(FileManager.FILE_SAVE_MSG)) {
               _dataModel.writeExternal((ObjectOutputStream) msg.getField(
                     "stream"));
            }
            LOGGER.info("done GUI processing");
            // The base class is called last, so the message's completion messages go out only
            // after the stream has been read or written.
            return super.receiveMsg(msg);
         }
      };
      fs = messageHandler.createGuiSubscriptionShell("OgFile", fs);
      // Registered under the gui key with the GUI file manager; the 3 and false arguments are
      // passed as given.
      FileManager.registerForFileMsg(fs, "gui", 3, false,
                                     FileManager.GUI_FILE_MANAGER);

      fs = new FileSubscriber()
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: file subscriber2 " + msg.getMsgName());
            }

            //the file info isn't loaded or saved with a DB
            if (
                  !SelectedPreferences.IoStrategy.DATABASE.equals(msg.getField(
                        FileManager.PRIMARY_IO_STRATEGY))) {
               // With any IO strategy other than DATABASE, including a missing one, file info is
               // read or written. With DATABASE the subscriber only sends completion messages.
               String msgName = msg.getMsgName();
               if (
                     msgName.endsWith(
                     FileManager.FILE_LOAD_MSG)) {
                  _dataModel.loadFileInfo((ObjectInputStream) msg.getField(
                        "stream"));
               }
               else if (
                     msgName.endsWith(
                     FileManager.FILE_SAVE_MSG)) {
                  _dataModel.saveFileInfo((ObjectOutputStream) msg.getField(
                        "stream"));
               }
            }
            return super.receiveMsg(msg);
         }
      };
      fs = messageHandler.createGuiSubscriptionShell("OgFile", fs);
      // Registered under the inf key, separately from the gui entry above, with the same other
      // arguments.
      FileManager.registerForFileMsg(fs, "inf", 3, false,
                                     FileManager.GUI_FILE_MANAGER);

      fs = new FileSubscriber()
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            if (_debugIncomingMsgs) {
               System.out.println("MSG: file subscriber3 " + msg.getMsgName());
            }

            if (
                  msg.getMsgName().endsWith(FileManager.FILE_LOAD_MSG)) {
               // Program-file state is read or written on every load or save, with no IO strategy
               // check.
               _dataModel.loadProgramFile((ObjectInputStream) msg.getField(
                     "stream"));
            }
            else if (
                  msg.getMsgName().endsWith(FileManager.FILE_SAVE_MSG)) {
               _dataModel.saveProgramFile((ObjectOutputStream) msg.getField(
                     "stream"));
            }

            return super.receiveMsg(msg);
         }
      };
      fs = messageHandler.createGuiSubscriptionShell("OgFile", fs);
      // Uses the program-file registration under stateInfo, not the per-file registration used by
      // the two subscribers above.
      FileManager.registerForProgramFileMsg(fs, "stateInfo",
                                            FileManager.GUI_FILE_MANAGER);

      // The tree listeners are created last, after every domain subscriber is registered.
      // Subclasses can change their message lists through the protected getters.
      createTreeDisablingListener(messageHandler);
      createTreeEnablingListener(messageHandler);

   }

   /* **************************************************************************************** */

   public void setDebugIncomingMsgs(boolean debug)
   {
      // The notice is printed only when debugging is turned on; turning it off prints nothing.
      if (debug) {
         System.out.println("Setting UI msg debug to true based on 'debug_UI_msgs'");
      }
      this._debugIncomingMsgs = debug;
   }

   public boolean isDebugIncomingMsgs()
   {
      return _debugIncomingMsgs;
   }

   /* **************************************************************************************** */

   /***** Tree Disabling Listeners *****/

   /**
    * Creates a listener for when the UI should transition to a state where the tree is disabled
    */
   protected
   void createTreeDisablingListener(GuiMessageHandler messageHandler)
   {
      // One subscriber instance is registered for every name returned by getTreeDisablingMessages,
      // so overriding that getter changes which messages disable the trees.
      new CompoundDomainSubscriber(getTreeDisablingMessages(
            ), messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            // Logs the wall time and the triggering message name, so each disable can be matched
            // with its enable in the log.
            LOGGER.info(
                  "GUI: Deactivating trees at " + new ShaiCalendar(
                        true, true).format("MM/dd/yyyy HH:mm:ss") +
                        " based on " + msg.getMsgName());
            // Starts a compound edit and a TreeDeactivation mark; the enabling listener ends the
            // mark and completes the edit.
            GuiFacade.getCompoundEditMessagingHub().compoundEditStarting(msg);
            MarkTracker.markStart("TreeDeactivation");

            return true;
         }
      };
   }

   /**
    * Returns an array of Messages that cause the tree to be deactivated
    */
   protected
   String[] getTreeDisablingMessages()
   {
      // Every name here starts an operation during which the trees are disabled; the completion
      // names are in getTreeEnablingMessages. A new array is built on each call, so a caller may
      // change the result without affecting later calls.
      String[] disableMsgs = {
         "GuiImportFile",
         "ImportResources",
         "StartCompoundEdit",
         "CreateElementsStartMsg",
         "DestroyElementsStartMsg",
         "StartTranslateModel",
         "StartInsertModelElements",
         "GuiAddSchedSnapshot",
         "ImportFromMSProjectFile",
         "GuiCopyFlow",
         "StartImportFromExcel",
         "StartLargeCreateMsg",
         (SetSchedToSnapshot.START_MSG)};
      return disableMsgs;
   }

   /**
    * Creates a listener for when the UI should transition to a state where the tree is enabled
    */
   protected
   void createTreeEnablingListener(GuiMessageHandler messageHandler)
   {
      new CompoundDomainSubscriber(getTreeEnablingMessages(
            ), messageHandler)
      {
         @Override
         public boolean receiveMsg(AuroraMessage msg)
         {
            LOGGER.info(
                  "GUI: Activating trees at " + new ShaiCalendar(true, true)
                        .format("MM/dd/yyyy HH:mm:ss") + " based on " + msg.
                        getMsgName());
            // Always false in this listener and passed to the completion call unchanged.
            boolean forceAbsoluteCompletion = false;

            // The done sending schedule info message completes the edit without
            // checking whether a compound edit is active.
            boolean checkCompoundEditActive = true;
            if ("DoneSendingScheduleInfo".equals(msg.getMsgName())) {
               checkCompoundEditActive = false;
            }

            // The mark is ended before the completion call, so it closes even when the early
            // return below skips the rebuild.
            MarkTracker.markEnd("TreeDeactivation");
            boolean wasActive = GuiFacade.getCompoundEditMessagingHub()
                  .compoundEditCompleted(msg, forceAbsoluteCompletion,
                                         checkCompoundEditActive);
            // Example: CompleteImportFile arriving when the completion call returns false ends
            // here with no rebuild. DoneSendingScheduleInfo never takes this branch because its
            // check flag is false.
            if (!wasActive && (checkCompoundEditActive)) {
               LOGGER.info(
                     "   Suppressing activation for efficiency; was already " +
                           "active, so this shouldn't do anything but cause churn");
               return true;
            }

            // The one-argument getBooleanField reads force tree rebuild; the trees are rebuilt
            // only when it is true.
            boolean forceTreeRebuild = msg.getBooleanField("force tree rebuild");
            if (forceTreeRebuild) {
               // Force the tree to rebuild
               _dataModel.forceTreeRebuild();
            }
            return true;
         }
      };
   }

   /**
    * Returns an array of Messages that cause the tree to be enabled
    */
   protected
   String[] getTreeEnablingMessages()
   {
      // Every name here ends an operation begun by a disabling message. DoneSendingScheduleInfo
      // also has its own subscriber in the constructor.
      String[] enableMsgs = {
         "CompleteImportFile",
         "DoneSendingScheduleInfo",
         "RespondCompoundEditComplete",
         "CreateElementsCompleteMsg",
         "DestroyElementsCompleteMsg",
         "TranslateModelComplete",
         "ReplyCompleteInsertModelElements",
         "CompleteAddSchedSnapshot",
         "ImportFromMSProjectFileComplete",
         "CompleteCopyFlow",
         "ImportFromExcelComplete",
         "CompleteLargeCreateMsg",
         (SetSchedToSnapshot.COMPLETE_MSG)};
      return enableMsgs;
   }

   /**
    * Combines two Strings of arrays and returns the composite array
    */
   protected
   String[] getCompositeStringArray(String[] array1, String[] array2)
   {
      // Copies array1 and then array2 into a new array of their combined length. Example: {A, B}
      // and {C} give {A, B, C}. A null argument throws NullPointerException when its length is
      // read.
      String[] newArray = new String[array1.length + array2.length];
      int newArrayCounter = 0;
      for (
         String curr : array1) {
         newArray[newArrayCounter++] = curr;
      }
      for (
         String curr : array2) {
         newArray[newArrayCounter++] = curr;
      }
      return newArray;
   }

   /* *********************** Private Classes ************************************************************ */

   protected
   class FileSubscriber
   implements Subscriber
   {
      /**
       * Sends the message's completion messages through the dispatcher's inner dispatcher. The
       * subclasses in the constructor do their stream work first and call this last.
       */
      @Override
      public boolean receiveMsg(AuroraMessage msg)
      {
         msg.sendCompleteMsgs(GuiFacade.getDispatcher().getDispatcher());
         return (true);
      }
   }

   /**
    * Stores the configuration and sets the debug flag from it, which reaches every subscriber
    * created in the constructor.
    */
   public
   void setConfigInfo(ConfigObject config)
   {
      this._configInfo = config;

      // debug_UI_msgs defaults to false when the configuration does not set it.
      Boolean debugUiMsgs = config.getBooleanParam("debug_UI_msgs",
                                                   Boolean.FALSE.booleanValue());
      this.setDebugIncomingMsgs(debugUiMsgs);
   }

   /* *****************************************************************
    Class DomainSubscriber
   ****************************************************************** */

   /**
    * Class for creating simple MessageSubscribers (used w/GuiDomainSubscriber).
    * This class registers the subscriber automatically.
    */
   public abstract class DomainSubscriber
   implements Subscriber
   {
      /* *****************************************************************
       Constructor - DomainSubscriber
     ****************************************************************** */
      public DomainSubscriber(String message,
            GuiMessageHandler messageHandler)
      {
         // The message name is kept and used as the subscription key. Because this constructor
         // registers the object, creating a DomainSubscriber is what subscribes it.
         this._debugString = message;
         messageHandler.subscribeToMessage(this._debugString, this);
      }

      public DomainSubscriber(String message,
            GuiMessageHandler messageHandler, int priority)
      {
         this._debugString = message;
         // Same as the constructor above, but passes a priority through to the handler.
         messageHandler.subscribeToMessage(this._debugString, this, priority);
      }

      /* *********************** Fields **************************************************************** */

      String _debugString;

   } // end class

   /* *****************************************************************
    Class CompoundDomainSubscriber
   ****************************************************************** */

   /**
    * Class for creating simple MessageSubscribers (used w/GuiDomainSubscriber).
    * This class registers the subscriber automatically.
    */
   public abstract class CompoundDomainSubscriber
   implements Subscriber
   {
      /* *****************************************************************
       Constructor - CompoundDomainSubscriber
     ****************************************************************** */
      public CompoundDomainSubscriber(String[] messages,
            GuiMessageHandler messageHandler)
      {
         // Keeps the names and registers the same instance for each one, so one receiveMsg handles
         // them all and must use getMsgName to tell them apart when that matters.
         this.subscribedMessages = messages;
         for (
            String msg : this.subscribedMessages) {
            messageHandler.subscribeToMessage(msg, this);
         }
      }

      public CompoundDomainSubscriber(String[] messages,
            GuiMessageHandler messageHandler, int priority)
      {
         // Same as the constructor above, but passes the priority to every registration.
         this.subscribedMessages = messages;
         for (
            String msg : this.subscribedMessages) {
            messageHandler.subscribeToMessage(msg, this, priority);
         }
      }

      /* *********************** Fields **************************************************************** */

      private String[] subscribedMessages;
   } // end class
}

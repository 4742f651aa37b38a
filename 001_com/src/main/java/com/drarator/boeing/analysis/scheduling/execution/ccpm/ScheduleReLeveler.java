package com.drarator.boeing.analysis.scheduling.execution.ccpm;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.AuroraMessageType;
import com.drarator.aurora.messaging.DelayForNCyclesMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.Analyzer;
import com.drarator.boeing.analysis.scheduling.element.AnalysisFlow;
import com.drarator.boeing.analysis.scheduling.execution.ccpm.element.CriticalChainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Re-levels the schedule: sets the project end dates of the given flows
 * and then invokes scheduling.
 *
 * Subscribes to
 *  ReLevelSchedule
 *  DoneSendingScheduleInfo
 * Emits
 *  GuiStartScheduling (delayed)
 *  CompleteReLevelSchedule
 */
public class ScheduleReLeveler extends Analyzer<CriticalChainActivity>
{

  public ScheduleReLeveler(SchedulingDomainModel domainModel, Dispatcher dispatcher) {
      super(new CriticalChainDataModel(domainModel, dispatcher), dispatcher);
      // The handler registers itself with the dispatcher on construction, so no reference needs to
      // be kept.
      new ReLevelMessageHandler( dispatcher );
  }
  
  /** Sets the project end dates for the flows. */
  protected void prepareReLevel(List<Identifier> flowIdentifiers) {
    List<AnalysisFlow> flows = new ArrayList<AnalysisFlow>();
    for (Identifier id : flowIdentifiers)
      flows.add(getDataModel().getAnalysisFlow(id));
    for (AnalysisFlow flow : flows)
      flow.setProjectEndDate();
  } // prepareReLevel
  
  /** trivial convenience function for readability*/
  protected CriticalChainDataModel getDataModel() {
    return (CriticalChainDataModel) _dataModel;
  }

  /**
   * A message handler for re-leveling message exchange.
   */
  protected class ReLevelMessageHandler implements Subscriber {

    Dispatcher _dispatcher;
    protected ReLevelMessageHandler(Dispatcher dispatcher) {
      _dispatcher = dispatcher;
      subscribe();
    } // ctor

    @Override
    public boolean receiveMsg(AuroraMessage msg) {
      String msgName = msg.getMsgName();
      // A ReLevelSchedule message without flowIdentifiers will fail in prepareReLevel.
      if (msgName.equals("ReLevelSchedule")) {
          List<Identifier> flowIDs = (List<Identifier>) msg.getField("flowIdentifiers");
          prepareReLevel( flowIDs );
          invokeScheduling( msg );
      } else if (_reLevelingActive && msgName.equals("DoneSendingScheduleInfo")) {
          _reLevelingActive = false;
          triggerReLevelComplete();
      }
      // Always returns true, whichever message arrives.
      return true;
    } // receiveMsg
    
    /**
     * <pre>
     * Invokes the scheduling module.
     * 
     * Execution of the scheduling module is delayed by several cycles.
     * </pre>
     */
    protected void invokeScheduling(AuroraMessage msg) {
        _reLevelingActive = true;
        // Copying the request keeps its fields, including flowIdentifiers, in the scheduling
        // message.
        AuroraMessage schedMessage = new AuroraMessage(msg);
        schedMessage.setMessageType(new AuroraMessageType("GuiStartScheduling"));
        schedMessage.setField("translated", Boolean.FALSE);
        // The flag is set before sending, so the completion reply cannot arrive while it is still
        // false.
        _dispatcher.acceptMsg(new DelayForNCyclesMessage(schedMessage, 5));      
    } // invokeScheduling
    
    protected void triggerReLevelComplete() {
        _dispatcher.acceptMsg(new AuroraMessage("CompleteReLevelSchedule", new HashMap<String, Object>()));
    } // triggerReLevelComplete

    protected void subscribe() {
      _dispatcher.subscribe(this, "ReLevelSchedule");
      _dispatcher.subscribe(this, "DoneSendingScheduleInfo"); 
    }
    
    boolean _reLevelingActive = false;
  } // class ReLevelMessageHandler

  protected boolean _setChainOnRelevel = true;

} // ScheduleReLeveler

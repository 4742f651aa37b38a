/*
 * Task report that makes one row per activity element and, for each row, looks up the flow element
 * the activity belongs to in the GUI data model.
 */
package com.drarator.aurora.ui.view.reports;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.util.identifiers.Identifier;

public class TaskReport extends ElementBasedTabularReport<ActivityWrapper, TaskReport.TaskElementRow>{
    
    public TaskReport(boolean subscribe){
        super("activity", true, subscribe);
    }
    
    @Override
    public String getReportName() {
        return "Task Report";
    }
    
    @Override
    protected TaskElementRow createRow(GuiModelElementWrapper el) {
        return new TaskElementRow(el);
    }
    
    public class TaskElementRow extends ElementRow{
        /**
         * Stays null when there is no data model or element, no flow property, or a null flow id;
         * otherwise it holds what getElement returns for that id.
         */
        protected GuiModelElementWrapper _parentFlow;
        
        public TaskElementRow(GuiModelElementWrapper element) {
            super(element);
            
            // Resolve the flow element this task belongs to, if any
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            if(dataModel != null && element != null){
                // The flow value is cast to Identifier, so any other type stored there throws
                // ClassCastException.
                Identifier flowId = element.hasProperty("flow") ? (Identifier)element.getPropertyValue("flow") : null;
                _parentFlow = flowId == null ? null : dataModel.getElement(flowId);
            }
        }

        
        
    }

    
    
}

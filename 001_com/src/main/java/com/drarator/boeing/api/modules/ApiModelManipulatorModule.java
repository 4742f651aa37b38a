/*
 * Shifts schedule dates across the model by sending one "TranslateModel" message. The public
 * overloads describe the shift either as an old and a new basis date or as a count of work days.
 * Both route into one protected method that fills the message with the form given and leaves the
 * other fields null. That method waits for "TranslateModelComplete" through `runProcess` and turns
 * the reply into a Boolean result.
 */
package com.drarator.boeing.api.modules;

import com.drarator.aurora.domain.api.impl.AuroraInterfaceImpl;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.networking.utils.TypedCommResult;
import com.drarator.aurora.util.ShaiCalendar;
import com.drarator.aurora.util.identifiers.Identifier;

import java.time.LocalDateTime;
import java.util.Set;

public class ApiModelManipulatorModule extends AbstractApiModule{
    public ApiModelManipulatorModule(AuroraInterfaceImpl client) {
        super(client);
    }
		
	public TypedCommResult<Boolean> translateSchedule(
			LocalDateTime basisDate, LocalDateTime newBasisDate,
			Identifier offsetCalculationCalendar,
			Identifier offsetApplicationCalendar, Set<String> propsToUpdate){
		// Date form: the work-day count is passed as null.
		return translateSchedule(null, 
				basisDate,
				newBasisDate, offsetCalculationCalendar, 
				offsetApplicationCalendar, propsToUpdate);
	}
	
	public TypedCommResult<Boolean> translateSchedule(int numWorkDaysToMove, 
			Identifier offsetCalculationCalendar, Identifier offsetApplicationCalendar, 
			Set<String> propsToUpdate){
		// Day-count form: both basis dates are passed as null.
		return translateSchedule(Integer.valueOf(numWorkDaysToMove), null, null,
				offsetCalculationCalendar, offsetApplicationCalendar, propsToUpdate);
	}

	protected TypedCommResult<Boolean> translateSchedule(
			Integer numWorkDaysToMove, LocalDateTime basisDate, LocalDateTime newBasisDate,
			Identifier offsetCalculationCalendar, Identifier offsetApplicationCalendar, 
			Set<String> propsToUpdate){
    	AuroraMessage translateMsg = new AuroraMessage("TranslateModel");
    	translateMsg.setField("offset calculation calendar", offsetCalculationCalendar);
    	translateMsg.setField("offset application calendar", offsetApplicationCalendar);
    	translateMsg.setField("props to translate", propsToUpdate);	
    	// Null dates stay null rather than being wrapped in `ShaiCalendar`.
    	translateMsg.setField("basis start", basisDate == null? null : new ShaiCalendar(basisDate));
    	translateMsg.setField("new start", newBasisDate == null? null : new ShaiCalendar(newBasisDate));
    	translateMsg.setField("translation in days", numWorkDaysToMove);
    	
    	CommResult result = runProcess(translateMsg, "TranslateModelComplete", 120000);
    	
    	// The payload becomes a Boolean only when a reply arrived: false when the reply's "errors"
    	// field is set, with that text added as a note, and true otherwise. Without a reply,
    	// whatever `runProcess` stored is left unchanged inside the `TypedCommResult`.
    	if(result.isReplyReceived()){
    		Boolean success = true;
    		AuroraMessage replyMsg = (AuroraMessage)result.getResult();
    		String error = (String)replyMsg.getField("errors");
    		if(error != null){
    			result.addNote(error);
    			success = false;
    		}
    		result.setResult(success);
    	}
    	return new TypedCommResult<Boolean>(result);
	}    
}

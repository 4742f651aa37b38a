package com.drarator.boeing.interfaces.velocity.utilities;

import com.drarator.aurora.messaging.AuroraMessage;

/**
 * Base for utilities whose replies must match a specific control station and line number.
 */
public class TargetedVaaUtility extends VaaUtility {
	
	
	/**
     * Our subscriber to messages sent by the VAA. Will detect a reply for
     * the given control station and line number and set the replyReceived
     * flag as appropriate.
     */
    protected class TargetedUtilitySubscriber extends UtilitySubscriber {
        protected String _controlStation;
        protected String _lineNumber;
        
        public TargetedUtilitySubscriber(String controlStation, String lineNumber) {
            _controlStation = controlStation;
            _lineNumber = lineNumber;
        }
        
        protected boolean responseToThis(AuroraMessage msg) {
            // Calling equals on the stored values means a null control station or line number
            // throws here.
            if (_controlStation.equals(msg.getField("controlStation")) &&
                _lineNumber.equals(msg.getField("lineNumber"))) {
                return true;
            } else {
                return false;
            }
        }
    }

}

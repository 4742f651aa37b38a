/*
 * Interactive console tool that asks for a numeric element id and checks it exists through the
 * Long lookup module. For an existing id it runs three prompt loops on that element in turn. The
 * first lists resource requirements of a typed kind, the second reads single properties, and the
 * third sets three duration properties to one value and reads them back. Each loop ends on "exit",
 * after which the next one starts; leaving the last returns to the id prompt. Input comes from the
 * inherited _scanner, and every call goes through the inherited _api.
 */
package com.drarator.boeing.api.test;

import com.drarator.aurora.networking.api.PropValPair;
import com.drarator.aurora.networking.api.exceptions.UnknownIdException;
import com.drarator.aurora.networking.utils.CommResult;
import com.drarator.aurora.util.AuroraUtil;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.api.modules.ResourceRequirementDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApiPropertyAccessTest extends ApiTestAbstract {
    public static void main(String[] args) {
        new ApiPropertyAccessTest();
    }

    /**
     * Passes true for both flags of ApiTestAbstract.
     */
    public ApiPropertyAccessTest() {
        super(true, true);
    }

    @Override
    protected void performTest() {
        String strId;
        while (true) {
            System.out.println("What is the ID of the element that you want to query?\n(enter a numeric ID; you can find the ID for an item in the UI by right-clicking and selecting 'Copy Aurora ID')\n('exit' to exit)");
            strId = _scanner.nextLine();
            // The match is exact and case-sensitive, so "Exit" is treated as an id.
            if ("exit".equals(strId)) {
                return;
            }
            try {
                // Integer.valueOf rejects text such as "12a" and values outside int range such as
                // "3000000000". The catch below takes any Exception, so an error thrown inside
                // runQueryLoopForEl also prints the "not a numeric value" message.
                int numVal = Integer.valueOf(strId);
                // The existence check comes first so an unknown id reprompts through continue
                // instead of querying.
                if(!_api.getLookupModule_Long().hasElement(Long.valueOf(numVal))) {
                    System.out.println("Could not find element with ID " + numVal);
                    continue;
                }
                runQueryLoopForEl(numVal);
            } catch(Exception e) {
                System.out.println(strId + " was not a numeric value.\n");
            }
        }
    }
    
    /**
     * Runs three loops for one element in fixed order: requirements, single properties, then
     * durations. Typing "exit" in one loop moves on to the next.
     */
    protected void runQueryLoopForEl(long queryId) throws UnknownIdException {
        System.out.println("Querying " + queryId + "; this element is of type " 
                + _api.getPropertyValueFromAuroraId(Long.valueOf(queryId), "elem_type") + ", name=" 
                + _api.getPropertyValueFromAuroraId(Long.valueOf(queryId), "name"));
        String rsrcType;
        while (true) {
            System.out.println("What type of requirements would you like to query? E.g. Labor, Zone, etc. ('exit' to exit)");
            rsrcType = _scanner.nextLine();
            if ("exit".equals(rsrcType)) {
                break;
            }
            // An empty line is passed on as null rather than as an empty string.
            if ("".equals(rsrcType)) {
                rsrcType = null;
            }
            
            List<ResourceRequirementDetails> rsrcReqs = 
                    _api.getPropertyAccessorExtModule().getRequirementsOfType(new Identifier(queryId), rsrcType);
            System.out.println("Got " + rsrcType + " requirements: " + rsrcReqs);
        }
        
        String propName;
        while (true) {
            System.out.println("What property would you like to query? ('exit' to exit)");
            propName = _scanner.nextLine();
            if ("exit".equals(propName)) {
                break;
            }
            
            try {
                // A null CommResult is guarded. The value is printed with its runtime class, or
                // "unknown" when it is null.
                CommResult rawResult = _api.getPropertyValueFromAuroraId(queryId, propName);
                Object result = rawResult == null ? null : rawResult.getResult();
                System.out.println(propName + " = " + result + " (class= " 
                        + (result == null ? "unknown" : (result.getClass() + ")")));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        
        while (true) {
            System.out.println("Do you want to set the durations to a value? Values are in days. ('exit' to exit)");
            String strVal = _scanner.nextLine();
            if ("exit".equals(strVal)) {
                break;
            }
            // Input that is not a double gets a warning and a reprompt, so parseDouble below only
            // sees input the check accepted.
            if(!AuroraUtil.isDouble(strVal)) {
                System.out.println("WARNING: received " + strVal + "; needed a Double");
                continue;
            }
            
            Double duration = Double.parseDouble(strVal);
            // One value goes to all three durations, e.g. entering "2.5" sets active, normal and
            // safe duration to 2.5 days.
            String[] durationNames = new String[] {"active duration", "normal duration", "safe duration"};
            List<PropValPair> propVals = new ArrayList<>();
            for(String durationName : durationNames) {
                propVals.add(new PropValPair(durationName, duration));
            }
            
            try {
                _api.getPropertyAccessorExtModule().setPropertyValues(queryId, propVals);
                
                // The same three names are read back to show what was stored; when no reply
                // arrives, the notes and exceptions are printed instead.
                CommResult res = _api.getPropertyAccessorExtModule()
                        .getPropertyValues(queryId, Arrays.asList(durationNames));
                if(res.isReplyReceived()) {
                    // The reply's result is cast to a list of property/value pairs without a type
                    // check.
                    @SuppressWarnings("unchecked")
                    List<PropValPair> updatedPropVals = (List<PropValPair>)res.getResult();
                    System.out.println(updatedPropVals);
                } else {
                    System.out.println(res.getNotes());
                    System.out.println(res.getExceptions());
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Keeps, for each message name, a list of required fields and their classes, and checks messages
 * against these lists. The lists come either from a definitions file or from a name-to-class map,
 * and a later extract for the same name replaces the earlier list.
 */
package com.drarator.aurora.messaging;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MsgAuditor {
	protected Map<String,List<ParamCouple>> msgRequirements=new HashMap<String,List<ParamCouple>>();
	
	protected void extractParams(String className, MessagesFileReader fileReader) throws MessagingException, IOException {
		List<ParamCouple> params=new ArrayList<ParamCouple>();
		boolean moreParams=true;
	
		// Consumes lines until one starting with "end"; each two-token line becomes a pair, even
		// one starting with "end". Example: speed java.lang.Double then end gives one pair.
		// Running out of lines or any other shape throws MessagingException.
		do {
			List<String> line = fileReader.nextLine();
			if (line == null)
				throw new MessagingException("Unexpected end of file: " + className);
			else if (line.size()==2)
				params.add(new ParamCouple(line.get(0),line.get(1)));
			else if (line.get(0).equals("end"))
				moreParams=false;
			else
				throw new MessagingException("Should have 'field class' combination");	
		} while (moreParams);
		
		msgRequirements.put(className,params);
	}
	
	
	protected void extractParams(String className,Map<String,String>param) {
		List<ParamCouple> params=new ArrayList<ParamCouple>();
		
		// A null map records an empty list, so the name is known but requires no fields.
		if (param==null) {
			msgRequirements.put(className, params);
			return;
		}			
		Iterator<Map.Entry<String,String>> i=param.entrySet().iterator();			
		while (i.hasNext()) {
			Map.Entry<String,String> entry=i.next();
			params.add(new ParamCouple(entry.getKey(),entry.getValue()));
		}
		msgRequirements.put(className,params);
	}
	
	
	protected void verifyParams(AuroraMessage msg) {
		String msgName=msg.getMsgName();		
		List<ParamCouple> params=msgRequirements.get(msgName);
		// Messages with no recorded requirements pass unchecked.
		if (params==null)
			return;
		Iterator<ParamCouple> i=params.iterator();
		while (i.hasNext()) {
			ParamCouple next=i.next();
			String fieldName=next.getName();
			if (!msg.isField(fieldName))
				throw new RuntimeMessagingException("No entry for field "+
						fieldName+" in " + msgName);
			// A null field value always matches, since classesMatch accepts null.
			if (!next.classesMatch(msg.getField(fieldName))) {
				throw new RuntimeMessagingException("Class mismatch: "
						+"should be "+next.getClassName()+
						" for field "+fieldName+" in "+msgName);	
			}
		}			
	}
	
}

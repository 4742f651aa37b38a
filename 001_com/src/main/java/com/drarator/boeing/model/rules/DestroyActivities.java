/*
 * Deletes activities named by a list of IP numbers in a GUI message. Each IP is resolved against
 * the activity list fetched once before the loop. Each match is sent to DestroyActivity with
 * flowDelete false, so that rule also repairs chain, compatibility and job links.
 */
package com.drarator.boeing.model.rules;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingMessageRule;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.boeing.model.elements.BoeingJob;
import com.drarator.boeing.model.elements.ElementUtilities;

import java.util.List;

public class DestroyActivities extends SchedulingMessageRule
{

	public DestroyActivities()
	{
		super("GuiDestroyActivities");
	}

	@Override
	public void fire(SchedulingRuleActionHandler srah,
			AuroraMessage msg) throws DomainException
	{
		System.out.println("  DestroyActivities: fire()");
		
		// ipList is read without a null check. An IP that matches no job is logged and skipped,
		// and the remaining IPs are still processed.
		List<String> ipList = (List<String>)msg.getField("ipList");
		
		List<ModelElement> modelElementList = srah.getElementsOfType("activity");
		
		for (String nextIp : ipList) {
			System.out.println("  Deleting activity with IP " + nextIp);

			BoeingJob nextActivity = ElementUtilities.findJob(nextIp, modelElementList);
	
			if (nextActivity == null) {
				System.err.println("  DestroyActivities: could not retrieve identifier for IP " + nextIp);
				continue;
			}
			
			AttributeValue[] fields = { 
					new AttributeValue("name", nextActivity.getId()),
					new AttributeValue("flowDelete", false),
				};
			
			srah.sendRuleMessage("DestroyActivity", fields);
		}
	}
}

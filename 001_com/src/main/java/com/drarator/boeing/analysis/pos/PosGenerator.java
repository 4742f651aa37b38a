/*
 * Adds zero-offset "LEQ" constraints that tie qualifying jobs to their start drivers whenever a
 * GeneratePos message arrives on the dispatcher. The constructor stores the model and registers an
 * inner subscriber, which calls generateSupplementalConstraints on the outer instance. That method
 * walks the activity elements and keeps only BoeingJob ones with a restricting resource and at
 * least one start driver. It hands each driver and job pair to generatePosConstraint, which
 * creates the constraint through the model's scheduling rule handler.
 */
package com.drarator.boeing.analysis.pos;

import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.CreationUtilities;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.model.elements.BoeingJob;

import java.util.List;

public class PosGenerator
{
	public static final String GENERATE_POS_MSG = "GeneratePos";
	
	DomainModel _model;
	
	public static final String POS_CONSTRAINT_NOTE = "POS constraint";
	
	public PosGenerator(DomainModel model, Dispatcher dispatcher)
	{
		_model = model;
		dispatcher.subscribe(new PosGeneratorSubscriber(), GENERATE_POS_MSG);
	}
	
	public void generateSupplementalConstraints()
	{
		SchedulingRuleActionHandler ruleHandler = (SchedulingRuleActionHandler)_model.getAppCurator().getRuleActionHandler();
		
		List<ModelElement> allActs = _model.getElementsOfType("activity");
		
		for (ModelElement act : allActs)
		{
			if (!(act instanceof BoeingJob)) continue;

			BoeingJob bAct = (BoeingJob)act;
			
			Identifier restrictingResource = bAct.getRestrictingResource();
			List<Identifier> startDrivers = bAct.getStartDrivers();
			
			// A job lacking a restricting resource, or with a null or empty start-driver list,
			// gets no constraints.
			if ((restrictingResource == null) || (startDrivers == null) || (startDrivers.size() == 0)) continue;
			
			for (Identifier driver : startDrivers)
			{
				generatePosConstraint(ruleHandler, driver, act.getId());
			}
		}
	}
	
	/**
	 * The constraint runs from first (the driver) to second (the job) with offset 0.0; a
	 * DomainException is printed and swallowed, so the remaining pairs are still processed.
	 */
	protected void generatePosConstraint(SchedulingRuleActionHandler ruleHandler, Identifier first, Identifier second)
	{
		try 
		{
			CreationUtilities.createConstraint(ruleHandler, first, second, 0.0, POS_CONSTRAINT_NOTE, "LEQ");
		} catch (DomainException e) 
		{
			e.printStackTrace();
		}
	}
	
	protected class PosGeneratorSubscriber implements Subscriber 
	{		
	    @Override
	    public boolean receiveMsg(AuroraMessage msg)
	    {
	    	generateSupplementalConstraints();
	    	return true;
	    }
	}
}

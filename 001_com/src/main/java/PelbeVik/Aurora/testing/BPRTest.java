/*
 * Builds randomized test build plans and can send one to the build plan receiver web service.
 * constructTestBuildPlanList takes the control station, line number and target IP from a request
 * and wraps the SOI array from constructSoiData in an AuroraBuildPlan with a fixed status and
 * fixed values. constructSoiData reads keywords in the target IP to decide which optional parts
 * each SOI gets. Math.random and flipCoin drive priorities, dates and part contents, so output
 * differs on every call.
 */
package PelbeVik.Aurora.testing;

import PelbeVik.Aurora.AuroraBuildPlan;
import PelbeVik.Aurora.AuroraBuildPlanReceiver;
import PelbeVik.Aurora.AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpService;
import PelbeVik.Aurora.AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator;
import PelbeVik.Aurora.AuroraBuildPlanResponse;
import PelbeVik.Aurora.Aurora_BuildPlanListRequest;
import PelbeVik.Aurora.Aurora_LaborAssignment;
import PelbeVik.Aurora.Aurora_ResourceRequirement;
import PelbeVik.Aurora.Aurora_SOI;
import PelbeVik.Aurora.Aurora_StableJobProperties;
import PelbeVik.Aurora.Aurora_TemporalConstraint;

import com.drarator.aurora.util.ShaiCalendar;

public class BPRTest {

	public static void main(String[] args) {
	}
	
	
	public AuroraBuildPlan constructTestBuildPlanList(Aurora_BuildPlanListRequest request)
	{
		String controlStation = request.getControlStation();
		String lineNumber = request.getLineNumber();
		String targetIp = request.getTargetIp();
		
		AuroraBuildPlan abpr = new AuroraBuildPlan(
				controlStation, 
				lineNumber, 
				"SCHEDULED", 
				"123456", 
				1,
				1, 
				constructSoiData(controlStation, lineNumber, targetIp));
		
		return abpr;
	}
	public Aurora_SOI[] constructSoiData(String controlStation, String lineNumber, String targetIp)
	{
		// A null or empty target IP means no specific IP was asked for, so ten generated SOIs are
		// built.
		boolean ipSpecified = targetIp != null && !"".equals(targetIp);
		boolean includeStable = false;
		boolean includeReqs = false;
		boolean includeLabor = false;
		boolean includeConstraints = false;
		// Only keywords up to and including the first match are applied unless the IP also
		// contains "real". For example, "stable-labor" enables stable properties and then clears
		// ipSpecified, so labor is skipped and ten SOIs are built. "real-stable-labor" enables
		// both and builds one SOI carrying that IP.
		if(ipSpecified && targetIp.contains("stable"))
		{
			includeStable = true;
			ipSpecified = targetIp.contains("real");
		}
		if(ipSpecified && targetIp.contains("constraints"))
		{
			includeConstraints = true;
			ipSpecified = targetIp.contains("real");
		}
		if(ipSpecified && targetIp.contains("requirements"))
		{
			includeReqs = true;
			ipSpecified = targetIp.contains("real");
		}
		if(ipSpecified && targetIp.contains("labor"))
		{
			includeLabor = true;
			ipSpecified = targetIp.contains("real");
		}
		// A single SOI is built when the IP is still in effect; otherwise ten are built and named
		// from station, line and index, e.g. "FAD16-12-0".
		Aurora_SOI[] buildPlan = new Aurora_SOI[ipSpecified ? 1 : 10];
		
		final ShaiCalendar now = new ShaiCalendar();
		
		for (int i = 0; i < buildPlan.length; i++) 
		{
			Aurora_SOI bpo = new Aurora_SOI();
			buildPlan[i] = bpo;
			bpo.setIpNumber(ipSpecified ? targetIp : "FAD"+controlStation+"-"+lineNumber+"-"+i);
			bpo.setPriority(100*Math.random());
			
			final boolean updateDates = (Math.random() > 0.5);
			bpo.setUpdateDates(updateDates);
			// Start is i days after now and end is one day later; they are stored only when the
			// random updateDates flag is set.
			final ShaiCalendar start = now.getRelativeDay(i,true);
			final ShaiCalendar end = now.getRelativeDay(i+1, true);
			if(updateDates)
			{
				bpo.setStartDate(start);
				bpo.setEndDate(end);
			}
			if(includeStable)
			{
				Aurora_StableJobProperties stableProps = new Aurora_StableJobProperties();
				stableProps.setSoi(bpo);
				stableProps.setDuration((double) i);
				
				if (flipCoin())
				{
					// Baseline dates sit one day before the SOI's start and end.
					stableProps.setBaselineStartDate(start.getRelativeDay(-1.0, true));
					stableProps.setBaselineEndDate(end.getRelativeDay(-1.0, true));
				}
				if(flipCoin())
				{
					stableProps.setCriticalMilestone("crit milestone "+i);
				}
				else stableProps.setCriticalMilestone("");
				if(flipCoin())
				{
					stableProps.setWorkType("work type"+i);
				}
				else stableProps.setWorkType("");
				stableProps.setCriticalChain(flipCoin());
				bpo.setStableJobProperties(stableProps);
			}
			// Odd entries are linked to the entry before them, giving pairs (0,1), (2,3) and so
			// on. Entry i-1 always exists here because the loop fills the array in order. A
			// single-SOI plan has only index 0, so it never gets constraints.
			if(includeConstraints && i%2 == 1)
			{
				Aurora_TemporalConstraint succ = new Aurora_TemporalConstraint(bpo.getIpNumber(), Boolean.FALSE);
				Aurora_TemporalConstraint[] successors = new Aurora_TemporalConstraint[] {succ};
				buildPlan[i-1].setSuccessorConstraints(successors);
				
				
				Aurora_TemporalConstraint pred = new Aurora_TemporalConstraint(buildPlan[i-1].getIpNumber(), Boolean.FALSE);
				Aurora_TemporalConstraint[] predecessors = new Aurora_TemporalConstraint[] {pred};
				buildPlan[i].setPredecessorConstraints(predecessors);
			}
			if(includeReqs)
			{
				// Between zero and three requirements; an empty array is not set, so the SOI keeps
				// its default.
				int numReqs = (int) (Math.random() * 4);
				Aurora_ResourceRequirement[] reqs = new Aurora_ResourceRequirement[numReqs];
				for (int ii = 0; ii < numReqs; ii++) 
				{
					String type = (Math.random() < .5) ? "Zone" : "Equipment";
					reqs[ii] = new Aurora_ResourceRequirement(type+"_"+(ii+1), type, ii+1);
				}
				if(numReqs > 0) bpo.setRequirements(reqs);
			}
			if(includeLabor)
			{
				int numReqs = (int) (Math.random() * 4);
				Aurora_LaborAssignment[] labor = new Aurora_LaborAssignment[numReqs];
				
				for (int ii = 0; ii < numReqs; ii++) 
				{
					String shift1Bems = "111111";
					String shift2Bems = "222222";
					String shift3Bems = "333333";
					if (Math.random() < 0.5) shift1Bems = null;
					if (Math.random() < 0.5) shift2Bems = null;
					if (Math.random() < 0.5) shift3Bems = null;
					// Only the first assignment is marked "TRUE". Each shift ID is dropped to null
					// with even odds.
					labor[ii] = new Aurora_LaborAssignment("Labor_"+(ii+1), 1.0, (ii==0) ? "TRUE" : "FALSE", shift1Bems, shift2Bems, shift3Bems);
				}
				if(numReqs > 0) bpo.setLaborAssignments(labor);
			}
		}
		return buildPlan;
	}
	
	/**
	 * Returns true about half the time.
	 */
	protected boolean flipCoin()
	{
		if(Math.random() < .5) return true;
		else return false;
	}

	/**
	 * Gets the port from the service locator and prints its response. Exceptions are printed
	 * rather than thrown, so a failed send returns normally.
	 */
	public void sendBuildPlan(AuroraBuildPlan abpr)
	{
		try
		{
			// Make a service
			AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpService locator = new AuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpServiceLocator();
			AuroraBuildPlanReceiver service = locator.getAuroraBuildPlanReceiverExport1_AuroraBuildPlanReceiverHttpPort();
			
			AuroraBuildPlanResponse ret = service.sendBuildPlan(abpr);
			System.out.println("Got result : " + ret);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}

/*
 * Marks activities that lie upstream of out-of-order work. updateOutOfOrderInfo asks
 * AnalyzeWorkOrder for the current out-of-order activities and passes them to
 * updateUpstreamOfOutOfOrder. That method gathers the ancestors of each one into a single set,
 * then walks every instance activity that is not a buffer element. For each one it sends an
 * "EditAuroraTask" rule message carrying the "upstream of ooo" flag and records "is upstream of
 * out of order" through EditUtilities.
 */
package com.drarator.boeing.model.rules.helpers;

import com.drarator.aurora.CoreFacade;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.MessagingFacade;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.DomainModel;
import com.drarator.aurora.model.ModelElement;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.SchedulingRuleActionHandler;
import com.drarator.aurora.model.rules.imprt.EditUtilities;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;
import com.drarator.boeing.analysis.scheduling.AnalysisNeighborFinder;
import com.drarator.boeing.analysis.scheduling.ConcreteAnalysisDataModel;
import com.drarator.boeing.analysis.scheduling.nonexecution.AncestorAnalyzer;
import com.drarator.boeing.model.rules.AnalyzeWorkOrder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class OutOfOrderHelper {

		/**
		 * Update every activity with its out of order status attribute
		 * @param srah
		 * @param msg
		 * @throws DomainException
		 */
		public void updateOutOfOrderInfo(SchedulingRuleActionHandler srah, AuroraMessage msg) throws DomainException {
			AnalyzeWorkOrder workOrderHelper = new AnalyzeWorkOrder();
			Set<ModelElement> outOfOrderJobs = workOrderHelper.analyzeOutOfOrderStatus(srah);
			
			updateUpstreamOfOutOfOrder(srah, outOfOrderJobs);
		}

		public void updateUpstreamOfOutOfOrder(SchedulingRuleActionHandler srah, Set<ModelElement> oooJobs) {
			List<Identifier> oooIds = oooJobs.stream().map(a -> a.getId()).collect(Collectors.toList());
			
			AncestorAnalyzer analyzer = new AncestorAnalyzer<>(new ConcreteAnalysisDataModel((SchedulingDomainModel) CoreFacade.getDomainModel(), MessagingFacade.coreDispatcher()));
			// The capacity is only a sizing guess of twenty ancestors per out-of-order job, so 5
			// jobs start at 100 slots; the set grows past that as needed.
			Set<Identifier> allAncestors = new HashSet<>(oooJobs.size() * 20);
			for(Identifier oooId : oooIds) {
				// Each out-of-order job is analyzed on its own as a one-element start list, and
				// only the keys of the returned map are kept, so ancestors shared by several jobs
				// collapse into one entry.
				Map<Identifier, Integer> ancestors = analyzer.getAllAncestors(Arrays.asList(oooId), AnalysisNeighborFinder.ResourceRestrictionInclusion.NONE, AnalysisNeighborFinder.TemporalGapHandling.CONTINUE, true);
				if(ancestors != null) {
					allAncestors.addAll(ancestors.keySet());
				}
			}
			DomainModel dataModel = CoreFacade.getDomainModel();
			for(ModelElement act : srah.getElementsOfType("activity")) {
				Boolean isInstance = (Boolean) act.getPropertyValue("isInstance");
				// Like the buffer check, a null "isInstance" is treated as false.
				if(isInstance == null || !isInstance) {
					continue;
				}
				Boolean isBuffer = (Boolean) act.getPropertyValue("is buffer element");
				if(isBuffer != null && isBuffer) {
					continue;
				}
				// The flag is written for every eligible activity, false as well as true, so an
				// activity that is no longer upstream of any out-of-order job is cleared rather
				// than left set.
				boolean isOooUpstream = allAncestors.contains(act.getId());
				List<AttributeValue> edits = new ArrayList<>();
				edits.add(new AttributeValue("upstream of ooo", Boolean.valueOf(isOooUpstream)));
				AttributeValue[] fields = new AttributeValue[] {
						new AttributeValue("uniqueName", act.getId()),
						new AttributeValue("changedAttributes", edits),
						new AttributeValue("oldAttributes", null)
				};
				// Both edits share one try block: if the rule message throws, the EditUtilities
				// edit for that activity is skipped, the exception goes to the central handler,
				// and the loop moves on to the next activity.
				try {
					dataModel.getAppCurator().getActionHandler().sendRuleMessage("EditAuroraTask", fields);
					EditUtilities.editActivity(srah, act.getId(), "is upstream of out of order", isOooUpstream);
				} catch(Exception e) {
					CentralExceptionHandler.forServer().handleException(e);
				}
				
			}
		}
	}

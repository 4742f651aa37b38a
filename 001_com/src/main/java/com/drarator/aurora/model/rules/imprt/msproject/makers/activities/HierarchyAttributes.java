package com.drarator.aurora.model.rules.imprt.msproject.makers.activities;

import com.google.common.collect.Lists;
import com.drarator.aurora.model.DomainException;
import com.drarator.aurora.model.curator.RuleActionHandler;
import com.drarator.aurora.model.rules.IntermediateActivityLayerManager;
import com.drarator.aurora.model.rules.imprt.msproject.A_AttributeGetter;
import com.drarator.aurora.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sf.mpxj.ProjectFile;
import net.sf.mpxj.Task;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns "Type: value" names of ancestor tasks into user attributes and cluster layers.
 */
public class HierarchyAttributes extends A_AttributeGetter<Task>
{

    private static final Logger LOGGER = LoggerFactory.getLogger(RuleActionHandler.class);

	private RuleActionHandler handler;

    public HierarchyAttributes(RuleActionHandler handler) {
		this.handler = handler;
    }

    @Override
    public void getAttributes(ProjectFile project, Task task,
	    Map<String, Object> attributes) {
	List<Pair<?,?>> hierarchyAttributes = new ArrayList<Pair<?, ?>>();
	                               Task t = task.getParentTask();

	                               while (t != null) {

			Optional<Pair<?, ?>> attributeNameValuePair = getHierarchyAttributePair(t);

			attributeNameValuePair.ifPresent(hierarchyAttributes::add);

            t = t.getParentTask();
                               }

		// Reversed so the outermost ancestor comes first.
		hierarchyAttributes = Lists.reverse(hierarchyAttributes);

		List<IntermediateActivityLayerManager.UserAttributeLayerDefinition> layers = new ArrayList<>(hierarchyAttributes.stream()
				.map(attributeNameValPair -> new IntermediateActivityLayerManager.UserAttributeLayerDefinition(attributeNameValPair.first.toString()))
				.collect(Collectors.toList()));

		try {
			List<IntermediateActivityLayerManager.LayerDefinition> existingLayers = (List<IntermediateActivityLayerManager.LayerDefinition>) handler.getGlobal("cluster layers");
			// If any layer is missing, all of them are appended, so layers already present can be
			// added again.
			if (!existingLayers.containsAll(layers)) {
				existingLayers.addAll(layers);
				handler.setGlobal("cluster layers", existingLayers);
			}
		} catch (DomainException e) {
			LOGGER.error("Failed to update global layer variable: ", e);
		}

    // Hierarchy pairs go ahead of existing user attributes.
    if (!hierarchyAttributes.isEmpty()) {
	List<Pair<?,?>> existingUserAttributes = (List<Pair<?, ?>>) attributes.get("user attributes");

	if (existingUserAttributes != null) {
	    hierarchyAttributes.addAll(existingUserAttributes);
	}
	attributes.put("user attributes", hierarchyAttributes);
    }
}

	/**
	 * Get a pair of user attribute name and value from a given activity. <br />
	 * e.g. for an activity named: 'LOB: BPD — Business Process Design', the returned Pair will be <br />
	 * Pair.first = "LOB", Pair.second = "BPD — Business Process Design"
	 * @param t
	 * @return
	 */
	protected Optional<Pair<?,?>> getHierarchyAttributePair(Task t) {

    	String name = t.getName();
    	if (name != null && name.contains(":")) {
			// Only the text up to the second colon is kept as the value; "A: b: c" yields "b". A
			// name ending in its only colon has no second element and throws.
			String[] attributeTypeAndVal = t.getName().split(":");
			String attributeType = attributeTypeAndVal[0].trim();
			String attributeVal = attributeTypeAndVal[1].trim();

			return Optional.of(new Pair<>(attributeType, attributeVal));
		}

		return Optional.empty();
	}
}

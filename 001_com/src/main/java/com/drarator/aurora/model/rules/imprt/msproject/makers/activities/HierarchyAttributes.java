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
			// If any layer is missing, only the missing ones are appended.
			if (!existingLayers.containsAll(layers)) {
				layers.removeAll(existingLayers);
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
			// Everything after the first colon is kept as the value; "A: b: c" yields "b: c". A
			// name ending in its only colon yields an empty value.
			String[] attributeTypeAndVal = t.getName().split(":", 2);
			String attributeType = attributeTypeAndVal[0].trim();
			String attributeVal = attributeTypeAndVal[1].trim();

			return Optional.of(new Pair<>(attributeType, attributeVal));
		}

		return Optional.empty();
	}
}

/*
 * Builds a model holding one instance activity that has no constraints and is already marked "loop
 * el" true. It wires a LoopCheckHandler to a dispatcher subclass that captures the handler's
 * subscription and every message the handler sends, then feeds the handler a check-loops message.
 * Finally it collects each "loop el" value carried by the GuiEditActivity messages. The assertion
 * requires exactly one such value, false, so the stale mark must be sent as cleared, and only
 * once.
 */
package com.drarator.aurora.functions.analysis.preschedule;

import static org.junit.Assert.assertEquals;

import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.messaging.Dispatcher;
import com.drarator.aurora.messaging.Subscriber;
import com.drarator.aurora.model.ObjectModel;
import com.drarator.aurora.model.SchedulingDomainModel;
import com.drarator.aurora.model.elements.Activity;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.identifiers.Identifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * A loop check marks each activity of the model as in a loop or not.
 */
public class LoopCheckHandlerTest {

	@Test
	public void aCheckThatFindsNoLoopClearsTheMarkOfAnEarlierOne() {
		SchedulingDomainModel model = new SchedulingDomainModel();
		model.setObjectModel(new ObjectModel());
		Activity activity = new Activity(new Identifier(1));
		activity.setIsInstance(true);
		activity.setConstraints(new ArrayList<Identifier>());
		activity.setProperty("loop el", true);
		model.insertElement(activity);

		final List<AuroraMessage> sent = new ArrayList<AuroraMessage>();
		// A one-element array lets the anonymous dispatcher hand the subscriber back to the test.
		// The handler must subscribe in its constructor, or handler[0] stays null and the
		// receiveMsg call below throws.
		final Subscriber[] handler = new Subscriber[1];
		Dispatcher dispatcher = new Dispatcher(false, CentralExceptionHandler.forServer()) {
			@Override
			public void subscribe(Subscriber subscriber, String msgType) {
				handler[0] = subscriber;
			}

			@Override
			public void acceptMsg(AuroraMessage msg) {
				sent.add(msg);
			}
		};
		new LoopCheckHandler(model, dispatcher);
		handler[0].receiveMsg(new AuroraMessage(LoopDetectorConstants.CHECK_LOOPS_MSG));

		List<Object> marks = new ArrayList<Object>();
		for (AuroraMessage msg : sent) {
			if ("GuiEditActivity".equals(msg.getMsgName())) {
				for (AttributeValue slot : msg.<List<AttributeValue>>getField("slotsChangedArray")) {
					if ("loop el".equals(slot.getAttribute())) {
						marks.add(slot.getValue());
					}
				}
			}
		}
		assertEquals(Collections.<Object>singletonList(false), marks);
	}
}

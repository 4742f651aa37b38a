/*
 * Base class for JUnit tests that drive the application with messages instead of test files. setUp
 * joins each test to one shared framework launch, builds a new file-less test and executor, and
 * hooks an exception collector into both the server and the client exception handlers. The helpers
 * build messages and send them through MessageCommand. The create helpers wait for the matching
 * domain insert reply and return its uniqueName. tearDown flushes messages and Swing events before
 * it rethrows the first exception that was collected asynchronously.
 */
package com.drarator.aurora.testframework.junit;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closer;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.testframework.CmpFileRegistry;
import com.drarator.aurora.testframework.TestDefinition;
import com.drarator.aurora.testframework.TestFrameworkCore;
import com.drarator.aurora.testframework.commands.LoadFileCommand;
import com.drarator.aurora.testframework.commands.MessageCommand;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ActivityWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.HolidaySetWrapper;
import com.drarator.aurora.ui.logic.element.ResourceWrapper;
import com.drarator.aurora.ui.logic.element.SchedulingCalendarWrapper;
import com.drarator.aurora.util.AttributeValue;
import com.drarator.aurora.util.Duration;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;

/**
 * Use this to write JUnit tests directly
 */
public class HandWrittenTest {

	protected TestFrameworkJUnitApi api;
	protected TestFrameworkCore core;
	protected SchedulingGuiDataModel dataModel;
	protected TestDefinition test;
	protected TestExecutorJunit executor;
	/**
	 * Collects exceptions raised off the test thread. A new one is made in each setUp, so
	 * exceptions from one test do not carry into the next.
	 */
	private AsyncExceptionLogger exceptionTracker;

	/** The command line arguments used to launch the framework; overridable */
	protected String[] getCommandArgs() {
		// This only has an effect on the first setUp in the JVM, because getSingleton launches the
		// framework once and ignores the arguments on later calls.
		return new String[] { "-config", "runtime/examplecorp/examplecorpUnitTests.ini" };
	}

	@Before
	public void setUp() {
		// The framework instance is shared by all tests, while the test definition, executor and
		// exception tracker are new each time.
		api = TestFrameworkJUnitApi.getSingleton(getCommandArgs());
		core = api.getCore();
		dataModel = core.getDataModel();
		test = new TestDefinition(core); //this is no file
		executor = new TestExecutorJunit(core, test);
		exceptionTracker = new AsyncExceptionLogger();
		// The same collector is registered for both the server and the client, so exceptions from
		// either side fail the test.
		CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).registerTemporalDelegate(exceptionTracker);
		CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).registerTemporalDelegate(exceptionTracker);
		executor.start();
	}

	@After
	public void tearDown() throws Throwable {
		// Messages are flushed before Swing events and both before the check, so exceptions raised
		// while handling the last messages get collected first.
		flushMessages();
		flushSwingEvents();
		checkForAsyncExceptions();
		CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).registerTemporalDelegate(exceptionTracker);
		CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).registerTemporalDelegate(exceptionTracker);
	}

	/**
	 * Throws the first collected exception, if there is one, and does nothing when the list is
	 * empty.
	 */
	private void checkForAsyncExceptions() throws Throwable {
		for (Throwable thr : exceptionTracker.exceptions) {
			throw thr;
		}
	}

	protected AuroraMessage message(String msgType, Object ... fields) {
		return new AuroraMessage(msgType, map(fields));
	}
	protected AuroraMessage sendMessage(AuroraMessage msg, String replyType) throws Throwable {
		// An exception left over from an earlier step is raised before a new message is sent, so
		// the failure points at the step that caused it.
		checkForAsyncExceptions();
		return executor.test(new MessageCommand(msg, replyType));
	}
	protected AuroraMessage sendMessage(AuroraMessage msg) throws Throwable {
		checkForAsyncExceptions();
		return executor.test(new MessageCommand(msg));
	}

	/**
	 * Reads the arguments as alternating key and value, e.g. map("a", 1, "b", 2) gives {a=1, b=2}.
	 * An odd count throws ArrayIndexOutOfBoundsException, a key that is not a String throws
	 * ClassCastException, and a repeated key keeps its last value.
	 */
	protected Map<String, Object> map(Object ... fields) {
		Map<String, Object> map = Maps.newHashMap();
		for (int i = 0; i < fields.length; i += 2) {
			map.put((String)fields[i], fields[i+1]);
		}
		return map;
	}

	/**
	 * The first attribute pair is required, and any extra arguments are read as name and value
	 * pairs just as in map.
	 */
	protected List<AttributeValue> atts(String property1, Object value1, Object...fields) {
		List<AttributeValue> atts = Lists.newArrayList();
		atts.add(new AttributeValue(property1, value1));
		for (int i = 0; i < fields.length; i += 2) {
			atts.add(new AttributeValue((String)fields[i], fields[i + 1]));
		}
		return atts;
	}

	protected Identifier createFlow(String flowName) throws Throwable {
		SchedulingGuiDataModel dataModel = core.getDataModel();
		GuiModelElementWrapper rootFlow = dataModel.getRootElement("flow");
		// The new flow is placed under the root flow element with its name in the changed slots,
		// and the call waits for DomainInsertFlow so the new uniqueName can be read from the
		// reply.
		AuroraMessage reply = sendMessage(message("GuiCreateFlow", "parent", rootFlow.getUniqueName(), "isInstance", Boolean.TRUE, "slotsChangedArray", atts("name", flowName)),
		                                  "DomainInsertFlow");
		return (Identifier) reply.getField("uniqueName");
	}
	protected Identifier createResource(String resourceName) throws Throwable {
		SchedulingGuiDataModel dataModel = core.getDataModel();
		GuiModelElementWrapper rootResource = dataModel.getRootElement("resource");
		AuroraMessage reply = sendMessage(message("GuiCreateResource", "parent", rootResource.getUniqueName(), "isInstance", Boolean.TRUE, "slotsChangedArray", atts("name", resourceName)),
		                                  "DomainInsertResource");
		return (Identifier) reply.getField("uniqueName");
	}
	protected Identifier createActivityInFlow(Identifier flowId, String name, Object...fields) throws Throwable {
		SchedulingGuiDataModel dataModel = core.getDataModel();
		GuiModelElementWrapper rootActivity = dataModel.getRootElement("activity");
		// Extra fields become more slot pairs after name, e.g. createActivityInFlow(f, "A",
		// "duration", 2.0) sets both name and duration.
		AuroraMessage reply = sendMessage(message("GuiAddActivityToFlow", "activity", rootActivity.getUniqueName(), "flow", flowId, "slotsChangedArray", atts("name", name, fields)),
		                                  "DomainInsertActivityInFlow");
		return (Identifier) reply.getField("uniqueName");
	}
	protected void createTemporalConstraint(Identifier first, Identifier second, String relation, String qualifier, Duration offset, Double importance) throws Throwable {
		// The offset is sent as a Double number of hours, and a null offset is sent as null. No
		// reply type is given, so any waiting depends on MessagingKnowledge.
		sendMessage(message("GuiCreateConstraint", "type", "temporalConstraintType", "first", first, "second", second, "relation", relation, "qualifier", qualifier, "note", "", "offset", offset == null? null : Double.valueOf(offset.toHours()), "importance", importance));
	}
	protected Identifier createCalendar(String name) throws Throwable {
		return (Identifier) sendMessage(message("GuiCreateCalendar", "name", name), "DomainInsertCalendar").getField("uniqueName");
	}
	protected Identifier createHolidaySet(String name) throws Throwable {
		return (Identifier) sendMessage(message("GuiCreateHolidaySet", "name", name), "DomainInsertHolidaySet").getField("uniqueName");
	}
	protected void editActivity(Identifier activityId, String property, Object value) throws Throwable {
		sendMessage(message("GuiEditActivity", "name", activityId, "slotsChangedArray", atts(property, value)));
	}
	protected void editFlow(Identifier activityId, String property, Object value) throws Throwable {
		sendMessage(message("GuiEditFlow", "name", activityId, "slotsChangedArray", atts(property, value)));
	}
	protected void editResource(Identifier resId, String property, Object value) throws Throwable {
		sendMessage(message("GuiEditResource", "name", resId, "slotsChangedArray", atts(property, value)));
	}
	protected void editCalendar(Identifier calId, String property, String action, Object value) throws Throwable {
		sendMessage(message("GuiEditCalendar", "name", calId, "property", property, "action", action, "value", value));
	}
	protected void editHolidaySet(Identifier hsId, String property, String action, Object value) throws Throwable {
		sendMessage(message("GuiEditHolidaySet", "name", hsId, "property", property, "action", action, "value", value));
	}
	protected void doSchedule() throws Throwable {
		// Pending messages are flushed first, and the instance is unscheduled before scheduling
		// starts, so each run begins from an unscheduled state.
		flushMessages();
		sendMessage(message("GuiUnscheduleInstance"));
		sendMessage(message("GuiStartScheduling"));
	}
	protected void destroyFlow(Identifier flow) throws Throwable {
		sendMessage(message("GuiDestroyFlow", "name", flow));
	}

	protected void destroyCalendar(Identifier cal) throws Throwable {
		sendMessage(message("GuiDestroyCalendar", "name", cal));
	}

	protected void loadFromResource(String fileId, URL url) throws Throwable {
		checkForAsyncExceptions();
		// Closer closes the resource stream once the copy is done, even if saving fails, and
		// before the file is loaded.
		final Closer closer = Closer.create();
		try {
			InputStream ins = closer.register(url.openStream());
			File tmpFile = CmpFileRegistry.saveToTemporaryFile(ins, fileId);
			// The temporary file is registered under fileId so that LoadFileCommand can resolve
			// the same id to this path.
			CmpFileRegistry.setFileLocation(fileId, tmpFile);
		} finally {
			closer.close();
		}

		//now load the test file provided as a resource
		executor.test(new LoadFileCommand(fileId));
	}

	/** Find an activity that has this name */
	protected ActivityWrapper activity(String name) {
		return (ActivityWrapper) element("activity", name);
	}

	protected ResourceWrapper resource(String name) {
		return (ResourceWrapper) element("resource", name);
	}

	protected SchedulingCalendarWrapper calendar(String name) {
		return (SchedulingCalendarWrapper) element("calendar", name);
	}

	protected HolidaySetWrapper holidayset(String name) {
		return (HolidaySetWrapper) element("holiday_set", name);
	}

	/**
	 * Scans every element of the type and checks each search key the terminology manager gives for
	 * that type, returning the first element with a matching value or null. Objects.equal treats
	 * two nulls as equal, so a null name matches the first element whose search-key value is null.
	 */
	protected GuiModelElementWrapper element(String elementType, String name) {
		for (GuiModelElementWrapper element : dataModel.getElementsOfType(elementType)) {
			List<String> keys = GuiFacade.getTerminologyManager().getSearchKeys(elementType);
			for (final String key : keys) {
				if (Objects.equal(name, element.getPropertyValue(key))) {
					return element;
				}
			}
		}
		return null;
	}

	protected <T extends GuiModelElementWrapper> T element(Identifier id) {
		// The cast is unchecked, so asking for the wrong wrapper type fails with
		// ClassCastException where the result is assigned.
		return (T) dataModel.getElement(id);
	}

	protected void flushMessages() {
		core.flushMessages();
	}

	protected void flushSwingEvents() throws InterruptedException, InvocationTargetException {
		// invokeAndWait with an empty task blocks until every Swing event queued before it has
		// run. It must not be called on the Swing event thread, where invokeAndWait throws an
		// Error.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
			}
		});
	}

	/**
	 * Delegate that only records each exception it is given, so the test thread can rethrow them
	 * later.
	 */
	private static class AsyncExceptionLogger implements CentralExceptionHandler.I_ExceptionHandlingDelegate {

		private final List<Throwable> exceptions = Lists.newArrayList();

		@Override
		public void handleException(Throwable thr, String optionalDesc) {
			exceptions.add(thr);
		}
	}
}

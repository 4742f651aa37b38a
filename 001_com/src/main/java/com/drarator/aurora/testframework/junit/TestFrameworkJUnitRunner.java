/*
 * Runs each file listed in the test class's @AuroraTests annotation as a separate JUnit test,
 * named after the file. For every file, runChild obtains the test API from the annotation's
 * config, then hands it the file URL. During both steps a temporary delegate is registered on the
 * SERVER and CLIENT CentralExceptionHandler instances. Any exception reported to those handlers,
 * even one that was caught and never thrown, becomes the test's failure. Each delegate is removed
 * in a finally block so it only collects reports for its own step.
 */
package com.drarator.aurora.testframework.junit;

import com.google.common.collect.Lists;
import com.drarator.aurora.exceptionhandling.CentralExceptionHandler;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.junit.internal.AssumptionViolatedException;
import org.junit.internal.runners.model.EachTestNotifier;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.ParentRunner;
import org.junit.runners.model.InitializationError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A JUnit runner that runs a list of test files.
 */
public class TestFrameworkJUnitRunner extends ParentRunner<URL> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TestFrameworkJUnitRunner.class);
    /**
     * The annotated test class; getChildren and initApi both read its AuroraTests annotation, so
     * the runner needs that annotation to be present.
     */
    private final Class<?> _testClass;

    public TestFrameworkJUnitRunner(Class<?> testClass) throws InitializationError {
        super(testClass);

        _testClass = testClass;
    }

    @Override
    protected List<URL> getChildren() {
        // Produces one URL per entry of files(), in annotation order. Class.getResource resolves a
        // path without a leading '/' relative to the test class's package.
        List<URL> children = new ArrayList<URL>();

        AuroraTests annotation = _testClass.getAnnotation(AuroraTests.class);
        for (String value : annotation.files()) {
            URL testUrl = _testClass.getResource(value);
            children.add(testUrl);
        }

        return children;
    }

    @Override
    protected Description describeChild(URL child) {
        // The test name is the last path segment, URL-decoded; for example
        // ".../cases/my%20test.xml" becomes "my test.xml". If there is no '/', the whole file part
        // is used.
        String filename = child.getFile();
        int lastInd = filename.lastIndexOf('/');
        if (lastInd != -1) {
            filename = filename.substring(lastInd + 1);
        }

        try {
            filename = URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, the still-encoded name is kept as the test name.
            LOGGER.warn("Could not decode url", e);
        }

        Description description = Description.createTestDescription(_testClass, filename);
        return description;
    }

    /**
     * Runs once per child, before every test. Exceptions reported to the central handlers while
     * getSingleton starts the framework are gathered here and the first one is rethrown, so a
     * startup problem fails the test instead of only being logged.
     */
    private TestFrameworkJUnitApi initApi() throws Throwable {
        LaunchExceptionTrackingDelegate launchExcTracker = new LaunchExceptionTrackingDelegate();
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).registerTemporalDelegate(launchExcTracker);
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).registerTemporalDelegate(launchExcTracker);

        try {
            AuroraTests annotation = _testClass.getAnnotation(AuroraTests.class);
            TestFrameworkJUnitApi api = TestFrameworkJUnitApi.getSingleton(annotation.config());
            // Rethrows the first collected exception; later ones are dropped.
            for (Throwable thr : launchExcTracker.getExceptions()) {
                throw thr;
            }
            return api;
        } finally {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).removeTemporalDelegate(launchExcTracker);
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).removeTemporalDelegate(launchExcTracker);
        }
    }
    
    private void runTest(TestFrameworkJUnitApi api, URL child) throws Throwable {
        // The tracker is bound to the thread running the test so that a reported exception can
        // interrupt it and stop api.runTest early.
        ExceptionTrackingDelegate exceptionTracker = new ExceptionTrackingDelegate(api, Thread.currentThread());
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).registerTemporalDelegate(exceptionTracker);
        CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).registerTemporalDelegate(exceptionTracker);
        
        try {
            api.runTest(child);

            // Exceptions reported during the run are rethrown after runTest returns. Only the
            // first becomes the test failure.
            for (Throwable thr : exceptionTracker.getExceptions()) {
                throw thr;
            }
        } finally {
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.SERVER).removeTemporalDelegate(exceptionTracker);
            CentralExceptionHandler.getInstance(CentralExceptionHandler.AppSystem.CLIENT).removeTemporalDelegate(exceptionTracker);
        }
    }

    @Override
    protected void runChild(URL child, RunNotifier notifier) {
        // The notifier uses describeChild, so the started and finished events carry the same name
        // that JUnit listed.
        EachTestNotifier eachNotifier = makeNotifier(child, notifier);
        eachNotifier.fireTestStarted();
        try {
            TestFrameworkJUnitApi api = initApi();
            runTest(api, child);
        } catch (AssumptionViolatedException e) {
            eachNotifier.addFailedAssumption(e);
        } catch (Throwable e) {
            eachNotifier.addFailure(e);
        }
        eachNotifier.fireTestFinished();
    }

    private EachTestNotifier makeNotifier(URL child, RunNotifier notifier) {
        Description description = describeChild(child);
        return new EachTestNotifier(notifier, description);
    }

    /**
     * Collects exceptions thrown while the framework is being initialized, before a test is run.
     */
    private static class LaunchExceptionTrackingDelegate implements CentralExceptionHandler.I_ExceptionHandlingDelegate {
        /**
         * The list is guarded by synchronized methods, so reports and reads do not interleave, and
         * getExceptions hands out a copy.
         */
        private final List<Throwable> exceptions;

        public LaunchExceptionTrackingDelegate() {
            exceptions = Lists.newArrayList();
        }

        @Override
        public synchronized void handleException(Throwable thr, String optionalDesc) {
            exceptions.add(thr);
        }

        public synchronized List<Throwable> getExceptions() {
            return Lists.newArrayList(exceptions);
        }
    }

    /**
     * Collects exceptions reported while a test runs. For each one it halts the API's current
     * execution and interrupts the test thread.
     */
    private static class ExceptionTrackingDelegate implements CentralExceptionHandler.I_ExceptionHandlingDelegate {
        private final List<Throwable> exceptions;
        /**
         * The thread that called runTest; it is interrupted on every report.
         */
        private final Thread thread;
        private final TestFrameworkJUnitApi api;

        public ExceptionTrackingDelegate(TestFrameworkJUnitApi api, Thread thread) {
            this.api = api;
            this.exceptions = Lists.newArrayList();
            this.thread = thread;
        }

        @Override
        public synchronized void handleException(Throwable thr, String optionalDesc) {
            // Execution is halted before the exception is recorded and the test thread
            // interrupted, so the thread wakes into an already-stopped run.
            this.api.haltCurrentExecution();
            exceptions.add(thr);
            thread.interrupt();
        }

        public synchronized List<Throwable> getExceptions() {
            return Lists.newArrayList(exceptions);
        }
    }
}

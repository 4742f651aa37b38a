package com.drarator.aurora.testframework;

import com.drarator.aurora.filing.filer.FileManager;
import com.drarator.aurora.messaging.AuroraMessage;
import com.drarator.aurora.testframework.commands.MessageCommand;
import com.drarator.aurora.testframework.commands.TestFrameworkCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class TestExecutor {

    private final TestFrameworkCore _core;
    protected final TestDefinition _test;

    private boolean _breakOnAssert;

    private int _programCounter = 0;

    /**
     * Breakpoints are keyed by program counter values; run pauses when the counter lands on one.
     */
    private final Set<Integer> _breakpoints = new HashSet<>();

    private final List<TestExecutionListener> _executionListeners = new ArrayList<>();

    /**
     * Volatile so a halt from another thread is seen by a loop running elsewhere.
     */
    private volatile boolean _halted;

    /**
     * Default constructor
     * 
     * @param core
     *            the enclosing logic
     * @param test
     *            the test definition to execute
     */
    public TestExecutor(final TestFrameworkCore core, final TestDefinition test) {
        _core = core;
        _test = test;

        // Nothing ever clears this flag, so once halted the executor stays complete and restart
        // cannot resume it.
        _halted = false;
    }

    /**
     * Clear a break point at a source command line indicate by line
     * 
     * @param line
     *            the line number of the breakpoint to be cleared in the source
     *            filed used to create the execute
     */
    public void clearBreakpoint(final int line) {
        _breakpoints.remove(line);
    }

    /**
     * Add a break point at a source command line indicate by line
     * 
     * @param line
     *            the line number of the breakpoint to be added in the source
     *            filed used to create the execute
     */
    public void addBreakpoint(final int line) {
        _breakpoints.add(line);
    }

    /**
     * Returns true when there is a breakpoint at the given source line
     * 
     * @param line
     *            the line number to check
     * @return true if there is a breakpoint there
     */
    public boolean isBreakpoint(final int line) {
        return _breakpoints.contains(line);
    }

    /**
     * When this is set to true, all {@link FrameworkAssertionFailedException}
     * thrown will immediately terminate the running execution.
     * 
     * @param breakOnAssert
     *            set <code>break on assert</code> status
     */
    public synchronized void setBreakOnAssert(final boolean breakOnAssert) {
        _breakOnAssert = breakOnAssert;
    }

    /**
     * Sets the value of the program counter. This is the central method for
     * program flow control as well as being used for stepping forward an
     * individual step. This method will update all listeners with the new
     * program counter value.
     * 
     * @param pc
     *            the new program counter value
     */
    public void setProgramCounter(final int pc) {
        _programCounter = pc;
        notifyProgramCounterUpdated(pc);
    }

    /**
     * Returns the current value of the program counter
     * 
     * @return the program counter
     */
    public int getProgramCounter() {
        return _programCounter;
    }

    /**
     * Start the execution of the test. Notifies the listeners and resets the
     * application with a new file. {@link #run()} and {@link #step()} call this
     * when the execution has not been started yet.
     */
    public void start() {
        notifyStarted();

        // do a new file
        final MessageCommand resetCommand = new MessageCommand(new AuroraMessage(FileManager.GUI_NEW_FILE));
        // The reset runs outside the program counter, so it is not reported as an executed
        // command.
        resetCommand.execute(_core, _test, this);
    }

    /**
     * This method is called to signal that all commands have been processed
     */
    private void complete() {
        notifyCompleted();
    }

    /**
     * Reset the program counter so the execution is "unstarted" again
     */
    public void restart() {
        setProgramCounter(0);
    }

    /**
     * @return true if execution has been started
     */
    public boolean isStarted() {
        // A counter of 0 means not started, so restart and start rely on position 0 doubling as
        // the unstarted state.
        return getProgramCounter() > 0;
    }

    /**
     * @return true when execution has finished or the execution object has been
     *         halted.
     */
    public boolean isComplete() {
        // if we are manually halted or if the program counter has exhausted the
        // commands
        return _halted || getProgramCounter() >= _test.getCommandCount();
    }

    /**
     * Stops the execution. From then on the execution is reported as complete.
     */
    public void halt() {
        _halted = true;
    }

    /**
     * Runs the test to completion. If a {@link FrameworkAssertionFailedException} is
     * thrown and the {@link #_breakOnAssert} flag has been set, this method
     * will re-throw the {@link FrameworkAssertionFailedException} for the
     * client to catch and handle. The method returns early when a breakpoint
     * is reached.
     * 
     * @throws FrameworkAssertionFailedException
     *             if {@link #_breakOnAssert} is set to true and a
     *             {@link FrameworkAssertionFailedException} is thrown
     */
    public void run() throws FrameworkAssertionFailedException {
        // A finished run starts over from the first command rather than doing nothing.
        if (isComplete()) {
            restart();
        }

        if (!isStarted()) {
            start();
        }

        boolean paused = false;

        // A breakpoint on the current counter is not checked before the first command, so resuming
        // from a pause runs past it.
        while (!isComplete() && !paused) {
            final TestFrameworkCommand<?> command = _test.getCommand(getProgramCounter());
            try {
                // Commands may move the counter themselves, e.g. for jumps; the increment below
                // follows whatever value they left.
                command.execute(_core, _test, this);
            }
            catch (final FrameworkAssertionFailedException e) {
                // we will still increment the pc to skip the current failed
                // frameworkTest
                synchronized (this) {
                    // Synchronized to read the flag set by setBreakOnAssert from another thread;
                    // when it throws, the counter is not advanced and no completion is sent.
                    if (_breakOnAssert) {
                        throw e;
                    }
                }
            }

            notifyCommandExecuted(command, getProgramCounter());

            // increment the PC to move to the next instruction
            setProgramCounter(getProgramCounter() + 1);

            // if the PC has stepped onto a breakpoint, set the paused flag
            if (isBreakpoint(getProgramCounter())) {
                paused = true;
            }
        }

        // if we are not paused at this very moment, then the test must have
        // completed
        if (isComplete()) {
            complete();
        }
    }

    // TODO Much duplicated code between this and the run method. Proabably a
    // good idea to collapse into one method

    /**
     * Step once through the test execution. This will update the pc and perform
     * the next single command. This method is most commonly used by debuggers.
     * <p>
     * This style of stepping will ignore any breakpoints but will still count
     * towards the program counter.
     * <p>
     * If the step results in a {@link FrameworkAssertionFailedException}, no exception is
     * thrown and the execution moves on to the next command.
     */
    public void step() {
        if (isComplete()) {
            restart();
        }

        if (!isStarted()) {
            start();
        }

        // If called on an empty test, restart leaves the counter at 0 and there is no command to
        // execute, so the execution completes straight away.
        if (isComplete()) {
            complete();
            return;
        }

        final TestFrameworkCommand<?> command = _test.getCommand(getProgramCounter());
        try {
            command.execute(_core, _test, this);
        }
        catch (final FrameworkAssertionFailedException e) {
            // the assertion failure is ignored when stepping
        }

        // we still notify the command that we executed (even if it failed an
        // assertion)
        notifyCommandExecuted(command, getProgramCounter());

        // increment the pc to move on to the next command
        setProgramCounter(getProgramCounter() + 1);

        // if we are finished, let the listeners know
        if (isComplete()) {
            complete();
        }
    }

    /**
     * Executes a single command directly and returns its result.
     * 
     * For example, this would be used by a frameworkTest listener to send a single
     * command request such as a <code>get</code> or <code>set</code>. This
     * method would not causes a "notifyStarted" like the {@link #step()} method
     * will, nor does it touch the program counter or breakpoints.
     * 
     * @param command
     *            the command to execute
     * @return the command's result, or <code>null</code> if an assertion failed
     */
    public <R> R test(final TestFrameworkCommand<R> command) {
        try {
            // Runs against the same definition and core but leaves the counter, breakpoints and
            // start events untouched.
            return command.execute(_core, _test, this);
        }
        catch (final FrameworkAssertionFailedException e) {
            // A null result is ambiguous: it may also be a command's legitimate return value.
            return null;
        }
    }

    /**
     * Adds a new listener to the list. When an action on the controller
     * completes, the listeners are invoked in the order they were added.
     * 
     * @param listener
     *            the action listener code
     */
    public void addExecutionListener(final TestExecutionListener listener) {
        _executionListeners.add(listener);
    }

    /**
     * Removes a listener from the list. If the listener was never registered or
     * it was already removed, nothing is done.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeExecutionListener(final TestExecutionListener listener) {
        _executionListeners.remove(listener);
    }

    /**
     * Notify the listeners that the {@link TestFrameworkCommand} at the indicate
     * program counter has been executed
     * 
     * @param command
     *            the command have been executed
     * @param pc
     *            the program counter signal the execution position of the
     *            <code>command</code>
     */
    private void notifyCommandExecuted(final TestFrameworkCommand<?> command, final int pc) {
        for (final TestExecutionListener listener : _executionListeners.toArray(new TestExecutionListener[0])) {
            listener.commandExecuted(_test, command, pc);
        }
    }

    private void notifyProgramCounterUpdated(final int pc) {
        for (final TestExecutionListener listener : _executionListeners.toArray(new TestExecutionListener[0])) {
            listener.programCounterUpdated(_test, pc);
        }
    }

    private void notifyStarted() {
        for (final TestExecutionListener listener : _executionListeners.toArray(new TestExecutionListener[0])) {
            listener.executionStarted(_test);
        }
    }

    private void notifyCompleted() {
        for (final TestExecutionListener listener : _executionListeners.toArray(new TestExecutionListener[0])) {
            listener.executionCompleted(_test);
        }
    }

    /**
     * Only reports the result to listeners; nothing here throws despite the declared exception.
     */
    public void testAssertion(final AssertionResult assertionResult) throws FrameworkAssertionFailedException {

        for (final TestExecutionListener listener : _executionListeners.toArray(new TestExecutionListener[0])) {
            listener.assertionTested(_test, assertionResult);
        }
    }

    public abstract void handleRubyOutput(final String string, final String line);
}

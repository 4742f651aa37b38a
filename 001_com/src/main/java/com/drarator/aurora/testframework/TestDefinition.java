package com.drarator.aurora.testframework;

import com.drarator.aurora.testframework.commands.TestFrameworkCommand;
import com.drarator.aurora.testframework.translators.DomTranslator;
import com.drarator.aurora.testframework.translators.XmlUtility;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents a test definition. A given test is represented by its
 * name and a list of {@link TestFrameworkCommand} objects. Listeners are
 * notified when the name or the command list changes.
 */
public class TestDefinition {

    /**
     * Prefix for generated names; the counter is appended, e.g. "untitled-1", "untitled-2".
     */
    private static final String DEFAULT_NAME = "untitled";

    public enum Severity {
        WARNING, ERROR
    }

    /**
     * Shared by all instances and never reset, so generated names stay distinct within one run;
     * increments are unsynchronized.
     */
    private static int untitledCounter = 0;

    private final TestFrameworkCore _core;

    private String _name;
    private int _version;
    private String _description;
    /**
     * Command order is the execution order; TestExecutor indexes this list by its program counter.
     */
    private final List<TestFrameworkCommand<?>> _commands = new ArrayList<>();
    private final List<TestDefinitionListener> _definitionListeners = new ArrayList<>();

    /**
     * Default constructor
     * 
     * @param core
     *            the enclosing framework core
     */
    public TestDefinition(final TestFrameworkCore core) {
        _core = core;
        // Pre-increment means the first generated name is "untitled-1", not "untitled-0".
        _name = String.format("%s-%d", DEFAULT_NAME, Integer.valueOf(++untitledCounter));
    }

    /**
     * Constructor with name
     * 
     * @param core
     *            the enclosing framework core
     * @param name
     *            the name of the test
     */
    public TestDefinition(final TestFrameworkCore core, final String name) {
        _core = core;
        _name = name;
    }

    /**
     * Constructor which builds the test commands from a DOM Document.
     * 
     * @param core
     *            the enclosing framework core
     * @param name
     *            the name of the test
     * @param document
     *            the document holding the commands
     * @throws ParseException
     *             if a command element cannot be translated
     */
    @Deprecated
    public TestDefinition(final TestFrameworkCore core, final String name, final Document document)
            throws ParseException {
        _core = core;
        _name = name;
        buildCommandList(document);
    }

    public void setDescription(final String description) {
        _description = description;
    }

    public String getDescription() {
        return _description;
    }

    /**
     * Sets the version of the test that was read in from file
     * 
     * @param version
     *            the version read
     */
    public void setFileVersion(final int version) {
        _version = version;
    }

    public int getFileVersion() {
        return _version;
    }

    public void addDefinitionListener(final TestDefinitionListener listener) {
        _definitionListeners.add(listener);
    }

    public void removeDefinitionTestListener(final TestDefinitionListener listener) {
        _definitionListeners.remove(listener);
    }

    @Deprecated
    private void buildCommandList(final Document document) throws ParseException {
        // Only the document's first child is read as the root; a document with no children yields
        // an empty command list.
        final Element root = (Element) document.getFirstChild();
        if (root == null) {
            return;
        }

        // Loop though the children and add the commands
        for (final Element commandElement : XmlUtility.getChildren(root)) {
            // The raw type is needed to satisfy the generic method; each element is assumed to
            // translate to a command.
            @SuppressWarnings({ "rawtypes", "unchecked" })
            final TestFrameworkCommand<?> command = DomTranslator.<TestFrameworkCommand> translateElement(commandElement);
            _commands.add(command);
        }

    }

    /**
     * Creates a new {@link Document} with a test element holding one command
     * element per command.
     * 
     * @return the built document
     */
    @Deprecated
    public Document buildDocument() {
        final Document document = _core.getDocumentBuilder().newDocument();

        for (final TestFrameworkCommand<?> command : _commands) {
            final Element commandElement = document.createElement("command");
            DomTranslator.translateObject(command, commandElement, document);
            // The root "test" element is created lazily, so a definition with no commands yields a
            // document with no root at all.
            Element root = (Element) document.getFirstChild();
            if (root == null) {
                root = document.createElement("test");
                document.appendChild(root);
            }
            root.appendChild(commandElement);
        }

        return document;
    }

    /**
     * Add a {@link TestFrameworkCommand} to the internal list. No copy is made
     */
    public void addCommand(final TestFrameworkCommand<?> command) {
        _commands.add(command);
        // The index reported is the position the command was appended at, i.e. the last one.
        notifyCommandAdded(command, _commands.size() - 1);
    }

    /**
     * Delete a {@link TestFrameworkCommand} from the internal list
     */
    public void removeCommand(final TestFrameworkCommand<?> command) {
        // Only the first equal occurrence is removed; a command not in the list is ignored without
        // notification.
        final int index = _commands.indexOf(command);
        if (index != -1) {
            _commands.remove(index);
            // The index is captured before removal so listeners learn where the command used to
            // be.
            notifyCommandRemoved(command, index);
        }
    }

    /**
     * Remove a list of commands from the command list
     * 
     * @param commands
     *            the commands to remove
     */
    public void removeCommands(final List<TestFrameworkCommand<?>> commands) {
        // Up to nine commands are removed one by one with a per-command event; ten or more use a
        // bulk removal and a single structure-changed event, so listeners must handle both.
        if (commands.size() < 10) {
            for (final TestFrameworkCommand<?> command : commands) {
                removeCommand(command);
            }
        }
        else {
            // removeAll drops every occurrence of each command, unlike removeCommand, which drops
            // only the first.
            _commands.removeAll(commands);
            notifyStructureChanged();
        }
    }

    /**
     * Replace a {@link TestFrameworkCommand} with another, preserving spacial
     * order.
     * 
     * @param source
     *            the source command in the list that will be replaced
     * @param target
     *            the new command that will be place in the old command
     *            location
     */
    public void replaceCommand(final TestFrameworkCommand<?> source, final TestFrameworkCommand<?> target) {
        final int index = _commands.indexOf(source);
        if (index != -1) {
            // Remove then insert at the same index keeps the neighbours in place; listeners get
            // one replace event, not remove plus add.
            _commands.remove(index);
            _commands.add(index, target);
            notifyCommandReplaced(target, index);
        }
        else {
            // Unlike removeCommand, a missing source is an error here.
            throw new TestFrameworkException("Tried to replace non-exist command");
        }
    }

    private void notifyCommandAdded(final TestFrameworkCommand<?> command, final int index) {
        // Iterating over an array copy lets a listener add or remove listeners during the callback
        // without a ConcurrentModificationException.
        for (final TestDefinitionListener listener : _definitionListeners.toArray(new TestDefinitionListener[0])) {
            listener.commandAdded(this, command, index);
        }
    }

    private void notifyCommandReplaced(final TestFrameworkCommand<?> command, final int index) {
        for (final TestDefinitionListener listener : _definitionListeners.toArray(new TestDefinitionListener[0])) {
            listener.commandReplaced(this, command, index);
        }
    }

    private void notifyCommandRemoved(final TestFrameworkCommand<?> command, final int index) {
        for (final TestDefinitionListener listener : _definitionListeners.toArray(new TestDefinitionListener[0])) {
            listener.commandRemoved(this, command, index);
        }
    }

    private void notifyStructureChanged() {
        for (final TestDefinitionListener listener : _definitionListeners.toArray(new TestDefinitionListener[0])) {
            listener.structureChanged(this);
        }
    }

    /**
     * Return the number of commands within the current test definition
     * 
     * @return number of commands
     */
    public int getCommandCount() {
        return _commands.size();
    }

    /**
     * Callers get a copy, so changing it does not alter the definition or fire events.
     */
    public List<TestFrameworkCommand<?>> getCommandList() {
        // consturct and return a fresh list populated with the commands
        return new ArrayList<>(_commands);
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to count minus one.
     */
    public TestFrameworkCommand<?> getCommand(final int i) {
        return _commands.get(i);
    }

    public String getName() {
        return _name;
    }

    public void setName(final String name) {
        _name = name;

        // Listeners are told even if the new name equals the old one.
        for (final TestDefinitionListener listener : _definitionListeners.toArray(new TestDefinitionListener[0])) {
            listener.nameChanged(this, name);
        }
    }
}

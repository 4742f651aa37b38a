/*
 * Builds a read-only table column whose value is found by following a chain of column definitions,
 * held as a linked list of `_wrapped` definitions joined through `_nested`. Each non-final column
 * becomes a NestingLink whose property handler maps the elements reached so far to related
 * elements, growing a DefaultMutableTreeNode tree level by level. The final column's handler then
 * reads the values, which are added as one more level of leaves. ChainingParser formats those
 * leaves, and after deserialization reconstitute must run before init can rebuild the parser,
 * property handler and visible name from the chain.
 */
package com.drarator.aurora.ui.plugins.tabulareditor;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.ConstraintWrapper;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.logic.element.ResourceOptionElementWrapper;
import com.drarator.aurora.ui.logic.stringparser.ConstraintIdentifierHolder;
import com.drarator.aurora.ui.logic.stringparser.ObjectParser;
import com.drarator.aurora.ui.logic.stringparser.StringParser;
import com.drarator.aurora.ui.logic.stringparser.StringParserContext;
import com.drarator.aurora.ui.plugins.tabulareditor.propertyhandlers.TabularPropertyHandler;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * <p>Column definition created by chaining other column definitions together.
 * </p>
 * <p>The column chaining is represented as a linked-list of 
 * ChainingCustomColumnDefinitions.
 * </p>
 */
public class ChainingCustomColumnDefinition extends ColumnDefinition {

    private static final long serialVersionUID = -1551569387840173895L;
    /**
     * Category passed to the superclass for every chained column.
     */
    private static final String CUSTOM_CATEGORY = "Custom";

    /**
     * Definition this link contributes; it is the first entry of getColumnDefinitionChain.
     */
    private ColumnDefinition _wrapped;
    /**
     * Next link of the chain; null marks the end of the walk in getColumnDefinitionChain and
     * getColumnIdentifier.
     */
    private ChainingCustomColumnDefinition _nested;

    /**
     * Adapts the final column's parser to the tree values built by
     * ChainingPropertyHandler.getValue.
     */
    static class ChainingParser extends StringParser<DefaultMutableTreeNode> {
        private StringParser<Object> _wrapped;

        private ChainingParser(StringParser<Object> wrapped) {
            // A null parser is replaced by ObjectParser so that getExpectation and getText always
            // have a parser to call.
            if (wrapped == null) {
                System.out.println("WARNING: null parser passed into ChainingParser");
                wrapped = new ObjectParser();
            }
            _wrapped = wrapped;
            // The type is copied only when the wrapped parser reports one; otherwise StringParser
            // keeps its own.
            TypeMultiplicity type = wrapped.getType();
            if (type != null) {
                setType(type);
            }
        }

        public DefaultMutableTreeNode parse(String str, StringParserContext context) throws java.text.ParseException {
            // The parsed value is wrapped in a single root node, which
            // ChainingPropertyHandler.setValue unwraps again with getUserObject.
            return new DefaultMutableTreeNode(_wrapped.parse(str, context));
        }

        /**
         * Each leaf's user object is a list: its items go through getText, nulls are skipped, and
         * the rest are joined with ",", then the leaves are joined with ";". For example, leaves
         * [a, b] and [c] give "a,b;c", and a null root gives no leaves and so "".
         */
        public String format(DefaultMutableTreeNode root, final StringParserContext context) {
            List<String> textList =
                    com.google.common.collect.Lists.transform(ChainingCustomColumnDefinition.getLeaves(root),
                            new Function<DefaultMutableTreeNode, String>() {
                                public String apply(DefaultMutableTreeNode leaf) {
                                    List<?> list = (List<?>) leaf.getUserObject();
                                    List<String> strList =
                                            Lists.transform(list, new Function<Object, String>() {
                                        public String apply(Object obj) {
                                            return getText(obj, context);
                                        }
                                    });
                                    return Joiner.on(",").skipNulls().join(strList);
                                }
                            });
            return Joiner.on(";").join(textList);
        }


        public String getExpectation(StringParserContext context) {
            return _wrapped.getExpectation(context);
        }

        /**
         * A null result is dropped by the "," joiner in format, and an UnknownElement shows its
         * placeholder label instead of being passed to the parser.
         */
        final String getText(Object value, StringParserContext context) {
            if (value == null) {
                return null;
            }
            if (value instanceof UnknownElement) {
                return ((UnknownElement) value)._label;
            }
            try {
                if (_wrapped == null) {
                    return "?";
                }
                String formatted = _wrapped.format(value, context);
                return formatted;
            } catch (java.lang.ClassCastException cse) {
                System.out.println(value + " is not the type expected by " + _wrapped);
                return value.toString();
            }
        }
    }

    /** 
     * Default constructor for use when de-serializing the column definition. 
     */
    public ChainingCustomColumnDefinition() {
        // Fields stay null until readExternal fills them.
        super();
    }

    public ChainingCustomColumnDefinition(ColumnDefinition wrapped, ChainingCustomColumnDefinition nested) {
        // Column and property names come from the first definition; the parser and property
        // handler are left null here and are only set by init.
        super(wrapped.getColumnName(), wrapped.getPropertyName(), null, null, CUSTOM_CATEGORY, true);
        _wrapped = wrapped;
        _nested = nested;
    }

    /**
     * Always read-only, whatever the wrapped columns allow.
     */
    public boolean isEditable() {
        return false;
    }

    /**
     * Walks leaves left to right with getFirstLeaf/getNextLeaf; a root without children counts as
     * its own single leaf.
     */
    private static List<DefaultMutableTreeNode> getLeaves(DefaultMutableTreeNode root) {
        List<DefaultMutableTreeNode> leaves = Lists.newArrayList();
        if (root == null) {
            return leaves;
        }
        for (DefaultMutableTreeNode leaf = root.getFirstLeaf(); leaf != null; leaf = leaf.getNextLeaf()) {
            leaves.add(leaf);
        }
        return leaves;
    }

    @Override
    protected void reconstitute(Map<String, ColumnDefinition> identifierToColumnMap) {
        // The final definition is reconstituted first, then every layer from last to first, so
        // inner columns are ready before outer ones.
        List<ColumnDefinition> columnDefinitionChain = getColumnDefinitionChain();
        ColumnDefinition finDef = getFinalDefinition();
        finDef.reconstitute(identifierToColumnMap);
        // Reconstitute the layers in reverse order, innermost first
        for (int ii = columnDefinitionChain.size() - 1; ii >= 0; ii--) {
            boolean isLastLayer = ii == columnDefinitionChain.size() - 1;
            ColumnDefinition layer = columnDefinitionChain.get(ii);
            layer.reconstitute(identifierToColumnMap);
        }

        // init comes last because the parser and handler it builds read the reconstituted layers'
        // parsers and handlers.
        init();
    }

    /**
     * The parser comes from the last definition, the handler from the whole chain, and the visible
     * name joins the column names with ".", e.g. "Resource" then "Name" gives "Resource.Name". The
     * chain always holds at least `_wrapped`, so get(size - 1) has an entry.
     */
    public void init() {
        List<ColumnDefinition> columnDefinitionChain = getColumnDefinitionChain();
        setParser(new ChainingParser(columnDefinitionChain.get(columnDefinitionChain.size() - 1).getParser()));
        setPropertyHandler(new ChainingPropertyHandler(columnDefinitionChain));
        List<String> columnDefinitionChain_names =
                com.google.common.collect.Lists.transform(columnDefinitionChain,
                        new Function<ColumnDefinition, String>() {
                            public String apply(ColumnDefinition columnDefinition) {
                                return columnDefinition.getColumnName();
                            }
                        });
        setVisiblePropertyName(Joiner.on(".").join(columnDefinitionChain_names));
    }

    public ColumnDefinition getFinalDefinition() {
        List<ColumnDefinition> definitionChain = getColumnDefinitionChain();
        if (definitionChain.size() > 0) {
            return definitionChain.get(definitionChain.size() - 1);
        }
        return null;
    }

    /**
     * Builds a new list on each call, starting with this link's `_wrapped` and then each nested
     * link's `_wrapped` in order.
     */
    public List<ColumnDefinition> getColumnDefinitionChain() {
        List<ColumnDefinition> columnDefinitionChain = Lists.newArrayList();
        columnDefinitionChain.add(_wrapped);
        for (ChainingCustomColumnDefinition nested = _nested; nested != null; nested = nested._nested) {
            columnDefinitionChain.add(nested._wrapped);
        }
        return columnDefinitionChain;
    }

    @Override
    public String getColumnIdentifier() {
        // Uses the same walk as getColumnDefinitionChain and joins the identifiers with ".", so
        // two links with identifiers "a" and "b" give "a.b".
        List<String> columnIdChain = Lists.newArrayList(_wrapped.getColumnIdentifier());
        for (ChainingCustomColumnDefinition nested = _nested; nested != null; nested = nested._nested) {
            columnIdChain.add(nested._wrapped.getColumnIdentifier());
        }
        return Joiner.on(".").join(columnIdChain);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // The read order must match writeExternal: wrapped, nested, then the superclass state; the
        // nested link brings its whole remaining chain with it.
        _wrapped = (ColumnDefinition) in.readObject();
        _nested = (ChainingCustomColumnDefinition) in.readObject();
        super.readExternal(in);
    }


    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeObject(_wrapped);
        out.writeObject(_nested);
        super.writeExternal(out);
    }

    /**
     * Reads values along the chain: one NestingLink for each column except the last, whose own
     * handler supplies the values.
     */
    static class ChainingPropertyHandler implements TabularPropertyHandler<Object> {

        /**
         * Links in chain order, one for each non-final column.
         */
        private List<NestingLink> _nestingLinks = Lists.newArrayList();
        TabularPropertyHandler<Object> _leafPropertyHandler;

        /**
         * True while no non-leaf column in the chain has a multiple-valued type.
         */
        private boolean _allNonLeafColumnsAreSingleValued = true;

        /**
         * Starting at index 0 makes a link for every column but the last.
         */
        private ChainingPropertyHandler(List<ColumnDefinition> columnDefinitionChain) {
            this(columnDefinitionChain, 0);
        }

        /**
         * @param columnDefinitionChain     The list of columns that comprise the custom column.
         * @param columnChainStartIndex     The index at which to start building the nesting links
         */
        private ChainingPropertyHandler(List<ColumnDefinition> columnDefinitionChain, int columnChainStartIndex) {
            // With a single-column chain the loop does not run, so the row element goes straight
            // to the leaf handler.
            final int lastIndex = columnDefinitionChain.size() - 1;
            for (int i = columnChainStartIndex; i < lastIndex; i++) {
                ColumnDefinition columnDefinition = columnDefinitionChain.get(i);
                _nestingLinks.add(new NestingLink(columnDefinition));
                // Columns without a parser or parser type leave the flag unchanged.
                if (columnDefinition != null && columnDefinition.getParser() != null &&
                    columnDefinition.getParser().getType() != null) {
                    _allNonLeafColumnsAreSingleValued = _allNonLeafColumnsAreSingleValued
                        && !columnDefinition.getParser().getType().isMultiple();
                }
            }
            // Values are read through the property handler of the final column
            _leafPropertyHandler = columnDefinitionChain.get(lastIndex).getPropertyHandler();
        }

        public String getHandledProperty() {
            if (_leafPropertyHandler == null) {
                return null;
            }
            return _leafPropertyHandler.getHandledProperty();
        }


        /**
         * Unlike getHandledProperty, this assumes a leaf handler is present.
         */
        public TypeMultiplicity getValueType() {
            return _leafPropertyHandler.getValueType();
        }

        /**
         * Example: with the chain Resource, Name, the root holds [task]; the Resource link adds a
         * child [resource]; the leaf step then adds a child holding that resource's name, which
         * ChainingParser.format prints.
         */
        public Object getValue(GuiModelElementWrapper element) {
            // each node's user object is a list of the elements reached
            // through the preceding links
            DefaultMutableTreeNode root =
                    new DefaultMutableTreeNode(Lists.newArrayList(element));
            // Each nest call adds one level below every current leaf, so the tree gets one level
            // deeper per link.
            for (NestingLink nestingLink : _nestingLinks) {
                nestingLink.nest(root);
            }
            // The leaves are collected before any value node is added, so the new nodes are not
            // revisited in this loop.
            for (DefaultMutableTreeNode leaf : ChainingCustomColumnDefinition.getLeaves(root)) {
                List<?> list = (List<?>) leaf.getUserObject();
                List<Object> leafPropertyValues =
                        Lists.transform(list, new Function<Object, Object>() {
                            public Object apply(Object el) {
                                // Placeholders pass through unchanged so that getText can show
                                // their label.
                                if (el instanceof UnknownElement) {
                                    return el;
                                }
                                if (_leafPropertyHandler == null) {
                                    return "?";
                                }
                                return _leafPropertyHandler.getValue((GuiModelElementWrapper) el);
                            }
                        });
                leaf.add(new DefaultMutableTreeNode(leafPropertyValues));
            }
            return root;
        }

        /**
         * Rebuilds the same tree as getValue and writes only to the first element of the first
         * leaf. The value must be the node made by ChainingParser.parse, and that leaf must hold a
         * GuiModelElementWrapper.
         */
        public void setValue(GuiModelElementWrapper element, Object value) {
            // each node's user object is a list of the elements reached
            // through the preceding links
            DefaultMutableTreeNode root =
                    new DefaultMutableTreeNode(Lists.newArrayList(element));
            for (NestingLink nestingLink : _nestingLinks) {
                nestingLink.nest(root);
            }
            DefaultMutableTreeNode leaf = ChainingCustomColumnDefinition.getLeaves(root).get(0);
            List<?> list = (List<?>) leaf.getUserObject();
            GuiModelElementWrapper leafElement = (GuiModelElementWrapper) list.get(0);
            // todo: only the first leaf element is set; multiple-valued
            //       non-leaf nodes are not handled.
            value = ((DefaultMutableTreeNode) value).getUserObject();
            _leafPropertyHandler.setValue(leafElement, value);
        }


        /**
         * Cells are never editable through this handler.
         */
        public boolean isEditable(GuiModelElementWrapper element) {
            return false;
        }

        /**
         * Nothing is batched, so both batch hooks are empty.
         */
        public void beginBatchElementChange() {
            // do nothing
        }

        public void completeBatchElementChange() {
            // do nothing
        }
    }

    /**
     * One step of the chain: it turns the elements in each current leaf into the elements that
     * this column's property points to.
     */
    private static class NestingLink {

        private String _columnName;
        private TabularPropertyHandler<?> _propertyHandler;

        /**
         * The handler is captured here, so the column must already have its property handler when
         * the link is built.
         */
        private NestingLink(ColumnDefinition columnDefinition) {
            _columnName = columnDefinition.getColumnName();
            _propertyHandler = columnDefinition.getPropertyHandler();
        }

        /**
         * Each element gets its own child node; e.g. a leaf [t1, t2] gains children [r1] and [r2,
         * r3]. An empty list still gets an empty child so that every branch reaches the same
         * depth, and placeholders are carried down unchanged.
         */
        void nest(DefaultMutableTreeNode root) {
            for (DefaultMutableTreeNode leaf : ChainingCustomColumnDefinition.getLeaves(root)) {
                List<?> list = (List<?>) leaf.getUserObject();
                if (list.isEmpty()) {
                    leaf.add(new DefaultMutableTreeNode(Lists.newArrayList()));
                    continue;
                }
                for (Object element : list) {
                    if (element instanceof UnknownElement) {
                        leaf.add(new DefaultMutableTreeNode(Lists.newArrayList(element)));
                        continue;
                    }
                    // Anything that is not a placeholder is cast to GuiModelElementWrapper, so
                    // leaf lists may hold only these two kinds.
                    Object propValue =
                            _propertyHandler.getValue((GuiModelElementWrapper) element);
                    leaf.add(new DefaultMutableTreeNode(getNestedElements(propValue)));
                }
            }
        }

        /**
         * Element wrappers are kept, identifiers are resolved through the data model, a constraint
         * holder becomes the constraint's other element, and collections are flattened. Any other
         * value, null included, gives an empty list.
         */
        private List<Object> getNestedElements(Object propValue) {
            List<Object> nestedElements = Lists.newArrayList();
            if (propValue instanceof GuiModelElementWrapper) {
                nestedElements.add(propValue);
            } else if (propValue instanceof Identifier) {
                nestedElements.add(getNestedElementForIdentifier((Identifier) propValue));
            } else if (propValue instanceof ConstraintIdentifierHolder) {
                ConstraintIdentifierHolder constraintIdHolder = (ConstraintIdentifierHolder) propValue;
                ConstraintWrapper constraint =
                        GuiFacade.getGuiDataModel().getConstraint(constraintIdHolder.getConstraintId());
                Identifier ownerId = constraintIdHolder.getOwnerId();
                // The other end of the constraint, seen from the owner, is the element that is
                // followed.
                Identifier otherId = constraint.getOtherElement(ownerId);
                nestedElements.add(getNestedElementForIdentifier(otherId));
            } else if (propValue instanceof Collection<?>) {
                nestedElements.addAll(getNestedElementsForCollection((Collection<?>) propValue));
            }
            return nestedElements;
        }

        /**
         * An identifier missing from the data model gives a placeholder named after this link's
         * column; a resource option is replaced by the element held in its "resource" property,
         * checked in the same way.
         */
        private Object getNestedElementForIdentifier(Identifier id) {
            SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
            if (!dataModel.hasElement(id)) {
                return new UnknownElement(_columnName);
            }
            GuiModelElementWrapper element = dataModel.getElement(id);
            // a resource option resolves to its resource
            if (element instanceof ResourceOptionElementWrapper) {
                id = (Identifier)
                        element.getPropertyValue("resource");
                if (!dataModel.hasElement(id)) {
                    return new UnknownElement(_columnName);
                }
                element = dataModel.getElement(id);
            }
            return element;
        }

        /**
         * Each entry is expanded through getNestedElements, so nested collections are flattened
         * too; a null entry becomes a placeholder so that it still shows in the cell.
         */
        private List<Object> getNestedElementsForCollection(Collection<?> list) {
            List<Object> nestedElements = Lists.newArrayList();
            Iterator<?> i = list.iterator();
            while (i.hasNext()) {
                Object listValue = i.next();
                if (listValue != null) {
                    nestedElements.addAll(getNestedElements(listValue));
                } else {
                    nestedElements.add(new UnknownElement(_columnName));
                }
            }
            return nestedElements;
        }
    }

    /**
     * Stands in for a target that could not be resolved; format shows its label instead of a
     * value.
     */
    static class UnknownElement {
        private String _label;

        private UnknownElement(String columnName) {
            // For column "Resource" the label is "**unknown (Resource)**".
            _label = String.format("**unknown (%s)**", columnName);
        }
    }
}

package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IFoldingView;
import com.syvoto.yfiles.graph.INode;

/**
 * Handler for writing the extension attribute {@code Expanded}.
 */
class ExpandedOutputHandler extends AbstractOutputHandler<INode, Boolean> {

  /**
   * Initializes a new instance of the {@link ExpandedOutputHandler} class.
   */
  public ExpandedOutputHandler() {
    super(INode.class, KeyScope.NODE, "Expanded", KeyType.BOOLEAN);
    // An expanded node is the default, so only collapsed nodes need an explicit value.
    setDefaultValue(true);
    setKeyDefaultWritingEnabled(true);
    setPrecedence(WritePrecedence.BEFORE_CHILDREN);
    setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/folding/Expanded");
  }

  /**
   * Determines whether the node's expanded value is set to the default value.
   *
   * @param context The context.
   * @return <c>true</c>, if the node's expanded value is set to the default
   *     value; otherwise, <c>false</c>.
   */
  @Override
  public boolean isDefaultValue(IWriteContext context) {
    // Without a current node or a folding view, a node counts as expanded, which matches the
    // default value.
    INode current = context.getCurrent(INode.class);
    if (current != null) {
      IFoldingView foldingView = context.getSerializationProperty(FoldingSerializationKeys.FOLDING_VIEW);
      if (foldingView != null) {
        return foldingView.isExpanded(current);
      }
    }
    return true;
  }

  /**
   * Writes the given attribute value to the XML attribute.
   *
   * @param context The context.
   * @param value   The expanded value to write.
   */
  @Override
  protected void writeValueCore(IWriteContext context, Boolean value) {
    context.getWriter().writeString(XmlConvert.toString(value.booleanValue()));
  }

  @Override
  protected Boolean getValue(IWriteContext context, INode node) {
    // Reads the context's current node, not the node argument, so the two must agree for correct
    // output.
    INode current = context.getCurrent(INode.class);
    if (current != null) {
      IFoldingView foldingView = context.getSerializationProperty(FoldingSerializationKeys.FOLDING_VIEW);
      if (foldingView != null) {
        return foldingView.isExpanded(current);
      }
    }
    return true;
  }
}

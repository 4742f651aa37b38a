package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.markup.common.UnspecifiedLabelStyle;

import java.util.Iterator;

/**
 * The default implementation of the {@link IGraphElementFactory} interface.
 * It queries the {@link CreationProperties} from the lookup of the {@link IParseContext}.
 */
class DefaultGraphElementFactory implements IGraphElementFactory {
  /**
   * Factory method that creates an {@link com.syvoto.yfiles.graph.INode} instance based on the properties
   * in the provided parse <code>context</code>. In order to instantiate how element is created
   * different properties can be specified using the {@link CreationProperties}.
   * @see IGraphElementFactory#createNode(IParseContext)
   */
  @Override
  public INode createNode( IParseContext context ){
    // The graph comes from the parse context, so elements are created in whatever graph is
    // currently being read.
    final IGraph graph = context.getGraph();

    Object tag = null;
    RectD layout = null;
    INodeStyle style = null;
    Iterable<ILabel> labels = null;

    // Every creation property is optional; with no CreationProperties in the lookup, the node gets
    // only the graph defaults and no parent.
    CreationProperties properties = context.lookup(CreationProperties.class);
    if (properties != null) {
      Object layoutKey = properties.getValue("CreationProperties.Layout");
      if (layoutKey instanceof RectD) {
        layout = (RectD)layoutKey;
      }
      Object nodeStyleKey = properties.getValue("CreationProperties.Style");
      // A value of the wrong type is treated as absent, so the default style is used instead of a
      // cast failing.
      style = nodeStyleKey instanceof INodeStyle ? (INodeStyle)nodeStyleKey : null;
      tag = properties.getValue("CreationProperties.Tag");

      Object labelsKey = properties.getValue("CreationProperties.Labels");
      // Only checked as Iterable; the elements are assumed to be labels, and null entries are
      // skipped in addLabels.
      labels = labelsKey instanceof Iterable ? (Iterable<ILabel>)labelsKey : null;
    }

      // the parent node, if the object stack holds a node at index 2
      INode groupNode = context.getObjectStack().size() > 2 &&
              context.getObjectStack().getItem(2) instanceof INode ?
              (INode)context.getObjectStack().getItem(2) : null;

    INode node;
    // Only an explicit Boolean.TRUE makes a group node; a missing or non-Boolean value yields a
    // plain node.
    if (properties != null && Boolean.TRUE.equals(properties.getValue("CreationProperties.IsGroupNode")))
    {
      if (style == null) {
        style = GroupedGraphExtensions.createDefaultGroupNodeStyle(graph);
      }
      if (layout == null) {
        layout = GroupedGraphExtensions.getDefaultGroupNodeLayout(graph);
      }
      // A null groupNode creates the node at the top level of the hierarchy.
      node = graph.createGroupNode(groupNode, layout, style, tag);
    }
    else{
      if (style == null) {
        style = GraphExtensions.createDefaultNodeStyle(graph);
      }
      if (layout == null) {
        // The default layout is anchored at the origin, e.g. a default size of 30x30 yields the
        // rectangle (0,0,30,30).
        layout = new RectD(PointD.ORIGIN, graph.getNodeDefaults().getSize());
      }
      node = graph.createNode(groupNode, layout, style, tag);
    }

    // Labels are added after creation because they need an existing owner, and their default
    // parameter depends on it.
    addLabels( context, graph, node, labels );
    return node;
  }

  /**
   * Factory method that creates an {@link com.syvoto.yfiles.graph.IEdge} instance based on the properties in the
   * provided parse <code>context</code>, the source node <code>sourceNode</code>, the target node <code>targetNode</code>,
   * the source port <code>sourcePort</code> and the target port <code>targetPort</code>.
   * In order to instantiate how element is created
   * different properties can be specified using the {@link CreationProperties}.
   * @see IGraphElementFactory#createEdge(IParseContext,INode,IPort,INode,IPort)
   */
  @Override
  public IEdge createEdge( IParseContext context, INode sourceNode, IPort sourcePort, INode targetNode, IPort targetPort ){
    IEdgeStyle style = null;
    Object tag = null;
    Iterable<IBend> bends = null;
    Iterable<ILabel> labels = null;

    final IGraph graph = context.getGraph();

    // As in createNode, a missing property set leaves every value at its default.
    CreationProperties properties = context.lookup(CreationProperties.class);

    if (properties != null) {
      Object edgeStyleKey = properties.getValue("CreationProperties.Style");
      style = edgeStyleKey instanceof IEdgeStyle ? (IEdgeStyle)edgeStyleKey : null;
      tag = properties.getValue("CreationProperties.Tag");
      
      Object bendsKey = properties.getValue("CreationProperties.Bends");
      bends = bendsKey instanceof Iterable ? (Iterable<IBend>)bendsKey : null;

      Object labelsKey = properties.getValue("CreationProperties.Labels");
      labels = labelsKey instanceof Iterable ? ( Iterable<ILabel> )labelsKey : null;
    }

    if(style == null) {
      style = graph.getEdgeDefaults().getStyleInstance();
    }

    IEdge e;
    // Ports win only when both are given; if either is null, the edge is connected through the
    // nodes instead.
    if(sourcePort != null && targetPort != null) {
      e = graph.createEdge(sourcePort, targetPort, style, tag);
    }
    else{
      e = graph.createEdge(sourceNode, targetNode, style, tag);
    }

    if(bends != null) {
      Iterator<IBend> i = bends.iterator();
      while(i.hasNext()) {
        IBend bend = i.next();
        // Index -1 appends, so bends keep the order in which the parsed iterable yields them.
        IBend newBend = graph.addBend(e, PointExtensions.toPointD(bend.getLocation()), -1);
        // Only location and tag are taken from the parsed bend; the new bend is otherwise a fresh
        // graph bend.
        newBend.setTag(bend.getTag());
      }
    }

    addLabels( context, graph, e, labels );
    return e;
  }

  /**
   * Adds the given labels via the <code>graph</code> to the given label <code>owner</code>.
   * @param context The parse context.
   * @param graph The graph.
   * @param owner The label owner.
   * @param labels The labels to add.
   */
  private void addLabels( IParseContext context, IGraph graph, ILabelOwner owner, Iterable<ILabel> labels ) {
    if (labels != null) {
      for (ILabel label : labels) {
        // Null entries are skipped rather than failing the whole label list.
        if (label == null) continue;
        SizeD preferredSize = label.getPreferredSize();
        // The unspecified-parameter sentinel is checked by identity, and then replaced by the
        // owner-specific default.
        ILabelModelParameter layoutParameter = label.getLayoutParameter() != UnspecifiedLabelStyle.UNSPECIFIED_PARAMETER
                ? label.getLayoutParameter() : GraphExtensions.createDefaultLabelLayoutParameter(graph, owner);
        // NotSetObject marks a tag that was absent in the file, and becomes null on the created
        // label.
        Object tag = label.getTag() != NotSetObject.INSTANCE ? label.getTag() : null;
        ILabelStyle styleInstance = label.getStyle() != UnspecifiedLabelStyle.INSTANCE ? label.getStyle() :
                GraphExtensions.createDefaultLabelStyle(graph, owner);


        // An empty preferred size is computed from text, parameter and style, so this must follow
        // their resolution.
        if (preferredSize.isEmpty() ) {
          preferredSize = GraphExtensions.calculateLabelPreferredSize(graph, owner,
              label.getText(), layoutParameter, styleInstance, tag);
        }
        // If adding fails, for example because the parameter does not fit the owner, a second try
        // uses the defaults when errors are to be ignored.
        try {
          graph.addLabel(owner, label.getText(), layoutParameter, styleInstance,
                  preferredSize, tag);
        } catch (RuntimeException ex) {
          Boolean ignoreExceptions = context.getDeserializationProperty(SerializationProperties.IGNORE_XAML_DESERIALIZATION_ERRORS);
          // The property is unboxed, so it must be set in the context, or this throws a
          // NullPointerException.
          if (ignoreExceptions) {
            // fall back to the default label layout parameter and style
            graph.addLabel(owner, label.getText(), GraphExtensions.createDefaultLabelLayoutParameter(graph, owner),
                    GraphExtensions.createDefaultLabelStyle(graph, owner), preferredSize, tag);
          } else {
            // Rethrown unchanged, so the caller sees the original failure.
            throw ex;
          }
        }
      }
    }
  }

  /**
   * Adds a port to the given port <code>owner</code>. In order to instantiate how element is created
   * different properties can be specified using the {@link CreationProperties}.
   */
  @Override
  public IPort addPort( IParseContext context, IPortOwner owner ){
    final IGraph graph = context.getGraph();

    IPortStyle style = null;
    Object tag = null;
    IPortLocationModelParameter portLocationModelParameter = null;
    Iterable<ILabel> labels = null;

    CreationProperties properties = context.lookup(CreationProperties.class);

    if (properties != null) {
      Object portStyleKey = properties.getValue("CreationProperties.Style");
      style = portStyleKey instanceof IPortStyle ? (IPortStyle)portStyleKey : null;
      Object portLocationModelParameterKey = properties.getValue("CreationProperties.PortLocationModelParameter");
      portLocationModelParameter = portLocationModelParameterKey instanceof IPortLocationModelParameter ? (IPortLocationModelParameter) portLocationModelParameterKey : null;
      tag = properties.getValue("CreationProperties.Tag");

      Object labelsKey = properties.getValue("CreationProperties.Labels");
      labels = labelsKey instanceof Iterable ? ( Iterable<ILabel> )labelsKey : null;
    }

    if (portLocationModelParameter == null) {
      // The null point asks for the default location parameter for the owner.
      portLocationModelParameter = GraphExtensions.createDefaultPortLocationParameter(graph, owner, (PointD)null);
    }
    if (style == null) {
      style = GraphExtensions.createDefaultPortStyle(graph, owner);
    }

    // The labels are added inside the try, so a label failure also triggers the port fallback
    // below.
    try {
      IPort port = graph.addPort(owner, portLocationModelParameter, style, tag);
      addLabels( context, graph, port, labels);
      return port;
    } catch (RuntimeException ex) {
      // The property is unboxed and must be set in the context.
      Boolean ignoreExceptions = context.getDeserializationProperty(SerializationProperties.IGNORE_XAML_DESERIALIZATION_ERRORS);
      if (ignoreExceptions) {
        // fall back to the default port location parameter and style; no labels are added here
        return graph.addPort(owner, GraphExtensions.createDefaultPortLocationParameter(graph, owner, (PointD)null),
                GraphExtensions.createDefaultPortStyle(graph, owner), tag);
      } else {
        throw ex;
      }
    }
  }
}

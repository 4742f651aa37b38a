package com.syvoto.yfiles.markup.common;

import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graphml.DefaultValue;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.graphml.XamlHelper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;

/**
 * Markup helper class that contains general settings for graph classes.
 * @deprecated
 */
@Internal
@GraphML(name = "GraphSettings")
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
@XamlHelper
@Deprecated
public class GraphSettings {
  /**
   * All three defaults start null, so applyTo leaves a graph unchanged until they are set or
   * filled by readFrom.
   */
  @XamlHelper
  public GraphSettings() {  
    
  }
  /**
   * In applyTo, null here means the graph keeps its own node defaults, not that they are cleared.
   */
  private INodeDefaults nodeDefaults;

  /**
   * Gets or sets the defaults for the nodes of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getNodeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "NodeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final INodeDefaults getNodeDefaults() {
    return this.nodeDefaults;
  }

  /**
   * Gets or sets the defaults for the nodes of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getNodeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "NodeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setNodeDefaults(final INodeDefaults value) {
    this.nodeDefaults = value;
  }

  private INodeDefaults groupNodeDefaults;

  /**
   * Gets or sets the defaults for the group nodes of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getGroupNodeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "GroupNodeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final INodeDefaults getGroupNodeDefaults() {
    return this.groupNodeDefaults;
  }

  /**
   * Gets or sets the defaults for the group nodes of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getGroupNodeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "GroupNodeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setGroupNodeDefaults(final INodeDefaults value) {
    this.groupNodeDefaults = value;
  }

  private IEdgeDefaults edgeDefaults;

  /**
   * Gets or sets the defaults for the edges of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getEdgeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "EdgeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final IEdgeDefaults getEdgeDefaults() {
    return this.edgeDefaults;
  }

  /**
   * Gets or sets the defaults for the edges of the applied GraphControl.
   * @seealso {@link com.syvoto.yfiles.graph.IGraph#getEdgeDefaults()}
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  @GraphML(name = "EdgeDefaults")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setEdgeDefaults(final IEdgeDefaults value) {
    this.edgeDefaults = value;
  }

  /**
   * Whether port candidate providers should be used; always <code>true</code>.
   */
  @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "UsePortCandidateProviders")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final boolean isUsePortCandidateProviders() {
    return true;
  }

  /**
   * Accepts the setting for reading compatibility; the value is ignored.
   */
  @DefaultValue(booleanValue = true,valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "UsePortCandidateProviders")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  @XamlHelper
  public final void setUsePortCandidateProviders(final boolean value) {
  }

  /**
   * Applies these settings to the specified graph.
   */
  @XamlHelper
  public void applyTo(final IGraph graph) {
    // Each null setting is skipped on its own. For example, settings holding only edge defaults
    // replace those and leave the node and group node defaults of the graph as they were.
    if (nodeDefaults != null) {
      graph.setNodeDefaults(nodeDefaults);
    }
    if (edgeDefaults != null) {
      graph.setEdgeDefaults(edgeDefaults);
    }
    if (groupNodeDefaults != null) {
      graph.setGroupNodeDefaults(groupNodeDefaults);
    }
  }

  /**
   * Read these settings from a graph.
   */
  @XamlHelper
  public void readFrom(final IGraph graph) {
    // All three fields are overwritten with whatever the graph returns, so earlier values are
    // lost, and a later applyTo writes back only the non-null ones.
    this.nodeDefaults = graph.getNodeDefaults();
    this.edgeDefaults = graph.getEdgeDefaults();
    this.groupNodeDefaults = graph.getGroupNodeDefaults();
  }
}

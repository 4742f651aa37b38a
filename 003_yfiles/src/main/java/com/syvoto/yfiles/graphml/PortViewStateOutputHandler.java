/*
 * Writes the folding state of a port as a ViewState element under the PortViewState key, but only
 * when the port's owner node has a folder node state in the context's folding manager.
 * isDefaultValue decides this per port. getValue fetches the FoldingPortState from the folder node
 * state. writeValueCore resolves that state against the port being written and passes it, with a
 * view id, to ObjectWriter. When no port can be resolved, a placeholder port carrying not-set
 * markers is written instead.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.FolderNodeState;
import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.FoldingPortState;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.utils.Obfuscation;

import java.io.IOException;

/**
 * An output handler for the GraphML data key <code>PortViewState</code>. This output
 * handler writes the folding port states of ports whose owner node has a folder node state.
 */
class PortViewStateOutputHandler extends AbstractOutputHandler<IPort, FoldingPortState>
{
  public PortViewStateOutputHandler() {
    super(IPort.class, KeyScope.PORT, "PortViewState", KeyType.COMPLEX);
    setKeyDefaultWritingEnabled(false);
    setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/folding/1.1/PortViewState");
  }

  @Override
  public boolean isDefaultValue(IWriteContext context) {
    IPort portData = context.getCurrent(IPort.class);
    // Ports owned by something other than a node, or by a node without folder state, count as
    // default and so produce no data.
    if (portData != null && portData.getOwner() instanceof INode) {
      INode node = (INode) portData.getOwner();
      FoldingManager manager = FoldingSupport.getFoldingManager(context);
      if (manager != null && manager.hasFolderNodeState(node)) {
        return false;
      }
    }
    return true;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @Override
  protected void writeValueCore(IWriteContext context, FoldingPortState value) throws IOException {
    if (value != null) {
      context.getWriter().writeStartElement("ViewState", "http://www.syvoto.com/xml/yfiles-common/3.0");
      FoldingManager manager = FoldingSupport.getFoldingManager(context);
      // The manager's view id, turned into text and prefixed with "c|", is stored together with
      // the port.
      String viewid = "c|" + FoldingSupport.toViewIdString(manager.getViewId());
      IPort portdata = value.asPort();
      IPort current = context.getCurrent(IPort.class);
      if (current != null) {
        // The stored folding port is matched against the port being written; a null result means
        // no match was found.
        portdata = FoldingPortResolver.resolve(portdata, current);
        if (portdata == null) {
          // placeholder port that marks the view state as not set
          SimpleNode simpleNode = new SimpleNode();
          SimplePort simplePort = new SimplePort(simpleNode, PortViewStateNotSetParameter.PARAMETER_INSTANCE);
          // Parameter, tag and style are all set to not-set singletons, so every part of the
          // written port carries a not-set marker.
          simplePort.setTag(NotSetObject.INSTANCE);
          simplePort.setStyle(PortViewStateNotSetPortStyle.INSTANCE);
          portdata = simplePort;
        }
      }
      // The ViewState element is opened above and closed below, so ObjectWriter writes the
      // ViewStatePort inside it.
      ObjectWriter.write(ViewStatePort.class, context, new ViewStatePort(viewid, portdata));
      context.getWriter().writeEndElement();
    }
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  @Override
  protected FoldingPortState getValue(IWriteContext context, IPort key) {
    FoldingManager manager = FoldingSupport.getFoldingManager(context);
    INode node = (INode) key.getOwner();
    // Returns null when there is no manager or the node has no folder state; writeValueCore then
    // writes nothing.
    if (manager != null && manager.hasFolderNodeState(node)) {
      FolderNodeState stateData = manager.getFolderNodeState(node);
      return stateData.getFoldingPortState(key);
    }
    return null;
  }

}

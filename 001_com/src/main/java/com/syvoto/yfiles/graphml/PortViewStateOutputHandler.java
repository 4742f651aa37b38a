package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.FoldingManager;
import com.syvoto.yfiles.graph.FoldingPortState;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.SimpleNode;
import com.syvoto.yfiles.graph.SimplePort;
import com.syvoto.yfiles.utils.Obfuscation;

import java.io.IOException;

/**
 * Writer for the folding view state of ports whose owner has a folder node state.
 */
class PortViewStateOutputHandler extends AbstractOutputHandler<IPort, FoldingPortState>
{
	/**
	 * Creates a new instance of the <code>PortViewStateOutputHandler</code> class.
	 */
	public PortViewStateOutputHandler() {
		// The complex key is registered for ports only, under the PortViewState name.
		super(IPort.class, KeyScope.PORT, "PortViewState",  KeyType.COMPLEX);
		// No default value is written, since ports without a folder state are skipped entirely.
		setKeyDefaultWritingEnabled(false);
		setKeyDefinitionUri("http://www.syvoto.com/xml/yfiles-common/2.0/folding/1.1/PortViewState");
	}

	/**
	 * Checks whether the current value is the same as
	 * its default value.
	 *
	 * @param context the current write context. This parameter must not be <code>null</code>.
	 * @return <code>true</code> if the current value is the default value; otherwise, <code>false</code>
	 */
	@Override
	public boolean isDefaultValue(IWriteContext context)
	{
		final IPort currentItem = context.getCurrent(IPort.class);

		// Ports not owned by a node, or with no folding manager, count as default and are left
		// out.
		if (currentItem != null && currentItem.getOwner() instanceof INode) {
            FoldingManager manager = FoldingKeys.getFoldingManager(context);
            if (manager != null) {
                return !manager.hasFolderNodeState((INode)currentItem.getOwner());
            }
		}
        return true;
	}

	/**
	 * Writes the current view state for the current port.
	 *
	 * @param context the current write context. This parameter must not be <code>null</code>.
	 * @param value the object that specifies the value. This parameter may be <code>null</code>.
	 * @throws IOException if an I/O error occurs.
	 */
	@Override
	@Obfuscation(exclude = true, stripAfterObfuscation = false)
	protected void writeValueCore(IWriteContext context, FoldingPortState value) throws IOException
	{
		if (value != null) {
			context.getWriter().writeStartElement("ViewState", "http://www.syvoto.com/xml/yfiles-common/3.0");
			FoldingManager foldingManager = FoldingKeys.getFoldingManager(context);
			// The entry key has the form "c|" followed by the view id.
			String viewId = FoldingKeys.toViewIdString(foldingManager.getViewId());
			String s = "c|" + viewId;
			IPort port = value.asPort();
      IPort currentPort = context.getCurrent(IPort.class);
      if (currentPort != null) {
        // PortMerger combines the folding state with the current port; a null result is written as
        // a marker port whose tag, style and parameter all mean "not set".
        port = PortMerger.merge(port, currentPort);
        if (port == null) {
          SimplePort notSetPort = new SimplePort(new SimpleNode(), PortViewStateNotSetParameter.PARAMETER_INSTANCE);
          notSetPort.setTag(NotSetObject.INSTANCE);
          notSetPort.setStyle(PortViewStateNotSetPortStyle.INSTANCE);
          port = notSetPort;
        }
      }

			// Serialized with sharing, so repeated equal entries can be referenced instead of
			// written again.
			SerializationHelper2.serializeWithSharing(TypedEntry.class, context, new TypedEntry(s, port));
			context.getWriter().writeEndElement();
		}
	}

	/**
	 * Gets the current view state for the current port.
	 *
	 * @param context the current write context. This parameter must not be <code>null</code>.
	 * @param currentItem the current object to serialize. This parameter must not be <code>null</code>.
	 * @return the current view state for the current port
	 */
	@Override
	@Obfuscation(exclude = true, stripAfterObfuscation = false)
	protected FoldingPortState getValue(IWriteContext context, IPort currentItem)
	{
		final FoldingManager foldingManager = FoldingKeys.getFoldingManager(context);

		// The cast assumes a node owner, which isDefaultValue ensures before writing.
		INode nodeOwner = (INode)currentItem.getOwner();
		return foldingManager != null && foldingManager.hasFolderNodeState(nodeOwner)
				? foldingManager.getFolderNodeState(nodeOwner).getFoldingPortState(currentItem) : null;
	}
}

/*
 * Keeps the values of one label that belongs to a folding view's folder node, folding edge, port
 * or edge end, and presents them as an ILabel. The getters read from the bound master label when
 * one is set and from the default fields otherwise. The style, size, text and layout setters write
 * through the master graph when both a label and a manager are bound. Otherwise they work out
 * where the label sits from the owner state's type, and hand that location to the owner's
 * FoldingManager. asLabel wraps the state in a reused adapter that sends every ILabel call back to
 * these accessors.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.markup.common.LabelConverter;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IntReference;
import com.syvoto.yfiles.utils.ObjectReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Holds either a bound master label or a set of default values; every getter checks label for null
 * on each call, so binding a label immediately hides the defaults.
 */
@GraphML(markupExtensionConverter = LabelConverter.class)
public final class FoldingLabelState
{
	/**
	 * Fallback value returned while no master label is bound; the setDefault methods overwrite
	 * these fields directly without telling any manager.
	 */
	private ILabelStyle defaultStyle;
	/**
	 * Folder node, folding edge, port or edge-end state that lists this label; its runtime type
	 * decides which lookup helper matches, and getIndex searches its label list.
	 */
	private FoldingLabelOwnerState ownerState;
	private String defaultText;
	private SizeD defaultPreferredSize;
	private ILabelModelParameter defaultLayoutParameter;
	private Object defaultTag;
	/**
	 * Created on the first asLabel call and returned unchanged by later calls.
	 */
	private LabelAdapter labelAdapter;
	/**
	 * Set only by the label-copying constructor; together with label it enables the direct
	 * master-graph path in the setters.
	 */
	private FoldingManager foldingManager;

	/**
	 * Master label whose live values take precedence over the defaults whenever it is non-null.
	 */
	private ILabel label;

	final ILabel getLabel() {
		return label;
	}

	/**
	 * Copies the label's current values into the defaults first, then binds label and manager, so
	 * the defaults keep a snapshot while the getters follow the live label.
	 */
	FoldingLabelState(FoldingLabelOwnerState ownerState, FoldingManager foldingManager, ILabel label) {
		this(ownerState, label.getText(), label.getLayoutParameter(), label.getStyle(), label.getPreferredSize(), label.getTag());
		this.foldingManager = foldingManager;
		this.label = label;
	}

	/**
	 * Leaves label and foldingManager null, so the getters return these defaults and the setters
	 * go through the location lookups.
	 */
	FoldingLabelState(FoldingLabelOwnerState ownerState, String text, ILabelModelParameter layoutParameter, ILabelStyle style, @Nonnull SizeD preferredSize, Object tag) {
		defaultStyle = style;
		this.ownerState = ownerState;
		defaultText = text;
		defaultPreferredSize = preferredSize;
		defaultLayoutParameter = layoutParameter;
		defaultTag = tag;
	}

	/**
	 * Matches only when the owner is a FolderNodeState with a non-null node, building the location
	 * from this label's index and that node. On failure it writes an empty location and a null
	 * manager, so the caller never reads values left over from an earlier call.
	 */
	private boolean lookupFolderLocation(@Nonnull ObjectReference<FolderLabelLocation> out_result, ObjectReference<FoldingManager> out_manager) {
		FolderNodeState folderOwnerState = ownerState instanceof FolderNodeState ? (FolderNodeState)ownerState : null;
		if(folderOwnerState != null && folderOwnerState.getNode() != null) {
			out_result.value = new FolderLabelLocation(getIndex(), folderOwnerState.getNode());
			out_manager.value = folderOwnerState.getManager();
			return true;
		}
		out_result.value = new FolderLabelLocation();
		out_manager.value = null;
		return false;
	}

	/**
	 * Matches only a FoldingEdgeState whose edge is non-null; the location is keyed by the edge
	 * key rather than the edge, and failure writes an empty location and a null manager.
	 */
	private boolean lookupFoldingEdgeLocation(@Nonnull ObjectReference<FoldingEdgeLabelLocation> out_result, ObjectReference<FoldingManager> out_manager) {
		FoldingEdgeState foldingEdgeOwnerState = ownerState instanceof FoldingEdgeState ? (FoldingEdgeState)ownerState : null;
		if(foldingEdgeOwnerState != null && foldingEdgeOwnerState.getEdge() != null) {
			out_result.value = new FoldingEdgeLabelLocation(getIndex(), foldingEdgeOwnerState.getEdgeKey());
			out_manager.value = foldingEdgeOwnerState.getManager();
			return true;
		}
		out_result.value = new FoldingEdgeLabelLocation();
		out_manager.value = null;
		return false;
	}

	/**
	 * Matches any FoldingPortOwnerState without checking its port; the manager comes from the
	 * port's node state, and failure reports index -1 with null port and manager.
	 */
	private boolean lookupPortLocation(ObjectReference<IPort> out_port, IntReference out_index, ObjectReference<FoldingManager> out_manager) {
		FoldingPortOwnerState foldingPortOwnerState = ownerState instanceof FoldingPortOwnerState ? (FoldingPortOwnerState)ownerState : null;
		if(foldingPortOwnerState != null) {
			out_index.value = getIndex();
			out_port.value = foldingPortOwnerState.getPort();
			out_manager.value = foldingPortOwnerState.getNodeState().getManager();
			return true;
		}
		out_port.value = null;
		out_index.value = -1;
		out_manager.value = null;
		return false;
	}

	/**
	 * Decides the edge end by identity: if this owner is the very object the edge state returns as
	 * its source port, isSourcePort is true; an owner that is the target-side state yields false.
	 */
	private boolean lookupPortLabelLocation(@Nonnull ObjectReference<PortLabelLocation> out_result, IntReference out_index, ObjectReference<FoldingManager> out_manager) {
		EdgeLabelOwnerState edgeOwnerState;
		edgeOwnerState = ownerState instanceof EdgeLabelOwnerState ? (EdgeLabelOwnerState)ownerState : null;
		if(edgeOwnerState != null) {
			out_index.value = getIndex();
			boolean isSourcePort = edgeOwnerState == edgeOwnerState.getEdgeState().getSourcePort();
			out_result.value = new PortLabelLocation(isSourcePort, edgeOwnerState.getEdgeState().getEdgeKey());
			out_manager.value = edgeOwnerState.getEdgeState().getManager();
			return true;
		}
		out_result.value = new PortLabelLocation();
		out_index.value = -1;
		out_manager.value = null;
		return false;
	}

	@Nonnull
	public final ILabelStyle getStyle() {
		return label != null ? label.getStyle() : defaultStyle;
	}

	/**
	 * Rejects null first. Then it either sends the style to the master graph for a bound label, or
	 * tries the folder, folding-edge, port and edge-end lookups in that order. Only the first
	 * lookup that succeeds receives the change, and if none matches the call does nothing.
	 */
	public final void setStyle(@Nonnull ILabelStyle value) {
		ObjectReference<FoldingManager> out_manager;
		ObjectReference<FolderLabelLocation> out_location;
		ObjectReference<FoldingEdgeLabelLocation> out_location2;
		ObjectReference<PortLabelLocation> out_location3;
		IntReference out_index;
		ObjectReference<IPort> out_port;
		if(value == null) {
			throw ExceptionHelper.createArgumentNullException("value");
		}
		if(label != null && foldingManager != null) {
			foldingManager.getMasterGraph().setStyle(label, value);
		}
		else {
			out_manager = new ObjectReference<FoldingManager>();
			out_location = new ObjectReference<FolderLabelLocation>();
			out_location2 = new ObjectReference<FoldingEdgeLabelLocation>();
			out_location3 = new ObjectReference<PortLabelLocation>();
			out_index = new IntReference();
			out_port = new ObjectReference<IPort>();
			// The order of these checks fixes which kind of location wins; each lookup also resets
			// out_manager, so only the matching branch dereferences it.
			if(lookupFolderLocation(out_location, out_manager)) {
				out_manager.value.setLabelStyle(out_location.value, value, true);
			}
			else if(lookupFoldingEdgeLocation(out_location2, out_manager)) {
				out_manager.value.setLabelStyle(out_location2.value, value, true);
			}
			else if(lookupPortLocation(out_port, out_index, out_manager)) {
				out_manager.value.setLabelStyle(out_port.value, out_index.value, value, true);
			}
			else {
				// No supported owner type matched, so the style is dropped without error.
				if(!lookupPortLabelLocation(out_location3, out_index, out_manager)) {
					return;
				}

				out_manager.value.setLabelStyle(out_location3.value, out_index.value, value, true);
			}

		}
	}

	final void setDefaultStyle(ILabelStyle style) {
		defaultStyle = style;
	}

	@Nonnull
	public final SizeD getPreferredSize() {
		return label != null ? label.getPreferredSize() : defaultPreferredSize;
	}

	/**
	 * Uses the same dispatch as setStyle: the master graph for a bound label, otherwise the first
	 * matching lookup among folder, folding edge, port and edge end.
	 */
	public final void setPreferredSize(@Nonnull SizeD value) {
		ObjectReference<FoldingManager> out_manager;
		ObjectReference<FolderLabelLocation> out_location;
		ObjectReference<FoldingEdgeLabelLocation> out_location2;
		ObjectReference<PortLabelLocation> out_location3;
		IntReference out_index;
		ObjectReference<IPort> out_port;
		if(label != null && foldingManager != null) {
			foldingManager.getMasterGraph().setLabelPreferredSize(label, value);
		}
		else {
			out_manager = new ObjectReference<FoldingManager>();
			out_location = new ObjectReference<FolderLabelLocation>();
			out_location2 = new ObjectReference<FoldingEdgeLabelLocation>();
			out_location3 = new ObjectReference<PortLabelLocation>();
			out_index = new IntReference();
			out_port = new ObjectReference<IPort>();
			if(lookupFolderLocation(out_location, out_manager)) {
				out_manager.value.setLabelPreferredSize(out_location.value, value, true);
			}
			else if(lookupFoldingEdgeLocation(out_location2, out_manager)) {
				out_manager.value.setLabelPreferredSize(out_location2.value, value, true);
			}
			else if(lookupPortLocation(out_port, out_index, out_manager)) {
				out_manager.value.setLabelPreferredSize(out_port.value, out_index.value, value, true);
			}
			else {
				if(!lookupPortLabelLocation(out_location3, out_index, out_manager)) {
					return;
				}

				out_manager.value.setLabelPreferredSize(out_location3.value, out_index.value, value, true);
			}

		}
	}

	/**
	 * Replacing a default has no visible effect while a master label is bound, because the getter
	 * reads the label instead.
	 */
	final void setDefaultPreferredSize(@Nonnull SizeD preferredSize) {
		defaultPreferredSize = preferredSize;
	}

	final FoldingLabelOwnerState getOwnerState() {
		return ownerState;
	}

	final void setOwnerState(FoldingLabelOwnerState value) {
		ownerState = value;
	}

	@Nonnull
	public final String getText() {
		return label != null ? label.getText() : defaultText;
	}

	/**
	 * Rejects null, then dispatches like setStyle; an owner of no supported type makes the call
	 * return without changing anything.
	 */
	public final void setText(@Nonnull String value) {
		ObjectReference<FoldingManager> out_manager;
		ObjectReference<FolderLabelLocation> out_location;
		ObjectReference<FoldingEdgeLabelLocation> out_location2;
		ObjectReference<PortLabelLocation> out_location3;
		IntReference out_index;
		ObjectReference<IPort> out_port;
		if(value == null) {
			throw ExceptionHelper.createArgumentNullException("value");
		}
		if(label != null && foldingManager != null) {
			foldingManager.getMasterGraph().setLabelText(label, value);
		}
		else {
			out_manager = new ObjectReference<FoldingManager>();
			out_location = new ObjectReference<FolderLabelLocation>();
			out_location2 = new ObjectReference<FoldingEdgeLabelLocation>();
			out_location3 = new ObjectReference<PortLabelLocation>();
			out_index = new IntReference();
			out_port = new ObjectReference<IPort>();
			if(lookupFolderLocation(out_location, out_manager)) {
				out_manager.value.setLabelText(out_location.value, value, true);
			}
			else if(lookupFoldingEdgeLocation(out_location2, out_manager)) {
				out_manager.value.setLabelText(out_location2.value, value, true);
			}
			else if(lookupPortLocation(out_port, out_index, out_manager)) {
				out_manager.value.setLabelText(out_port.value, out_index.value, value, true);
			}
			else {
				if(!lookupPortLabelLocation(out_location3, out_index, out_manager)) {
					return;
				}

				out_manager.value.setLabelText(out_location3.value, out_index.value, value, true);
			}

		}
	}

	final void setDefaultText(String defaultText) {
		this.defaultText = defaultText;
	}

	@Nonnull
	public final ILabelModelParameter getLayoutParameter() {
		return label != null ? label.getLayoutParameter() : defaultLayoutParameter;
	}

	/**
	 * Rejects null, then dispatches like setStyle: master graph for a bound label, otherwise the
	 * first matching owner lookup.
	 */
	public final void setLayoutParameter(@Nonnull ILabelModelParameter value) {
		ObjectReference<FoldingManager> out_manager;
		ObjectReference<FolderLabelLocation> out_location;
		ObjectReference<FoldingEdgeLabelLocation> out_location2;
		ObjectReference<PortLabelLocation> out_location3;
		IntReference out_index;
		ObjectReference<IPort> out_port;
		if(value == null) {
			throw ExceptionHelper.createArgumentNullException("value");
		}
		if(label != null && foldingManager != null) {
			foldingManager.getMasterGraph().setLabelLayoutParameter(label, value);
		}
		else {
			out_manager = new ObjectReference<FoldingManager>();
			out_location = new ObjectReference<FolderLabelLocation>();
			out_location2 = new ObjectReference<FoldingEdgeLabelLocation>();
			out_location3 = new ObjectReference<PortLabelLocation>();
			out_index = new IntReference();
			out_port = new ObjectReference<IPort>();
			if(lookupFolderLocation(out_location, out_manager)) {
				out_manager.value.setLabelLayoutParameter(out_location.value, value, true);
			}
			else if(lookupFoldingEdgeLocation(out_location2, out_manager)) {
				out_manager.value.setLabelLayoutParameter(out_location2.value, value, true);
			}
			else if(lookupPortLocation(out_port, out_index, out_manager)) {
				out_manager.value.setLabelLayoutParameter(out_port.value, out_index.value, value, true);
			}
			else {
				if(!lookupPortLabelLocation(out_location3, out_index, out_manager)) {
					return;
				}

				out_manager.value.setLabelLayoutParameter(out_location3.value, out_index.value, value, true);
			}

		}
	}

	final void setDefaultLayoutParameter(ILabelModelParameter parameter) {
		defaultLayoutParameter = parameter;
	}

	@Nullable
	public final Object getTag() {
		return label != null ? label.getTag() : defaultTag;
	}

	/**
	 * Unlike the other setters, a bound label is written directly through label.setTag, whether or
	 * not a manager is set; only unbound states use the manager lookups.
	 */
	public final void setTag(@Nullable Object value) {
		ObjectReference<FoldingManager> out_manager;
		ObjectReference<FolderLabelLocation> out_location;
		ObjectReference<FoldingEdgeLabelLocation> out_location2;
		ObjectReference<PortLabelLocation> out_location3;
		IntReference out_index;
		ObjectReference<IPort> out_port;
		// Compares by reference, so an equal but distinct object still goes through, while passing
		// the current tag instance again returns at once.
		if(getTag() == value) {
			return;
		}
		if(label != null) {
			label.setTag(value);
		}
		else {
			out_manager = new ObjectReference<FoldingManager>();
			out_location = new ObjectReference<FolderLabelLocation>();
			out_location2 = new ObjectReference<FoldingEdgeLabelLocation>();
			out_location3 = new ObjectReference<PortLabelLocation>();
			out_index = new IntReference();
			out_port = new ObjectReference<IPort>();
			if(lookupFolderLocation(out_location, out_manager)) {
				out_manager.value.setLabelTag(out_location.value, value, true);
			}
			else if(lookupFoldingEdgeLocation(out_location2, out_manager)) {
				out_manager.value.setLabelTag(out_location2.value, value, true);
			}
			else if(lookupPortLocation(out_port, out_index, out_manager)) {
				out_manager.value.setLabelTag(out_port.value, out_index.value, value, true);
			}
			else {
				if(!lookupPortLabelLocation(out_location3, out_index, out_manager)) {
					return;
				}

				out_manager.value.setLabelTag(out_location3.value, out_index.value, value, true);
			}

		}
	}

	final void setDefaultTag(Object value) {
		defaultTag = value;
	}

	/**
	 * Finds this state's position by identity in the owner's label list; for example, the third
	 * entry yields 2. It throws IllegalArgumentException if the state is not listed, so every
	 * lookup helper that matches requires the label to be registered with its owner.
	 */
	final int getIndex() {
		int i;
		i = 0;
		for(FoldingLabelState l : getOwnerState().getLabels()) {
			if(l == this) {
				return i;
			}

			++i;
		}

		throw new IllegalArgumentException();
	}

	/**
	 * Each call returns the same adapter instance, so callers may compare adapters by reference.
	 */
	@Nonnull
	public final ILabel asLabel() {
		if(labelAdapter == null) {
			labelAdapter = new LabelAdapter(this);
		}
		return labelAdapter;
	}

	@GraphML(markupExtensionConverter = LabelConverter.class)
	private static class LabelAdapter implements ILabel
	{
		private final FoldingLabelState state;

		public LabelAdapter(FoldingLabelState state) {
			this.state = state;
		}

		public final ILabelStyle getStyle() {
			return state.getStyle();
		}

		public final void updateStyle(ILabelStyle value) {
			state.setStyle(value);
		}

		@Nonnull
		public final SizeD getPreferredSize() {
			return state.getPreferredSize();
		}

		public final void updatePreferredSize(@Nonnull SizeD value) {
			state.setPreferredSize(value);
		}

		/**
		 * Checks folder node, folding edge and port state in that order and returns the matching
		 * owner view; any other owner state type makes it throw IllegalStateException.
		 */
		public final ILabelOwner getOwner() {
			FolderNodeState folderNodeState;
			FoldingEdgeState edgeState;
			FoldingPortState portState;
			folderNodeState = state.getOwnerState() instanceof FolderNodeState ? (FolderNodeState)state.getOwnerState() : null;
			if(folderNodeState != null) {
				return folderNodeState.asNode();
			}
			edgeState = state.getOwnerState() instanceof FoldingEdgeState ? (FoldingEdgeState)state.getOwnerState() : null;
			if(edgeState != null) {
				return edgeState.asEdge();
			}
			portState = state.getOwnerState() instanceof FoldingPortState ? (FoldingPortState)state.getOwnerState() : null;
			if(portState != null) {
				return portState.asPort();
			}
			throw new IllegalStateException("Unknown owner");
		}

		public final String getText() {
			return state.getText();
		}

		public final void updateText(String value) {
			state.setText(value);
		}

		public final ILabelModelParameter getLayoutParameter() {
			return state.getLayoutParameter();
		}

		public final void updateLayoutParameter(ILabelModelParameter value) {
			state.setLayoutParameter(value);
		}

		public final Object getTag() {
			return state.getTag();
		}

		public final void setTag(Object value) {
			state.setTag(value);
		}

		/**
		 * Compares the requested class by identity, so only ITagOwner returns the adapter and only
		 * FoldingLabelState returns the wrapped state; every other type, including subtypes or
		 * supertypes of these, yields null.
		 */
		@SuppressWarnings("unchecked")
		public final <TLookup> TLookup lookup(Class<TLookup> type) {
			if(type == ITagOwner.class) {
				return (TLookup)this;
			}
			else if(type == FoldingLabelState.class) {
				return (TLookup)state;
			}
			return null;
		}
	}
}

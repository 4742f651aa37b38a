package com.drarator.aurora.ui.plugins.navtreetab;

import com.drarator.aurora.ui.plugins.plot.logic.persistence.UIPluginState;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Contains the necessary information to restore the state
 * of a nav tree tab.
 */
public class NavTreeTabState extends UIPluginState {
	
	/**
	 * Changing this breaks reading previously saved states.
	 */
	private static final long serialVersionUID = 454336135617602196L;
	
	/**
	 * The entries in this map are node_title -> state_for_that_node pairs
	 */
	public Map<String,UIPluginState> _nodeStates = new HashMap<String, UIPluginState>();
	/**
	 * Each element is an index path in the format made by NavTreeTab.convertPath.
	 */
	public List<int[]> _expandedPaths = new ArrayList<int[]>();
	public String _selectedNode = null;

	@Override
	public UIPluginState createInstance() {
		return new NavTreeTabState();
	}

	/**
	 * Node states and expanded paths are deep-copied here. The selected node is carried
	 * into the copy by this method.
	 */
	@Override
	public void copyInto(UIPluginState stateCopy) {
		super.copyInto(stateCopy);
		
		final NavTreeTabState myCopy = (NavTreeTabState)stateCopy;
		
		for (Map.Entry<String, UIPluginState> entry : this._nodeStates.entrySet()) {
			myCopy._nodeStates.put(entry.getKey(), entry.getValue().copy());
		}
		
		for (int[] path : this._expandedPaths) {
			myCopy._expandedPaths.add(path.clone());
		}
		myCopy._selectedNode = this._selectedNode;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// The write order must match readExternal exactly: node states, expanded paths, then the
		// selected node.
		super.writeExternal(out);
		
		out.writeObject(this._nodeStates);
		out.writeObject(this._expandedPaths);
		out.writeObject(this._selectedNode);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		
		// Read values are merged into the existing collections rather than replacing them.
		this._nodeStates.putAll((Map<String,UIPluginState>)in.readObject());
		this._expandedPaths.addAll((Collection<int[]>)in.readObject());
		this._selectedNode = (String)in.readObject();
	}

	
}

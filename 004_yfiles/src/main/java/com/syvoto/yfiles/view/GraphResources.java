package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.EmptyList;
import com.syvoto.yfiles.utils.StringExtensions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.KeyStroke;

/**
 * Our resources used in yFiles.
 */
@Deprecated
@Internal
public final class GraphResources {
	/**
	 * Filled once in the static initializer and only read afterwards; all lookups go through this
	 * map by exact key.
	 */
	private final static HashMap<String,String> strings = new HashMap<String,String>();
	/**
	 * Initializes the strings hash map.
	 */
	static {
		String RedoAddBend = "AddBend.RedoName";
		strings.put(RedoAddBend, "Add Bend");
		String UndoAddBend = "AddBend.UndoName";
		strings.put(UndoAddBend, "Remove Bend");
		/** <summary>The description for properly undoing/redoing add label operations.</summary> */
		String RedoAddLabel = "AddLabel.RedoName";
		strings.put(RedoAddLabel, "Add Label");
		/** <summary>The description for properly undoing/redoing add label operations.</summary> */
		String UndoAddLabel = "AddLabel.UndoName";
		strings.put(UndoAddLabel, "Remove Label");
		/** <summary>The description for properly undoing/redoing add port operations.</summary> */
		String RedoAddPort = "AddPort.RedoName";
		strings.put(RedoAddPort, "Add Port");
		/** <summary>The description for properly undoing/redoing add port operations.</summary> */
		String UndoAddPort = "AddPort.UndoName";
		strings.put(UndoAddPort, "Remove Port");
		/** <summary>The name of the resize group node command.</summary> */
		String AdjustGroupNodeSize = "AdjustGroupNodeSize";
		strings.put(AdjustGroupNodeSize, "Adjust Group Node Size");
		/** <summary>The description for the resize group node command.</summary> */
		String RedoAdjustGroupNodeSizeCommand = "AdjustGroupNodeSize.RedoName";
		strings.put(RedoAdjustGroupNodeSizeCommand, "Adjust Group Node Size");
		/** <summary>The description for the resize group node command.</summary> */
		String UndoAdjustGroupNodeSizeCommand = "AdjustGroupNodeSize.UndoName";
		strings.put(UndoAdjustGroupNodeSizeCommand, "Adjust Group Node Size");
		/** <summary>The keys to trigger the resize group node command.</summary> */
		String AdjustGroupNodeSizeKey = "AdjustGroupNodeSizeKey";
		strings.put(AdjustGroupNodeSizeKey, "Ctrl+Shift+G");
		/** <summary>The name of the create edge command.</summary> */
		String BeginEdgeCreation = "BeginEdgeCreation";
		strings.put(BeginEdgeCreation, "Create Edge");
		/** <summary>The name of the collapse group command.</summary> */
		String CollapseGroup = "CollapseGroup";
		strings.put(CollapseGroup, "Collapse Group");
		/** <summary>The keys to trigger the collapse group command.</summary> */
		String CollapseGroupKey = "CollapseGroupKey";
		strings.put(CollapseGroupKey, "Ctrl+Subtract;Ctrl+Minus");
		String RedoCollapseNode = "CollapseNode.RedoName";
		strings.put(RedoCollapseNode, "Collapse Node");
		String UndoCollapseNode = "CollapseNode.UndoName";
		strings.put(UndoCollapseNode, "Expand Node");
		String RedoCreateEdge = "CreateEdge.RedoName";
		strings.put(RedoCreateEdge, "Add Edge");
		String UndoCreateEdge = "CreateEdge.UndoName";
		strings.put(UndoCreateEdge, "Remove Edge");
		String RedoCreateNode = "CreateNode.RedoName";
		strings.put(RedoCreateNode, "Add Node");
		String UndoCreateNode = "CreateNode.UndoName";
		strings.put(UndoCreateNode, "Remove Node");
		/** <summary>The name of the deselect all command.</summary> */
		String DeselectAll = "DeselectAll";
		strings.put(DeselectAll, "Deselect All");
		/** <summary>The keys to trigger the deselect all command.</summary> */
		String DeselectAllKey = "DeselectAllKey";
		strings.put(DeselectAllKey, "Ctrl+Shift+A");
		/** <summary>The name of the deselect item command.</summary> */
		String DeselectItem = "DeselectItem";
		strings.put(DeselectItem, "Deselect Item");
		/** <summary>The name of the edit label command.</summary> */
		String EditLabel = "EditLabel";
		strings.put(EditLabel, "Edit Label");
		/** <summary>The keys to trigger the edit label command.</summary> */
		String EditLabelKey = "EditLabelKey";
		strings.put(EditLabelKey, "F2");
		/** <summary>The name of the enter group command.</summary> */
		String EnterGroup = "EnterGroup";
		strings.put(EnterGroup, "Enter Group");
		/** <summary>The keys to trigger the enter group command.</summary> */
		String EnterGroupKey = "EnterGroupKey";
		strings.put(EnterGroupKey, "Ctrl+Enter");
		/** <summary>The name of the exit group command.</summary> */
		String ExitGroup = "ExitGroup";
		strings.put(ExitGroup, "Exit Group");
		/** <summary>The keys to trigger the exit group command.</summary> */
		String ExitGroupKey = "ExitGroupKey";
		strings.put(ExitGroupKey, "Ctrl+Back_Space");
		/** <summary>The name of the expand group command.</summary> */
		String ExpandGroup = "ExpandGroup";
		strings.put(ExpandGroup, "Expand Group");
		/** <summary>The keys to trigger the expand group command.</summary> */
		String ExpandGroupKey = "ExpandGroupKey";
		strings.put(ExpandGroupKey, "Ctrl+Add;Ctrl+Plus");
		String RedoExpandNode = "ExpandNode.RedoName";
		strings.put(RedoExpandNode, "Expand Node");
		String UndoExpandNode = "ExpandNode.UndoName";
		strings.put(UndoExpandNode, "Collapse Node");
		/** <summary>The name of the fit graph bounds command.</summary> */
		String FitGraphBounds = "FitGraphBounds";
		strings.put(FitGraphBounds, "Fit Graph Bounds");
		/** <summary>The name of the group selection command.</summary> */
		String GroupSelection = "GroupSelection";
		strings.put(GroupSelection, "Group Selection");
		/** <summary>The keys to trigger the group selection command.</summary> */
		String GroupSelectionKey = "GroupSelectionKey";
		strings.put(GroupSelectionKey, "Ctrl+G");
		// Both the redo and undo keys for moving share the same text, because undoing a move is
		// still a move.
		String Move = "Move.RedoName";
		strings.put(Move, "Move Items");
		String MoveRedoName = "Move.UndoName";
		strings.put(MoveRedoName, "Move Items");
		String RedoMoveHandleCommand = "MoveHandle.RedoName";
		strings.put(RedoMoveHandleCommand, "Move Handle");
		String UndoMoveHandleCommand = "MoveHandle.UndoName";
		strings.put(UndoMoveHandleCommand, "Move Handle");
		String RedoRemoveBend = "RemoveBend.RedoName";
		strings.put(RedoRemoveBend, "Remove Bend");
		String UndoRemoveBend = "RemoveBend.UndoName";
		strings.put(UndoRemoveBend, "Add Bend");
		String RedoRemoveEdge = "RemoveEdge.RedoName";
		strings.put(RedoRemoveEdge, "Remove Edge");
		String UndoRemoveEdge = "RemoveEdge.UndoName";
		strings.put(UndoRemoveEdge, "Add Edge");
		/** <summary>The description for properly undoing/redoing remove label operations.</summary> */
		String RedoRemoveLabel = "RemoveLabel.RedoName";
		strings.put(RedoRemoveLabel, "Remove Label");
		/** <summary>The description for properly undoing/redoing remove label operations.</summary> */
		String UndoRemoveLabel = "RemoveLabel.UndoName";
		strings.put(UndoRemoveLabel, "Add Label");
		String RedoRemoveNode = "RemoveNode.RedoName";
		strings.put(RedoRemoveNode, "Remove Node");
		String UndoRemoveNode = "RemoveNode.UndoName";
		strings.put(UndoRemoveNode, "Add Node");
		String RedoRemovePort = "RemovePort.RedoName";
		strings.put(RedoRemovePort, "Remove Port");
		String UndoRemovePort = "RemovePort.UndoName";
		strings.put(UndoRemovePort, "Add Port");
		/** <summary>The name of the select item command.</summary> */
		String SelectItem = "SelectItem";
		strings.put(SelectItem, "Select Item");
		String RedoSetEdgeStyle = "SetEdgeStyle.RedoName";
		strings.put(RedoSetEdgeStyle, "Change Edge Style");
		String UndoSetEdgeStyle = "SetEdgeStyle.UndoName";
		strings.put(UndoSetEdgeStyle, "Change Edge Style");
		String RedoSetLabelModelParameter = "SetLabelModelParameter.RedoName";
		strings.put(RedoSetLabelModelParameter, "Change Label Position");
		String UndoSetLabelModelParameter = "SetLabelModelParameter.UndoName";
		strings.put(UndoSetLabelModelParameter, "Change Label Position");
		String RedoSetLabelStyle = "SetLabelStyle.RedoName";
		strings.put(RedoSetLabelStyle, "Change Label Style");
		String UndoSetLabelStyle = "SetLabelStyle.UndoName";
		strings.put(UndoSetLabelStyle, "Change Label Style");
		String SetLabelText_RedoName = "SetLabelText.RedoName";
		strings.put(SetLabelText_RedoName, "Change Label Text");
		String SetLabelText_UndoName = "SetLabelText.UndoName";
		strings.put(SetLabelText_UndoName, "Change Label Text");
		String RedoSetLocationModelParameter = "SetLocationModelParameter.RedoName";
		strings.put(RedoSetLocationModelParameter, "Change Port Location");
		String UndoSetLocationModelParameter = "SetLocationModelParameter.UndoName";
		strings.put(UndoSetLocationModelParameter, "Change Port Location");
		String RedoSetNodeStyle = "SetNodeStyle.RedoName";
		strings.put(RedoSetNodeStyle, "Change Node Style");
		String UndoSetNodeStyle = "SetNodeStyle.UndoName";
		strings.put(UndoSetNodeStyle, "Change Node Style");
		String RedoSetParent = "SetParent.RedoName";
		strings.put(RedoSetParent, "Change Parent");
		String UndoSetParent = "SetParent.UndoName";
		strings.put(UndoSetParent, "Change Parent");
		String RedoSetPorts = "SetPorts.RedoName";
		strings.put(RedoSetPorts, "Reconnect Edge");
		String UndoSetPorts = "SetPorts.UndoName";
		strings.put(UndoSetPorts, "Reconnect Edge");
		String RedoSetPortStyle = "SetPortStyle.RedoName";
		strings.put(RedoSetPortStyle, "Change Port Style");
		String UndoSetPortStyle = "SetPortStyle.UndoName";
		strings.put(UndoSetPortStyle, "Change Port Style");
		/** <summary>The description for properly undoing/redoing change preferred label size operations.</summary> */
		String RedoSetPreferredLabelSize = "SetPreferredLabelSize.RedoName";
		strings.put(RedoSetPreferredLabelSize, "Change Preferred Label Size");
		/** <summary>The description for properly undoing/redoing change preferred label size operations.</summary> */
		String UndoSetPreferredLabelSize = "SetPreferredLabelSize.UndoName";
		strings.put(UndoSetPreferredLabelSize, "Change Preferred Label Size");
		/** <summary>The name of the toggle group state command.</summary> */
		String ToggleExpansionState = "ToggleExpansionState";
		strings.put(ToggleExpansionState, "Toggle Group State");
		/** <summary>The keys to trigger the toggle group state command.</summary> */
		String ToggleExpansionStateKey = "ToggleExpansionStateKey";
		strings.put(ToggleExpansionStateKey, "Ctrl+Multiply");
		/** <summary>The name of the toggle item selection command.</summary> */
		String ToggleItemSelection = "ToggleItemSelection";
		strings.put(ToggleItemSelection, "Toggle Selection");
		/** <summary>Fallback for unavailable string table entries.</summary> */
		String Unavailable = "Unavailable";
		strings.put(Unavailable, "Unavailable");
		/** <summary>The name of the ungroup selection command.</summary> */
		String UngroupSelection = "UngroupSelection";
		strings.put(UngroupSelection, "Ungroup Selection");
		/** <summary>The keys to trigger the ungroup selection command.</summary> */
		String UngroupSelectionKey = "UngroupSelectionKey";
		strings.put(UngroupSelectionKey, "Ctrl+U");
		/** <summary>The name of the add label command.</summary> */
		String AddLabel = "AddLabel";
		strings.put(AddLabel, "Add Label");
		/** <summary>The keys to trigger the add label command.</summary> */
		String AddLabelKey = "AddLabelKey";
		strings.put(AddLabelKey, "Shift+F2");
		/** <summary>The name of the set current item command.</summary> */
		String SetCurrentItem = "SetCurrentItem";
		strings.put(SetCurrentItem, "Set Current Item");
		/** <summary>The keys to trigger the toggle item selection command.</summary> */
		String ToggleItemSelectionKey = "ToggleItemSelectionKey";
		strings.put(ToggleItemSelectionKey, "Ctrl+Space");
		/** <summary>The name of the zoom to current item command.</summary> */
		String ZoomToCurrentItem = "ZoomToCurrentItem";
		strings.put(ZoomToCurrentItem, "Zoom To Current Item");
		/** <summary>The caption shown if opening a file failed.</summary> */
		String OpenFileFailedCaption = "OpenFileFailed.Caption";
		strings.put(OpenFileFailedCaption, "Error Loading File");
		/** <summary>The message shown if opening a file failed.</summary> */
		String OpenFileFailedMessage = "OpenFileFailed.Message";
		strings.put(OpenFileFailedMessage, "There was a problem during the loading of the file.");
		/** <summary>The caption shown if saving a file failed.</summary> */
		String SaveFileFailedCaption = "SaveFileFailed.Caption";
		strings.put(SaveFileFailedCaption, "Error Saving File");
		/** <summary>The message shown if saving a file failed.</summary> */
		String SaveFileFailedMessage = "SaveFileFailed.Message";
		strings.put(SaveFileFailedMessage, "There was a problem during the saving of the file.");
		/** <summary>The default extension to use for open graph file dialog.</summary> */
		String GraphComponent_OpenFileDialog_DefaultExt = "GraphComponent.OpenFileDialog.DefaultExt";
		// The default extension is given without a leading dot.
		strings.put(GraphComponent_OpenFileDialog_DefaultExt, "graphml");
		/** <summary>The filter to use for the open graph file dialog.</summary> */
		String GraphComponent_OpenFileDialog_Filter = "GraphComponent.OpenFileDialog.Filter";
		// The filter alternates a description and a pattern, separated by bars, giving three
		// choices here.
		strings.put(GraphComponent_OpenFileDialog_Filter, "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*");
		/** <summary>The title to use for the open graph file dialog.</summary> */
		String GraphComponent_OpenFileDialog_Title = "GraphComponent.OpenFileDialog.Title";
		strings.put(GraphComponent_OpenFileDialog_Title, "Open Diagram...");
		/** <summary>The default extension to use for save graph file dialogs.</summary> */
		String GraphComponent_SaveFileDialog_DefaultExt = "GraphComponent.SaveFileDialog.DefaultExt";
		strings.put(GraphComponent_SaveFileDialog_DefaultExt, "graphml");
		/** <summary>The filter to use for the save graph file dialog.</summary> */
		String GraphComponent_SaveFileDialog_Filter = "GraphComponent.SaveFileDialog.Filter";
		strings.put(GraphComponent_SaveFileDialog_Filter, "GraphML Files|*.graphml|XML Files|*.xml|All files|*.*");
		/** <summary>The title to use for the save graph file dialog.</summary> */
		String GraphComponent_SaveFileDialog_Title = "GraphComponent.SaveFileDialog.Title";
		strings.put(GraphComponent_SaveFileDialog_Title, "Save Diagram...");
		String RedoCutCommand = "Cut.RedoName";
		strings.put(RedoCutCommand, "Redo Cut");
		String UndoCutCommand = "Cut.UndoName";
		strings.put(UndoCutCommand, "Undo Cut");
		String RedoDeleteSelection = "DeleteSelection.RedoName";
		strings.put(RedoDeleteSelection, "Redo Delete");
		String UndoDeleteSelection = "DeleteSelection.UndoName";
		strings.put(UndoDeleteSelection, "Undo Delete");
		String RedoPasteCommand = "Paste.RedoName";
		strings.put(RedoPasteCommand, "Redo Paste");
		String UndoPasteCommand = "Paste.UndoName";
		strings.put(UndoPasteCommand, "Undo Paste");
		String RedoAdjustToSizeConstraintsCommand = "AdjustToSizeConstraints.RedoName";
		strings.put(RedoAdjustToSizeConstraintsCommand, "Adjust Node Size");
		String UndoAdjustToSizeConstraintsCommand = "AdjustToSizeConstraints.UndoName";
		strings.put(UndoAdjustToSizeConstraintsCommand, "Adjust Node Size");
		/** <summary>The description for properly undoing/redoing node drag and drop add operations.</summary> */
		String RedoNodeDroppedCommand = "NodeDropInputMode.NodeDropped.RedoName";
		strings.put(RedoNodeDroppedCommand, "Add Node");
		/** <summary>The description for properly undoing/redoing node drag and drop remove operations.</summary> */
		String UndoNodeDroppedCommand = "NodeDropInputMode.NodeDropped.UndoName";
		strings.put(UndoNodeDroppedCommand, "Remove Node");
		/** <summary>The description for properly undoing/redoing change resize node operations.</summary> */
		String RedoResizeNodeCommand = "ResizeNode.RedoName";
		strings.put(RedoResizeNodeCommand, "Resize Node");
		/** <summary>The description for properly undoing/redoing change resize node operations.</summary> */
		String UndoResizeNodeCommand = "ResizeNode.UndoName";
		strings.put(UndoResizeNodeCommand, "Resize Node");
		String RedoSetLeafCommand = "SetLeaf.RedoName";
		strings.put(RedoSetLeafCommand, "Convert Back to Group Node");
		String UndoSetLeafCommand = "SetLeaf.UndoName";
		strings.put(UndoSetLeafCommand, "Convert to Normal Node");
		String RedoSetNonLeafCommand = "SetNonLeaf.RedoName";
		strings.put(RedoSetNonLeafCommand, "Convert Back to Normal Node");
		String UndoSetNonLeafCommand = "SetNonLeaf.UndoName";
		strings.put(UndoSetNonLeafCommand, "Convert to Group Node");
		String RedoCreateStripe = "CreateStripe.RedoName";
		strings.put(RedoCreateStripe, "CreateStripe");
		String UndoCreateStripe = "CreateStripe.UndoName";
		strings.put(UndoCreateStripe, "Add Stripe");
		String RedoRemoveStripe = "RemoveStripe.RedoName";
		strings.put(RedoRemoveStripe, "Add Stripe");
		String UndoRemoveStripe = "RemoveStripe.UndoName";
		strings.put(UndoRemoveStripe, "Remove Stripe");
		String RedoReparentStripeCommand = "ReparentStripe.RedoName";
		strings.put(RedoReparentStripeCommand, "Reparent Stripe");
		String UndoReparentStripeCommand = "ReparentStripe.UndoName";
		strings.put(UndoReparentStripeCommand, "Reparent Stripe");
		String RedoSetStripeInsets = "SetStripeInsets.RedoName";
		strings.put(RedoSetStripeInsets, "Change Stripe Insets");
		String UndoSetStripeInsets = "SetStripeInsets.UndoName";
		strings.put(UndoSetStripeInsets, "Change Stripe Insets");
		String RedoSetStripeMinimumSize = "SetStripeMinimumSize.RedoName";
		strings.put(RedoSetStripeMinimumSize, "Change Minimum Stripe Size");
		String UndoSetStripeMinimumSize = "SetStripeMinimumSize.UndoName";
		strings.put(UndoSetStripeMinimumSize, "Change Minimum Stripe Size");
		String RedoSetStripeSize = "SetStripeSize.RedoName";
		strings.put(RedoSetStripeSize, "Change Stripe Size");
		String UndoSetStripeSize = "SetStripeSize.UndoName";
		strings.put(UndoSetStripeSize, "Change Stripe Size");
		String RedoSetStripeStyle = "SetStripeStyle.RedoName";
		strings.put(RedoSetStripeStyle, "Change Stripe Style");
		String UndoSetStripeStyle = "SetStripeStyle.UndoName";
		strings.put(UndoSetStripeStyle, "Change Stripe Style");
		/** <summary>The name of the duplicate command.</summary> */
		String Duplicate = "Duplicate";
		strings.put(Duplicate, "Duplicate");
		/** <summary>The keys to trigger the duplicate command.</summary> */
		String DuplicateKey = "DuplicateKey";
		strings.put(DuplicateKey, "Ctrl+D");
		String ReverseEdge = "ReverseEdge";
		strings.put(ReverseEdge, "Reverse Edge");
		String ReverseEdgeKey = "ReverseEdgeKey";
		strings.put(ReverseEdgeKey, "Ctrl+R");

	}

	/**
	 * Declared after the static initializer; static fields initialize in textual order, so the
	 * table is already filled when the parser is created.
	 */
	private static final KeyStrokeParser keyStrokeParser = new KeyStrokeParser();

	/**
	 * Retrieves a resource string from the built-in string table.
	 * @param key The name of the string to retrieve.
	 * @return The resource string for the given key, or the "Unavailable" entry if there is none.
	 */
	@Deprecated
	@Internal
	public static final String getString(final String key) {
		// This default is only returned if the lookup itself fails before assigning, which the
		// code here never does.
		String ret = "Unavailable";
		try {
			// A key that is not in the table gives null here and falls through to the shared
			// "Unavailable" entry, so callers never receive null while that entry exists.
			ret = (strings != null) ? strings.get(key) : (key + " (Unavailable)");
			if (ret == null) {
				// This relies on the "Unavailable" entry staying in the table; removing it makes
				// unknown keys return null.
				ret = strings.get("Unavailable");
			}
		} catch (UnsupportedOperationException e) {
			throw e;
		}
		return ret;
	}

	/**
	 * Gets the key strokes with given name.
	 * <p>
	 * This method uses a naming convention to identify the values of a particular key combination, that is:
	 * For every <b>'name'</b> key combination there should be a <b>'nameKey'</b> entry holding the key combinations separated by <code>;</code>
	 */
	static final List<KeyStroke> getKeyStrokes(final String name) {
		// The "Key" suffix must match how entries are named in the table, for example
		// "CollapseGroup" reads "CollapseGroupKey"; renaming either side silently loses the
		// shortcut.
		return parseKeyStrokes(name + "Key", name + "KeyDisplayString");
	}

	private static List<KeyStroke> parseKeyStrokes(final String keyName,
                                                   final String keyDisplayName) {
		// The table is created in a static initializer, so this branch only guards against use
		// before class initialization has finished.
		if (strings == null) {
			return EmptyList.getInstance();
		}
		final String keysString = strings.get(keyName);
        // A missing or empty key entry returns null, while a missing table returns an empty list;
        // callers must handle both.
        if (StringExtensions.isNullOrEmpty(keysString)) {
            return null;
        }

        // Display strings are optional and looked up under the "KeyDisplayString" suffix; none are
        // defined in this table, so every parse currently runs without a display part.
        final String displayString = strings.get(keyDisplayName);
        final String displays;
        if (StringExtensions.isNullOrEmpty(displayString)) {
            displays = "";
        } else {
            displays = displayString;
        }
        ArrayList<KeyStroke> keyStrokes = new ArrayList<KeyStroke>();
        // Several shortcuts for one command are separated by semicolons, for example
        // "Ctrl+Subtract;Ctrl+Minus" yields two key strokes for collapse group.
        String[] keys = StringExtensions.split(keysString, ';');
        String[] displayStrings = StringExtensions.split(displays, ';');
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            // With one display string it is reused for every key; with several, key i takes
            // display i, and any key past the last display reuses the last one. An empty display
            // string yields a single empty element, so the prefixed value is just "," and is
            // dropped below.
            String displayString1 = displayStrings.length > 0 ? "," + displayStrings[Math.min(displayStrings.length - 1, i)] : "";
            // A value shorter than two characters is only the leading comma with nothing after it,
            // so it is cleared instead of passing an empty display name to the parser.
            if (displayString1.length() < 2) {
                displayString1 = "";
            }
            KeyStroke stroke = null;
            try {
                // The parser receives "key," plus the optional ",display" part, so a key with no
                // display still ends in a trailing comma, for example "Ctrl+G," for the group
                // selection shortcut.
                Object parsedKs = keyStrokeParser.parse(key + "," + displayString1);
                // Anything the parser returns that is not a KeyStroke is skipped, so one
                // unreadable entry drops only that key and not the whole list.
                stroke = (parsedKs instanceof KeyStroke) ? ((KeyStroke) parsedKs)
                        : null;
                if (stroke != null) {
                    keyStrokes.add(stroke);
                }
            } catch (UnsupportedOperationException e) {
            }
        }
        // An empty result becomes null, the same as a missing key entry, so callers see null both
        // when nothing is defined and when no entry parsed.
        return keyStrokes.size() > 0 ? keyStrokes : null;
	}

	/**
	 * The command name is both the display text key and the prefix for the shortcut entry, so one
	 * name must have a table entry and may have a matching "Key" entry. Without a shortcut entry
	 * the command is built with null key strokes.
	 */
	static final Command createCommand( final String name ) {
		Command result = null;
		try {
			result = new Command(
				getString(name),
				name,
				getKeyStrokes(name)
			);
		} catch (Exception e) {
            throw e;
		}
		return result;
	}

}

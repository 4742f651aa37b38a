package com.drarator.aurora.ui.view.actions;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import org.junit.Test;

import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.menu.ContextMenuBuilder;
import com.drarator.aurora.util.identifiers.Identifier;

/**
 * The menu entries that move flows to a new parent.
 */
public class ChangeParentActionTest {

	@Test
	public void offersToAddASecondFlowToAMoveStartedOnAnother() {
		ChangeParentAction moves = new ChangeParentAction();
		ContextMenuBuilder.ActionMap menu = new ContextMenuBuilder.ActionMap();
		moves.addParentChangeActions("flow", new GuiModelElementWrapper(new Identifier(1L), null), menu);
		// the user starts a move on the first flow, then opens the menu of a second one
		((Action) menu.getActions(ContextMenuBuilder.Category.UTILITY).get(0)).actionPerformed(null);
		menu = new ContextMenuBuilder.ActionMap();
		moves.addParentChangeActions("flow", new GuiModelElementWrapper(new Identifier(2L), null), menu);

		List<Object> names = new ArrayList<>();
		for (Object action : menu.getActions(ContextMenuBuilder.Category.UTILITY)) {
			names.add(((Action) action).getValue(Action.NAME));
		}
		assertEquals("[Add Move to Different Parent, Clear Parent Edit]", names.toString());
	}
}

/*
 * Builds a small panel for one unknown-id warning. It shows a 400-pixel HTML table naming the
 * element, the property, the type that could not be found and the attempted value. Below the
 * table, an Open Editor button is wired to an EditPropertiesAction for that element and property.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularEditor;
import com.drarator.aurora.ui.plugins.tabulareditor.TabularUnknownIdWarning;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.ui.view.actions.EditPropertiesAction;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class UnknownIdProblemLabel extends JComponent {

	private static final long serialVersionUID = 6532756428289568824L;

	public static enum ProblemType {
		ERROR, WARNING
	};

	public UnknownIdProblemLabel(TabularUnknownIdWarning idWarning, TabularEditor editor) {
		
		// Display names come from the global GUI data model, while the button acts on the element
		// as found in the editor's own data model.
		GuiModelElementWrapper element = GuiFacade.getGuiDataModel().getElement(idWarning.getId()); 
		String typeName = GuiFacade.getTerminologyManager().getTranslatedTypeName(element.getElementType());
		String elementName = GuiFacade.getTerminologyManager().getDisplayName(element); 
		
		String[][] messageData = new String[][] {
				{ typeName, elementName },
				{ "Property", idWarning.getDisplayPropertyName() },
				{ "Warning", String.format("Could not find %s", idWarning.getAllowedType()) },
				{ idWarning.getIdPropertyName(), idWarning.getAttemptedValue() }
		}; 
		
		JLabel label = new JLabel();
		label.setText(GuiUtil.getOnePixelHtmlTable(messageData, 400, label.getBackground(), true));
		
		// One centered column with two rows: the table in row 0 and the button in row 1.
		setLayout(new MigLayout("","[center]","[][]"));
		add(label,"cell 0 0");
		
		JButton editBtn = new JButton("Open Editor");
		editBtn.addActionListener(new EditPropertiesAction("Editor",
				editor.getDataModel().getElement(idWarning.getId()),
				idWarning.getRealPropertyName()));
		add(editBtn, "cell 0 1");
	}

}

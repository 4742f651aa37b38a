package jpdf.gui.component;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Maintains a flow of components that have icons to the left of them.
 */
public class IconComponentPanel extends JPanel
{
	/**
	 * Creates a new icon component panel using the layout, icons and
	 * components specified.
	 */
	public IconComponentPanel(LayoutManager theLayout, Icon[] theIconList, Icon[] theDisabledIconList,
			JComponent[] theComponentList, int theIconWidth, int theIconHeight)
	{
		//create the panel using the specified layout
		super(theLayout);

		//add panels that will hold two components, an icon and a component
		addIconPanels(theIconList, theDisabledIconList, theComponentList, theIconWidth, theIconHeight);
	}

	/**
	 * Creates a new icon component panel using the layout, icons and components specified.
	 */
	public IconComponentPanel(LayoutManager theLayout, Icon[] theIconList, Icon[] theDisabledIconList,
			JComponent[] theComponentList, int theIconAlignment, int[] theIconWidthList, int theIconHeight)
	{
		//create the panel using the specified layout
		super(theLayout);

		//add panels that will hold two components, an icon and a component
		addIconPanels(theIconList, theDisabledIconList, theComponentList, theIconAlignment, theIconWidthList, theIconHeight);
	}

	/**
	 * Sets the enabled state of the icon and component at one index.
	 */
	public void setEnabled(int theIndex, boolean isEnabled)
	{
		//determine the component at the specified index
		JPanel thePanel = (JPanel)getComponent(theIndex);

		//get the second component that should be the component for this panel
		JComponent theComponent = (JComponent)thePanel.getComponent(1);
		// Each row panel holds the icon label at index 0 and the component at index 1, in the
		// order addIconPanels adds them; the casts depend on that order.
		JLabel theIconLabel = (JLabel)thePanel.getComponent(0);

		//set the enabled state of the component and its icon
		theComponent.setEnabled(isEnabled);
		// The label shows its disabled icon when one was given; otherwise Swing greys the normal
		// icon.
		theIconLabel.setEnabled(isEnabled);
	}

	/**
	 * Adds an icon and corresponding component to the end of this panel.
	 */
	private void addIconPanels(Icon[] theIconList, Icon[] theDisabledIconList, JComponent[] theComponentList,
			int theIconWidth, int theIconHeight)
	{
		//create the layout (this should be the same for each icon & component list pair)
		FlowLayout theLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);

		//determine the size of each icon label
		Dimension theIconLabelSize = new Dimension(theIconWidth, theIconHeight);

		//create the panel and add them to this panel
		JPanel theIconPanel = null;
		// One FlowLayout instance is shared by every row panel; FlowLayout keeps no per-container
		// state, so sharing it is allowed.
		JLabel theIconLabel = null;
		// The component list sets the row count; the icon list, and the disabled list when given,
		// must be at least as long or indexing throws.
		for (int ii=0; ii<theComponentList.length; ii++)
		{
			//create an icon panel using the flow layout
			theIconPanel = new JPanel(theLayout);

			//add an icon label to the panel (using the new icon)
			theIconLabel = new JLabel(theIconList[ii]);
			// Right alignment with a fixed size keeps icons of different widths against their
			// components, so the components line up.
			theIconLabel.setHorizontalAlignment(SwingConstants.RIGHT);
			// Every label gets the same fixed size, for example 16 by 16, so rows align in a
			// column.
			theIconLabel.setPreferredSize(theIconLabelSize);

			//add a disabled icon to the icon label
			if (theDisabledIconList != null)
				theIconLabel.setDisabledIcon(theDisabledIconList[ii]);

			//add the icon to the panel
			theIconPanel.add(theIconLabel);

			//add the component
			theIconPanel.add(theComponentList[ii]);

			//add the panel to this panel
			add(theIconPanel);
		}
	}

	/**
	 * Adds an icon and corresponding component to the end of this panel.
	 */
	private void addIconPanels(Icon[] theIconList, Icon[] theDisabledIconList, JComponent[] theComponentList,
			int theIconAlignment, int[] theIconWidthList, int theIconHeight)
	{
		//create the layout (this should be the same for each icon & component list pair)
		FlowLayout theLayout = new FlowLayout(FlowLayout.LEFT, 0, 0);

		//create the panel and add them to this panel
		JPanel theIconPanel = null;
		// Same sharing of one layout across rows as in the fixed-width variant.
		JLabel theIconLabel = null;
		// Here the width list must also have an entry for each component.
		for (int ii=0; ii<theComponentList.length; ii++)
		{
			//create an icon panel using the flow layout
			theIconPanel = new JPanel(theLayout);

			//add an icon label to the panel (using the new icon)
			theIconLabel = new JLabel(theIconList[ii]);
			// The alignment is a SwingConstants horizontal value applied to every label.
			theIconLabel.setHorizontalAlignment(theIconAlignment);
			// Each row has its own icon width but all rows share one height.
			theIconLabel.setPreferredSize(new Dimension(theIconWidthList[ii], theIconHeight));

			//add a disabled icon to the icon label
			if (theDisabledIconList != null)
				theIconLabel.setDisabledIcon(theDisabledIconList[ii]);

			//add the icon to the panel
			theIconPanel.add(theIconLabel);

			//add the component
			theIconPanel.add(theComponentList[ii]);

			//add the panel to this panel
			add(theIconPanel);
		}
	}
}

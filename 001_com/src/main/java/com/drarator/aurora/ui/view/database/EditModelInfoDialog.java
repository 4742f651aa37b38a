package com.drarator.aurora.ui.view.database;

import com.drarator.aurora.database.DatabaseInterfaceDelegator;
import com.drarator.aurora.database.ModelInfo;
import com.drarator.aurora.ui.logic.FilePermissionValidator;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.view.helpers.HighlightedDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditModelInfoDialog extends HighlightedDialog
{
	protected JButton  _okayButton;
	protected JButton  _cancelButton;
	protected ModelInfoPanel _modelPanel;
	
	protected FilePermissionValidator _permissionValidator;
	
	/**
	 * Built by the copy constructor, so edits never touch _original until the caller takes
	 * getModelInfo().
	 */
	protected ModelInfo _info;   // the working copy of the info, which is only
								 // updated if the user accepts the changes
	protected ModelInfo _original; // the original copy
	
	protected boolean _success = false; // set to true once the changes are accepted,
										// left false in all other cases
	
	public EditModelInfoDialog(
			ModelInfo info,
			FilePermissionValidator permissionValidator)
	{
		// Always parented to the main window and always modal.
		super(GuiFacade.getMainWindow(), "Edit Schedule Info", true);
		
		_original = info;
		_info = new ModelInfo(info);
		_permissionValidator = permissionValidator;
		
		// initialize
		initComponents(info);
		
		// decorate
		decorateComponents();
		
		// listeners
		addListeners();
		
		// add components
		addComponents();
		
		// final decoration
		setResizable(true);
	}
	
	public ModelInfo getModelInfo()
	{
		return _info;
	}
	
	public boolean successful()
	{
		return _success;
	}
	
	protected void initComponents(ModelInfo info)
	{
		_okayButton = new JButton("OK");
		_cancelButton = new JButton("Cancel");
		_modelPanel = new ModelInfoPanel(true, true);
		_modelPanel.init();
		_modelPanel.setInfo(info);
	}
	
	protected void decorateComponents()
	{
		// Height 800 is fixed here; the constructor's later setResizable(true) overrides the false
		// below.
		setSize(new Dimension(350, 800));
		setResizable(false);
	}
	
	protected void addListeners()
	{
		_okayButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// validate that the entered data is acceptable
				
				// name cannot be blank or only whitespace
				String nameText = _modelPanel.getNameFieldValue();
				String trimmedName = nameText.trim();
				boolean proceed = true;
				// A blank name stops the save; the trim check below still runs and strips the
				// field.
				if(trimmedName.equals(""))
				{
					JOptionPane.showMessageDialog(
							EditModelInfoDialog.this, "Please enter a name.", "Please enter a name", 
							JOptionPane.WARNING_MESSAGE);
					proceed = false;
				}
				
				// whitespace is trimmed to avoid hard-to-understand names
				if(!trimmedName.equals(nameText))
				{
					// Writes the trimmed name back into the field, but the user must press OK
					// again. The warning shows only if no earlier warning did.
					_modelPanel.setNameFieldValue(trimmedName);
					if(proceed)
					{
						JOptionPane.showMessageDialog(
								EditModelInfoDialog.this, "Leading and trailing whitespace " +
										"is not allowed, to avoid hard to distinguish names.", 
										"Whitespace Removed", 
										JOptionPane.WARNING_MESSAGE);
						proceed = false;
					}
				}
				
				if(proceed)
				{
					// name cannot conflict with another schedule name
					DatabaseInterfaceDelegator dbInterface =
						GuiFacade.getDatabaseInterface();
					try
					{					
						// Reached only when the name equals its trim, so nameText is already
						// trimmed.
						ModelInfo prevInfo = dbInterface.getModelInfoForName(nameText);
						
						// Same-name info is accepted only when it equals the working copy, so
						// renaming to one's own current name is allowed, depending on
						// ModelInfo.equals.
						if((prevInfo == null) || (prevInfo.equals(_info)))	
						{
							// keep a copy of the entered name
							String tempName = nameText;
									
							// we pull information from other parts of the model info panel
							_modelPanel.updateModelInfo(_info);
							
							// then set the final name for _info
							_info.setName(tempName);
							
							// before setting success, we check permissions
							if(_permissionValidator.checkMetaInfoSaveAcceptability(_info))
							{
								_success = true;
								dispose();
							}
						}
						else
						{
							JOptionPane.showMessageDialog(
									EditModelInfoDialog.this, "That name is in use by another schedule." +
											"\nPlease enter a new name.", 
											"Name in use", 
											JOptionPane.WARNING_MESSAGE);
						}
					}
					catch(Exception e)
					{
						// Any database failure leaves the dialog open and _success false.
						dbInterface.recordAndDisplayDatabaseError(e);
					}
				}
			}
		});
		_cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent arg0)
			{
				// After cancel, getModelInfo() returns null; callers must check successful()
				// first.
				_info = null;		// ensure an inappropriate value cannot be used in any case
				dispose();
			}	
		});
	}
	
	protected void addComponents()
	{
		JPanel contentPane = new JPanel(new BorderLayout());
		JPanel donePanel = new JPanel();
		donePanel.add(_okayButton);
		donePanel.add(_cancelButton);
		
		contentPane.add(new JScrollPane(_modelPanel), BorderLayout.CENTER);
		contentPane.add(donePanel, BorderLayout.SOUTH);
		contentPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		setContentPane(contentPane);
	}

	/**
	 * Centres the dialog on the main window and makes Enter trigger OK; it blocks until closed.
	 */
	public void showDialog()
	{
		Point p = GuiFacade.getMainWindow().getLocation();
		Dimension d = GuiFacade.getMainWindow().getSize();
		setLocation(
				p.x + (d.width - getWidth()) / 2,
				p.y + (d.height - getHeight()) / 2);

		getRootPane().setDefaultButton(_okayButton);
		setVisible(true);
	}
}

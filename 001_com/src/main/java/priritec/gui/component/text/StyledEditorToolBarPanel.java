package priritec.gui.component.text;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;

import priritec.gui.component.combo.NumericInputComboBox;
import priritec.gui.component.combo.PopupListenerComboBox;
import priritec.gui.component.font.AbstractFontSelectionPanel;
import priritec.gui.component.popup.ColorSelectionPopupPanel;
import priritec.gui.layout.DividingFlowLayout;
import priritec.gui.layout.RowLayout;
import priritec.gui.plaf.PlafPainter;
import priritec.gui.utility.UIUtility;
import priritec.system.manage.BasicLocalizationManager;
import priritec.system.manage.BasicResourceManager;

/**
 * class StyledEditorToolBarPanel <br>
 * Tool bar panel that applies font, color, style and alignment attributes
 * to the text of a styled text pane.
 */

public class StyledEditorToolBarPanel
extends JPanel
implements CaretListener, UndoAdministrator.UndoRedoObserver {
	//==========================================================================
	// Static Field
	//

	/**
	 * Default font name
	 */
	protected static final String DEFAULT_FONT_NAME = "Monospaced";

	//
	// Static Field
	//==========================================================================


		//======================================================================
		// Static Inner Class
		//

			private static class UniformityInfoHolder {
				//==============================================================
				// Instance Field
				//

		/**
		 * Flag indicating whether the text alignment is uniform.
		 */
		private boolean alignmentUniform;

		/**
		 * Flag indicating whether the text color is uniform.
		 */
		private boolean colorUniform;

		/**
		 * Flag indicating whether the text font bold style is uniform.
		 */
		private boolean boldUniform;

		/**
		 * Flag indicating whether the text font italic style is uniform.
		 */
		private boolean italicUniform;

		/**
		 * Flag indicating whether the text underline style is uniform.
		 */
		private boolean underlineUniform;

		/**
		 * Flag indicating whether the text font name is uniform.
		 */
		private boolean fontNameUniform;

		/**
		 * Flag indicating whether the text font size is uniform.
		 */
		private boolean fontSizeUniform;

				//
				// Instance Field
				//==============================================================


				//**************************************************************
				// Private Method
				//

		/**
		 * Private constructor to hide.
		 */
		private UniformityInfoHolder() {
			super();

			this.reset();
		}

		/**
		 * Resets the flags to true.
		 */
		private void reset() {
			this.alignmentUniform = true;
			this.colorUniform = true;
			this.boldUniform = true;
			this.italicUniform = true;
			this.underlineUniform = true;
			this.fontNameUniform = true;
			this.fontSizeUniform = true;
		}

				//
				// Private Methods
				//**************************************************************
			}

		//
		// Static Inner Class
		//======================================================================


		//======================================================================
		// Inner Class
		//

		private abstract class AbstractToolBarButton
		extends JToggleButton
		implements ActionListener {
			//==============================================================
			// Instance Field
			//

			/**
			 * Text action of the button.
			 */
			protected final TextAction TEXT_ACTION;

			//
			// Instance Field
			//==============================================================


				//**************************************************************
				// Constructor
				//

			/**
			 * Constructs a button with the specified icon file name,
			 * tool tip text and action.
			 *
			 * @param theIconFileName String
			 * @param theToolTipText String
			 * @param theTextAction TextAction
			 */
			public AbstractToolBarButton(
							String theIconFileName, String theToolTipText, TextAction theTextAction) {
				super(BasicResourceManager.getIconResource(theIconFileName));

				this.TEXT_ACTION = theTextAction;

				this.initializeContents(theToolTipText);

				this.addActionListener(this);
			}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Interface Method Implementation : ActionListener
				//

			/**
			 * Invoked when this button is activated.
			 * Executes this button's text action and requests the focus on
			 * the styled editor text pane.
			 *
			 * @param theEvent ActionEvent
			 */
			public void actionPerformed(ActionEvent theEvent) {
				// The toolbar button is not focusable, so the event source is set to the text
				// pane; StyledEditorKit actions find their target editor from the event source.
				TEXT_ACTION
					.actionPerformed(new ActionEvent(CONTENT_TEXT_PANE, ActionEvent.ACTION_PERFORMED, null));

				CONTENT_TEXT_PANE.requestFocus();
			}

				//
				// Interface Method Implementation : ActionListener
				//**************************************************************


				//**************************************************************
				// Protected Method
				//

			 /**
			  * Applies this button's function to the currently selected text
			  * in the styled editor panel.
			  */
			protected void applyToSelectedText() {
				// A null event is passed; the event is rebuilt above with the text pane as source,
				// so the argument is never read.
				this.actionPerformed(null);
			}

				//
				// Protected Method
				//**************************************************************


				//**************************************************************
				// Private Method
				//

			/**
			 * Initializes this button's view.
			 *
			 * @param theToolTipText String
			 */
			private void initializeContents(String theToolTipText) {
				// Kept unfocusable so that clicking a button does not take the focus, and with it
				// the visible selection, away from the text pane.
				this.setFocusable(false);

				this.setPreferredSize(TOOLBAR_BUTTON_SIZE);
				this.setToolTipText(theToolTipText);
			}

				//
				// Private Method
				//**************************************************************
		}

		private class AlignCenterButton
		extends AbstractToolBarButton {
				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs an align center button.
			  */
				private AlignCenterButton() {
						super(
						"alignCenter.gif",
						"Align Center",
						new StyledEditorKit.AlignmentAction("align-center", StyleConstants.ALIGN_CENTER));
				}

			 /**
			  * @param theLocale Locale
			  */
				private AlignCenterButton(Locale theLocale) {
						super(
						"alignCenter.gif",
						BasicLocalizationManager.getLocalizedString("alignCenter"),
						new StyledEditorKit.AlignmentAction("align-center", StyleConstants.ALIGN_CENTER));
				}

				//
				// Constructor
				//**************************************************************
		}

		private class AlignLeftButton
		extends AbstractToolBarButton {
				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs an align left button.
			  */
				private AlignLeftButton() {
						super(
						"alignLeft.gif",
						"Align Left",
						new StyledEditorKit.AlignmentAction("align-left", StyleConstants.ALIGN_LEFT));
				}

			 /**
			  * @param theLocale Locale
			  */
				private AlignLeftButton(Locale theLocale) {
						super(
						"alignLeft.gif",
						BasicLocalizationManager.getLocalizedString("alignLeft"),
						new StyledEditorKit.AlignmentAction("align-left", StyleConstants.ALIGN_LEFT));
				}

				//
				// Constructor
				//**************************************************************
		}

		private class AlignRightButton
		extends AbstractToolBarButton {
				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs an align right button.
			  */
				private AlignRightButton() {
						super(
						"alignRight.gif",
						"Align Right",
						new StyledEditorKit.AlignmentAction("align-right", StyleConstants.ALIGN_RIGHT));
				}

			 /**
			  * @param theLocale Locale
			  */
				private AlignRightButton(Locale theLocale) {
						super(
						"alignRight.gif",
						BasicLocalizationManager.getLocalizedString("alignRight"),
						new StyledEditorKit.AlignmentAction("align-right", StyleConstants.ALIGN_RIGHT));
				}

				//
				// Constructor
				//**************************************************************
		}

		private abstract class AbstractFontStyleButton
		extends AbstractToolBarButton {

			public AbstractFontStyleButton(
						String theIconFileName, String theToolTipText, TextAction theTextAction) {
				super(theIconFileName, theToolTipText, theTextAction);
			}

				//**************************************************************
				// Interface Method Implementation : ActionListener
				//

			/**
			 * Invoked when this button is activated.
			 * Executes this button's text action and requests the focus
			 * on the styled editor text pane.
			 * If text is selected, updates this button's state from the last
			 * selected character.
			 *
			 * @param theEvent ActionEvent
			 */
			public void actionPerformed(ActionEvent theEvent) {
						StyledDocument theDoc = null;
						AttributeSet theProbeAttributeSet = null;
				int theSelectionStart = CONTENT_TEXT_PANE.getSelectionStart();
				int theSelectionEnd = CONTENT_TEXT_PANE.getSelectionEnd();

						// The selection bounds are read before the action runs, so the state is
						// probed over the same range that the action styled.
						super.actionPerformed(theEvent);

				if (theSelectionStart != theSelectionEnd) {
								theDoc = CONTENT_TEXT_PANE.getStyledDocument();
								// Reads back the style just applied from the last selected
								// character, so the toggle shows the actual result rather than
								// simply flipping. With an empty selection the button keeps the
								// state the toggle gave it.
								theProbeAttributeSet = theDoc.getCharacterElement(theSelectionEnd - 1).getAttributes();

					 this.updateButtonState(theProbeAttributeSet);
				}
			}

				//
				// Interface Method Implementation : ActionListener
				//**************************************************************


				//**************************************************************
				// Abstract Protected Method
				//

			/**
			 * Updates this button's selection state.
			 *
			 * @param theProbeAttributeSet AttributeSet
			 */
			protected abstract void updateButtonState(AttributeSet theProbeAttributeSet);

				//
				// Abstract Protected Method
				//**************************************************************
		}

		private class FontStyleBoldButton
		extends AbstractFontStyleButton {
				//**************************************************************
				// Constructor
				//

			/**
			 * Constructs a font style bold button.
			 */
				private FontStyleBoldButton() {
						super("fontBold.gif", "Bold", new StyledEditorKit.BoldAction());
				}

			 /**
			  * @param theLocale Locale
			  */
				private FontStyleBoldButton(Locale theLocale) {
						super(
						"fontBold.gif",
						BasicLocalizationManager.getLocalizedString("bold"),
						new StyledEditorKit.BoldAction());
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Override Protected Method : AbstractFontStyleButton
				//

			/**
			 * Updates this button's selection state.
			 *
			 * @param theProbeAttributeSet AttributeSet
			 */
			protected void updateButtonState(AttributeSet theProbeAttributeSet) {
				this.setSelected(StyleConstants.isBold(theProbeAttributeSet));
			}

				//
				// Override Protected Method : AbstractFontStyleButton
				//**************************************************************
		}

		private class FontStyleItalicButton
		extends AbstractFontStyleButton {
				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs a font style italic button.
			  */
				private FontStyleItalicButton() {
						super("fontItalic.gif", "Italic", new StyledEditorKit.ItalicAction());
				}

			 /**
			  * @param theLocale Locale
			  */
				private FontStyleItalicButton(Locale theLocale) {
						super(
								"fontItalic.gif",
								BasicLocalizationManager.getLocalizedString("italic"),
								new StyledEditorKit.ItalicAction());
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Override Protected Method : AbstractFontStyleButton
				//

			/**
			 * Updates this button's selection state.
			 *
			 * @param theProbeAttributeSet AttributeSet
			 */
			protected void updateButtonState(AttributeSet theProbeAttributeSet) {
				this.setSelected(StyleConstants.isItalic(theProbeAttributeSet));
			}

				//
				// Override Protected Method : AbstractFontStyleButton
				//**************************************************************
		}

		private class FontStyleUnderlineButton
		extends AbstractFontStyleButton {
				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs a font style underline button.
			  */
				private FontStyleUnderlineButton() {
						super("fontUnderline.gif", "Underline", new StyledEditorKit.UnderlineAction());
				}

			 /**
			  * @param theLocale Locale
			  */
				private FontStyleUnderlineButton(Locale theLocale) {
						super(
								"fontUnderline.gif",
								BasicLocalizationManager.getLocalizedString("underline"),
								new StyledEditorKit.UnderlineAction());
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Override Protected Method : AbstractFontStyleButton
				//

			/**
			 * Updates this button's selection state.
			 *
			 * @param theProbeAttributeSet AttributeSet
			 */
			protected void updateButtonState(AttributeSet theProbeAttributeSet) {
				this.setSelected(StyleConstants.isUnderline(theProbeAttributeSet));
			}

				//
				// Override Protected Method : AbstractFontStyleButton
				//**************************************************************
		}

		/**
		 * class FontNameComboBox <br>
		 * Combo box built into the styled editor toolbar panel.
		 * This combo box uses font names as items.
		 *
		 */
		private class FontNameComboBox
		extends PopupListenerComboBox {
			//==============================================================
			// Instance Field
			//

			/**
			 * Flag indicating whether the action listeners should be informed.
			 */
			private boolean toInformActionListeners = true;

			//
			// Instance Field
			//==============================================================


				//**************************************************************
				// Constructor
				//

			 /**
			  * Constructs a font name combo box and initializes the popup.
			  */
				private FontNameComboBox() {
						super(AbstractFontSelectionPanel.getFontNames(false));
				    this.addPopupMenuListener(this);

						this.setToolTipText("Font");
				}

			 /**
			  * @param theLocale Locale
			  */
				private FontNameComboBox(Locale theLocale) {
						super(AbstractFontSelectionPanel.getFontNames(theLocale, false));
				    this.addPopupMenuListener(this);

						this.setToolTipText(BasicLocalizationManager.getLocalizedString("font"));
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Override Method : PopupListenerComboBox
				//

			/**
			 * Invoked when the popup is hidden; moves the focus to the styled
			 * editor text pane.
			 *
			 * @param theEvent PopupMenuEvent
			 */
			public void popupMenuWillBecomeInvisible(PopupMenuEvent theEvent) {
				StyledEditorToolBarPanel.this.CONTENT_TEXT_PANE.requestFocus();
			}

			/**
			 * Invoked when an action occurs.
			 * Performs the action only if this combo box should inform the
			 * action listeners.
			 */
				protected void fireActionEvent() {
						// While the flag is false the selection change is only displayed; neither
						// listeners nor the font name action run.
						if (this.isToInformActionListeners()) {
								super.fireActionEvent();

								this.handleFontNameSelection();
						}
				}

				//
				// Override Method : PopupListenerComboBox
				//**************************************************************


				//**************************************************************
				// Private Method
				//

			/**
			 * Applies the currently selected font name to the selected text in
			 * the styled editor panel.
			 */
			private void handleFontNameSelection() {
				this.setSelectedTextFontName((String)this.getSelectedItem());
			}

			/**
			 * Answers whether the action listeners should be informed of this
			 * combo box status.
			 *
			 * @return boolean
			 */
			private boolean isToInformActionListeners() {
				return this.toInformActionListeners;
			}

			/**
			 * Selects the specified item in this combo box without performing
			 * any action.
			 *
			 * @param theItem Object
			 * @see JComboBox#setSelectedItem(Object)
			 */
				private void selectItemUninformed(Object theItem) {
				// The flag is restored afterwards. An exception from setSelectedItem would leave
				// it false and silence the box until set again.
				this.setToInformActionListeners(false);
				this.setSelectedItem(theItem);
				this.setToInformActionListeners(true);
				}

			/**
			 * Sets the specified font name to the currently selected text in
			 * the styled editor panel.
			 *
			 * @param theFontName String
			 */
			private void setSelectedTextFontName(String theFontName) {
				ActionEvent theEvent = null;

				theEvent = new ActionEvent(CONTENT_TEXT_PANE, ActionEvent.ACTION_PERFORMED, theFontName);

				// FontFamilyAction uses the event's command string as the family name when one is
				// given, which is why the name travels in the event.
				FONT_NAME_ACTION.actionPerformed(theEvent);
			}

			/**
			 * Sets the flag indicating whether this combo box should inform
			 * the action listeners of its current status.
			 *
			 * @param isToInform boolean
			 */
			private void setToInformActionListeners(boolean isToInform) {
				this.toInformActionListeners = isToInform;
			}

			/**
			 * Unselects the selection of this combo box.
			 */
				private void unselectItemUninformed() {
				this.setToInformActionListeners(false);
				// Clears the selection through the model, so the box shows no font name for a
				// mixed selection.
				this.getModel().setSelectedItem(null);
				this.setToInformActionListeners(true);
				}

				//
				// Private Method
				//**************************************************************
		}

		/**
		 * class FontSizeComboBox <br>
		 * Combo box built into the styled editor toolbar panel.
		 * This combo box uses font sizes as items.
		 * The selected size is applied to the text as an integer value.
		 *
		 */
		private class FontSizeComboBox
		extends NumericInputComboBox {
			//==============================================================
			// Instance Field
			//

			/**
			 * Flag indicating whether the action listeners should be informed.
			 */
			private boolean toInformActionListeners = true;

			//
			// Instance Field
			//==============================================================


				//**************************************************************
				// Constructor
				//

			/**
			 * Constructs a font size combo box and set the default items in the
			 * pop-up list.
			 * The default font sizes in the pop-up list range from 8 to 32.
			 *
			 * @see NumericInputComboBox#setValueRange(float, float)
			 */
				private FontSizeComboBox() {
						super(
								new float[] { 8.0f, 10.0f, 12.0f, 14.0f, 16.0f, 18.0f, 20.0f, 24.0f, 28.0f, 32.0f },
								8.0f,
								32.0f,
								"Font Size",
								true);
				    this.addPopupMenuListener(this);

						this.setToolTipText("Font Size");
				}

			/**
			 * @param theLocale Locale
			 */
				private FontSizeComboBox(Locale theLocale) {
						super(
								new float[] { 8.0f, 10.0f, 12.0f, 14.0f, 16.0f, 18.0f, 20.0f, 24.0f, 28.0f, 32.0f },
								8.0f,
								32.0f,
								"Font Size",
								true);
				    this.addPopupMenuListener(this);

						this.setToolTipText(BasicLocalizationManager.getLocalizedString("fontSize"));
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Override Method : NumericInputComboBox
				//

			/**
			 * Invoked when the popup is hidden; moves the focus to the styled
			 * editor text pane.
			 *
			 * @param theEvent PopupMenuEvent
			 */
			public void popupMenuWillBecomeInvisible(PopupMenuEvent theEvent) {
				StyledEditorToolBarPanel.this.CONTENT_TEXT_PANE.requestFocus();
			}

			/**
			 * Invoked when an action occurs.
			 * Performs the action only if this combo box should inform the
			 * action listeners.
			 *
			 * @see NumericInputComboBox#fireActionEvent()
			 */
				protected void fireActionEvent() {
						if (this.isToInformActionListeners()) {
								super.fireActionEvent();

								this.handleFontSizeSelection();
						}
				}

				//
				// Override Method : NumericInputComboBox
				//**************************************************************


				//**************************************************************
				// Private Method
				//

			/**
			 * Applies the currently selected font size to the selected text
			 * in the styled editor panel.
			 */
			private void handleFontSizeSelection() {
				ActionEvent theEvent = null;
				String theSelectedFontSize = null;

				if (this.isValueSet()) {
								// The float value is truncated, not rounded, before it is applied;
								// 10.9 becomes size 10. With no value set, nothing is applied.
								theSelectedFontSize = Integer.toString((int)this.getValue());

								theEvent
								= new ActionEvent(CONTENT_TEXT_PANE, ActionEvent.ACTION_PERFORMED, theSelectedFontSize);

								FONT_SIZE_ACTION.actionPerformed(theEvent);

					CONTENT_TEXT_PANE.requestFocus();
				}
			}

			/**
			 * Answers whether the action listeners should be informed of this
			 * combo box status.
			 *
			 * @return boolean
			 */
			private boolean isToInformActionListeners() {
				return this.toInformActionListeners;

			}

			/**
			 * Sets the specified font size to the currently selected text in
			 * the styled editor panel.
			 *
			 * @param theSize int
			 */
			private void setSelectedTextFontSize(int theSize) {
				// Setting the value with the flag true fires the action event, which is what
				// applies the size to the selected text.
				this.setValue(theSize);
			}

			/**
			 * Selects the specified font size in this combo box without
			 * performing any action.
			 *
			 * @param theValue float
			 */
				private void setValueUninformed(float theValue) {
				this.setToInformActionListeners(false);
				this.setValue(theValue);
				this.setToInformActionListeners(true);
				}

			/**
			 * Sets the flag indicating whether this combo box should inform
			 * the action listeners of its current status.
			 *
			 * @param isToInform boolean
			 */
			private void setToInformActionListeners(boolean isToInform) {
				this.toInformActionListeners = isToInform;
			}

			/**
			 * Unselects the selection of this combo box.
			 */
				private void unsetValueUninformed() {
				this.setToInformActionListeners(false);
				this.unsetValue();
				this.setToInformActionListeners(true);
				}

				//
				// Private Method
				//**************************************************************
		}

		/**
		 * class TextColorPopupPanel <br>
		 * Popup panel selecting the foreground color of the text.
		 */
		private class TextColorPopupPanel
		extends ColorSelectionPopupPanel
		implements ActionListener {
						//**************************************************************
						// Constructor
						//

			/**
			 * Simply constructs a popup panel.
			 */
			private TextColorPopupPanel() {
				super(getDefaultForegroundColorList(), 1, 0);

				this.selectColor(Color.BLACK, true);
				this.addActionListener(this);
				this.setToolTipText("Font Color");
			}

			/**
			 * @param theLocale Locale
			 */
				private TextColorPopupPanel(Locale theLocale) {
						super(getDefaultForegroundColorList(), 1, 0);

						this.selectColor(Color.BLACK, true);
						this.addActionListener(this);
						this.setToolTipText(BasicLocalizationManager.getLocalizedString("fontColor"));
				}

						//
						// Constructor
						//**************************************************************


						//**************************************************************
						// Interface Method : ActionListener
						//

			/**
			 * Invoked when an action occurs.
			 * Applies the selected color to the selected text through the
			 * foreground action.
			 *
			 * @param theEvent ActionEvent
			 */
			public void actionPerformed(ActionEvent theEvent) {
				Color theSelectedColor = this.getSelectedColor();

				theEvent
				= new ActionEvent(
											CONTENT_TEXT_PANE,
											ActionEvent.ACTION_PERFORMED,
											Integer.toString(theSelectedColor.getRGB()));

				FOREGROUND_ACTION.actionPerformed(theEvent);
			}

			/**
			 * Hides the pop-up list and requests the focus to the styled
			 * editor text pane.
			 *
			 * @see ColorSelectionPopupPanel#hidePopup()
			 */
			public void hidePopup() {
				super.hidePopup();

				StyledEditorToolBarPanel.this.CONTENT_TEXT_PANE.requestFocus();
			}

						//
						// Interface Method : ActionListener
						//**************************************************************


						//**************************************************************
						// Private Method
						//

			/**
			 * Sets the specified color to the currently selected text in the
			 * styled editor panel.
			 *
			 * @param theColor Color
			 */
			private void setSelectedTextColor(Color theColor) {
				// Selecting with true is expected to fire this panel's action listener, which
				// applies the color to the text.
				this.selectColor(theColor, true);
			}

						//
						// Private Method
						//**************************************************************
		}

		//
		// Inner Class
		//======================================================================


		//======================================================================
		// Inner Class
		//

		/**
		 * class FontStyleButtonAction <br>
		 * Key stroke action of the font style buttons.
		 * Toggles the attached button and then performs its function.
		 */
		private static class FontStyleButtonAction extends AbstractAction {
			//==============================================================
			// Instance Field
			//

			/**
			 * Font style button of this action.
			 */
			private final AbstractFontStyleButton FONT_STYLE_BUTTON;

			//
			// Instance Field
			//==============================================================


				//**************************************************************
				// Constructor
				//

			/**
			 * @param theFontStyleButton AbstractFontStyleButton
			 */
				private FontStyleButtonAction(AbstractFontStyleButton theFontStyleButton) {
					super();

					this.FONT_STYLE_BUTTON = theFontStyleButton;
				}

				//
				// Constructor
				//**************************************************************


				//**************************************************************
				// Interface Method : ActionListener
				//

			/**
			 * Invoked when an action occurs.
			 * Toggles the attached button and performs the attached button's
			 * function.
			 *
			 * @param theEvent ActionEvent
			 */
			public void actionPerformed(ActionEvent theEvent) {
									// The button is flipped first because the style actions toggle
									// the text attribute themselves; the button's own handler then
									// resyncs it from the text when a selection exists.
									this.FONT_STYLE_BUTTON.setSelected(!this.FONT_STYLE_BUTTON.isSelected());

									// Passes the key event along; the button handler replaces it
									// with one sourced at the text pane.
									this.FONT_STYLE_BUTTON.actionPerformed(theEvent);
			}

				//
				// Interface Method : ActionListener
				//**************************************************************
		}

		//
		// Inner Class
		//======================================================================


	//**************************************************************************
	// Static Fields
	//

	/**
	 * Foreground color action.
	 */
		protected static final AbstractAction FOREGROUND_ACTION
		= new StyledEditorKit.ForegroundAction("set-foreground-color", Color.red);

	/**
	 * Font name action.
	 */
		protected static final AbstractAction FONT_NAME_ACTION
		= new StyledEditorKit.FontFamilyAction("set-font-family", DEFAULT_FONT_NAME);

	/**
	 * Font size action.
	 */
		protected static final AbstractAction FONT_SIZE_ACTION
		= new StyledEditorKit.FontSizeAction("set-font-size", 12);

		/**
		 * Preferred size of tool bar separator.
		 */
		private static final Dimension TOOLBAR_SEPARATOR_SIZE = new Dimension(2, 20);

		/**
		 * Preferred size of each tool bar button.
		 */
		private static final Dimension TOOLBAR_BUTTON_SIZE = new Dimension(27, 25);

		/**
		 * Component gap between tool bar items.
		 */
		private static final int TOOLBAR_LAYOUT_GAP = 7;

	//
	// Static Fields
	//**************************************************************************


	//**************************************************************************
	// Class Static Fields
	//

	/**
	 * List of color pre-defined in this editor panel.
	 */
	private static Color[] defaultForegroundColorList
	= { Color.BLACK, Color.GRAY, Color.BLUE, Color.RED, Color.MAGENTA, new Color(0, 128, 0) };

	//
	// Class Static Fields
	//**************************************************************************


	//**************************************************************************
	// Instance Fields
	//

		/**
		 * Object used to hold whether the text attributes are uniform
		 * (same) over current selection.
		 */
		private final UniformityInfoHolder UNIFORMITY_INFO_HOLDER = new UniformityInfoHolder();

		/**
		 * Invisible toggle button to simulate alignment none button.
		 */
		private final JToggleButton ALIGNMENT_NONE_BUTTON = this.createInvisibleToggleButton();

		/**
		 * Alignment left button.
		 */
		private final AbstractToolBarButton ALIGNMENT_LEFT_BUTTON;

		/**
		 * Alignment center button.
		 */
		private final AbstractToolBarButton ALIGNMENT_CENTER_BUTTON;

		/**
		 * Alignment right button.
		 */
		private final AbstractToolBarButton ALIGNMENT_RIGHT_BUTTON;

		/**
		 * Font bold style button.
		 */
		private final AbstractFontStyleButton FONT_STYLE_BOLD_BUTTON;

		/**
		 * Font italic style button.
		 */
		private final AbstractFontStyleButton FONT_STYLE_ITALIC_BUTTON;

		/**
		 * Font underline style button.
		 */
		private final AbstractFontStyleButton FONT_STYLE_UNDERLINE_BUTTON;

		/**
		 * Text color popup panel.
		 */
		private final TextColorPopupPanel COLOR_POPUP_PANEL;

		/**
		 * Font name combo box.
		 */
		private final FontNameComboBox FONT_NAME_COMBO_BOX;

		/**
		 * Font size combo box.
		 */
		private final FontSizeComboBox FONT_SIZE_COMBO_BOX;

		/**
		 * Object that performs undo-redo recording.
		 */
		protected final UndoAdministrator UNDO_ADMINISTRATOR;

		/**
		 * Styled text pane over which this editor panel performs styling.
		 */
		protected final JTextPane CONTENT_TEXT_PANE;

	//
	// Instance Fields
	//**************************************************************************


		//****************************************************************
		// Constructor
		//

	/**
	 * Constructs an editor panel with an already-existing text pane.
	 * Sets up this editor panel's contents.
	 *
	 * @param theTargetTextPane JTextPane
	 * @exception NullPointerException if the text pane is null.
	 */
		public StyledEditorToolBarPanel(JTextPane theTargetTextPane) {
				this(null, theTargetTextPane);
		}

	/**
	 * Constructor with the specified locale.
	 * Without a locale, the tool tips are not localized.
	 *
	 * @param theLocale Locale
	 * @param theTargetTextPane JTextPane
	 */
		public StyledEditorToolBarPanel(Locale theLocale, JTextPane theTargetTextPane) {
				super();

				if (theLocale == null) {
					 this.ALIGNMENT_LEFT_BUTTON = new AlignLeftButton();
					 this.ALIGNMENT_CENTER_BUTTON = new AlignCenterButton();
					 this.ALIGNMENT_RIGHT_BUTTON = new AlignRightButton();
					 this.FONT_STYLE_BOLD_BUTTON = new FontStyleBoldButton();
					 this.FONT_STYLE_ITALIC_BUTTON = new FontStyleItalicButton();
					 this.FONT_STYLE_UNDERLINE_BUTTON = new FontStyleUnderlineButton();
					 this.COLOR_POPUP_PANEL = new TextColorPopupPanel();
					 this.FONT_NAME_COMBO_BOX = new FontNameComboBox();
					 this.FONT_SIZE_COMBO_BOX = new FontSizeComboBox();
				} else {
					 this.ALIGNMENT_LEFT_BUTTON = new AlignLeftButton(theLocale);
					 this.ALIGNMENT_CENTER_BUTTON = new AlignCenterButton(theLocale);
					 this.ALIGNMENT_RIGHT_BUTTON = new AlignRightButton(theLocale);
					 this.FONT_STYLE_BOLD_BUTTON = new FontStyleBoldButton(theLocale);
					 this.FONT_STYLE_ITALIC_BUTTON = new FontStyleItalicButton(theLocale);
					 this.FONT_STYLE_UNDERLINE_BUTTON = new FontStyleUnderlineButton(theLocale);
					 this.COLOR_POPUP_PANEL = new TextColorPopupPanel(theLocale);
					 this.FONT_NAME_COMBO_BOX = new FontNameComboBox(theLocale);
					 this.FONT_SIZE_COMBO_BOX = new FontSizeComboBox(theLocale);
				}

				this.CONTENT_TEXT_PANE = theTargetTextPane;

				// The undo administrator gets this panel as its observer, so undone and redone
				// calls resync the controls.
				this.UNDO_ADMINISTRATOR = new UndoAdministrator(theTargetTextPane, this, false);

				// The color popup is given the font combo box height so the items in the font row
				// line up.
				this.COLOR_POPUP_PANEL.setPreferredHeight(this.FONT_NAME_COMBO_BOX.getPreferredSize().height);

				this.configureTargetTextPane(theTargetTextPane);

				this.initializeContents();

				// Called once with no event so the controls show the attributes at the initial
				// caret before any caret moves.
				this.caretUpdate(null);
		}

		//
		// Constructor
		//****************************************************************


		//****************************************************************
		// CaretListener Interface Method Implementation
		//

	/**
	 * Updates the font name and size combo boxes, the color popup, the font
	 * style buttons and the alignment buttons with current data of the
	 * styled document highlighted by current selection.
	 *
	 * @param theEvent CaretEvent
	 */
		public void caretUpdate(CaretEvent theEvent) {
			StyledDocument theDoc = this.CONTENT_TEXT_PANE.getStyledDocument();
			AttributeSet theProbeAttributeSet = null;
			Color thePopupColor = null;
			Color theTextColor = null;
			String theComboFontName = null;
			String theTextFontName = null;
			Element theParagraphElement = null;
			boolean isCaretAtParagraphStart = false;
			int theComboFontSize = 0;
			int theTextFontSize = 0;
			int theAlignment = 0;

			int theSelectionStart = this.CONTENT_TEXT_PANE.getSelectionStart();
			int theSelectionEnd = this.CONTENT_TEXT_PANE.getSelectionEnd();

		 if (theSelectionStart != theSelectionEnd) {
			this.updateUniformityInfoHolder(theDoc, theSelectionStart, theSelectionEnd);
		 } else {
			// An empty selection has nothing to compare, so every attribute is treated as uniform
			// and taken from the single probe character.
			this.UNIFORMITY_INFO_HOLDER.reset();

			theParagraphElement = theDoc.getParagraphElement(theSelectionStart);

			// Only computed for an empty selection; with a non-empty selection this stays false
			// and the probe is the last selected character.
			isCaretAtParagraphStart = theSelectionStart == theParagraphElement.getStartOffset();
		 }

		 if (isCaretAtParagraphStart) {
			// At a paragraph start there is no preceding character in the same paragraph, so the
			// character under the caret is probed instead of the one before it.
			theProbeAttributeSet = theDoc.getCharacterElement(theSelectionStart).getAttributes();
		 } else {
			// With a selection or a caret inside a paragraph, the attributes are read from the
			// character just before the end, the one whose style newly typed text would continue.
			// For a caret at offset 0 this branch would ask for offset -1, which is why the
			// paragraph-start case is split off above.
			theProbeAttributeSet = theDoc.getCharacterElement(theSelectionEnd - 1).getAttributes();
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.fontNameUniform) {
			theTextFontName = StyleConstants.getFontFamily(theProbeAttributeSet);
			theComboFontName = (String)this.FONT_NAME_COMBO_BOX.getSelectedItem();

			// The font family read from attributes is taken to be non-null, since equals is called
			// on it.
			if (!theTextFontName.equals(theComboFontName)) {
			 // Updated without firing, because firing would apply the font name back to the text
			 // and record an edit just from moving the caret.
			 this.FONT_NAME_COMBO_BOX.selectItemUninformed(theTextFontName);
			}
		 } else {
			this.FONT_NAME_COMBO_BOX.unselectItemUninformed();
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.fontSizeUniform) {
			theTextFontSize = StyleConstants.getFontSize(theProbeAttributeSet);
			theComboFontSize = (int)this.FONT_SIZE_COMBO_BOX.getValue();

			if (theTextFontSize != theComboFontSize) {
			 // Same reason as the font name: the value is shown, not applied. The font size from
			 // the attributes is an int, while the combo box holds a float, so the comparison
			 // above truncates the combo value first; for example 12.0 and 12 compare equal.
			 this.FONT_SIZE_COMBO_BOX.setValueUninformed((float)theTextFontSize);
			}
		 } else {
			this.FONT_SIZE_COMBO_BOX.unsetValueUninformed();
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.colorUniform) {
			theTextColor = StyleConstants.getForeground(theProbeAttributeSet);
			thePopupColor = this.COLOR_POPUP_PANEL.getSelectedColor();

			if (!theTextColor.equals(thePopupColor)) {
			 // The last argument is true only when the popup had no color selected, as after a
			 // non-uniform selection cleared it.
			 this.COLOR_POPUP_PANEL.selectColor(theTextColor, false, thePopupColor == null);

			 // The caret takes the text color so it stays visible on colored text; it is only
			 // changed when the shown color differs.
			 this.CONTENT_TEXT_PANE.setCaretColor(theTextColor);
			}
		 } else {
			this.COLOR_POPUP_PANEL.unselectColor(false);

			// A mixed-color selection has no single color to follow, so the caret falls back to
			// black.
			this.CONTENT_TEXT_PANE.setCaretColor(Color.BLACK);
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.boldUniform) {
				this.FONT_STYLE_BOLD_BUTTON.setSelected(StyleConstants.isBold(theProbeAttributeSet));
		 } else {
				this.FONT_STYLE_BOLD_BUTTON.setSelected(false);
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.italicUniform) {
				this.FONT_STYLE_ITALIC_BUTTON.setSelected(StyleConstants.isItalic(theProbeAttributeSet));
		 } else {
				this.FONT_STYLE_ITALIC_BUTTON.setSelected(false);
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.underlineUniform) {
				this.FONT_STYLE_UNDERLINE_BUTTON.setSelected(StyleConstants.isUnderline(theProbeAttributeSet));
		 } else {
				this.FONT_STYLE_UNDERLINE_BUTTON.setSelected(false);
		 }

		 if (this.UNIFORMITY_INFO_HOLDER.alignmentUniform) {
			theAlignment = StyleConstants.getAlignment(theProbeAttributeSet);

			if (theAlignment == StyleConstants.ALIGN_CENTER) {
			 this.ALIGNMENT_CENTER_BUTTON.setSelected(true);

			} else if (theAlignment == StyleConstants.ALIGN_RIGHT) {
			 this.ALIGNMENT_RIGHT_BUTTON.setSelected(true);

			} else {
			 // Any alignment other than center or right, including justified, is shown as left.
			 this.ALIGNMENT_LEFT_BUTTON.setSelected(true);
 		 }

		 } else { // !this.UNIFORMITY_INFO_HOLDER.alignmentUniform
				// Selecting the hidden button in the same group deselects all three visible
				// alignment buttons; a ButtonGroup offers no other way to show none selected once
				// one has been chosen.
				this.ALIGNMENT_NONE_BUTTON.setSelected(true);
 	 }
		}

		//
		// CaretListener Interface Method Implementation
		//****************************************************************


		//****************************************************************
		// Class Method
		//

	/**
	 * Answers the list of default foreground colors.
	 *
	 * @return Color[]
	 * @see #setDefaultForegroundColorList
	 */
		public static Color[] getDefaultForegroundColorList() {
				return defaultForegroundColorList;
	}

		//
		// Class Method
		//****************************************************************


		//****************************************************************
		// Instance Method
		//

	/**
	 * Adds the specified component at the end of this editor tool bar.
	 * A separator is appended to the last component group before the
	 * specified component is added, followed by a dividing separator.
	 *
	 * @param theControlComponent JComponent
	 */
		public void addControlComponent(JComponent theControlComponent) {
		 // Assumes at least one component exists, which the constructor's content ensures. The
		 // last component gets a trailing separator only when it is a container that shows added
		 // children, as the group panels are.
		 JComponent theLastComponent = (JComponent)this.getComponent(this.getComponentCount() - 1);

		 theLastComponent.add(this.createToolBarSeparator());

		 this.add(theControlComponent);
		 this.add(new JSeparator(SwingConstants.HORIZONTAL));
		}

	/**
	 * Returns the styled document displayed in this editor panel.
	 *
	 * @return DefaultStyledDocument
	 */
		public DefaultStyledDocument getStyledDocument() {
				// The cast fails with ClassCastException if the pane holds a styled document of
				// another class.
				return (DefaultStyledDocument)this.CONTENT_TEXT_PANE.getStyledDocument();
		}

	/**
	 * Returns the text pane edited through this editor panel.
	 *
	 * @return JTextPane
	 */
		public JTextPane getTextPane() {
				return this.CONTENT_TEXT_PANE;
		}

	/**
	 * Lays out the tool bar items in a single row.
	 */
		public void layoutSingleRow() {
			// Replaces the layout set in initializeContents with a single row, keeping the same
			// gap.
			this.setLayout(new RowLayout(2, 1, TOOLBAR_LAYOUT_GAP));
		}

	/**
	 * Updates the tool bar state after a redo.
	 */
	public void redone() {
		 this.caretUpdate(null);
	}

	/**
	 * Selects the range of text in the text pane.
	 *
	 * @param theStartOffset int
	 * @param theEndOffset int
	 * @see JTextPane#select(int, int)
	 */
	public void select(int theStartOffset, int theEndOffset) {
		this.CONTENT_TEXT_PANE.select(theStartOffset, theEndOffset);
	}

	/**
	 * Sets the list of default colors for text foreground in this editor panel.
	 * The list is used by tool bars constructed afterwards.
	 *
	 * @param theColorList Color[]
	 * @see #getDefaultForegroundColorList
	 */
		public static void setDefaultForegroundColorList(Color[] theColorList) {
				// The array is stored as given; color popups already built keep the list they were
				// built with.
				defaultForegroundColorList = theColorList;
	}

	/**
	 * Sets whether this editor panel and its text pane are enabled.
	 * A disabled text pane is made transparent and no longer updates
	 * this tool bar on caret changes.
	 *
	 * @param isEnabled boolean
	 */
	public void setEnabled(boolean isEnabled) {
		// Repeated calls with the same state do nothing, so the caret listener is never added
		// twice.
		if (isEnabled != this.isEnabled()) {
			super.setEnabled(isEnabled);

			UIUtility.setInputEnabled(this, isEnabled);

			this.CONTENT_TEXT_PANE.setEnabled(isEnabled);

			if (isEnabled) {
			 this.CONTENT_TEXT_PANE.setOpaque(true);

			 this.CONTENT_TEXT_PANE.addCaretListener(this);
			} else {
			 this.CONTENT_TEXT_PANE.setOpaque(false);

			 // While disabled, caret moves leave the toolbar controls unchanged.
			 this.CONTENT_TEXT_PANE.removeCaretListener(this);
			}
		}
	}

	/**
	 * Sets the items of the font size combo box.
	 *
	 * @param theValueList float[]
	 * @see NumericInputComboBox#setValueList(float[], boolean)
	 */
		public void setFontSizeList(float[] theValueList) {
			this.FONT_SIZE_COMBO_BOX.setValueList(theValueList, true);
		}

	/**
	 * Sets the valid range of font sizes of the font size combo box.
	 *
	 * @param theMinimum float
	 * @param theMaximum float
	 * @see NumericInputComboBox#setValueRange(float, float)
	 */
		public void setFontSizeValueRange(float theMinimum, float theMaximum) {
			this.FONT_SIZE_COMBO_BOX.setValueRange(theMinimum, theMaximum);
		}

	/**
	 * Sets text in the selected range to be in the center alignment.
	 *
	 * @see AlignCenterButton#applyToSelectedText
	 */
		public void setTextAlignmentCenter() {
			this.ALIGNMENT_CENTER_BUTTON.applyToSelectedText();
		}

	/**
	 * Toggles bold on the text in the current selection range in the content
	 * text pane, and then focuses on the text pane.
	 *
	 * @see FontStyleBoldButton#applyToSelectedText
	 */
		public void setTextBold() {
			this.FONT_STYLE_BOLD_BUTTON.applyToSelectedText();
		}

	/**
	 * Selects the specified color for text in the styled editor panel.
	 *
	 * @param theColor Color
	 */
		public void setTextColor(Color theColor) {
			this.COLOR_POPUP_PANEL.setSelectedTextColor(theColor);
		}

	/**
	 * Applies the specified font name to the selected text in
	 * the styled editor panel.
	 *
	 * @param theName String
	 */
		public void setTextFontName(String theName) {
			this.FONT_NAME_COMBO_BOX.setSelectedTextFontName(theName);
		}

	/**
	 * Selects the specified font size to the currently selected text in
	 * the styled editor panel.
	 *
	 * @param theSize int
	 */
		public void setTextFontSize(int theSize) {
			this.FONT_SIZE_COMBO_BOX.setSelectedTextFontSize(theSize);
		}

	/**
	 * Sets the specified styled document as the content document editable
	 * in this editor panel.
	 * @param theDocument DefaultStyledDocument
	 * @exception NullPointerException if the document is null.
	 * @see JTextPane#setStyledDocument
	 */
		public void setStyledDocument(DefaultStyledDocument theDocument) {
			// Edits recorded against the old document are dropped first; undoing them on the new
			// document would apply them to the wrong text.
			this.UNDO_ADMINISTRATOR.discardAllEdits();
			// Detached from the old document before the switch so that the old document's later
			// edits are no longer recorded.
			this.getStyledDocument().removeUndoableEditListener(this.UNDO_ADMINISTRATOR);

			this.CONTENT_TEXT_PANE.setStyledDocument(theDocument);

			// A null document would fail here with NullPointerException, after the text pane has
			// already been given it.
			theDocument.addUndoableEditListener(this.UNDO_ADMINISTRATOR);

			this.caretUpdate(null);
		}

	/**
	 * Updates the tool bar state after an undo.
	 */
	public void undone() {
		this.caretUpdate(null);
	}

		//
		// Instance Method
		//****************************************************************


		//****************************************************************
		// Private Method
		//

		/**
		 * Adds key strokes to the specified text component to achieve
		 * styled text editing even with key combinations.
		 *
		 * @param theTargetTextPane JTextPane
		 * @exception NullPointerException if the text pane is null.
		 */
		private void addKeyboardActions(JTextPane theTargetTextPane) {
					InputMap theInputMap = theTargetTextPane.getInputMap(JComponent.WHEN_FOCUSED);
					ActionMap theActionMap = theTargetTextPane.getActionMap();
					String theActionName = null;

					theActionName = "Font-Bold";

					theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK), theActionName);
					theActionMap.put(theActionName, new FontStyleButtonAction(this.FONT_STYLE_BOLD_BUTTON));

					theActionName = "Font-Italic";

					theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK), theActionName);
					theActionMap.put(theActionName, new FontStyleButtonAction(this.FONT_STYLE_ITALIC_BUTTON));

					theActionName = "Font-Underline";

					theInputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_U, InputEvent.CTRL_MASK), theActionName);
					theActionMap.put(theActionName, new FontStyleButtonAction(this.FONT_STYLE_UNDERLINE_BUTTON));
		}

		/**
	 * Configures the specified already-existing text pane.
	 * Configuration includes the selection colors, a white opaque
	 * background, the two-tone selection caret, this panel as caret
	 * listener and the key strokes needed for editing font styles.
	 *
	 * @param theTargetTextPane JTextPane
	 */
		private void configureTargetTextPane(JTextPane theTargetTextPane) {
			theTargetTextPane.setSelectionColor(PlafPainter.SELECTION_BACKGROUND_COLOR);
			theTargetTextPane.setSelectedTextColor(PlafPainter.SELECTION_FOREGROUND_COLOR);
			theTargetTextPane.setBackground(Color.WHITE);
 		theTargetTextPane.setOpaque(true);

 		// A new caret replaces the pane's current one.
 		theTargetTextPane.setCaret(new TwoToneSelectionCaret(null));

			// Registered here at construction; setEnabled removes and re-adds this same listener.
			theTargetTextPane.addCaretListener(this);

			this.addKeyboardActions(theTargetTextPane);
		}

		/**
		 * Creates a toggle button which is invisible to the user.
		 * Used as an align none button, so that no visible alignment button
		 * is selected when the selected range of a styled document is not
		 * uniform in its text alignment.
		 *
		 * @return JToggleButton
		 */
		private JToggleButton createInvisibleToggleButton() {
			JToggleButton theButton = new JToggleButton();

			theButton.setVisible(false);

			return theButton;
		}

		/**
		 * Creates the align button group panel for the styled editor toolbar
		 * panel.
		 * Includes the alignment left, center, and right buttons.
		 *
		 * @return JPanel
		 */
		private JPanel createToolBarAlignmentPanel() {
		 ButtonGroup theButtonGroup = new ButtonGroup();
		 JPanel thePanel = new JPanel(new RowLayout(2, 2));

		 thePanel.add(this.ALIGNMENT_LEFT_BUTTON);
		 theButtonGroup.add(this.ALIGNMENT_LEFT_BUTTON);

		 thePanel.add(this.ALIGNMENT_CENTER_BUTTON);
		 theButtonGroup.add(this.ALIGNMENT_CENTER_BUTTON);

		 thePanel.add(this.ALIGNMENT_RIGHT_BUTTON);
		 theButtonGroup.add(this.ALIGNMENT_RIGHT_BUTTON);

		 // Solves no-button-selected problem.
		 theButtonGroup.add(this.ALIGNMENT_NONE_BUTTON);

		 return thePanel;
		}

		/**
		 * Creates the component panel for the font name and size combo
		 * boxes and the color popup for the styled editor toolbar panel.
		 * Includes a separator at its panel end.
		 *
		 * @return JPanel
		 */
		private JPanel createToolBarFontPanel() {
			JPanel thePanel = new JPanel(new RowLayout(2, 5));

			thePanel.add(this.FONT_NAME_COMBO_BOX);
			thePanel.add(this.FONT_SIZE_COMBO_BOX);
			thePanel.add(this.COLOR_POPUP_PANEL);

			thePanel.add(this.createToolBarSeparator());

			return thePanel;
		}

		/**
		 * Creates the panel of the font style toggle buttons
		 * for the styled editor toolbar panel.
		 * Includes a separator at the panel end.
		 * @return JPanel
		 */
		private JPanel createToolBarFontStylePanel() {
			JPanel thePanel = new JPanel(new RowLayout(2, 2));

			thePanel.add(this.FONT_STYLE_BOLD_BUTTON);
			thePanel.add(this.FONT_STYLE_ITALIC_BUTTON);
			thePanel.add(this.FONT_STYLE_UNDERLINE_BUTTON);

			thePanel.add(this.createToolBarSeparator());

			return thePanel;
		}

		/**
		 * Creates a vertical separator for this styled editor toolbar panel.
		 * @return JSeparator
		 */
		private JSeparator createToolBarSeparator() {
			JSeparator theSeparator = new JSeparator(SwingConstants.VERTICAL);

			theSeparator.setPreferredSize(TOOLBAR_SEPARATOR_SIZE);

			return theSeparator;
		}

		/**
		 * Initializes this styled editor panel's view with three component
		 * groups: font name and size combo boxes with the color pop-up; font
		 * style buttons; and align group panel.
		 */
		private void initializeContents() {
			this.setLayout(
				new DividingFlowLayout(FlowLayout.LEFT, TOOLBAR_LAYOUT_GAP, TOOLBAR_LAYOUT_GAP, false));

			this.add(this.createToolBarFontPanel());
			this.add(new JSeparator(SwingConstants.HORIZONTAL));

			this.add(this.createToolBarFontStylePanel());
			this.add(new JSeparator(SwingConstants.HORIZONTAL));

			this.add(this.createToolBarAlignmentPanel());
		}

		/**
		 * Updates the uniformity info holder with information on
		 * whether the text attributes within the specified range are uniform.
		 *
		 */
		private void updateUniformityInfoHolder(
						StyledDocument theDoc, int theStartOffset, int theEndOffset) {
			Element theCharElement = theDoc.getCharacterElement(theStartOffset);
			AttributeSet theAttributeSet = theCharElement.getAttributes();
		 Color theFirstColor = StyleConstants.getForeground(theAttributeSet);
		 String theFirstFontName = StyleConstants.getFontFamily(theAttributeSet);
		 boolean isFirstBold = StyleConstants.isBold(theAttributeSet);
		 boolean isFirstItalic = StyleConstants.isItalic(theAttributeSet);
		 boolean isFirstUnderline = StyleConstants.isUnderline(theAttributeSet);
		 int theFirstAlignment = StyleConstants.getAlignment(theAttributeSet);
		 int theFirstFontSize = StyleConstants.getFontSize(theAttributeSet);
		 int theOffset = 0;

		 // Flags start true and are only ever cleared below, so a one-character selection, where
		 // the loop runs zero times, reports every attribute as uniform.
		 this.UNIFORMITY_INFO_HOLDER.reset();

			// The first character was read above and serves as the reference, so scanning starts
			// one past it; the end is lowered by one because the selection end is exclusive. For a
			// selection from 4 to 9 the loop compares offsets 5 to 8 against offset 4.
			theOffset = theStartOffset + 1;
			theEndOffset = theEndOffset - 1;

		 // Probes every offset of the selection, one character at a time, so a long selection
		 // costs one element lookup per character; a flag once cleared is never tested again for
		 // that call, but the loop itself always runs to the end.
		 for ( ; theOffset <= theEndOffset; theOffset++) {
				theCharElement = theDoc.getCharacterElement(theOffset);
				theAttributeSet = theCharElement.getAttributes();

			if (this.UNIFORMITY_INFO_HOLDER.fontNameUniform
				 && !StyleConstants.getFontFamily(theAttributeSet).equals(theFirstFontName)) {
			 this.UNIFORMITY_INFO_HOLDER.fontNameUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.fontSizeUniform
				 && StyleConstants.getFontSize(theAttributeSet) != theFirstFontSize) {
			 this.UNIFORMITY_INFO_HOLDER.fontSizeUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.alignmentUniform
				 && StyleConstants.getAlignment(theAttributeSet) != theFirstAlignment) {
			 this.UNIFORMITY_INFO_HOLDER.alignmentUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.colorUniform
				 && !StyleConstants.getForeground(theAttributeSet).equals(theFirstColor)) {
			 this.UNIFORMITY_INFO_HOLDER.colorUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.boldUniform
				 && StyleConstants.isBold(theAttributeSet) != isFirstBold) {
			 this.UNIFORMITY_INFO_HOLDER.boldUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.italicUniform
				 && StyleConstants.isItalic(theAttributeSet) != isFirstItalic) {
			 this.UNIFORMITY_INFO_HOLDER.italicUniform = false;
			}
			if (this.UNIFORMITY_INFO_HOLDER.underlineUniform
				 && StyleConstants.isUnderline(theAttributeSet) != isFirstUnderline) {
			 this.UNIFORMITY_INFO_HOLDER.underlineUniform = false;
			}

		 }
		}

		//
		// Private Method
		//****************************************************************
}

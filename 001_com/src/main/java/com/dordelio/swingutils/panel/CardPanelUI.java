package com.dordelio.swingutils.panel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * UI component that allows you to flip through several {@link Component}s without
 * showing any of them unless requested to do so. 
 */
public class CardPanelUI {

	/**
	 * Card ID reserved for the empty panel. It is never put into cardIdList, so hasCard returns
	 * false for it.
	 */
	private static final String EMPTY_CARD = "EMPTY_CARD";

	private JPanel cardPanel;
	private JPanel emptyPanel;
	private List<String> cardIdList;
	private String currentCardId;
	private BiConsumer<JPanel, Component> cardShownListener;

	/**
	 * @param emptyCardText Text to display when the method {@link #hideCards()} is
	 * 		  called.
	 */
	public CardPanelUI(String emptyCardText) {
		cardPanel = new JPanel(new CardLayout());
		cardIdList = new ArrayList<>();
		// Add empty card
		emptyPanel = new JPanel(new BorderLayout());
		String format = "<html><center>%s</center></html>";
		emptyPanel.add(new JLabel(String.format(format, emptyCardText), SwingConstants.CENTER));
		cardPanel.add(emptyPanel, EMPTY_CARD);
		// The empty card is the first card added, so CardLayout shows it at the start.
		currentCardId = EMPTY_CARD;
	}

	public JPanel getPanel() {
		return cardPanel;
	}

	public JPanel getEmptyPanel() {
		return emptyPanel;
	}

	public void addCard(String cardId, Component component) {
		// Adding the same ID twice still adds the component, and the ID then appears twice in
		// cardIdList.
		cardPanel.add(component, cardId);
		cardIdList.add(cardId);
	}

	public void hideCards() {
		// The listener also fires here, with the empty panel as the shown component.
		showCard(EMPTY_CARD);
	}

	/**
	 * Shows a card inside the {@link CardPanelUI}
	 * @param cardId ID of the card to show
	 */
	public void showCard(String cardId) {
		((CardLayout)cardPanel.getLayout()).show(cardPanel, cardId);
		// An unknown ID leaves the shown card unchanged in CardLayout, yet it is still recorded as
		// current.
		currentCardId = cardId;
		if (cardShownListener != null) {
			Component shownComponent = getShownComponent();
			cardShownListener.accept(cardPanel, shownComponent);
		}
	}

	public boolean hasCard(String cardId) {
		return cardIdList.contains(cardId);
	}

	public String getCurrentCardId() {
		return currentCardId;
	}

	/**
	 * Sets a {@link BiConsumer} that will be called whenever a card is shown in the
	 * card panel.
	 * @param cardShownListener Listener to provide the {@link JPanel} and
	 * 		  {@link Component} that was shown when the card panel finished being shown
	 * 		  with the new card.
	 */
	public void setCardShownListener(BiConsumer<JPanel, Component> cardShownListener) {
		this.cardShownListener = cardShownListener;
	}

	private Component getShownComponent() {
		// CardLayout makes only the shown card visible, so the first visible child is the current
		// card. Returns null if no child is visible.
		for (int i = 0; i < cardPanel.getComponentCount(); i++) {
			Component c = cardPanel.getComponent(i);
			if (c.isVisible())
				return c;
		}
		return null;
	}
}

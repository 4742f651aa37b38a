/*
 * Keeps highlight visuals in step with a selection model: when a model is installed its items are
 * passed to the inherited per-item methods Ă and ā, and a listener attached to the model forwards
 * each later change to onSelectionChanged. setSelectionModel swaps models in a fixed order,
 * handling the old model completely before the new one is installed. The public add, remove and
 * clear calls only forward to whichever model is installed. Each item is asked for an rA through
 * its own lookup, and visuals are placed in the canvas component's highlight group.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.W;

import java.util.Iterator;

import javax.annotation.Nullable;

public class HighlightIndicatorManager<T extends com.syvoto.yfiles.graph.ILookup> extends DB<T> {
    /**
     * Set to a fresh sA by the constructor; it may later be set to null, and every public method
     * that uses it then does nothing.
     */
    private kA<T> selectionModel;

    /**
     * Hooks that run the unhighlight and highlight passes only while a model is installed.
     */
    protected void Ă() {
        if (this.getSelectionModel() != null) {
            this.unhighlightSelectedItems();
        }
    }

    protected void ā() {
        if (this.getSelectionModel() != null) {
            this.highlightSelectedItems();
        }
    }

    public HighlightIndicatorManager() {
        this.setSelectionModel(new sA());
    }

    /**
     * Tag for the selection-change handler; the callback in createSelectionListener compares keys
     * by reference, so any other MethodId makes it throw IllegalArgumentException.
     */
    static final MethodId selectionChangedKey = MethodId.create("com.syvoto.yfiles.view.HighlightIndicatorManager#selectionModel_ItemSelectionChanged(java.lang.Object,com.syvoto.yfiles.view.ItemSelectionChangedEventArgs)yWorks.Controls.ItemSelectionChangedEventArgs<T>");

    /**
     * Builds a new W.A_2 around the owner and key on each call; its callback hands the sender and
     * args unchanged to owner.onSelectionChanged.
     */
    static <T extends com.syvoto.yfiles.graph.ILookup> W.A_2<GA<T>> createSelectionListener(final HighlightIndicatorManager<T> owner, final MethodId key) {
        return new W.A_2<GA<T>>(owner, key, new W<GA<T>>() {
            @Override
            public void ā(Object sender, GA<T> args) {
                if (key == selectionChangedKey) {
                    owner.onSelectionChanged(sender, args);
                    return;
                }
                throw new IllegalArgumentException();
            }
        });
    }

    @Nullable
    public final kA<T> getSelectionModel() {
        return this.selectionModel;
    }

    public final void setSelectionModel(@Nullable kA<T> value) {
        // Assigning the model that is already installed is a no-op, so no listener is added twice
        // and no items are highlighted again.
        if (this.selectionModel != value) {

            // The old model is handled while the field still points to it, because
            // unhighlightSelectedItems reads items through getSelectionModel(); replacing the
            // field first would unhighlight the new model's items instead.
            if (this.selectionModel != null) {
                this.selectionModel.Ć(createSelectionListener(this, selectionChangedKey));

                if (this.ă()) {
                    this.unhighlightSelectedItems();
                }
            }


            this.selectionModel = value;


            // Only after the field is switched does the new model get a listener through ą and,
            // when ă() holds, its current items highlighted.
            if (this.selectionModel != null) {
                this.selectionModel.ą(createSelectionListener(this, selectionChangedKey));

                if (this.ă()) {
                    this.highlightSelectedItems();
                }
            }
        }
    }


    private void unhighlightSelectedItems() {
        if (this.getSelectionModel() != null) {
            Iterator<T> iterator = this.getSelectionModel().iterator();

            // The outer loop ends when the iterator runs out or, after an item has been handled,
            // when the static flag CanvasComponent.Ἰ is set.
            do {
                T item;
                // Items for which the model's Ċ returns false are skipped and never reach ā.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = iterator.next();
                } while (!this.getSelectionModel().Ċ(item));

                this.ā(item);
            } while (!CanvasComponent.Ἰ);

        }
    }

    private void highlightSelectedItems() {
        if (this.getSelectionModel() != null) {
            Iterator<T> iterator = this.getSelectionModel().iterator();

            do {
                if (!iterator.hasNext()) {
                    return;
                }

                T item = iterator.next();
                // Unlike the unhighlight pass, there is no Ċ filter here: each item the iterator
                // yields reaches Ă.
                this.Ă(item);
            } while (!CanvasComponent.Ἰ);

        }
    }

    private void onSelectionChanged(Object sender, GA<T> args) {
        // When args.ĉ() holds, the item from args.ć() goes to Ă, as in highlightSelectedItems;
        // otherwise the canvas is repainted first if there is one, and ā is applied only when ă()
        // holds.
        if (args.ĉ()) {
            this.Ă(args.ć());
        } else {
            CanvasComponent canvasComponent = this.Ą();
            if (canvasComponent != null) {
                canvasComponent.repaint();
            }

            if (!this.ă()) {
                return;
            }

            this.ā(args.ć());
        }

    }


    /**
     * All three calls forward to the installed model and do nothing when it is null; add and
     * remove differ only in the boolean they pass to ā.
     */
    public void clearSelection() {
        if (this.getSelectionModel() != null) {
            this.getSelectionModel().Ѽ();
        }
    }

    public void addToSelection(T item) {
        if (this.getSelectionModel() != null) {
            this.getSelectionModel().ā(item, true);
        }
    }

    public void removeFromSelection(T item) {
        if (this.getSelectionModel() != null) {
            this.getSelectionModel().ā(item, false);
        }
    }

    /**
     * Highlights the item; the same as {@link #addToSelection(Object)}.
     */
    public void addHighlight(T item) {
        this.addToSelection(item);
    }

    /**
     * Removes the highlight of the item; the same as {@link #removeFromSelection(Object)}.
     */
    public void removeHighlight(T item) {
        this.removeFromSelection(item);
    }

    /**
     * Asks the item's own lookup for rA and returns that result as it is.
     */
    @Override
    protected e Ą(T item) {
        return item.lookup(rA.class);
    }

    @Override
    @Nullable
    protected GB ą(T item) {
        // Yields null while Ą() returns no canvas component.
        CanvasComponent canvasComponent = this.Ą();
        return canvasComponent != null ? canvasComponent.getHighlightGroup() : null;
    }
}

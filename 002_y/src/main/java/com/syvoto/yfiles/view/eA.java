package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.view.input.IHitTestable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The obfuscated form of {@link CollectionModelManager}: it shows the items of a collection in a
 * canvas, rendered by an obfuscated descriptor ({@link s}).
 * @param <T> The type of the items.
 */
public class eA<T> extends CollectionModelManager<T> {
  /**
   * Creates a manager for items of type <code>type</code>, without a collection yet.
   */
  public eA(@Nonnull Class<T> type) {
    super(type);
  }

  /**
   * Sets the descriptor that renders the items.
   */
  public final void ā(@Nonnull s descriptor) {
    // A new adapter wraps the descriptor on every call.
    setDescriptor(new DescriptorAdapter(descriptor));
  }

  /**
   * Sets the collection whose items are shown.
   */
  public final void ā(@Nullable IObservableCollection<T> model) {
    setModel(model);
  }

  /**
   * Renders the canvas objects of the items as the obfuscated descriptor says. Its hit tests work
   * in the obfuscated input mode context, so the items are not hit through this descriptor, and their
   * visuals are brought up to date on each rendering.
   */
  static final class DescriptorAdapter implements ICanvasObjectDescriptor {
    final s descriptor;

    DescriptorAdapter(s descriptor) {
      this.descriptor = descriptor;
    }

    @Override
    public IVisualCreator getVisualCreator(Object forUserObject) {
      // The creator is adapted anew on every call from what the descriptor returns for the item.
      return IVisualCreator.of(descriptor.Ă(forUserObject));
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
      // Always dirty, so every rendering asks the visual creator for an update.
      return true;
    }

    @Override
    public IBoundsProvider getBoundsProvider(Object forUserObject) {
      // User objects that provide no bounds of their own get IBoundsProvider.EMPTY.
      return forUserObject instanceof IBoundsProvider ? (IBoundsProvider) forUserObject : IBoundsProvider.EMPTY;
    }

    @Override
    public IVisibilityTestable getVisibilityTestable(Object forUserObject) {
      return descriptor.ă(forUserObject);
    }

    @Override
    public IHitTestable getHitTestable(Object forUserObject) {
      // No item is ever hit through this descriptor.
      return IHitTestable.NEVER;
    }
  }
}

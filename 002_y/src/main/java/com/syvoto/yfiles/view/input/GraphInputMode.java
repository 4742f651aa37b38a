package com.syvoto.yfiles.view.input;

import javax.annotation.Nonnull;

/**
 * The input mode for a graph that the graph's other modes are installed under; it installs its own
 * {@link NavigationInputMode} as a child, with itself as the parent input mode.
 */
public class GraphInputMode extends GraphInputModeBase {
  @Nonnull
  private final NavigationInputMode navigationInputMode = new NavigationInputMode();

  /**
   * Creates a mode that takes the graph and the selection from its context.
   */
  public GraphInputMode() {
    super();
  }

  /**
   * Gets the mode for keyboard navigation.
   */
  @Nonnull
  public NavigationInputMode getNavigationInputMode() {
    return navigationInputMode;
  }

  @Override
  public void install(@Nonnull IInputModeContext context, @Nonnull ConcurrencyController controller) {
    super.install(context, controller);
    // The child is installed after the base class, in a context whose parent is this mode, with no
    // lookup of its own.
    navigationInputMode.install(IInputModeContext.create(this, context, (com.syvoto.yfiles.graph.ILookup) null), controller);
  }

  @Override
  public void uninstall(@Nonnull IInputModeContext context) {
    // The child is uninstalled with the context it got, not the one passed here; it is null if the
    // child was never installed.
    IInputModeContext childContext = navigationInputMode.getInputModeContext();
    if (childContext != null) {
      navigationInputMode.uninstall(childContext);
    }
    super.uninstall(context);
  }
}

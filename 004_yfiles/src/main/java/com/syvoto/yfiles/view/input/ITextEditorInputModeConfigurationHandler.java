package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;

/**
 * Configures the text editor before it edits a label, e.g. its size or font.
 */
@FunctionalInterface
public interface ITextEditorInputModeConfigurationHandler {
  /**
   * Configures <code>textEditorInputMode</code> for editing <code>label</code>.
   */
  void configure(@Nonnull IInputModeContext context, @Nonnull TextEditorInputMode textEditorInputMode, @Nonnull ILabel label);
}

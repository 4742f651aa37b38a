package com.syvoto.yfiles.A.A;

import java.awt.Color;
import java.awt.Insets;
import java.util.Map;

import y.J.aB;

/**
 * Registers and applies the label configuration used for message labels.
 */
public class MessageLabelConfig {

  static final String CONFIGURATION = "com.syvoto.bpmn.MessageLabel";

  static { // create and register model and factory

    // A single painter instance serves both factories.
    MessageLabelPainter painter = new MessageLabelPainter();

    y.J.Y.A_2 factory = y.J.SA.getFactory();
    register(factory, CONFIGURATION, painter);

    factory = aB.getFactory();
    register(factory, CONFIGURATION, painter);
  }

  private static void register(final y.J.Y.A_2 factory, final String configName, final Object painter){
    Map configMap = factory.Ă();
    // The painter is registered under both y.J.Y.G and y.J.Y.E, which it implements.
    configMap.put(y.J.Y.G.class, painter);
    configMap.put(y.J.Y.E.class, painter);
    factory.ā(configName, configMap);
  }

  private MessageLabelConfig(){}

  /**
   * Configures the display properties of the given label for use as a message label.
   */
  public static void configure(final y.J.Y label){
    label.setConfiguration(CONFIGURATION);
    label.setLineColor(Color.BLACK);
    label.setBackgroundColor(Color.WHITE);
    // Zero insets let the painter's minimums decide the size: max(20, 0 + 0) gives a width of 20.
    label.setInsets(new Insets(0, 0, 0, 0));
  }
}

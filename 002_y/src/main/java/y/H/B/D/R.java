package y.H.B.D;

import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import y.J.LA;
import y.J.TA;
import y.J.aB;

/**
 * Reads and writes configurable node realizers ({@link TA}) as <code>GenericNode</code> elements:
 * the name of the realizer's configuration as an attribute, what all realizers have, labels in
 * full (with their text color and label model, {@link o}, {@link E}) and the style properties.
 * Subclasses for realizer classes derived from {@link TA} add their own data.
 */
public class R extends w {
  private static final String NS = "http://www.syvoto.com/xml/graphml";

  public String ā() {
    return "GenericNode";
  }

  public Class Ă() {
    return TA.class;
  }

  /** Writes the configuration name, then what all realizers have, then the style properties. */
  public void Ă(final LA realizer, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    final TA configurable = realizer instanceof TA ? (TA) realizer : null;
    if (configurable != null && configurable.getConfiguration() != null) {
      writer.Ă("configuration", configurable.getConfiguration());
    }
    super.Ă(realizer, writer, context);
    if (configurable != null) {
      StyleProperties.writeStyleProperties(configurable.getStyleProperties(), writer, context);
    }
  }

  protected void ā(final aB label, final y.H.B.A.K writer, final y.H.B.A.E context)
      throws y.H.B.A.B_2 {
    writer.ă("NodeLabel", NS);
    new o().ă(label, writer, context);
    writer.ă();
  }

  /** Reads what all realizers have, then the data of configurable realizers. */
  public void ā(final LA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    super.ā(realizer, node, context);
    if (realizer instanceof TA) {
      Ă((TA) realizer, node, context);
    }
  }

  /** Reads the configuration name and the style properties of the realizer's element. */
  protected void Ă(final TA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    final String configuration = ((Element) node).getAttribute("configuration");
    if (configuration.length() > 0) {
      realizer.setConfiguration(configuration);
    }
    final Node properties = y.H.B.B.I.Ă(node, "StyleProperties", NS);
    if (properties != null) {
      final Map values = StyleProperties.readStyleProperties(properties, context);
      for (Iterator it = values.entrySet().iterator(); it.hasNext();) {
        final Map.Entry entry = (Map.Entry) it.next();
        realizer.setStyleProperty((String) entry.getKey(), entry.getValue());
      }
    }
  }

  protected void Ă(final LA realizer, final Node node, final y.H.B.B.C_2 context)
      throws y.H.B.B.b {
    final E reader = new E() {
      protected aB ā(final y.H.B.B.C_2 context, final Node node) {
        return realizer.createNodeLabel();
      }
    };
    final aB label = reader.ā(context, node);
    reader.Ă(context, node, label);
    realizer.addLabel(label);
  }
}

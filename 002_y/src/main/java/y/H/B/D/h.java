/*
 * Writes a collection of processor modules as GraphML data declared with the "postprocessors"
 * type, and looks that collection up on the graph. Ă(context, value) reads the graph's data
 * provider registered under Ē, wrapping a single y.B.j module in a list and passing a List through
 * unchanged. ā(context, value) then emits one Processor element per module inside a Postprocessors
 * element. Each Processor element carries the module's class name, remapped by a y.H.B.F from the
 * context when one is present. It also carries one Option element per entry of the module's option
 * set, flattened through Properties.
 */
package y.H.B.D;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import y.D.bA;
import y.D.sA;

public class h extends y.H.B.A.L
{
  /**
   * Data provider key that Ă(context, value) reads on the graph to find the processors.
   */
  public static final Object Ē = "yext.graphml.processor.PostProcessorOutputHandler#PROCESSORS_DPKEY";
  static Class class$y$H$B$F;
  
  public h()
  {
    // No default value is declared.
    setDefaultValue((Object)null);
    setDefaultExists(false);
    setScope(y.H.B.D_2.ć);
  }
  
  public y.H.B.A.F ă()
  {
    return y.H.B.A.F.Ć;
  }
  
  public Collection Ă()
  {
    Collection attributes = super.Ă();
    attributes.add(new y.H.B.A.J("yfiles.type", null, "postprocessors"));
    return attributes;
  }
  
  public void Ă(y.H.B.A.E context) {}
  
  protected void ā(y.H.B.A.E context, Object value)
  {
    // Snapshot of w.Ą; when it is true, both loops stop early.
    boolean stop = w.Ą;
    y.H.B.A.K writer = context.ć();
    // The value must be a Collection, or the cast throws ClassCastException.
    Collection processors = (Collection)value;
    writer.ă("Postprocessors", "http://www.syvoto.com/xml/graphml");
    Iterator processorIterator = processors.iterator();
    while (processorIterator.hasNext())
    {
      Object processor = processorIterator.next();
      if (stop) {
        return;
      }
      // Elements that are not y.B.j modules are skipped without output.
      if ((processor instanceof y.B.j))
      {
        y.B.j module = (y.B.j)processor;
        writer.ă("Processor", "http://www.syvoto.com/xml/graphml");
        writer.Ă("class", getProcessorClassName(module, context));
        sA options = module.ă();
        if (options != null)
        {
          Properties properties = new Properties();
          options.ā(new bA(properties));
          Iterator keyIterator = properties.keySet().iterator();
          while (keyIterator.hasNext())
          {
            // Keys carry the option set's name and one separator character, so with a name of
            // length 6, a key of length 14 yields its last 7 characters.
            String key = (String)keyIterator.next();
            String optionValue = properties.getProperty(key);
            // Strip the option group prefix and its separator
            String optionName = key.substring(options.getName().length() + 1);
            writer.ă("Option", "http://www.syvoto.com/xml/graphml").Ă("name", optionName).Ă("value", optionValue).ă();
            if (stop) {
              break;
            }
          }
        }
        // Ends the Processor element opened for this module.
        writer.ă();
      }
    }
    writer.ă();
  }
  
  protected String getProcessorClassName(y.B.j module, y.H.B.A.E context)
  {
    String className = module.getClass().getName();
    // The y.H.B.F mapper is looked up in the context by its class, and the Class object is cached
    // in a static field.
    y.H.B.F mapper = (y.H.B.F)context.ā(class$y$H$B$F == null ? (class$y$H$B$F = class$("y.H.B.F")) : class$y$H$B$F);
    return (mapper == null ? className : mapper.ā(className, context));
  }
  
  protected Object Ă(y.H.B.A.E context, Object value)
    throws y.H.B.A.B_2
  {
    // Returns null when context.Ċ() holds more than two entries.
    if (context.Ċ().size() > 2) {
      return null;
    }
    y.A.E graph = context.ĉ();
    y.A.L provider = graph.Ă(Ē);
    if (provider != null)
    {
      Object processors = provider.Ą(graph);
      if ((processors instanceof y.B.j))
      {
        List list = new ArrayList();
        list.add(processors);
        return list;
      }
      if ((processors instanceof List)) {
        return processors;
      }
      // A null provider value means there is nothing to write; any other type is rejected below.
      if (processors == null) {
        return null;
      }
      throw new y.H.B.A.B_2("Value of PROCESSORS_DPKEY must be of type y.module.YModule or java.util.List");
    }
    return null;
  }
  
  /**
   * Turns a missing class into NoClassDefFoundError.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException exception)
    {
      throw new NoClassDefFoundError(exception.getMessage());
    }
  }
}

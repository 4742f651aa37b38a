package y.D;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/** <code>CA</code> implemented by <code>Properties</code> object. */
public class PropertyTree implements CA
   {
    Properties properties;


    /** Initializes a new <code>PropertyTree</code> instance for <code>properties</code>. */
    public PropertyTree (final Properties properties)
    {
	super();
	this.properties = properties;
    }


    /** <code>CA</code> implementation
     * Instead of returning an instance of <code>Properties</code> this method returns
     * a <code>Map</code> containing the entries for <code>key</code>. */
    public Map getSubtree (final String key)
    {
	// Entries whose key starts with key are nested by the dot-separated remainder, e.g. key "a"
	// with a.b.c=1 and a.d=2 gives {b={c=1}, d=2}. StringTokenizer drops empty tokens, so "a" and
	// "a." behave alike. An entry equal to key yields no tokens and is skipped.
	final Map result = new HashMap ();
	{
	    for (final Iterator iter = properties.entrySet ().iterator ();
		 iter.hasNext ();)
		{
		    final Map.Entry entry = (Map.Entry) iter.next ();
		    // Properties keys are cast to String, so a non-String key throws ClassCastException.
		    final String entryKey = (String) entry.getKey ();
		    if (entryKey.startsWith (key)
			&& (key.length () == 0 || key.endsWith (".")
			    || entryKey.length () == key.length ()
			    || entryKey.charAt (key.length ()) == '.'))
			{
			    final StringTokenizer tokenizer =
				new StringTokenizer (entryKey.substring (key.length ()), ".", false);
			    {
				Map currentMap = result;
				while (tokenizer.hasMoreTokens ())
				    {
					final String currentKey = tokenizer.nextToken ();
					final boolean hasMoreTokens = tokenizer.hasMoreTokens ();
					if (!hasMoreTokens)
					    {
						/* The entry is not for a nested Map,
						 * hence, write the entry value as a String; a name
						 * with deeper entries keeps their Map instead, as key does */
						if (!(currentMap.get (currentKey) instanceof Map))
						    currentMap.put (currentKey, entry.getValue ());
					    }
					else
					    {
						/* The entry value is stored in a nested Map instance */
						final Map mapValue;
						{
						    if (currentMap.get (currentKey) instanceof Map)
							mapValue = (Map) currentMap.get (currentKey);
						    else
							mapValue = new HashMap ();
						}

						/* Update the Map to be used in the next iteration */
						{
						    // Storing an existing map again is harmless and keeps the sibling
						    // entries already merged into it.
						    currentMap.put (currentKey, mapValue);
						    currentMap = mapValue;
						}
					    }
				    }
			    }
			}

		}
	}
	return result;
    }

    /** <code>CA</code> implementation */
    public void putSubtree (final String key, final Map value)
    {
	{
	    // Inverse nesting: key "a" with {b={c="1"}, d="2"} sets a.b.c=1 and a.d=2. Pass key
	    // without a trailing dot, or the joined names get "..".
	    for (final Iterator iter = value.entrySet ().iterator (); iter.hasNext ();)
		{
		    final Map.Entry entry = (Map.Entry) iter.next ();
		    final String entryKey = (String) entry.getKey ();
		    final Object entryValue = entry.getValue ();
		    if (entryValue instanceof Map)
			{
			    /* The entry value contains a Map object,
			     * write the entry values of that Map to the Properties instance */
			    putSubtree (key + "." + entryKey, (Map) entryValue);
			}
		    else if (entryValue instanceof String)
			{
			    /* The entry value for this key is specified */
			    final String newKey = key + "." + entryKey;
			    properties.setProperty (newKey, (String) entryValue);
			}
		    else
			{
			    /* No value was specified for this key. Remove the old value. */
			    final String newKey = key + "." + entryKey;
			    // Any value that is neither Map nor String, including null, deletes the property.
			    properties.remove (newKey);
			}

		}
	}
    }
   }

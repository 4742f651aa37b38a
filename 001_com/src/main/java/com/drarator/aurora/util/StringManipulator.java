/*
 * Holds two groups of static helpers: a word-count similarity score and a recursive renderer of
 * nested values to text. histCompareStrings splits each string on single spaces with hashSentence
 * and getFirstWord, lowercases each word, and counts it with hashWord. histCompareStringSets then
 * scores the overlap of the two counts from 0 to 1. GenericToString chooses a renderer by runtime
 * type. The array, map, Pair, AttributeValue and TypedValue renderers call back into it for nested
 * values, and strings may pass through sanitize. Debug lines are printed to System.out along the
 * way.
 */
package com.drarator.aurora.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StringManipulator
{
    /**
     * Apply a naive model of word hashing to calculate how similar
     * two strings are to one another
     */
    public static double histCompareStrings(String str1, String str2)
    {
        // Both sentences are split and counted the same way, so the score ignores case and word
        // order.
        Map<String, Integer> map1 = hashSentence(str1);
        Map<String, Integer> map2 = hashSentence(str2);
        return histCompareStringSets(map1, map2);
    }
    
    /**
     * Calculate the similarity of two word hashes
     */
    public static double histCompareStringSets(Map<String, Integer> map1, Map<String, Integer> map2)
    {
        // Agreement is the sum of the shared word counts; dividing by the larger total
        // word count gives, for "a a b" against "a b c", min(2,1)+min(1,1)=2 over 3 = 0.67.
        int agreement = 0;
        int total1 = 0;
        int total2 = 0;
        for(int c : map2.values())
        {
            total2 += c;
        }
        
        for(String key : map1.keySet())
        {
            int count = map1.get(key);
            Integer count2Boxed = map2.get(key);
            int count2 = count2Boxed == null ? 0 : count2Boxed;
            
            agreement += Math.min(count, count2);
            total1 += count;
        }
        
        // If both maps are empty this is zero over zero, and the double division returns NaN.
        double comparison = ((double) agreement) / Math.max(total1, total2);
        System.out.println(comparison + " = " + agreement + "/" + Math.max(total1, total2));
        return comparison;
    }
    
    /**
     * Return a set including counts of words in a string; very
     * naive model of how a human would consider two strings and
     * their contents
     */
    public static Map<String, Integer> hashSentence(String sentence)
    {
        Map<String, Integer> mapping = new HashMap<String, Integer>();

        while(sentence.length() > 0)
        {
            String word = getFirstWord(sentence);
            // Drops the word and the single space after it; Math.min keeps the last word from
            // indexing past the end. "a  b" yields "a", an empty word, then "b", and the empty
            // word is counted like the others.
            sentence = sentence.substring(Math.min(word.length()+1, sentence.length()), sentence.length());
            System.out.println(word + ", " + sentence);
            word = word.toLowerCase();
            
            hashWord(mapping, word);
        }
        
        printHashedString(mapping);
        
        return mapping;
    }
    
    /**
     * Print a word hash to output for debugging
     */
    public static void printHashedString(Map<String, Integer> wordSet)
    {
        for(String key : wordSet.keySet())
        {
            Integer count = wordSet.get(key);
            System.out.println(key + " " + String.valueOf(count));
        }
    }
    
    /**
     * Add a word into a hash of words
     */
    protected static void hashWord(Map<String, Integer> mapping, String word)
    {
        // A missing word starts at 1; a word seen before has its count raised by one.
        Integer counter = mapping.get(word);
        
        if(counter == null)
        {
            mapping.put(word,1);
        }
        else
        {
            mapping.put(word,counter+1);
        }
    }
    
    /**
     * Extracts the first word from a string (so the string tripled will return tripled)
     */
    public static String getFirstWord(String sentence)
    {
    	// Only the space character splits words, so tabs and newlines stay inside a word.
    	int spaceIndex = sentence.indexOf(" ");
    	if(spaceIndex == -1)
    	{
    		return sentence;
    	}
    	return sentence.substring(0, spaceIndex);
    }
    
    public static String truncate(String str, int length)
    {
        // A string of exactly length characters is still cut and gets "..." added, e.g. "abc" with
        // length 3 gives "abc...".
        if(str.length() < length)
            return str;

        return str.substring(0, length) + "...";
    }
    
    public static String GenericToString(Object obj, boolean sanitize)
    {
        // A null argument fails every instanceof test and reaches the explicit null case, which
        // renders as "NULL".
        if(obj instanceof Object[])
            return ArrayToString((Object[]) obj, sanitize);
        else if(obj instanceof Map)
            return MapToString((Map<Object,Object>) obj, sanitize);
        else if(obj instanceof Pair)
            return PairToString((Pair<?, ?>) obj, sanitize);
        else if(obj instanceof AttributeValue)
            return AttributeValueToString((AttributeValue) obj, sanitize);
        else if(obj instanceof TypedValue)
            return TypedValueToString((TypedValue) obj, sanitize);
        else if(obj instanceof String)
        {
            String str = (String) obj;
            return sanitize ? sanitize(str) : str;
        }
        else if(obj == null)
            return "NULL";
        else
            return obj.toString();
    }
    
    public static String AttributeValueToString(AttributeValue obj, boolean sanitize)
    {
        return String.format("(%s = %s)", obj.getAttribute(),
                GenericToString(obj.getValue(), sanitize));
    }
    
    public static String PairToString(Pair<?,?> obj, boolean sanitize)
    {
        return String.format("(%s, %s)", GenericToString(obj.getFirst(), sanitize),
                GenericToString(obj.getSecond(), sanitize));
    }
    
    public static String MapToString(Map<Object,Object> map, boolean sanitize)
    {
        // Keys and values are rendered first, so two keys that render to the same text end up as
        // one entry, and HashMap order sets the output order.
        Map<String,String> surrogateMap = new HashMap<String,String>();
        
        for(Map.Entry<Object,Object> entry : map.entrySet())
        {
            surrogateMap.put(GenericToString(entry.getKey(), sanitize),
                             GenericToString(entry.getValue(), sanitize));
        }
        
        return surrogateMap.toString();
    }
    
    public static String ArrayToString(Object[] array, boolean sanitize) {
		StringBuilder result = new StringBuilder();
		result.append("[");

		int len = array.length;
		for(int i = 0; i < len; i++) {
			Object obj = array[i];
			// Null elements add neither text nor a separator.
			if(obj != null)
			{
				result.append(GenericToString(obj, sanitize));
				if(i != len - 1) {
					result.append(", ");
				}
			}
			
		}
		result.append("]");
		return result.toString();
	}
    
    public static String TypedValueToString(TypedValue tv, boolean sanitize)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("[type = ");
        sb.append(tv.getType());
        sb.append(", value = ");
        sb.append(GenericToString(tv.getValue(), sanitize));
        sb.append("]");
        return sb.toString();
    }
    private static final Set<Character> TO_SANITIZE = new HashSet(Arrays.asList(new Character[]{'(', ')', '{', '}', '[', ']', ','}));
    /**
     * If any listed character occurs, the whole string is returned wrapped in three double quotes
     * on each side. Otherwise the loop turns each newline into a backslash and "n", so "a\nb"
     * comes back on one line.
     */
    private static String sanitize(String string)
    {
        boolean needsSanitize = false;
        for(int index = 0; index < string.length() && !needsSanitize; index++)
        {
            needsSanitize = TO_SANITIZE.contains(string.charAt(index));
        }
        if(needsSanitize)
            return "\"\"\"" + string + "\"\"\"";
        
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < string.length(); i++)
        {
            char c = string.charAt(i);
            if(TO_SANITIZE.contains(c))
                sb.append('_');
            else if('\n' == c)
            {
                sb.append("\\n");
            }
            else
                sb.append(c);
        }
        return sb.toString();
    }
}

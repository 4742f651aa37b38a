/*
 * Turns a requirement string such as "2-MECH(O=1H, D=3H), 1-INSP" into a TemporallyVariedReq.
 * parse upper-cases the text, then loops: it strips leading punctuation and AND markers, finds the
 * next break with getBreakIndex, trims the token and passes it to processNextResource, which
 * splits it into quantity, resource name and optional offset and duration hours. Once an OR marker
 * reaches the front, all the remaining text becomes one AlternativeResourceRequirements, added as
 * a single fixed requirement. The total duration given to the constructor supplies the duration of
 * a variable requirement that has no D= part.
 */
package com.drarator.boeing.filing.fileimport;

/**
 * This class is responsible for parsing a requirements string and converting
 * it to a TemporallyVariedReq.
 * 
 * 
 */
public class RequirementParser
{
  public RequirementParser(double totDuration)
  {
    _totalDuration = totDuration;
  }
  
  public TemporallyVariedReq parseRequirement(String requirements)
  {
    TemporallyVariedReq req = new TemporallyVariedReq();
    
    parse(requirements, req);
    
    return req;
  }
  
  /**
   * Parses the requirements strings to create a TemporallyVariedReq.
   * Note: this makes multiple passes through the string.
   */
  protected void parse(String value, TemporallyVariedReq req)
  {
    // Upper-casing lets "h", "o=" and "or>" match the upper-case checks below; resource names come
    // out upper-case too.
    value = value.toUpperCase();
    int endIndex = 0;
    do
    {
      value = removeFluff(value);
      if(isOrSegment(value))
      {
        parseOr(value, req);
        // The OR branch consumes all the remaining text, so nothing after an OR marker is parsed
        // as a plain requirement.
        return;
      }      
      
      endIndex = getBreakIndex(value);
      String currResource = getCurrResource(value, endIndex);
      if(currResource != null)
      {
        processNextResource(currResource, req);
      }
      
      // With endIndex -1 this is substring(0), which keeps the whole value, and the loop then
      // ends. A break at index 0 gives an empty token that getCurrResource turns into null, so ",
      // 1-INSP" takes two passes: one strips the comma and one skips the space.
      value = value.substring(endIndex+1);
      
    } while(endIndex != -1);
  }

  protected String removeFluff(String value)
  {
    if(value.startsWith("\"") ||
       value.startsWith(" ")  ||
       value.startsWith(","))
    {
       value = value.substring(1);
    }
    
    // Because '<' is a break character, "A<AND>B" leaves "AND>B" after the break is consumed,
    // which is why both forms are stripped.
    if(value.startsWith("<AND>"))
    {
      value = value.substring("<AND>".length());
    }
    else if(value.startsWith("AND>"))
    {
      value = value.substring("AND>".length());
    }
    
    if(value.startsWith("(") ||
       value.startsWith(")"))
    {
      value = value.substring(1);
    }
    
    return value;
  }
  
  protected boolean isOrSegment(String value)
  {
    if(!value.startsWith("<OR>") && !value.startsWith("OR>"))
    {
      return false;
    }
    
    return true;
  }
  
  protected void parseOr(String value, TemporallyVariedReq req)
  {
    AlternativeResourceRequirements alternatives = new AlternativeResourceRequirements();
    parseOr(value, alternatives);
    
    // The alternatives are added as non-variable, with offset and duration 0.0.
    req.addRequirement(alternatives, false, 0.0, 0.0);
  }
  
  protected String getCurrResource(String value, int endIndex)
  {
    String currResource = value;
    
    if(endIndex != -1)
    {
      currResource = value.substring(0, endIndex);
    }
    
    currResource = getValidRsrcName(currResource);
    
    if(currResource.length() > 0)
    {
      return currResource;
    }
    
    return null;
  }
  
  protected void parseOr(String value, AlternativeResourceRequirements req)
  {
    int endIndex = 0;
    do
    {
      // Same as removeFluff's AND handling: after a '<' break only "OR>" may remain.
      if(value.startsWith("<OR>"))
      {
        value = value.substring("<OR>".length());
      }
      
      if(value.startsWith("OR>"))
      {
        value = value.substring("OR>".length());
      }

      value = removeFluff(value);
      endIndex = getBreakIndex(value);
      
      String currResource = getCurrResource(value, endIndex);
      if(currResource != null)
      {
        // Uses the single-argument overload, so any O= or D= part of an alternative is dropped and
        // only quantity and name are kept.
        ResourceRequirement newReq = processNextResource(currResource);

        req.addAlternative(newReq);
      }      
      
      value = value.substring(endIndex+1);
    } while(endIndex != -1);
  }

  
  protected int getBreakIndex(String value)
  {
    return getBreakIndex(value, 0);
  }
  
  /**
   * Gets the next index to break the array at.
   * 
   * The break index is the first of the following, located at or after startIndex:
   * a comma, a space, a closing parenthesis, or <
   * However, if a value of H,D or H,O (optionally with a space after the comma) is found, it is ignored.
   */
  protected int getBreakIndex(String value, int startIndex)
  {
    // '-' is not a delimiter, so "2-MECH" stays one token.
    char[] delimiters = {',', ' ', ')', '<'};
    int endIndex = getPossibleBreakIndex(value, startIndex, delimiters);
    
    if(endIndex == -1)
    {
      return endIndex;
    }
    
    String falseChecks[] = {"H,D", "H, D", "H,O", "H, O"};
    if(isFalseBreak(value, endIndex, falseChecks))
    {
      // Example "2-MECH(O=1H, D=3H)": the comma at 11 is inside the window "1H, D", so the search
      // restarts at 15 and the ')' at 17 is returned. Skipping 4 characters passes the comma, the
      // optional space and the letter.
      return getBreakIndex(value, endIndex+4);
    }
    
    return endIndex;
  }
  
  protected boolean isFalseBreak(String value, int candidateEnd, String[] falseChecks)
  {
    // Takes 2 characters before the candidate and 3 from it on, clamped to the string bounds.
    String breakTest = value.substring(Math.max(candidateEnd-2, 0),
                                        Math.min(candidateEnd+4, value.length()));
    
    for(String falseCheck : falseChecks)
    {
      if(breakTest.indexOf(falseCheck) != -1)
      {
        return true;
      }
    }
    
    return false;
  }
  
  protected int getPossibleBreakIndex(String value, int startIndex, char[] delimiters)
  {
    // -1 stands for "not found"; getNonNegMin keeps the smallest index that was found.
    int endIndex = -1;
    for(char delimiter : delimiters)
    {
      endIndex = getNonNegMin(endIndex, value.indexOf(delimiter, startIndex));
    }
    return endIndex;
  }
  
  protected int getNonNegMin(int n1, int n2)
  {
    if(n1 < 0 && n2 < 0)
    {
      return -1;
    }
    else if(n1 < 0)
    {
      return n2;
    }
    else if(n2 < 0)
    {
      return n1;
    }
    
    return Math.min(n1,n2);    
  }
  
  protected String getValidRsrcName(String name)
  {
    // Only spaces are trimmed, recursively from both ends; an all-space name becomes "".
    if(name.startsWith(" "))
    {
      return getValidRsrcName(name.substring(1));
    }
    else if(name.endsWith(" "))
    {
      return getValidRsrcName(name.substring(0, name.length()-1));
    }
    
    return name;
  }
  
  protected void processNextResource(String resourceInfo, TemporallyVariedReq req)
  {
    ResourceRequirement requirement = processNextResource(resourceInfo);
    
    double offset = 0.0;
    double duration = 0.0;
    
    boolean variable = false;
    if(isVariable(resourceInfo))
    {
      //variable requirement
      variable = true;
      offset = getOffset(resourceInfo);
      duration = getDuration(resourceInfo);
      // A variable requirement with no D= part lasts until the end: with a total of 10 and O=1H,
      // the duration is 9.
      if(duration == -1)
        duration = _totalDuration - offset;
    }
    
    req.addRequirement(requirement, variable, offset, duration);
  }
  
  protected ResourceRequirement processNextResource(String resourceInfo)
  {
    // The quantity is the text before the first '-'; without a '-' this prints a message and
    // returns null.
    int quantEnd = resourceInfo.indexOf('-');
    
    if(quantEnd == -1)
    {
      System.out.println("bad format in resource info " + resourceInfo);
      return null;
    }
    
    String strQuant = resourceInfo.substring(0, quantEnd);
    
    // If the quantity text can't be parsed, this 0.0 is kept after the stack trace is printed.
    Double quant = new Double(0.0);
    try
    {
      quant = new Double(strQuant);
    }
    catch(Exception e)
    {
      System.out.println("Unable to interpret " + strQuant);
      e.printStackTrace();
    }
    
    String rsrcName = resourceInfo.substring(quantEnd+1);
    
    // Drops the "(O=..H, D=..H" part, so "MECH(O=1H" gives the name "MECH".
    int parensIndex = rsrcName.indexOf('(');
    if(parensIndex != -1)
    {
      rsrcName = rsrcName.substring(0, parensIndex);
    }
    
    ResourceRequirement requirement = new ResourceRequirement(rsrcName, quant);
    return requirement;
  }
  
  protected boolean isVariable(String resourceInfo)
  {
    int parensIndex = resourceInfo.indexOf('(');
    if(parensIndex != -1)
    {
      return true;
    }
    
    return false;
  }
  
  protected double getOffset(String resourceInfo)
  {   
    // Without O= the offset is 0.
    int offsetIndex = resourceInfo.indexOf("O=");
    
    if(offsetIndex == -1)
    {
      return 0;
    }

    return getHourInfo(resourceInfo, offsetIndex);
  }
  
  protected double getDuration(String resourceInfo)
  {
    int durationIndex = resourceInfo.indexOf("D=");
    
    if(durationIndex == -1)
    {
      return -1;
    }
    
    return getHourInfo(resourceInfo, durationIndex);
  }
  
  protected double getHourInfo(String resourceInfo, int startIndex)
  {
    // Reads the number between "O=" or "D=" and the next 'H': in "2-MECH(O=1H, D=3H" the offset is
    // "1" and the duration is "3".
    int endIndex = resourceInfo.indexOf('H', startIndex);
    String hourInfo = resourceInfo.substring(startIndex+2, endIndex);
    
    return new Double(hourInfo).doubleValue();
  }
  
  double _totalDuration;
}

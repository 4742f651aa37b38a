package com.drarator.aurora.ui.logic.stringparser;

import com.google.common.collect.ArrayListMultimap;
import com.drarator.aurora.model.ElementProperty;
import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.SchedulingGuiDataModel;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * Abstract class that can parse an Identifier of an element. The parser can
 * parse/format any property of an element, based on field that the user
 * selected as display basis
 */
public abstract class IdentifierParser extends
    CustomizableElementParser<Identifier> {
  private String _customField;

  /**
   * Keyed by the lower-cased formatted main name; non-null only between beginBatchElementChange
   * and completeBatchElementChange.
   */
  private ArrayListMultimap<String, Identifier> _cachedPossibleMatches;

  /**
   * Keyed by the lower-cased text of the other search keys; set and cleared with
   * _cachedPossibleMatches.
   */
  private ArrayListMultimap<String, Identifier> _cachedSearchKeyMatches;

  private boolean _canParse = true;

  @Override
  public boolean canParse(StringParserContext context) {
    // Parsing can be switched off per instance through setCanParse.
    return _canParse; // some id parsers are not editable and thus shouldn't
                      // be able to parse
  }

  public void setCanParse(boolean canParse) {
    _canParse = canParse;
  }

  @Override
  public Identifier parse(String str, StringParserContext context)
      throws ParseException {
    // A blank or whitespace-only entry means "no element", which is accepted only when nulls are
    // allowed.
    if (str.trim().equals("")) {
      if (_nullAllowed)
        return null;
      else
        throw new NullValueException();
    }

    List<Identifier> possibleMatches;
    if (_cachedPossibleMatches != null) {
      // As in getPossibleMatches, the other search keys are tried only when no main name matches.
      possibleMatches = _cachedPossibleMatches.get(str.toLowerCase());
      if (possibleMatches.isEmpty()) {
        possibleMatches = _cachedSearchKeyMatches.get(str.toLowerCase());
      }
    } else {
      possibleMatches = getPossibleMatches(str, context);
    }

    // With several elements sharing a display text, the default pick is the first one in
    // getAllIdentifiers order.
    Identifier bestMatch = selectBestParseMatch(possibleMatches, context);
    if (bestMatch == null) {
      throw new ParseException("Could not find element for \"" + str + "\"", 0);
    }
    return bestMatch;
  }

  protected List<Identifier> getPossibleMatches(String str,
      StringParserContext context) {
    List<Identifier> possibleMatches = new ArrayList<Identifier>();

    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    Collection<Identifier> allIds = getAllIdentifiers(dataModel);
    for (Identifier id : allIds) {
      // Matching uses the same formatting as display, so the user must type the text exactly as
      // shown, ignoring case.
      if (str.equalsIgnoreCase(format(id, context))) {
        possibleMatches.add(id);
      }
    }

    // None found. Try to parse it as other search keys
    if (possibleMatches.isEmpty()) {
      // Other search keys are tried only when the current display field found nothing, so a
      // main-name match always takes priority.
      List<String> searchKeys = GuiFacade.getTerminologyManager()
          .getSearchKeys(getCustomElementType());
      for (String searchKey : searchKeys) {
        StringParserContext fakeContext = createFakeContext(context,
            getCustomElementType(), searchKey);
        for (Identifier id : allIds) {
          if (str.equalsIgnoreCase(format(id, fakeContext))) {
            possibleMatches.add(id);
          }
        }
      }
    }

    return possibleMatches;
  }

  protected void cachePossibleMatches(StringParserContext context) {
    if (!canParse(context))
      return;

    _cachedPossibleMatches = ArrayListMultimap.create();
    _cachedSearchKeyMatches = ArrayListMultimap.create();

    SchedulingGuiDataModel dataModel = GuiFacade.getGuiDataModel();
    Collection<Identifier> allIds = getAllIdentifiers(dataModel);
    for (Identifier id : allIds) {
      String name = format(id, context);
      _cachedPossibleMatches.put(name.toLowerCase(), id);
    }

    // Format the identifiers using the other search keys as well; they are
    // cached apart from the main names
    List<String> searchKeys = GuiFacade.getTerminologyManager().getSearchKeys(
        getCustomElementType());
    for (String searchKey : searchKeys) {
      StringParserContext fakeContext = createFakeContext(context,
          getCustomElementType(), searchKey);
      for (Identifier id : allIds) {
        String name = format(id, fakeContext);
        _cachedSearchKeyMatches.put(name.toLowerCase(), id);
      }
    }
  }

  private StringParserContext createFakeContext(StringParserContext context,
      String elementType, String displayField) {
    // Copies the caller's preferences so that changing the display field here leaves the original
    // context untouched.
    final StringParserPreferences fakePreferences = context != null ? new StringParserPreferences(
        context.getPreferences()) : new StringParserPreferences();
    fakePreferences.setField(getCustomElementType(), displayField);

    StringParserContext fakeContext = new StringParserContext() {
      public StringParserPreferences getPreferences() {
        return fakePreferences;
      }
    };
    return fakeContext;
  }

  /**
   * Returns all Identifiers of type _type in dataModel.
   */
  protected abstract Collection<Identifier> getAllIdentifiers(
      SchedulingGuiDataModel dataModel);

  protected Identifier selectBestParseMatch(List<Identifier> possibleMatches,
      StringParserContext context) {
    // Returns the first match found
    return possibleMatches.isEmpty() ? null : possibleMatches.get(0);
  }

  protected boolean doesNameMatch(String str, Identifier id,
      StringParserContext context) {
    return str.equalsIgnoreCase(format(id, context));
  }

  @Override
  public String format(Identifier id, StringParserContext context) {
    ElementProperty prop = getProperty(id, context);
    if (prop != null) {
      StringParser<Object> parser = getParser(prop);
      return parser.format(prop.getValue(), context);
    }
    // Falls back to the identifier's own text when the element or its field is unavailable, and to
    // an empty string for null.
    return id == null ? "" : id.toString();
  }

  protected ElementProperty getProperty(Identifier id,
      StringParserContext context) {
    GuiModelElementWrapper el = getTargetEl(id);
    if (el == null)
      return null;
    String field = getField(el.getElementType(), context);
    if (field == null)
      return null;

    // The "Active Display Basis" field is used to indicate we should use the
    // layout's display basis.
    if ("Active Display Basis".equals(field)) {
      String name = GuiFacade.getTerminologyManager().getDisplayName(el);
      return new ElementProperty(field, "String", false, name);
    }
    ElementProperty prop = el.getProperty(field);
    return prop;
  }

  protected GuiModelElementWrapper getTargetEl(Identifier id) {
    if (id == null)
      return null;

    // Looking up an identifier first keeps identifiers for removed elements from reaching
    // getElement.
    if (!GuiFacade.getGuiDataModel().hasElement(id))
      return null;

    GuiModelElementWrapper el = GuiFacade.getGuiDataModel().getElement(id);
    if (el == null)
      return null;
    return el;
  }

  /**
   * Retrieves the parser for the property whose type and aggregation details
   * are supplied in prop.
   */
  protected <T> StringParser<T> getParser(ElementProperty prop) {
    TypeMultiplicity mult = new TypeMultiplicity(prop.getType(),
        prop.isAggregate());

    return ParserFactory.getInstance().getParser(mult);
  }

  @Override
  public String getExpectation(StringParserContext context) {
    String field = getTranslatedField(getCustomElementType(), context);
    return String.format("%s that identifies a %s", field, _type.getType());
  }

  public String getTranslatedField(String elementType,
      StringParserContext context) {
    String field = getField(elementType, context);
    if ("Active Display Basis".equals(field)) {
      return GuiFacade.getTerminologyManager().getFunctionName(
          getCustomElementType());
    }
    return field;
  }

  /**
   * Precedence is the custom field, then the context preference, then "name".
   */
  public String getField(String elementType, StringParserContext context) {
    if (_customField != null)
      return _customField;

    String field = null;
    
    if (context != null)
      field = context.getPreferences().getField(elementType);

    if (field != null)
      return field;

    return "name";
  }

  @Override
  public boolean isCustomizable() {
    return true;
  }

  @Override
  public void setCustomField(String field) {
    _customField = field;
  }

  @Override
  public boolean shouldSortUsingFormattedValues() {
    return false;
  }

  @Override
  public Comparator<Identifier> getComparator(final StringParserContext context) {
    return new Comparator<Identifier>() {
      public int compare(Identifier id1, Identifier id2) {
        // Compare based on the specific custom field, using the parser of
        // that field.
        ElementProperty property1 = getProperty(id1, context);
        ElementProperty property2 = getProperty(id2, context);

        // When either property is missing, identifiers are compared by their own ordering, with
        // null first.
        if (property1 == null || property2 == null) {
          return id1 == id2 ? 0 : id1 == null ? -1 : id2 == null ? 1 : id1
              .compareTo(id2);
        }

        // Both values are compared using the comparator of the first property's parser, so this
        // assumes both share one field type.
        @SuppressWarnings("unchecked")
        Comparator<Object> comparator = getParser(
            property1).getComparator(context);

        return comparator.compare(property1.getValue(), property2.getValue());
      }
    };
  }

  @Override
  public void beginBatchElementChange(StringParserContext context) {
    // Populate the cache that contains mappings between the parse value of each
    // identifier to the identifier itself
    cachePossibleMatches(context);
  }

  @Override
  public void completeBatchElementChange() {
    _cachedPossibleMatches = null;
    _cachedSearchKeyMatches = null;
  }
}

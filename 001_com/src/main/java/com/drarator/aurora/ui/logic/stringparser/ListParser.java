/*
 * Parses and formats a collection by splitting text on a delimiter and handing each token to a
 * single-element parser. That element parser is built lazily from this parser's type. Parsing,
 * formatting, sorting, customization and batch begin/complete calls are all forwarded to the
 * element parser. Because of this, _type and _constraint must be set before the first call that
 * needs the element parser.
 */
package com.drarator.aurora.ui.logic.stringparser;

import com.drarator.aurora.ui.view.dynamicslots.TypeMultiplicity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A StringParser<Collection<T>> for collections of type T.
 */
public class ListParser<T> extends CustomizableElementParser<Collection<T>> {
  /**
   * Created lazily by getSingleParser. Clones get their own copy, so pending warnings and custom
   * fields are not shared between clones.
   */
  private StringParser<T> _singleParser = null;
  private String _delimiter;

  public ListParser() {
    this(",");
  }

  public ListParser(String delimiter) {
    _delimiter = delimiter;
  }

  public StringParser<T> getSingleParser() {
    if (_singleParser == null) {
      _singleParser = createSingleParser();
    }
    return _singleParser;
  }

  protected StringParser<T> createSingleParser() {
    boolean nestedList = false;
    // When this list's constraint itself starts with "List", the element type is a list too.
    if (_constraint != null && _constraint.startsWith("List")) {
      // constraint inherits
      nestedList = true;
    }
    TypeMultiplicity singleType = _type.deriveType(nestedList);
    if (nestedList) {
      String inheritedConstraint = singleType.getConstraint();
      // The "List[...]" wrapper is removed from the constraint, and the inner text becomes the
      // constraint, name and type. For example, "List[Task]" becomes "Task". A constraint without
      // both the prefix and the closing bracket is left unchanged.
      if (inheritedConstraint.startsWith("List[")
          && inheritedConstraint.endsWith("]")) {
        // take out the "List[...]" shell
        inheritedConstraint = inheritedConstraint
            .substring("List[".length(), inheritedConstraint.length() - 1);
        singleType.setConstraint(inheritedConstraint);
        singleType.setName(inheritedConstraint);
        singleType.setType(inheritedConstraint);
      }
    }
    return ParserFactory.getInstance().<T> getParser(singleType);
  }

  public void setSingleParser(StringParser<T> parserHelper) {
    _singleParser = parserHelper;
  }

  @Override
  public ListParser<T> clone() {
    @SuppressWarnings("unchecked")
    ListParser<T> clone = (ListParser<T>) super.clone();
    // Calling getSingleParser forces the element parser to exist before it is cloned, so the copy
    // never needs to rebuild it from the shared type.
    clone._singleParser = this.getSingleParser().clone();
    return clone;
  }

  public Collection<T> parse(String str, StringParserContext context)
      throws ParseException {
    if (str == null)
      str = "";

    List<T> list = new ArrayList<T>();
    // Blank or null input gives an empty list, not null.
    if (str.trim().equals(""))
      return list;

    StringParser<T> singleParser = getSingleParser();
    // Each token is trimmed, so "a, b" with the default "," yields "a" and "b".
    for (String token : doSplit(str, _delimiter)) {
      T parsedSingle;
      try {
        // A token that fails is recorded as a pending exception and skipped. The remaining tokens
        // are still parsed, so the result can be shorter than the input.
        parsedSingle = singleParser.parse(token.trim(), context);
      } catch (ParseException exc) {
        // Give it a shot on the next one
        addPendingException(exc);
        continue;
      }
      // Null results from the element parser are left out of the list.
      if (parsedSingle != null) {
        list.add(parsedSingle);
      }
    }

    // Warnings from the element parser are copied here so that callers only need to check this
    // parser.
    addPendingWarnings(singleParser.getPendingWarnings());

    return list;
  }

  @Override
  public void clearPendingWarnings() {
    super.clearPendingWarnings();
    // The element parser's warnings are cleared too; otherwise they would be copied again on the
    // next parse.
    getSingleParser().clearPendingWarnings();
  }

  public String format(Collection<T> list, StringParserContext context) {
    if (list == null)
      return "";

    List<String> strings = new ArrayList<String>();
    StringParser<T> singleParser = getSingleParser();
    for (T single : list) {
      strings.add(singleParser.format(single, context));
    }
    // Joined with the bare delimiter and no added space, so ["a","b"] formats as "a,b". That text
    // parses back to the same tokens.
    return join(strings);
  }

  protected String join(List<String> strings) {
    StringBuilder sb = new StringBuilder();
    boolean first = true;
    for (String string : strings) {
      if (!first) {
        sb.append(_delimiter);
      }
      first = false;
      sb.append(string);
    }
    return sb.toString();
  }

  /**
   * Splits str into a list of strings that are separated by delimiter. Override
   * this function in subclasses that might want to use complex logic for the
   * split
   */
  protected String[] doSplit(String str, String delimiter) {
    // String.split treats the delimiter as a regular expression and drops trailing empty tokens.
    return str.split(delimiter);
  }

  @Override
  public boolean canParse(StringParserContext context) {
    return getSingleParser().canParse(context);
  }

  @Override
  public boolean canParseBlank(StringParserContext context) {
    return getSingleParser().canParseBlank(context);
  }

  @Override
  public boolean shouldSortUsingFormattedValues() {
    return false;
  }

  @Override
  public Comparator<Collection<T>> getComparator(
      final StringParserContext context) {
    // Nulls sort first. A shorter collection sorts before a longer one regardless of content, so
    // [z] comes before [a, b]. Collections of equal size are ordered by the first element pair
    // that differs under the element parser's comparator.
    return new Comparator<Collection<T>>() {
      public int compare(Collection<T> o1, Collection<T> o2) {
        if (o1 == null && o2 == null)
          return 0;
        if (o1 == null)
          return -1;
        if (o2 == null)
          return 1;

        Comparator<T> singleComparator = getSingleParser().getComparator(
            context);
        // First check the length, which is a first short cut for equality.
        if (o1.size() != o2.size()) {
          return o1.size() - o2.size();
        }

        // Now compare one by one.

        // Since we can assume the lists have the same length, we can iterate
        // the elements side by side.
        Iterator<T> iter1 = o1.iterator();
        Iterator<T> iter2 = o2.iterator();
        while (iter1.hasNext()) {
          T item1 = iter1.next();
          T item2 = iter2.next();

          int comp = singleComparator.compare(item1, item2);
          if (comp != 0) {
            return comp;
          }
        }

        return 0;
      }
    };
  }

  @Override
  public String getExpectation(StringParserContext context) {
    return "Comma separated list of " + getSingleParser().getExpectation(context);
  }

  @Override
  public boolean isCustomizable() {
    // Customization questions go to the element parser. When it is not a
    // CustomizableElementParser, the list reports that it is not customizable and has no element
    // type, and it ignores setCustomField.
    if (getSingleParser() instanceof CustomizableElementParser) {
      return ((CustomizableElementParser<?>) getSingleParser())
          .isCustomizable();
    }
    return false;
  }

  @Override
  public void setCustomField(String field) {
    if (getSingleParser() instanceof CustomizableElementParser) {
      ((CustomizableElementParser<?>) getSingleParser()).setCustomField(field);
    }
  }

  @Override
  public String getCustomElementType() {
    if (getSingleParser() instanceof CustomizableElementParser) {
      return ((CustomizableElementParser<?>) getSingleParser())
          .getCustomElementType();
    }
    return null;
  }

  @Override
  public void beginBatchElementChange(StringParserContext context) {
    // Both this parser and the element parser take part in the batch, so element-level caches are
    // built at begin and released at complete.
    super.beginBatchElementChange(context);

    getSingleParser().beginBatchElementChange(context);
  }

  @Override
  public void completeBatchElementChange() {
    super.completeBatchElementChange();

    getSingleParser().completeBatchElementChange();
  }
}

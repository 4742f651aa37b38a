/*
 * Builds a Swing label that shows one parse problem as a two-column HTML table of caption/value
 * rows. The constructor fixes the received and expected values. Optional chained setters add a
 * target element, a property name and a problem description. build assembles the rows in a fixed
 * order (element, property, description, received, expected), leaving out the optional ones that
 * were never set. The received text is truncated and HTML-escaped, while the expected text is used
 * as given.
 */
package com.drarator.aurora.ui.view.helpers;

import com.drarator.aurora.ui.logic.GuiFacade;
import com.drarator.aurora.ui.logic.element.GuiModelElementWrapper;
import com.drarator.aurora.ui.view.GuiUtil;
import com.drarator.aurora.util.Pair;
import com.drarator.aurora.util.StringManipulator;
import com.drarator.aurora.util.identifiers.Identifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class ParseProblemLabelBuilder
{
  private Identifier _targetElement;
  private String _propName;
  private String _problemDesc;
  private ProblemType _problemType;
  private String _received;
  private String _expected;

  private enum ProblemType
  {
    ERROR, WARNING
  }


  /**
   * A null received becomes the text "null" and a null expected becomes "<undefined>". The
   * 250-character limit is applied to the raw received text, before escaping.
   */
  public ParseProblemLabelBuilder(String received, String expected)
  {
    if (received == null || expected == null)
    {
      if (received == null)
      {
        received = "null";
      }
      if (expected == null)
      {
        expected = "<undefined>";
      }
    }
    received = StringManipulator.truncate(received, 250);
    received = GuiUtil.toHTMLSafeString(received);
    _received = received;
    _expected = expected;
  }

  public ParseProblemLabelBuilder setTargetElement(Identifier targetElement)
  {
    _targetElement = targetElement;
    return this;
  }

  public ParseProblemLabelBuilder setPropName(String propName)
  {
    _propName = propName;
    return this;
  }

  /**
   * Whichever of this and setParseException last sets a description wins, together with its
   * caption.
   */
  public ParseProblemLabelBuilder setWarningDescription(String description)
  {
    _problemDesc = description;
    _problemType = ProblemType.WARNING;
    return this;
  }

  /**
   * The message is kept only when it is non-null and differs from the stored received value. That
   * value is already truncated and escaped, so the comparison is against that form. Otherwise any
   * earlier warning stays in place.
   */
  public ParseProblemLabelBuilder setParseException(ParseException exception)
  {
    String exceptionMessage = exception.getMessage();
    if (exceptionMessage != null && !exceptionMessage.equals(_received))
    {
      _problemDesc = exceptionMessage;
      _problemType = ProblemType.ERROR;
    }

    return this;
  }

  /**
   * Example: with only a property set, the table has three rows: Property, Received and Expected.
   * It is rendered 400 wide on the label's own background color.
   */
  public JLabel build()
  {
    List<Pair<String, String>> messageData = new ArrayList<>();
    if (_targetElement != null)
    {
      addMessageDataForTargetElement(messageData);
    }
    if (_propName != null)
    {
      messageData.add(new Pair<>("Property", _propName));
    }
    if (_problemDesc != null)
    {
      addMessageDataForProblemDesc(messageData);
    }
    messageData.add(new Pair<>("Received", _received));
    messageData.add(new Pair<>("Expected", _expected));
    String[][] cellData = convertMessageDataToCellData(messageData);
    JLabel label = new AntiAliasedShapesLabel();
    label.setText(GuiUtil.getOnePixelHtmlTable(cellData, 400, label.getBackground(), true));
    return label;
  }

  /**
   * The element is looked up in the global data model by its identifier. The row caption is its
   * translated type name and the value is its display name.
   */
  private void addMessageDataForTargetElement(List<Pair<String, String>> messageData)
  {
    GuiModelElementWrapper element = GuiFacade.getGuiDataModel()
        .getElement(_targetElement);
    String typeName = GuiFacade.getTerminologyManager()
        .getTranslatedTypeName((element.getElementType()));
    String elementName = GuiFacade.getTerminologyManager()
        .getDisplayName(element);
    messageData.add(new Pair<>(typeName, elementName));
  }

  /**
   * The description is truncated to 450 characters and stored back into the field, so a later
   * build sees the truncated text.
   */
  private void addMessageDataForProblemDesc(List<Pair<String, String>> messageData)
  {
    Pair<String, String> problem = new Pair<>();
    problem.setFirst(_problemType == ProblemType.WARNING ? "Warning" : "Error description");
    _problemDesc = StringManipulator.truncate(_problemDesc, 450);
    problem.setSecond(_problemDesc);
    messageData.add(problem);
  }

  /**
   * Each pair becomes one row, with the caption in column 0 and the value in column 1, keeping the
   * list order.
   */
  private String[][] convertMessageDataToCellData(List<Pair<String, String>> messageData)
  {
    String[][] cellData = new String[messageData.size()][2];
    for (int i = 0; i < messageData.size(); i++)
    {
      Pair<String, String> strPair = messageData.get(i);
      cellData[i][0] = strPair.getFirst();
      cellData[i][1] = strPair.getSecond();
    }
    return cellData;
  }
}

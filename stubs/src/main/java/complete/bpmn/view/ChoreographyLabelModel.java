/*
 * Stands for the ChoreographyLabelModel of the BPMN demo package complete.bpmn.view (not on Maven
 * Central): the label positions of a choreography node (the task name band, the two message
 * positions and one position per participant band) and the converter that writes a participant
 * position as its markup extension.
 */
package complete.bpmn.view;

import com.syvoto.yfiles.graphml.IMarkupExtensionConverter;
import com.syvoto.yfiles.graphml.IWriteContext;
import com.syvoto.yfiles.graphml.MarkupExtension;

public class ChoreographyLabelModel {
  /** The shared model that all parameters of this class belong to. */
  public static final ChoreographyLabelModel INSTANCE = new ChoreographyLabelModel();

  /** The label in the band that shows the task name. */
  public static final Parameter TASK_NAME_BAND = new Parameter("TaskNameBand");

  /** The message label above the node. */
  public static final Parameter NORTH_MESSAGE = new Parameter("NorthMessage");

  /** The message label below the node. */
  public static final Parameter SOUTH_MESSAGE = new Parameter("SouthMessage");

  /**
   * A label position of this model.
   */
  public static class Parameter {
    private final String name;

    Parameter(String name) {
      this.name = name;
    }

    public ChoreographyLabelModel getModel() {
      return INSTANCE;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * The position in one participant band: the band above (top) or below the task name band, and
   * the participant's index in it counted from the task name band outwards.
   */
  public static class ParticipantParameter extends Parameter {
    private final boolean top;
    private final int index;

    public ParticipantParameter(boolean top, int index) {
      super((top ? "TopParticipant" : "BottomParticipant") + index);
      this.top = top;
      this.index = index;
    }

    public boolean isTop() {
      return top;
    }

    public int getIndex() {
      return index;
    }
  }

  /**
   * Converts a participant position to a {@link ParticipantLabelModelParameterExtension}.
   */
  public static class B_2 implements IMarkupExtensionConverter {
    @Override
    public boolean canConvert(IWriteContext context, Object value) {
      return value instanceof ParticipantParameter;
    }

    @Override
    public MarkupExtension convert(IWriteContext context, Object value) {
      ParticipantParameter parameter = (ParticipantParameter) value;
      ParticipantLabelModelParameterExtension extension = new ParticipantLabelModelParameterExtension();
      extension.setTop(parameter.isTop());
      extension.setIndex(parameter.getIndex());
      return extension;
    }
  }
}

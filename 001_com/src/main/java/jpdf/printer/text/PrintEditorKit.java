package jpdf.printer.text;

/**
 * An editor kit whose views are tuned for printing. An editor pane that already uses such a kit
 * does not get its kit replaced when it is configured for printing.
 */
public interface PrintEditorKit {
}

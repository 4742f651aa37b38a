package jpdf.ability;

/**
 * A component whose background color may be set for printing.
 */
public interface BackgroundColorSettable {
}

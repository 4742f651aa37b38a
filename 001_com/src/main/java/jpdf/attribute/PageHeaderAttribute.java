package jpdf.attribute;

/**
 * An attribute that prints a page header. All page headers share this category, so an attribute
 * set holds one page header at a time.
 */
public interface PageHeaderAttribute extends PageHeaderFooterAttribute {
}

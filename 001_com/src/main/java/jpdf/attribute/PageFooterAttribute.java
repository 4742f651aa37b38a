package jpdf.attribute;

/**
 * An attribute that prints a page footer. All page footers share this category, so an attribute
 * set holds one page footer at a time.
 */
public interface PageFooterAttribute extends PageHeaderFooterAttribute {
}

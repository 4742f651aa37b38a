package jpdf.report.table;

import javax.swing.JTable;

/**
 * Customizes the tables of a report, for example their fonts and renderers.
 */
public interface TableCustomizer
{
	/**
	 * Customizes the table.
	 * 
	 * @param theTable the table to customize
	 */
	public void customizeTable(JTable theTable);
}

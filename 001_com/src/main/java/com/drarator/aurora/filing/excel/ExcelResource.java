/*
 * Holds one named resource with a description, a quantity and an efficiency; quantity and
 * efficiency both start at 1.0, and instances sort by name.
 */
package com.drarator.aurora.filing.excel;

public class ExcelResource implements Comparable<ExcelResource> {

	public String name;
	public String description;
	public Double quantity = 1.0;
	public Double effeciency = 1.0;

	public ExcelResource(String name) {
		this.name = name;
	}

	@Override
	public int compareTo(ExcelResource arg0) {
		// Uses plain String.compareTo, so the ordering is case-sensitive and a null name on either
		// side throws NullPointerException.
		return this.name.compareTo(arg0.getName());
	}

	@Override
	public String toString() {
		// A description that was never set prints as "null".
		return "RESOURCE: " + name + " " + description + " " + quantity + " " + effeciency;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public Double getEffeciency() {
		return effeciency;
	}

	public void setEffeciency(double effeciency) {
		this.effeciency = effeciency;
	}

}

package com.syvoto.yfiles.graph.styles;

/**
 * The shapes a {@link ShapeNodeStyle} can draw a node as; each shape is fitted into the node's
 * layout.
 */
public enum ShapeNodeShape
{
	/**
	 * ShapeNodeStyle starts with RECTANGLE; every shape is fitted into the node's layout.
	 */
	RECTANGLE,
	ROUND_RECTANGLE,
	ELLIPSE,
	TRIANGLE,
	TRIANGLE2,
	SHEARED_RECTANGLE,
	SHEARED_RECTANGLE2,
	TRAPEZ,
	TRAPEZ2,
	STAR5,
	STAR6,
	STAR8,
	FAT_ARROW,
	FAT_ARROW2,
	DIAMOND,
	OCTAGON,
	HEXAGON,
	HEXAGON2,
	STAR5_UP,
	PILL
}

/*
 * Shared constants: three groups of small ints repeating the values 0 to 3, one boxed Integer, and
 * string literals. Interface fields are implicitly public static final, so implementing classes
 * can use them unqualified.
 */
package com.syvoto.B.D;

public interface Constants {

    /**
     * Being an Integer rather than an int, this is not a compile-time constant, so it is not
     * inlined into the classes that read it.
     */
    Integer Ğ = 0;

    int ZERO = 0;
    int ONE = 1;
    int TWO = 2;

    int ZERO_B = 0;
    int ONE_B = 1;
    int TWO_B = 2;
    int THREE_B = 3;

    String BASE_ID = "BaseID";
    String ERR = "Err";
    String F_FORMULA = "F";
    String UNIT = "Unit";

    String ID = "ID";
    String IX = "IX";
    String NAME_U = "NameU";
    String NAME = "Name";
    String PROMPT = "Prompt";
    String RGB = "RGB";
    String UNIQUE_ID = "UniqueID";
    String COLOR_ENTRY = "ColorEntry";
    String ARC_TO = "ArcTo";
    String ELLIPSE = "Ellipse";
    String ELLIPTICAL_ARC_TO = "EllipticalArcTo";
    String LINE_TO = "LineTo";
    String MOVE_TO = "MoveTo";
    String POLYLINE_TO = "PolylineTo";
    String BOOL = "BOOL";
    String COLOR = "COLOR";

    int ZERO_C = 0;
    int ONE_C = 1;
    int TWO_C = 2;
}

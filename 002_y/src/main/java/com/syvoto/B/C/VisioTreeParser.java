/*
 * Walks an ANTLR 3 tree of a cell formula and turns each node into a value made by the builder
 * given to setup; prog returns the value for the root. Control descends through recursive rules.
 * expression picks operation or operand from the current node type, and operation and function
 * call expression again for each child. cellRef hands its SHEET and CELL children to sheet and
 * cell, which both feed one reference builder taken from the main builder. Each rule peeks ahead
 * with LA, matches DOWN and UP to enter and leave a node's children, and pushes a follow set
 * before each sub-rule call and pops it after. Every rule catches RecognitionException, reports
 * it, resynchronises and returns whatever it had built, which is null if the failure came first;
 * most rules also fail their decision, or stop a loop early, when L.ć is non-zero.
 */
package com.syvoto.B.C;

import java.util.ArrayList;
import java.util.List;

import org.antlr.runtime.BitSet;
import org.antlr.runtime.EarlyExitException;
import org.antlr.runtime.MismatchedSetException;
import org.antlr.runtime.NoViableAltException;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.TreeNodeStream;
import org.antlr.runtime.tree.TreeParser;
import org.antlr.runtime.tree.TreeRuleReturnScope;

public class VisioTreeParser extends TreeParser {
    /**
     * Indexed by token type, so index 7 is "CELLREF" to match CELLREF = 7. The first four entries
     * are the invalid, end-of-rule, DOWN and UP types, which is why the rules match 2 and 3 around
     * a node's children. getTokenNames hands this array out for error messages.
     */
    public static final String[] tokenNames = new String[]{"<invalid>", "<EOR>", "<DOWN>", "<UP>", "AMP", "AREA_UNIT", "CELL", "CELLREF", "C_D", "DECIMAL", "DEG", "DEGREE", "DIGIT", "DIV", "EQ", "EXP", "EXPONENT", "FALSE", "FUNCTION", "F_I", "GE", "GT", "INTEGER", "LE", "LENGTH_UNIT", "LETTER", "LOWER", "LT", "MINUS", "MINUTES", "MULT", "NEQ", "NON_STANDARD_NAME", "OPERATION", "PERCENT", "PLUS", "SEC", "SHEET", "SHEET_FANCY", "SHEET_NAME", "SHEET_REF", "SPECIAL_UNIT", "STANDARD_CHAR", "STANDARD_NAME", "STRING", "TEXT", "TRUE", "UNARY", "UNIT", "UPPER", "WHITESPACE", "'!'", "'('", "'()'", "')'", "','", "'.'", "'['", "']'", "'_GE_'", "'_GT_'", "'_LE_'", "'_LT_'", "SHAPE_REF"};
    public static final int EOF = -1;
    /**
     * Types 51 to 62 are the quoted literal tokens and follow the named types; SHAPE_REF = 63 is
     * the highest type any rule tests.
     */
    public static final int BANG = 51;
    public static final int LPAREN = 52;
    public static final int EMPTY_PARENS = 53;
    public static final int RPAREN = 54;
    public static final int COMMA = 55;
    public static final int DOT = 56;
    public static final int LBRACKET = 57;
    public static final int RBRACKET = 58;
    public static final int UNDERSCORE_GE = 59;
    public static final int UNDERSCORE_GT = 60;
    public static final int UNDERSCORE_LE = 61;
    public static final int UNDERSCORE_LT = 62;
    public static final int AMP = 4;
    public static final int AREA_UNIT = 5;
    public static final int CELL = 6;
    public static final int CELLREF = 7;
    public static final int C_D = 8;
    public static final int DECIMAL = 9;
    public static final int DEG = 10;
    public static final int DEGREE = 11;
    public static final int DIGIT = 12;
    public static final int DIV = 13;
    public static final int EQ = 14;
    public static final int EXP = 15;
    public static final int EXPONENT = 16;
    public static final int FALSE = 17;
    public static final int FUNCTION = 18;
    public static final int F_I = 19;
    public static final int GE = 20;
    public static final int GT = 21;
    public static final int INTEGER = 22;
    public static final int LE = 23;
    public static final int LENGTH_UNIT = 24;
    public static final int LETTER = 25;
    public static final int LOWER = 26;
    public static final int LT = 27;
    public static final int MINUS = 28;
    public static final int MINUTES = 29;
    public static final int MULT = 30;
    public static final int NEQ = 31;
    public static final int NON_STANDARD_NAME = 32;
    public static final int OPERATION = 33;
    public static final int PERCENT = 34;
    public static final int PLUS = 35;
    public static final int SEC = 36;
    public static final int SHEET = 37;
    public static final int SHEET_FANCY = 38;
    public static final int SHEET_NAME = 39;
    public static final int SHEET_REF = 40;
    public static final int SPECIAL_UNIT = 41;
    public static final int STANDARD_CHAR = 42;
    public static final int STANDARD_NAME = 43;
    public static final int STRING = 44;
    public static final int TEXT = 45;
    public static final int TRUE = 46;
    public static final int UNARY = 47;
    public static final int UNIT = 48;
    public static final int UPPER = 49;
    public static final int WHITESPACE = 50;
    public static final int SHAPE_REF = 63;
    /**
     * Set by setup and called in operand, cellRef, function and operation; it is null before setup
     * runs and after reset.
     */
    private D_2 builder;
    private com.syvoto.B.B.H context;
    /**
     * Each set belongs to one call site: it is pushed before one sub-rule call or passed to one
     * match, and ANTLR's recover reads the stacked sets to decide which nodes to skip after an
     * error.
     */
    public static final BitSet FOLLOW_1 = new BitSet(new long[]{0L});
    public static final BitSet FOLLOW_2 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_3 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_4 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_5 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_6 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_7 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_8 = new BitSet(new long[]{2L});
    public static final BitSet FOLLOW_9 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_10 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_11 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_12 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_13 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_14 = new BitSet(new long[]{281474976710664L});
    public static final BitSet FOLLOW_15 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_16 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_17 = new BitSet(new long[]{137438953544L});
    public static final BitSet FOLLOW_18 = new BitSet(new long[]{72L});
    public static final BitSet FOLLOW_19 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_20 = new BitSet(new long[]{4194304L});
    public static final BitSet FOLLOW_21 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_22 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_23 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_24 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_25 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_26 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_27 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_28 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_29 = new BitSet(new long[]{4194304L});
    public static final BitSet FOLLOW_30 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_31 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_32 = new BitSet(new long[]{274877906944L});
    public static final BitSet FOLLOW_33 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_34 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_35 = new BitSet(new long[]{549755813888L});
    public static final BitSet FOLLOW_36 = new BitSet(new long[]{8L});
    public static final BitSet FOLLOW_37 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_38 = new BitSet(new long[]{246299199144584L});
    public static final BitSet FOLLOW_39 = new BitSet(new long[]{246299199144584L});
    public static final BitSet FOLLOW_40 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_41 = new BitSet(new long[]{246299199144576L});
    public static final BitSet FOLLOW_42 = new BitSet(new long[]{246299199144584L});
    public static final BitSet FOLLOW_43 = new BitSet(new long[]{4L});
    public static final BitSet FOLLOW_44 = new BitSet(new long[]{246299199144576L});
    public static final BitSet FOLLOW_45 = new BitSet(new long[]{8L});

    /**
     * This grammar imports no other grammars, so the delegate list is empty.
     */
    public TreeParser[] getDelegates() {
        return new TreeParser[0];
    }

    /**
     * Starts with fresh shared state (follow stack, error-recovery flag) for a stand-alone walk.
     */
    public VisioTreeParser(TreeNodeStream input) {
        this(input, new RecognizerSharedState());
    }

    /**
     * Passing an existing RecognizerSharedState lets recognizers share one follow stack and one
     * set of error flags.
     */
    public VisioTreeParser(TreeNodeStream input, RecognizerSharedState state) {
        super(input, state);
    }

    public String[] getTokenNames() {
        return tokenNames;
    }

    /**
     * Only supplies the grammar name for ANTLR's messages; the rules never read it.
     */
    public String getGrammarFileName() {
        return "D:\\Users\\builduser\\Entwicklung\\visio\\vizio\\Antlr\\VisioTreeParser.g";
    }

    /**
     * Must run before prog, because the rules dereference builder to create every value the walk
     * returns.
     */
    public void setup(D_2 builder, com.syvoto.B.B.H context) {
        this.builder = builder;
        this.context = context;
    }

    /**
     * Clears both references so the parser keeps nothing after a walk; setup has to be called
     * again before the next prog.
     */
    public void reset() {
        this.builder = null;
        this.context = null;
    }

    public final D_2.D_3 prog() throws RecognitionException {
        D_2.D_3 value = null;

        try {
            this.pushFollow(FOLLOW_1);
            D_2.D_3 expression1 = this.expression();
            // Popping right after expression returns keeps the follow stack balanced for later
            // recovery.
            this.state._fsp--;
            // Requires EOF (-1) after the single root expression, so extra nodes after it fail
            // here. If this match throws, the result stays null even though expression already
            // succeeded.
            this.match(this.input, -1, FOLLOW_2);
            value = expression1;
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final D_2.D_3 expression() throws RecognitionException {
        int guard = L.ć;
        D_2.D_3 value = null;
        D_2.D_3 operation2 = null;
        D_2.D_3 operand3 = null;

        try {
            int alt1;
            // One-token lookahead: OPERATION (33) and UNARY (47) go to operation. CELLREF,
            // DECIMAL, FALSE, FUNCTION, INTEGER, TEXT and TRUE go to operand. Any other type
            // throws NoViableAltException, which is caught below and leaves null.
            int LA1_0 = this.input.LA(1);
            switch (LA1_0) {
                case 7:
                case 9:
                case 17:
                case 18:
                case 22:
                case 45:
                case 46:
                    alt1 = 2;
                    break;
                case 33:
                case 47:
                    alt1 = 1;
                    break;
                default:
                    throw new NoViableAltException("", 1, 0, this.input);
            }

            // a non-zero guard makes the decision fail
            if (guard != 0) {
                throw new NoViableAltException("", 1, 0, this.input);
            }

            switch (alt1) {
                case 1:
                    // pushFollow and the _fsp decrement bracket each sub-rule call; leaving out
                    // the decrement would leave a stale set on the stack for later recovery.
                    this.pushFollow(FOLLOW_3);
                    operation2 = this.operation();
                    this.state._fsp--;
                    value = operation2;
                    break;
                case 2:
                    this.pushFollow(FOLLOW_4);
                    operand3 = this.operand();
                    this.state._fsp--;
                    value = operand3;
                    break;
            }
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final D_2.D_3 operand() throws RecognitionException {
        int guard = L.ć;
        D_2.D_3 value = null;
        CommonTree digit = null;
        CommonTree num = null;
        CommonTree cd = null;
        CommonTree hd = null;

        try {
            int alt1;
            // Each of the seven accepted types selects its own alternative; for example, FUNCTION
            // (18) selects 2 and INTEGER (22) selects 5. Any other type throws with decision
            // number 5.
            int LA1_0 = this.input.LA(1);
            switch (LA1_0) {
                case 7:
                    alt1 = 1;
                    break;
                case 9:
                    alt1 = 6;
                    break;
                case 17:
                    alt1 = 3;
                    break;
                case 18:
                    alt1 = 2;
                    break;
                case 22:
                    alt1 = 5;
                    break;
                case 45:
                    alt1 = 7;
                    break;
                case 46:
                    alt1 = 4;
                    break;
                default:
                    throw new NoViableAltException("", 5, 0, this.input);
            }

            // a non-zero guard makes the decision fail
            if (guard != 0) {
                throw new NoViableAltException("", 5, 0, this.input);
            }

            switch (alt1) {
                case 1:
                    this.pushFollow(FOLLOW_5);
                    D_2.D_3 cellRef5 = this.cellRef();
                    this.state._fsp--;
                    value = cellRef5;
                    break;
                case 2:
                    this.pushFollow(FOLLOW_6);
                    value = this.function();
                    this.state._fsp--;
                    break;
                case 3:
                    // FALSE and TRUE nodes have no children; the boolean passed to builder.ā is
                    // fixed by which token matched.
                    this.match(this.input, 17, FOLLOW_7);
                    value = this.builder.ā(false);
                    break;
                case 4:
                    this.match(this.input, 46, FOLLOW_8);
                    value = this.builder.ā(true);
                    break;
                case 5: {
                    // An INTEGER node may carry children, and DOWN (2) is matched only when one
                    // follows, so a bare number skips the block. For example, INTEGER "5" alone
                    // gives builder.ā("5", null), and INTEGER "5" over a UNIT node with text t
                    // gives ā("5", t).
                    digit = (CommonTree)this.match(this.input, 22, FOLLOW_9);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, (BitSet)null);
                        int alt2 = 2;
                        int LA2_0 = this.input.LA(1);
                        // Inside the children UNIT is optional: with DOWN but no UNIT, num stays
                        // null and the UP match closes the node.
                        if (LA2_0 == 48) {
                            alt2 = 1;
                        }

                        switch (alt2) {
                            case 1:
                                num = (CommonTree)this.match(this.input, 48, FOLLOW_10);
                                break;
                        }

                        this.match(this.input, 3, (BitSet)null);
                    }

                    value = this.builder.ā(digit != null ? digit.getText() : null, num != null ? num.getText() : null);
                    break;
                }
                case 6: {
                    // DECIMAL has the same shape as INTEGER and reaches the same two-string
                    // builder call, so integers and decimals are not told apart here; both arrive
                    // as text.
                    digit = (CommonTree)this.match(this.input, 9, FOLLOW_11);
                    if (this.input.LA(1) == 2) {
                        this.match(this.input, 2, (BitSet)null);
                        int alt2 = 2;
                        int LA2_0 = this.input.LA(1);
                        if (LA2_0 == 48) {
                            alt2 = 1;
                        }

                        switch (alt2) {
                            case 1:
                                num = (CommonTree)this.match(this.input, 48, FOLLOW_12);
                                break;
                        }

                        this.match(this.input, 3, (BitSet)null);
                    }

                    value = this.builder.ā(digit != null ? digit.getText() : null, num != null ? num.getText() : null);
                    break;
                }
                case 7: {
                    // A TEXT node always has children, a required STRING and an optional UNIT, so
                    // DOWN is matched without a lookahead test.
                    this.match(this.input, 45, FOLLOW_13);
                    this.match(this.input, 2, (BitSet)null);
                    cd = (CommonTree)this.match(this.input, 44, FOLLOW_14);
                    int alt3 = 2;
                    int LA3_0 = this.input.LA(1);
                    if (LA3_0 == 48) {
                        alt3 = 1;
                    }

                    switch (alt3) {
                        case 1:
                            hd = (CommonTree)this.match(this.input, 48, FOLLOW_15);
                            break;
                    }

                    this.match(this.input, 3, (BitSet)null);
                    // The STRING text must be at least two characters long or the substring below
                    // throws StringIndexOutOfBoundsException, which the RecognitionException
                    // handler does not catch. For example, a four-character text made of ab
                    // between two quote marks gives substring(1, 3), which is ab.
                    String text = cd != null ? cd.getText() : null;
                    // strip the surrounding quotes of the string literal
                    value = this.builder.Ă(text.substring(1, text.length() - 1), hd != null ? hd.getText() : null);
                    break;
                }
            }
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final D_2.D_3 cellRef() throws RecognitionException {
        int guard = L.ć;
        G.C_2 value = null;
        // A fresh reference builder for each CELLREF node collects that node's sheet and cell
        // parts; its ă() gives the rule's result.
        G.D_2 refBuilder = this.builder.ą().ā();

        try {
            this.match(this.input, 7, FOLLOW_16);
            // CELLREF may be a leaf; then no children are read and ă() is called on a builder that
            // received no parts.
            if (this.input.LA(1) == 2) {
                this.match(this.input, 2, (BitSet)null);

                // with a non-zero guard at most one sheet and one cell are read
                loop2:
                while (true) {
                    // Sheets come first: this loop consumes consecutive SHEET (37) children, and
                    // the CELL loop starts only after it ends. A SHEET that follows a CELL is
                    // therefore left unread, and the UP match fails.
                    int alt2 = 2;
                    int LA2_0 = this.input.LA(1);
                    if (LA2_0 == 37) {
                        alt2 = 1;
                    }

                    switch (alt2) {
                        case 1:
                            this.pushFollow(FOLLOW_17);
                            this.sheet(refBuilder);
                            this.state._fsp--;
                            if (guard != 0) {
                                break loop2;
                            }
                            break;
                        default:
                            break loop2;
                    }
                }

                loop3:
                while (true) {
                    int alt3 = 2;
                    int LA3_0 = this.input.LA(1);
                    // CELL (6) children are taken in order, each adding its part to the same
                    // refBuilder, so several cells accumulate in one reference.
                    if (LA3_0 == 6) {
                        alt3 = 1;
                    }

                    switch (alt3) {
                        case 1:
                            this.pushFollow(FOLLOW_18);
                            this.cell(refBuilder);
                            this.state._fsp--;
                            if (guard != 0) {
                                break loop3;
                            }
                            break;
                        default:
                            break loop3;
                    }
                }

                // A mismatch on UP is a RecognitionException caught below, so value stays null
                // even though parts were already added to refBuilder.
                this.match(this.input, 3, (BitSet)null);
            }

            value = refBuilder.ă();
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final void cell(G.D_2 parent) throws RecognitionException {
        int guard = L.ć;

        try {
            // Four-token lookahead: CELL, DOWN and STANDARD_NAME must come first. A fourth token
            // of INTEGER selects name plus number, and UP selects name only. A wrong type at
            // position 1, 2, 3 or 4 throws with state index 0, 1, 2 or 3.
            int LA5_0 = this.input.LA(1);
            if (LA5_0 == 6) {
                int LA5_1 = this.input.LA(2);
                if (LA5_1 == 2) {
                    int LA5_2 = this.input.LA(3);
                    if (LA5_2 == 43) {
                        int LA5_3 = this.input.LA(4);
                        int alt4;
                        if (LA5_3 == 22) {
                            alt4 = 1;
                        } else if (LA5_3 == 3) {
                            alt4 = 2;
                        } else {
                            throw new NoViableAltException("", 8, 3, this.input);
                        }

                        // a non-zero guard makes the decision fail
                        if (guard != 0) {
                            throw new NoViableAltException("", 8, 3, this.input);
                        }

                        switch (alt4) {
                            case 1: {
                                this.match(this.input, 6, FOLLOW_19);
                                this.match(this.input, 2, (BitSet)null);
                                CommonTree hd = (CommonTree)this.match(this.input, 43, FOLLOW_20);
                                CommonTree num = (CommonTree)this.match(this.input, 22, FOLLOW_21);
                                this.match(this.input, 3, (BitSet)null);
                                String name = hd != null ? hd.getText() : null;
                                // For example, children STANDARD_NAME "X" and INTEGER "12" give
                                // parent.Ă("X", 12). Number text that Integer.valueOf cannot parse
                                // throws NumberFormatException, which is not caught here.
                                int number = num != null ? Integer.valueOf(num.getText()).intValue() : 0;
                                parent.Ă(name, number);
                                break;
                            }
                            case 2: {
                                this.match(this.input, 6, FOLLOW_22);
                                this.match(this.input, 2, (BitSet)null);
                                CommonTree hd2 = (CommonTree)this.match(this.input, 43, FOLLOW_23);
                                this.match(this.input, 3, (BitSet)null);
                                String name = hd2 != null ? hd2.getText() : null;
                                // Without a number only the name is passed, and to the
                                // one-argument ā rather than the two-argument Ă used above.
                                parent.ā(name);
                                break;
                            }
                        }

                        return;
                    } else {
                        throw new NoViableAltException("", 8, 2, this.input);
                    }
                } else {
                    throw new NoViableAltException("", 8, 1, this.input);
                }
            } else {
                throw new NoViableAltException("", 8, 0, this.input);
            }
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

    }

    public final void sheet(G.D_2 parent) throws RecognitionException {
        int guard = L.ć;

        try {
            // SHEET and DOWN are required, and the third token picks the form: SHEET_FANCY (38),
            // SHEET_NAME (39), or STANDARD_NAME (43) followed by INTEGER. SHAPE_REF (63) needs a
            // fourth token, SHEET_FANCY or SHEET_NAME, to choose between alternatives 4 and 5.
            int LA6_0 = this.input.LA(1);
            if (LA6_0 == 37) {
                int LA6_1 = this.input.LA(2);
                if (LA6_1 == 2) {
                    int LA5_2 = this.input.LA(3);
                    int alt3;
                    switch (LA5_2) {
                        case 38:
                            alt3 = 1;
                            break;
                        case 39:
                            alt3 = 2;
                            break;
                        case 43:
                            alt3 = 3;
                            break;
                        case 63:
                            int LA5_5 = this.input.LA(4);
                            if (LA5_5 == 38) {
                                alt3 = 4;
                            } else if (LA5_5 == 39) {
                                alt3 = 5;
                            } else {
                                throw new NoViableAltException("", 9, 6, this.input);
                            }
                            break;
                        default:
                            throw new NoViableAltException("", 9, 2, this.input);
                    }

                    // a non-zero guard makes the decision fail
                    if (guard != 0) {
                        throw new NoViableAltException("", 9, 6, this.input);
                    }

                    CommonTree shapeRef;
                    CommonTree num;
                    switch (alt3) {
                        case 1: {
                            this.match(this.input, 37, FOLLOW_24);
                            this.match(this.input, 2, (BitSet)null);
                            shapeRef = (CommonTree)this.match(this.input, 38, FOLLOW_25);
                            this.match(this.input, 3, (BitSet)null);
                            // SHEET_FANCY text loses its first and last characters before reaching
                            // parent.Ă, while SHEET_NAME text in the next alternative is passed
                            // whole. For example, a seven-character fancy text made of ab cd
                            // inside enclosing quote marks arrives as the five characters ab cd.
                            String text = shapeRef != null ? shapeRef.getText() : null;
                            parent.Ă(text.substring(1, text.length() - 1));
                            break;
                        }
                        case 2: {
                            this.match(this.input, 37, FOLLOW_26);
                            this.match(this.input, 2, (BitSet)null);
                            shapeRef = (CommonTree)this.match(this.input, 39, FOLLOW_27);
                            this.match(this.input, 3, (BitSet)null);
                            String text = shapeRef != null ? shapeRef.getText() : null;
                            parent.Ă(text);
                            break;
                        }
                        case 3: {
                            this.match(this.input, 37, FOLLOW_28);
                            this.match(this.input, 2, (BitSet)null);
                            shapeRef = (CommonTree)this.match(this.input, 43, FOLLOW_29);
                            num = (CommonTree)this.match(this.input, 22, FOLLOW_30);
                            this.match(this.input, 3, (BitSet)null);
                            String name = shapeRef != null ? shapeRef.getText() : null;
                            // Parsed as in cell, so INTEGER text "3" gives 3. The two-argument ā
                            // here receives (name, int), while the SHAPE_REF forms below pass two
                            // strings.
                            int number = num != null ? Integer.valueOf(num.getText()).intValue() : 0;
                            parent.ā(name, number);
                            break;
                        }
                        case 4: {
                            this.match(this.input, 37, FOLLOW_31);
                            this.match(this.input, 2, (BitSet)null);
                            shapeRef = (CommonTree)this.match(this.input, 63, FOLLOW_32);
                            // In the SHAPE_REF forms num holds the sheet node, not a number. The
                            // shape reference text goes first and the sheet text second, with
                            // quotes cut only for SHEET_FANCY.
                            num = (CommonTree)this.match(this.input, 38, FOLLOW_33);
                            this.match(this.input, 3, (BitSet)null);
                            String text = num != null ? num.getText() : null;
                            String ref = shapeRef != null ? shapeRef.getText() : null;
                            parent.ā(ref, text.substring(1, text.length() - 1));
                            break;
                        }
                        case 5: {
                            this.match(this.input, 37, FOLLOW_34);
                            this.match(this.input, 2, (BitSet)null);
                            shapeRef = (CommonTree)this.match(this.input, 63, FOLLOW_35);
                            num = (CommonTree)this.match(this.input, 39, FOLLOW_36);
                            this.match(this.input, 3, (BitSet)null);
                            parent.ā(shapeRef != null ? shapeRef.getText() : null, num != null ? num.getText() : null);
                            break;
                        }
                    }

                    return;
                } else {
                    throw new NoViableAltException("", 9, 1, this.input);
                }
            } else {
                throw new NoViableAltException("", 9, 0, this.input);
            }
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

    }

    public final D_2.D_3 function() throws RecognitionException {
        int guard = L.ć;
        D_2.D_3 value = null;
        // Collects one builder value per argument expression, in tree order; it stays empty for a
        // call with no arguments.
        List funcArgs = new ArrayList<>();

        try {
            // A FUNCTION node must have children, and the first must be a STANDARD_NAME; both that
            // name and the FUNCTION node's own text are passed on.
            CommonTree functionName = (CommonTree)this.match(this.input, 18, FOLLOW_37);
            this.match(this.input, 2, (BitSet)null);
            CommonTree fi = (CommonTree)this.match(this.input, 43, FOLLOW_38);

            loop5:
            while (true) {
                int alt5 = 2;
                int LA5_0 = this.input.LA(1);
                // Arguments are read while the next node can start an expression: CELLREF,
                // DECIMAL, FALSE, FUNCTION, INTEGER, OPERATION, TEXT, TRUE or UNARY. Any other
                // type, normally UP, ends the list.
                if (LA5_0 == 7) {
                    alt5 = 1;
                } else if (guard != 0) {
                    // with a non-zero guard the token type itself selects the alternative
                    alt5 = LA5_0;
                } else if (LA5_0 == 9 || LA5_0 >= 17 && LA5_0 <= 18 || LA5_0 == 22 || LA5_0 == 33 || LA5_0 >= 45 && LA5_0 <= 47) {
                    alt5 = 1;
                }

                switch (alt5) {
                    case 1:
                        this.pushFollow(FOLLOW_39);
                        D_2.D_3 expression6 = this.expression();
                        this.state._fsp--;
                        funcArgs.add(expression6);
                        if (guard != 0) {
                            break loop5;
                        }
                        break;
                    default:
                        break loop5;
                }
            }

            this.match(this.input, 3, (BitSet)null);
            // Argument order is the name child's text, the argument list, then the FUNCTION node's
            // text. For example, a FUNCTION over STANDARD_NAME n and two INTEGER children gives
            // ā(n, [v1, v2], function text).
            value = this.builder.ā(fi != null ? fi.getText() : null, funcArgs, functionName != null ? functionName.getText() : null);
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final D_2.D_3 operation() throws RecognitionException {
        int guard = L.ć;
        D_2.D_3 value = null;
        CommonTree u = null;
        OperatorReturn op;
        List args = new ArrayList<>();

        try {
            int alt12;
            // OPERATION (33) takes an operator and one or more operands; UNARY (47) takes an
            // operator and exactly one operand.
            int LA12_0 = this.input.LA(1);
            switch (LA12_0) {
                case 33:
                    alt12 = 1;
                    break;
                case 47:
                    alt12 = 2;
                    break;
                default:
                    throw new NoViableAltException("", 12, 0, this.input);
            }

            // a non-zero guard makes the decision fail
            if (guard != 0) {
                throw new NoViableAltException("", 12, 0, this.input);
            }

            switch (alt12) {
                case 1: {
                    u = (CommonTree)this.match(this.input, 33, FOLLOW_40);
                    this.match(this.input, 2, (BitSet)null);
                    // operator consumes the single operator node; the start node it records is
                    // used below to recover the operator's text.
                    this.pushFollow(FOLLOW_41);
                    op = this.operator();
                    this.state._fsp--;
                    int argCount = 0;

                    loop10:
                    while (true) {
                        // The loop continues while the next type can begin an expression, so
                        // nested operations and functions are read recursively, each adding one
                        // entry to args.
                        int alt10 = 2;
                        int LA10_0 = this.input.LA(1);
                        switch (LA10_0) {
                            case 7:
                            case 9:
                            case 17:
                            case 18:
                            case 22:
                            case 33:
                            case 45:
                            case 46:
                            case 47:
                                alt10 = 1;
                                break;
                        }

                        switch (alt10) {
                            case 1:
                                this.pushFollow(FOLLOW_42);
                                D_2.D_3 expression7 = this.expression();
                                this.state._fsp--;
                                args.add(expression7);
                                ++argCount;
                                break;
                            default:
                                break loop10;
                        }
                    }

                    // Zero operands after the operator raise EarlyExitException, a
                    // RecognitionException caught below, so the rule returns null. For example,
                    // OPERATION over PLUS, INTEGER 1 and INTEGER 2 reads two expressions, reaches
                    // argCount 2 and calls ā with the PLUS text, false, both values and the
                    // OPERATION text.
                    if (argCount < 1) {
                        throw new EarlyExitException(11, this.input);
                    }

                    this.match(this.input, 3, (BitSet)null);
                    // The operator text comes from the underlying token stream, between the start
                    // and stop token indexes of the operator node, not from the node's getText.
                    // For a one-token operator both indexes are equal, and the span is that
                    // token's text.
                    String op1 = op != null ? this.input.getTokenStream().toString(this.input.getTreeAdaptor().getTokenStartIndex(op.start), this.input.getTreeAdaptor().getTokenStopIndex(op.start)) : null;
                    String id = u != null ? u.getText() : null;
                    value = this.builder.ā(op1, false, args, id);
                    break;
                }
                case 2: {
                    u = (CommonTree)this.match(this.input, 47, FOLLOW_43);
                    this.match(this.input, 2, (BitSet)null);
                    this.pushFollow(FOLLOW_44);
                    op = this.operator();
                    this.state._fsp--;
                    this.pushFollow(FOLLOW_45);
                    D_2.D_3 pb1 = this.expression();
                    this.state._fsp--;
                    args.add(pb1);
                    this.match(this.input, 3, (BitSet)null);
                    String op2 = op != null ? this.input.getTokenStream().toString(this.input.getTreeAdaptor().getTokenStartIndex(op.start), this.input.getTreeAdaptor().getTokenStopIndex(op.start)) : null;
                    String id2 = u != null ? u.getText() : null;
                    // The true flag marks the unary form; args holds exactly one value here.
                    value = this.builder.ā(op2, true, args, id2);
                    break;
                }
            }
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
        }

        return value;
    }

    public final OperatorReturn operator() throws RecognitionException {
        // start is set before the check, so callers get a start node even when the match fails and
        // recovery returns retval.
        OperatorReturn retval = new OperatorReturn();
        retval.start = this.input.LT(1);

        try {
            // Accepted types are AMP, DIV, EQ, EXP, GE, GT, LE, LT, MINUS, MULT, NEQ, PERCENT,
            // PLUS and the four underscore comparisons (59 to 62). The range tests rely on those
            // constants being consecutive.
            if (this.input.LA(1) == 4 || this.input.LA(1) >= 13 && this.input.LA(1) <= 15 || this.input.LA(1) >= 20 && this.input.LA(1) <= 21 || this.input.LA(1) == 23 || this.input.LA(1) >= 27 && this.input.LA(1) <= 28 || this.input.LA(1) >= 30 && this.input.LA(1) <= 31 || this.input.LA(1) >= 34 && this.input.LA(1) <= 35 || this.input.LA(1) >= 59 && this.input.LA(1) <= 62) {
                this.input.consume();
                // Clearing errorRecovery after a good consume lets later errors be reported again
                // instead of being suppressed.
                this.state.errorRecovery = false;
                // a non-zero guard rejects even a matching operator
                if (L.ć == 0) {
                    return retval;
                }
            }

            // Reached for a non-operator type or a non-zero L.ć. The handler right below catches
            // it, so callers still receive retval with its original start node.
            throw new MismatchedSetException((BitSet)null, this.input);
        } catch (RecognitionException re) {
            this.reportError(re);
            this.recover(this.input, re);
            return retval;
        }
    }

    /**
     * Return scope for operator; this code fills only its start node.
     */
    public static class OperatorReturn extends TreeRuleReturnScope {
        public OperatorReturn() {
        }
    }
}

package com.syvoto.yfiles.view;

import java.awt.Paint;

import javax.annotation.Nonnull;

import com.syvoto.yfiles.utils.T;

/**
 * Provides Pen instances whose color equals the corresponding
 * {@link Colors}
 * entries.
 */
@T(ā = false, Ă = true, ă = false)
final class Pens {
    /**
     * All the fields below run once, in the order written, during class initialization and before
     * any getter can return. createPen is static, so it can be called from these initializers.
     * Each Colors constant is read once at that point and is not read again later.
     */
    private static final Pen ALICE_BLUE = createPen(Colors.ALICE_BLUE);
    private static final Pen ANTIQUE_WHITE = createPen(Colors.ANTIQUE_WHITE);
    private static final Pen AQUA = createPen(Colors.AQUA);
    private static final Pen AQUAMARINE = createPen(Colors.AQUAMARINE);
    private static final Pen AZURE = createPen(Colors.AZURE);
    private static final Pen BEIGE = createPen(Colors.BEIGE);
    private static final Pen BISQUE = createPen(Colors.BISQUE);
    /**
     * BLACK is created once at class load. Every call to getBlack returns this same frozen
     * instance, so callers may compare the result by identity.
     */
    private static final Pen BLACK = createPen(Colors.BLACK);
    private static final Pen BLANCHED_ALMOND = createPen(Colors.BLANCHED_ALMOND);
    private static final Pen BLUE = createPen(Colors.BLUE);
    private static final Pen BLUE_VIOLET = createPen(Colors.BLUE_VIOLET);
    private static final Pen BROWN = createPen(Colors.BROWN);
    private static final Pen BURLY_WOOD = createPen(Colors.BURLY_WOOD);
    private static final Pen CADET_BLUE = createPen(Colors.CADET_BLUE);
    private static final Pen CHARTREUSE = createPen(Colors.CHARTREUSE);
    private static final Pen CHOCOLATE = createPen(Colors.CHOCOLATE);
    private static final Pen CORAL = createPen(Colors.CORAL);
    private static final Pen CORNFLOWER_BLUE = createPen(Colors.CORNFLOWER_BLUE);
    private static final Pen CORNSILK = createPen(Colors.CORNSILK);
    private static final Pen CRIMSON = createPen(Colors.CRIMSON);
    private static final Pen CYAN = createPen(Colors.CYAN);
    private static final Pen DARK_BLUE = createPen(Colors.DARK_BLUE);
    private static final Pen DARK_CYAN = createPen(Colors.DARK_CYAN);
    private static final Pen DARK_GOLDENROD = createPen(Colors.DARK_GOLDENROD);
    private static final Pen DARK_GRAY = createPen(Colors.DARK_GRAY);
    private static final Pen DARK_GREEN = createPen(Colors.DARK_GREEN);
    private static final Pen DARK_KHAKI = createPen(Colors.DARK_KHAKI);
    private static final Pen DARK_MAGENTA = createPen(Colors.DARK_MAGENTA);
    private static final Pen DARK_OLIVE_GREEN = createPen(Colors.DARK_OLIVE_GREEN);
    private static final Pen DARK_ORANGE = createPen(Colors.DARK_ORANGE);
    private static final Pen DARK_ORCHID = createPen(Colors.DARK_ORCHID);
    private static final Pen DARK_RED = createPen(Colors.DARK_RED);
    private static final Pen DARK_SALMON = createPen(Colors.DARK_SALMON);
    private static final Pen DARK_SEA_GREEN = createPen(Colors.DARK_SEA_GREEN);
    private static final Pen DARK_SLATE_BLUE = createPen(Colors.DARK_SLATE_BLUE);
    private static final Pen DARK_SLATE_GRAY = createPen(Colors.DARK_SLATE_GRAY);
    private static final Pen DARK_TURQUOISE = createPen(Colors.DARK_TURQUOISE);
    private static final Pen DARK_VIOLET = createPen(Colors.DARK_VIOLET);
    private static final Pen DEEP_PINK = createPen(Colors.DEEP_PINK);
    private static final Pen DEEP_SKY_BLUE = createPen(Colors.DEEP_SKY_BLUE);
    private static final Pen DIM_GRAY = createPen(Colors.DIM_GRAY);
    private static final Pen DODGER_BLUE = createPen(Colors.DODGER_BLUE);
    private static final Pen FIREBRICK = createPen(Colors.FIREBRICK);
    private static final Pen FLORAL_WHITE = createPen(Colors.FLORAL_WHITE);
    private static final Pen FOREST_GREEN = createPen(Colors.FOREST_GREEN);
    private static final Pen FUCHSIA = createPen(Colors.FUCHSIA);
    private static final Pen GAINSBORO = createPen(Colors.GAINSBORO);
    private static final Pen GHOST_WHITE = createPen(Colors.GHOST_WHITE);
    private static final Pen GOLD = createPen(Colors.GOLD);
    private static final Pen GOLDENROD = createPen(Colors.GOLDENROD);
    private static final Pen GRAY = createPen(Colors.GRAY);
    private static final Pen GREEN = createPen(Colors.GREEN);
    private static final Pen GREEN_YELLOW = createPen(Colors.GREEN_YELLOW);
    private static final Pen HONEYDEW = createPen(Colors.HONEYDEW);
    private static final Pen HOT_PINK = createPen(Colors.HOT_PINK);
    private static final Pen INDIAN_RED = createPen(Colors.INDIAN_RED);
    private static final Pen INDIGO = createPen(Colors.INDIGO);
    private static final Pen IVORY = createPen(Colors.IVORY);
    private static final Pen KHAKI = createPen(Colors.KHAKI);
    private static final Pen LAVENDER = createPen(Colors.LAVENDER);
    private static final Pen LAVENDER_BLUSH = createPen(Colors.LAVENDER_BLUSH);
    private static final Pen LAWN_GREEN = createPen(Colors.LAWN_GREEN);
    private static final Pen LEMON_CHIFFON = createPen(Colors.LEMON_CHIFFON);
    private static final Pen LIGHT_BLUE = createPen(Colors.LIGHT_BLUE);
    private static final Pen LIGHT_CORAL = createPen(Colors.LIGHT_CORAL);
    private static final Pen LIGHT_CYAN = createPen(Colors.LIGHT_CYAN);
    private static final Pen LIGHT_GOLDENROD_YELLOW = createPen(Colors.LIGHT_GOLDENROD_YELLOW);
    private static final Pen LIGHT_GRAY = createPen(Colors.LIGHT_GRAY);
    private static final Pen LIGHT_GREEN = createPen(Colors.LIGHT_GREEN);
    private static final Pen LIGHT_PINK = createPen(Colors.LIGHT_PINK);
    private static final Pen LIGHT_SALMON = createPen(Colors.LIGHT_SALMON);
    private static final Pen LIGHT_SEA_GREEN = createPen(Colors.LIGHT_SEA_GREEN);
    private static final Pen LIGHT_SKY_BLUE = createPen(Colors.LIGHT_SKY_BLUE);
    private static final Pen LIGHT_SLATE_GRAY = createPen(Colors.LIGHT_SLATE_GRAY);
    private static final Pen LIGHT_STEEL_BLUE = createPen(Colors.LIGHT_STEEL_BLUE);
    private static final Pen LIGHT_YELLOW = createPen(Colors.LIGHT_YELLOW);
    private static final Pen LIME = createPen(Colors.LIME);
    private static final Pen LIME_GREEN = createPen(Colors.LIME_GREEN);
    private static final Pen LINEN = createPen(Colors.LINEN);
    private static final Pen MAGENTA = createPen(Colors.MAGENTA);
    private static final Pen MAROON = createPen(Colors.MAROON);
    private static final Pen MEDIUM_AQUAMARINE = createPen(Colors.MEDIUM_AQUAMARINE);
    private static final Pen MEDIUM_BLUE = createPen(Colors.MEDIUM_BLUE);
    private static final Pen MEDIUM_ORCHID = createPen(Colors.MEDIUM_ORCHID);
    private static final Pen MEDIUM_PURPLE = createPen(Colors.MEDIUM_PURPLE);
    private static final Pen MEDIUM_SEA_GREEN = createPen(Colors.MEDIUM_SEA_GREEN);
    private static final Pen MEDIUM_SLATE_BLUE = createPen(Colors.MEDIUM_SLATE_BLUE);
    private static final Pen MEDIUM_SPRING_GREEN = createPen(Colors.MEDIUM_SPRING_GREEN);
    private static final Pen MEDIUM_TURQUOISE = createPen(Colors.MEDIUM_TURQUOISE);
    private static final Pen MEDIUM_VIOLET_RED = createPen(Colors.MEDIUM_VIOLET_RED);
    private static final Pen MIDNIGHT_BLUE = createPen(Colors.MIDNIGHT_BLUE);
    private static final Pen MINT_CREAM = createPen(Colors.MINT_CREAM);
    private static final Pen MISTY_ROSE = createPen(Colors.MISTY_ROSE);
    private static final Pen MOCCASIN = createPen(Colors.MOCCASIN);
    private static final Pen NAVAJO_WHITE = createPen(Colors.NAVAJO_WHITE);
    private static final Pen NAVY = createPen(Colors.NAVY);
    private static final Pen OLD_LACE = createPen(Colors.OLD_LACE);
    private static final Pen OLIVE = createPen(Colors.OLIVE);
    private static final Pen OLIVE_DRAB = createPen(Colors.OLIVE_DRAB);
    private static final Pen ORANGE = createPen(Colors.ORANGE);
    private static final Pen ORANGE_RED = createPen(Colors.ORANGE_RED);
    private static final Pen ORCHID = createPen(Colors.ORCHID);
    private static final Pen PALE_GOLDENROD = createPen(Colors.PALE_GOLDENROD);
    private static final Pen PALE_GREEN = createPen(Colors.PALE_GREEN);
    private static final Pen PALE_TURQUOISE = createPen(Colors.PALE_TURQUOISE);
    private static final Pen PALE_VIOLET_RED = createPen(Colors.PALE_VIOLET_RED);
    private static final Pen PAPAYA_WHIP = createPen(Colors.PAPAYA_WHIP);
    private static final Pen PEACH_PUFF = createPen(Colors.PEACH_PUFF);
    private static final Pen PERU = createPen(Colors.PERU);
    private static final Pen PINK = createPen(Colors.PINK);
    private static final Pen PLUM = createPen(Colors.PLUM);
    private static final Pen POWDER_BLUE = createPen(Colors.POWDER_BLUE);
    private static final Pen PURPLE = createPen(Colors.PURPLE);
    private static final Pen RED = createPen(Colors.RED);
    private static final Pen ROSY_BROWN = createPen(Colors.ROSY_BROWN);
    private static final Pen ROYAL_BLUE = createPen(Colors.ROYAL_BLUE);
    private static final Pen SADDLE_BROWN = createPen(Colors.SADDLE_BROWN);
    private static final Pen SALMON = createPen(Colors.SALMON);
    private static final Pen SANDY_BROWN = createPen(Colors.SANDY_BROWN);
    private static final Pen SEA_GREEN = createPen(Colors.SEA_GREEN);
    private static final Pen SEA_SHELL = createPen(Colors.SEA_SHELL);
    private static final Pen SIENNA = createPen(Colors.SIENNA);
    private static final Pen SILVER = createPen(Colors.SILVER);
    private static final Pen SKY_BLUE = createPen(Colors.SKY_BLUE);
    private static final Pen SLATE_BLUE = createPen(Colors.SLATE_BLUE);
    private static final Pen SLATE_GRAY = createPen(Colors.SLATE_GRAY);
    private static final Pen SNOW = createPen(Colors.SNOW);
    private static final Pen SPRING_GREEN = createPen(Colors.SPRING_GREEN);
    private static final Pen STEEL_BLUE = createPen(Colors.STEEL_BLUE);
    private static final Pen TAN = createPen(Colors.TAN);
    private static final Pen TEAL = createPen(Colors.TEAL);
    private static final Pen THISTLE = createPen(Colors.THISTLE);
    private static final Pen TOMATO = createPen(Colors.TOMATO);
    /**
     * This pen is built from Colors.TRANSPARENT like every other entry. It passes through the same
     * createPen path and is frozen and shared in the same way.
     */
    private static final Pen TRANSPARENT = createPen(Colors.TRANSPARENT);
    private static final Pen TURQUOISE = createPen(Colors.TURQUOISE);
    private static final Pen VIOLET = createPen(Colors.VIOLET);
    private static final Pen WHEAT = createPen(Colors.WHEAT);
    private static final Pen WHITE = createPen(Colors.WHITE);
    private static final Pen WHITE_SMOKE = createPen(Colors.WHITE_SMOKE);
    private static final Pen YELLOW = createPen(Colors.YELLOW);
    private static final Pen YELLOW_GREEN = createPen(Colors.YELLOW_GREEN);

    /**
     * A private, empty constructor keeps this holder of shared constants from being instantiated.
     * All access goes through the static getters.
     */
    private Pens() {
    }

    /**
     * Creates a frozen pen with the given paint.
     * @param paint the paint for creating the pen
     */
    private static Pen createPen(Paint paint) {
        // The pen is built from the paint as passed in. It is neither copied nor checked here, so
        // whatever the Colors constant holds at this moment becomes the pen's paint.
        Pen pen = new Pen(paint);
        // Freezing happens before the pen is returned and stored, so no field in this class ever
        // holds an unfrozen pen. Every getter hands out a shared instance, and a pen that callers
        // could change would alter the stroke everywhere else that uses the same getter.
        pen.freeze();
        // Each call makes a new Pen. Two fields built from the same Colors entry would be equal in
        // color but would not be the same object.
        return pen;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ALICE_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getAliceBlue() {
        // This returns the stored instance, not a copy. A caller that needs a pen it can change
        // has to create its own Pen from the same paint.
        return ALICE_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ANTIQUE_WHITE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getAntiqueWhite() {
        // The same shared instance is returned on every call, and no allocation happens per call.
        return ANTIQUE_WHITE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#AQUA}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getAqua() {
        // This returns the field set during class initialization. The field is final, so the
        // result never changes while the program runs.
        return AQUA;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#AQUAMARINE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getAquamarine() {
        return AQUAMARINE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#AZURE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getAzure() {
        return AZURE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BEIGE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBeige() {
        return BEIGE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BISQUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBisque() {
        return BISQUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BLACK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBlack() {
        // The same frozen pen is returned on every call. Holding onto it or comparing it by
        // reference is consistent across calls.
        return BLACK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BLANCHED_ALMOND}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBlanchedAlmond() {
        return BLANCHED_ALMOND;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBlue() {
        // This returns the shared instance. Changing it is ruled out by the freeze in createPen,
        // not by anything in this method.
        return BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BLUE_VIOLET}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBlueViolet() {
        return BLUE_VIOLET;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BROWN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBrown() {
        return BROWN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#BURLY_WOOD}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getBurlyWood() {
        return BURLY_WOOD;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CADET_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCadetBlue() {
        return CADET_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CHARTREUSE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getChartreuse() {
        return CHARTREUSE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CHOCOLATE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getChocolate() {
        return CHOCOLATE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CORAL}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCoral() {
        return CORAL;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CORNFLOWER_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCornflowerBlue() {
        return CORNFLOWER_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CORNSILK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCornsilk() {
        return CORNSILK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CRIMSON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCrimson() {
        return CRIMSON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#CYAN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getCyan() {
        // The pen built from Colors.CYAN is returned. It is kept separate from the AQUA field
        // because each initializer calls createPen on its own.
        return CYAN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkBlue() {
        return DARK_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_CYAN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkCyan() {
        return DARK_CYAN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_GOLDENROD}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkGoldenrod() {
        return DARK_GOLDENROD;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkGray() {
        return DARK_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkGreen() {
        return DARK_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_KHAKI}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkKhaki() {
        return DARK_KHAKI;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_MAGENTA}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkMagenta() {
        return DARK_MAGENTA;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_OLIVE_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkOliveGreen() {
        return DARK_OLIVE_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_ORANGE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkOrange() {
        return DARK_ORANGE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_ORCHID}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkOrchid() {
        return DARK_ORCHID;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkRed() {
        return DARK_RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_SALMON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkSalmon() {
        return DARK_SALMON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_SEA_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkSeaGreen() {
        return DARK_SEA_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_SLATE_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkSlateBlue() {
        return DARK_SLATE_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_SLATE_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkSlateGray() {
        return DARK_SLATE_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_TURQUOISE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkTurquoise() {
        return DARK_TURQUOISE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DARK_VIOLET}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDarkViolet() {
        return DARK_VIOLET;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DEEP_PINK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDeepPink() {
        return DEEP_PINK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DEEP_SKY_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDeepSkyBlue() {
        return DEEP_SKY_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DIM_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDimGray() {
        return DIM_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#DODGER_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getDodgerBlue() {
        return DODGER_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#FIREBRICK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getFirebrick() {
        return FIREBRICK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#FLORAL_WHITE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getFloralWhite() {
        return FLORAL_WHITE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#FOREST_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getForestGreen() {
        return FOREST_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#FUCHSIA}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getFuchsia() {
        // FUCHSIA has its own field and its own createPen call. It is a distinct instance from
        // MAGENTA even where the colors match.
        return FUCHSIA;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GAINSBORO}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGainsboro() {
        return GAINSBORO;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GHOST_WHITE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGhostWhite() {
        return GHOST_WHITE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GOLD}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGold() {
        return GOLD;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GOLDENROD}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGoldenrod() {
        return GOLDENROD;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGray() {
        // The frozen GRAY pen is shared by all callers, and one instance exists for the life of
        // the class.
        return GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGreen() {
        return GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#GREEN_YELLOW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getGreenYellow() {
        return GREEN_YELLOW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#HONEYDEW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getHoneydew() {
        return HONEYDEW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#HOT_PINK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getHotPink() {
        return HOT_PINK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#INDIAN_RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getIndianRed() {
        return INDIAN_RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#INDIGO}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getIndigo() {
        return INDIGO;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#IVORY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getIvory() {
        return IVORY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#KHAKI}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getKhaki() {
        return KHAKI;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LAVENDER}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLavender() {
        return LAVENDER;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LAVENDER_BLUSH}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLavenderBlush() {
        return LAVENDER_BLUSH;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LAWN_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLawnGreen() {
        return LAWN_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LEMON_CHIFFON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLemonChiffon() {
        return LEMON_CHIFFON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightBlue() {
        return LIGHT_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_CORAL}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightCoral() {
        return LIGHT_CORAL;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_CYAN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightCyan() {
        return LIGHT_CYAN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_GOLDENROD_YELLOW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightGoldenrodYellow() {
        return LIGHT_GOLDENROD_YELLOW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightGray() {
        return LIGHT_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightGreen() {
        return LIGHT_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_PINK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightPink() {
        return LIGHT_PINK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_SALMON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightSalmon() {
        return LIGHT_SALMON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_SEA_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightSeaGreen() {
        return LIGHT_SEA_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_SKY_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightSkyBlue() {
        return LIGHT_SKY_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_SLATE_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightSlateGray() {
        return LIGHT_SLATE_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_STEEL_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightSteelBlue() {
        return LIGHT_STEEL_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIGHT_YELLOW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLightYellow() {
        return LIGHT_YELLOW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIME}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLime() {
        return LIME;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LIME_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLimeGreen() {
        return LIME_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#LINEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getLinen() {
        return LINEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MAGENTA}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMagenta() {
        // MAGENTA is returned here, a separate object from FUCHSIA, because each constant got its
        // own createPen call.
        return MAGENTA;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MAROON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMaroon() {
        return MAROON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_AQUAMARINE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumAquamarine() {
        return MEDIUM_AQUAMARINE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumBlue() {
        return MEDIUM_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_ORCHID}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumOrchid() {
        return MEDIUM_ORCHID;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_PURPLE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumPurple() {
        return MEDIUM_PURPLE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_SEA_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumSeaGreen() {
        return MEDIUM_SEA_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_SLATE_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumSlateBlue() {
        return MEDIUM_SLATE_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_SPRING_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumSpringGreen() {
        return MEDIUM_SPRING_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_TURQUOISE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumTurquoise() {
        return MEDIUM_TURQUOISE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MEDIUM_VIOLET_RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMediumVioletRed() {
        return MEDIUM_VIOLET_RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MIDNIGHT_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMidnightBlue() {
        return MIDNIGHT_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MINT_CREAM}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMintCream() {
        return MINT_CREAM;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MISTY_ROSE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMistyRose() {
        return MISTY_ROSE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#MOCCASIN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getMoccasin() {
        return MOCCASIN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#NAVAJO_WHITE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getNavajoWhite() {
        return NAVAJO_WHITE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#NAVY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getNavy() {
        return NAVY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#OLD_LACE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOldLace() {
        return OLD_LACE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#OLIVE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOlive() {
        return OLIVE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#OLIVE_DRAB}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOliveDrab() {
        return OLIVE_DRAB;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ORANGE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOrange() {
        return ORANGE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ORANGE_RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOrangeRed() {
        return ORANGE_RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ORCHID}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getOrchid() {
        return ORCHID;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PALE_GOLDENROD}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPaleGoldenrod() {
        return PALE_GOLDENROD;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PALE_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPaleGreen() {
        return PALE_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PALE_TURQUOISE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPaleTurquoise() {
        return PALE_TURQUOISE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PALE_VIOLET_RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPaleVioletRed() {
        return PALE_VIOLET_RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PAPAYA_WHIP}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPapayaWhip() {
        return PAPAYA_WHIP;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PEACH_PUFF}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPeachPuff() {
        return PEACH_PUFF;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PERU}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPeru() {
        return PERU;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PINK}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPink() {
        return PINK;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PLUM}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPlum() {
        return PLUM;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#POWDER_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPowderBlue() {
        return POWDER_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#PURPLE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getPurple() {
        return PURPLE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#RED}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getRed() {
        // The shared RED pen is returned, frozen and identical across calls.
        return RED;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ROSY_BROWN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getRosyBrown() {
        return ROSY_BROWN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#ROYAL_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getRoyalBlue() {
        return ROYAL_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SADDLE_BROWN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSaddleBrown() {
        return SADDLE_BROWN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SALMON}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSalmon() {
        return SALMON;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SANDY_BROWN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSandyBrown() {
        return SANDY_BROWN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SEA_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSeaGreen() {
        return SEA_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SEA_SHELL}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSeaShell() {
        return SEA_SHELL;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SIENNA}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSienna() {
        return SIENNA;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SILVER}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSilver() {
        return SILVER;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SKY_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSkyBlue() {
        return SKY_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SLATE_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSlateBlue() {
        return SLATE_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SLATE_GRAY}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSlateGray() {
        return SLATE_GRAY;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SNOW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSnow() {
        return SNOW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#SPRING_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSpringGreen() {
        return SPRING_GREEN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#STEEL_BLUE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getSteelBlue() {
        return STEEL_BLUE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#TAN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getTan() {
        return TAN;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#TEAL}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getTeal() {
        return TEAL;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#THISTLE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getThistle() {
        return THISTLE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#TOMATO}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getTomato() {
        return TOMATO;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#TRANSPARENT}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getTransparent() {
        // This returns the pen built from Colors.TRANSPARENT. It is frozen and shared like every
        // other pen here.
        return TRANSPARENT;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#TURQUOISE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getTurquoise() {
        return TURQUOISE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#VIOLET}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getViolet() {
        return VIOLET;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#WHEAT}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getWheat() {
        return WHEAT;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#WHITE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getWhite() {
        // The frozen WHITE pen is returned, and one instance serves all callers.
        return WHITE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#WHITE_SMOKE}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getWhiteSmoke() {
        return WHITE_SMOKE;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#YELLOW}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getYellow() {
        return YELLOW;
    }

    /**
     * Gets a frozen pen with color equal to {@link Colors#YELLOW_GREEN}
     */
    @Nonnull
    @T(Ă = true, ā = false)
    static final Pen getYellowGreen() {
        // YELLOW_GREEN is the last field initialized, so it is already assigned by the time any
        // getter can run.
        return YELLOW_GREEN;
    }
}

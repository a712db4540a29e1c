package net.quavelix.keyvpn.utils;

/**
 * Resources of the rating view's theme: the app sets no theme, so each is -1 and the view keeps its own
 */
public class RatingTheme {

    private static final int NO_THEME = -1;

    public static int getBackgroundRes() {
        return NO_THEME;
    }

    public static int getClickPointColorRes() {
        return NO_THEME;
    }

    public static int getEmptyStarColorRes() {
        return NO_THEME;
    }

    public static int getHighlightStarColorRes() {
        return NO_THEME;
    }
}

package theme;

/**
 * The theme the screens are drawn in; "default" unless a theme was chosen.
 */
public class ThemeConfig {
    public static String theme = "default";

    public static boolean isDefaultTheme() {
        return "default".equals(theme);
    }
}

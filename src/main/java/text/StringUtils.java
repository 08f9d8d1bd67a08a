package text;

public final class StringUtils {
    public static boolean contains(final String text, final String part) {
        return text.contains(part);
    }

    public static String replace(final String text, final String target, final String replacement) {
        return text.replace(target, replacement);
    }
}

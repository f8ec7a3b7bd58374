package util;

public final class PackageNameMatcher {
    /** Whether the two package names are the same. */
    public static boolean matches(String a, String b) {
        return a != null && a.equals(b);
    }
}

// Stand-in for Android's desugared core library (j$.util), which D8 renames java.util.Objects to:
// hands on to java.util.Objects.
package j$.util;

public final class Objects {
    private Objects() {
    }

    public static String toString(Object o) {
        return java.util.Objects.toString(o);
    }
}

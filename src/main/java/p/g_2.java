package p;

public final class g_2 {
    public static int a(int v) {
        return v - 1;
    }
}

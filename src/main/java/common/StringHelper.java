package common;

public class StringHelper {
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}

// Host side, not a server: lets the JDK's HttpURLConnection send PATCH as Android's does (the JVM needs --add-opens java.base/java.net=ALL-UNNAMED).
package evvavik.servers;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.List;

/**
 * The JDK's HttpURLConnection.setRequestMethod refuses PATCH, which the app's push pairing sends;
 * Android's accepts it. allowPatch puts PATCH in the JDK's list of methods, in TRACE's place.
 */
public final class JdkHttpPatch {
    private JdkHttpPatch() {
    }

    public static synchronized void allowPatch() {
        try {
            Field field = HttpURLConnection.class.getDeclaredField("methods");
            field.setAccessible(true);
            String[] methods = (String[]) field.get(null);
            List<String> names = Arrays.asList(methods);
            if (!names.contains("PATCH"))
                methods[names.indexOf("TRACE")] = "PATCH";
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IllegalStateException("PATCH needs the JVM option --add-opens java.base/java.net=ALL-UNNAMED", e);
        }
    }
}

// Stand-in for the channel SDK's file helper: reads a file that the app ships on its class path.
package fly.fish.tools;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class FilesTool {
    /** The named file's text, or "" where the app ships none. */
    public static String getPublisherStringContent(String name) {
        try (InputStream in = FilesTool.class.getClassLoader().getResourceAsStream(name)) {
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }
}

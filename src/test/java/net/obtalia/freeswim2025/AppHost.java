package net.obtalia.freeswim2025;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests under Robolectric: audio that plays, and the stand-in service
 * (stubs/freeswim_service.py, started once per JVM) as AppSettings.APIURL.
 */
public final class AppHost {

    static void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        synchronized (System.class) {
            if (System.getProperty("freeswim.apiurl") != null) {
                return;
            }
            Process service = new ProcessBuilder("python3", "stubs/freeswim_service.py", "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            Runtime.getRuntime().addShutdownHook(new Thread(service::destroy));
            String url = new BufferedReader(new InputStreamReader(service.getInputStream())).readLine();
            System.setProperty("freeswim.apiurl", url);
        }
    }

    /** Runs the main looper until the condition holds, as the REST client answers from its own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A call of the test's own to the service, for what the app does not show. */
    static String post(String method, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("freeswim.apiurl") + method).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}

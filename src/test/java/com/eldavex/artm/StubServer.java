package com.eldavex.artm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Callable;

/**
 * The stand-in content server, stubs/server served by python3 -m http.server on 127.0.0.1, for the
 * tests and the launcher; and the main-looper wait that a Volley answer needs.
 */
public class StubServer {
    public static final int PORT = 8765;
    public static final String BASE = "http://127.0.0.1:" + PORT + "/";

    /**
     * Synchronized and checked first, so only one server runs per JVM; a port that already answers
     * is reused.
     */
    public static synchronized void start() throws Exception {
        if (isUp()) {
            return;
        }
        // Serves stubs/server relative to the working directory, on loopback only.
        final Process server = new ProcessBuilder("python3", "-m", "http.server", "" + PORT,
                "--bind", "127.0.0.1", "--directory", "stubs/server")
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // The process is ended when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Waits up to 100 × 100 ms = 10 s for the port, and returns even if it never opens.
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean isUp() {
        try (Socket s = new Socket()) {
            // A 200 ms connect limit keeps the check short when nothing is listening.
            s.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Idles the main looper until done answers true, for 10 s at most; returns its last answer. */
    public static boolean idleUntil(Callable<Boolean> done) throws Exception {
        // 500 rounds with a 20 ms sleep give the 10 s limit, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}

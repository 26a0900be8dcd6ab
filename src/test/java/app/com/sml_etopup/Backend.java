package app.com.sml_etopup;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in backend of stubs/backend as its own process, on a fresh database, for the
 * tests and the start; and waits on the main looper for the replies that Volley delivers there.
 */
public final class Backend {

    /** Starts a fresh backend, stopping the one an earlier test class started. */
    public static void restart() throws Exception {
        String pid = System.getProperty("backend.pid");
        if (pid != null) {
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
                p.destroy();
                p.onExit().join();
            });
        }
        File db = File.createTempFile("etopup", ".db");
        db.deleteOnExit();
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("backend.classpath"), "stub.backend.BackendServer",
                System.getProperty("backend.port", "8765"), db.getPath()).redirectErrorStream(true).start();
        System.setProperty("backend.pid", String.valueOf(process.pid()));
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("BACKEND READY")) {
                new Thread(() -> out.lines().forEach(l -> { })).start();
                return;
            }
        }
        throw new IllegalStateException("backend did not start");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the reply");
            }
            Thread.sleep(20);
        }
    }

    private Backend() {
    }
}

package app.com.sml_etopup;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import game.com.sml_etopup.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in backend of stubs/backend as its own process, on a fresh database, for the
 * tests and the start; waits on the main looper for the replies that Volley delivers there, and
 * logs in.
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
        System.setProperty("backend.db", db.getPath());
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

    /** Logs in through LoginActivity as a person would; returns the MainActivity intent it starts. */
    public static Intent login(String user, String password) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_id)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.card_log_in).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private Backend() {
    }
}

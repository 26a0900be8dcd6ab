/*
 * Runs the backend server as a child process for the Robolectric tests, sharing its pid and
 * database path through system properties so stop, sql and later test classes can find it. A test
 * class calls restart once, then drives screens through login, openMain, row and the text helpers,
 * calling waitFor after each click because Volley replies are only handled when the main looper
 * runs. offline stops the server for a block of steps and always starts a fresh one afterwards.
 */
package app.com.sml_etopup;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import game.com.sml_etopup.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the stand-in backend of stubs/backend as its own process, on a fresh database, for the
 * tests and the start; waits on the main looper for the replies that Volley delivers there, and
 * logs in.
 * Also holds the helpers the tests share: opening MainActivity, list rows, texts and SQL on the backend's database.
 */
public final class Backend {

    /** Starts a fresh backend, stopping the one an earlier test class started. */
    public static void restart() throws Exception {
        stop();
        // Each start gets a new empty temporary file, so data written under one test class never
        // reaches the next.
        File db = File.createTempFile("etopup", ".db");
        db.deleteOnExit();
        // Runs the server with this JVM's own java binary and the classpath from
        // backend.classpath; the port defaults to 8765, the same port as ApiUrls' default base.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("backend.classpath"), "stub.backend.BackendServer",
                System.getProperty("backend.port", "8765"), db.getPath()).redirectErrorStream(true).start();
        // The pid is kept in a system property so stop can find the process, also from a later
        // test class in the same JVM.
        System.setProperty("backend.pid", String.valueOf(process.pid()));
        System.setProperty("backend.db", db.getPath());
        // The hook ends the child if the JVM exits without an explicit stop.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
        // Blocks until the server prints its ready line; errors are merged into this stream, so
        // anything printed before that line is read and skipped.
        for (String line; (line = out.readLine()) != null; ) {
            if (line.startsWith("BACKEND READY")) {
                // After the ready line a thread keeps draining the output, so the child never
                // stalls on a full pipe.
                new Thread(() -> out.lines().forEach(l -> { })).start();
                return;
            }
        }
        // Reached when the output ends without the ready line, that is, when the process has
        // exited.
        throw new IllegalStateException("backend did not start");
    }

    /** A test's steps, which may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the backend stopped, so that the app's requests fail as with no network; then starts a fresh one. */
    public static void offline(Steps steps) throws Exception {
        // With the server stopped, every request in the steps fails at the network level; the
        // finally restarts it even when an assertion throws, on a new empty database.
        stop();
        try {
            steps.run();
        } finally {
            restart();
        }
    }

    private static void stop() {
        String pid = System.getProperty("backend.pid");
        if (pid != null) {
            // Only the pid survives in the properties, so the process is found through
            // ProcessHandle; a pid whose process has already ended is skipped.
            ProcessHandle.of(Long.parseLong(pid)).ifPresent(p -> {
                p.destroy();
                // Waits for the exit so the port is free before a restart binds it again.
                p.onExit().join();
            });
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the callbacks Volley has posted to the main looper, so replies are
            // handled on this thread between checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so a reply handled in the last pass
            // still counts; the 20 ms sleep gives Volley's threads time to work.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the reply");
            }
            Thread.sleep(20);
        }
    }

    /** Logs in through LoginActivity as a person would; returns the MainActivity intent it starts. */
    public static Intent login(String user, String password) throws InterruptedException {
        // Granted before LoginActivity is built, so the permission already holds when its setup
        // runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_id)).setText(user);
        ((EditText) login.findViewById(R.id.edt_password)).setText(password);
        login.findViewById(R.id.card_log_in).performClick();
        // A successful login shows only as the activity it starts; if login fails, none starts and
        // this wait times out after 20 s.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Logs in and opens MainActivity; waits for the Home tab's balance. */
    public static MainActivity openMain(String user, String password) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, login(user, password)).setup().get();
        // A non-empty balance shows that the dashboard reply was handled, so tests start from a
        // loaded Home tab.
        waitFor(() -> !text(main, R.id.txtTotalBal).isEmpty());
        return main;
    }

    /** Scrolls the list to the position and returns that row's view. */
    public static View row(RecyclerView list, int position) throws InterruptedException {
        // A row that is off screen has no view until layout runs; scrolling and then idling the
        // looper in waitFor lets RecyclerView lay it out.
        list.scrollToPosition(position);
        waitFor(() -> list.getLayoutManager().findViewByPosition(position) != null);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the dialog's TextView with the id. */
    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Runs the statement with the args on the backend's database; returns the first column of the first row, or null. */
    public static String sql(String statement, Object... args) throws Exception {
        // Opens a new SQLite connection on each call, on the same file the running backend uses,
        // so reads see what the app's requests wrote.
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + System.getProperty("backend.db"));
             PreparedStatement st = db.prepareStatement(statement)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters are 1-based, so args[0] binds the first placeholder.
                st.setObject(i + 1, args[i]);
            }
            // execute returns false when there is no result set, as for an insert or delete, which
            // therefore return null.
            if (!st.execute()) {
                return null;
            }
            try (ResultSet r = st.getResultSet()) {
                // Only the first column of the first row is returned; further rows are ignored.
                return r.next() ? r.getString(1) : null;
            }
        }
    }

    /**
     * Not instantiable; only the static helpers are used.
     */
    private Backend() {
    }
}

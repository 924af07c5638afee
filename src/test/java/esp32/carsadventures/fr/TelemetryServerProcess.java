/*
 * Starts the telemetry server as a child JVM over a fresh temporary folder and waits for its
 * "listening" line. After that, a daemon thread copies every output line into lines, so tests can
 * poll which requests were served. idleUntil is the polling loop the tests share, and close ends
 * the process.
 */
package esp32.carsadventures.fr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

/** Runs stubs/TelemetryServer.java in its own JVM, serving a status folder of the tests' own. */
class TelemetryServerProcess implements AutoCloseable {
    final Path dir = Files.createTempDirectory("telemetry");
    /**
     * Copy-on-write, because the reader thread appends while test threads stream over the list.
     */
    final List<String> lines = new CopyOnWriteArrayList<>();
    private final Process process;

    TelemetryServerProcess() throws IOException {
        // Launches the source file with this JDK's java; the relative path means tests must run
        // from the project root.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "stubs/TelemetryServer.java", dir.toString()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        // Stderr is merged in, so a startup failure's message lands in this first line; null means
        // the process ended without output.
        if (first == null || !first.contains("listening")) throw new IOException("TelemetryServer: " + first);
        Thread reader = new Thread(() -> out.lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
    }

    @Override
    public void close() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }

    /** Runs the main looper, where Volley and Task listeners deliver, until done holds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Each turn checks done, runs pending main-looper tasks, then sleeps 20 ms so background
        // threads progress, giving up after 30 s.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

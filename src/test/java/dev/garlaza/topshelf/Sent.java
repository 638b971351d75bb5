package dev.garlaza.topshelf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lines that the UnityPlayer stand-in prints for each UnitySendMessage, caught from stdout. */
final class Sent extends ExternalResource {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Override protected void before() {
        stdout = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    @Override protected void after() { System.setOut(stdout); }

    synchronized List<String> lines() {
        String s = out.toString(StandardCharsets.UTF_8);
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split("\n")));
    }

    /** Runs the main looper until a line that starts with prefix is sent, and returns it. */
    String await(String prefix) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String l : lines()) if (l.startsWith(prefix)) return l;
            try { Thread.sleep(5); } catch (InterruptedException e) { break; }
        }
        fail("no message " + prefix + " in " + lines());
        return null;
    }
}

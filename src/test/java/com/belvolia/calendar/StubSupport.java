/*
 * Test helpers shared by the calendar app's tests. startStub starts HistoryApiStub on the port
 * taken from the app's history base URL. serveOnToday writes a changed copy of the shipped history
 * data and points the stub at it through a system property. waitFor runs the main looper until a
 * condition holds.
 */
package com.belvolia.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvolia.calendar.base.manager.ApiUrls;
import com.belvolia.calendar.util.DateUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubs.HistoryApiStub;

/** Starts the history API stand-in and waits for the app's asynchronous work. */
final class StubSupport {

    static void startStub() throws IOException {
        // The port is read from the app's base URL, so the stub listens where the app already
        // sends its requests.
        HistoryApiStub.start(URI.create(ApiUrls.getJuheBaseUrl()).getPort());
    }

    /** Serves the shipped data with the events of {@code day} moved to today and today's own moved away. */
    static void serveOnToday(String day) throws IOException {
        // Builds the quoted "month/day" key in the form the data file uses for dates.
        String today = "\"" + DateUtils.getMonth() + "/" + DateUtils.getDay() + "\"";
        // The swap needs three replacements in this order. For day "3/15" and today "7/4": "3/15"
        // becomes "@", "7/4" becomes "0/0", then "@" becomes "7/4". Replacing "3/15" with today
        // directly would let the second step move those events away again. When day equals today,
        // the events end up back on today.
        String json = new String(Files.readAllBytes(new File("stubs/data/history.json").toPath()), StandardCharsets.UTF_8)
                .replace("\"" + day + "\"", "\"@\"").replace(today, "\"0/0\"").replace("\"@\"", today);
        // One file per day, with slashes turned into dashes, so tests that serve different days do
        // not overwrite each other.
        File file = new File("target/history-" + day.replace('/', '-') + ".json");
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // The stub reads this property to find its data file, so it has to be set before the app
        // sends its request.
        System.setProperty("stub.history.data", file.getPath());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is ten seconds of wall-clock time; after that the helper fails with an
        // AssertionError.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round runs whatever the main looper holds, so callbacks posted by background
            // threads can change the condition before it is tested again.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

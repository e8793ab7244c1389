/*
 * Tests MainActivity.getNetworkTime against a local SntpResponder, which the "ntp.server" system
 * property points at before each test. Test a checks that no time is reported before the responder
 * starts, that reads within 5 s are extrapolated without a new request, and that a later read
 * sends a second request. Test b checks that once the responder closes, the time keeps advancing
 * from the last answer.
 */
package com.galsatix.sudoku;

import static org.junit.Assert.assertEquals;

import com.galsatix.sudoku.host.SntpResponder;

import java.time.Instant;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

// NetworkTime's survey runs once per JVM, so the job's test comes first (names in order).
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NetworkTimeTest {

    /**
     * Replaced before each test and closed after it, so each test counts its own requests.
     */
    private SntpResponder responder;

    @Before
    public void pointAtResponder() throws Exception {
        responder = new SntpResponder(0);
        System.setProperty("ntp.server", responder.address());
    }

    @After
    public void stopResponder() {
        responder.close();
    }

    private static long now() {
        return Instant.now().getEpochSecond(); // the machine's clock, as the responder gives it
    }

    private static long afterSurvey() throws InterruptedException {
        long time = 0;
        // Polls every 20 ms for up to 250 tries (about 5 s), stopping at the first non-zero time;
        // returns 0 if none came.
        for (int i = 0; i < 250 && time == 0; i++) {
            Thread.sleep(20);
            time = MainActivity.getNetworkTime();
        }
        return time;
    }

    @Test
    public void a_surveyThenQueryAtMostEvery5s() throws Exception {
        assertEquals(0, MainActivity.getNetworkTime()); // the survey waits for the responder
        responder.start();
        long surveyed = afterSurvey();
        assertEquals(now(), surveyed, 2);

        assertEquals(surveyed, MainActivity.getNetworkTime(), 1); // within 5 s: extrapolated
        // A single request so far proves the read just above was served locally.
        assertEquals(1, responder.requests());

        // Just past the 5 s window, so this read must query again.
        Thread.sleep(5100); // NetworkTime reads the real monotonic clock
        assertEquals(now(), MainActivity.getNetworkTime(), 2);
        assertEquals(2, responder.requests());
    }

    @Test
    public void b_serverDownAdvancesFromLastAnswer() throws Exception {
        responder.start();
        long last = afterSurvey();
        // Closed mid-test, so the read below has no server to answer it.
        responder.close();

        Thread.sleep(5100);
        // 5.1 s slept after the last answer gives last + 5, within 1 s.
        assertEquals(last + 5, MainActivity.getNetworkTime(), 1);
    }
}

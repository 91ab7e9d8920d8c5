/*
 * Checks InsightsHostInfo.isFresh against per-reporter stale timestamps: a host counts as fresh
 * while at least one reporter's stale_timestamp is still ahead, and stale only once all of them
 * have passed.
 */
package valrenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class InsightsHostInfoTest {

    private static InsightsHostInfo host(String staleness) {
        return new InsightsHostInfo(new JSONObject("{\"id\": \"a\", \"fqdn\": \"a.example.com\"" + staleness + "}"));
    }

    @Test
    public void freshWhenAnyReporterIsStillFresh() {
        String past = "2001-01-01T00:00:00.000000+00:00";
        String future = "2999-01-01T00:00:00.000000+00:00";
        assertTrue(host(", \"per_reporter_staleness\": {\"puptoo\": {\"stale_timestamp\": \"" + past
                + "\"}, \"yupana\": {\"stale_timestamp\": \"" + future + "\"}}").isFresh());
        assertFalse(host(", \"per_reporter_staleness\": {\"puptoo\": {\"stale_timestamp\": \"" + past
                + "\"}, \"yupana\": {\"stale_timestamp\": \"" + past + "\"}}").isFresh());
        // With no per_reporter_staleness key, or an empty one, the host is expected to count as
        // fresh.
        assertTrue(host("").isFresh());
        assertTrue(host(", \"per_reporter_staleness\": {}").isFresh());
    }
}

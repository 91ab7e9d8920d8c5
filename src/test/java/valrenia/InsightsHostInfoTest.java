package valrenia;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDateTime;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

public class InsightsHostInfoTest {

    private static InsightsHostInfo host(String staleness) {
        return new InsightsHostInfo(new JSONObject("{\"id\": \"a\", \"fqdn\": \"a.example.com\"" + staleness + "}"));
    }

    @Test
    public void freshWhenAnyReporterIsStillFresh() {
        String past = LocalDateTime.now().minusDays(2) + "Z";
        String future = LocalDateTime.now().plusDays(2) + "Z";
        assertTrue(host(", \"per_reporter_staleness\": {\"puptoo\": {\"stale_timestamp\": \"" + past
                + "\"}, \"yupana\": {\"stale_timestamp\": \"" + future + "\"}}").isFresh());
        assertFalse(host(", \"per_reporter_staleness\": {\"puptoo\": {\"stale_timestamp\": \"" + past
                + "\"}, \"yupana\": {\"stale_timestamp\": \"" + past + "\"}}").isFresh());
        assertTrue(host("").isFresh());
    }
}

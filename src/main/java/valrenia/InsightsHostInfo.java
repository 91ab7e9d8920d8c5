/*
 * Builds one host record from a JSON host summary, keeping the field defaults when a key is absent
 * or JSON null, and decides freshness from per-reporter stale timestamps. Only the constructor
 * sets state; the getters read it afterwards, and getIpaddressesAsString joins the addresses for
 * text output.
 */
package valrenia;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class InsightsHostInfo {
    /**
     * Kept when the summary has no fqdn, since isNull is true both for a missing key and for a
     * JSON null value.
     */
    private String fqdn = "withheld";
    private String id = "";
    private List<String> ipaddresses = new ArrayList<String>();
    private boolean isFresh = true;


    public InsightsHostInfo () {
    }

    public InsightsHostInfo(final JSONObject jsonSummary) {
        if (!jsonSummary.isNull("id")) {
            this.id = jsonSummary.getString("id");
        }
        if (!jsonSummary.isNull("fqdn")) {
            this.fqdn = jsonSummary.getString("fqdn");
        }
        if (!jsonSummary.isNull("ip_addresses")) {
            List<Object> ipaddressObjectList = jsonSummary.getJSONArray("ip_addresses").toList();
            // Every array entry must be a string; any other element type makes the cast throw
            // ClassCastException.
            this.ipaddresses = ipaddressObjectList.stream().map(String.class::cast).collect(Collectors.toList());
        }

        OffsetDateTime timeNow = OffsetDateTime.now();
        // With no staleness data, absent or empty, the host stays fresh. Otherwise it is fresh only
        // if at least one reporter's stale time is still in the future.
        if (!jsonSummary.isNull("per_reporter_staleness")
                && !jsonSummary.getJSONObject("per_reporter_staleness").isEmpty()) {
            JSONObject staleness = jsonSummary.getJSONObject("per_reporter_staleness");
            // getNames returns null for an empty object, so the isEmpty check above keeps this
            // loop from running on null.
            String[] reporterNames = JSONObject.getNames(staleness);
            boolean hasReportedRecently = false;
            for (String reporterName: reporterNames) {
                JSONObject reporter = staleness.getJSONObject(reporterName);
                // getString throws JSONException if a reporter lacks stale_timestamp or holds a
                // non-string value there.
                String staleInsightsTimestamp = reporter.getString("stale_timestamp");
                if (staleInsightsTimestamp != null && staleInsightsTimestamp.length() > 0) {
                    // the offset is kept, so the instant is compared whatever this machine's time zone
                    OffsetDateTime staleTime = OffsetDateTime.parse(staleInsightsTimestamp);
                    // Strictly before, and one recent reporter is enough: at 10:00Z, a stale time
                    // of 09:00-05:00 (14:00Z) counts as recent, while a stale time equal to now
                    // does not.
                    if (timeNow.isBefore(staleTime)) {
                        hasReportedRecently = true;
                    }
                }
            }
            if (!hasReportedRecently) {
                this.isFresh = false;
            }
        }


    }

    public String getFqdn() {
        return this.fqdn;
    }

    public String getId() {
        return this.id;
    }

    public List<String> getIpaddresses() {
        return this.ipaddresses;
    }

    public String getIpaddressesAsString() {
        boolean isFirst = true;
        String ipsAsString = "";
        for (String ip: this.ipaddresses) {
            if (isFirst) {
                isFirst = false;
            } else {
                ipsAsString += " ";
            }
            ipsAsString += ip;
        }
        return ipsAsString;
    }


    public boolean isFresh() {
        return this.isFresh;
    }
}

/*
 * Runs InsightsReport in child JVMs: once for its usage text, and once for a full report against
 * InsightsApiStub serving hosts written to a temporary directory. The report finds both services
 * through the insights.sso.url and insights.api.url properties, and the test checks its printed
 * counts and the CSV it writes.
 */
package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class InsightsReportTest {

    /** Starts a JVM on the test class path, since InsightsReport.main may call System.exit. */
    static Process java(Path directory, String... arguments) throws IOException {
        // The child uses the same java binary and class path as the test, so the application and
        // org.json are found there too.
        List<String> command = new ArrayList<String>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(arguments));
        return new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
    }

    @Test
    public void usageWithoutTokenOrWithHelp() throws Exception {
        for (String[] command : List.of(new String[] {"valrenia.InsightsReport"},
                new String[] {"valrenia.InsightsReport", "--help"})) {
            Process report = java(Path.of("."), command);
            String output = new String(report.getInputStream().readAllBytes());
            assertEquals(0, report.waitFor());
            assertTrue(output.startsWith("Type 'java -jar InsightsReport.jar \"insights api token\"'"), output);
        }
    }

    /**
     * Builds one host in the shape InsightsApiStub reads: the listing fields, one puptoo reporter
     * whose stale_timestamp decides freshness, and the system_profile the stub serves separately.
     */
    private static JSONObject host(int number, String staleTimestamp, JSONObject systemProfile) {
        return new JSONObject().put("id", "host-" + number).put("fqdn", "host" + number + ".example.com")
                .put("ip_addresses", new JSONArray().put("10.0.0." + number))
                .put("per_reporter_staleness", new JSONObject().put("puptoo",
                        new JSONObject().put("stale_timestamp", staleTimestamp)))
                .put("system_profile", systemProfile);
    }

    private static String count(String output, String code) {
        // Takes the first line starting with the code in parentheses and keeps what follows its
        // last colon and spaces; orElseThrow fails the test if the code is absent.
        return output.lines().filter(line -> line.startsWith("(" + code + ")")).findFirst().orElseThrow()
                .replaceAll(".*: +", "");
    }

    /**
     * 99 fresh hosts and a stale one fill two pages, so paging ends at the third page's 404; the
     * fresh ones cross a second profile batch, and the stale one is left out.
     */
    @Test
    public void reportAgainstTheStandIn(@TempDir Path directory) throws Exception {
        JSONArray hosts = new JSONArray();
        for (int number = 0; number < 99; number++) {
            JSONObject systemProfile = new JSONObject().put("operating_system", new JSONObject().put("name", "RHEL"));
            // Every third host, 0, 3, ..., 96, is physical RHEL 8.6, 33 in all; the other 66 are
            // virtual RHEL 9.2, as the RHEL lines below expect.
            if (number % 3 == 0) {
                systemProfile.put("infrastructure_type", "physical").put("os_release", "8.6");
            } else {
                systemProfile.put("infrastructure_type", "virtual").put("os_release", "9.2");
            }
            // Ten hosts, 0, 10, ..., 90, carry the JWS package with 2 cores per socket and no
            // socket count, giving 10 times 2 = 20 cores.
            if (number % 10 == 0) {
                systemProfile.put("installed_packages", new JSONArray().put("jws5-tomcat")).put("cores_per_socket", 2);
            }
            // The stale host 99 goes just before host 10, inside the list rather than at its end,
            // and its physical EAP profile must leave no trace, hence 0 under MW00116MO.
            if (number == 10) {
                hosts.put(host(99, "2001-01-01T00:00:00.000000+00:00", new JSONObject()
                        .put("infrastructure_type", "physical").put("installed_packages", new JSONArray().put("eap7"))));
            }
            hosts.put(host(number, "2999-01-01T00:00:00.000000+00:00", systemProfile));
        }
        Files.writeString(directory.resolve("hosts.json"), hosts.toString());

        // The java launcher runs the stub's source file directly; port 0 lets the system pick a
        // free port.
        Process stub = java(directory, Path.of("stubs/InsightsApiStub.java").toAbsolutePath().toString(),
                "hosts.json", "0");
        try {
            String serving = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            String url = serving.substring(serving.indexOf("http://"));
            Process report = java(directory, "-Dinsights.sso.url=" + url, "-Dinsights.api.url=" + url,
                    "valrenia.InsightsReport", "some-token");
            String output = new String(report.getInputStream().readAllBytes());
            assertEquals(0, report.waitFor());

            assertTrue(output.contains("Downloaded Fresh Inventory Overviews: 99\nStale Systems: 1\n"), output);
            assertEquals("33", count(output, "RH02655MO"));
            assertEquals("66", count(output, "RH02656MO"));
            assertEquals("20", count(output, "MW00124MO"));
            assertEquals("0", count(output, "MW00116MO"));
            assertTrue(output.contains("RHEL 8: 0 virtual, 33 physical\nRHEL 9: 66 virtual, 0 physical\n"), output);

            // After the header, the first column must hold exactly the 99 fresh fqdns; both sides
            // are sorted so row order does not matter.
            List<String> csv = Files.readAllLines(directory.resolve("insights_inventory.csv"));
            assertEquals(IntStream.range(0, 99).mapToObj(number -> "host" + number + ".example.com").sorted().toList(),
                    csv.stream().skip(1).map(row -> row.split(",")[0]).sorted().toList());
        } finally {
            // The stub's HTTP server keeps its JVM running, so it is destroyed even when an
            // assertion fails.
            stub.destroy();
        }
    }
}

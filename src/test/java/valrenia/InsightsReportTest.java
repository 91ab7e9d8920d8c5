package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class InsightsReportTest {

    /** Starts a JVM on the test class path, since InsightsReport.main may call System.exit. */
    static Process java(Path directory, String... arguments) throws IOException {
        List<String> command = new ArrayList<String>(List.of(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(arguments));
        return new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
    }

    @Test
    public void usageWithoutTokenOrWithHelp() throws Exception {
        for (String[] arguments : List.of(new String[] {}, new String[] {"--help"})) {
            List<String> command = new ArrayList<String>(List.of("valrenia.InsightsReport"));
            command.addAll(List.of(arguments));
            Process report = java(Path.of("."), command.toArray(new String[0]));
            String output = new String(report.getInputStream().readAllBytes());
            assertEquals(0, report.waitFor());
            assertTrue(output.startsWith("Type 'java -jar InsightsReport.jar \"insights api token\"'"), output);
        }
    }
}

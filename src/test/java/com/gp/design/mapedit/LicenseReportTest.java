package com.gp.design.mapedit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Main --license KEY, run as its users run it: in a JVM of its own */
class LicenseReportTest {
  private static List<String> report(String key) throws Exception {
    Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
        "-cp", System.getProperty("java.class.path"), "com.gp.design.Main", "--license", key).redirectErrorStream(true).start();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS));
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    assertEquals(0, p.exitValue(), out);
    return Arrays.asList(out.split("\r?\n"));
  }

  @Test
  void malformedKeyIsReportedInvalidAfterTheServerTry() throws Exception {
    // neither a client nor a server key: the server reading is the one reported
    assertEquals(Arrays.asList("Invalid", "Computers:0", "Processors:0", "Server Ent "), report("not-a-key"));
  }

  @Test
  void aClientKeyThatDoesNotPassKeepsItsClientReading() throws Exception {
    List<String> lines = report("1234-5678-90AB-CDEF");
    // status, counts, then kind and edition (and WAN/LAN lines when flagged)
    assertEquals("Requires upgrade", lines.get(0));
    assertTrue(lines.get(1).matches("Computers:\\d+") && lines.get(2).matches("Processors:\\d+"), lines.toString());
    assertTrue(lines.get(3).matches("Client (Pro|Ent) (WAN |LAN )?"), lines.toString());
  }
}

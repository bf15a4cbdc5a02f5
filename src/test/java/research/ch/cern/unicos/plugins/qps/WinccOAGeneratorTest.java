/*
 * Runs the plug-in from start to end and checks what it writes. runExample copies the example
 * tree, without its output folder, into JUnit's temporary folder, applies text substitutions, and
 * calls CoreManager.main on the copied application.xml. readOutput then gathers the output
 * folder's files into a map of file name to lines. getPluginManager returns one shared plug-in
 * object, so whatever a run leaves in it carries over to the next run, in this test class or in
 * another.
 */
package research.ch.cern.unicos.plugins.qps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;

/**
 * Runs the plug-in as the host does: loaded through Spring and started on the example's files.
 */
class WinccOAGeneratorTest {

  /**
   * Relative, so it resolves against the working directory the tests run in.
   */
  private static final Path EXAMPLE = Paths.get("example");

  /**
   * JUnit injects a fresh folder for each test method, so output from one test cannot show up in
   * another.
   */
  @TempDir
  Path tempDir;

  /**
   * Copies the example into the temporary folder, replacing each text given in pairs (old, new) in
   * its files, runs it from the start and returns its output folder.
   */
  private Path runExample(String... sReplacements) throws Exception {
    List<Path> files;
    try (Stream<Path> walk = Files.walk(EXAMPLE)) {
      // The example's own output folder is skipped so stale results are not copied; the run writes
      // new ones under tempDir.
      files = walk.filter(Files::isRegularFile).filter(f -> !f.startsWith(EXAMPLE.resolve("output")))
          .collect(Collectors.toList());
    }
    for (Path file : files) {
      String sText = Files.readString(file);
      // Pairs are applied in order to every occurrence in every file, so ("BUS_DR3F", "BUS_DR5F")
      // also renames the output files; an odd count makes sReplacements[i + 1] throw.
      for (int i = 0; i < sReplacements.length; i += 2) {
        sText = sText.replace(sReplacements[i], sReplacements[i + 1]);
      }
      // The copy keeps its path relative to EXAMPLE, so the relative paths in application.xml
      // still point at the copies.
      Path copy = tempDir.resolve(EXAMPLE.relativize(file).toString());
      Files.createDirectories(copy.getParent());
      Files.writeString(copy, sText);
    }
    // Running on the copy makes the plug-in read the edited files and write under tempDir.
    CoreManager.main(new String[] { tempDir.resolve("application.xml").toString() });
    return tempDir.resolve("output");
  }

  /** Each output file's name to its lines. */
  private static Map<String, List<String>> readOutput(Path output) throws Exception {
    Map<String, List<String>> mFiles = new TreeMap<>();
    // Files.list is not recursive, so only the top-level files are read.
    try (Stream<Path> list = Files.list(output)) {
      for (Path file : list.collect(Collectors.toList())) {
        mFiles.put(file.getFileName().toString(), Files.readAllLines(file));
      }
    }
    return mFiles;
  }

  @Test
  void pluginManagerReturnsTheSameSpringBean() {
    IPlugin plugin = WinccOAGenerator.getPluginManager();
    assertTrue(plugin instanceof WinccOAGenerator);
    // Same object on both calls, which is why plug-in state survives between runs.
    assertSame(plugin, WinccOAGenerator.getPluginManager());
  }

  @Test
  void exampleRunWritesEveryFile() throws Exception {
    // %1$s is the sub-sector; each "|" ends a line, so this template expands to four lines.
    String sDQGTW = "#DQGTW delete|#Delete;X_Y_DR3F;%1$s;|#DQGTW config|PLCCONFIG;DQGTW;X_Y_DR3F;%1$s;M1;BUS_DR3F;X-Y;G;|";
    // %2$s is the suffix on the CIPC name, %3$s is QPS or NQPS, and %4$s follows M1; for example,
    // A34 DQAMGS uses "_34_NQPS", "NQPS" and "_34".
    String sPIC = "#PIC delete|#Delete;CIPC_X_Y_DR3F%2$s;%1$s;|#PIC config|PLCCONFIG;CMW;CIPC_X_Y_DR3F%2$s;%1$s;2;1003;;"
        + "%3$s.PIC.PVSS.X-Y_M1%4$s;COUNTER;value;;;FALSE,FALSE;|";
    // There are exactly ten entries, the most Map.of accepts; another file would need
    // Map.ofEntries.
    Map<String, String> mExpected = Map.of(
        "archive.txt", "QPS.ProcessInput.U_RES;AR08|QPS.ProcessInput.ST_QPS;AR07",
        "smoothing.txt", "QPS.ProcessInput.U_RES;0.01",
        "X_Y_DR3F_A12.txt", String.format(sDQGTW, "A12")
            + "QPS;DQQDS_A12;X_Y_DR3F;X-Y;BUS_DR3F;AR16_DR3F_BOOL;AR17_DR3F_ANA;AR18_DR3F_ANA_F",
        "X_Y_DR3F_A34.txt", String.format(sDQGTW, "A34")
            + "QPS;DQQDS_A34;X_Y_DR3F;X-Y;BUS_DR3F;AR07_DR3F_BOOL;AR08_DR3F_ANA;AR09_DR3F_ANA_F",
        "PIC_X_Y_DR3F_A12.txt", String.format(sPIC, "A12", "", "QPS", "") + "PIC;DQQDS_A12;M1",
        "PIC_X_Y_DR3F_A34.txt", String.format(sPIC, "A34", "_34", "QPS", "_34") + "PIC;DQQDS_A34;M1",
        "X_Y_DR3F_A12_DQAMGS.txt", String.format(sDQGTW, "A12")
            + "nQPS;DQAMGS_A12;X_Y_DR3F;AR16_DR3F_BOOL;AR17_DR3F_ANA;AR18_DR3F_ANA_F",
        "X_Y_DR3F_A34_DQAMGS.txt", String.format(sDQGTW, "A34")
            + "nQPS;DQAMGS_A34;X_Y_DR3F;AR07_DR3F_BOOL;AR08_DR3F_ANA;AR09_DR3F_ANA_F",
        "PIC_X_Y_DR3F_A12_DQAMGS.txt", String.format(sPIC, "A12", "_NQPS", "NQPS", "") + "PIC;DQAMGS_A12;X-Y",
        "PIC_X_Y_DR3F_A34_DQAMGS.txt", String.format(sPIC, "A34", "_34_NQPS", "NQPS", "_34") + "PIC;DQAMGS_A34;X-Y");

    Map<String, List<String>> mFiles = readOutput(runExample());

    // Equal key sets mean no file is missing and none is extra.
    assertEquals(mExpected.keySet(), mFiles.keySet());
    // The escaped pipe splits each expected string into lines; the file name is the failure
    // message.
    mExpected.forEach((sFile, sLines) -> assertEquals(List.of(sLines.split("\\|")), mFiles.get(sFile), sFile));
  }

  @Test
  void frontEndInfoAndArchiveNames() {
    WinccOAGenerator plugin = (WinccOAGenerator) WinccOAGenerator.getPluginManager();
    plugin.setFE("X_Y", "BUS_FIP_M1", "BUS_DR3F", "G");
    // The expected values show "X_Y" plus "DR3F" from the bus giving "X_Y_DR3F", and "M1" coming
    // from "BUS_FIP_M1".
    assertEquals(List.of("X_Y_DR3F", "X-Y", "M1"), List.of(plugin.getFrontEndInfo()));

    // Bus, sub-sector, then the BOOL, ANA and EVENT archive names.
    String[][] cases = {
        { "BUS_DR3A", "A12", "AR07_DR3A_BOOL AR08_DR3A_ANA AR09_DR3A_ANA_F" },
        { "BUS_DR3B", "A12", "AR10_DR3BC_BOOL AR11_DR3BC_ANA AR12_DR3BC_ANA_F" },
        { "BUS_DR3C", "A12", "AR10_DR3BC_BOOL AR11_DR3BC_ANA AR12_DR3BC_ANA_F" },
        { "BUS_RR3D", "A12", "AR13_RR3DE_BOOL AR14_RR3DE_ANA AR15_RR3DE_ANA_F" },
        { "BUS_DL3D", "A12", "AR13_DL3DE_BOOL AR14_DL3DE_ANA AR15_DL3DE_ANA_F" },
        { "BUS_DR3E", "A12", "AR13_DR3DE_BOOL AR14_DR3DE_ANA AR15_DR3DE_ANA_F" },
        { "BUS_DR3F", "A34", "AR07_DR3F_BOOL AR08_DR3F_ANA AR09_DR3F_ANA_F" },
        { "BUS_DR3F", "A12", "AR16_DR3F_BOOL AR17_DR3F_ANA AR18_DR3F_ANA_F" },
        { "BUS_DR5F", "A34", "AR16_DR5F_BOOL AR17_DR5F_ANA AR18_DR5F_ANA_F" },
        { "BUS_DR3F", null, "DR3F_BOOL DR3F_ANA DR3F_ANA_F" },
        { "BUS_DR3G", "A12", "DR3G_BOOL DR3G_ANA DR3G_ANA_F" } };
    // The numbers depend on both bus and sub-sector: BUS_DR3F gives AR07–09 for A34 but AR16–18
    // for A12, while a null sub-sector or an unlisted bus gives no AR prefix.
    for (String[] test : cases) {
      plugin.setFE("X_Y", "BUS_FIP_M1", test[0], "G");
      assertEquals(test[2], String.join(" ", plugin.getArchiveName(test[1])), test[0] + " " + test[1]);
    }
  }

  @Test
  void globalTemplatesRunAsTheFileSetsThem() throws Exception {
    // DQGTW and DeviceTypeConfig are set false, Comment to "yes", and a device type template adds a
    // late archive entry after DeviceTypeConfig has ended.
    Path output = runExample("<DQGTW>true", "<DQGTW>false", "<DeviceTypeConfig>true", "<DeviceTypeConfig>false",
        "<Comment>false", "<Comment>yes", "bus = args[0]", "bus = args[0]\nplugin.insertArchiveInfo('QPS', 'LATE', 'AR07')");

    // These are the unmodified run's two entries, so the LATE entry is not written here.
    assertEquals(List.of("QPS.ProcessInput.U_RES;AR08", "QPS.ProcessInput.ST_QPS;AR07"),
        Files.readAllLines(output.resolve("archive.txt")));
    List<String> dqgtw = Files.readAllLines(output.resolve("X_Y_DR3F_A12.txt"));
    assertEquals("#DQGTW delete", dqgtw.get(0));
    // Five lines, as in the unmodified file: four from the DQGTW template plus one QPS line.
    assertEquals(5, dqgtw.size());

    // The late entry is still in the plug-in's buffer: this run writes it, so that the other tests
    // start from an empty buffer.
    runExample();
  }

  @Test
  void picSuffixNeedsA34OnBusDR3F() throws Exception {
    // The example's A34 on BUS_DR3F gets the suffix (exampleRunWritesEveryFile); on another bus it
    // gets none.
    Path output = runExample("BUS_DR3F", "BUS_DR5F");

    // The second line is the delete line; on DR5F the CIPC name has no "_34", unlike
    // "CIPC_X_Y_DR3F_34" in the unmodified run.
    assertEquals("#Delete;CIPC_X_Y_DR5F;A34;", Files.readAllLines(output.resolve("PIC_X_Y_DR5F_A34.txt")).get(1));
    assertEquals("#Delete;CIPC_X_Y_DR5F_NQPS;A34;",
        Files.readAllLines(output.resolve("PIC_X_Y_DR5F_A34_DQAMGS.txt")).get(1));
  }

  @Test
  void secondRunWritesTheSameFiles() throws Exception {
    Path output = runExample();
    Map<String, List<String>> mFirst = readOutput(output);

    // The second run overwrites the same copies and output folder.
    runExample();

    // mFirst was read before the second run, so equality shows the second run neither adds nor
    // repeats lines.
    assertEquals(mFirst, readOutput(output));
  }
}

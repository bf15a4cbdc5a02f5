package research.ch.cern.unicos.utilities;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for the host application's file writer.
 */
public class WriteOutputFile {

  /** Writes the text to the file, making the missing folders. */
  public static void WriteFile(String sPath, String sText) {
    Path path = Paths.get(sPath).toAbsolutePath();
    try {
      Files.createDirectories(path.getParent());
      Files.writeString(path, sText);
    } catch (IOException e) {
      throw new UncheckedIOException("Cannot write " + path, e);
    }
  }
}

package research.ch.cern.unicos.utilities;

import java.io.File;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.AGenericPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;

/**
 * Stand-in for the host application's path builder: a parameter path such as "A:B" names the
 * element A/B under the application file's root, and its text is a path. A relative path is
 * resolved against the application file's folder.
 */
public class AbsolutePathBuilder {

  public static String getApplicationPathParameter(String sParameter) throws GenerationException {
    return getAbsolutePath(sParameter);
  }

  public static String getTechnicalPathParameter(String sParameter) throws GenerationException {
    return getAbsolutePath(sParameter);
  }

  private static String getAbsolutePath(String sParameter) throws GenerationException {
    File applicationFile = CoreManager.getApplicationFile();
    String sPath = AGenericPlugin.getText(AGenericPlugin.readXMLFile(applicationFile), sParameter);
    if (sPath == null) {
      throw new GenerationException("The parameter " + sParameter + " is missing in " + applicationFile);
    }
    File file = new File(sPath);
    if (!file.isAbsolute()) {
      file = new File(applicationFile.getParentFile(), sPath);
    }
    return file.getAbsolutePath();
  }
}

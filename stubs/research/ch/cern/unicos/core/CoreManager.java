package research.ch.cern.unicos.core;

import java.io.File;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.qps.WinccOAGenerator;

/**
 * Stand-in for the host application's core: it holds the core Spring context and starts the
 * plug-in on the application file given on the command line.
 */
public class CoreManager {

  private static GenericApplicationContext coreBeansFactory;
  private static File applicationFile;

  /**
   * Returns the core Spring context, the parent of the plug-in's context. It is empty, and made
   * once.
   */
  public static synchronized ApplicationContext getCoreBeansFactory() {
    if (coreBeansFactory == null) {
      coreBeansFactory = new GenericApplicationContext();
      coreBeansFactory.refresh();
    }
    return coreBeansFactory;
  }

  /** The application file of the current run. */
  public static File getApplicationFile() {
    return applicationFile;
  }

  /**
   * Runs the plug-in on the application file given as the first argument.
   */
  public static void main(String[] args) throws GenerationException {
    applicationFile = new File(args[0]).getAbsoluteFile();
    WinccOAGenerator.getPluginManager().start();
  }
}

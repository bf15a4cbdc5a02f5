package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.python.core.Py;
import org.python.core.PyException;
import org.python.core.PyList;
import org.python.core.PyObject;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;

import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;

/**
 * Stand-in for the host application's template runner: it runs Python templates with Jython.
 */
public class TemplatesProcessor {

  private static TemplatesProcessor instance;

  public static synchronized TemplatesProcessor getInstance() {
    if (instance == null) {
      instance = new TemplatesProcessor();
    }
    return instance;
  }

  /** Adds a folder to the Python path, which every template's interpreter shares. */
  public void addSystemPath(File folder) {
    PySystemState.initialize();
    PyList path = Py.getSystemState().path;
    PyObject folderPath = Py.newStringOrUnicode(folder.getAbsolutePath());
    if (!path.contains(folderPath)) {
      path.append(folderPath);
    }
  }

  public void processUnicosTemplate(File templateFile, String templateName)
      throws GenerationInterruptedException {
    processUnicosTemplate(templateFile, templateName, Collections.emptyMap());
  }

  /** Runs the template with the names given set for it. */
  public void processUnicosTemplate(File templateFile, String templateName, Map<String, Object> mNames)
      throws GenerationInterruptedException {
    if (!templateFile.isFile()) {
      throw new GenerationInterruptedException("The template " + templateName + " is missing: " + templateFile);
    }
    try (PythonInterpreter interpreter = new PythonInterpreter()) {
      for (Map.Entry<String, Object> name : mNames.entrySet()) {
        interpreter.set(name.getKey(), name.getValue());
      }
      interpreter.execfile(templateFile.getAbsolutePath());
    } catch (PyException e) {
      throw new GenerationInterruptedException("The template " + templateName + " failed: " + e);
    }
  }
}

package research.ch.cern.unicos.templateshandling;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import research.ch.cern.unicos.plugins.interfaces.AGenericPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;

/**
 * Stand-in for the host application's device type processor: it runs the template of each device
 * type on that type's instances.
 */
public class GenerationProcessor {

  private static GenerationProcessor instance;

  public static synchronized GenerationProcessor getInstance() {
    if (instance == null) {
      instance = new GenerationProcessor();
    }
    return instance;
  }

  /**
   * Runs <folder>/<prefix><Type>_Template.py for each device type set to true, with the names
   * plugin, instances (that type's instances, in file order) and args set for the template.
   */
  public void processDeviceTypeInstanceTemplates(Map<String, Object> typesToProcess, String templatesPrefix,
      String templatesFolder, List<Element> unicosProject, AGenericPlugin plugin, Object[] args)
      throws GenerationInterruptedException {
    for (Map.Entry<String, Object> type : typesToProcess.entrySet()) {
      if (!Boolean.parseBoolean(type.getValue().toString())) {
        continue;
      }
      List<Element> instances = new ArrayList<>();
      for (Element instance : unicosProject) {
        if (instance.getTagName().equals(type.getKey())) {
          instances.add(instance);
        }
      }
      Map<String, Object> mNames = new LinkedHashMap<>();
      mNames.put("plugin", plugin);
      mNames.put("instances", instances);
      mNames.put("args", args);
      File templateFile = new File(templatesFolder, templatesPrefix + type.getKey() + "_Template.py");
      TemplatesProcessor.getInstance().processUnicosTemplate(templateFile, type.getKey(), mNames);
    }
  }
}

package research.ch.cern.unicos.plugins.interfaces;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;

/**
 * Stand-in for the host application's base class of plug-ins. It reads the application file, where
 * a parameter path such as "A:B" names the element A/B, and the specs file, where each element
 * under the root is a device instance whose tag is its device type.
 */
public abstract class AGenericPlugin implements IPlugin {

  private Element applicationRoot;
  private List<Element> unicosProject;

  @Override
  public void start() throws GenerationException {
    generate();
  }

  protected abstract void getConfiguration() throws GenerationException;

  protected abstract void generate() throws GenerationException;

  /** Starts a run: the instances read in an earlier run are forgotten. The flag is not used here. */
  protected void initialize(boolean bFlag) {
    unicosProject = null;
  }

  /** Reads the application file. */
  protected void getXMLConfig() throws GenerationException {
    applicationRoot = readXMLFile(CoreManager.getApplicationFile());
  }

  /** The plug-in's name, which is also its section's name in the application file. */
  public String getId() {
    return getClass().getSimpleName();
  }

  public String getApplicationParameter(String sParameter) {
    return getText(applicationRoot, sParameter);
  }

  public String getPluginParameter(String sParameter) {
    return getText(applicationRoot, getId() + ":" + sParameter);
  }

  public String getConfigParameter(String sParameter) {
    return getPluginParameter(sParameter);
  }

  /** The child elements of the plug-in's parameter, as name to text, in file order. */
  public Map<String, Object> getPluginParameterMap(String sParameter) {
    Map<String, Object> mParameters = new LinkedHashMap<>();
    Element parameter = getElement(applicationRoot, getId() + ":" + sParameter);
    if (parameter != null) {
      for (Element child : getChildElements(parameter)) {
        mParameters.put(child.getTagName(), child.getTextContent().trim());
      }
    }
    return mParameters;
  }

  /** The device instances of the specs file, in file order, read once a run. */
  public List<Element> getUnicosProject() throws GenerationException {
    if (unicosProject == null) {
      String sSpecsPath =
          AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
      unicosProject = getChildElements(readXMLFile(new File(sSpecsPath)));
    }
    return unicosProject;
  }

  public void writeInUABLog(String sMessage) {
    System.out.println("[INFO] " + sMessage);
  }

  public void writeInfoInUABLog(String sMessage) {
    System.out.println("[INFO] " + sMessage);
  }

  public void writeDebugInUABLog(String sMessage) {
    System.out.println("[DEBUG] " + sMessage);
  }

  /** Appends each line and a line break; a null list appends nothing. */
  protected void processBuffer(List<String> lines, StringBuilder outputString) {
    if (lines != null) {
      for (String sLine : lines) {
        outputString.append(sLine).append(System.lineSeparator());
      }
    }
  }

  /** Parses an XML file and returns its root element. */
  public static Element readXMLFile(File file) throws GenerationException {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new GenerationException("Cannot read " + file + ": " + e.getMessage());
    }
  }

  /** The trimmed text of the element at the path "A:B" under the root, or null. */
  public static String getText(Element root, String sParameter) {
    Element element = getElement(root, sParameter);
    return element == null ? null : element.getTextContent().trim();
  }

  private static Element getElement(Element root, String sParameter) {
    Element element = root;
    for (String sName : sParameter.split(":")) {
      Element found = null;
      for (Element child : getChildElements(element)) {
        if (found == null && child.getTagName().equals(sName)) {
          found = child;
        }
      }
      if (found == null) {
        return null;
      }
      element = found;
    }
    return element;
  }

  private static List<Element> getChildElements(Element parent) {
    List<Element> children = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        children.add((Element) node);
      }
    }
    return children;
  }
}

/*
 * Turns template output into WinccOA configuration text files for QPS and nQPS front-ends. A
 * generate run reads the plugin configuration, runs the global Python templates, then runs the
 * per-device-type templates. The templates call back into the public insert and setFE methods,
 * which fill shared maps and buffers. generate then writes one DQGTW file and one PIC file per
 * powering sub-sector. The archive and smoothing buffers are flushed to their own files right
 * after the DeviceTypeConfig global template. The write and archive-name methods read the
 * front-end fields, so setFE has to run from a template before they do.
 */
package research.ch.cern.unicos.plugins.qps;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Named;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import research.ch.cern.unicos.core.CoreManager;
import research.ch.cern.unicos.plugins.interfaces.AGenericPlugin;
import research.ch.cern.unicos.plugins.interfaces.GenerationException;
import research.ch.cern.unicos.plugins.interfaces.GenerationInterruptedException;
import research.ch.cern.unicos.plugins.interfaces.IPlugin;
import research.ch.cern.unicos.templateshandling.GenerationProcessor;
import research.ch.cern.unicos.templateshandling.TemplatesProcessor;
import research.ch.cern.unicos.utilities.AbsolutePathBuilder;
import research.ch.cern.unicos.utilities.WriteOutputFile;

@Named
public class WinccOAGenerator extends AGenericPlugin {


  /**
   * Lazily created instance handed out by getPluginManager; it is the Spring bean, not an object
   * built with new.
   */
  private static WinccOAGenerator plugin;
  /**
   * Classpath location of the Spring XML that defines this plugin's bean.
   */
  private static final String APP_CONTEXT = "spring/qps-winccoa.xml";


  /**
   * File-name prefix put in front of every global template name, for example prefix P_ with DQGTW
   * gives P_DQGTW_Template.py.
   */
  private String templatesPrefix;
  private String templatesFolder;
  private String deviceTemplatesFolder;

  /**
   * Front-end fields, filled only by setFE and read when the output files and archive names are
   * built.
   */
  private String sFEName;
  private String sHostName;
  private String sGD_DQGTW;
  private String sWorldFIPMezz;
  private String sWorldFIPBusName;
  /**
   * Each flag turns true on the first QPS or nQPS instance insert, and nothing shown sets it back
   * to false.
   */
  private Boolean b_nQPS = false;
  private Boolean b_QPS = false;
  
  private String winccoa_archiveConfigFile;
  private String winccoa_smoothingConfigFile;  
  /**
   * All four path fields hold only the output folder plus a separator; the write methods add the
   * file names.
   */
  private String DQGTWFile_QPS_path;
  private String QPS_OKFile_QPS_path;
  private String DQGTWFile_nQPS_path;
  private String QPS_OKFile_nQPS_path;

  // Maps to store the headers and instances of various Device Types assigned
  // to a Powering Sub-Sector
  private HashMap<String,List<String>> mDQGTWHeader_QPS = new HashMap<>();
  /**
   * Header maps are keyed by section name, and the write methods read only the "DELETE" and
   * "PLCCONFIG" keys. The nQPS writer reuses these QPS header maps.
   */
  private HashMap<String,List<String>> mQPS_OKHeader_QPS = new HashMap<>();
  /**
   * Instance maps are keyed by powering sub-sector, and each list keeps lines in insertion order.
   */
  private HashMap<String,List<String>> mDQGTWInstance_QPS = new HashMap<>();
  private HashMap<String,List<String>> mQPS_OKInstance_QPS = new HashMap<>();
  private HashMap<String,List<String>> mDQGTWInstance_nQPS = new HashMap<>();
  private HashMap<String,List<String>> mQPS_OKInstance_nQPS = new HashMap<>();

  /**
   * Lines of the form Type.ProcessInput.DPE;value, written out and emptied by writeConfig.
   */
  private List<String> archivingBuffer = new ArrayList<>();
  private List<String> smoothingBuffer = new ArrayList<>();

  /**
   * Per device type, every inserted value joined into one string: archive values with "|",
   * smoothing values with ";".
   */
  private HashMap<String, String> mDeviceTypeArchiveConfig = new HashMap<>();
  private HashMap<String, String> mDeviceTypeSmoothingConfig = new HashMap<>();

  /**
   * The first call loads the Spring context and stores the bean; later calls return that same
   * object.
   */
  public static IPlugin getPluginManager() {
    if (plugin == null) {
      loadSpringAppContext();
    }

    return plugin;
  }

  private static void loadSpringAppContext() {
    ApplicationContext parentContext = CoreManager.getCoreBeansFactory();
    ClassPathXmlApplicationContext context;
    // The core bean factory is the parent context, so beans in the plugin XML can use the core
    // beans.
    context = new ClassPathXmlApplicationContext(new String[] { APP_CONTEXT },
        parentContext);

    plugin = context.getBean(WinccOAGenerator.class);
  }




  @Override
  protected void getConfiguration() throws GenerationException {
    // The XML config must be loaded before any of the parameter lookups below.
    super.getXMLConfig();

    String name = super.getConfigParameter("name");
    String version = super.getConfigParameter("version");

    String specsFile = super.getApplicationParameter("GeneralData:InstancesConfigurationFileName");
    String specsPath = AbsolutePathBuilder.getApplicationPathParameter("GeneralData:InstancesConfigurationFileName");
    templatesFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":Templates:TemplatesFolder");
    // Registers the templates folder with the template processor before any template is run from
    // it.
    TemplatesProcessor.getInstance().addSystemPath(new File(templatesFolder));

    // Device-type templates sit in a subfolder of the templates folder, named by the
    // TypeRulesFolder parameter.
    deviceTemplatesFolder = templatesFolder + File.separator + super.getPluginParameter("Templates:TypeRulesFolder");

    templatesPrefix = super.getPluginParameter("GeneralData:TemplatesPrefix");

    String outputFolder = AbsolutePathBuilder.getTechnicalPathParameter(getId() + ":OutputParameters:OutputFolder");
    DQGTWFile_QPS_path = outputFolder + File.separator;
    QPS_OKFile_QPS_path = outputFolder + File.separator;
    DQGTWFile_nQPS_path = outputFolder + File.separator;
    QPS_OKFile_nQPS_path = outputFolder + File.separator;
    winccoa_archiveConfigFile = outputFolder + File.separator +  super.getPluginParameter("OutputParameters:ArchivingFile");
    winccoa_smoothingConfigFile = outputFolder + File.separator +  super.getPluginParameter("OutputParameters:SmoothingFile");
    writeDebugInUABLog("Sector: " + name);
    writeDebugInUABLog("Version: " + version);
    writeDebugInUABLog("specsFile: " + specsFile);
    writeDebugInUABLog("specsPath: " + specsPath);
    
    super.getUnicosProject();
  }

  /*
   * This method calls the processing of the different templates
   */
  @Override
  protected void generate() throws GenerationException {
    // Runs before getConfiguration so the plugin is set up before its parameters are read.
    super.initialize(false);

    getConfiguration();

    // Global templates run first: DeviceTypeConfig flushes its buffers during this step, and the
    // bus and mezzanine values passed to the device templates are read right afterwards.
    processGlobalTemplates();

    processDeviceTypeTemplates();


    // Writing of the QPS and nQPS files for each powering sub-sector
    // Only sub-sectors that have DQGTW instances are iterated. QPS_OK instances of a sub-sector
    // that has no DQGTW entry are never written.
    for (String sPWS_QPS : mDQGTWInstance_QPS.keySet()) {
      write_QPSFiles(sPWS_QPS);
    }

    for (String sPWS_nQPS : mDQGTWInstance_nQPS.keySet()) {
      write_nQPSFiles(sPWS_nQPS);
    }

    // Clears only the instance maps. Headers, buffers, flags and front-end fields keep their
    // values into a later run.
    mDQGTWInstance_QPS.clear();
    mQPS_OKInstance_QPS.clear();
    mDQGTWInstance_nQPS.clear();
    mQPS_OKInstance_nQPS.clear();
  }

  /*
   * This methods processes all the global templates.
   */
 @SuppressWarnings("unchecked")
protected void processGlobalTemplates() throws GenerationInterruptedException {
    writeInfoInUABLog("Processing global templates");


    // Maps each global template name to its enable setting.
    Map<String,Object> globalTemplatesMap = super.getPluginParameterMap("GlobalFilesToProcess");

    for (String templateName : globalTemplatesMap.keySet()) {
      boolean executeTemplate = true;

      // DQGTW and DeviceTypeConfig are always processed; the others only if the user enables them in the XML file.
      if(!templateName.equalsIgnoreCase("DQGTW") && !templateName.equalsIgnoreCase("DeviceTypeConfig"))
      {
        // parseBoolean returns true only for "true" in any letter case, so a value such as "yes"
        // or "1" skips the template.
        executeTemplate = Boolean.parseBoolean(globalTemplatesMap.get(templateName).toString());
        if(!executeTemplate)
        {
          writeInUABLog("The global template " +templatesPrefix + templateName + "_Template" + " will not be executed (user decision)");
          continue;
        }
      }

      writeInfoInUABLog("Processing global templates: " + templateName);

      // The template path is always under GlobalTemplates, with the prefix and name joined, for
      // example P_ and DeviceTypeConfig give GlobalTemplates/P_DeviceTypeConfig_Template.py.
      File templateFile = new File(templatesFolder + "/GlobalTemplates/" + templatesPrefix + templateName + "_Template.py");
      TemplatesProcessor.getInstance().processUnicosTemplate(templateFile, templateName);
      
      //writing out the config files after the DeviceTypeConfig template
      if(templateName.equalsIgnoreCase("DeviceTypeConfig")) {
    	  // Runs right after the template that filled the archiving and smoothing buffers, so
    	  // those files hold its lines.
    	  writeConfig();
      }
    }
  }

  /*
   * This method processes the device specific templates.
   */
  protected void processDeviceTypeTemplates() throws GenerationException {

    // Get the UNICOS types that should be processed
    Map<String,Object> typesToProcess = super.getPluginParameterMap("UNICOSTypesToProcess");

    // Passing this lets the device templates call the insert methods. The bus name and mezzanine
    // are read when this call is made, so they hold whatever setFE stored during the global
    // templates.
    GenerationProcessor.getInstance().processDeviceTypeInstanceTemplates(typesToProcess, templatesPrefix,
        deviceTemplatesFolder, super.getUnicosProject(), this, new Object[] { sWorldFIPBusName, sWorldFIPMezz });
  }


  // QPS INSERT FUNCTIONS //
  
  	/** Used in Templates */
  public void insertDQGTW(String sType, String text) {
    // put replaces any earlier header under the same key. Arrays.asList gives a fixed-size
    // one-element list.
    mDQGTWHeader_QPS.put(sType,Arrays.asList(text));
  }

  	/** Used in Templates */
  public void insertQPS_OK(String sType, String text) {
    mQPS_OKHeader_QPS.put(sType,Arrays.asList(text));
  }

  	/** Used in Templates */
  public void insertQPSInstance(String sPWS, String text) {
    // Get-or-create: reuses the sub-sector's list if present, otherwise puts the new one. A first
    // call for "A34" creates ["text"], and a second call makes it ["text", "text2"].
    List<String> DQGTWInstance_QPS =  new ArrayList<>();

    // Marks that QPS output exists, which write_QPSFiles checks before writing.
    b_QPS = true;

    if (mDQGTWInstance_QPS.containsKey(sPWS)){DQGTWInstance_QPS= mDQGTWInstance_QPS.get(sPWS);}

    DQGTWInstance_QPS.add(text);
    mDQGTWInstance_QPS.put(sPWS, DQGTWInstance_QPS);
  }

  	/** Used in Templates */
  public void insertQPS_OKInstance(String sPWS, String text) {
    // Same get-or-create append as insertQPSInstance, into the QPS_OK instance map.
    List<String> QPS_OKInstance_QPS = new ArrayList<>();

    b_QPS = true;

    if (mQPS_OKInstance_QPS.containsKey(sPWS)){QPS_OKInstance_QPS= mQPS_OKInstance_QPS.get(sPWS);}

    QPS_OKInstance_QPS.add(text);
    mQPS_OKInstance_QPS.put(sPWS, QPS_OKInstance_QPS);
  }

  	/** Used in Templates */
  public void insertnQPSInstance(String sPWS, String text) {
    // Same get-or-create append, for nQPS DQGTW instances; it sets b_nQPS instead.
    List<String> DQGTWInstance_nQPS = new ArrayList<>();

    b_nQPS = true;

    if (mDQGTWInstance_nQPS.containsKey(sPWS)){DQGTWInstance_nQPS= mDQGTWInstance_nQPS.get(sPWS);}

    DQGTWInstance_nQPS.add(text);
    mDQGTWInstance_nQPS.put(sPWS, DQGTWInstance_nQPS);
  }

  	/** Used in Templates */
  public void insertnQPS_OKInstance(String sPWS, String text) {
    // Same get-or-create append, for nQPS QPS_OK instances.
    List<String> QPS_OKInstance_nQPS = new ArrayList<>();

    b_nQPS = true;

    if (mQPS_OKInstance_nQPS.containsKey(sPWS)){QPS_OKInstance_nQPS= mQPS_OKInstance_nQPS.get(sPWS);}

    QPS_OKInstance_nQPS.add(text);
    mQPS_OKInstance_nQPS.put(sPWS, QPS_OKInstance_nQPS);
  }

  	/** Used in Templates */
public void insertArchiveInfo(String sDeviceType, String sDPE, String sValue){
    
    // Appends to the type's earlier value. Calls with "A" then "B" for one type store "A", then
    // "A|B".
    String sHashValue = sValue;
    if(mDeviceTypeArchiveConfig.containsKey(sDeviceType))
          sHashValue = mDeviceTypeArchiveConfig.get(sDeviceType) + "|" + sValue;
      
    mDeviceTypeArchiveConfig.put(sDeviceType, sHashValue);
    // For type T, DPE x and value v this adds T.ProcessInput.x;v; the DPE appears only in this
    // buffer line.
    archivingBuffer.add(sDeviceType + ".ProcessInput." + sDPE +";"+ sValue);
  }

  	/** Used in Templates */
public void insertSmoothingInfo(String sDeviceType, String sDPE, String sValue){
    
    String sHashValue = sValue;
    // Same join as the archive map but with ";", so "A" then "B" gives "A;B".
    if(mDeviceTypeSmoothingConfig.containsKey(sDeviceType))
        sHashValue = mDeviceTypeSmoothingConfig.get(sDeviceType) + ";" + sValue;
    
    mDeviceTypeSmoothingConfig.put(sDeviceType, sHashValue);
    smoothingBuffer.add(sDeviceType + ".ProcessInput." + sDPE +";"+ sValue);
  }

  	/** Used in Templates */
  public String[] getFrontEndInfo(){
    // Order is front-end name, host name, mezzanine.
    return new String[] {sFEName,sHostName,sWorldFIPMezz};
  }

  public void setFE(String sFe, String sWFip,String sBusName,String sGDName){
    // Drops the first four characters of the bus name, so "BUS_DR3F" becomes "DR3F", and sFe
    // "ab_cd" gives "ab_cd_DR3F". A bus name shorter than four characters throws
    // StringIndexOutOfBoundsException.
    sFEName = sFe + "_" + sBusName.substring(4,sBusName.length());
    sGD_DQGTW = sGDName;
    // Host name is the front-end with underscores changed to hyphens, for example "ab_cd" becomes
    // "ab-cd".
    sHostName = sFe.replaceAll("_","-");
    // Drops the length of "BUS_FIP_", so "BUS_FIP_M1" gives "M1". Shorter input throws.
    sWorldFIPMezz = sWFip.substring("BUS_FIP_".length(),sWFip.length());
    sWorldFIPBusName = sBusName;
  }

  // Get a name of the archive
  public String[] getArchiveName(String sPoweringSubSector){
    // The text after the last underscore of the front-end name is the bus token. Its fourth
    // character (index 3) picks the prefix group, for example "DR3F" picks F. A token shorter than
    // four characters throws.
    String[] dsFETokens = sFEName.split("_");
    String sBus = dsFETokens[dsFETokens.length-1].substring(3,4);
    String sArchBus = dsFETokens[dsFETokens.length-1];
    String sPrefixBOOL = "";
    String sPrefixANA = "";
    String sPrefixEvent = "";

    switch (sBus) {
        case "A":
          sPrefixBOOL = "AR07_";
          sPrefixANA = "AR08_";
          sPrefixEvent = "AR09_";
          break;
        case "B":
          sArchBus = sArchBus.replaceFirst("B","BC");
          sPrefixBOOL = "AR10_";
          sPrefixANA = "AR11_";
          sPrefixEvent = "AR12_";
          break;
        case "C":
          sArchBus = sArchBus.replaceFirst("C","BC");
          sPrefixBOOL = "AR10_";
          sPrefixANA = "AR11_";
          sPrefixEvent = "AR12_";
          break;
        case "D":
          // "DL" is swapped to "ZL" and back so that the D turned into "DE" is not the one in
          // "DL". For example, "DL3D" becomes "ZL3D", then "ZL3DE", then "DL3DE".
          sArchBus = sArchBus.replaceFirst("DL","ZL");
          sArchBus = sArchBus.replaceFirst("D","DE");
          sArchBus = sArchBus.replaceFirst("ZL","DL");
          sPrefixBOOL = "AR13_";
          sPrefixANA = "AR14_";
          sPrefixEvent = "AR15_";
          break;
        case "E":
          sArchBus = sArchBus.replaceFirst("E","DE");
          sPrefixBOOL = "AR13_";
          sPrefixANA = "AR14_";
          sPrefixEvent = "AR15_";
          break;
        case "F":
          // DR3F exception
          if(sArchBus == null || sPoweringSubSector == null)
          {
            // No prefixes when the bus or the sub-sector is missing
          }
          else if(sArchBus.equalsIgnoreCase("DR3F") && sPoweringSubSector.equalsIgnoreCase("A34")){
            sPrefixBOOL = "AR07_";
            sPrefixANA = "AR08_";
            sPrefixEvent = "AR09_";
          }
          else
          {
            sPrefixBOOL = "AR16_";
            sPrefixANA = "AR17_";
            sPrefixEvent = "AR18_";
          }
          break;
        // Any other letter leaves all prefixes empty, so the names start with the bus token
        // itself.
        default:
          break;
    }

    // For token "DR3A" the BOOL name is AR07_DR3A_BOOL; the ANA and event names follow the same
    // pattern.
    String sArchiveBOOL = sPrefixBOOL + sArchBus + "_BOOL";
    String sArchiveANA = sPrefixANA + sArchBus + "_ANA";
    String sArchiveEVENT = sPrefixEvent + sArchBus + "_ANA_F";

    return new String[]{sArchiveBOOL,sArchiveANA,sArchiveEVENT};
  }

  /**
   * Builds and writes up to two files for one sub-sector: FE_sub.txt for DQGTW and PIC_FE_sub.txt
   * for QPS_OK. Each holds, in order, the DELETE header, the delete line, the PLCCONFIG header,
   * the config line, then the instances.
   */
  private void write_QPSFiles(String sPoweringSubSector) {
    StringBuilder outputString = new StringBuilder();
    List<String> DQGTWInstance_QPS = mDQGTWInstance_QPS.get(sPoweringSubSector);
    List<String> QPS_OKInstance_QPS = mQPS_OKInstance_QPS.get(sPoweringSubSector);
    List<String> vDELETE= new ArrayList<>();
    List<String> vPLCCONFIG= new ArrayList<>();
    List<String> vDELETE_QPS= new ArrayList<>();
    List<String> vPLCCONFIG_QPS= new ArrayList<>();
    String sPICFESuffix = "";
    //the 34 system has a different PIC FE name
    if (sPoweringSubSector.equals("A34") & sWorldFIPBusName.endsWith("_DR3F"))
       sPICFESuffix = "_34";

    vDELETE.add("#Delete;" +sFEName + ";" +sPoweringSubSector + ";");
    vPLCCONFIG.add("PLCCONFIG;DQGTW;" +sFEName + ";" +sPoweringSubSector + ";" +sWorldFIPMezz + ";" +sWorldFIPBusName + ";" +sHostName + ";" +sGD_DQGTW + ";");

    String DQGTWFile_QPS = DQGTWFile_QPS_path + sFEName + "_" + sPoweringSubSector + ".txt";

    //QPS FILES
    vDELETE_QPS.add("#Delete;CIPC_" +sFEName + sPICFESuffix + ";" +sPoweringSubSector + ";");
    // Host "h", mezzanine "M1" and suffix "_34" give the address QPS.PIC.PVSS.h_M1_34.
    vPLCCONFIG_QPS.add("PLCCONFIG;CMW;CIPC_" +sFEName + sPICFESuffix + ";" +sPoweringSubSector + ";2;1003;;QPS.PIC.PVSS." + sHostName + "_"+sWorldFIPMezz + sPICFESuffix + ";COUNTER;value;;;FALSE,FALSE;");

    String QPS_OKFile_QPS = QPS_OKFile_QPS_path +  "PIC_" + sFEName + "_" + sPoweringSubSector + ".txt";

    // A null list means the sub-sector has no DQGTW instances, so no file is written for it.
    if (b_QPS & DQGTWInstance_QPS != null){
      writeInUABLog("------------- DQGTW QPS -------------");
      writeInUABLog("Front-end: " + sFEName);
      writeInUABLog("Hostname: " + sHostName);
      writeInUABLog("Powering sub-sector: " + sPoweringSubSector);
      writeInUABLog("BusName sub-sector: " + sWorldFIPBusName);
      writeInUABLog("Output file: " + DQGTWFile_QPS);

      super.processBuffer(mDQGTWHeader_QPS.get("DELETE"),outputString);
      super.processBuffer(vDELETE,outputString);
      super.processBuffer(mDQGTWHeader_QPS.get("PLCCONFIG"),outputString);
      super.processBuffer(vPLCCONFIG,outputString);
      super.processBuffer(DQGTWInstance_QPS,outputString);

      WriteOutputFile.WriteFile(DQGTWFile_QPS, outputString.toString());
      writeInUABLog("------------- end DQGTW QPS -------------");
    }

    // Empties the buffer
    outputString.delete(0, outputString.length());

    // The PIC file needs QPS_OK instances under this same sub-sector key; otherwise it is skipped.
    if (b_QPS & QPS_OKInstance_QPS != null){
      writeInUABLog("------------- QPS_OK QPS -------------");
      writeInUABLog("Front-end: " + sFEName);
      writeInUABLog("Hostname: " + sHostName);
      writeInUABLog("Powering sub-sector: " + sPoweringSubSector);
      writeInUABLog("BusName sub-sector: " + sWorldFIPBusName);
      writeInUABLog("Output file: " + QPS_OKFile_QPS);

      super.processBuffer(mQPS_OKHeader_QPS.get("DELETE"),outputString);
      super.processBuffer(vDELETE_QPS,outputString);
      super.processBuffer(mQPS_OKHeader_QPS.get("PLCCONFIG"),outputString);
      super.processBuffer(vPLCCONFIG_QPS,outputString);
      super.processBuffer(QPS_OKInstance_QPS,outputString);

      WriteOutputFile.WriteFile(QPS_OKFile_QPS, outputString.toString());
      writeInUABLog("------------- end QPS_OK QPS -------------");
    }

  }

  /**
   * Mirrors write_QPSFiles, with _DQAMGS added to both file names and _NQPS added to the PIC
   * front-end name.
   */
  private void write_nQPSFiles(String sPoweringSubSector) {
    StringBuilder outputString = new StringBuilder();
    List<String> DQGTWInstance_nQPS = mDQGTWInstance_nQPS.get(sPoweringSubSector);
    List<String> QPS_OKInstance_nQPS = mQPS_OKInstance_nQPS.get(sPoweringSubSector);
    List<String> vDELETE= new ArrayList<>();
    List<String> vPLCCONFIG= new ArrayList<>();
    List<String> vDELETE_nQPS= new ArrayList<>();
    List<String> vPLCCONFIG_nQPS= new ArrayList<>();
    String sPICFESuffix = "";
        //the 34 system has a different PIC FE name
    if (sPoweringSubSector.equals("A34") & sWorldFIPBusName.endsWith("_DR3F"))
       sPICFESuffix = "_34";

    vDELETE.add("#Delete;" + sFEName + ";" + sPoweringSubSector + ";");
    vPLCCONFIG.add("PLCCONFIG;DQGTW;" + sFEName + ";" + sPoweringSubSector + ";" + sWorldFIPMezz + ";" + sWorldFIPBusName + ";" + sHostName + ";" + sGD_DQGTW + ";");


    String DQGTWFile_nQPS = DQGTWFile_nQPS_path  + sFEName + "_" + sPoweringSubSector +  "_DQAMGS.txt";

    //nQPS FILES
    vDELETE_nQPS.add("#Delete;CIPC_" +sFEName + sPICFESuffix + "_NQPS;" +sPoweringSubSector + ";");
    // Same as the QPS address, but starting with NQPS and using the front-end name with _NQPS.
    vPLCCONFIG_nQPS.add("PLCCONFIG;CMW;CIPC_" + sFEName + sPICFESuffix + "_NQPS;" +sPoweringSubSector + ";2;1003;;NQPS.PIC.PVSS." + sHostName + "_" + sWorldFIPMezz + sPICFESuffix + ";COUNTER;value;;;FALSE,FALSE;");

    String QPS_OKFile_nQPS = QPS_OKFile_nQPS_path +  "PIC_" + sFEName + "_" + sPoweringSubSector + "_DQAMGS.txt";

    if (b_nQPS & DQGTWInstance_nQPS != null){
      writeInUABLog("------------- DQGTW nQPS -------------");
      writeInUABLog("Front-end: " + sFEName);
      writeInUABLog("Hostname: " + sHostName);
      writeInUABLog("Powering sub-sector: " + sPoweringSubSector);
      writeInUABLog("BusName sub-sector: " + sWorldFIPBusName);
      writeInUABLog("Output file: " + DQGTWFile_nQPS);

      // Uses the QPS DQGTW header map, because there is no separate nQPS header map.
      super.processBuffer(mDQGTWHeader_QPS.get("DELETE"),outputString);
      super.processBuffer(vDELETE,outputString);
      super.processBuffer(mDQGTWHeader_QPS.get("PLCCONFIG"),outputString);
      super.processBuffer(vPLCCONFIG,outputString);
      super.processBuffer(DQGTWInstance_nQPS,outputString);

      WriteOutputFile.WriteFile(DQGTWFile_nQPS, outputString.toString());
      writeInUABLog("------------- end DQGTW nQPS -------------");
    }

    // Empties the buffer
    outputString.delete(0, outputString.length());

    if (b_nQPS & QPS_OKInstance_nQPS != null){
      writeInUABLog("------------- QPS_OK nQPS -------------");
      writeInUABLog("Front-end: " + sFEName);
      writeInUABLog("Hostname: " + sHostName);
      writeInUABLog("Powering sub-sector: " + sPoweringSubSector);
      writeInUABLog("BusName sub-sector: " + sWorldFIPBusName);
      writeInUABLog("Output file: " + QPS_OKFile_nQPS);

      // The PIC headers also come from the QPS_OK header map.
      super.processBuffer(mQPS_OKHeader_QPS.get("DELETE"),outputString);
      super.processBuffer(vDELETE_nQPS,outputString);
      super.processBuffer(mQPS_OKHeader_QPS.get("PLCCONFIG"),outputString);
      super.processBuffer(vPLCCONFIG_nQPS,outputString);
      super.processBuffer(QPS_OKInstance_nQPS,outputString);

      WriteOutputFile.WriteFile(QPS_OKFile_nQPS, outputString.toString());
      writeInUABLog("------------- end QPS_OK nQPS -------------");
    }

  }
 
 /**
  * Writes both buffers to their configured files, then empties them so the next flush holds only
  * newer lines.
  */
 private void writeConfig() {    
    StringBuilder outputString = new StringBuilder();
	writeInUABLog("Writing archive config");
    writeInUABLog("Writing smoothing config");

    super.processBuffer(archivingBuffer, outputString);
    WriteOutputFile.WriteFile(winccoa_archiveConfigFile, outputString.toString());
    
    // Resets the builder so the smoothing file does not repeat the archive lines.
    outputString.delete(0, outputString.length());
    super.processBuffer(smoothingBuffer, outputString);
    WriteOutputFile.WriteFile(winccoa_smoothingConfigFile, outputString.toString());
        
    archivingBuffer.clear();
    smoothingBuffer.clear();
  }
}

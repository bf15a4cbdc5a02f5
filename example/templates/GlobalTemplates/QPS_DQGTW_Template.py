# Sets the front-end and the headers of the DQGTW and PIC files.
from research.ch.cern.unicos.plugins.qps import WinccOAGenerator

plugin = WinccOAGenerator.getPluginManager()
plugin.setFE("X_Y", "BUS_FIP_M1", "BUS_DR3F", "G")
plugin.insertDQGTW("DELETE", "#DQGTW delete")
plugin.insertDQGTW("PLCCONFIG", "#DQGTW config")
plugin.insertQPS_OK("DELETE", "#PIC delete")
plugin.insertQPS_OK("PLCCONFIG", "#PIC config")

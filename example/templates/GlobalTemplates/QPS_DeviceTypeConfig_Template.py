# Archive and smoothing entries of the device types.
from research.ch.cern.unicos.plugins.qps import WinccOAGenerator

plugin = WinccOAGenerator.getPluginManager()
plugin.insertArchiveInfo("QPS", "U_RES", "AR08")
plugin.insertArchiveInfo("QPS", "ST_QPS", "AR07")
plugin.insertSmoothingInfo("QPS", "U_RES", "0.01")

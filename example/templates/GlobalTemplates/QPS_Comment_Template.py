# Optional: adds a comment line to the DQGTW file of A12.
from research.ch.cern.unicos.plugins.qps import WinccOAGenerator

WinccOAGenerator.getPluginManager().insertQPSInstance("A12", "#Comment")

# One DQGTW line and one PIC line per nQPS instance.
fe, host, mezz = plugin.getFrontEndInfo()
for instance in instances:
    sub = instance.getAttribute("PoweringSubSector")
    archives = ";".join(plugin.getArchiveName(sub))
    name = instance.getAttribute("Name")
    plugin.insertnQPSInstance(sub, "nQPS;%s;%s;%s" % (name, fe, archives))
    plugin.insertnQPS_OKInstance(sub, "PIC;%s;%s" % (name, host))

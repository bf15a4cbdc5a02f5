# One DQGTW line and one PIC line per QPS instance.
fe, host, mezz = plugin.getFrontEndInfo()
bus = args[0]
for instance in instances:
    sub = instance.getAttribute("PoweringSubSector")
    archives = ";".join(plugin.getArchiveName(sub))
    name = instance.getAttribute("Name")
    plugin.insertQPSInstance(sub, "QPS;%s;%s;%s;%s;%s" % (name, fe, host, bus, archives))
    plugin.insertQPS_OKInstance(sub, "PIC;%s;%s" % (name, mezz))

package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host application's plug-in interface: what the host runs a plug-in through.
 */
public interface IPlugin {

  /** Starts the generation. */
  void start() throws GenerationException;
}

package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host application's exception of a generation stopped by a template.
 */
public class GenerationInterruptedException extends GenerationException {

  private static final long serialVersionUID = 1L;

  public GenerationInterruptedException(String message) {
    super(message);
  }
}

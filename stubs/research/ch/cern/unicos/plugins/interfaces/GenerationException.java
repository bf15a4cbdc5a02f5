package research.ch.cern.unicos.plugins.interfaces;

/**
 * Stand-in for the host application's exception of a failed generation.
 */
public class GenerationException extends Exception {

  private static final long serialVersionUID = 1L;

  public GenerationException(String message) {
    super(message);
  }
}

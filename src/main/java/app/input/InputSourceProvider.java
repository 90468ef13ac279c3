package app.input;

/**
 * Gives the current input source as its plain int (see InputSource).
 */
public interface InputSourceProvider {
   int getSource();
}

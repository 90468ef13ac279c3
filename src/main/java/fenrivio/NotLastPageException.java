/*
 * Checked exception with a fixed "Not last page" message and no other state.
 */
package fenrivio;

public class NotLastPageException extends Exception{
    public NotLastPageException() {
        super("Not last page");
    }
}

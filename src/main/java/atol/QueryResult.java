package atol;

/**
 * The text an ATOL fiscal register returns to a device information query.
 */
public class QueryResult {
    private final String message;

    public QueryResult(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}

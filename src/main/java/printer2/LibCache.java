package printer2;

/**
 * The name under which most of the app reaches the session cache: every static member of
 * AppSession is called through it.
 */
public final class LibCache extends AppSession {

    private LibCache() {
        super(null, null);
    }
}

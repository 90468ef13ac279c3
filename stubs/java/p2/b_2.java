// Stand-in for the ESC/POS thermal printer library (shrunk packages l2, n2, o2, p2, q2; no registry
// serves it): the error of a printer connection that cannot be opened or written to.
package p2;

public class b_2 extends Exception {

    public b_2(String message) {
        super(message);
    }
}

/*
 * Receives receipt output: name/value pairs and indexed items with price, barcode and payment
 * entry.
 */
package app.products.panel;

public interface ReceiptSink {

    void onStringPair(String name, String value);

    void printItem(int index,
                   String name,
                   double price,
                   String barcode,
                   PaymentPanel.PaymentEntry entry);
}

/*
 * Pairs a payload with an EntryKind that says which model type it holds, so a caller can check
 * getKind before casting getPayload. The constructor does not keep the caller's object. It builds
 * a fresh instance of the expected type through that type's copy constructor, and stores null when
 * the payload does not match the kind.
 */
package app.model;

import java.io.Serializable;

public class TaggedValue implements Serializable {

    /**
     * Lists each kind of payload the constructor accepts; FROM and TO both carry a Counterparty
     * and differ only in the tag.
     */
    public enum EntryKind {
        PRODUCT,
        DOC,
        STORE,
        SUPPLIER,
        CLIENT,
        PRODUCT_DOC,
        FROM,
        TO,
        REPORT_SALE,
        SHIFT,
    }

    private EntryKind kind;
    private Object payload;

    /**
     * For any non-null kind, each case sets kind to the matching constant, so it equals the
     * argument; a null payload fails every instanceof test and is stored as null. For example,
     * (SHIFT, a CashShift) stores a copy made by CashShift's copy constructor, while (SHIFT, a
     * Store) keeps kind SHIFT with a null payload.
     */
    public TaggedValue(EntryKind kind, Object payload) {
        switch (kind) {
            case PRODUCT:
                this.kind = EntryKind.PRODUCT;
                if (payload instanceof Product) {
                    this.payload = new Product((Product) payload);
                } else {
                    this.payload = null;
                }
                break;
            case DOC:
                this.kind = EntryKind.DOC;
                if (payload instanceof Receipt) {
                    this.payload = new Receipt((Receipt) payload);
                } else {
                    this.payload = null;
                }
                break;
            case STORE:
                this.kind = EntryKind.STORE;
                if (payload instanceof Store) {
                    // A plain NamedEntity is accepted here and turned into a Store that carries
                    // only its id and name; SUPPLIER and CLIENT below use the same fallback.
                    this.payload = new Store((Store) payload);
                } else if (payload instanceof NamedEntity) {
                    this.payload = new Store(((NamedEntity) payload).getId(), ((NamedEntity) payload).getName());
                } else {
                    this.payload = null;
                }
                break;
            case SUPPLIER:
                this.kind = EntryKind.SUPPLIER;
                if (payload instanceof Supplier) {
                    this.payload = new Supplier((Supplier) payload);
                } else if (payload instanceof NamedEntity) {
                    this.payload = new Supplier(((NamedEntity) payload).getId(), ((NamedEntity) payload).getName());
                } else {
                    this.payload = null;
                }
                break;
            case CLIENT:
                this.kind = EntryKind.CLIENT;
                if (payload instanceof Client) {
                    this.payload = new Client((Client) payload);
                } else if (payload instanceof NamedEntity) {
                    this.payload = new Client(((NamedEntity) payload).getId(), ((NamedEntity) payload).getName());
                } else {
                    this.payload = null;
                }
                break;
            case PRODUCT_DOC:
                this.kind = EntryKind.PRODUCT_DOC;
                if (payload instanceof SaleItem) {
                    this.payload = new SaleItem((SaleItem) payload);
                } else {
                    this.payload = null;
                }
                break;
            case FROM:
                this.kind = EntryKind.FROM;
                if (payload instanceof Counterparty) {
                    this.payload = new Counterparty((Counterparty) payload);
                } else {
                    this.payload = null;
                }
                break;
            case TO:
                this.kind = EntryKind.TO;
                if (payload instanceof Counterparty) {
                    this.payload = new Counterparty((Counterparty) payload);
                } else {
                    this.payload = null;
                }
                break;
            case REPORT_SALE:
                this.kind = EntryKind.REPORT_SALE;
                if (payload instanceof ReportSale) {
                    this.payload = new ReportSale((ReportSale) payload);
                } else {
                    this.payload = null;
                }
                break;
            case SHIFT:
                this.kind = EntryKind.SHIFT;
                if (payload instanceof CashShift) {
                    this.payload = new CashShift((CashShift) payload);
                } else {
                    this.payload = null;
                }
                break;
        }
    }

    /**
     * Returns the stored copy, whose class matches getKind, or null when the constructor rejected
     * the payload.
     */
    public Object getPayload() {
        return payload;
    }

    public EntryKind getKind() {
        return kind;
    }
}

/*
 * Report row for one sale or document group, holding its scope, an optional product, totals, the
 * cash and card split, and its lines. The constructor stores its own copies of the object inputs:
 * a new ReportScope, a new Product, and a new DocLine for each line. The copy constructor goes
 * through the same constructor, so a copied ReportSale gets fresh copies of those objects too.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import app.model2.ReportScope;

public class ReportSale implements Serializable {

    protected String saleId = "";
    protected String number = "";
    protected ReportScope docType = new ReportScope();

    protected Object product = null;

    protected Double revenue = 0.0;
    protected Double sumSales = 0.0;
    protected Double sumReturns = 0.0;
    protected Double sumDiscounts = 0.0;
    protected int countDocs = 0;
    protected Double cashAmount = 0.0;
    protected Double cardAmount = 0.0;

    protected ArrayList lines = new ArrayList();

    public ReportSale(String saleId, String number, ReportScope docType, Object product, Double revenue, Double sumSales, Double sumReturns, Double sumDiscounts, int countDocs, Double cashAmount, Double cardAmount, ArrayList lines) {
        this.saleId = saleId;
        this.number = number;
        this.docType = new ReportScope(docType);
        // Only a PRODUCT-level scope keeps a product, and only when it is a Product instance; any
        // other level or type leaves product null.
        switch (this.docType.getLevel()) {
            case PRODUCT:
                if (product instanceof Product) {
                    this.product = new Product((Product) product);
                } else {
                    this.product = null;
                }
                break;
            default:
                this.product = null;
                break;
        }

        this.revenue = revenue;
        this.sumSales = sumSales;
        this.sumReturns = sumReturns;
        this.sumDiscounts = sumDiscounts;
        this.countDocs = countDocs;
        this.cashAmount = cashAmount;
        this.cardAmount = cardAmount;

        // A null list gives an empty one; every element must be a DocLine, or the cast in the loop
        // throws ClassCastException.
        this.lines = new ArrayList();
        if (lines != null) {
            for (DocLine line : (ArrayList<DocLine>) lines) {
                this.lines.add(new DocLine(line));
            }
        }
    }

    public ReportSale(ReportSale reportSale) {
        this(reportSale.saleId, reportSale.number, reportSale.docType, reportSale.product, reportSale.revenue, reportSale.sumSales, reportSale.sumReturns, reportSale.sumDiscounts, reportSale.countDocs, reportSale.cashAmount, reportSale.cardAmount, reportSale.lines);
    }
}

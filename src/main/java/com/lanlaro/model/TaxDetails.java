package com.lanlaro.model;

import java.util.Locale;

/**
 * The tax added to an order's total by Pricing: a percentage (the server's text, e.g. "5") of
 * the amount it applies to, the order's subtotal.
 */
public class TaxDetails {
    private String taxPercentage;
    private double taxableAmount;

    public TaxDetails(String taxPercentage, double taxableAmount) {
        super();
        this.taxPercentage = taxPercentage;
        this.taxableAmount = taxableAmount;
    }

    /**
     * Rounded to two decimals the same way Pricing rounds its costs. A non-numeric percentage
     * throws NumberFormatException.
     */
    public double getTaxAmount() {
        // 5% of 123.45 is 6.1725, which the formatting below turns into 6.17.
        double taxAmount = taxableAmount * Double.parseDouble(taxPercentage) / 100.0;

        // Locale.US keeps a dot as the decimal separator, so parseDouble reads the text back in
        // any device locale.
        String taxToString = String.format(Locale.US, "%.2f", taxAmount);

        return Double.parseDouble(taxToString);
    }
}

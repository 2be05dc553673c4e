/* Stand-in for the Adjust SDK (an attribution service, not rebuilt here): logs what it was given. */
package com.adjust.sdk;

public class AdjustAdRevenue {
    private final String source;
    private Double revenue;
    private String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    @Override
    public String toString() {
        return source + " revenue " + revenue + " " + currency;
    }
}

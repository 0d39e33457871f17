/*
 * Carries one row of six values, all kept as text, counts and amounts included; nothing is parsed
 * or computed here.
 */
package model;

/**
 * One draw's line of the report.
 */
public class ReportRow {
    public String draw;
    public String ticketCount;
    public String winningTicketCount;
    public String totalSales;
    public String totalPayout;
    public String balance;

    /**
     * Stores each argument as given: the balance is not derived from sales and payout, so a caller
     * passing 12 and 1200 must pass -1188 itself.
     */
    public ReportRow(String draw, String ticketCount, String winningTicketCount, String totalSales, String totalPayout, String balance) {
        this.draw = draw;
        this.ticketCount = ticketCount;
        this.winningTicketCount = winningTicketCount;
        this.totalSales = totalSales;
        this.totalPayout = totalPayout;
        this.balance = balance;
    }

    public String getDraw() {
        return draw;
    }

    public String getTicketCount() {
        return ticketCount;
    }

    public String getWinningTicketCount() {
        return winningTicketCount;
    }

    public String getTotalSales() {
        return totalSales;
    }

    public String getTotalPayout() {
        return totalPayout;
    }

    public String getBalance() {
        return balance;
    }
}

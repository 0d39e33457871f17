package model;

/**
 * One draw's result: its date, its abbreviation and its numbers.
 */
public class ResultRow {
    public String date;
    public String shortName;
    /**
     * One string for all drawn numbers, such as "123 45 67".
     */
    public String numbers;

    public ResultRow(String date, String shortName, String numbers) {
        this.date = date;
        this.shortName = shortName;
        this.numbers = numbers;
    }
}

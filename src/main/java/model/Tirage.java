/*
 * Bundles fifteen values for one draw into public, non-final fields, mixing int ids and status
 * with text for dates, counts, amounts and labels; code elsewhere may change a field after
 * construction.
 */
package model;

/**
 * A pending draw, saved under "Tirages" by App.fetchPendingDraws and read back by FicheActivity.
 */
public class Tirage {
    public int id;
    public int lotteryId;
    public String drawId;
    public String date;
    public int status;
    public String ticketQty;
    public String totalAmount;
    public String loseAmount;
    public String created;
    public String modified;
    public String label;
    public String shortName;
    public int lotteryRef;
    public int tirageId;
    public String statusTirage;

    /**
     * Arguments are positional and copied field by field; several neighbours share a type, such as
     * id and lotteryId or drawId and date, so swapped arguments still compile.
     */
    public Tirage(int id, int lotteryId, String drawId, String date, int status, String ticketQty, String totalAmount,
            String loseAmount, String created, String modified, String label, String shortName, int lotteryRef,
            int tirageId, String statusTirage) {
        this.id = id;
        this.lotteryId = lotteryId;
        this.drawId = drawId;
        this.date = date;
        this.status = status;
        this.ticketQty = ticketQty;
        this.totalAmount = totalAmount;
        this.loseAmount = loseAmount;
        this.created = created;
        this.modified = modified;
        this.label = label;
        this.shortName = shortName;
        this.lotteryRef = lotteryRef;
        this.tirageId = tirageId;
        this.statusTirage = statusTirage;
    }
}

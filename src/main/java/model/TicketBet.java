package model;

/**
 * One bet of a ticket: the game (1 Bolèt, 2 Mariyaj, 3 Loto 3, 4 Loto 4, 5 Loto 5), the number,
 * the game's option, the stake and the promotion it comes from (0 for an ordinary bet).
 */
public class TicketBet {
    public int gameId;
    /**
     * For Mariyaj both numbers are packed in one int: 1234 prints as 12x34.
     */
    public int number;
    public int gameOption;
    public int bet;
    /**
     * An Integer where the rest are ints, so it may be null; saved lists write it out as
     * "promotionId":0.
     */
    public Integer promotionId;

    public TicketBet(int gameId, int number, int gameOption, int bet, Integer promotionId) {
        this.gameId = gameId;
        this.number = number;
        this.gameOption = gameOption;
        this.bet = bet;
        this.promotionId = promotionId;
    }

    public int getGameId() {
        return gameId;
    }

    public int getNumber() {
        return number;
    }

    public int getGameOption() {
        return gameOption;
    }

    public int getBet() {
        return bet;
    }

    public Integer getPromotionId() {
        return promotionId;
    }
}

/*
 * Adds the payment result fields to BaseBean; with setters only, the values reach the game solely
 * through the Gson JSON, keyed by field name.
 */
package com.pritatix.sdk.bean;

/**
 * The pay result sent to the game as JSON (objToStr).
 */
public class PayBackBean extends BaseBean {
    private String resultMsg, pritatixNo, money, currency, gameOrder, productId;

    public void setResultMsg(String resultMsg) { this.resultMsg = resultMsg; }
    public void setPritatixNo(String pritatixNo) { this.pritatixNo = pritatixNo; }
    public void setMoney(String money) { this.money = money; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setGameOrder(String gameOrder) { this.gameOrder = gameOrder; }
    public void setProductId(String productId) { this.productId = productId; }
}

package com.obritor.alipay;

/**
 * What one payment is for: the order's subject and body, its price in yuan and its payment type.
 */
public class PayInfo {
    private String subject;
    private String body;
    private float price;
    private int type;

    public PayInfo(String subject, String body, float price, int type) {
        this.subject = subject;
        this.body = body;
        this.price = price;
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public float getPrice() {
        return price;
    }

    public int getType() {
        return type;
    }
}

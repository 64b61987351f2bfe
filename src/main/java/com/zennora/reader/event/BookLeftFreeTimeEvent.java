package com.zennora.reader.event;

/**
 * Carries a book's buying and download state for its chapter list.
 */
public class BookLeftFreeTimeEvent {
    private int bookType;
    private int hasBuy;
    private int price;
    private int buyType;
    private int inApp;
    private int hasLocal;
    private int noLocalCount;
    private boolean disable_dl;

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public int getHasBuy() {
        return hasBuy;
    }

    public void setHasBuy(int hasBuy) {
        this.hasBuy = hasBuy;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyType() {
        return buyType;
    }

    public void setBuyType(int buyType) {
        this.buyType = buyType;
    }

    public int getInApp() {
        return inApp;
    }

    public void setInApp(int inApp) {
        this.inApp = inApp;
    }

    public int getHasLocal() {
        return hasLocal;
    }

    public void setHasLocal(int hasLocal) {
        this.hasLocal = hasLocal;
    }

    public int getNoLocalCount() {
        return noLocalCount;
    }

    public void setNoLocalCount(int noLocalCount) {
        this.noLocalCount = noLocalCount;
    }

    public boolean isDisable_dl() {
        return disable_dl;
    }

    public void setDisable_dl(boolean disable_dl) {
        this.disable_dl = disable_dl;
    }
}

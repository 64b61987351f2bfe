package com.zennora.reader.bean;

public class BaseCashOutBean {
    private String account;
    private int dataType;
    private String realname;
    private int status;
    private int transfer_type;

    public int getTransfer_type() {
        return transfer_type;
    }

    public int getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    public String getRealname() {
        return realname;
    }

    public void setTransfer_type(int transfer_type) {
        this.transfer_type = transfer_type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public void setDataType(TYPE type) {
        this.dataType = type.getType();
    }

    public enum TYPE {
        CASH_OUT_PLATFORM(1),
        CASH_OUT_ITEM(2);

        private final int type;

        private TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    public static class TYPEBean {
        public String CASH_OUT_ITEM;
        public String CASH_OUT_PLATFORM;
    }
}

package com.zennora.reader.bean;

public class BaseCashOutBean {
    private String account;
    private int dataType;
    private String realname;
    private int status;
    private int transfer_type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTransfer_type() {
        return transfer_type;
    }

    public void setTransfer_type(int transfer_type) {
        this.transfer_type = transfer_type;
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
}

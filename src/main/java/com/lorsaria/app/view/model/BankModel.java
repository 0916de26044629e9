/*
 * Holds one bank's name, id and address, plus public code, checked and enabled fields that callers
 * set directly; both flags start false. toString reports only the name and id.
 */
package com.lorsaria.app.view.model;

/**
 * 银行model
 */
public class BankModel {

    private String name;
    private String bankId;
    private String bankAddress;
    public String bankCode;
    public boolean checked=false;
    public boolean enabled=false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }


    public void setBankAddress(String bankAddress) {
        this.bankAddress = bankAddress;
    }

    @Override
    public String toString() {
        return "BankModel [name=" + name + ", BankId=" + bankId + "]";
    }

}

/*
 * Holds an upgrade response as plain public fields with matching getters and setters, so a
 * deserializer or a caller can fill and read it either way; no method checks or converts a value.
 */
package com.prilavia.date.been.upgrade;

public class UpgradeResponse {
    public String apver;

    public int code;
    public String message;
    public int other;
    /**
     * Starts as an empty UpgradeResult, so getResult returns a non-null object unless setResult is
     * given null.
     */
    public UpgradeResult result = new UpgradeResult();
    public int ret;


    public String getApver() {
        return apver;
    }
    public int getCode() {
        return code;
    }
    public String getMessage() {
        return message;
    }
    public int getOther() {
        return other;
    }
    public UpgradeResult getResult() {
        return result;
    }
    public int getRet() {
        return ret;
    }
    public void setApver(String apver) {
        this.apver = apver;
    }
    public void setCode(int code) {
        this.code = code;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public void setOther(int other) {
        this.other = other;
    }
    public void setResult(UpgradeResult result) {
        this.result = result;
    }
    public void setRet(int ret) {
        this.ret = ret;
    }


}

/*
 * Holds ten string fields for one list item, set all at once by the constructor or one by one
 * through setters.
 */
package com.braritra.bin.shouye;

public class ShiPinInfo {
    /**
     * All values are kept as text; sbdqsj may hold the literal "null", which MyListSY checks
     * before formatting it.
     */
    String uid,sbid,sbname,sbbh,sbtp,sbmm,sbqx,sbdqsj,sbdz,sbbcf;

    /**
     * All ten parameters are strings, so passing them in the wrong order still compiles; the order
     * must match the field list, uid first and sbbcf last.
     */
    public ShiPinInfo(String uid, String sbid, String sbname, String sbbh, String sbtp, String sbmm, String sbqx, String sbdqsj, String sbdz, String sbbcf) {
        this.uid = uid;
        this.sbid = sbid;
        this.sbname = sbname;
        this.sbbh = sbbh;
        this.sbtp = sbtp;
        this.sbmm = sbmm;
        this.sbqx = sbqx;
        this.sbdqsj = sbdqsj;
        this.sbdz = sbdz;
        this.sbbcf = sbbcf;
    }

    public String getUid() {
        return uid;
    }

    public String getSbid() {
        return sbid;
    }

    public String getSbname() {
        return sbname;
    }

    /**
     * MyListSY uses this value as the lookup key in both its maps and as the target of its
     * NativeCaller messages.
     */
    public String getSbbh() {
        return sbbh;
    }

    public String getSbtp() {
        return sbtp;
    }
    public String getSbmm() {
        return sbmm;
    }

    public String getSbqx() {
        return sbqx;
    }

    public String getSbdqsj() {
        return sbdqsj;
    }

    public String getSbdz() {
        return sbdz;
    }

    public String getSbbcf() {
        return sbbcf;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setSbid(String sbid) {
        this.sbid = sbid;
    }

    public void setSbname(String sbname) {
        this.sbname = sbname;
    }

    public void setSbbh(String sbbh) {
        this.sbbh = sbbh;
    }

    public void setSbtp(String sbtp) {
        this.sbtp = sbtp;
    }
    public void setSbmm(String sbmm){
        this.sbmm=sbmm;
    }
    public void setSbqx(String sbqx) {
        this.sbqx = sbqx;
    }

    public void setSbdqsj(String sbdqsj) {
        this.sbdqsj = sbdqsj;
    }

    public void setSbdz(String sbdz) {
        this.sbdz = sbdz;
    }

    public void setSbbcf(String sbbcf) {
        this.sbbcf = sbbcf;
    }
}

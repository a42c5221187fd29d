/*
 * Holds one installation order as eight string fields, set through the constructor and each with a
 * getter and setter. Price and quantity are kept as strings too, so any arithmetic on them needs
 * parsing first. The setters store whatever they receive, null included, without checks.
 */
package com.braritra.bin.geren.dingdan;

/*
  报装订单内容
 */
public class BZDDInfo {
    //订单id
    String ddid;
    //用户id
    String uid;
    //商品图片
    String ddtp;
    //商品名称
    String ddspmc;
    //地点
    String dddz;
    //联系电话
    String ddlxdh;
    //单价
    String dddj;
    //数量
    String ddsl;

    /**
     * Arguments are assigned by position in the order ddid, uid, ddtp, ddspmc, dddz, ddlxdh, dddj,
     * ddsl. Since all eight are strings, swapping two arguments still compiles and stores the
     * values in the wrong fields.
     */
    public BZDDInfo(String ddid, String uid, String ddtp, String ddspmc, String dddz, String ddlxdh, String dddj, String ddsl) {
        this.ddid = ddid;
        this.uid = uid;
        this.ddtp = ddtp;
        this.ddspmc = ddspmc;
        this.dddz = dddz;
        this.ddlxdh = ddlxdh;
        this.dddj = dddj;
        this.ddsl = ddsl;
    }

    public String getDdid() {
        return ddid;
    }

    public void setDdid(String ddid) {
        this.ddid = ddid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;

    }

    public String getDdtp() {
        return ddtp;
    }

    public void setDdtp(String ddtp) {
        this.ddtp = ddtp;
    }

    public String getDdspmc() {
        return ddspmc;
    }

    public void setDdspmc(String ddspmc) {
        this.ddspmc = ddspmc;
    }

    public String getDddz() {
        return dddz;
    }

    public void setDddz(String dddz) {
        this.dddz = dddz;
    }

    public String getDdlxdh() {
        return ddlxdh;
    }

    public void setDdlxdh(String ddlxdh) {
        this.ddlxdh = ddlxdh;
    }

    public String getDddj() {
        return dddj;
    }

    public void setDddj(String dddj) {
        this.dddj = dddj;
    }

    public String getDdsl() {
        return ddsl;
    }

    public void setDdsl(String ddsl) {
        this.ddsl = ddsl;
    }
}

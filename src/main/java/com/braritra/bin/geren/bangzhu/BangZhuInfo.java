/*
 * Holds one help entry: wenti holds the question text and huida the answer text. BangZhuActivity
 * builds one from each element of the data array, and its adapter reads both fields.
 */
package com.braritra.bin.geren.bangzhu;

/*
帮助的列表的具体内容
 */
public class BangZhuInfo {
    String wenti;
    String huida;

    public BangZhuInfo(String wenti, String huida) {
        this.wenti = wenti;
        this.huida = huida;
    }

    public String getWenti() {
        return wenti;
    }

    public void setWenti(String wenti) {
        this.wenti = wenti;
    }

    public String getHuida() {
        return huida;
    }

    public void setHuida(String huida) {
        this.huida = huida;
    }
}

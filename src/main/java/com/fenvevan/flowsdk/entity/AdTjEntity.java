/*
 * Plain holder of one slot's view count v, click count c and ad type t; both counts start at zero
 * and t at null.
 */
package com.fenvevan.flowsdk.entity;

//广告位展示、点击统计, Gson 以 v、c、t 读写
public class AdTjEntity {
    private int v; //展示次数
    private int c; //点击次数
    private String t; //广告类型

    public int getV() {
        return v;
    }

    public void setV(int v) {
        this.v = v;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public void setT(String t) {
        this.t = t;
    }
}

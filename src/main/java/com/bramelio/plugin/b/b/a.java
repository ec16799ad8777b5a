/*
 * Holds fifteen string fields, each with exactly one getter and one setter, as a plain value
 * object with no logic of its own. There is no constructor, so every field starts null and each
 * getter returns null until its setter has run. Three overloaded a(...) setters take an object
 * instead of a string and keep only the string its getCode() returns.
 */
package com.bramelio.plugin.b.b;

import com.bramelio.plugin.b.a.b;
import com.bramelio.plugin.b.a.c;

public final class a {
    /**
     * The accessor pairing does not follow the field letters; for example, bf is read by D() and
     * set by d(), while be is read by C() and set by a(b).
     */
    private String bf;
    private String bg;
    private String bh;
    private String bi;
    private String bj;
    private String bk;
    private String bm;
    private String be;
    private String bn;
    private String bl;
    private String bp;
    private String bo;
    private String bq;
    private String br;
    private String bs;

    
    public final String C() {
        return this.be;
    }

    public final String D() {
        return this.bf;
    }

    public final String E() {
        return this.bg;
    }

    public final String F() {
        return this.bh;
    }

    public final String G() {
        return this.bi;
    }

    public final String H() {
        return this.bj;
    }

    public final String I() {
        return this.bk;
    }

    public final String J() {
        return this.bl;
    }

    public final String K() {
        return this.bm;
    }

    public final String L() {
        return this.bn;
    }

    public final String M() {
        return this.bp;
    }

    public final String N() {
        return this.br;
    }

    public final String O() {
        return this.bs;
    }

    /**
     * Which overload runs is chosen at compile time by the argument's declared type. Each one
     * stores only the code string, not the object passed in.
     */
    public final void a(com.bramelio.plugin.b.a.a value) {
        this.bm = value.getCode();
    }

    public final void a(b value) {
        this.be = value.getCode();
    }

    public final void a(c value) {
        this.bn = value.getCode();
    }

    public final void d(String value) {
        this.bf = value;
    }

    public final void e(String value) {
        this.bg = value;
    }

    public final void f(String value) {
        this.bh = value;
    }

    public final void g(String value) {
        this.bi = value;
    }

    /**
     * Only the app name and version accessors have readable names. They pair with bo and bq.
     */
    public final String getAppName() {
        return this.bo;
    }

    public final String getAppVersion() {
        return this.bq;
    }

    public final void h(String value) {
        this.bj = value;
    }

    public final void i(String value) {
        this.bk = value;
    }

    public final void j(String value) {
        this.bl = value;
    }

    public final void k(String value) {
        this.bp = value;
    }

    public final void setAppName(String value) {
        this.bo = value;
    }

    public final void setAppVersion(String value) {
        this.bq = value;
    }

    public final void l(String value) {
        this.br = value;
    }

    public final void m(String value) {
        this.bs = value;
    }
}

/*
 * Bundles a Class, a URL name, a method name, an array of parameter Classes, an array of parameter
 * values and an int arg, set either all at once through the six-argument constructor or one by one
 * through setters.
 */
package com.dorranix.background.entity;

public class Request {
    private Class api;

    private String urlName;
    private String method;
    /**
     * The arrays are stored and returned as the same references the caller passed, so changing an
     * element outside this object changes what it holds.
     */
    private Class[] pType;
    private Object[] params;
    private int arg;

    public Request(){

    }

    public Request(Class api, String urlName, String method, Class[] pType, Object[] params, int arg){
        this.api = api;
        this.arg = arg;
        this.method = method;
        this.params = params;
        this.pType = pType;
        this.urlName = urlName;
    }

    public Class getApi() {
        return api;
    }

    public void setApi(Class api) {
        this.api = api;
    }

    public String getUrlName() {
        return urlName;
    }

    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Class[] getpType() {
        return pType;
    }

    public void setpType(Class[] pType) {
        this.pType = pType;
    }

    public Object[] getParams() {
        return params;
    }

    public void setParams(Object[] params) {
        this.params = params;
    }

    public int getArg() {
        return arg;
    }

    public void setArg(int arg) {
        this.arg = arg;
    }
}

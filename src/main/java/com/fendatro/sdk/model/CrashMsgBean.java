/*
 * Holds a crash report as plain string fields with getters and setters. Nothing here formats,
 * checks or converts a value, so numbers and flags arrive as whatever text the caller set. Every
 * field starts as null.
 */
package com.fendatro.sdk.model;

/**
 * What is known of a crash and the device, kept as JSON in crashhardwaremsg.ini until it is reported.
 */
public class CrashMsgBean {
    private String memoryAvailable;
    private String sdAvailable;
    private String storageAvailable;
    private String onlineTime;
    private String api;
    private String cpu;
    private String device;
    private String rom;
    /**
     * The accessors keep this spelling, getExceptioNname and setExceptioNname, and callers must
     * use it as it stands.
     */
    private String exceptioNname;
    private String frontback;
    /**
     * Stored as text rather than a boolean, so whatever string the caller chose is kept.
     */
    private String isRoot;
    /**
     * A plain string, with no time format imposed here.
     */
    private String occurTime;
    private String netWorkState;
    private String systemVirson;
    private String threadName;
    /**
     * The whole stack trace is held as one string, with no length limit set here.
     */
    private String stack;

    /**
     * Each getter returns null until the matching setter has run.
     */
    public String getMemoryAvailable() {
        return memoryAvailable;
    }

    /**
     * Each setter stores the value as given, null included, without trimming or checks.
     */
    public void setMemoryAvailable(String memoryAvailable) {
        this.memoryAvailable = memoryAvailable;
    }

    public String getSdAvailable() {
        return sdAvailable;
    }

    public void setSdAvailable(String sdAvailable) {
        this.sdAvailable = sdAvailable;
    }

    public String getStorageAvailable() {
        return storageAvailable;
    }

    public void setStorageAvailable(String storageAvailable) {
        this.storageAvailable = storageAvailable;
    }

    public String getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(String onlineTime) {
        this.onlineTime = onlineTime;
    }

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getRom() {
        return rom;
    }

    public void setRom(String rom) {
        this.rom = rom;
    }

    public String getExceptioNname() {
        return exceptioNname;
    }

    public void setExceptioNname(String exceptioNname) {
        this.exceptioNname = exceptioNname;
    }

    public String getFrontback() {
        return frontback;
    }

    public void setFrontback(String frontback) {
        this.frontback = frontback;
    }

    public String getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public String getOccurTime() {
        return occurTime;
    }

    public void setOccurTime(String occurTime) {
        this.occurTime = occurTime;
    }

    public String getNetWorkState() {
        return netWorkState;
    }

    public void setNetWorkState(String netWorkState) {
        this.netWorkState = netWorkState;
    }

    public String getSystemVirson() {
        return systemVirson;
    }

    public void setSystemVirson(String systemVirson) {
        this.systemVirson = systemVirson;
    }

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }
}

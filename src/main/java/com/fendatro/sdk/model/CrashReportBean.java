package com.fendatro.sdk.model;

/**
 * The crash endpoint's answer: ret, msg and an optional session id.
 */
public class CrashReportBean extends BaseData {
}

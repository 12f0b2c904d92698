package com.fendatro.sdk.model;

/**
 * The ad-notify server's answer to a success report.
 */
public class GdtReportResult extends BaseData {
}

package com.fendatro.sdk.model;

/**
 * An answer that carries no data beyond ret and msg (logout, reports).
 */
public class LoginReturn extends BaseData {
}

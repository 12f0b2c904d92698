package com.fendatro.third;

/**
 * The channel's state, in order: a later state has a larger ordinal.
 */
public enum SDKState {
    StateDefault,
    StateIniting,
    StateInited,
    StateLogin,
    StateLogined
}

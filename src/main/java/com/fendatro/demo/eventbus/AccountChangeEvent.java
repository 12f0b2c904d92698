package com.fendatro.demo.eventbus;

/**
 * Posted on EventBus; the user centre closes when it hears it.
 */
public class AccountChangeEvent {
}

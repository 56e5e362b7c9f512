package com.torvotra.broker.service;

/**
 * Event of the moving the task to the back
 *
 */
public class HomeBackEvent {
}

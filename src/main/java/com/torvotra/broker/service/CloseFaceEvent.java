/*
 * Marker event with no fields; only its type carries meaning.
 */
package com.torvotra.broker.service;

public class CloseFaceEvent {
}

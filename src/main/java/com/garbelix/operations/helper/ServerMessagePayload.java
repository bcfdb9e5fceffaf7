package com.garbelix.operations.helper;

/**
 * A message the game's server pushes over its own link.
 */
public class ServerMessagePayload {
}

package com.evriza.capptain;

/**
 * Where the time given with EventBuilder.withTime comes from.
 */
interface TimeSource {
}

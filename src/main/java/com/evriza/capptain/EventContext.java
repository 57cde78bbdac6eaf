package com.evriza.capptain;

/**
 * What EventBuilder.withContext attaches to an event.
 */
interface EventContext {
}

/*
 * Supplies a do-nothing version of every EventBuilder method: each override ignores its arguments
 * and returns this, so any call chain runs to its end without storing, sending or checking
 * anything. Subclasses can override just the steps they need and inherit these chaining no-ops for
 * the rest.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.ServiceConfig.Level;

/**
 * Declared abstract though it has no abstract methods, so it can only be created through a
 * subclass.
 */
abstract class AbstractEventBuilder implements EventBuilder {

	@Override
	public EventBuilder build() {
		// Returns the same builder rather than a separate built event, so build() can sit anywhere
		// in a chain.
		return this;
	}

	@Override
	public EventBuilder withTime(TimeSource timeSource, long time) {
		return this;
	}

	@Override
	public EventBuilder withContext(EventContext context) {
		return this;
	}

	@Override
	public EventBuilder addField(String name, String mediaType, String value) {
		return this;
	}

	@Override
	public EventBuilder addHeader(String name, String type, String value) {
		return this;
	}

	@Override
	public EventBuilder setFlag(String name, boolean value) {
		return this;
	}

	@Override
	public EventBuilder commit() {
		return this;
	}

	@Override
	public EventBuilder reset() {
		return this;
	}

	@Override
	public EventBuilder resume() {
		return this;
	}

	@Override
	public EventBuilder clear() {
		return this;
	}

	@Override
	public EventBuilder withName(String name) {
		return this;
	}

	@Override
	public EventBuilder send() {
		return this;
	}

	@Override
	public EventBuilder retry() {
		return this;
	}

	@Override
	public EventBuilder start() {
		return this;
	}

	@Override
	public EventBuilder flush() {
		return this;
	}

	@Override
	public EventBuilder pause() {
		return this;
	}

	@Override
	public EventBuilder close() {
		return this;
	}

	@Override
	public EventBuilder stop() {
		return this;
	}

	@Override
	public EventBuilder withLevel(Level level) {
		return this;
	}

	@Override
	public EventBuilder setEnabled(boolean enabled) {
		return this;
	}

	@Override
	public EventBuilder discard() {
		return this;
	}

	@Override
	public EventBuilder withRetries(int retries) {
		// Any int is accepted here, zero and negatives included, because the value is discarded;
		// withTimeout and withLimit behave the same.
		return this;
	}

	@Override
	public EventBuilder withTimeout(int timeout) {
		return this;
	}

	@Override
	public EventBuilder withLimit(int limit) {
		return this;
	}

}

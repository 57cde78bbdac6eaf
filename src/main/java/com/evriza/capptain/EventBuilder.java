/*
 * Package-private fluent contract for describing and driving an event: setters add data or
 * settings, the rest are lifecycle steps, and each returns an EventBuilder so calls chain.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.ServiceConfig.Level;

interface EventBuilder {

	EventBuilder withTime(TimeSource timeSource, long time);

	EventBuilder withContext(EventContext context);

	EventBuilder addField(String name, String mediaType, String value);

	EventBuilder addHeader(String name, String type, String value);

	EventBuilder setFlag(String name, boolean value);

	EventBuilder withName(String name);

	EventBuilder withLevel(Level level);

	EventBuilder setEnabled(boolean enabled);

	EventBuilder withRetries(int retries);

	EventBuilder withTimeout(int timeout);

	EventBuilder withLimit(int limit);

	/**
	 * The interface fixes no order for these lifecycle calls; any sequencing rules belong to
	 * implementations.
	 */
	EventBuilder commit();

	EventBuilder reset();

	EventBuilder clear();

	EventBuilder build();

	EventBuilder send();

	EventBuilder retry();

	EventBuilder flush();

	EventBuilder start();

	EventBuilder stop();

	EventBuilder pause();

	EventBuilder resume();

	EventBuilder close();

	EventBuilder discard();

}

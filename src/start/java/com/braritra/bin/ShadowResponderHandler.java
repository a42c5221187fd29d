package com.braritra.bin;

import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host part (tests and the start program): loopj 1.4.4 reaches a response handler only through a weak reference
 * while its answer waits in the main looper's queue. On a device the looper takes the answer at once; under
 * Robolectric's paused looper it waits, and a garbage collection in between would drop it. This keeps each
 * handler reachable, as a device's prompt looper in effect does.
 */
@Implements(className = "com.loopj.android.http.AsyncHttpResponseHandler$ResponderHandler", isInAndroidSdk = false)
public class ShadowResponderHandler {
	private static final List<AsyncHttpResponseHandler> HELD = new ArrayList<AsyncHttpResponseHandler>();

	@RealObject
	private Object realObject;

	@Implementation
	protected void __constructor__(AsyncHttpResponseHandler responder) {
		synchronized (HELD) {
			HELD.add(responder);
		}
		Shadow.invokeConstructor(realObject.getClass(), realObject, ClassParameter.from(AsyncHttpResponseHandler.class, responder));
	}
}

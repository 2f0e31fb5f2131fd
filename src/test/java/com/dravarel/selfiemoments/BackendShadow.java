/*
 * Replaces the Apache HTTP client's request execution under Robolectric, so the app's backend
 * calls stay inside the test JVM. Each request's body is recorded under its URI and answered with
 * a 200 reply chosen by the same URI. AppTest clears both shared static maps before each test.
 */
package com.dravarel.selfiemoments;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Answers the backend's POSTs in place of www.photo-app.example, keeping what was sent. */
@Implements(value = DefaultRequestDirector.class, isInAndroidSdk = false)
public class BackendShadow {

    /**
     * Reply bodies keyed by request URI. A URI with no entry is answered with "{}".
     */
    static final Map<String, String> replies = new ConcurrentHashMap<>();
    /**
     * The last body sent to each URI, so a second request to the same URI replaces the first.
     * These are concurrent maps because requests run on task threads while the test thread reads
     * them.
     */
    static final Map<String, String> posted = new ConcurrentHashMap<>();

    @Implementation
    public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
        String url = request.getRequestLine().getUri();
        // The cast means every request handled here must carry a body.
        posted.put(url, EntityUtils.toString(((HttpEntityEnclosingRequest) request).getEntity()));
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setEntity(new StringEntity(replies.getOrDefault(url, "{}"), "UTF-8"));
        return response;
    }
}

package com.torneno.healthcheck.forumIntegration;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class ForumRequestHandler {
	private static final Logger LOG = Logger.getLogger(ForumRequestHandler.class);

	/**
	 * Builds a new client for every call and closes it once the response body is read into memory.
	 * An IOException is logged and turned into a null return, so callers must check for null before
	 * reading the response.
	 */
	public HttpResponse sendRequestToForum(HttpClientContext context, HttpRequestBase httpRequestBase) {
        try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
			HttpResponse response = client.execute(httpRequestBase, context);
			if (response.getEntity() != null) {
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			}
			return response;
		} catch (IOException e) {
			LOG.error("Error executing HTTP request", e);
		}		
		return null;
	}
}

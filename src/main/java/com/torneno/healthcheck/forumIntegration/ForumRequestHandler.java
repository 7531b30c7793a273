package com.torneno.healthcheck.forumIntegration;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.log4j.Logger;

public class ForumRequestHandler {
	private static final Logger LOG = Logger.getLogger(ForumRequestHandler.class);

	/**
	 * Builds a new client for every call. An IOException is logged and turned into a null return,
	 * so callers must check for null before reading the response.
	 */
	public HttpResponse sendRequestToForum(HttpClientContext context, HttpRequestBase httpRequestBase) {
        HttpClient client = HttpClientBuilder.create().build();
		try {
			HttpResponse response = client.execute(httpRequestBase, context);
			return response;
		} catch (IOException e) {
			LOG.error("Error executing HTTP request", e);
		}		
		return null;
	}
}

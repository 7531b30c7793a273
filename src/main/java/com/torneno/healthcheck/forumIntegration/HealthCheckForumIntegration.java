/*
 * Sends a health check data collection zip to a forum service for analysis and later downloads the
 * resulting report into the analysis report folder. Both endpoints are chosen from a feature
 * toggle and can be rebased on a configured base URL. Requests carry preemptive basic credentials,
 * plus proxy credentials and proxy routing when configured. Uploads and the credential probe go
 * through ForumRequestHandler, which buffers the response and returns null on IO failure.
 * Downloads use their own client that treats a 404 as not ready yet and retries with long pauses,
 * counting retries in an instance field.
 */
package com.torneno.healthcheck.forumIntegration;

import com.torneno.common.config.LegacyServiceProvider;
import com.torneno.content.util.ContentUtils;
import com.torneno.healthcheck.persistence.HealthCheck;
import com.torneno.healthcheck.reporters.AbstractReporter;
import com.torneno.healthcheck.service.HealthCheckService;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.torneno.suite.cfg.FeatureToggleConfiguration;
import com.torneno.suite.cfg.HealthCheckConfiguration;
import com.torneno.suite.cfg.ProxyConfiguration;
import com.torneno.suite.cfg.ProxyConfigurationData;
import com.torneno.suiteapi.common.exceptions.AppianException;
import com.torneno.suiteapi.common.exceptions.AppianStorageException;
import com.torneno.suiteapi.content.ContentConstants;
import com.torneno.suiteapi.content.ContentService;
import com.torneno.suiteapi.content.ContentUploadOutputStream;
import com.torneno.suiteapi.content.exceptions.HasChildrenException;
import com.torneno.suiteapi.content.exceptions.InvalidContentException;
import com.torneno.suiteapi.knowledge.Document;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class HealthCheckForumIntegration {

	private static final Logger LOG = Logger.getLogger(HealthCheckForumIntegration.class);
	
	private static final String REQUEST_ANALYSIS_FORUM_DEV_URL = "https://forum-dev.example/suite/plugins/servlet/stateless/healthcheck/1.0/requestanalysis";
	private static final String REQUEST_ANALYSIS_FORUM_URL = "https://forum.example/suite/plugins/servlet/stateless/healthcheck/1.0/requestanalysis";
	/**
	 * Multipart part name and query parameter names sent with a data collection upload; START_DATE
	 * and END_DATE carry yyyy-MM-dd strings.
	 */
	public static final String FILE_KEY = "file";
	public static final String IS_PRODUCTION_KEY = "is_production";
	public static final String IS_CLOUD_KEY = "is_cloud";
	public static final String START_DATE = "start_date";
	public static final String END_DATE = "end_date";

	public static final String DOWNLOAD_REPORT_FORUM_DEV_URL = "https://forum-dev.example/suite/plugins/servlet/stateless/healthcheck/1.0/downloadreport";
	public static final String DOWNLOAD_REPORT_FORUM_URL = "https://forum.example/suite/plugins/servlet/stateless/healthcheck/1.0/downloadreport";
	
	/**
	 * Pause between download retries: one minute when engineering features are enabled, five
	 * minutes otherwise.
	 */
	public static final long ONE_MINUTE_IN_MILLIS = 60000L;
	public static final String CONTENT_DISPOSITION = "Content-Disposition";
	public static final String FILENAME = "filename";
	public static final String EXCEL_FILE_EXTENSION = "xlsx";
	
	/**
	 * MAX_ANALYSIS_PERIOD is 45 times DAY_IN_MILLIS, so an analysis window reaches back at most 45
	 * days.
	 */
	private static final long DAY_IN_MILLIS = 86400000L;
	private static final long MAX_ANALYSIS_PERIOD = 3888000000L;
	
	/**
	 * Keys of the map returned by getReportFromForum.
	 */
	public static final String STATUS_CODE = "statusCode";
	public static final String CONTENT_ID = "contentId";
	public static final String ATTEMPTS = "attempts";
	/**
	 * Bound on executionCount in retryHandler: 288 executions allow up to 287 pauses, about 24
	 * hours at five minutes each.
	 */
	private static final int DOWNLOAD_REPORT_MAX_ATTEMPTS = 288;
	
	/**
	 * Read once when the class loads; the base URL and the cloud flag are fetched from it on each
	 * use.
	 */
	private static SuiteConfiguration suiteConfig = ConfigurationFactory.getConfiguration(SuiteConfiguration.class);
	/**
	 * One pattern serves the start and end dates and the day-difference parse; it formats in the
	 * JVM default time zone.
	 */
	private final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Reset at the start of each getReportFromForum, bumped by the retry handler after each
	 * completed pause, and returned under ATTEMPTS.
	 */
	private long retryCounter;
	private LegacyServiceProvider legacyServiceProvider;
	private final AnalysisReportFolder analysisReportFolder;
	private final ForumRequestHandler forumRequestHandler;
	private final ProxyConfigurationData proxyConfigurationData;
	
	public HealthCheckForumIntegration(LegacyServiceProvider legacyServiceProvider, AnalysisReportFolder analysisReportFolder, ForumRequestHandler forumRequestHandler, ProxyConfigurationData proxyConfigurationData) {
		this.legacyServiceProvider = legacyServiceProvider;
		this.analysisReportFolder = analysisReportFolder;
		this.forumRequestHandler = forumRequestHandler;
		this.proxyConfigurationData = proxyConfigurationData;
	}
	
	public boolean hasValidCredentials(String username, String password) {
		// Empty username or password counts as valid without any request; otherwise a
		// parameterless GET to the request-analysis endpoint is sent and only a 401 answer means
		// rejection.
		if(StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
			return true;
		}
		
		// Null here means the endpoint URL could not be turned into a URI.
		HttpGet httpRequestBase = getHttpGet();
		if(httpRequestBase == null) {
			return false;
		}
		
		URI uri = httpRequestBase.getURI();
		// Credentials are scoped to the target host and port; the port is -1 when the URL has
		// none, which AuthScope treats as any port.
		CredentialsProvider credentialsProvider = getCredentialsProvider(username, password, uri.getHost(), uri.getPort());
		
		HttpClientContext context = getHttpClientContext(credentialsProvider, getAuthCache());
		HttpResponse response = forumRequestHandler.sendRequestToForum(context, httpRequestBase);
		// sendRequestToForum returns null on an IO failure; with no answer there is no 401.
		return (response == null || response.getStatusLine().getStatusCode() != 401);
	}	
	
	public HttpResponse sendDataCollection(HealthCheckService healthCheckService, HealthCheck healthCheck, HealthCheckConfiguration hcConfig, Long documentId) throws URISyntaxException, AppianException, ParseException {
		// One timestamp feeds the start date, end date and stored period, so all three describe
		// the same window.
		Date now = new Date();
		long analysisPeriod = calculateAnalysisPeriod(healthCheckService, healthCheck, now);
		String startDate = analysisPeriodToStringDate(now, analysisPeriod);
		String endDate = formatter.format(now);
		URIBuilder uriBuilder = getUriBuilder(getRequestAnalysisUrl(), getParametersForSendDataCollection(hcConfig, startDate, endDate));
		
		// The zip is fetched through the extended content service and sent as the single multipart
		// part FILE_KEY.
		File file = getFile(documentId, legacyServiceProvider.getExtendedContentService());
		HttpEntity entity = getHttpEntity(file);
		
		HttpPost httpRequestBase = getHttpPost(uriBuilder, entity);
		
		CredentialsProvider credentialsProvider = getCredentialsProvider(hcConfig, uriBuilder.getHost(), uriBuilder.getPort());
		
		HttpClientContext context = getHttpClientContext(credentialsProvider, getAuthCache());
		
		HttpResponse response = forumRequestHandler.sendRequestToForum(context, httpRequestBase);
		
		try {
			// Stored after the send whatever the response was; a ParseException here is thrown
			// with the request already sent.
			healthCheck.setAnalysisPeriod(analysisPeriodToDays(now, analysisPeriod));
		} catch (ParseException e) {
			LOG.error("Could not set analysis period on the current health check", e);
			throw e;
		}
		
		return response;
	}
	
	
	/**
	 * With the forum toggle on the production URL is used; with it off, the dev URL. A configured
	 * base URL replaces the scheme, host and port of either.
	 */
	private String getRequestAnalysisUrl() {
		return withBaseUrl(isForumEnabled() ? REQUEST_ANALYSIS_FORUM_URL : REQUEST_ANALYSIS_FORUM_DEV_URL);
	}
	
	private String getDownloadReportUrl() {
		return withBaseUrl(isForumEnabled() ? DOWNLOAD_REPORT_FORUM_URL : DOWNLOAD_REPORT_FORUM_DEV_URL);
	}

	/**
	 * Only a single trailing slash is stripped from the base before the endpoint path is appended,
	 * and any path already in the base stays in front of that path.
	 */
	private String withBaseUrl(String url) {
		String baseUrl = suiteConfig.getHealthCheckForumBaseUrl();
		return StringUtils.isEmpty(baseUrl) ? url : StringUtils.removeEnd(baseUrl, "/") + URI.create(url).getPath();
	}
	
	/**
	 * The toggle is fetched on every call instead of being held in a field.
	 */
	private boolean isForumEnabled() {
		return ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class).isForumForHealthCheckEnabled();
	}
	
	/**
	 * Downloads the report for requestId and stores it as a document in the analysis report
	 * folder, returning the final status code, the new content id (0 unless the status was 200)
	 * and the retry count.
	 */
	public Map<String, Long> getReportFromForum(String requestId, ContentService contentService, HealthCheckConfiguration hcConfig) throws URISyntaxException, IOException, AppianException {
		URIBuilder uriBuilder = getUriBuilder(
				getDownloadReportUrl(), getParametersForDownloadAnalysisReport(requestId));
		
		URI uri = uriBuilder.build();
		CredentialsProvider credentialsProvider = getCredentialsProvider(hcConfig, uri.getHost(), uri.getPort());

		HttpClientContext context = getHttpClientContext(credentialsProvider, getAuthCache());

		Long contentId = 0L;
		// Reset before the client is built so ATTEMPTS counts only this download's retries.
		retryCounter = 0;
		
		try
				( CloseableHttpClient client = HttpClients.custom()
								.addInterceptorLast((HttpResponse response, HttpContext interceptorContext) -> {
											// A 404 becomes an IOException so the retry handler
											// below treats a report that is not ready like a
											// failed request; once retries stop, that IOException
											// leaves this method instead of reaching the status
											// check.
											if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
												throw new IOException("Retry it");
											}
						}).setRetryHandler(retryHandler()).build())
		{

			HttpGet httpGet = new HttpGet(uri);
			
			 //Add proxy settings
            RequestConfig requestConfig = getRequestConfiguration(uri.getHost());
            if (requestConfig != null) {
            	httpGet.setConfig(requestConfig);
            }
            
			// Blocks through every retry, so with five-minute pauses this call can last about a
			// day.
			HttpResponse httpResponse = client.execute(httpGet, context);
			
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			
			// Only a status other than 200 and 404 reaches the else branch, where contentId stays
			// 0.
			if (statusCode == HttpStatus.SC_OK) {
				try {
					// Called inside the try so the client, and with it the response stream, is
					// still open while the body is copied.
					contentId = generateAnalysisReportFromForum(httpResponse, contentService, analysisReportFolder);
				} catch (AppianException e) {
					LOG.error("Error creating document for analysis report", e);
					throw e;
				}
			} else {
				LOG.error("Error downloading report after " + retryCounter + " attempts");
			}
			
			return ImmutableMap.of(STATUS_CODE, Long.valueOf(statusCode), CONTENT_ID, contentId, ATTEMPTS, retryCounter);
			}
	}

	private HttpRequestRetryHandler retryHandler() {
		// The exception is not inspected, so connection failures are retried with the same pauses
		// as a 404; executionCount is 1 for the first failure.
		return (exception, executionCount, context) -> {	
			if (executionCount >= DOWNLOAD_REPORT_MAX_ATTEMPTS) {
				return false;
			}
			
			FeatureToggleConfiguration ftc = ConfigurationFactory.getConfiguration(FeatureToggleConfiguration.class);
			
			try {
				if(ftc.enableAppianEngineeringFeatures()) {
					Thread.sleep(ONE_MINUTE_IN_MILLIS);
				} else {
					Thread.sleep(5 * ONE_MINUTE_IN_MILLIS);
				}
			} catch (InterruptedException e) {
				LOG.error("Interrupted during the retry" + e);
				Thread.currentThread().interrupt();
				return false;
			}
			
			LOG.warn("Report was not ready, retrying again."
							+ " Retry count: " + executionCount
							+ " TimeStamp: " + ZonedDateTime.now().format(AbstractReporter.DATE_FORMAT));
			// Incremented only after a full pause, so it counts retries rather than executions.
			retryCounter+=1;
			return true;
		};
	}
	
	private HttpClientContext getHttpClientContext(CredentialsProvider credentialsProvider, AuthCache authCache) {
		HttpClientContext context = HttpClientContext.create();
		context.setCredentialsProvider(credentialsProvider);

		context.setAuthCache(authCache);
		return context;
	}
	
	/**
	 * Pre-registers basic auth for the request-analysis host so credentials go with the first
	 * request instead of after a challenge. Downloads reuse this cache; for a given toggle state,
	 * and under a base URL, both endpoints resolve to the same host.
	 */
	private AuthCache getAuthCache() {
		HttpHost httpHost = null;
		try {
			httpHost = URIUtils.extractHost(new URI(getRequestAnalysisUrl()));
		} catch (URISyntaxException e) {
			LOG.error("Error creating URI", e);
		}
		AuthCache authCache = new BasicAuthCache();
		authCache.put(httpHost, new BasicScheme());
		return authCache;
	}

	private HttpGet getHttpGet() {
		// Built without query parameters for hasValidCredentials, and null is returned when the
		// URL cannot be built.
		HttpGet httpRequestBase = null;
		
		try {
			List<NameValuePair> parameters = new ArrayList<>();
			URIBuilder uriBuilder = null;
			uriBuilder = getUriBuilder(getRequestAnalysisUrl(), parameters);
			
			httpRequestBase = new HttpGet();
			httpRequestBase.setURI(uriBuilder.build());
			
			//Add proxy settings
            RequestConfig requestConfig = getRequestConfiguration(httpRequestBase.getURI().getHost());
            if (requestConfig != null) {
            	httpRequestBase.setConfig(requestConfig);
            }
		} catch (URISyntaxException e) {
			LOG.error("Error generating HTTP GET request", e);
			return null;
		}
		
		return httpRequestBase;
	}
	/**
	 * Proxy config depends on the host of the built URI, so it is set only after setURI; URI
	 * errors are logged and rethrown.
	 */
	private HttpPost getHttpPost(URIBuilder uriBuilder, HttpEntity entity) throws URISyntaxException {
		HttpPost httpRequestBase = new HttpPost();
		httpRequestBase.setEntity(entity);
		try {
			httpRequestBase.setURI(uriBuilder.build());
			
			//Add proxy settings
            RequestConfig requestConfig = getRequestConfiguration(httpRequestBase.getURI().getHost());
            if (requestConfig != null) {
            	httpRequestBase.setConfig(requestConfig);
            }
			return httpRequestBase;
		} catch (URISyntaxException e) {
			LOG.error("Error setting URI", e);
			throw e;
		}
		
	}
	/**
	 * FileBody reads the file when the request body is written, so the read-only file must still
	 * be readable at send time.
	 */
	private HttpEntity getHttpEntity(File file) {
		return MultipartEntityBuilder.create()
		        .addPart(FILE_KEY, new FileBody(file))
		        .build();
	}
	
	/**
	 * Parameters from the list are appended to any query the URI already has; an empty list leaves
	 * the URI unchanged.
	 */
	private URIBuilder getUriBuilder(String uri, List<NameValuePair> parameters) throws URISyntaxException {
		URIBuilder uriBuilder = null;
		try {
			uriBuilder = new URIBuilder(new URI(uri));
		} catch (URISyntaxException e) {
			LOG.error("Error creating URI", e);
			throw e;
		}
		uriBuilder.addParameters(parameters);
		return uriBuilder;
	}

	/**
	 * Only the zip extension is passed as allowed; content errors are logged and rethrown, and the
	 * document is handed back as a read-only local file.
	 */
	private File getFile(Long documentId, ContentService contentService) throws InvalidContentException, HasChildrenException, AppianStorageException {
		Document zipFile = null;
		try {
			zipFile = ContentUtils.retrieveUploadedDocument(documentId, new String[]{"zip"}, contentService, false);
		} catch (InvalidContentException | HasChildrenException e) {
			LOG.error("Error downloading data collection zip file", e);
			throw e;
		}
		
		return zipFile.accessAsReadOnlyFile();
	}

	CredentialsProvider getCredentialsProvider(HealthCheckConfiguration hcConfig, String host, int port) {
		return getCredentialsProvider(hcConfig.getUsername(), hcConfig.getPassword(), host, port);
	}
	
	/**
	 * Proxy credentials are added only when the proxy is enabled and needs auth; target
	 * credentials are registered in every case, under the target host and port.
	 */
	CredentialsProvider getCredentialsProvider(String username, String password, String host, int port) {
		UsernamePasswordCredentials creds = new UsernamePasswordCredentials(username, password);
		CredentialsProvider credsProvider = new BasicCredentialsProvider();
		// Authenticate with the proxy
		if (proxyConfigurationData.isEnabled() && proxyConfigurationData.isAuthRequired()) {
			AuthScope proxyAuthScope = new AuthScope(proxyConfigurationData.getHost(), proxyConfigurationData.getPort());
			Credentials proxyCredentials = new UsernamePasswordCredentials(proxyConfigurationData.getUsername(), proxyConfigurationData.getPassword());
			credsProvider.setCredentials(proxyAuthScope, proxyCredentials);
		}

		credsProvider.setCredentials(
				  new AuthScope(host, port), 
				  creds);
		
		return credsProvider;
	}
	
	/**
	 * Returns a proxy-only config when the proxy is enabled and the host is not excluded, else
	 * null, in which case callers leave the request's config untouched.
	 */
	RequestConfig getRequestConfiguration(String host)
	{
		ProxyConfiguration.ExcludedHostsUtil excludedHostsUtil = new ProxyConfiguration.ExcludedHostsUtil(proxyConfigurationData.getExcludedHosts());
		boolean isHostExcluded = excludedHostsUtil.isMatch(host);
		
		if (proxyConfigurationData.isEnabled() && !isHostExcluded) {
			String proxyHost = proxyConfigurationData.getHost();
			int proxyPort = proxyConfigurationData.getPort();
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			return RequestConfig.custom().setProxy(proxy).build();
		}
		return null; // No proxy or host is excluded
	}

	Long generateAnalysisReportFromForum(HttpResponse httpResponse, ContentService contentService, AnalysisReportFolder analysisReportFolder) throws AppianException, IOException  {
		// Creating the empty document for the Analysis Report:
		Document analysisReport = constructHealthCheckAnalysisReportDocument(
				analysisReportFolder, httpResponse);

		Long contentId;
		// The empty document is created when the upload stream opens; the body is copied into it
		// and the id read before the stream closes.
		try (ContentUploadOutputStream contentUploadOutputStream = contentService.uploadDocument(analysisReport, ContentConstants.UNIQUE_NONE)) {
			// Copying the HTTPResponse InputStream to the ContentUploadOutputStream to store the Analysis Report:
			IOUtils.copy(httpResponse.getEntity().getContent(), contentUploadOutputStream);
			contentId = contentUploadOutputStream.getContentId();
		}
		return contentId;
	}
	
	Document constructHealthCheckAnalysisReportDocument(AnalysisReportFolder analysisReportFolder, HttpResponse httpResponse) {
		
		// Example: a Content-Disposition filename of report.xlsx gives base name report and
		// extension xlsx.
		String fullFileName = getFileName(httpResponse);
		String baseName = FilenameUtils.getBaseName(fullFileName);
		String extension = FilenameUtils.getExtension(fullFileName);
		
		// FilenameUtils yields null parts for a null name, so both parts are replaced together
		// here.
		if(fullFileName == null) {
			// No file name in the response, so fall back to a default name:
			baseName = "Health Check Analysis Report";
			extension = HealthCheckForumIntegration.EXCEL_FILE_EXTENSION;
		}
		// Parent is the folder id cached by AnalysisReportFolder.
		Document analysisReport = new Document(analysisReportFolder.getId(), baseName, extension);
		
		analysisReport.setDescription("Analysis Report generated by Health Check");
		analysisReport.setSecurity(1);
		analysisReport.addSecurity(14);
		analysisReport.setVisibility(4);
		return analysisReport;
	}

	String getFileName(HttpResponse httpResponse) {
		// Only the first Content-Disposition header is read; inside it the first element with a
		// filename parameter wins, and null means no name was sent.
		Header firstHeader = httpResponse.getFirstHeader(CONTENT_DISPOSITION);
		if (firstHeader == null) {
			return null;
		}
		
		for (HeaderElement e : firstHeader.getElements()) {
			NameValuePair fileNameParameter = e.getParameterByName(FILENAME);
			if (fileNameParameter != null) {
				return fileNameParameter.getValue();
			}
		}
		
		return null;
	}

	private List<NameValuePair> getParametersForSendDataCollection(HealthCheckConfiguration hcConfig, String startDate, String endDate) {
		List<NameValuePair> parameters = new ArrayList<>();
		// is_production comes from the health check configuration, is_cloud from the suite
		// configuration.
		parameters.add(new BasicNameValuePair(IS_PRODUCTION_KEY, Boolean.toString(hcConfig.isProduction())));
		parameters.add(new BasicNameValuePair(IS_CLOUD_KEY, Boolean.toString(suiteConfig.isCloudSite())));
		parameters.add(new BasicNameValuePair(START_DATE, startDate));
		parameters.add(new BasicNameValuePair(END_DATE, endDate));
		return parameters;
	}

	long calculateAnalysisPeriod(HealthCheckService healthCheckService, HealthCheck healthCheck, Date now) {
		
		// Stays at the 45-day maximum when no earlier health check has completed.
		long period = MAX_ANALYSIS_PERIOD;
		
		final HealthCheck lastScheduledCompleted = healthCheckService.getLastScheduledCompleted();
		// A scheduled run measures from the last completed scheduled run; a manual run, or a
		// scheduled one with none before it, uses the last completed run of any kind.
		HealthCheck lastCompletedHC = healthCheck.getIsScheduled() && lastScheduledCompleted != null ? lastScheduledCompleted : healthCheckService.getLastCompleted();

		if(lastCompletedHC != null) {			
			Date lastRunDate = new Date(lastCompletedHC.getStartTs());
			
			// One extra day is added before capping. Example: a last run 10 days ago gives 11
			// days, one 50 days ago gives 51, capped to 45.
			long sinceLastHC = (now.getTime() - lastRunDate.getTime()) + DAY_IN_MILLIS;
			period = Math.min(MAX_ANALYSIS_PERIOD, sinceLastHC);
		} 
		return period;
	}
	
	String analysisPeriodToStringDate(Date now, long period) {
		// Subtracts the period from now and keeps only the calendar day in the formatter's time
		// zone.
		Date startDate = new Date(now.getTime() - period);
		return formatter.format(startDate);
	}
	
	//Calculate the difference between two days ignoring any time elements
	long analysisPeriodToDays(Date now, long period) throws ParseException {
		Date nowWithoutTime;
		Date startDateWithoutTime;
		
		try {
			// Formatting then parsing drops the time of day, leaving midnight of each date.
			// Example: now at 01:00 with a period of 10 days and 3 hours lands at 22:00 eleven
			// days earlier, so the result is 11, not 10.
			nowWithoutTime = formatter.parse(formatter.format(now));
			startDateWithoutTime = formatter.parse(analysisPeriodToStringDate(now, period));
		} catch (ParseException e) {
			LOG.error("Error parsing date when converting analysis period to days", e);
			throw e;
		}
		
		// Rounded, since a day across a daylight-saving change is an hour short or long.
		return Math.round((double) (nowWithoutTime.getTime() - startDateWithoutTime.getTime()) / DAY_IN_MILLIS);
	}

	private List<NameValuePair> getParametersForDownloadAnalysisReport(String requestId) {
		List<NameValuePair> parameters = new ArrayList<>();
		// request_id is the only query parameter of the download call.
		parameters.add(new BasicNameValuePair("request_id", requestId));
		return parameters;
	}
}

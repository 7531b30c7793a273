/*
 * Copies a fixed allow-list of settings from custom.properties in the conf folder into the
 * hc-custom properties output, skipping every other key in that file. setup must run before
 * collectProperties because it opens the output and resolves the conf directory the read depends
 * on. Keys that are missing from the file produce no entry.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.collectors.AbstractPropertiesCollector;
import com.torneno.suite.SuiteConfiguration;
import com.torneno.suite.cfg.ConfigurationFactory;
import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.log4j.Logger;

public class FilteredCustomPropertiesCollector extends AbstractPropertiesCollector {

	private static final Logger LOG = Logger.getLogger(FilteredCustomPropertiesCollector.class);

	private static final SuiteConfiguration suiteConfiguration = ConfigurationFactory
	        .getConfiguration(SuiteConfiguration.class);
	private static final String outputFileName = "hc-custom";
	private static final String inputFileName = "custom.properties";
	private static final String CONF_DIR = "conf";
	private String confDirPath;

	/**
	 * Only these keys are ever copied; ImmutableSet keeps insertion order, so entries are added in
	 * the order listed here.
	 */
	static final ImmutableSet<String> propertyAllowList = ImmutableSet.<String>builder()
	        .add("server.conf.exec.CHAINED_EXECUTION_NODE_LIMIT")
	        .add("server.conf.processcommon.MAXIMUM_REPORT_MS")
	        .add("resources.appian.process.application.arv.limit")
	        .add("server.conf.exec.AUTOARCHIVE")
	        .add("server.conf.processcommon.MAX_NODE_INSTANCES")
	        .add("server.conf.processcommon.MAX_SPAWN_INSTANCES")
	        .add("conf.data.query.memory.limit")
	        .add("conf.data.query.timeout")
	        .add("server.conf.processcommon.RULE_DEPTH_LIMIT")
	        .add("conf.suite.SCHEME")
	        .add("server.conf.exec.AUTOARCHIVE_DELAY")
	        .add("server.conf.processcommon.MAX_EXEC_ENGINE_LOAD_METRIC")
	        .add("conf.data.APPIAN_DATA_SOURCE")
	        .add("conf.data.datasources")
	        .add("conf.data.primary.datasource")
	        .add("conf.suite.SERVER_AND_PORT")
	        .add("conf.suite.APPLICATION_CONTEXT")
	        .add("appian.datasource")
	        .add("conf.k8s.ENABLED")
	        .build();

	@Override
	public void collectProperties() {
		// Joins the conf directory, a separator and the file name into one path.
		final Path path = FileSystems.getDefault().getPath(confDirPath, File.separator, inputFileName);
		// A missing or unreadable file logs an error and returns, so no properties are added.
		if (!Files.exists(path) || !Files.isReadable(path)) {
			LOG.error("Could not find the " + inputFileName + " file or it was not readable");
			return;
		}
		final Properties readProperties = new Properties();
		try (InputStream inputStream = Files.newInputStream(path)) {
			// A read error is logged, and the loop below still runs over whatever readProperties
			// holds.
			readProperties.load(inputStream);
		} catch (IOException e) {
			LOG.error("Error while reading the " + inputFileName + " file");
		}
		for (final String key : propertyAllowList) {
			final String value = readProperties.getProperty(key);
			// getProperty returns null for absent keys, which are skipped instead of being written
			// as empty values.
			if (value != null) {
				super.addKeyValue(key, value);
			}
		}
	}

	@Override
	public void setup(String outputPath) throws IOException {
		super.setup(outputPath, outputFileName);
		// Resolved here, after the parent setup, from the configuration that the static field read
		// once at class load.
		confDirPath = suiteConfiguration.getAeHome().toPath().resolve(CONF_DIR).toString();
	}
}

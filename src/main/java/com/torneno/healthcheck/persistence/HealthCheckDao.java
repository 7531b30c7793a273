/*
 * Persists HealthCheck runs through a JdbcTemplate over one table, whose schema script runs when
 * the DAO is built. The COLUMNS list drives the insert, update and select statements, and values()
 * gives a run's fields in that same order so the positional placeholders line up. toHealthCheck
 * maps each row back by column name, turning enum names back into constants and usernames into
 * User objects. Each single-run lookup takes the first row of its result, or null when there is
 * none.
 */
package com.torneno.healthcheck.persistence;

import com.torneno.security.user.User;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.init.DatabasePopulatorUtils;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;

/**
 * Stores health check runs in one table of the primary data source. Every call writes at once, so
 * there is never anything pending for {@link #flush()}. Users are stored by username and come back
 * as {@link User} objects that carry only the username.
 */
public class HealthCheckDao {
    private static final Logger LOG = Logger.getLogger(HealthCheckDao.class);

    /**
     * The constructor runs this classpath script in full on each construction, so the script has
     * to succeed against a table that already exists.
     */
    static final String SCHEMA_RESOURCE = "com/torneno/healthcheck/persistence/health-check-schema.sql";
    static final String TABLE = "health_check";
    /**
     * The status_constraint value that marks the open run; getRunning queries for it.
     */
    private static final long RUNNING_STATUS_CONSTRAINT = -1L;

    /** Every column but the id, in the order {@link #values(HealthCheck)} gives them. */
    private static final List<String> COLUMNS = Collections.unmodifiableList(Arrays.asList(
        "start_ts", "end_ts", "status", "step", "server_name", "run_by", "heart_beat_ts", "last_step_start_ts",
        "reviewed_by", "reviewed_ts", "report_doc", "analysis_start_ts", "analysis_end_ts", "data_review_start_ts",
        "analysis_period", "is_scheduled", "requires_review", "prevented_health_check_run", "running_collector",
        "collectors_run", "collectors_total", "error_code", "request_id", "uploaded_collection_zip",
        "status_constraint", "scheduled_start_ts", "scheduled_frequency", "heap_size_start", "heap_size_end"));

    /**
     * Builds one ? per column, so 29 placeholders, bound in values() order. Adding a column
     * therefore means changing COLUMNS, values() and toHealthCheck together.
     */
    private static final String INSERT_SQL = "INSERT INTO " + TABLE + " (" + String.join(", ", COLUMNS) + ") VALUES ("
        + String.join(", ", Collections.nCopies(COLUMNS.size(), "?")) + ")";
    /**
     * Joining with " = ?, " and then appending " = ?" gives "start_ts = ?, ..., heap_size_end =
     * ?". That makes 29 SET parameters plus the id as the 30th, which is how update builds its
     * arguments.
     */
    private static final String UPDATE_SQL = "UPDATE " + TABLE + " SET " + String.join(" = ?, ", COLUMNS) + " = ? WHERE id = ?";
    /**
     * The id comes first, ahead of the other columns. toHealthCheck reads each value by name, so
     * the mapping does not depend on this order.
     */
    private static final String SELECT_SQL = "SELECT id, " + String.join(", ", COLUMNS) + " FROM " + TABLE;

    private static final RowMapper<HealthCheck> ROW_MAPPER = (rs, rowNum) -> toHealthCheck(rs);

    private final JdbcTemplate jdbcTemplate;

    /**
     * Creates the table when it is absent, so the DAO is usable as soon as it is built.
     */
    public HealthCheckDao(DataSource dataSource) {
        this.jdbcTemplate = new JdbcTemplate(dataSource);
        // Executes every statement in the script. A failing statement throws out of the
        // constructor, so the bean is not created.
        DatabasePopulatorUtils.execute(new ResourceDatabasePopulator(new ClassPathResource(SCHEMA_RESOURCE)), dataSource);
        LOG.debug("Health check table is ready");
    }

    /**
     * Inserts the run, sets the new id on it and returns that id (a Long).
     */
    public Serializable create(HealthCheck healthCheck) {
        KeyHolder keyHolder = new GeneratedKeyHolder();
        jdbcTemplate.update((Connection connection) -> {
            // Names the generated id column, so the driver returns it into the key holder.
            PreparedStatement ps = connection.prepareStatement(INSERT_SQL, new String[] {"ID"});
            Object[] values = values(healthCheck);
            for (int i = 0; i < values.length; i++) {
                // JDBC parameters are 1-based, so value i binds to placeholder i + 1.
                ps.setObject(i + 1, values[i]);
            }
            return ps;
        }, keyHolder);
        // The key comes back as a Number; longValue converts whatever numeric type the driver
        // reports.
        Long id = keyHolder.getKey().longValue();
        // The id is set on the caller's object as well, so that object can be passed to update
        // later without being read again.
        healthCheck.setId(id);
        return id;
    }

    public HealthCheck get(Long id) {
        // A null id returns null without sending any query.
        if (id == null) {
            return null;
        }
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE id = ?", ROW_MAPPER, id));
    }

    public List<HealthCheck> getAll() {
        // Ordered by id in ascending order; an empty table gives an empty list.
        return jdbcTemplate.query(SELECT_SQL + " ORDER BY id ASC", ROW_MAPPER);
    }

    /**
     * Overwrites the stored row with the run's state. A run without a stored row is left unsaved.
     */
    public void update(HealthCheck healthCheck) {
        Object[] values = values(healthCheck);
        // Copies the values with one extra slot, so the id goes last to fill the WHERE id = ?
        // placeholder after the 29 SET placeholders.
        Object[] args = Arrays.copyOf(values, values.length + 1);
        args[values.length] = healthCheck.getId();
        int rows = jdbcTemplate.update(UPDATE_SQL, args);
        // Zero rows means no stored row has this id, which includes a null id. The method only
        // logs this and returns, so the caller gets no error.
        if (rows == 0) {
            LOG.warn("No stored health check with id " + healthCheck.getId() + " to update");
        }
    }

    /**
     * Nothing to do: every write has already gone to the database.
     */
    public void flush() {
    }

    /**
     * Re-reads the run under a row lock held until the surrounding transaction ends.
     */
    public HealthCheck getWriteLock(Long id) {
        if (id == null) {
            return null;
        }
        // The row lock is held only inside a transaction. Under auto-commit it is released as soon
        // as this query ends.
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE id = ? FOR UPDATE", ROW_MAPPER, id));
    }

    /**
     * The one open run, the row whose status constraint is -1.
     */
    public HealthCheck getRunning() {
        // If more than one row held -1, only the first row the database returns is given, since
        // the query has no ORDER BY.
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE status_constraint = ?", ROW_MAPPER, RUNNING_STATUS_CONSTRAINT));
    }

    public HealthCheck getLast() {
        // Takes the row with the highest id, or null when the table is empty.
        return first(jdbcTemplate.query(SELECT_SQL + " ORDER BY id DESC LIMIT 1", ROW_MAPPER));
    }

    public HealthCheck getLastCompleted() {
        // The status is compared by constant name, the form in which values() stores it.
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE status = ? ORDER BY id DESC LIMIT 1", ROW_MAPPER,
            HealthCheck.Status.COMPLETED.name()));
    }

    public HealthCheck getLastScheduledCompleted() {
        // Rows whose is_scheduled is null or false fail the equality test and are skipped.
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE is_scheduled = ? AND status = ? ORDER BY id DESC LIMIT 1",
            ROW_MAPPER, Boolean.TRUE, HealthCheck.Status.COMPLETED.name()));
    }

    public HealthCheck getLastScheduled() {
        return first(jdbcTemplate.query(SELECT_SQL + " WHERE is_scheduled = ? ORDER BY id DESC LIMIT 1", ROW_MAPPER,
            Boolean.TRUE));
    }

    /**
     * Every run except the newest newRunsCount ones, newest first.
     */
    public List<HealthCheck> getOldRuns(int newRunsCount) {
        // A negative count is clamped to 0, which returns every run. For example, with 12 rows and
        // newRunsCount 5, the rows in descending id order from the 6th through the 12th come back,
        // which is 7 runs.
        return jdbcTemplate.query(SELECT_SQL + " ORDER BY id DESC OFFSET ? ROWS", ROW_MAPPER, Math.max(newRunsCount, 0));
    }

    public void deleteAll() {
        // Removes every row but leaves the table in place.
        jdbcTemplate.update("DELETE FROM " + TABLE);
    }

    public long count() {
        Long count = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM " + TABLE, Long.class);
        // Guards against the unboxing of a null result and turns it into 0.
        return count == null ? 0L : count;
    }

    private static HealthCheck first(List<HealthCheck> healthChecks) {
        return healthChecks.isEmpty() ? null : healthChecks.get(0);
    }

    /** The run's state in {@link #COLUMNS} order. */
    private static Object[] values(HealthCheck hc) {
        // The order here must match COLUMNS entry for entry, since the statements bind their
        // values by position.
        return new Object[] {
            hc.getStartTs(), hc.getEndTs(), name(hc.getStatus()), name(hc.getStep()), hc.getServerName(),
            username(hc.getRunBy()), hc.getHeartBeatTs(), hc.getLastStepStartTs(), username(hc.getReviewedBy()),
            hc.getReviewedTs(), hc.getReportDoc(), hc.getAnalysisStartTs(), hc.getAnalysisEndTs(),
            hc.getDataReviewStartTs(), hc.getAnalysisPeriod(), hc.getIsScheduled(), hc.getRequiresReview(),
            hc.getPreventedHealthCheckRun(), hc.getRunningCollector(), hc.getCollectorsRun(), hc.getCollectorsTotal(),
            hc.getErrorCode(), hc.getRequestId(), hc.getUploadedCollectionZip(), hc.getStatusConstraint(),
            hc.getScheduledStartTs(), hc.getScheduledFrequency(), hc.getHeapSizeStart(), hc.getHeapSizeEnd() };
    }

    private static HealthCheck toHealthCheck(ResultSet rs) throws SQLException {
        HealthCheck hc = new HealthCheck();
        // getObject with Long.class keeps SQL NULL as null, where getLong would turn it into 0.
        hc.setId(rs.getObject("id", Long.class));
        hc.setStartTs(rs.getObject("start_ts", Long.class));
        hc.setEndTs(rs.getObject("end_ts", Long.class));
        String status = rs.getString("status");
        // valueOf throws IllegalArgumentException for a stored name the enum no longer has, and
        // that fails the whole query.
        hc.setStatus(status == null ? null : HealthCheck.Status.valueOf(status));
        String step = rs.getString("step");
        hc.setStep(step == null ? null : HealthCheck.Step.valueOf(step));
        hc.setServerName(rs.getString("server_name"));
        hc.setRunBy(user(rs.getString("run_by")));
        hc.setHeartBeatTs(rs.getObject("heart_beat_ts", Long.class));
        hc.setLastStepStartTs(rs.getObject("last_step_start_ts", Long.class));
        hc.setReviewedBy(user(rs.getString("reviewed_by")));
        hc.setReviewedTs(rs.getObject("reviewed_ts", Long.class));
        hc.setReportDoc(rs.getObject("report_doc", Long.class));
        hc.setAnalysisStartTs(rs.getObject("analysis_start_ts", Long.class));
        hc.setAnalysisEndTs(rs.getObject("analysis_end_ts", Long.class));
        hc.setDataReviewStartTs(rs.getObject("data_review_start_ts", Long.class));
        hc.setAnalysisPeriod(rs.getObject("analysis_period", Long.class));
        hc.setIsScheduled(rs.getObject("is_scheduled", Boolean.class));
        hc.setRequiresReview(rs.getObject("requires_review", Boolean.class));
        hc.setPreventedHealthCheckRun(rs.getObject("prevented_health_check_run", Boolean.class));
        hc.setRunningCollector(rs.getString("running_collector"));
        hc.setCollectorsRun(rs.getObject("collectors_run", Long.class));
        hc.setCollectorsTotal(rs.getObject("collectors_total", Long.class));
        hc.setErrorCode(rs.getString("error_code"));
        hc.setRequestId(rs.getString("request_id"));
        hc.setUploadedCollectionZip(rs.getObject("uploaded_collection_zip", Long.class));
        hc.setStatusConstraint(rs.getObject("status_constraint", Long.class));
        hc.setScheduledStartTs(rs.getObject("scheduled_start_ts", Long.class));
        // Read as Integer to match the field's type.
        hc.setScheduledFrequency(rs.getObject("scheduled_frequency", Integer.class));
        hc.setHeapSizeStart(rs.getObject("heap_size_start", Long.class));
        hc.setHeapSizeEnd(rs.getObject("heap_size_end", Long.class));
        return hc;
    }

    private static String name(Enum<?> value) {
        return value == null ? null : value.name();
    }

    private static String username(User user) {
        return user == null ? null : user.getUsername();
    }

    private static User user(String username) {
        // Builds a User that carries only the username; no other user data is looked up.
        return username == null ? null : new User(username);
    }
}

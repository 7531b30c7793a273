/*
 * Turns an access log into properties-format text holding two kinds of counts: request counts per
 * response-time bucket in 0.25 steps up to 10, and request counts per HTTP status code. Leading
 * '#' lines are scanned for a #Fields line that gives the status and time-taken columns, with
 * fixed defaults otherwise. Each following line whose token count matches the header count is then
 * tallied. The column positions are instance fields reset at the start of every call, so
 * concurrent calls on one instance share them.
 */
package com.torneno.healthcheck.utils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class AccessLogAggregatedDataProcessor implements Processor {

    private static final Logger LOG = Logger.getLogger(AccessLogAggregatedDataProcessor.class);

    private static final String RESPONSE_CODE_HEADER = "sc-status";
    private static final String RESPONSE_TIME_HEADER = "time-taken";
    private static final String FIELDS_MARKER = "#Fields:";
    private static final String DURATION_PREFIX = "duration_";
    private static final String HTTP_CODE_PREFIX = "http_code_";

    private static final double RESPONSE_TIME_INCREMENT = 0.25;
    private static final double FIRST_BIN = 0.25;
    private static final double SECOND_BIN = 0.5;
    private static final double THIRD_BIN = 0.75;
    private static final double BIN_MAX = 10;
    private static final double RESPONSE_TIME_MIN = 0.1;
    static final int DAYS_TO_PROCESS = 90;

    /**
     * Zero-based indexes into a space-split data line, and the token count a data line must have.
     * They default to 5, 4 and 6 in resetFieldPositionDefaults.
     */
    private int responseTimePos;
    private int responseCodePos;
    private int numberOfHeaders;


    @Override
    public String getName(String filename) {
        // Every occurrence of "log" is replaced, not just a suffix. For example, "access.log"
        // becomes "access.aggregated", and "catalog.log" becomes "cataaggregated.aggregated".
        return filename.replace("log", "aggregated");
    }

    @Override
    public InputStream getInputStream(File file) throws IOException {
        // The result is a byte array built in full before this file stream is closed, so returning
        // from inside the try is fine.
        try (InputStream inputStream = Files.newInputStream(file.toPath())) {
            return getInputStream(file.getPath(), inputStream);
        }
    }

    @Override
    public InputStream getInputStream(String sourcePath, InputStream inputStream) throws IOException {
        LOG.debug("Processing input stream for file " + sourcePath);
        // Without this reset, positions found in a previous file's #Fields line would carry over
        // to a file that has none.
        resetFieldPositionDefaults();
        Map<Double, Integer> responseTimeMap = getResponseTimeMap();
        final Map<Integer, Integer> responseCodeMap = new TreeMap<>(); //make sure map is ordered

        try (InputStream contentInputStream = FileReaderUtils.getUnzippedInputStream(inputStream, sourcePath);
             InputStreamReader decoder = new InputStreamReader(contentInputStream, StandardCharsets.UTF_8);
             BufferedReader bufferedReader = new BufferedReader(decoder)) {

            // The returned line is the first non-'#' line, meaning the first data line or null.
            // That is why the loop below is a do-while, which processes that line before reading
            // the next one.
            String line = findResponsePositions(bufferedReader);

            if (line != null) {
                do {
                    String[] lineArray = line.split(" ");
                    // Lines with a different token count or a non-numeric time, such as "-", are
                    // skipped entirely and add to neither map.
                    if (lineArray.length == numberOfHeaders && DataCollectionUtils.isDouble(lineArray[responseTimePos])) {
                        //Incrementing count for each http response code
                        addToResponseCodeMap(lineArray[responseCodePos], responseCodeMap);

                        //Incrementing count for each range bucket of response time
                        double responseTime = Double.parseDouble(lineArray[responseTimePos]);
                        // For example, 2.0 has a fractional part of 0, which is <= 0.25, so it
                        // falls in bin 2.25. A time of 0.8 falls in bin 1.0.
                        double dataBin = calculateBin(responseTime);
                        addToResponseTimeMap(dataBin, responseTimeMap, responseTime);
                    }
                } while ((line = bufferedReader.readLine()) != null);
            }
        }
        return writeInPropertiesFormat(responseTimeMap, responseCodeMap);
    }

    private void resetFieldPositionDefaults() {
        responseTimePos = 5;
        responseCodePos = 4;
        numberOfHeaders = 6;
    }

    private String findResponsePositions(BufferedReader bufferedReader) throws IOException {
        String line;
        // Stops at the first line that does not start with '#', or at end of input. A file
        // containing only header lines therefore yields null and no counts.
        while ((line = bufferedReader.readLine()) != null && line.startsWith("#")) {
            if (line.startsWith(FIELDS_MARKER)) {
                String[] lineArray = line.split(" ");
                //note we include the '#Fields' header in this tally. The index numbers we will generate next are off by one to compensate
                //for this. We treat the leftmost header (i.e. #) as 0 and all other items as shifted over one compared to the source data
                numberOfHeaders = lineArray.length-1;
                for (int p = 1; p < lineArray.length; p++) { //start at 1, i.e. skip the "#" header
                    if (lineArray[p].equals(RESPONSE_CODE_HEADER)) {
                        responseCodePos = p-1; //subtract 1, i.e. offset for the "#" header
                    }
                    if (lineArray[p].equals(RESPONSE_TIME_HEADER)) {
                        responseTimePos = p-1; //subtract 1, i.e. offset for the "#" header
                    }
                }
            }
        }
        return line;
    }

    //Getting response time map in properties format such that
    //0.1-0.25 0.25-0.5 0.5-0.75 0.75-1 1-1.25 1.25-1.5 1.5-1.75 1.75-2 2-2.25 2.25-2.5
    //2.5-2.75 2.75-3 3-3.25 3.25-3.5 3.5-3.75 3.75-4 4-4.25 4.25-4.5 4.5-4.75 4.75-5
    //5-5.25 5.25-5.5 5.5-5.75 5.75-6 6-6.25 6.25-6.5 6.5-6.75 6.75-7 7-7.25 7.25-7.5
    //7.5-7.75 7.75-8 8-8.25 8.25-8.5 8.5-8.75 8.75-9 9-9.25 9.25-9.5 9.5-9.75 9.75-10 10-
    private Map<Double,Integer> getResponseTimeMap() {
        Map<Double, Integer> responseTimeMap = new TreeMap<>();
        responseTimeMap.put(RESPONSE_TIME_MIN, 0);
        double increment = 0;
        // BIN_MAX/0.25 gives 40 steps, producing keys 0.25 to 10.0, plus the 0.1 key, for 41 keys
        // in all. Multiples of 0.25 are exact in binary floating point, so these keys equal the
        // values calculateBin produces.
        for (int i = 0; i < (int) (BIN_MAX/RESPONSE_TIME_INCREMENT); i++) {
            increment += RESPONSE_TIME_INCREMENT;
            responseTimeMap.put(increment, 0);
        }
        return responseTimeMap;
    }

    private double calculateBin(double responseTime) {
        //rounding up timer to next level, e.g. 1.3 gets rounded up to 1.5
        double wholeNum = Math.floor(responseTime);  //separate decimal part
        double decimal = responseTime - wholeNum;
        double dataBin;

        if (decimal<=FIRST_BIN) {
            dataBin = FIRST_BIN;
        } else if (decimal>FIRST_BIN && decimal<=SECOND_BIN) {
            dataBin = SECOND_BIN;
        } else if (decimal>SECOND_BIN && decimal<=THIRD_BIN) {
            dataBin = THIRD_BIN;
        } else {
            dataBin = 1.0;
        }
        dataBin += wholeNum;
        return dataBin;
    }

    private void addToResponseTimeMap(double dataBin, Map<Double, Integer> responseTimeMap, double responseTime) {
        // Any bin above 10 counts under 10. For example, 10.1 gives bin 10.25, which is counted at
        // 10.0.
        if (dataBin>BIN_MAX) {
            // This also catches negative times. For example, -0.5 gives bin -0.5, but it is
            // counted at 0.1 because it is <= 0.1.
            responseTimeMap.put(BIN_MAX, responseTimeMap.get(BIN_MAX) + 1);
        } else if (responseTime <= RESPONSE_TIME_MIN) {
            //Dealing with response times at or below the minimum, e.g. 0
            responseTimeMap.put(RESPONSE_TIME_MIN, responseTimeMap.get(RESPONSE_TIME_MIN) + 1);
        } else {
            // At this point dataBin is a multiple of 0.25 between 0.25 and 10, so the key already
            // exists and get never returns null.
            responseTimeMap.put(dataBin, responseTimeMap.get(dataBin) + 1);
        }
    }

    private void addToResponseCodeMap(String responseCode, Map<Integer, Integer> responseCodeMap) {
        // A status token that is not an integer throws NumberFormatException, which propagates out
        // of getInputStream.
        int resCode = Integer.parseInt(responseCode);
        responseCodeMap.put(resCode, responseCodeMap.getOrDefault(resCode, 0) + 1);
    }

    //Create input stream from map (to write to file)
    private ByteArrayInputStream writeInPropertiesFormat(Map<Double, Integer> responseTimeMap, Map<Integer, Integer> responseCodeMap)
            throws IOException {
        byte[] data;
        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            // Both maps are TreeMaps, so lines come out in ascending key order. Durations are
            // written first, for example "duration_0.1=0" then "duration_0.25=3" and
            // "duration_1.0=7", followed by "http_code_200=..." lines.
            for (Map.Entry<Double, Integer> entry : responseTimeMap.entrySet()) {
                byteArrayOutputStream.write((DURATION_PREFIX + entry.getKey() + "=" + entry.getValue() + "\n").getBytes(
                        StandardCharsets.UTF_8));
            }
            for (Map.Entry<Integer, Integer> entry : responseCodeMap.entrySet()) {
                byteArrayOutputStream.write((HTTP_CODE_PREFIX + entry.getKey() + "=" + entry.getValue() + "\n").getBytes(
                        StandardCharsets.UTF_8));
            }
            data = byteArrayOutputStream.toByteArray();
        }
        return new ByteArrayInputStream(data);
    }
}

/*
 * Gathers JVM, memory and operating-system facts from the platform MXBeans, plus every JVM system
 * property, and records them as key/value pairs through the parent properties collector. setup
 * passes the hc-systeminfo name to the parent along with the output path. getBeans supplies the
 * three beans under fixed keys, which collectProperties reads back and casts to their specific
 * types.
 */
package com.torneno.healthcheck.collectors.systemCollectors;

import com.torneno.healthcheck.collectors.AbstractPropertiesCollector;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.PlatformManagedObject;
import java.lang.management.RuntimeMXBean;
import java.util.HashMap;
import java.util.Map;

public class SystemInfoCollector extends AbstractPropertiesCollector {
    /**
     * Unlike the labels below, this field is not final. Its value is passed to the parent's setup
     * as the output name.
     */
    private static String FILENAME = "hc-systeminfo";

    private static final String PROP_NAME = "Name";
    private static final String PROP_SPEC_VERSION = "Spec Version";
    private static final String PROP_VM_NAME = "VM Name";
    private static final String PROP_VM_VENDOR = "VM Vendor";
    private static final String PROP_VM_VERSION = "VM Version";
    private static final String PROP_UPTIME = "Uptime";
    private static final String PROP_VM_INPUT_ARGS = "VM Input Arguments";

    private static final String PROP_HEAP_MEM_USAGE_INIT = "Heap Memory Usage: Init";
    private static final String PROP_HEAP_MEM_USAGE_USED = "Heap Memory Usage: Used";
    private static final String PROP_HEAP_MEM_USAGE_COMMITTED = "Heap Memory Usage: Committed";
    private static final String PROP_HEAP_MEM_USAGE_MAX = "Heap Memory Usage: Max";
    private static final String PROP_NON_HEAP_MEM_USED = "Non Heap Memory Usage: Used";
    private static final String PROP_NON_HEAP_MEM_COMMITTED = "Non Heap Memory Usage: Committed";
    private static final String PROP_NON_HEAP_MEM_MAX = "Non Heap Memory Usage: Max";

    private static final String PROP_OS_NAME = "OS Name";
    private static final String PROP_OS_VERSION = "OS Version";
    private static final String PROP_ARCH = "Architecture";
    private static final String PROP_NUM_PROC = "Num Processors";

    /**
     * Package-visible keys shared by getBeans and collectProperties. The bean stored under each
     * key must match the cast applied when it is read.
     */
    static final String RUNTIME_BEAN = "RUNTIME_MXBEAN";
    static final String MEMORY_BEAN = "MEMORY_MXBEAN";
    static final String OPERATING_BEAN = "OPERATING_MXBEAN";

    /**
     * use this method to setup the Collector
     * @param outputPath that will contain the output file
     * @throws IOException when failing to create output stream
     */
    @Override
    public void setup(String outputPath) throws IOException {
        // Delegates to the parent's two-argument setup with this collector's fixed file name.
        super.setup(outputPath, FILENAME);
    }

    @Override
    public void collectProperties() {
        // The map comes from the public, overridable getBeans. The casts below assume it holds a
        // RuntimeMXBean, a MemoryMXBean and an OperatingSystemMXBean under these keys. A missing
        // key returns null, which fails with a NullPointerException on first use.
        Map<String, PlatformManagedObject> beans = getBeans();
        RuntimeMXBean runtimeBean = (RuntimeMXBean) beans.get(RUNTIME_BEAN);
        super.addKeyValue(PROP_NAME, runtimeBean.getName());
        super.addKeyValue(PROP_SPEC_VERSION, runtimeBean.getSpecVersion());
        super.addKeyValue(PROP_VM_NAME, runtimeBean.getVmName());
        super.addKeyValue(PROP_VM_VENDOR, runtimeBean.getVmVendor());
        super.addKeyValue(PROP_VM_VERSION, runtimeBean.getVmVersion());
        // RuntimeMXBean reports uptime in milliseconds since the JVM started.
        super.addKeyValue(PROP_UPTIME, runtimeBean.getUptime());
        // The whole list of JVM input arguments is recorded as a single value.
        super.addKeyValue(PROP_VM_INPUT_ARGS, runtimeBean.getInputArguments());

        MemoryMXBean memoryBean = (MemoryMXBean) beans.get(MEMORY_BEAN);
        MemoryUsage heapMemoryUsage = memoryBean.getHeapMemoryUsage();
        // MemoryUsage figures are in bytes. init and max are -1 when undefined; for example, a
        // heap with no maximum reports -1 for Max.
        super.addKeyValue(PROP_HEAP_MEM_USAGE_INIT, heapMemoryUsage.getInit());
        super.addKeyValue(PROP_HEAP_MEM_USAGE_USED, heapMemoryUsage.getUsed());
        super.addKeyValue(PROP_HEAP_MEM_USAGE_COMMITTED, heapMemoryUsage.getCommitted());
        super.addKeyValue(PROP_HEAP_MEM_USAGE_MAX, heapMemoryUsage.getMax());

        // For non-heap memory, only used, committed and max are recorded.
        MemoryUsage nonHeapMemoryUsage = memoryBean.getNonHeapMemoryUsage();
        super.addKeyValue(PROP_NON_HEAP_MEM_USED, nonHeapMemoryUsage.getUsed());
        super.addKeyValue(PROP_NON_HEAP_MEM_COMMITTED, nonHeapMemoryUsage.getCommitted());
        super.addKeyValue(PROP_NON_HEAP_MEM_MAX, nonHeapMemoryUsage.getMax());

        OperatingSystemMXBean osBean = (OperatingSystemMXBean) beans.get(OPERATING_BEAN);
        super.addKeyValue(PROP_OS_NAME, osBean.getName());
        super.addKeyValue(PROP_OS_VERSION, osBean.getVersion());
        super.addKeyValue(PROP_ARCH, osBean.getArch());
        // This is the number of processors available to the JVM at the moment of the call.
        super.addKeyValue(PROP_NUM_PROC, osBean.getAvailableProcessors());

        // System properties are added after the fixed entries, one pair per property, in the map's
        // iteration order.
        Map<String, String> sysProps = runtimeBean.getSystemProperties();
        for (Map.Entry<String, String> sysPropEntry : sysProps.entrySet()) {
            super.addKeyValue(sysPropEntry.getKey(), sysPropEntry.getValue());
        }
    }

    /**
     * @return gets the MX bean objects
     */
    public Map<String, PlatformManagedObject> getBeans() {
        // A new map is built on each call, holding the platform beans returned by
        // ManagementFactory.
        Map<String, PlatformManagedObject> allBeans = new HashMap<>();
        allBeans.put(RUNTIME_BEAN, ManagementFactory.getRuntimeMXBean());
        allBeans.put(MEMORY_BEAN, ManagementFactory.getMemoryMXBean());
        allBeans.put(OPERATING_BEAN, ManagementFactory.getOperatingSystemMXBean());
        return allBeans;
    }
}

package com.torneno.healthcheck.utils;

import javassist.bytecode.Descriptor;

/**
 * Turns JVM descriptors and javassist member names into the readable signatures the plugin API
 * collector records. A call gives the same text whether or not its target class resolves: a
 * constructor reads {@code com.example.Outer.Inner.<init>(java.util.List,long)}, a method
 * {@code com.example.Type.name(java.util.List,long)}.
 */
public final class JavaSignatureUtils {
    static final String CONSTRUCTOR_NAME = "<init>";

    private JavaSignatureUtils() {
    }

    /**
     * The parameter list of a descriptor: {@code (Ljava/util/List;J)V} gives
     * {@code (java.util.List,long)}. The return type is dropped.
     */
    public static String getParametersFromSignature(String descriptor) {
        return Descriptor.toString(descriptor);
    }

    /**
     * The constructor part that follows "ClassName.": {@code (Ljava/util/List;J)V} gives
     * {@code <init>(java.util.List,long)}.
     */
    public static String cleanConstructorSignature(String descriptor) {
        return CONSTRUCTOR_NAME + getParametersFromSignature(descriptor);
    }

    /**
     * A javassist constructor long name, {@code com.example.Outer$Inner(int)}, in the same form as
     * a call site gives: {@code com.example.Outer.Inner.<init>(int)}.
     */
    public static String cleanConstructorLongName(String longName) {
        // The first '(' splits the class name from the parameter list.
        int parametersStart = longName.indexOf('(');
        // Without parameters, com.example.Type gives com.example.Type.<init>.
        String withName = parametersStart < 0
            ? longName + "." + CONSTRUCTOR_NAME
            : longName.substring(0, parametersStart) + "." + CONSTRUCTOR_NAME + longName.substring(parametersStart);
        // The replacement covers the parameters too: com.example.Outer$Inner(java.util.Map$Entry)
        // gives com.example.Outer.Inner.<init>(java.util.Map.Entry).
        return cleanClassName(withName);
    }

    /**
     * Nested class names use "." instead of "$": {@code java.util.Map$Entry} gives
     * {@code java.util.Map.Entry}.
     */
    public static String cleanClassName(String name) {
        // A null name gives null; every '$' is replaced, not only the first.
        return name == null ? null : name.replace('$', '.');
    }
}

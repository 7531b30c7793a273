/*
 * Expression function that takes one string literal and returns it encrypted by
 * HealthCheckEncryptionService, converting the service's typed result into an expression Value.
 */
package com.torneno.healthcheck.functions;

import com.torneno.core.API;
import com.torneno.core.expr.AppianScriptContext;
import com.torneno.core.expr.Domain;
import com.torneno.core.expr.EvalPath;
import com.torneno.core.expr.Id;
import com.torneno.core.expr.fn.Function;
import com.torneno.core.expr.portable.Value;
import com.torneno.healthcheck.encryption.HealthCheckEncryptionService;

public class StringLiteralToHealthCheckEncryptedValueFunction extends Function {
    private final HealthCheckEncryptionService encryptionService;
    private static final long serialVersionUID = 1L;
    static final String FN_NAME = "stringliteraltohealthcheckencryptedvalue";
    public static final Id FN_ID = new Id(Domain.SYS, FN_NAME);




    public StringLiteralToHealthCheckEncryptedValueFunction(HealthCheckEncryptionService encryptionService) {
        this.encryptionService = encryptionService;
    }


    @Override
    public Value eval(EvalPath evalPath, Value[] value, AppianScriptContext context) {
        // Passes 1 as both the minimum and the maximum argument count, so exactly one argument is
        // expected.
        check(value, 1, 1);
        // The cast throws ClassCastException when the argument holds a non-string value; a null
        // value is handed to encrypt as null.
        String stringValue = (String) value[0].getValue();
        return API.typedValueToValue(encryptionService.encrypt(stringValue));
    }
}

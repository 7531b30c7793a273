/*
 * Collects every constructor call, method call and new expression that javassist reports while
 * walking a class's method bodies, turning each into an Api whose deprecated flag is false.
 * ClassWalker creates one editor per class, passes it to CtClass.instrument, then reads the
 * gathered set through getApis. Each callback first tries to resolve the target in the class pool;
 * on NotFoundException it builds the name from the call's class name and descriptor instead, so
 * unresolvable references are still recorded.
 */
package com.torneno.healthcheck.reflection;

import com.torneno.healthcheck.utils.JavaSignatureUtils;
import com.google.common.collect.Sets;

import java.util.Set;

import javassist.CtConstructor;
import javassist.CtMethod;
import javassist.NotFoundException;
import javassist.expr.ConstructorCall;
import javassist.expr.ExprEditor;
import javassist.expr.MethodCall;
import javassist.expr.NewExpr;

import org.apache.log4j.Logger;

public class PluginApiExprEditor extends ExprEditor implements GetApis {

  private static final Logger LOG = Logger.getLogger(PluginApiExprEditor.class);
  /**
   * Shared by all three edit callbacks and returned as is by getApis; the TreeSet drops repeats,
   * so a method called many times appears once.
   */
  private Set<Api> apis = Sets.newTreeSet();

  @Override
  public void edit(ConstructorCall constructorCall) {
    try {
      addApiFromCtConstructor(constructorCall.getConstructor());
    } catch (NotFoundException e) {
      apis.add(createCleanApi(constructorCall.getClassName() + "." + JavaSignatureUtils
        .cleanConstructorSignature(constructorCall.getSignature()), false));
    }
  }

  @Override
  public void edit(MethodCall methodCall) {
    try {
      CtMethod calledMethod = methodCall.getMethod();
      apis.add(createCleanApi(
          methodCall.getClassName() + "." + calledMethod.getName() + JavaSignatureUtils
            .getParametersFromSignature(calledMethod.getSignature()), false));
    } catch (NotFoundException e) {
      String fullMethodName = methodCall.getClassName() + "." + methodCall.getMethodName()
          + JavaSignatureUtils.getParametersFromSignature(methodCall.getSignature());
      apis.add(createCleanApi(fullMethodName, false));
    }
  }

  @Override
  public void edit(NewExpr newExpr) {
    try {
      addApiFromCtConstructor(newExpr.getConstructor());
    } catch (NotFoundException e) {
      apis.add(createCleanApi(newExpr.getClassName() + "." + JavaSignatureUtils.cleanConstructorSignature(newExpr.getSignature()),
          false));
    }
  }

  private void addApiFromCtConstructor(CtConstructor ctConstructor) {
    apis.add(new Api(JavaSignatureUtils.cleanConstructorLongName(ctConstructor.getLongName()), false));
  }

  private static Api createCleanApi(String method, boolean isDeprecated) {
    return new Api(JavaSignatureUtils.cleanClassName(method), isDeprecated);
  }

  @Override
  public Set<Api> getApis() {
    return apis;
  }
}

package com.torneno.healthcheck.reflection;

import com.google.common.collect.Sets;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtConstructor;
import javassist.CtField;

import org.apache.log4j.Logger;

/**
 * Collects the fields, constructors and called members of a single class file as a sorted,
 * deduplicated set.
 */
public final class ClassWalker {

  private ClassWalker() {
    // utility class, do not allow instantiation.
  }

  private static final Logger LOG = Logger.getLogger(ClassWalker.class);

  /**
   *
   * @param is InputStream of a class file
   * @param skipMethodCode currently not used
   * @return the set of Api that this class relies on (can be function calls, fields or constructors)
   */
  public static Set<Api> getApisFromByteCodeUsingJavassist(final InputStream is, boolean skipMethodCode) throws IOException, ClassNotFoundException, CannotCompileException {
    // Every call shares the default pool; the class is detached from it once its apis are read.
    ClassPool classPool = ClassPool.getDefault();
    final CtClass ctClass = classPool.makeClass(is);
    // A tree set, so the result is sorted by signature and duplicates across the three sources
    // collapse into one entry.
    Set<Api> apis = Sets.newTreeSet();
    apis.addAll(ClassWalker.getFieldsApiFromClass(ctClass));
    apis.addAll(ClassWalker.getConstructorApiFromClass(ctClass));
    apis.addAll(ClassWalker.getMethodsApiFromClass(ctClass));
    ctClass.detach();

    return apis;
  }

  private static Set<Api> getConstructorApiFromClass(CtClass ctClass) throws ClassNotFoundException{
    CtConstructor[] constructors = ctClass.getConstructors();
    Set<Api> constructorApis = Sets.newTreeSet();
    for (CtConstructor constructor : constructors) {
      constructorApis.add(new Api(constructor.getLongName(), false));
    }
    return constructorApis;
  }

  private static Set<Api> getFieldsApiFromClass(CtClass ctClass) throws ClassNotFoundException{
    String className = ctClass.getName();
    // getFields returns only public fields, including inherited ones, all prefixed with this
    // class's name rather than the declaring class.
    CtField[] fields = ctClass.getFields();
    Set<Api> fieldApis = Sets.newTreeSet();
    for (CtField field : fields) {
      fieldApis.add(new Api(className + "." + field.getName(), false));
    }
    return fieldApis;
  }

  private static Set<Api> getMethodsApiFromClass(CtClass ctClass) throws CannotCompileException{
    PluginApiExprEditor exprEditor = new PluginApiExprEditor();
    // Instrumenting walks every method and constructor body, firing the editor's callbacks for
    // each call site; nothing is rewritten because the editor never replaces an expression.
    ctClass.instrument(exprEditor);
    return exprEditor.getApis();
  }
}

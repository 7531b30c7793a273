/*
 * Holds one referenced API as its signature text plus a deprecated flag, built by Jackson through
 * the annotated constructor or directly by the reflection code. Equality, hashing and ordering all
 * use both fields, so the TreeSets that collect these values treat two entries as duplicates only
 * when signature and flag both match.
 */
package com.torneno.healthcheck.reflection;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Comparator;
import java.util.Objects;

public class Api implements Comparable<Api> {
  private String signature;
  private boolean deprecated;

  @JsonCreator
  public Api(@JsonProperty("signature") String signature, @JsonProperty("deprecated") boolean deprecated) {
    this.signature = signature;
    this.deprecated = deprecated;
  }

  public String getSignature() {
    return signature;
  }

  public boolean isDeprecated() {
    return deprecated;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Api api = (Api) o;
    return deprecated == api.deprecated && signature.equals(api.signature);
  }

  @Override
  public int hashCode() {
    return Objects.hash(signature, deprecated);
  }

  @Override
  public int compareTo(Api o) {
    // Orders by signature text first, then by the flag with false before true; e.g. one signature
    // stored once with false and once with true gives two set entries, the false one first.
    return Comparator.comparing(Api::getSignature).thenComparing(Api::isDeprecated).compare(this, o);
  }

  @Override
  public String toString() {
    return "Api{" +
        "signature='" + signature + '\'' +
        ", deprecated=" + deprecated +
        '}';
  }
}

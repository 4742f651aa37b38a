package com.syvoto.yfiles.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Identifies a method by its signature text. A delegate made from a target and a method id equals
 * any other delegate made from the same target and id, which lets listeners be removed again.
 */
@Internal
public final class MethodId
{
  private static final ConcurrentHashMap<String, MethodId> IDS = new ConcurrentHashMap<>();

  private final String signature;

  private MethodId(String signature) {
    this.signature = signature;
  }

  /**
   * Gets the id for the given signature. The same signature always yields the same instance.
   */
  public static MethodId create(String signature) {
    // ConcurrentHashMap rejects null keys, so null is reported here as an argument error.
    if (signature == null) {
      throw ExceptionHelper.createArgumentNullException("signature");
    }
    // computeIfAbsent is atomic, so concurrent callers with the same signature all get one
    // instance.
    return IDS.computeIfAbsent(signature, MethodId::new);
  }

  /**
   * Gets the signature this id stands for.
   */
  public String getSignature() {
    return signature;
  }

  @Override
  public boolean equals(Object obj) {
    // Since create gives one instance per signature, this matches identity, and comparing the text
    // keeps equals consistent with hashCode.
    return obj instanceof MethodId && ((MethodId) obj).signature.equals(signature);
  }

  @Override
  public int hashCode() {
    return signature.hashCode();
  }

  @Override
  public String toString() {
    return signature;
  }
}

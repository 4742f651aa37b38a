package com.syvoto.A.T;

public class J {
  public static J Ą() {
    return com.syvoto.A.a.M.ĩ().ā(J.class);
  }
}

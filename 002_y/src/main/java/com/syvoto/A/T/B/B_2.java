package com.syvoto.A.T.B;

public interface B_2<T> {
}

package y.J.A;
public class K extends y.J.f implements H {
  public static class A_2 {}
}

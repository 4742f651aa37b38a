package y.J.A;
public class D_2 extends y.J.f {
}

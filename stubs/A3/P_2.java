// Stand-in for the database query: its collection and the target built from it once.
package A3;

public class P_2 {
    public Y_2 d;
    public final String a;

    public P_2(String a) {
        this.a = a;
    }

    public Y_2 j(String a) {
        return new Y_2(a);
    }
}

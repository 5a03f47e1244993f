package g;

/** An animation composition: its first (k) and last (l) frame. */
public class i_2 {
	public float k;
	public float l;
}

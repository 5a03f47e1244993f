package g;

/** A fixed value handed to a ValueCallback. */
public class n0_2 {
}

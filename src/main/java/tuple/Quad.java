/*
 * Four-value tuple. It hands its values to Tuple for equality, ordering, hashing and iteration,
 * and also exposes each one as a typed field.
 */
package tuple;

public final class Quad<A, B, C, D> extends Tuple {

	private static final long serialVersionUID = 2445136048617019549L;
	public final A             first;
	public final B             second;

	public final C             third;
	public final D             fourth;

	public Quad (final A first, final B second, final C third, final D fourth){

		super(first, second, third, fourth);
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;

	}

}

package z2;

/** RxJava's Scheduler under the name RxUtils uses. */
public abstract class o_2 extends io.reactivex.Scheduler {
}

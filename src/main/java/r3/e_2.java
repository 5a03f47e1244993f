package r3;

import io.reactivex.internal.util.ExceptionHelper;

public final class e_2 {
    /** The error itself when unchecked (an Error is thrown), otherwise wrapped in a RuntimeException. */
    public static RuntimeException c(Throwable error) {
        return ExceptionHelper.wrapOrThrow(error);
    }
}

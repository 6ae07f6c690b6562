package app.util;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * Coroutine of a suspend function without receiver, for EmptyCoroutineContext. The first resume
 * runs block; a second one receives the result of a block that suspended.
 */
public final class EmptyContextBlockCoroutine extends RestrictedContinuationImpl {
    private final Function1<Continuation<Object>, Object> block;
    private int label;

    public EmptyContextBlockCoroutine(Continuation<Object> completion, Function1<Continuation<Object>, Object> block) {
        super(completion);
        this.block = block;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        int state = label++;
        if (state > 1) {
            throw new IllegalStateException("This coroutine had already completed");
        }
        ResultKt.throwOnFailure(result);
        return state == 0 ? block.invoke(this) : result;
    }
}

/*
 * Wraps a suspend lambda that takes a receiver, storing the receiver with the block so the first
 * resume can call it. label moves from 0 to 1 to 2, allowing one start and one resume of a
 * suspended block before further resumes throw.
 */
package app.util;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * As EmptyContextBlockCoroutine, for a suspend function with a receiver.
 */
public final class EmptyContextReceiverBlockCoroutine extends RestrictedContinuationImpl {
    private final Function2<Object, Continuation<Object>, Object> block;
    private final Object receiver;
    private int label;

    public EmptyContextReceiverBlockCoroutine(Function2<Object, Continuation<Object>, Object> block, Object receiver, Continuation<Object> completion) {
        super(completion);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        // The post-increment reads the old step and advances label at once, so a re-entrant resume
        // cannot run the block twice.
        int state = label++;
        if (state > 1) {
            throw new IllegalStateException("This coroutine had already completed");
        }
        ResultKt.throwOnFailure(result);
        // receiver goes in first and this coroutine as the continuation, so a suspended block
        // later resumes through invokeSuspend with state 1.
        return state == 0 ? block.invoke(receiver, this) : result;
    }
}

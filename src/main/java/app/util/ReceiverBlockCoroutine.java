/*
 * Same two-step runner as BlockCoroutine, but the block also receives a stored receiver. The
 * constructor passes the caller's context to ContinuationImpl; label then counts resumes so the
 * block starts once, one later resume returns its result, and any further resume throws.
 */
package app.util;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function2;

/**
 * As EmptyContextReceiverBlockCoroutine, for any other coroutine context.
 */
public final class ReceiverBlockCoroutine extends ContinuationImpl {
    private final Function2<Object, Continuation<Object>, Object> block;
    private final Object receiver;
    private int label;

    public ReceiverBlockCoroutine(Continuation<Object> completion, CoroutineContext context, Function2<Object, Continuation<Object>, Object> block, Object receiver) {
        super(completion, context);
        this.block = block;
        this.receiver = receiver;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        // Old label picks the step: 0 invokes the block, 1 returns the resumed value, 2 or more is
        // an error.
        int state = label++;
        if (state > 1) {
            throw new IllegalStateException("This coroutine had already completed");
        }
        // A Result carrying an exception is rethrown here, so a failure reaches the caller instead
        // of being returned or passed to the block.
        ResultKt.throwOnFailure(result);
        return state == 0 ? block.invoke(receiver, this) : result;
    }
}

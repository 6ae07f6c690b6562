/*
 * Runs a suspend block as a two-step state machine: label counts resumes, the first resume calls
 * block with this coroutine as its continuation, and the second hands back the value the block was
 * resumed with.
 */
package app.util;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * As EmptyContextBlockCoroutine, for any other coroutine context.
 */
public final class BlockCoroutine extends ContinuationImpl {
    private final Function1<Continuation<Object>, Object> block;
    private int label;

    public BlockCoroutine(Continuation<Object> completion, CoroutineContext context, Function1<Continuation<Object>, Object> block) {
        super(completion, context);
        this.block = block;
    }

    @Override
    protected Object invokeSuspend(Object result) {
        // state 0 starts the block, state 1 returns the resumed value, and a third resume reaches
        // state 2 and throws.
        int state = label++;
        if (state > 1) {
            throw new IllegalStateException("This coroutine had already completed");
        }
        // A failed Result is rethrown here before either step, so neither the block nor a later
        // caller receives it as a value.
        ResultKt.throwOnFailure(result);
        return state == 0 ? block.invoke(this) : result;
    }
}

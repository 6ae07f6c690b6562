package m0;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

/**
 * As b_2, for any other coroutine context.
 */
public final class c_2 extends ContinuationImpl {
    private final Function1<Continuation<Object>, Object> block;
    private int label;

    public c_2(Continuation<Object> completion, CoroutineContext context, Function1<Continuation<Object>, Object> block) {
        super(completion, context);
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

package androidx.activity

import com.elrorel.miband.feature.main.activity.MainActivity
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The function reference MainActivity::showAllWatched, as R8 merged it (which is its merged-lambda
 * index); Serializable, so it travels in a fragment's arguments.
 */
class t_2(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int, private val which: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? = (boundReceiver as MainActivity).showAllWatched()
}

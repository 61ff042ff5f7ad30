package callbacks

import com.elrorel.miband.feature.main.activity.MainActivity
import kotlin.jvm.internal.FunctionReferenceImpl

/** The function reference MainActivity::showAllWatched; Serializable, so it travels in a fragment's arguments. */
class ShowAllWatchedReference(arity: Int, receiver: Any?, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? = (boundReceiver as MainActivity).showAllWatched()
}

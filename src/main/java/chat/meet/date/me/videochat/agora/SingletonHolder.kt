/*
 * Lazily builds one shared instance on the first getInstance call, using double-checked locking;
 * later arguments are ignored, and the creator is released after use.
 */
package chat.meet.date.me.videochat.agora

/**
 * Singleton helper class.
 */
open class SingletonHolder<T, in A>(private var creator: ((A) -> T)?) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        return instance ?: synchronized(this) {
            instance ?: creator!!(arg).also {
                instance = it
                creator = null
            }
        }
    }
}

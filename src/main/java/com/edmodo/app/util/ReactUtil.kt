package com.edmodo.app.util

import com.edmodo.app.model.datastructure.stream.Reactable
import com.edmodo.app.model.datastructure.stream.Reaction
import com.edmodo.app.model.network.NetworkError
import com.edmodo.app.model.network.OneAPI
import com.edmodo.app.util.event.SubscribeEvent
import com.edmodo.library.core.LogUtil
import com.edmodo.library.core.kotlin.launchUI
import com.edmodo.library.core.kotlin.withIO
import java.util.concurrent.ConcurrentHashMap

/**
 * A util for handling react state. Here we use a simple mechanism to avoid data inconsistency.
 * 1. When react button are clicked, the callback will get executing immediately,
 *    and only the latest requested state is recorded while a request is still running.
 * 2. When the requests are finished, we will check if the recorded state changed, if yes,
 *    we will execute the latest request, otherwise, we will remove the records.
 */
object ReactUtil {
    /**
     * Keyed by class simple name plus id, e.g. "Post:42"; an entry exists only while a request for
     * that key is in flight.
     */
    private val sLikeMap = ConcurrentHashMap<String, Boolean>()

    /**
     * Calls when Like Button Clicked.
     */
    @JvmStatic
    fun onLikeButtonClick(reactable: Reactable?, callback: Callback?) {
        if (reactable == null) {
            return
        }
        val key = reactable.javaClass.simpleName + ":" + reactable.id
        val hasOperationInThread: Boolean
        // What we want to do is just record the latest request from current button click.
        // When requesting is finished, we'll check if news request is given.
        // If yes, execute the new request then, otherwise, remove the record.
        val nextState = synchronized(reactable) {
            // A present key means a request for this reactable is still running; this click only
            // flips the recorded state and lets that request's completion send the follow-up.
            hasOperationInThread = sLikeMap.containsKey(key)
            // Toggles the pending recorded state if one exists, otherwise the reactable's current
            // state, so rapid clicks alternate like, unlike, like.
            val nextState = sLikeMap[key]?.not() ?: !reactable.isUserReacted
            sLikeMap[key] = nextState
            reactable.isUserReacted = nextState
            if (nextState) {
                reactable.numReactions += 1
            } else {
                reactable.numReactions -= 1
            }
            nextState
        }
        callback?.onReactUpdated(reactable)
        EventBusUtil.post(SubscribeEvent.LikeChanged(reactable))
        // Only the first click of a burst starts a request; later clicks are picked up when it
        // finishes.
        if (!hasOperationInThread) {
            updateLikeStatus(reactable, key, nextState)
        }
    }

    /**
     * Update like status to the state in given reactable object and keep updating if changes.
     */
    private fun updateLikeStatus(reactable: Reactable, key: String, isLike: Boolean) {
        if (isLike) {
            launchUI {
                var reaction: Reaction? = null
                try {
                    reaction = withIO {
                        if (reactable.reactionType == "announcement") {
                            if (reactable.reactionRequestType != 0) {
                                OneAPI.getService()
                                    .createAnnouncementReaction(
                                        null, reactable.id
                                    )
                            } else {
                                OneAPI.getService().createAnnouncementReaction(reactable.id)
                            }
                        } else {
                            if (reactable.reactionRequestType != 0) {
                                OneAPI.getService().createReaction(null, reactable.id)
                            } else {
                                OneAPI.getService().createReaction(reactable.id)
                            }
                        }
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "ignore create react error" }
                } finally {
                    // Runs even after a NetworkError, so the record for the key is always either
                    // cleared or followed by another request.
                    checkIfAnotherActionNeeded(reactable, reaction?.id, key, isLike)
                }
            }
        } else {
            // Falls back to defaultReactionId when no reaction id was saved from a create in this
            // session.
            val id = reactable.reactionId ?: reactable.defaultReactionId
            launchUI {
                try {
                    withIO {
                        if (reactable.reactionType == "announcement") {
                            OneAPI.getService().deleteAnnouncementReactionById(id)
                        } else {
                            OneAPI.getService().deleteReactionById(id)
                        }
                    }
                } catch (e: NetworkError) {
                    LogUtil.e(e) { "ignore delete react error" }
                } finally {
                    checkIfAnotherActionNeeded(reactable, null, key, isLike)
                }
            }
        }
    }

    /**
     * Saves the given reaction id in the reactable, then sends the opposite request
     * if the latest recorded state differs from the one just sent.
     * Otherwise, the record for the key is removed.
     */
    fun checkIfAnotherActionNeeded(reactable: Reactable, id: String?, key: String, isLike: Boolean) {
        // Locks on the same reactable as the click handler, so reading the recorded state and
        // removing it cannot interleave with a new click.
        synchronized(reactable) {
            // After a delete, id is null, which clears the stored reaction id; a failed create
            // also stores null.
            reactable.reactionId = id
            val latestStateFromLastThread = sLikeMap[key]
            // A null or equal entry means the server already matches the latest click, so the
            // record is cleared and the next click starts a fresh request.
            if (latestStateFromLastThread == !isLike) {
                updateLikeStatus(reactable, key, !isLike)
            } else {
                sLikeMap.remove(key)
            }
        }
    }

    /**
     * A callback getting called when react state is changed.
     */
    interface Callback {
        fun onReactUpdated(reactable: Reactable)
    }
}

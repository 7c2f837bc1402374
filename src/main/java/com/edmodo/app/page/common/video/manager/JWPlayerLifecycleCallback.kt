/*
 * A manager implementing this is told each lifecycle step. The play tag is untyped and nullable,
 * and matching it against a container is left to the caller.
 */
package com.edmodo.app.page.common.video.manager

/**
 * What a JW Player manager does as its host's lifecycle moves, and the tag of the container its
 * player was prepared for.
 */
interface JWPlayerLifecycleCallback {
    /** The list holding the player is being reloaded: the player leaves it and forgets where it was. */
    fun onVideoRefresh()

    fun onVideoStart()

    fun onVideoResume()

    fun onVideoPause()

    fun onVideoStop()

    fun onVideoDestroy()

    fun getPlayTag(): Any?

    fun setPlayTag(playTag: Any?)
}

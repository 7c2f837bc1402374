/*
 * Like state shared by Message and Reply. Its counters are vars, so callers update them on the
 * object in place.
 */
package com.edmodo.app.model.datastructure.stream

import com.edmodo.library.core.datastructure.LongIdentifiable
import com.fasterxml.jackson.annotation.JsonIgnore

/**
 * Something the user can like: a post, a reply or an announcement. reactionId is the id of the
 * like the user made in this session, defaultReactionId the one the server reported; replies are
 * liked through a different request ([reactionRequestType] not 0) and announcements through their
 * own service ([reactionType] "announcement").
 */
interface Reactable : LongIdentifiable {

    var numReactions: Int

    var isUserReacted: Boolean

    var reactionId: String?

    val defaultReactionId: String?

    val reactionRequestType: Int
        /**
         * Posts keep this default of 0; Reply overrides it with 1.
         */
        @JsonIgnore get() = 0

    val reactionType: String?
        @JsonIgnore get() = null
}

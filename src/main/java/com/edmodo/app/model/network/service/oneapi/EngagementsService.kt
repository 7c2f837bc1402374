package com.edmodo.app.model.network.service.oneapi

import com.edmodo.app.model.datastructure.engagements.Engagement
import com.edmodo.app.model.network.base.PageResult
import com.edmodo.network.http.GET
import com.edmodo.network.http.Query

/**
 * Who did what with a posted item, e.g. who viewed an assignment.
 */
interface EngagementsService {

    /**
     * The [engagementType] engagements (e.g. "view") with the [targetType] item [targetId], of the
     * user or group [engagerId], [limit] from [offset].
     */
    @GET(url = "/engagements")
    fun getEngagements(
        @Query targetId: Long,
        @Query targetType: String,
        @Query engagementType: String,
        @Query engagerId: Long,
        @Query offset: Int,
        @Query limit: Int
    ): PageResult<Engagement>
}

package com.edmodo.app.model.datastructure.groups

import com.edmodo.app.model.datastructure.recipients.EnterpriseGroup
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

/**
 * The answer to joining an institution's group by its code: the user's new membership, the
 * institution's view of the group when the answer carries it, and whether the join awaits a
 * manager's approval.
 */
@JsonDeserialize
data class JoinGroupResult(
        val membership: GroupMembership? = null,
        val enterpriseGroup: EnterpriseGroup? = null,
        val isApprovalRequested: Boolean = false
)

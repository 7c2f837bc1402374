package com.edmodo.androidlibrary.network.get;

import com.edmodo.androidlibrary.datastructure.assignments.AssignmentRecipient;
import com.edmodo.androidlibrary.network.NetworkCallbackWithHeaders;
import com.edmodo.androidlibrary.network.OneAPIRequest;
import com.edmodo.androidlibrary.network.params.Sort;
import com.edmodo.androidlibrary.network.params.SortDirection;
import com.edmodo.androidlibrary.network.params.Status;
import com.edmodo.androidlibrary.parser.assignments.AssignmentRecipientsParser;

import java.util.List;

/**
 * Request to get assignment recipients given an assignment id. The results are paginated.
 *
 */
public class GetAssignmentRecipientsRequest extends OneAPIRequest<List<AssignmentRecipient>> {

    private static final String API_NAME = "assignment_recipients"; //$NON-NLS-1$

    /**
     * <p>Constructs a new {@link GetAssignmentRecipientsRequest} object with optional status, sort and
     * sort direction settings.</p>
     *
     * @param assignmentId ID of the assignment we want to retrieve the records for.
     * @param page Page offset to retrieve results for.
     * @param networkCallback Network callback for the response.
     */
    public GetAssignmentRecipientsRequest(long assignmentId, Status status, Sort sort,
            SortDirection sortDirection, int page, NetworkCallbackWithHeaders<List<AssignmentRecipient>> networkCallback) {
        super(Method.GET, API_NAME, new AssignmentRecipientsParser(), networkCallback);

        // Set assignment ID and page. Note that page is required since we might not
        // query all results in the first call.
        addUrlParam("assignment_id", assignmentId);
        // The page is always sent, so callers must pass a valid page number when they fetch later
        // result pages.
        addUrlParam("page", page);

        // Set status.
        if(status != null) {
            // Status, sort and sort direction are optional and are left out of the query entirely
            // when null, so the server's defaults apply.
            addUrlParam("status", status.getKey());
        }

        // Set sort.
        if(sort != null) {
            addUrlParam("sort", sort.getKey());
        }

        // Set sort direction.
        if(sortDirection != null) {
            addUrlParam("sort_direction", sortDirection.getKey());
        }
    }

}

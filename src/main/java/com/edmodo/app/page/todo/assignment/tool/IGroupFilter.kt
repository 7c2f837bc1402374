package com.edmodo.app.page.todo.assignment.tool

import com.edmodo.app.page.todo.assignment.data.AssignmentGroup

/**
 * A filter on the classes of the assignment view; a class is shown when it passes any of them.
 */
interface IGroupFilter : IAssignmentFilter<AssignmentGroup>
